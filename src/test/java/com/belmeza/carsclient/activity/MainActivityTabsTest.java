/*
 * Checks that MainActivity holds four fragments, shows only the one of the chosen tab, and still
 * holds four after being recreated. choose clicks a tab, lets the main looper run, then asserts
 * the visibility of all four pages. It returns the page list, so a test can look inside the chosen
 * page, such as the fleet tab's car list.
 */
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
import org.robolectric.android.controller.ActivityController;

/** The tab screen shows the fragment of the chosen tab and hides the others; the fleet tab lists its car. */
public class MainActivityTabsTest extends AppTest {

    @Test
    public void chosenTabShowsItsFragmentOnly() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Fragment> pages = choose(a, 2, "车队");
        RecyclerView cars = pages.get(2).getView().findViewById(R.id.recyclerView);
        assertEquals(1, cars.getChildCount());
        assertEquals("张三", text(cars.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void recreatedScreenKeepsItsFourPages() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        choose(screen.get(), 2, "车队");
        // Recreation restores the fragments from saved state. The next choose fails its count of
        // four if a fresh set was added on top of the restored one.
        screen.recreate();
        choose(screen.get(), 1, "发布");
    }

    private static List<Fragment> choose(MainActivity a, int tab, String name) {
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(name, tabs.getTabAt(tab).getText());
        ((View) tabs.getTabAt(tab).view).performClick();
        idle();
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        assertEquals(4, pages.size());
        for (int i = 0; i < 4; i++) {
            // Exactly the page at index tab must be visible. For tab 2, pages 0, 1 and 3 are
            // hidden; the message names the tab and page so a failure shows which one broke.
            assertEquals(name + " shown, page " + i, i == tab, pages.get(i).isVisible());
        }
        return pages;
    }
}
