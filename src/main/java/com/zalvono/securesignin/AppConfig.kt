package com.zalvono.securesignin

/** App-wide runtime state. */
object AppConfig {
    /** The message of the last backup failure. */
    private var currentExceptionMessage: String? = null

    fun setCurrentExceptionMessage(message: String?) {
        currentExceptionMessage = message
    }
}
