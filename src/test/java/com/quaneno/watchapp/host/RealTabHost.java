package com.quaneno.watchapp.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: Robolectric's own TabHost shadow puts each tab indicator on the TabHost instead of its
 * TabWidget, unlike Android. These empty shadows replace it, so TabHost and TabSpec run as on a
 * device (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
