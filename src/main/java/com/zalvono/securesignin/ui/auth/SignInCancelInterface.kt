/*
 * cancelLogin cancels a still-running loginJob and returns true; a finished or cancelled job is
 * cleared and false returned.
 */
package com.zalvono.securesignin.ui.auth

import kotlinx.coroutines.Job

interface SignInCancelInterface {
    var loginJob: Job?
    fun cancelLogin(): Boolean {
        loginJob?.let {
            if (!it.isCancelled && !it.isCompleted) {
                it.cancel()
                return true
            }
            loginJob = null
        }
        return false
    }
}
