/*
 * Two NumberPicker wheels from addPicker share this class as their listener; a turn of either
 * reports both current values, hour first.
 */
package com.quaneno.watchapp.UtilsManager.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Hour (0 to 23) and minute wheels starting at now. Every change reports the chosen time.
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnChangeListener {
        void onChange(int hour, int minute);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnChangeListener onChangeListener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Used only for the start values; afterwards the wheels alone hold the chosen time.
        Calendar calendar = Calendar.getInstance();
        hourPicker = addPicker(23, calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker = addPicker(59, calendar.get(Calendar.MINUTE));
    }

    /**
     * Every wheel starts at 0 and runs up to max, showing its values in two digits.
     */
    private NumberPicker addPicker(int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits, e.g. 7 shows as "07" and 10 as "10"; the value reported
                // stays the int.
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        picker.setOnValueChangedListener(this);
        addView(picker);
        return picker;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reads both wheels instead of using newVal, so the listener always gets a full hour and
        // minute whichever wheel moved.
        onChangeListener.onChange(hourPicker.getValue(), minutePicker.getValue());
    }
}
