/*
 * Shows the progress of one withdrawal, identified by the "accountid" value in the launch
 * parameters. onCreate reads that value, and getProcessInfo sends it once with es提现进度查询. The first
 * row of the result fills the apply time, amount and card, and drawstatus picks one of three
 * stylings for the result area. btn_close finishes the activity, and a failed request only shows
 * the server's message.
 */
package com.selvator.lock.activity.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.utils.AsyncTaskServer;

@SetContentView(R.layout.activity_tixian_process)
@SuppressWarnings("ALL")
public class TiXianProcessActivity extends Activity implements View.OnClickListener{
    public static final String TAG = TiXianProcessActivity.class.getName();
    @BindView(R.id.create_time)
    private ESTextView create_time;
    @BindView(R.id.tixian_money)
    private ESTextView tixian_money;
    @BindView(R.id.tixian_bankcard)
    private ESTextView tixian_bankcard;
    @BindView(R.id.result_img)
    private ImageView result_img;
    @BindView(R.id.result_text)
    private ESTextView result_text;
    @BindView(R.id.result_desc)
    private ESTextView result_desc;
    @BindView(R.id.result_time)
    private ESTextView result_time;
    @BindView(R.id.btn_close)
    private ESButton btn_close;
    @BindView(R.id.process_line)
    private View process_line;
    /**
     * Set once in onCreate, before getProcessInfo sends it.
     */
    private String accountid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("提现进度");
        btn_close.setOnClickListener(this);
        // Launchers must pass "accountid"; this must run before getProcessInfo, which reads the
        // field when building its request.
        accountid = getReceiveDataParams().get("accountid").getStringValue();
        getProcessInfo();
    }

    private void getProcessInfo(){
        try {
            DataCollection collection = new DataCollection();
            collection.add(new Data("accountid",accountid));
            AsyncTaskServer asyncTaskServer = new AsyncTaskServer(this,collection, ActionType.es提现进度查询) {
                @Override
                public void onSuccess(DataTable dataTable) {
                    if(dataTable!=null&&dataTable.size()>0){
                        // The first 10 characters go through DateTimeHelper.getDateString with the
                        // pattern "MM月dd日", then a space and the 8 characters from index 10 to 17
                        // are appended; a value shorter than 18 characters makes substring throw.
                        String applyTime = DateTimeHelper.getDateString(dataTable.getFirst().get("applytime").getStringValue().substring(0,10),"MM月dd日")+" "
                                +dataTable.getFirst().get("applytime").getStringValue().substring(10,18);
                        create_time.setText(applyTime);
                        tixian_money.setText(dataTable.getFirst().get("drawamt").getStringValue());
                        tixian_bankcard.setText(dataTable.getFirst().get("bankcard").getStringValue());
                        // The status arrives as text and is parsed; a non-numeric value throws
                        // NumberFormatException.
                        int drawStatus = Integer.parseInt(dataTable.getFirst().get("drawstatus").getStringValue());
                        String statusTime;
                        switch (drawStatus){
                            // Status 2: the line and result text use opaque ARGB 0xFF2CBAC5,
                            // icon_04 is shown, result_desc is removed from the layout, and
                            // statusname and statustime are shown, the time cut as for applytime.
                            case 2:
                                process_line.setBackgroundColor(0xFF2CBAC5);
                                result_img.setImageResource(R.mipmap.icon_04);
                                result_text.setTextColor(0xFF2CBAC5);
                                result_desc.setVisibility(View.GONE);
                                result_text.setText(dataTable.getFirst().get("statusname").getStringValue());
                                statusTime = DateTimeHelper.getDateString(dataTable.getFirst().get("statustime").getStringValue().substring(0,10),"MM月dd日")+" "
                                        +dataTable.getFirst().get("statustime").getStringValue().substring(10,18);
                                result_time.setText(statusTime);
                                break;
                            // Status 3: grey line, failed_icon, result text in 0xFFFC4425, and
                            // result_desc made visible with verifydesc as its text.
                            case 3:
                                process_line.setBackgroundColor(0xFFD3DAE0);
                                result_img.setImageResource(R.mipmap.failed_icon);
                                result_text.setTextColor(0xFFFC4425);
                                result_desc.setVisibility(View.VISIBLE);
                                result_text.setText(dataTable.getFirst().get("statusname").getStringValue());
                                statusTime = DateTimeHelper.getDateString(dataTable.getFirst().get("statustime").getStringValue().substring(0,10),"MM月dd日")+" "
                                        +dataTable.getFirst().get("statustime").getStringValue().substring(10,18);
                                result_time.setText(statusTime);
                                result_desc.setText(dataTable.getFirst().get("verifydesc").getStringValue());
                                break;
                            // Any other status shows the fixed text with icon_03 and clears
                            // result_time. It hides result_desc with INVISIBLE, which, unlike GONE
                            // in case 2, keeps its space in the layout.
                            default:
                                process_line.setBackgroundColor(0xFFD3DAE0);
                                result_img.setImageResource(R.mipmap.icon_03);
                                result_text.setTextColor(0xFF888888);
                                result_text.setText("转账成功");
                                result_time.setText("");
                                result_desc.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                }

                @Override
                public void onFail(int code, String errMsg) {
                    // On failure the views keep their layout values, and no retry is made.
                    ToastHelper.toastShow(TiXianProcessActivity.this,errMsg);
                }
            };
            asyncTaskServer.execute();
        }catch (Exception e){
            Log.e(TAG,"Get Account Money Error: "+e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                // finish closes this screen; no result is set for the caller.
                finish();
                break;
        }
    }
}
