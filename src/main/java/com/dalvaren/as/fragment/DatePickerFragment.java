/*
 * Holds a requested date until the picker exists. setDate stores the date and updates a live
 * picker; onCreateView applies the stored date to each new picker.
 */
package com.dalvaren.as.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dalvaren.as.R;

/**
 * 日期选择页 of DateTimePickerFragment. setDate may be called before the view exists; the picker
 * starts on that date.
 */
public class DatePickerFragment extends Fragment {

	/**
	 * Null until onCreateView, so callers must wait for the view before reading the chosen date.
	 */
	public DatePicker datePicker;

	/**
	 * Tells an explicit date apart from the zero defaults, which would otherwise be applied as
	 * year 0.
	 */
	boolean dateSet = false;
	int year;
	/**
	 * Zero-based, like Calendar.MONTH.
	 */
	int month;
	int dayofmonth;

	public void setDate(int year, int month, int dayofmonth) {
		this.year = year;
		this.month = month;
		this.dayofmonth = dayofmonth;
		dateSet = true;
		if (datePicker != null) {
			datePicker.updateDate(year, month, dayofmonth);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_date_picker, container, false);
		datePicker = (DatePicker) v.findViewById(R.id.datePicker);
		if (dateSet) {
			datePicker.updateDate(year, month, dayofmonth);
		}
		return v;
	}
}
