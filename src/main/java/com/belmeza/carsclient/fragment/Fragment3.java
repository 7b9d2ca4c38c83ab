/*
 * Fragment that only names its layout, fragment_3; the show, hide, listener, data and view
 * overrides from BaseFragment_ all do nothing.
 */
package com.belmeza.carsclient.fragment;

import android.view.View;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseFragment_;

public class Fragment3 extends BaseFragment_ {

    @Override
    protected int initContentView() {
        return R.layout.fragment_3;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void getData() {

    }

    @Override
    protected void initView(View view) {
    }
}
