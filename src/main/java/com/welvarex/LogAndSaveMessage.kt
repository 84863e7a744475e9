/*
 * Sends a message to the debug log and appends it to the caller's list.
 */
package com.welvarex

import android.content.Context
import android.util.Log

fun logAndSaveMessage(message: String, savedLogs: MutableList<String>, context: Context) {
    Log.d(BuildConfig.APPLICATION_ID, message)
    savedLogs.add(message)
}
