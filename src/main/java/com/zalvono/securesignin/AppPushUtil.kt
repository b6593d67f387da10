/*
 * Stores the FCM registration token in SNSPreference and talks to Firebase to fetch it or delete
 * the installation. setRegistrationId and getRegistrationId only touch the preference.
 * requestRegIdAsync suspends until the Firebase token task finishes and turns failure, null or
 * empty results into exceptions. deleteRegistrationId returns at once and does its work in the
 * background.
 */
package com.zalvono.securesignin

import android.util.Log
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.zalvono.securesignin.interfaces.PushUtilInterface
import com.zalvono.securesignin.sns.SNSPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The util for handling firebase cloud message
 */
internal object AppPushUtil : PushUtilInterface {
    private val TAG = "javaClass"

    override fun getRegistrationId(pref: SNSPreference): String? {
        return pref.fcmToken
    }

    override fun setRegistrationId(pref: SNSPreference, regId: String) {
        pref.fcmToken = regId
    }

    override fun deleteRegistrationId() {
        // A new standalone scope is used, so callers cannot wait for or cancel the deletion, and a
        // failure is only logged.
        CoroutineScope(Dispatchers.IO).launch {
            Log.w(TAG, "Delete fcm token")
            try {
                FirebaseInstallations.getInstance().delete().await()
            } catch (e: Exception) {
                Log.w(TAG, "Delete fcm token failed", e)
            }
        }
    }

    /**
     * Each branch resumes exactly once and then returns from the listener. If the caller is
     * cancelled first, the later resume is ignored.
     */
    override suspend fun requestRegIdAsync() = suspendCancellableCoroutine<String> { continuation ->
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "getInstanceId failed", task.exception)
                continuation.resumeWithException(Exception("getInstanceId Failed"))
                return@addOnCompleteListener
            }

            // Get new Instance ID token
            val token = task.result ?: run {
                continuation.resumeWithException(Exception("empty instance id"))
                return@addOnCompleteListener
            }
            // An empty token fails the same way as a null one.
            if (token.isNotEmpty()) {
                continuation.resume(token)
            } else {
                continuation.resumeWithException(Exception("empty instance id"))
            }
        }
    }
}
