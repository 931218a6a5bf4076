package com.selvator.lock.widget.actionpopup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.selvator.lock.listener.OnActionPopupClickListener;

import java.util.Calendar;

/**
 * Date picker opened for the anchor view. The listener gets onClick(anchor, year, month, day) as
 * zero-padded strings, e.g. "2016", "01", "05"; the next show() starts at the date last picked.
 */
public class ActionDatePopup {
    private final Context context;
    private final View anchor;
    private final Calendar date = Calendar.getInstance();
    private OnActionPopupClickListener listener;

    public ActionDatePopup(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void setOnActionPopupClickListener(OnActionPopupClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                date.set(year, month, day);
                if (listener != null) {
                    // DatePicker months count from 0.
                    listener.onClick(anchor, String.valueOf(year), twoDigits(month + 1), twoDigits(day));
                }
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
