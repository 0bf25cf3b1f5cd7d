/*
 * Shows a dialog with a date page and, unless turned off, a time page in a swipeable pager, with
 * two tab buttons kept in step with the current page. onCreateView builds both picker fragments,
 * seeds them from a serialized DateTimePickerArguments in the arguments or from the current clock,
 * and wires the buttons; onActivityCreated then fills the custom title requested earlier. OK reads
 * the pickers directly and reports the tag, year, one-based month, day, hour and minute through
 * DateIimerPickerInterface, then dismisses. setShowTimePicker must be called before the view is
 * built, since the page count is fixed there.
 */
package com.dalvaren.as.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaren.as.R;
import com.dalvaren.as.controls.MyViewPager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择Fragment
 * 
 */
public class DateTimePickerFragment extends DialogFragment {

	/**
	 * P_TITLE
	 */
	public static final String P_TITLE = "title";

	public static final String REQUEST_CODE = "datetime_picker_request_code";

	/**
	 * Caller-chosen value handed back unchanged as the first callback argument, so one listener
	 * can tell several pickers apart.
	 */
	int tag = 0;

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, which has already requested FEATURE_CUSTOM_TITLE and read the
		// title from the arguments; here the dialog_title layout becomes the title bar, and its
		// own text stays when no title was given.
		getDialog().getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.dialog_title);
		txtTitle = (TextView) getDialog().getWindow().findViewById(
				R.id.txtTitle);
		if (title != null) {
			txtTitle.setText(title);
		}
	}

	/**
	 * 显示TimePickFragment
	 */
	boolean showTimePicker = true;

	/**
	 * Read once in onCreateView; when false the pager gets one page, the time tab is hidden and OK
	 * reports hour and minute as 0.
	 */
	public void setShowTimePicker(boolean showTimePicker) {
		this.showTimePicker = showTimePicker;
	}

	/**
	 * 数目
	 */
	int count = 2;
	/**
	 * 标题
	 */
	String title;

	/**
	 * DateIimerPickerInterface
	 */
	DateIimerPickerInterface dateIimerPickerInterface;

	/**
	 * 回调方法
	 * 
	 * @param dateIimerPickerInterface
	 */
	public void setDateIimerPickerInterface(
			DateIimerPickerInterface dateIimerPickerInterface) {
		this.dateIimerPickerInterface = dateIimerPickerInterface;
	}

	TextView txtTitle;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflatern,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_datetime_picker, container);

		// The custom title feature has to be requested before the dialog's content is set; the
		// title layout itself is applied later in onActivityCreated.
		getDialog().requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Both pages are created fresh each time the view is built, and the adapter, the seeding
		// code and the OK handler all share these two fields.
		datePickerFragment = new DatePickerFragment();
		timePickerFragment = new TimePickerFragment();

		btnDate = (Button) v.findViewById(R.id.btnDate);
		// The date tab starts highlighted because page 0 is shown first.
		btnDate.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
		btnDate.setTextColor(getResources().getColor(
				R.color.order_list_menu_selected_text_color));
		btnDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
				selectedMenuButton(btnDate);
			}
		});
		btnTime = (Button) v.findViewById(R.id.btnTime);
		btnTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1, true);
				selectedMenuButton(btnTime);
			}
		});

		// A null arguments bundle leaves the title null and skips seeding the pickers entirely.
		Bundle bundle = getArguments();
		title = bundle != null ? bundle.getString(P_TITLE) : null;
		// Must happen before the adapter is attached, because getCount returns count.
		if (!showTimePicker) {
			count = 1;
			btnTime.setVisibility(View.GONE);
		}

		viewPager = (MyViewPager) v.findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
		// With at most two pages, a limit of 1 keeps the time page built next to the date page, so
		// the OK handler can read its picker even if the user never opened that tab.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping also moves the highlight; with count at most 2 only positions 0 and 1
				// occur.
				switch (position) {
				case 0:
					selectedMenuButton(btnDate);
					break;
				case 1:
					selectedMenuButton(btnTime);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		if (bundle != null) {
			DateTimePickerArguments args = (DateTimePickerArguments) bundle
					.getSerializable(DateTimePickerArguments.P_DATE_TIME);
			// Stored values go to the pickers as they are; no range checks are made here.
			if (args != null) {
				int year = args.getYear();
				int month = args.getMonth();
				int dayofmonth = args.getDayofmonth();
				int currentHour = args.getHour();
				int currentMinute = args.getMinutes();

				datePickerFragment.setDate(year, month, dayofmonth);
				timePickerFragment.setTime(currentHour, currentMinute);
			} else {
				// Without a DateTimePickerArguments the pickers start at the current time;
				// Calendar.MONTH is zero-based, e.g. March is 2.
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				int currentMinute = calendar.get(Calendar.MINUTE);

				datePickerFragment.setDate(year, month, dayofmonth);
				timePickerFragment.setTime(currentHour, currentMinute);
			}
		}

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button btnOK = (Button) v.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener OK only dismisses.
				if (dateIimerPickerInterface != null) {
					int year = datePickerFragment.datePicker.getYear();
					// DatePicker months are zero-based, hence the month + 1 below: index 2 is
					// reported as 3.
					int month = datePickerFragment.datePicker.getMonth();
					int dayofmonth = datePickerFragment.datePicker
							.getDayOfMonth();
					// With count 1 the time page never exists, so its picker is not read and 0, 0
					// is sent instead.
					if (count == 2) {
						int hour = timePickerFragment.timePicker
								.getCurrentHour();
						int minute = timePickerFragment.timePicker
								.getCurrentMinute();
						dateIimerPickerInterface.onDateSelected(tag, year,
								month + 1, dayofmonth, hour, minute);
					} else {
						dateIimerPickerInterface.onDateSelected(tag, year,
								month + 1, dayofmonth, 0, 0);
					}

					// Clearing the listener means a second tap before the dialog closes cannot
					// report twice.
					dateIimerPickerInterface = null;
				}
				dismiss();
			}
		});

		return v;
	}

	/**
	 * 日期Fragment
	 */
	DatePickerFragment datePickerFragment;
	/**
	 * 时间Fragment
	 */
	TimePickerFragment timePickerFragment;

	/**
	 * 设置菜单按钮
	 * 
	 * @param selectedButton
	 */
	private void selectedMenuButton(Button selectedButton) {
		// Resets both tabs to the normal look, then marks only the given one; btnTime is styled
		// even when hidden.
		btnDate.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
		btnTime.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
		btnDate.setTextColor(getResources().getColor(
				R.color.order_list_menu_text_color));
		btnTime.setTextColor(getResources().getColor(
				R.color.order_list_menu_text_color));

		selectedButton.setTextColor(getResources().getColor(
				R.color.order_list_menu_selected_text_color));
		selectedButton.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
	}

	/**
	 * DateIimerPickerInterface
	 * 
	 */
	public interface DateIimerPickerInterface {

		/**
		 * 选择回调方法
		 * 
		 * @param tag
		 *            标记
		 * @param year
		 *            year
		 * @param month
		 *            月
		 * @param dayofmonth
		 *            天
		 * @param hour
		 *            时
		 * @param minute
		 *            分
		 */
		void onDateSelected(int tag, int year, int month, int dayofmonth,
				int hour, int minute);
	}

	/**
	 * MyViewPager
	 */
	MyViewPager viewPager;

	/**
	 * MyAdapter
	 * 
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 maps to the time page, which is reached only when count is
			// 2.
			return position == 0 ? datePickerFragment : timePickerFragment;
		}

		@Override
		public int getCount() {
			return count;
		}
	}

	/**
	 * DateTimePickerArguments
	 * 
	 */
	public DateTimePickerArguments getArgument() {
		// All of its fields start at 0.
		return new DateTimePickerArguments();
	}

	/**
	 * DateTimePickerArguments
	 * 
	 */
	public static class DateTimePickerArguments implements Serializable {

		/**
		 * Kept fixed so an instance serialized into the arguments bundle can still be read back
		 * after compatible changes to the class.
		 */
		private static final long serialVersionUID = -8232306960891554036L;

		/**
		 * 年份
		 */
		int year;
		/**
		 * 月
		 */
		int month;
		/**
		 * 天
		 */
		int dayofmonth;
		/**
		 * 时
		 */
		int hour;
		/**
		 * 分
		 */
		int minutes;

		/**
		 * 解析参数
		 */
		public static final String P_DATE_TIME = "DT";

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public int getMonth() {
			return month;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		public int getDayofmonth() {
			return dayofmonth;
		}

		public void setDayofmonth(int dayofmonth) {
			this.dayofmonth = dayofmonth;
		}

		public int getHour() {
			return hour;
		}

		public void setHour(int hour) {
			this.hour = hour;
		}

		public int getMinutes() {
			return minutes;
		}

		public void setMinutes(int minutes) {
			this.minutes = minutes;
		}
	}

	/**
	 * 日期按钮
	 */
	Button btnDate;
	/**
	 * 时间按钮
	 */
	Button btnTime;
}
