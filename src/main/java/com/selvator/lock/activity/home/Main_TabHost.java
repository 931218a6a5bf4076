/*
 * Hosts the app's five bottom tabs (home, sale, performance, orders, my) and switches between them
 * in one fragment container. Taps go through onClick to setTabSelection. That method resets every
 * tab icon and text to the unselected look and hides every fragment created so far. It then
 * highlights the chosen tab and adds or shows its fragment in a single transaction. The
 * performance and orders tabs are gated on the login state from Users, and the back key is routed
 * to exit(), which together with UpdateUIHandler implements a two-press exit within two seconds.
 */
package com.selvator.lock.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.FragmentActivity;
import com.raldato.base.activity.UINavigationBar;
import com.selvator.lock.R;
import com.selvator.lock.activity.login.LoginActivity;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.fragment.HomeFragment;
import com.selvator.lock.fragment.MyFragment;
import com.selvator.lock.fragment.OrdersFragment;
import com.selvator.lock.fragment.SaleFragment;
import com.selvator.lock.fragment.YejiFragment;
import com.selvator.lock.itemData.Users;
import com.facebook.drawee.backends.pipeline.Fresco;

@SetContentView(R.layout.main_tabhost)
public class Main_TabHost extends FragmentActivity implements View.OnClickListener {
    @BindView(R.id.home_layout)
    private View homeLayout;
    @BindView(R.id.axt_layout)
    private View saleLayout;
    @BindView(R.id.performance_layout)
    private View performanceLayout;
    @BindView(R.id.order_layout)
    private View orderLayout;
    @BindView(R.id.my_layout)
    private View myLayout;
    @BindView(R.id.performance_image)
    private ImageView performanceImage;
    @BindView(R.id.home_image)
    private ImageView homeImage;
    @BindView(R.id.axt_image)
    private ImageView saleImage;
    @BindView(R.id.my_image)
    private ImageView myImage;
    @BindView(R.id.order_image)
    private ImageView orderImage;
    @BindView(R.id.performance_text)
    private TextView performanceText;
    @BindView(R.id.home_text)
    private TextView homeText;
    @BindView(R.id.axt_text)
    private TextView saleText;
    @BindView(R.id.my_text)
    private TextView myText;
    @BindView(R.id.order_text)
    private TextView orderText;

    /**
     * Each tab fragment is created on its first selection and then kept; a null field means that
     * tab has not been opened yet, which hideFragments relies on.
     */
    private SaleFragment saleFragment;
    private HomeFragment homePageFragment;
    private YejiFragment yejiFragment;
    private OrdersFragment ordersFragment;
    private MyFragment myFragment;

    private FragmentManager fragmentManager;
    private String tag = "XGPush";

    /**
     * True between a first back press and the reset two seconds later; a second press while it is
     * true closes the app.
     */
    private boolean isExit;
    /**
     * The handler is built when the field is initialised, so it receives isExit's value at that
     * moment (false); its reset writes the activity's field directly.
     */
    private UpdateUIHandler mHandler = new UpdateUIHandler(isExit);

    private Bitmap bitmap;
    private Context context = null;
    /**
     * Public tab marker, set to 0 or 1 when the home or sale tab is tapped; the other tabs leave
     * it unchanged.
     */
    public int SEARCH_STATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        //初始化Fresco
        Fresco.initialize(this);
        setUINavigationBarBackgroundColor(getResources().getColor(R.color.system_color), true);
        // BACKGROUND_COLOR is static, so this assignment changes the value seen by every later
        // reader of that field, not just this screen.
        UINavigationBar.BACKGROUND_COLOR = getResources().getColor(R.color.system_color);
        initListener();
        // fragmentManager must be assigned before setTabSelection(0), which begins a transaction
        // on it; the home tab is what shows on launch.
        fragmentManager = getSupportFragmentManager();
        setTabSelection(0);
        // The activity's own bar is hidden; the home, sale, performance and my fragments are told
        // to show theirs when first created.
        setUINavigationBarVisibility(View.GONE);
        getNavigationBar().setLeftButtonVisibility(View.GONE);
        setTitleText("首页");
        // setAction replaces the action passed to the constructor, so the broadcast carries only
        // selvator.net.conn.PUSH_MESSAGE. Receivers must filter on that action.
        Intent pushIntent = new Intent("com.selvator.espushnotification.receiver.StartRunTaskServiceReceiver");
        pushIntent.setAction("selvator.net.conn.PUSH_MESSAGE");
        sendBroadcast(pushIntent);
    }


    /**
     * 初始化事件
     */
    private void initListener() {
        homeLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        performanceLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        String[] permissionStr = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Only the write permission is checked; when it is not granted, read and write are
        // requested together with request code 1.
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, permissionStr, 1);
        }
    }

    /**
     * 按钮点击时调用,对不同的按钮显示在不同的fragment
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The home and sale tabs open without any login check.
            case R.id.home_layout:
                setTabSelection(0);
                SEARCH_STATE = 0;
                break;
            case R.id.axt_layout:
                setTabSelection(1);
                SEARCH_STATE = 1;
                break;
            case R.id.my_layout:
                setRightText("");
                setTabSelection(4);
                break;
            // If getLoginState is true the tab opens. Otherwise getLoged picks the screen: false
            // pushes LoginUsePhoneActivity, true pushes LoginActivity. The current tab stays
            // selected and visible.
            case R.id.performance_layout:
                if (Users.getLoginState(this)) {
                    setRightText("");
                    setTabSelection(2);
                } else if (!Users.getLoged(this)) {
                    pushViewController(LoginUsePhoneActivity.class.getName(), null, false);
                } else {
                    pushViewController(LoginActivity.class.getName(), null, false);
                }
                break;
            case R.id.order_layout:
                if (Users.getLoginState(this)) {
                    setRightText("");
                    setTabSelection(3);
                } else if (!Users.getLoged(this)) {
                    pushViewController(LoginUsePhoneActivity.class.getName(), null, false);
                } else {
                    pushViewController(LoginActivity.class.getName(), null, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expects index 0 to 4 in the order home, sale, performance, orders, my. Clearing and hiding
     * run before the switch, so any other value leaves every tab unselected and every fragment
     * hidden.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every existing fragment in the same transaction before showing one keeps only the
        // chosen tab's content visible in R.id.content.
        hideFragments(transaction);
        switch (index) {
            case 0:
                homeImage.setImageResource(R.mipmap.tab_home_pre);
                homeText.setTextColor(getResources().getColor(R.color.system_color));
                if (homePageFragment == null) {
                    homePageFragment = new HomeFragment();
                    homePageFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, homePageFragment);
                } else {
                    transaction.show(homePageFragment);
                }
                break;
            case 1:
                saleImage.setImageResource(R.mipmap.tab_classes_pre);
                saleText.setTextColor(getResources().getColor(R.color.system_color));
                if (saleFragment == null) {
                    saleFragment = new SaleFragment();
                    saleFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, saleFragment);
                } else {
                    transaction.show(saleFragment);
                }
                break;
            case 2:
                setRightText("");
                performanceImage.setImageResource(R.mipmap.tab_results_pre);
                performanceText.setTextColor(getResources().getColor(R.color.system_color));
                if (yejiFragment == null) {
                    yejiFragment = new YejiFragment();
                    yejiFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, yejiFragment);
                } else {
                    // The performance fragment is not reused: the old instance is removed and a
                    // new one added on every selection, so its content is rebuilt each time, while
                    // the other tabs are only shown again.
                    transaction.remove(yejiFragment);
                    yejiFragment = new YejiFragment();
                    transaction.add(R.id.content, yejiFragment);
                }
                break;
            case 3:
                setRightText("");
                orderImage.setImageResource(R.mipmap.tab_order_pre);
                orderText.setTextColor(getResources().getColor(R.color.system_color));
                if (ordersFragment == null) {
                    ordersFragment = new OrdersFragment();
                    transaction.add(R.id.content, ordersFragment);
                } else {
                    transaction.show(ordersFragment);
                }
                break;
            case 4:
                setRightText("");
                myImage.setImageResource(R.mipmap.tab_my_pre);
                myText.setTextColor(getResources().getColor(R.color.system_color));
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    myFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, myFragment);
                } else {
                    transaction.show(myFragment);
                }
                break;
        }
        // The hide, add, remove and show steps take effect together in this one commit.
        transaction.commit();
    }

    /**
     * Resets all five tabs to the unselected icon and the grey text colour #82858b before the
     * chosen one is highlighted.
     */
    private void clearSelection() {
        homeImage.setImageResource(R.mipmap.tab_home_nor);
        homeText.setTextColor(Color.parseColor("#82858b"));
        saleImage.setImageResource(R.mipmap.tab_classes_nor);
        saleText.setTextColor(Color.parseColor("#82858b"));
        performanceImage.setImageResource(R.mipmap.tab_results_nor);
        performanceText.setTextColor(Color.parseColor("#82858b"));
        orderImage.setImageResource(R.mipmap.tab_order_nor);
        orderText.setTextColor(Color.parseColor("#82858b"));
        myImage.setImageResource(R.mipmap.tab_my_nor);
        myText.setTextColor(Color.parseColor("#82858b"));
    }

    /**
     * Hides only fragments that have been created; null fields are skipped because those tabs were
     * never added.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homePageFragment != null) {
            transaction.hide(homePageFragment);
        }
        if (saleFragment != null) {
            transaction.hide(saleFragment);
        }
        if (yejiFragment != null) {
            transaction.hide(yejiFragment);
        }
        if (ordersFragment != null) {
            transaction.hide(ordersFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }


    @Override
    public void onRightClick() {
        super.onRightClick();
    }


    /**
     * Its only job is to clear the activity's isExit when the delayed message from exit() arrives;
     * the message content is not read.
     */
    private class UpdateUIHandler extends Handler {
        private Boolean isExit;

        public UpdateUIHandler(Boolean isExit) {
            this.isExit = isExit;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 两秒后重置退出标记
            Main_TabHost.this.isExit = false;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called for back, so the default back handling does not run and
        // exit() alone decides whether the app closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: back at 0 s sets isExit, shows a toast and schedules the reset for 2000 ms. Back
     * again at 1.5 s finishes the activity and kills the process. If the second press comes at 2.5
     * s, the flag was already cleared, so the toast shows again and a new two-second window
     * starts.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            this.finish();
            // Killing the process after finish() ends the whole app, not only this screen.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
