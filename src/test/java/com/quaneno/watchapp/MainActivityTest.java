/*
 * Starts MainActivity under Robolectric and drives its five-slot tab bar, its slide-out drawer,
 * the back key and its network-change handling. The drawer's state is read from the static
 * MainActivity.v2's translationX: it is minus 80 percent of screenWidth when open and 0 when
 * closed. Each toggle is followed by drawerAfterAnimation, which lets the animation finish before
 * the position is read.
 */
package com.quaneno.watchapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    /**
     * Advances the paused main looper by 500 ms of fake time so the drawer animation ends, then
     * returns v2's translationX.
     */
    private static float drawerAfterAnimation() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return MainActivity.v2.getTranslationX();
    }

    /** Five slots with Status first; the tab's top-right button opens and closes the drawer, a right swipe and back close it, back warns once. */
    @Test
    public void startShowsTabsAndDrawerAndWarnsOnBack() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabWidget tabs = ((FragmentTabHost) a.findViewById(R.id.tabhost)).getTabWidget();
        assertEquals(5, tabs.getTabCount());
        // Slot 2 is the middle slot and has no label to check, so the loop skips index 2.
        String[] labels = {"状态", "分析", null, "装置", "目标"};
        for (int i : new int[]{0, 1, 3, 4}) {
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(0, ((FragmentTabHost) a.findViewById(R.id.tabhost)).getCurrentTab());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("状态") instanceof FragmentStatu);

        // For a 480-px-wide screen, open is -384. The 1-px delta in the asserts absorbs float
        // rounding.
        float open = -MainActivity.screenWidth * 0.8f;
        a.findViewById(R.id.statue_top_bar_right).performClick();
        assertEquals(open, drawerAfterAnimation(), 1f);
        a.findViewById(R.id.statue_top_bar_right).performClick();
        assertEquals(0f, drawerAfterAnimation(), 1f);

        a.findViewById(R.id.statue_top_bar_right).performClick();
        assertEquals(open, drawerAfterAnimation(), 1f);
        long t = SystemClock.uptimeMillis();
        // A down event at x=100 and an up event at x=400, 200 ms later at the same y, make a
        // 300-px swipe to the right.
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 400, 300, 0));
        assertEquals(0f, drawerAfterAnimation(), 1f);

        a.findViewById(R.id.statue_top_bar_right).performClick();
        assertEquals(open, drawerAfterAnimation(), 1f);
        // With the drawer open, one back press both closes the drawer and shows the
        // press-again-to-exit toast.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0f, drawerAfterAnimation(), 1f);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Runs three seconds of fake time so that tasks posted after the back press run before the
        // test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** On a device without a mobile radio the main screen takes a network change. */
    @Test
    public void wifiOnlyDeviceTakesNetworkChange() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null mobile NetworkInfo mimics a device with no mobile radio. The broadcast then
        // reaches MainActivity, and the check is only that it did not finish.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
    }
}
