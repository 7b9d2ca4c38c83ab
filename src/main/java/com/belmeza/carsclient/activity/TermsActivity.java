/*
 * Shows the user agreement text as formatted HTML under its own title; it sends no requests and
 * ignores every event.
 */
package com.belmeza.carsclient.activity;

import android.text.Html;
import android.widget.TextView;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;

public class TermsActivity extends BaseActivity_ {
    private TextView textView;
    @Override
    protected void initView() {
        textView = findViewById(R.id.tv_text);
        // Html.fromHtml turns the markup in the user_agreement string resource into styled text;
        // this runs in initView, right after the TextView is found.
        textView.setText(Html.fromHtml(getResources().getString(R.string.user_agreement)));

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void receiveData(Object event) {

    }

    @Override
    protected String SetTitile() {
        return "用户协议";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.text_layout;
    }

    @Override
    protected void initListen() {

    }
}
