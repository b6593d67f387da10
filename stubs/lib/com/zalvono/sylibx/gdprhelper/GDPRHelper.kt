// Stand-in for the maker's GDPR helper library (not served): keeps the consent hooks the app hands it.
package com.zalvono.sylibx.gdprhelper

import android.content.Context

object GDPRHelper {
    var appType: AppType? = null
        private set
    var isGDPRCountry = false
        private set
    private var getShareLogStatus: (() -> Boolean)? = null
    private var setShareLogStatus: ((Boolean) -> Boolean)? = null

    fun init(
        context: Context,
        appType: AppType,
        isGDPRCountry: Boolean,
        getShareLogStatus: () -> Boolean,
        setShareLogStatus: (Boolean) -> Boolean
    ) {
        this.appType = appType
        this.isGDPRCountry = isGDPRCountry
        this.getShareLogStatus = getShareLogStatus
        this.setShareLogStatus = setShareLogStatus
    }
}
