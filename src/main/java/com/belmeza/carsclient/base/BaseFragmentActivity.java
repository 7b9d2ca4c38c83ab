/*
 * Builds a tabbed screen whose pages are fragments stacked in R.id.fl_content, with only the
 * selected one shown. onCreate sets the layout, then lets the subclass create tabs and fragments.
 * It adds each fragment, or reuses the one the fragment manager restored under the tag "tab" plus
 * its index. Page 0 is shown and the rest hidden. After that it registers with EventBus and runs
 * initView, setListener and getData. Selecting a tab hides the current fragment, shows the chosen
 * one and calls onHide and onShow on BaseFragment_ pages.
 */
package com.belmeza.carsclient.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belmeza.carsclient.R;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the tab screen: a TabLayout switching the fragments of fragmentLists in R.id.fl_content.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity
{
    protected TabLayout tabLayouy;
    protected String[] tabLayoutTexts;
    protected int[] tabLayoutImages;
    protected Fragment[] fragmentLists;
    protected Fragment fragment0;
    protected Fragment fragment1;
    protected Fragment fragment2;
    protected Fragment fragment3;
    /**
     * Index of the visible fragment; starts at 0 to match the page shown in onCreate.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        tabLayouy = findViewById(R.id.tabLayout);
        initTabLayoutData();
        // tabLayoutTexts and tabLayoutImages must each hold at least as many entries as there are
        // tabs, or this loop throws.
        for (int i = 0; i < tabLayouy.getTabCount(); i++)
        {
            tabLayouy.getTabAt(i).setText(tabLayoutTexts[i]).setIcon(tabLayoutImages[i]);
        }
        // fragmentLists must be filled here, before the loop below reads it.
        initFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentLists.length; i++)
        {
            // after a recreate the system has restored the pages: those are used, not added again
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null)
            {
                // The array then holds the instances the manager owns, so showFragment hides and
                // shows the fragments that are really attached.
                fragmentLists[i] = restored;
            }
            else
            {
                ft.add(R.id.fl_content, fragmentLists[i], "tab" + i);
            }
            // After this transaction only page 0 is visible.
            if (i != 0)
            {
                ft.hide(fragmentLists[i]);
            }
            else
            {
                ft.show(fragmentLists[i]);
            }
        }
        // commit only schedules the transaction; the fragments attach after onCreate returns.
        ft.commit();
        tabLayouy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
        EventBus.getDefault().register(this);
        initView();
        setListener();
        getData();
    }

    private void showFragment(int index)
    {
        // Reselecting the current tab does nothing, and so does a tab whose index has no fragment,
        // e.g. tab 3 when fragmentLists has three entries.
        if (index == current || index >= fragmentLists.length)
        {
            return;
        }
        Fragment old = fragmentLists[current];
        Fragment now = fragmentLists[index];
        getSupportFragmentManager().beginTransaction().hide(old).show(now).commit();
        current = index;
        // These calls run right after the transaction is queued, so the fragment views may not yet
        // have been hidden or shown.
        if (old instanceof BaseFragment_)
        {
            ((BaseFragment_) old).onHide();
        }
        if (now instanceof BaseFragment_)
        {
            ((BaseFragment_) now).onShow();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event)
    {
        receiveData(event);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public abstract int initContentView();

    public abstract void initView();

    public abstract void setListener();

    public abstract void getData();

    protected abstract void receiveData(Object object);

    //sets tabLayoutTexts and tabLayoutImages and adds the tabs
    protected abstract void initTabLayoutData();

    //fills fragmentLists
    protected abstract void initFragment();
}
