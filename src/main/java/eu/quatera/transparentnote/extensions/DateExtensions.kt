package eu.quatera.transparentnote.extensions

import java.text.DateFormat
import java.util.Date

// The date and time in the device's locale
fun Date.toLocalizedString(): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(this)
