package com.zalvono.securesignin

import androidx.lifecycle.ViewModelProvider

/**
 * The app under test (robolectric.properties). Each test gets a new Application, but the
 * process-wide AndroidViewModelFactory would keep the first one, with its files.
 */
class TestApp : App() {
    override fun onCreate() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
