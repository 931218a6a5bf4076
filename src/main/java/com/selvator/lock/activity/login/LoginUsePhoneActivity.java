/*
 * Login screen that uses a mobile number, an ID number and a code. The count-down button asks
 * WorkPostUtils.getKeyWord for a code once the form validates, and the login button validates
 * again and posts the form as es登录 through AsyncTaskServer. init fills the mobile and ID fields
 * with values that Users saved at an earlier login. On success the login state and the setLoged
 * flag are stored. When rows come back, the operator id and name, the typed mobile and the
 * submitted certid are also saved and push is registered before the screen finishes. A failure
 * toasts the server message.
 */
package com.selvator.lock.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.base.event.OnClickedListener;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESHiddenFeild;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextBoxIDCard;
import com.raldato.widgets.ESTextBoxMobile;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.utils.WorkPostUtils;
import com.selvator.lock.widget.ESButtonCountDown;

@SetContentView(value = R.layout.activity_login_phone)
public class LoginUsePhoneActivity extends Activity implements View.OnClickListener, OnClickedListener {
    public final static String TAG = LoginUsePhoneActivity.class.getName();
    @BindView(R.id.mobile)
    private ESTextBoxMobile mobile;
    @BindView(R.id.certid)
    private ESTextBoxIDCard certid;
    @BindView(R.id.validatecode)
    private ESTextBox validatecode;
    @BindView(R.id.btnLogin)
    private ESButton btnLogin;
    @BindView(R.id.btnCountDown)
    private ESButtonCountDown btnCountDown;
    @BindView(R.id.logintype)
    private ESHiddenFeild logintype;

    private ESProgressDialog progressDialog;

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        this.setUINavigationBarVisibility(View.GONE);
        this.btnCountDown.setOnClickedListener(this);
        this.btnLogin.setOnClickListener(this);
        String savedMobile = Users.getMobile(this);
        String savedIdCard = Users.getIdCard(this);
        // Both saved values must be non-null before either box is filled; if only one of them is
        // stored, both boxes stay as the layout left them.
        if(savedMobile!=null&&savedIdCard!=null){
            this.mobile.setText(savedMobile);
            this.certid.setText(savedIdCard);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnLogin:
                // Only btnLogin is handled, and only after the form passes validation.
                if(this.validator()){
                    this.login();
                }
                break;
        }
    }



    private void login() {
        try {
            progressDialog = new ESProgressDialog(this,"正在登录,请稍候...");
            progressDialog.show();
            // params is final so the anonymous callback can read the certid that was actually
            // sent, rather than whatever the box holds later.
            final DataCollection params = this.collect("ForSave");

            new AsyncTaskServer(this,params, ActionType.es登录,true) {

                @Override
                public void onSuccess(DataTable data) throws Exception {
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // Both setLoginState and setLoged are set to true, while LoginActivity sets
                    // only the login state.
                    Users.setLoginState(LoginUsePhoneActivity.this,true);
                    Users.setLoged(LoginUsePhoneActivity.this,true);
                    if(data.size()>0){
                        Users.setOperNo(LoginUsePhoneActivity.this,data.getFirst().get("operid").getStringValue());
                        Users.setOperName(LoginUsePhoneActivity.this,data.getFirst().get("opername").getStringValue());
                        // The mobile is read from the text box and the ID number from the sent
                        // params, and init reads both back on a later visit to fill the form.
                        Users.setMobile(LoginUsePhoneActivity.this,mobile.getText().toString());
                        Users.setIdCard(LoginUsePhoneActivity.this,params.get("certid").getStringValue());
                        WorkPostUtils.setupJPush(LoginUsePhoneActivity.this,1000,data.getFirst().get("operid").getStringValue());
                    }
                    finish();
                }

                @Override
                public void onFail(int errcode, String errMsg) throws Exception {
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // The error toast is shown whether or not the dialog was still up.
                    ToastHelper.toastShow(LoginUsePhoneActivity.this, errMsg);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "login Error: "+ e.toString());
        }
    }

    @Override
    public void onClicked() {
        // Runs when the count-down button reports a click; an invalid form requests no code, and
        // exceptions from validation or the request are caught and dropped.
        try {

            if (this.validator()) {
                WorkPostUtils.getKeyWord(this);
            }
        } catch (Exception e) {

        }
    }
}
