/*
 * Application entry point: on process start it publishes itself as the app-wide context, sets up
 * Firebase once, then loads the OTP and authenticator lists into memory before
 * FirebaseServiceUtil.init runs.
 */
package com.zalvono.securesignin

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.otp.OtpRepository

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, since BackupSettingUtil and BackupApi read App.applicationContext.
        App.applicationContext = this
        // The Firebase project comes from the google_app_id, google_api_key and project_id
        // resources.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
        OtpRepository.loadData(this)
        AuthRepository.loadData(this)
        FirebaseServiceUtil.init(this)
    }

    companion object {
        lateinit var applicationContext: Context
    }
}
