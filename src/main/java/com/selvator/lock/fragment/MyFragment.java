/*
 * Profile tab: shows the logged-in user's name and a masked ID number, or a login row when logged
 * out, and sends each menu entry to its screen. init() wires the click listeners and picks which
 * rows to show; it runs on creation and again on every resume, so the page follows a login or
 * logout done on another screen. Entries that need an account send logged-out users to a login
 * screen, choosing the phone login when getLoged is false. The version row runs a version check,
 * and the sign-out row asks for confirmation through Logout.
 */
package com.selvator.lock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.activity.login.ChangePasswordActivity;
import com.selvator.lock.activity.login.LoginActivity;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.message.MessageActivity;
import com.selvator.lock.activity.my.MyAccountActivity;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.utils.Logout;
import com.selvator.lock.utils.Version;

@SetContentView(R.layout.fragment_my)
public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * ID number read from stored user data; only used to build the masked text.
     */
    private String      idcardno;
    @BindView(R.id.username)            ESTextView username;        // 用户姓名
    @BindView(R.id.idcard)              ESTextView idcard;          // 身份证号
    @BindView(R.id.btnMyaccount)         LinearLayout btnMyaccount;   //我的账户

    @BindView(R.id.btnChangepsw)         LinearLayout btnChangepsw;    //修改密码
    @BindView(R.id.btnNews)              LinearLayout btnNews;         //我的消息
    @BindView(R.id.versionName)         private ESTextView versionName;            //版本号
    @BindView(R.id.btnVersioncheck)      LinearLayout btnVersioncheck; //版本检测
    @BindView(R.id.btnSignout)           LinearLayout btnSignout;      //注销
    @BindView(R.id.layout_username)     LinearLayout layoutUsername;        //用户布局
    @BindView(R.id.layout_idcard)       LinearLayout layoutIdcard;          //身份证布局
    @BindView(R.id.layout_login)        LinearLayout layoutLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        init();
        // Shows the installed version name after a fixed label.
        versionName.setText("当前版本号：" + Version.getVersionName(getContext()));
        return getRootView();
    }

    private void init() {
        // The navigation bar is hidden on this tab; INVISIBLE keeps its space in the layout.
        setUINavigationBarVisibility(View.INVISIBLE);
        btnMyaccount.setOnClickListener(this);
        btnChangepsw.setOnClickListener(this);
        btnNews.setOnClickListener(this);
        btnVersioncheck.setOnClickListener(this);
        btnSignout.setOnClickListener(this);
        layoutLogin.setOnClickListener(this);
        // Logged in shows the name and ID rows and hides the login row; logged out does the
        // reverse.
        if (Users.getLoginState(getContext())) {
            layoutUsername.setVisibility(View.VISIBLE);
            layoutIdcard.setVisibility(View.VISIBLE);
            layoutLogin.setVisibility(View.GONE);
            idcardno = Users.getIdCard(getContext());
            // Keeps the first four characters and everything from index 14: an 18-character number
            // shows 4 characters, ten asterisks and the last 4. A value shorter than 14
            // characters, or null, throws here.
            idcard.setText(idcardno.substring(0,4) + "**********" + idcardno.substring(14));
            username.setText(Users.getOperName(getContext()));
        } else {
            layoutUsername.setVisibility(View.GONE);
            layoutIdcard.setVisibility(View.GONE);
            layoutLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-run so the rows and text follow login changes made while this tab was hidden; the
        // listeners are simply set again.
        init();
    }

    @Override
    public void onClick(View view) {
        // Each case below the account ones repeats the rule: logged in opens the screen, otherwise
        // getLoged chooses phone login (false) or the other login screen (true).
        switch (view.getId()) {
            case R.id.btnMyaccount:
                if (Users.getLoginState(getContext())) {
                    pushViewController(MyAccountActivity.class.getName(), true);
                } else if(!Users.getLoged(getContext())) { pushViewController(LoginUsePhoneActivity.class.getName(), null, false); }
                else { pushViewController(LoginActivity.class.getName(), null, false); }
                break;

            case R.id.btnChangepsw:
                if (Users.getLoginState(getContext())) {
                    pushViewController(ChangePasswordActivity.class.getName(), true);
                } else if(!Users.getLoged(getContext())) { pushViewController(LoginUsePhoneActivity.class.getName(), null, false); }
                else { pushViewController(LoginActivity.class.getName(), null, false); }
                break;
            case R.id.btnNews:
                /**
                 * 我的主页 - 我的消息
                 */
                if (Users.getLoginState(getContext())) {
                    pushViewController(MessageActivity.class.getName(), true);
                } else if(!Users.getLoged(getContext())) { pushViewController(LoginUsePhoneActivity.class.getName(), null, false); }
                else { pushViewController(LoginActivity.class.getName(), null, false); }
                break;
            case R.id.btnVersioncheck:
                /**
                 * 我的主页 - 版本检测
                 */
                Version version=new Version(this.getActivity(),Version.TYPE_HAND);
                version.checkVersion(true);
                break;
            case R.id.btnSignout:
                /**
                 * 我的主页 - 注销
                 */
                btnSignout.setEnabled(false);
                Logout logout = new Logout(getActivity());
                logout.confirmExit(getString(R.string.confirm_exit));//询问用户是否真的注销

                btnSignout.setEnabled(true);break;
            case R.id.layout_login:
                // This row is visible only when logged out, so no login check is made; getLoged
                // alone picks which login screen opens.
                if(!Users.getLoged(getContext())) { pushViewController(LoginUsePhoneActivity.class.getName(), null, false); }
                else { pushViewController(LoginActivity.class.getName(), null, false); }
                break;
        }
    }
}
