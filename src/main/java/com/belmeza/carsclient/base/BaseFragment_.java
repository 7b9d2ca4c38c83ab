/*
 * Tab page base: onAttach keeps the host activity, and onCreateView inflates the layout and runs
 * the set-up hooks on the new view. BaseFragmentActivity calls onShow and onHide as the page's tab
 * is selected or left.
 */
package com.belmeza.carsclient.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the tab pages: inflates initContentView(), then initView, setListener, getData.
 */
public abstract class BaseFragment_ extends Fragment
{
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the view itself; the hooks below
        // run again each time the view is recreated.
        View view = inflater.inflate(initContentView(), container, false);
        initView(view);
        setListener();
        getData();
        return view;
    }

    protected abstract int initContentView();

    protected abstract void initView(View view);

    //the page became visible / hidden through its tab
    public abstract void onShow();

    public abstract void onHide();

    public abstract void setListener();

    public abstract void getData();
}
