package com.quaneno.watchapp.Utils.controller;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays out the main screen's drawer. v1 is the content and v2 the drawer beside it on the right,
 * off screen while its translationX is 0; MainActivity.toggleDrawer() slides it in to -0.8 x the
 * screen width, so the drawer is made exactly that wide and the content exactly one screen wide.
 */
public class MainController {

    public MainController(Activity activity, LinearLayout v1, LinearLayout v2) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams content = v1.getLayoutParams();
        content.width = screenWidth;
        v1.setLayoutParams(content);
        ViewGroup.LayoutParams drawer = v2.getLayoutParams();
        drawer.width = (int) (screenWidth * 0.8f);
        v2.setLayoutParams(drawer);
    }
}
