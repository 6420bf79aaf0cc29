/*
 * Draws a progress ring: a fixed 270 degree track with a filled arc for progress as a share of
 * max, and the count and goal as text below the centre. The setters store a value and invalidate,
 * and onDraw works out all geometry again from the current size and padding on every pass.
 * update() counts the ring up by feeding setProgress from an animator.
 */
package com.quaneno.watchapp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Status tab's ring: a 270 degree track with the day's steps drawn over it as a share of the
 * goal (max), the step count in the middle and the level text under it.
 */
public class ArcProgress extends View {
    /**
     * Android measures arc angles clockwise from three o'clock. The track starts at lower left,
     * passes over the top and ends at 405, which is lower right, leaving a 90 degree gap at the
     * bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 10000;
    private int progress;
    private String level = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setLevel(String level) {
        this.level = level;
        invalidate();
    }

    /**
     * Counts the ring up from 0 to progress over duration milliseconds.
     */
    public void update(int progress, int duration) {
        // Always starts from 0, not from the current progress; each animated value goes through
        // setProgress, so every frame redraws.
        ValueAnimator animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Example: a 280 px inner square gives a stroke of 20 and r of 120. The stroke is centred
        // on the path, so its outer edge lies at 130, inside the half-size of 140.
        float stroke = size / 14;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2 - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Clamped to 0..1: progress 12000 of 10000 fills the whole track, max 0 draws no fill
        // instead of dividing by zero, and a negative progress is skipped by the check below.
        float share = max > 0 ? Math.min(1f, (float) progress / max) : 0;
        if (share > 0) {
            arcPaint.setColor(Color.parseColor("#ffa800"));
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * share, false, arcPaint);
        }

        textPaint.setColor(Color.parseColor("#ffa800"));
        textPaint.setTextSize(size / 5);
        canvas.drawText(String.valueOf(progress), cx, cy, textPaint);
        textPaint.setColor(Color.parseColor("#757575"));
        textPaint.setTextSize(size / 11);
        canvas.drawText("目标 " + max, cx, cy + size / 7, textPaint);
        canvas.drawText(level, cx, cy + size / 3.2f, textPaint);
    }
}
