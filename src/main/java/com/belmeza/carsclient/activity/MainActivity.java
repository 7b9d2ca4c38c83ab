/*
 * Configures the main tabbed screen for BaseFragmentActivity. It supplies the layout, four tab
 * titles with matching selector icons, four tabs, and one fragment for each. The data, receive,
 * view and listener hooks are left empty.
 */
package com.belmeza.carsclient.activity;

import androidx.fragment.app.Fragment;

import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseFragmentActivity;
import com.belmeza.carsclient.fragment.Fragment0;
import com.belmeza.carsclient.fragment.Fragment1;
import com.belmeza.carsclient.fragment.Fragment2;
import com.belmeza.carsclient.fragment.Fragment3;

public class MainActivity extends BaseFragmentActivity {

    @Override
    public void getData() {

    }

    @Override
    protected void receiveData(Object object) {

    }

    @Override
    public int initContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    protected void initTabLayoutData() {
        tabLayoutTexts = new String[]{"主页", "发布", "车队", "我的"};
        tabLayoutImages = new int[]{R.drawable.selector_base_tablayout_image1, R.drawable.selector_base_tablayout_image2, R.drawable.selector_base_tablayout_image3, R.drawable.selector_base_tablayout_image4};
        // Four tabs are added, one for each title and icon entry.
        tabLayouy.addTab(tabLayouy.newTab());
        tabLayouy.addTab(tabLayouy.newTab());
        tabLayouy.addTab(tabLayouy.newTab());
        tabLayouy.addTab(tabLayouy.newTab());
    }

    @Override
    protected void initFragment() {
        // The array and the fragment0 to fragment3 fields refer to the same four instances, so
        // changing one slot does not update the matching field.
        fragmentLists = new Fragment[4];
        fragmentLists[0] = new Fragment0();
        fragmentLists[1] = new Fragment1();
        fragmentLists[2] = new Fragment2();
        fragmentLists[3] = new Fragment3();
        fragment0 = fragmentLists[0];
        fragment1 = fragmentLists[1];
        fragment2 = fragmentLists[2];
        fragment3 = fragmentLists[3];
    }
}
