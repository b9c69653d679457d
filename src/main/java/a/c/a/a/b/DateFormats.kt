package a.c.a.a.b

import android.content.Context
import android.text.format.DateFormat
import java.util.Date

/** The date of [millis] in the device's format; "" when unknown. */
fun formatDate(context: Context, millis: Long?): String = millis?.let { DateFormat.getDateFormat(context).format(Date(it)) }.orEmpty()

/** The date and time of [millis] in the device's formats; "" when unknown. */
fun formatTimestamp(context: Context, millis: Long?): String =
    millis?.let { "${formatDate(context, it)} ${DateFormat.getTimeFormat(context).format(Date(it))}" }.orEmpty()
