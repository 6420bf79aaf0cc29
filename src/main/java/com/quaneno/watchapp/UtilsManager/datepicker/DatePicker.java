/*
 * Each wheel comes from addPicker with this class as its listener. A turn of any wheel reaches
 * onValueChange, which rebuilds the date in the shared calendar, caps the day wheel at the chosen
 * month's length and passes the date on.
 */
package com.quaneno.watchapp.UtilsManager.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels starting at today. Every change reports the chosen date with the
 * month 1-based and day_of_week as Calendar.DAY_OF_WEEK.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnChangeListener {
        void onChange(int year, int month, int day, int day_of_week);
    }

    /**
     * Starts at now to give the wheels their first values, then is reset to the chosen date on
     * each change to get the month length and weekday.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnChangeListener onChangeListener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int year = calendar.get(Calendar.YEAR);
        // Years run from ten years back to this one; no later year can be chosen.
        yearPicker = addPicker(year - 10, year, year);
        monthPicker = addPicker(1, 12, calendar.get(Calendar.MONTH) + 1);
        dayPicker = addPicker(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setOnValueChangedListener(this);
        addView(picker);
        return picker;
    }

    /**
     * onValueChange calls this listener on every turn, so it must be set before the wheels can
     * move.
     */
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // A shorter month lowers the last day, which moves the day wheel back if it was past it.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // Example: 31 January 2023 turned to February gives a maximum of 28, and setMaxValue moves
        // the day wheel from 31 to 28 before it is read on the next line.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        onChangeListener.onChange(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue(),
                calendar.get(Calendar.DAY_OF_WEEK));
    }
}
