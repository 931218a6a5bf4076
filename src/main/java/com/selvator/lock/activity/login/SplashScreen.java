/*
 * Launch screen that requests location and storage permissions, starts a location lookup, and
 * plays the splash_alpha animation on an image. When the animation ends, it opens Main_TabHost and
 * closes itself. The location result is stored in Users as a city name and city code by a callback
 * that runs apart from the animation, so it may arrive before or after the main screen opens. When
 * the screen is not its task's root, it finishes at once and does none of this.
 */
package com.selvator.lock.activity.login;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.annotation.ViewInjectUtils;
import com.raldato.base.activity.Activity;
import com.raldato.base.helper.StatusBarUtil;
import com.selvator.lock.R;
import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.application.MainApplication;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.utils.LocationManager;
import com.selvator.lock.utils.PermissionUtil;

import java.util.List;

@SetContentView(value = R.layout.activity_splash_screen)
public class SplashScreen extends Activity {
    @BindView(R.id.image)
    private ImageView image;

    private LocationManager locationManager;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Android accepts window features only before the content view is installed, so this
        // request runs ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A second instance opened on top of an existing task finishes at once and skips the
        // permissions, location lookup and animation.
        if (!isTaskRoot())
        {
            finish();
            return ;
        }
        PermissionUtil.requestPermissionOfLocation(SplashScreen.this, null);
        PermissionUtil.requestPermissionOfStorage(this, null);
        // Injection runs before setBgAnim, which uses the image field.
        ViewInjectUtils.inject(this);
        // Context.getColor(int) exists only from API 23, so the status bar colour is set only on
        // those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 更改状态栏底色
            StatusBarUtil.setColorNoTranslucent(this, this.getColor(R.color.system_color));

        }
        this.initLocation();
        this.setBgAnim();
    }
    private void setBgAnim(){
        Animation splash_alpha = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
        // The animation is attached to the image, and the listener registered just below drives
        // navigation when it ends.
        image.setAnimation(splash_alpha);
        splash_alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the animation ends, Main_TabHost is started and this screen finishes; a
                // background thread then calls finish again after 3500 ms.
                Intent intent = new Intent(SplashScreen.this, Main_TabHost.class);
                startActivity(intent);
                finish();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3500);
                            finish();
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initLocation(){
        // Built on the application instance rather than this activity; only onSuccess has any
        // effect.
        locationManager = new LocationManager(MainApplication.getInstance()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(String cityCode, String province, String city, String district, String street, String desc) {
                // replace removes every occurrence of 市 and 区, not only a trailing one, so a city
                // returned as "X市" is stored as "X".
                String area = city.replace("市", "").replace("区", "");
                Users.setCityName(SplashScreen.this,area);
                Users.setCityCode(SplashScreen.this,cityCode);
            }
        };
        // Starts the lookup, whose result arrives in onSuccess above.
        locationManager.startAmap();
    }




    /**
     * Returns true only if a running process has this package's name and foreground importance; a
     * null process list, or no matching process, gives false.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
