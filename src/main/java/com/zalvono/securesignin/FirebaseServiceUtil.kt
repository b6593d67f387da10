/*
 * Keeps the stored analytics-sharing choice and the FirebaseAnalyticsUtil crash and analytics
 * collection switches in step, and gives GDPRHelper callbacks that read and write that choice.
 * init should run first at startup. After that, consent changes arrive through setAgree, which the
 * GDPR callback uses, or through setAgreeFromGDPR.
 */
package com.zalvono.securesignin

import android.content.Context
import com.zalvono.securesignin.interfaces.FirebaseServiceUtilInterface
import com.zalvono.sylibx.gdprhelper.AppType
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.udcutil.core.UdcUtil

object FirebaseServiceUtil : FirebaseServiceUtilInterface {

    override fun isShareAnalytics(): Boolean {
        return FirebaseAnalyticsUtil.isShareAnalytics()
    }

    override fun setShareAnalytics(value: Boolean) {
        FirebaseAnalyticsUtil.setShareAnalytics(value)
    }

    override fun init(context: Context) {
        // Read once so that GDPRHelper setup, report deletion and both collection switches all act
        // on the same value.
        val analyticsEnabled = FirebaseAnalyticsUtil.isShareAnalytics()
        // The setter callback goes through setAgree, so a refusal in the consent flow also deletes
        // unsent reports.
        GDPRHelper.init(
            context = context,
            appType = AppType.global(UdcUtil.getType().nameResourceId),
            isGDPRCountry = analyticsEnabled,
            getShareLogStatus = { FirebaseAnalyticsUtil.isShareAnalytics() },
            setShareLogStatus = { setAgree(it) }
        )

        if(!analyticsEnabled) {
            FirebaseAnalyticsUtil.deleteUnsentReports()
        }
        FirebaseAnalyticsUtil.setCrashlyticsEnabled(analyticsEnabled)
        FirebaseAnalyticsUtil.setAnalyticsCollectionEnabled(analyticsEnabled)
        if (analyticsEnabled) {
            FirebaseAnalyticsUtil.initUserProperties(context)
        }
    }

    override fun setAgreeFromGDPR(isAgree: Boolean) {
        // Writes only when the choice differs from the stored one, and unlike setAgree it never
        // deletes unsent reports.
        if (FirebaseAnalyticsUtil.isShareAnalytics() != isAgree) {
            FirebaseAnalyticsUtil.setShareAnalytics(isAgree)
            FirebaseAnalyticsUtil.setCrashlyticsEnabled(isAgree)
            FirebaseAnalyticsUtil.setAnalyticsCollectionEnabled(isAgree)
        }
    }

    override fun setAgree(isAgree: Boolean) : Boolean {
        if (!isAgree) {
            FirebaseAnalyticsUtil.deleteUnsentReports()
        }
        FirebaseAnalyticsUtil.setShareAnalytics(isAgree)
        FirebaseAnalyticsUtil.setCrashlyticsEnabled(isAgree)
        FirebaseAnalyticsUtil.setAnalyticsCollectionEnabled(isAgree)
        // The argument is echoed back, so the callback receives exactly the value that was
        // applied.
        return isAgree
    }
}
