/*
 * Reads and writes device calendar events through the Android calendar content provider, and tags
 * each inserted event by storing an order id as its description. insertEvent takes the first
 * calendar row's id from getCalId, creates a one-hour event at the given local time with the alarm
 * flag set, then adds a 30-minute reminder row keyed by the new event's id. deleteEventIdByOrderId
 * scans every event, collects the ids whose description equals the order id, and deletes them one
 * by one after closing its cursor.
 */
package com.dalvaren.as.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 操作本机日程的类
 *
 */
public class CalanderUtil {
    static final String calanderURL = "content://com.android.calendar/calendars";
    static final String calanderEventURL = "content://com.android.calendar/events";
    static final String calanderRemiderURL = "content://com.android.calendar/reminders";

    /**
     * 获得当前系统CalID，没有日历时返回-1
     */
    public static Long getCalId(Context context) {
        // -1 stays the result when the calendars query returns no rows.
        Long calId = -1L;
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calanderURL), null,
                null, null, null);
        if (userCursor.getCount() > 0) {
            // Only the first row's _ID is used, whichever calendar that row is.
            userCursor.moveToFirst();
            calId = userCursor.getLong(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
        }
        userCursor.close();
        return calId;

    }

    /**
     * 删除描述为该订单号的所有日程
     *
     * @param context
     * @param orderId
     */
    public static void deleteEventIdByOrderId(Context context, String orderId) {
        ArrayList<Long> arrEventId = new ArrayList<Long>();
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(calanderEventURL), null,
                null, null, null);
        if (eventCursor.getCount() > 0) {
            while (eventCursor.moveToNext()) {
                String description = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                // Exact, case-sensitive match; events with no description are skipped.
                if (description != null && description.equals(orderId)) {
                    Long eventId = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events._ID));
                    if (eventId != -1)
                        arrEventId.add(eventId);
                }
            }
        }
        eventCursor.close();
        // Deletion starts only after the cursor is closed, with one delete per collected id
        // against events/<id>.
        for (Long eventId : arrEventId) {
            Uri deleteUri = ContentUris.withAppendedId(Uri.parse(calanderEventURL), eventId);
            context.getContentResolver().delete(deleteUri, null, null);
        }
    }

    /**
     * 往本机插入日程，描述字段保存订单号
     *
     * @param context
     * @param orderId
     * @param title
     * @param year
     * @param month
     * @param dayofmonth
     * @param hour
     * @param minute
     */
    public static void insertEvent(Context context, String orderId, String title, int year, int month, int dayofmonth, int hour, int minute) {

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        //获得本机日层CalId
        Long calId = getCalId(context);
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        //日程开始时间
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        // month is zero-based as in java.util.Calendar, so 0 is January; seconds and milliseconds
        // keep the values of the current time.
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayofmonth);
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        event.put(CalendarContract.Events.DTSTART, mCalendar.getTime().getTime());
        //日程结束时间
        mCalendar.add(Calendar.HOUR_OF_DAY, 1);
        event.put(CalendarContract.Events.DTEND, mCalendar.getTime().getTime());
        // The zone ID is stored with the event, while the start and end instants come from the
        // device's default time zone.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.DESCRIPTION, orderId);
        ContentResolver resolver = context.getContentResolver();
        //插入日程
        Uri newEvent = resolver.insert(Uri.parse(calanderEventURL), event);
        //插入日程提醒数据表
        long id = Long.parseLong(newEvent.getLastPathSegment());
        ContentValues values = new ContentValues();
        //提醒事件id号
        values.put(CalendarContract.Reminders.EVENT_ID, id);
        //提前三十分钟提醒
        values.put(CalendarContract.Reminders.MINUTES, 30);
        resolver.insert(Uri.parse(calanderRemiderURL), values);

    }

}
