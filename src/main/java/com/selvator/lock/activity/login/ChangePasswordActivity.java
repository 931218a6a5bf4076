/*
 * Screen for changing a password from a mobile number, an ID number, a code and a new password.
 * The count-down button calls onClicked, which asks WorkPostUtils.getKeyWord for a code, and the
 * change button calls changePwd; both run validator() first, so nothing is sent while the form is
 * invalid. changePwd shows a progress dialog and sends the collected form as the es修改密码 action
 * through AsyncTaskServer. The callbacks dismiss the dialog, then close the screen on success or
 * toast the server message on failure. A check box switches whether the new password is shown.
 */
package com.selvator.lock.activity.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.base.event.OnClickedListener;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESCheckBox;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextBoxIDCard;
import com.raldato.widgets.ESTextBoxMobile;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.utils.WorkPostUtils;
import com.selvator.lock.widget.ESButtonCountDown;

@SetContentView(value = R.layout.activity_change_password)
public class ChangePasswordActivity extends Activity implements View.OnClickListener, OnClickedListener, CompoundButton.OnCheckedChangeListener {
    public final static String TAG = ChangePasswordActivity.class.getName();
    @BindView(R.id.mobile)
    private ESTextBoxMobile mobile;
    @BindView(R.id.certid)
    private ESTextBoxIDCard certid;
    @BindView(R.id.validatecode)
    private ESTextBox validatecode;
    @BindView(R.id.newpassword)
    private ESTextBox newpassword;
    @BindView(R.id.btnEye)
    private ESCheckBox btnEye;
    @BindView(R.id.btnChangePwd)
    private ESButton btnChangePwd;
    @BindView(R.id.btnCountDown)
    private ESButtonCountDown btnCountDown;

    /**
     * Created anew for each submission in changePwd and read later by the async callbacks, which
     * dismiss it only if it still exists and is showing.
     */
    private ESProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Registers this activity as the listener of the change button, the eye check box and the
     * count-down button, so the handlers below receive their events.
     */
    private void init(){
        this.setTitleText("修改密码");
        this.btnChangePwd.setOnClickListener(this);
        this.btnEye.setOnCheckedChangeListener(this);
        this.btnCountDown.setOnClickedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnChangePwd:
                // A failed validation leaves the form as it is and sends nothing.
                if(this.validator()){
                    changePwd();
                }
                break;
            case R.id.btnEye:
                Log.e(TAG, "onClick: "+this.newpassword.getInputType() );
                if(this.newpassword.getInputType()==InputType.TYPE_TEXT_VARIATION_PASSWORD){
                    Log.e(TAG, "onClick: "+this.newpassword.getInputType() );
                }

                break;
        }

    }

    private void changePwd() {
        try {
            progressDialog = new ESProgressDialog(this,"正在修改密码,请稍候...");
            progressDialog.show();
            // Request parameters come from the form through collect with the ForSave key; any
            // exception while building or starting the task is caught below and only logged.
            DataCollection params = this.collect("ForSave");

            new AsyncTaskServer(this,params, ActionType.es修改密码,true) {

                @Override
                public void onSuccess(DataTable data) throws Exception {
                    // The null and isShowing checks stop dismiss from acting on a dialog that is
                    // already gone; success then closes this screen with finish().
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onFail(int errcode, String errMsg) throws Exception {
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();

                    }
                    // On failure the screen stays open and the server's error message is toasted,
                    // so the user can edit the form and submit again.
                    ToastHelper.toastShow(ChangePasswordActivity.this, errMsg);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "Change Password Error: "+ e.toString());
        }
    }

    /**
     * Called by the count-down button; the form must pass validator() before a code is requested,
     * and any exception from either step is caught and dropped.
     */
    @Override
    public void onClicked() {
        try {

            if (this.validator()) {
                WorkPostUtils.getKeyWord(this);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked shows the new password as plain text through HideReturnsTransformationMethod;
        // unchecked masks it again through PasswordTransformationMethod.
        if(isChecked){
            this.newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            this.newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
