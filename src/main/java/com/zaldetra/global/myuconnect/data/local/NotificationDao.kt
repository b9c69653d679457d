/*
 * Keeps each user's latest notification in memory as an observable value, keyed by user id.
 */
package com.zaldetra.global.myuconnect.data.local

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

/** The app's notification store, kept in memory: each user's newest notification, observable. */
class NotificationDao {
    private val lastByUser = ConcurrentHashMap<String, MutableLiveData<NotificationData?>>()

    fun getLastByUserId(userId: String): LiveData<NotificationData?> = lastByUser.getOrPut(userId) { MutableLiveData() }

    /**
     * postValue works from any thread; when several inserts land before the main thread runs,
     * observers see only the last.
     */
    fun insert(notification: NotificationData) {
        (getLastByUserId(notification.userId.orEmpty()) as MutableLiveData).postValue(notification)
    }
}
