/*
 * Home tab: shows a web page in a WebView with pull-to-refresh, fills the navigation bar, asks for
 * location and storage permissions and runs a version check. The page address is the lock.web.url
 * system property, or a fixed fallback when it is unset, with /html/sy/ appended. Any link the
 * page tries to follow is handed to an outside app instead of loading in the WebView. The left
 * button opens district selection and shows the stored city name, refreshed on every resume; the
 * right button opens messages when logged in, and otherwise one of two login screens.
 */
package com.selvator.lock.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.core.helper.ToastHelper;
import com.selvator.lock.R;
import com.selvator.lock.activity.location.DistrictChange;
import com.selvator.lock.activity.login.LoginActivity;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.message.MessageActivity;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.listener.OnActionPopupClickListener;
import com.selvator.lock.utils.PermissionUtil;
import com.selvator.lock.utils.Version;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

@SetContentView(R.layout.fragment_home)
public class HomeFragment extends Fragment implements OnActionPopupClickListener {
    public static final String TAG=HomeFragment.class.getName();

    @BindView(R.id.webView)        private WebView webView;                         //网页
    @BindView(R.id.refreshLayout)  private SmartRefreshLayout refreshLayout;        //刷新布局

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called first; the bound views are only used after it, and its root view is what this
        // method returns.
        super.onCreateView(inflater, container, savedInstanceState);
        setLeftText("定位");
        setTitleText("星川智能锁");
        setRightButtonImage(R.mipmap.home_nav_new);

        // true clears the disk cache as well as memory, so the first load fetches fresh content; a
        // refresh below clears memory only.
        webView.clearCache(true);
        loadUrl();
        PermissionUtil.requestPermissionOfLocation(getActivity(),null);
        PermissionUtil.requestPermissionOfStorage(getActivity(),null);
        Version version=new Version(this.getActivity(),Version.TYPE_HAND);
        version.checkVersion(false);
        return getRootView();
    }


    private void loadUrl() {
        try {
            // A pull reloads the same address; the spinner is stopped by onPageFinished further
            // down.
            this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    webView.clearCache(false);
                    // Must build the address exactly as the initial load below does, so refresh
                    // and first load show the same page.
                    webView.loadUrl(System.getProperty("lock.web.url", "http://203.0.113.10:8002") + "/html/sy/");
                }
            });
            webView.loadUrl(System.getProperty("lock.web.url", "http://203.0.113.10:8002") + "/html/sy/");  //加载网页
            WebSettings webSettings = webView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // JavaScript is turned on for the loaded page; zoom controls are enabled as well.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    try {
                        HomeFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {}
                    return true;
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    super.onPageStarted(webView, url, bitmap);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after the initial load and after every refresh; finishRefresh(true)
                    // ends the pull indicator as a success.
                    refreshLayout.finishRefresh(true);
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void onLeftClick() { this.pushViewController(DistrictChange.class.getName(), null, true); }

    @Override
    public void onRightClick() {
        // Logged in opens messages; otherwise getLoged picks the screen: false goes to phone
        // login, true to the other login screen.
        if (Users.getLoginState(getContext())) {
            super.onRightClick();
            pushViewController(MessageActivity.class.getName(), true);
        } else if(!Users.getLoged(getContext())) { pushViewController(LoginUsePhoneActivity.class.getName(), null, false); }
                else { pushViewController(LoginActivity.class.getName(), null, false); }
    }

    @Override
    public void onClick(View view, String...param) { ToastHelper.toastShow(this.getActivity(), param[0] + "-" + param[1] + "-" + param[2]);}
    //在这实时加载位置
    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored city name, or the default label when none is stored or it is empty.
        if (Users.getCityName(this.getActivity()) != null && !Users.getCityName(this.getActivity()).equals(""))
            setLeftText(Users.getCityName(this.getActivity()));
        else setLeftText("定位");
    }

}
