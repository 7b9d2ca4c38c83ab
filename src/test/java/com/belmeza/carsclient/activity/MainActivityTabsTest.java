package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: the tab screen shows the fragment of the chosen tab and hides the others; the fleet tab lists its car. */
public class MainActivityTabsTest extends AppTest {

    @Test
    public void chosenTabShowsItsFragmentOnly() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        String[] names = {"主页", "发布", "车队", "我的"};
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        assertEquals(4, pages.size());
        for (int tab : new int[]{0, 2, 3, 1, 0}) {
            assertEquals(names[tab], tabs.getTabAt(tab).getText());
            ((View) tabs.getTabAt(tab).view).performClick();
            idle();
            for (int i = 0; i < 4; i++) {
                assertEquals(names[tab] + " shown, page " + i, i == tab, pages.get(i).isVisible());
            }
            if (tab == 2) {
                RecyclerView cars = pages.get(2).getView().findViewById(R.id.recyclerView);
                assertEquals(1, cars.getChildCount());
                assertEquals("张三", text(cars.getChildAt(0), R.id.tv_name));
            }
        }
    }
}
