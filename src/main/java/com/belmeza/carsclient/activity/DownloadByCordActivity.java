/*
 * Screen defined only by the layout and title it hands to BaseActivity_. All its setup hooks and
 * receiveData are empty, so it shows the layout's static content and ignores any data delivered to
 * it.
 */
package com.belmeza.carsclient.activity;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;

/**
 * 二维码下载
 * */
public class DownloadByCordActivity extends BaseActivity_
{
    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_cord_downlaod;
    }

    @Override
    protected String SetTitile()
    {
        return "二维码下载";
    }

    @Override
    protected void initView()
    {

    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initListen()
    {

    }

    @Override
    protected void receiveData(Object data)
    {

    }
}
