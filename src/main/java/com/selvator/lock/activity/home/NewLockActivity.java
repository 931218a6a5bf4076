/*
 * Shows a product page in a WebView and lets the user go on to order it. The page URL is the value
 * of the first item in the data passed to this screen. The order button forwards that same data to
 * OrderFillActivity when the user is logged in, or pushes a login screen otherwise.
 */
package com.selvator.lock.activity.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.ESButton;
import com.selvator.lock.R;
import com.selvator.lock.activity.login.LoginActivity;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.orders.OrderFillActivity;
import com.selvator.lock.itemData.Users;

@SetContentView(R.layout.activity_new_lock)
public class NewLockActivity extends Activity  implements View.OnClickListener{

    @BindView(R.id.webView)
    private WebView webView;


    @BindView(R.id.btn_order_submit)
    private ESButton btnOrderSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        btnOrderSubmit.setOnClickListener(this);
        setTitleText("产品展示");
        // Precondition: the caller must pass at least one data item whose value's toString is the
        // page URL.
        Data data = getReceiveDataParams().getFirst();
        webView.loadUrl(data.getValue().toString());
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // The second setCacheMode call overrides the first, so the cache mode in effect is
        // LOAD_DEFAULT.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


    }




    @Override
    public void onClick(View view) {
        // Same login branching as the performance and orders tabs in Main_TabHost: when logged in,
        // the order form opens with the received data; otherwise getLoged chooses between the
        // phone login and LoginActivity.
        if (Users.getLoginState(this)){
            DataCollection dataCollection = getReceiveDataParams();
            pushViewController(OrderFillActivity.class.getName(),dataCollection,true);
        }else if (!Users.getLoged(this)){
            pushViewController(LoginUsePhoneActivity.class.getName(),null,false);
        }else {
            pushViewController(LoginActivity.class.getName(),null,false);
        }

    }
}
