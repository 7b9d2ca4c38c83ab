/*
 * Shows the privacy policy in a WebView with JavaScript enabled, loading a fixed remote page once
 * the view is built. It takes no data and sets no listeners.
 */
package com.belmeza.carsclient.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;

public class PrivacyPolicyActivity extends BaseActivity_{

    private WebView webView;

    @Override
    protected String SetTitile() {
        return "隐私政策";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.text_layout;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webView);
        // The progress callback only defers to the default behaviour.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://privacy.example:2280/update/agreement.html");
    }

    @Override
    protected void initListen() {
    }

    @Override
    protected void receiveData(Object object) {

    }
}
