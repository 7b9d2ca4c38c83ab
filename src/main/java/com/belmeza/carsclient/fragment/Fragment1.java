/*
 * Fragment that only names its layout, fragment_1; every show, hide, listener, data and view hook
 * it overrides from BaseFragment_ is left empty.
 */
package com.belmeza.carsclient.fragment;

import android.view.View;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseFragment_;

public class Fragment1 extends BaseFragment_ {

    @Override
    protected int initContentView() {
        return R.layout.fragment_1;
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
