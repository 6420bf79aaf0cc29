package com.quaneno.watchapp.Utils.widget.Dialog;

/**
 * What ShareDialog shares: a text, a title and an image (a local file path or an http url).
 */
public class ShareModel {

    private String text;
    private String title;
    private String imageFilepath;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageFilepath() {
        return imageFilepath;
    }

    public void setImageFilepath(String imageFilepath) {
        this.imageFilepath = imageFilepath;
    }
}
