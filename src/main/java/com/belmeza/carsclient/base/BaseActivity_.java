/*
 * Gives plain screens a fixed start-up order. onCreate sets the layout from getLayoutResId and the
 * title from SetTitile, registers with the default EventBus, then runs initView, initData and
 * initListen. Events of any type posted to that bus reach onEvent on the main thread and go to
 * receiveData until onDestroy unregisters.
 */
package com.belmeza.carsclient.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the plain screens: layout, title, EventBus events handed to receiveData on the main thread.
 */
public abstract class BaseActivity_ extends AppCompatActivity
{
    /**
     * The activity itself, set at the start of onCreate.
     */
    protected Context contextBase;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        contextBase = this;
        setContentView(getLayoutResId());
        setTitle(SetTitile());
        // Registered before the init methods run, so events posted during initialisation already
        // reach receiveData.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initListen();
    }

    /**
     * Subscribing to Object means every event posted on the default bus arrives here, so
     * receiveData has to check the event's type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event)
    {
        receiveData(event);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering stops the bus from holding on to the destroyed activity and calling it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected abstract int getLayoutResId();

    protected abstract String SetTitile();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListen();

    protected abstract void receiveData(Object object);
}
