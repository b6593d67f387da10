/*
 * Decides when to show the Play in-app review prompt, using per-action counters and the time of
 * the last prompt, both kept in a preferences DataStore. init must be called first: it creates the
 * ReviewManager and fetches a ReviewInfo asynchronously. Until that ReviewInfo arrives, a trigger
 * that meets its threshold still records the review time but shows nothing. Each trigger bumps its
 * own counter, then either launches the flow and stamps the time, or saves the new count.
 * DataStore access uses runBlocking, so triggers do their reads and writes synchronously on the
 * calling thread.
 */
package com.zalvono.securesignin

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.interfaces.InAPPReviewInterface
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.io.IOException

private val Context.reviewDataStore: DataStore<Preferences> by preferencesDataStore(name = "InAPPReviewPref")

object InAPPReviewHelper : InAPPReviewInterface {
    private const val KEY_APPROVE_SIGNIN = "approve_signin"
    private const val KEY_AUTO_BACKUP = "auto_backup"
    private const val KEY_MODIFY_PASSWORD = "modify_password"
    private const val KEY_REVIEW_TIME = "review_time"
    private const val APPROVE_SIGNIN_THRESHOLD = 2
    private const val AUTO_BACKUP_THRESHOLD = 1
    private const val MODIFY_PASSWORD_THRESHOLD = 1
    // 30 days
    private const val REVIEW_TIME_MILLIS_THRESHOLD = 2592000000

    // Both stay null until init, and reviewInfo is set later by the completion listener, only when
    // the request succeeds.
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null

    override fun init(context: Context) {
        prepareReview(context)
    }

    private fun prepareReview(context: Context) {
        reviewManager = ReviewManagerFactory.create(context)
        val request = reviewManager?.requestReviewFlow()
        request?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
            }
        }
    }

    override fun triggerByApproveSignIn(activity: Activity) {
        startReviewIfMeetThreshold(activity, KEY_APPROVE_SIGNIN, APPROVE_SIGNIN_THRESHOLD)
    }

    override fun triggerByAutoBackup(activity: Activity) {
        startReviewIfMeetThreshold(activity, KEY_AUTO_BACKUP, AUTO_BACKUP_THRESHOLD)
    }

    override fun triggerByModifyPassword(activity: Activity) {
        startReviewIfMeetThreshold(activity, KEY_MODIFY_PASSWORD, MODIFY_PASSWORD_THRESHOLD)
    }

    private fun startReviewIfMeetThreshold(activity: Activity, thresholdKey: String, threshold: Int) {
        try {
            val prefs = getPreferences(activity)
            // A missing counter counts as zero. With threshold 2, the first approve-signin trigger
            // saves 1, and the second reaches 2 and may prompt.
            var step = prefs[intPreferencesKey(thresholdKey)] ?: 0
            step++
            if (step >= threshold && isReviewTimeReachThreshold(prefs)) {
                val flow = reviewInfo?.let { reviewManager?.launchReviewFlow(activity, it) }
                flow?.addOnCompleteListener {
                }
                updateReviewTime(activity)
            } else {
                saveData(activity, thresholdKey, step)
            }
        } catch (e: Exception) {
            FirebaseAnalyticsUtil.recordException(e, "Failed to launchReviewFlow")
        }
    }

    // Takes one snapshot. A read IOException yields empty preferences, so counters read as zero
    // and the time check passes.
    private fun getPreferences(context: Context) = runBlocking {
        context.reviewDataStore.data
            .catch { exception ->
                if (exception is IOException) {
                    Log.e("loadFromPreferences", "Error reading preferences datastore.", exception)
                    exception.printStackTrace()
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .first().toPreferences()
    }

    private fun isReviewTimeReachThreshold(pref: Preferences): Boolean {
        // No stored time means no prompt has been recorded yet, so the wait counts as over.
        val time = pref[longPreferencesKey(KEY_REVIEW_TIME)] ?: return true
        // Example: with the last prompt at time T, another prompt becomes possible only once true
        // time exceeds T plus 2,592,000,000 ms.
        return time + REVIEW_TIME_MILLIS_THRESHOLD < AppTrueTime.trueTimeMillis
    }

    private fun updateReviewTime(context: Context) = runBlocking {
        context.reviewDataStore.edit {
            // The time is stored even when reviewInfo was null and no flow was launched.
            it[longPreferencesKey(KEY_REVIEW_TIME)] = AppTrueTime.trueTimeMillis
        }
    }

    private fun saveData(context: Context, key: String, value: Int) = runBlocking {
        context.reviewDataStore.edit {
            it[intPreferencesKey(key)] = value
        }
    }
}
