/*
 * Same deferred pattern as the date page. setTime records hour and minute and applies them to a
 * live picker; onCreateView switches each new picker to 24-hour display and applies the stored
 * time.
 */
package com.dalvaren.as.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.dalvaren.as.R;

/**
 * 时间选择页 of DateTimePickerFragment, 24-hour. setTime may be called before the view exists.
 */
public class TimePickerFragment extends Fragment {

	public TimePicker timePicker;

	boolean timeSet = false;
	int hour;
	int minute;

	public void setTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		timeSet = true;
		if (timePicker != null) {
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_time_picker, container, false);
		timePicker = (TimePicker) v.findViewById(R.id.timePicker);
		// 24-hour mode is set before the time, so an hour such as 15 shows as 15 rather than 3 PM.
		timePicker.setIs24HourView(true);
		if (timeSet) {
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}
		return v;
	}
}
