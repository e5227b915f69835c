/*
 * Checks the screen that lists other keyboards. The test writes keyboards.xml under the
 * content.root directory, and the list, its empty text and its row taps follow that file's
 * entries. The activity's own package is left out of the list. When offline or left with no
 * entries, the empty text replaces the list. Loading does not finish within setup, so open() polls
 * until an adapter appears or the list is hidden.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class MoreKeyboardsTest extends AppTestBase {

    /**
     * The file the served list is written to, under the directory named by the content.root system
     * property.
     */
    private final File served = new File(System.getProperty("content.root"),
            "content/keyboards/keyboards_en/keyboards.xml");

    @After
    public void removeServedList() {
        // Deleting after each test keeps one test's list from being served to the next.
        served.delete();
    }

    /**
     * Each title also serves as the package id in the market link and as the icon file name.
     */
    private void serve(String... titles) throws Exception {
        StringBuilder xml = new StringBuilder("<apps>");
        for (String title : titles) {
            xml.append("<app gameIconLink=\"http://promotion.example/").append(title).append(".png\" googlePlayLink=\"market://details?id=")
                    .append(title).append("\" title=\"").append(title).append("\"/>");
        }
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), xml.append("</apps>").toString().getBytes("UTF-8"));
    }

    private MoreKeyboards open() throws Exception {
        MoreKeyboards more = Robolectric.buildActivity(MoreKeyboards.class).setup().get();
        ListView list = more.findViewById(R.id.keyboard_list_view);
        // Polls every 50 ms for up to 200 rounds, about 10 seconds. It stops early once an adapter
        // is set or the list is no longer visible, which covers both the filled and the empty
        // outcome.
        for (int i = 0; i < 200 && list.getAdapter() == null && list.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        return more;
    }

    private static boolean emptyTextShown(MoreKeyboards more) {
        return more.findViewById(R.id.emptyListText).getVisibility() == View.VISIBLE
                && more.findViewById(R.id.keyboard_list_view).getVisibility() == View.GONE;
    }

    @Test
    public void listsPromotedAppsWithoutOwnPackageAndTapOpensMarketLink() throws Exception {
        serve("com.other.one", context().getPackageName(), "com.other.two");
        MoreKeyboards more = open();
        ListView list = more.findViewById(R.id.keyboard_list_view);
        // Three entries with the own package in the middle leave two rows, so position 1 is
        // com.other.two.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("com.other.two", ((TextView) row.findViewById(R.id.latestAppTitle)).getText().toString());

        list.performItemClick(row, 1, 0);
        Intent market = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.other.two", market.getDataString());
    }

    @Test
    public void offlineShowsEmptyText() throws Exception {
        serve("com.other.one");
        // No active network makes the screen offline even though a list is served.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(emptyTextShown(open()));
    }

    @Test
    public void listWithOnlyOwnAppOrNoListShowsEmptyText() throws Exception {
        serve(context().getPackageName());
        assertTrue(emptyTextShown(open()));
        // With the file gone, reopening also shows the empty text.
        served.delete();
        assertTrue(emptyTextShown(open()));
    }
}
