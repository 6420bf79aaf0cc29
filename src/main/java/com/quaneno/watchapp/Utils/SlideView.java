package com.quaneno.watchapp.Utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quaneno.watchapp.R;

/**
 * A list row that slides left to show its holder. The row's own view goes into the content frame,
 * one screen wide; the holder (R.id.holder) sits beside it off the right edge, and a sideways drag
 * scrolls it in. A row let go past half the holder's width stays open (status 2), otherwise it
 * closes (status 0); status 1 is reported when a drag starts.
 */
public class SlideView extends LinearLayout {
    private static final int SLIDE_STATUS_OFF = 0;
    private static final int SLIDE_STATUS_START_SCROLL = 1;
    private static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private final FrameLayout content;
    private final View holder;
    private final int touchSlop;
    private OnSlideListener onSlideListener;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.slide_view_merge, this);
        content = (FrameLayout) findViewById(R.id.slide_content);
        holder = findViewById(R.id.holder);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        content.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Closes the row if it is open.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            scrollSmoothly(0);
        }
    }

    /**
     * Sees the events while a child (the row's check-in) holds the touch, and takes them over once
     * the finger goes sideways.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    /**
     * Holds every touch that no child took: it drags the row, and a tap is handed to the list as a
     * click on this row.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !dragging) {
            AdapterView<?> list = (AdapterView<?>) getParent();
            int position = list.getPositionForView(this);
            list.performItemClick(this, position, list.getItemIdAtPosition(position));
        }
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (downX - ev.getX());
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                }
                if (dragging) {
                    setScrollX(Math.max(0, Math.min(holder.getWidth(), downScrollX + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    boolean open = getScrollX() > holder.getWidth() / 2;
                    scrollSmoothly(open ? holder.getWidth() : 0);
                    onSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                }
                break;
        }
    }

    private void scrollSmoothly(int x) {
        ObjectAnimator.ofInt(this, "scrollX", x).setDuration(200).start();
    }
}
