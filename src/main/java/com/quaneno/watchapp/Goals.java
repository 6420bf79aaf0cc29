/*
 * Holds one goal row for a list: its text, an image resource id and a finish value. The public
 * SlideView field must be set from outside, because neither constructor assigns it.
 */
package com.quaneno.watchapp;

import android.widget.ImageView;

import com.quaneno.watchapp.Utils.SlideView;

public class Goals {
    private int imageid;
    public SlideView slideView;       /*左右滑动*/
    private String goals_text;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    public int finish;       //达成

    public Goals(String goals_text, int imageid) {
        this.goals_text = goals_text;
        this.imageid = imageid;
    }
    public ImageView[] imageViews = new ImageView[0];
    public  Goals(String goals_text, int imageid, int finish) {
        this.goals_text = goals_text;
        this.imageid = imageid;
        this.finish = finish;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public String getGoals_text() {
        return goals_text;
    }

    public int getImageid() {
        return imageid;
    }
}
