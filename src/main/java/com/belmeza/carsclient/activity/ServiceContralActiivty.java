/*
 * Shows a fixed screen built from activity_service_contral under the title from SetTitile; all
 * four hooks are empty, so it sends no requests and ignores every event.
 */
package com.belmeza.carsclient.activity;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;

public class ServiceContralActiivty extends BaseActivity_ {
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void receiveData(Object event) {

    }

    @Override
    protected String SetTitile() {
        return "客服中心";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_service_contral;
    }

    @Override
    protected void initListen() {

    }
}
