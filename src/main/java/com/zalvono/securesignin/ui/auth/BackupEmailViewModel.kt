/*
 * Keeps the rescue e-mail of one AuthModel's DSM account as LiveData for a screen. loadData and
 * assigning rescueEmail both go through request. request sets isProcessing, runs the action,
 * re-reads the address with fetch, and posts any exception once through SingleLiveEvent. Polling
 * re-reads every five seconds and ignores failures until it is stopped. Every web call goes
 * through call, which runs on the IO dispatcher and returns to the main thread, so the LiveData
 * values are set on the main thread.
 */
package com.zalvono.securesignin.ui.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.core.webapi.ConnectionManager
import com.zalvono.securesignin.login.ApiInfoWebApi
import com.zalvono.securesignin.ui.SingleLiveEvent
import com.zalvono.sylibx.webapi.vo.BaseVo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl

/**
 * The rescue e-mail of one stored authenticator, read from and written to its DSM.
 */
class BackupEmailViewModel(application: Application, private val authModel: AuthModel) :
    AndroidViewModel(application) {

    /**
     * The factory is needed to pass the AuthModel in, since the view model's constructor takes
     * more than an Application.
     */
    class Factory(private val application: Application, private val authModel: AuthModel) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            BackupEmailViewModel(application, authModel) as T
    }

    val isProcessing = MutableLiveData<Boolean>()
    val email = MutableLiveData<String>()
    val verifyState = MutableLiveData<AuthModel.EmailVerifyState>()
    val isEmailDisabled = MutableLiveData(false)
    /**
     * A SingleLiveEvent shows each error once. The initial null is never delivered.
     */
    val exception = SingleLiveEvent<Exception>(null)

    /**
     * Created on the first call, on the IO thread, and reused by every later request and poll.
     */
    private val connectionManager by lazy {
        ConnectionManager(application, HttpUrl.get(authModel.baseUrl), authModel.token)
    }
    private var pollJob: Job? = null

    /** Setting it sends the new address to the DSM, then reloads the e-mail and its state. */
    var rescueEmail: String
        get() = email.value ?: ""
        set(value) = request { call { BackupEmailWebApi.setAsync(it, value) } }

    /**
     * The empty block makes this a plain fetch with the busy flag and error reporting.
     */
    fun loadData() = request {}

    fun startPollStatus() {
        // Any earlier loop is cancelled, so repeated starts never run two polls.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            while (isActive) {
                // The first poll comes five seconds after start. The immediate read comes from
                // loadData.
                delay(POLL_INTERVAL_MS)
                // A failed poll keeps the last state; errors show on load and refresh only.
                runCatching { fetch() }
            }
        }
    }

    fun stopPollStatus() {
        pollJob?.cancel()
        pollJob = null
    }

    private fun request(block: suspend () -> Unit) {
        // Set true before the coroutine starts, and reset in finally whether the block succeeds or
        // fails.
        isProcessing.value = true
        viewModelScope.launch {
            try {
                block()
                // Runs after the block, so after a set the screen shows the address and state the
                // DSM reports.
                fetch()
            } catch (e: Exception) {
                exception.value = e
            } finally {
                isProcessing.value = false
            }
        }
    }

    private suspend fun fetch() {
        // Missing data falls back to an empty, unverified, editable address, which maps to
        // NOT_CONFIGURED.
        val data = call { BackupEmailWebApi.getAsync(it) }.data ?: BackupEmailWebApi.RescueEmail()
        email.value = data.email
        isEmailDisabled.value = !data.editable
        verifyState.value = when {
            // An empty address wins over the verified flag. For example, email "" with verified
            // true still gives NOT_CONFIGURED.
            data.email.isEmpty() -> AuthModel.EmailVerifyState.NOT_CONFIGURED
            data.verified -> AuthModel.EmailVerifyState.VERIFIED
            else -> AuthModel.EmailVerifyState.NOT_VERIFIED
        }
    }

    /** Runs one web API call off the main thread; the DSM's API paths are queried first, once. */
    private suspend fun <T : BaseVo<*>> call(request: (ConnectionManager) -> Deferred<T>): T =
        withContext(Dispatchers.IO) {
            // The API paths are queried only while this API's name is unknown. Later calls reuse
            // what was learned.
            if (!connectionManager.webApiInfo.has(BackupEmailWebApi.API_NAME)) {
                ApiInfoWebApi.updateWebApiInfo(connectionManager)
            }
            // Each response passes through validate before the caller sees it.
            request(connectionManager).await().also { connectionManager.validate(it) }
        }

    companion object {
        const val POLL_INTERVAL_MS = 5000L
    }
}
