/*
 * Login screen that uses an ID number and a password. The login button validates the form, and if
 * it passes, login posts the collected form as the es登录 action through AsyncTaskServer. On success
 * the dialog is dismissed and the login state is stored in Users. If the server returned rows, the
 * first row's operid, opername and mobilephone and the typed ID number are saved, and push is set
 * up for that operid before the screen closes.
 */
package com.selvator.lock.activity.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESButtonOpen;
import com.raldato.widgets.ESHiddenFeild;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextBox;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.utils.WorkPostUtils;

@SetContentView(value = R.layout.activity_login)
public class LoginActivity extends Activity implements View.OnClickListener {
    public final static String TAG = LoginActivity.class.getName();
    @BindView(R.id.certid)
    private ESTextBox certid;
    @BindView(R.id.password)
    private ESTextBox password;
    @BindView(R.id.btnLogin)
    private ESButton btnLogin;

    @BindView(R.id.logintype)
    private ESHiddenFeild logintype;

    @BindView(R.id.btn_changpsw)
    private ESButtonOpen btn_changpsw;

    private ESProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUINavigationBarVisibility(View.GONE);
        this.btnLogin.setOnClickListener(this);
    }

    /**
     * Every click routed here is handled as a login request, because btnLogin is the only view
     * registered with this listener.
     */
    @Override
    public void onClick(View view) {
        if(this.validator()){
            this.login();
        }
    }

    private void login() {
        try {
            progressDialog = new ESProgressDialog(this,"正在登录,请稍候...");
            progressDialog.show();
            // Parameters come from collect with the ForSave key; this AsyncTaskServer is built
            // without the extra boolean argument that the other two screens pass.
            DataCollection params = this.collect("ForSave");

            new AsyncTaskServer(this,params, ActionType.es登录) {

                @Override
                public void onSuccess(DataTable data) throws Exception {
                    //登录成功
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // The login state is stored even when the result table is empty; the operator
                    // details below are saved only when at least one row came back.
                    Users.setLoginState(LoginActivity.this,true);

                    if(data.size()>0){
                        Users.setOperNo(LoginActivity.this,data.getFirst().get("operid").getStringValue());
                        Users.setOperName(LoginActivity.this,data.getFirst().get("opername").getStringValue());
                        // The ID number is taken from the text box the user typed in, not from the
                        // server row.
                        Users.setIdCard(LoginActivity.this,certid.getText().toString());
                        Users.setMobile(LoginActivity.this,data.getFirst().get("mobilephone").getStringValue());
                        // Push registration uses the same operid that was just stored, with 1000
                        // passed as the second argument.
                        WorkPostUtils.setupJPush(LoginActivity.this,1000,data.getFirst().get("operid").getStringValue());
                    }
                    finish();
                }

                @Override
                public void onFail(int errcode, String errMsg) throws Exception {
                        // The error toast sits inside the isShowing check, so the server message
                        // is shown only when the dialog was still visible.
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                            ToastHelper.toastShow(LoginActivity.this, errMsg);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "login Error: "+ e.toString());
        }
    }

}
