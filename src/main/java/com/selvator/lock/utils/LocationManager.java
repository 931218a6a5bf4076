/*
 * Gets one address-bearing location fix from the AMap SDK and passes the parsed result to subclass
 * callbacks on the thread that built the object. The constructor sets up a high-accuracy client
 * with address lookup. startAmap calls onStart, clears the last coordinates, starts the client and
 * launches a 30-second watchdog thread. The SDK listener stores latitude and longitude, forwards
 * the fix's extras Bundle to UpdateUIHandler and stops the client; the handler splits the address
 * text into the public fields and calls onSuccess. If no coordinates arrive in time, the watchdog
 * stops the client and the handler calls onFail.
 */
package com.selvator.lock.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.lang.ref.WeakReference;

public abstract class LocationManager {
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mlocationOption = null;

    public AMapLocationListener mLocationListener = null;
    private UpdateUIHandler updateUIHandler;
    private Context context;
    private String tag = "LocationManager";

    /**
     * Set only from a fix whose latitude and longitude are both positive; startAmap resets both to
     * null, and the watchdog treats a null localX as meaning no fix yet.
     */
    public String localX; //纬度
    public String localY; //经度
    /**
     * cityCode and the address parts below are written by UpdateUIHandler from a fix's extras and
     * are not cleared by startAmap, so a run that supplies fewer address parts keeps older values.
     */
    public String cityCode;  //城市编码
    public String provinces; //省、直辖市
    public String distcode; //区县编码
    public String road; //街道
    public String address; //地址
    public String maincity; //市、区（县）

    /**
     * 构造函数
     *
     * @param application
     */
    public LocationManager(android.app.Application application) {
        context = application.getApplicationContext();
        // UpdateUIHandler uses the default Handler constructor, so it is tied to the Looper of the
        // thread running this constructor, and onSuccess and onFail run on that thread.
        updateUIHandler = new UpdateUIHandler(this, context.getApplicationContext());

        /******** 初始化定位 ********/
        mLocationClient = new AMapLocationClient(application);
        mlocationOption = new AMapLocationClientOption();
        mlocationOption.setNeedAddress(true); //设置为true的时候在返回的结果中才会包含地址信息
        // The client would repeat every 1000 ms, but the listener calls stopAmap after its first
        // callback, so one callback normally ends the run.
        mlocationOption.setInterval(1000); //定位时间间隔设置
        mlocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //设置定位模式
        // mAMapLocationListener is a field initializer, which Java runs before this constructor
        // body, so it is already set here.
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationClient.setLocationOption(mlocationOption);
    }

    /**
     * 定位监听
     */
    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            try {
                if (null != location) {
                    if (location.getErrorCode() == 0) { //定位成功回调信息，设置相关消息
                        Double latitude = location.getLatitude();//获取纬度
                        Double longitude = location.getLongitude();//获取经度
                        // Both coordinates must be positive to count; otherwise localX stays null
                        // and the watchdog keeps waiting, even though the extras below are still
                        // forwarded.
                        if (latitude > 0 && longitude > 0) {
                            localX = String.valueOf(latitude);
                            localY = String.valueOf(longitude);
                            Log.e("定位位置", "X:" + localX + "    Y：" + localY);
                        }
                        // The extras hold the address text under "desc" and the city code under
                        // "citycode", which the handler reads; message what=1 selects its success
                        // branch.
                        Bundle desc = location.getExtras();
                        if (desc != null) {
                            Message msg = updateUIHandler.obtainMessage(1);
                            msg.obj = desc;
                            updateUIHandler.sendMessage(msg);
                        }
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                    }
                }
                // Runs after success and error alike, so the session ends after the first
                // callback; it also nulls the client and listener fields.
                stopAmap();
            } catch (Exception e) {
                // Any exception in the handling above shows a short toast instead of propagating
                // into the SDK callback.
                Toast.makeText(context, "定位失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 开始定位
     */
    public void startAmap() {
        try {
            // onStart runs before the coordinates are reset and the client starts, so subclasses
            // can prepare first.
            onStart();
            // Clearing the previous fix makes the watchdog wait for a new one instead of exiting
            // at once on an old value.
            localX = null;
            localY = null;
            Log.e("定位动作", "开始定位");
            mLocationClient.startLocation();  //并开始进行定位
            //开始一个线程，用来限制定位时长为30秒
            new Thread() {
                public void run() {
                    // Polls localX once per second and exits as soon as a fix sets it, or after 30
                    // counted sleeps (about 30 seconds) without one. An interrupted sleep is
                    // logged before i is incremented, so it is not counted and extends the wait.
                    int i = 0;
                    while (true) {
                        if (localX == null) {
                            try {
                                Thread.sleep(1000); // 线程暂停1秒，单位毫秒
                                //递增1
                                i++;
                                if (i == 30) {
                                    try {
                                        stopAmap();//停止定位
                                        // what=0 makes the handler call onFail; arg1 and obj are
                                        // left unset.
                                        Message msg = updateUIHandler.obtainMessage(0);
                                        updateUIHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        Log.e(tag, e.getMessage());
                                    }
                                    // Only a timeout drops the handler: after a fix the callback
                                    // may still be about to send its result through it.
                                    updateUIHandler = null;
                                    break;
                                }
                            } catch (InterruptedException e) {
                                Log.e(tag, e.getMessage());
                            }
                        } else {
                            break;
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the same failure they would
            // without the try.
            throw e;
        }
    }

    /**
     * 停止定位
     */
    public void stopAmap() {
        try {
            // A second call skips stopLocation because the first already set the client to null.
            if (null != mLocationClient) {
                Log.e("定位动作", "停止定位");
                mLocationClient.stopLocation();
            }
            mAMapLocationListener = null;
            mLocationClient = null;
        } catch (Exception e) {
            Log.e("定位失败", e.getMessage());
        }
    }

    /**
     * 定位成功后要进行的操作
     */
    public abstract void onSuccess(String cityCode, String provinces, String maincity, String distcode, String road, String address) throws Exception;

    /**
     * 定位失败后要进行的操作
     *
     * @throws Exception
     */
    public abstract void onFail() throws Exception;

    /**
     * 开始定位要进行的操作
     */
    public abstract void onStart();


    /************************************************SDK定位回调处理***********************************************/


    private static class UpdateUIHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the manager reachable; get() returns null
         * once the manager has been collected.
         */
        private final WeakReference<LocationManager> weakLocationManager;
        private Context context;

        public UpdateUIHandler(LocationManager manager, Context context) {
            weakLocationManager = new WeakReference<LocationManager>(manager);
            this.context = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
            LocationManager manager = weakLocationManager.get();
            switch (msg.what) {
                case 0: // 定位失败
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    int errCode = msg.arg1;
                    try {
                        manager.onFail();
                    } catch (Exception e) {
                        Log.e("定位", e.getMessage());
                    }
                    break;
                case 1: // 定位成功
                    if (msg.obj != null) {
                        Bundle bundle = (Bundle) msg.obj;
                        // Splits desc on single spaces. Parts 0 to 2 fill provinces, maincity and
                        // distcode, so at least three parts are expected. For "P C D R A", road is
                        // R and address is A. For "P C D R", both road and address become R. With
                        // three parts, neither road nor address is changed.
                        String strLocal = bundle.getString("desc");
                        if (strLocal != null && !strLocal.equals("")) {
                            String[] strs = strLocal.split(" ");
                            manager.provinces = strs[0];
                            manager.maincity = strs[1];
                            manager.distcode = strs[2];
                            if (strs.length > 3) {
                                manager.road = strs[3];
                            }
                            if (strs.length > 4) {
                                manager.address = strs[4];
                            } else if (strs.length > 3) {
                                manager.address = strs[3];
                            }
                            manager.cityCode = bundle.getString("citycode");
                            //调用成功后执行的方法
                            try {
                                // maincity is passed with every 市 and 区 character removed, while
                                // the field keeps the full text; exceptions from onSuccess are
                                // only logged.
                                manager.onSuccess(manager.cityCode, manager.provinces, manager.maincity.replace("市", "").replace("区", ""), manager.distcode, manager.road, manager.address);
                            } catch (Exception e) {
                                Log.e("定位", e.getMessage());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
