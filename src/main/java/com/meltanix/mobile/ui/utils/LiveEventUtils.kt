/*
 * Turns a schedule item's separate date and time strings into Date values and formats dates for
 * the live screen. The parser and the time formatter are companion state, set up once in init: the
 * parser reads US Eastern time, and the formatter uses the am/pm strings from the live screen
 * adapter. getEventStartDate and getEventEndDate feed isLiveNow, and their results can be passed
 * to isSameDay, getFormattedDay or formatTime.
 */
package com.meltanix.mobile.ui.utils

import android.content.Context
import android.text.format.DateUtils
import com.dravetec.core.api.model.TribuneScheduleItem
import com.dravetec.core.utils.Logger
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.R
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class LiveEventUtils private constructor() {

    companion object {

        private var logTag = this.javaClass.name
        /**
         * The pattern puts the time fields directly after the date fields with no separator,
         * matching how parseDate concatenates the two strings.
         */
        private val dateTimeParser = SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.US)
        private val timeFormatter = SimpleDateFormat(
            MobileAppClass.uiAdaptersProvider?.provideLiveScreenAdapter()?.startTimeFormatPattern,
            Locale.US
        )

        /**
         * Runs once, when the companion is first used, so every later parse and formatTime call
         * sees these settings.
         */
        init {
            timeFormatter.dateFormatSymbols =
                DateFormatSymbols(Locale.getDefault()).also {
                    it.amPmStrings = MobileAppClass.uiAdaptersProvider?.provideLiveScreenAdapter()?.amPmStrings
                }
            dateTimeParser.timeZone = TimeZone.getTimeZone("US/Eastern")
        }


        /**
         * Tomorrow is found by subtracting 24 hours and asking whether the result falls today; any
         * other day is formatted with the caller's pattern in the US locale.
         */
        fun getFormattedDay(context: Context, date: Date, format: String): String =
            if (DateUtils.isToday(date.time)) {
                context.getString(R.string.live_tv_mobile_today)
            } else if (DateUtils.isToday(date.time - 24 * 60 * 60 * 1000)) {
                // The date is one day after today
                context.getString(R.string.live_tv_mobile_tomorrow)
            } else {
                SimpleDateFormat(format, Locale.US).format(date)
            }

        /**
         * A new formatter is built on each call from the adapter's pattern.
         */
        fun getFormattedFullDay(date: Date): String =
            SimpleDateFormat(
                MobileAppClass.uiAdaptersProvider?.provideLiveScreenAdapter()?.fullDayFormatPattern,
                Locale.US
            ).format(
                date
            )

        fun getEventStartDate(event: TribuneScheduleItem): Date? =
            parseDate(event.startDate, event.startTime)

        fun getEventEndDate(event: TribuneScheduleItem): Date? =
            parseDate(event.endDate, event.endTime)

        // Date and time strings are joined and read as US Eastern time
        private fun parseDate(date: String?, time: String?): Date? =
            if (!date.isNullOrEmpty() && !time.isNullOrEmpty()) {
                // An unparsable string is logged and gives null, so callers treat it the same as
                // missing data.
                try {
                    dateTimeParser.parse(date + time)
                } catch (e: ParseException) {
                    Logger.e(logTag, e.localizedMessage)
                    null
                }
            } else {
                null
            }

        /**
         * Compares year and day-of-year in the device's default time zone, and gives false when
         * either date is null.
         */
        fun isSameDay(date1: Date?, date2: Date?): Boolean {
            val calendar1 = Calendar.getInstance()
            val calendar2 = Calendar.getInstance()
            var sameDay = false
            if (date1 != null && date2 != null) {
                calendar1.time = date1
                calendar2.time = date2
                sameDay =
                    calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(
                        Calendar.DAY_OF_YEAR
                    )
            }
            return sameDay

        }

        fun isLiveNow(event: TribuneScheduleItem?): Boolean {
            if (event == null) return false
            val now = Date()
            val startTime = getEventStartDate(event)
            val endTime = getEventEndDate(event)
            // Both bounds are exclusive, so the event is not live at exactly its start or end
            // instant; a missing or unparsable bound also gives false.
            return startTime != null && endTime != null && now.after(startTime) && now.before(endTime)
        }

        fun formatTime(date: Date): String = timeFormatter.format(date)
    }
}
