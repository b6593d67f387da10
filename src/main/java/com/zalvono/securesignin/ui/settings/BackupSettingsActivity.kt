/*
 * Shows the backup state and the three backup actions. BackupSettingsViewModel does the work, and
 * BackupSettingUtil holds the stored status. Every observer, and each turn-off and resume, ends in
 * updateState. updateState sets which buttons are visible from the stored status and disables them
 * all while either busy flag is true. Backup intents are handled on first creation and on each new
 * intent. onResume asks for the current status unless backup is turned off.
 */
package com.zalvono.securesignin.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.zalvono.securesignin.R
import com.zalvono.securesignin.backup.AppTrueTime
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.BackupStatus
import com.zalvono.securesignin.ui.AuthBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Backup and sync: turn backup on through the account sign-in, turn it off, delete it, see its state. */
class BackupSettingsActivity : AuthBaseActivity() {
    private val viewModel: BackupSettingsViewModel by viewModels()
    /**
     * Lazy because findViewById works only after setContentView. The indices used below are 0 for
     * turn on, 1 for turn off and 2 for delete.
     */
    private val buttons by lazy { listOf(view<View>(R.id.turn_on), view(R.id.turn_off), view(R.id.delete)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_settings)
        setTitle(R.string.backup_settings_title)
        checkAllowScreenCapture()
        buttons[0].setOnClickListener { viewModel.launchAccountLogin(this) }
        buttons[1].setOnClickListener {
            // Turning off updates the screen at once, because updateState reads the stored status
            // directly.
            viewModel.disableBackup()
            Toast.makeText(this, R.string.backup_msg_turned_off, Toast.LENGTH_SHORT).show()
            updateState()
        }
        buttons[2].setOnClickListener { viewModel.deleteBackup() }
        viewModel.data.observe(this) {
            view<TextView>(R.id.account).text = "${getString(R.string.backup_account)}: ${it.account}"
            view<TextView>(R.id.created_at).text = "${getString(R.string.backup_create_time)}: ${it.createdAt}"
            view<TextView>(R.id.updated_at).text = "${getString(R.string.backup_update_time)}: ${it.updatedAt}"
            updateState()
        }
        viewModel.isProcessing.observe(this) { updateState() }
        viewModel.isSyncing.observe(this) { updateState() }
        viewModel.alertDialogData.observe(this) {
            AlertDialog.Builder(this).setTitle(it.title).setMessage(it.message)
                .setPositiveButton(R.string.common_ok, null).show()
        }
        viewModel.toastMessageResId.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            updateState()
        }
        viewModel.replaceConfirmBackupVo.observe(this) { viewModel.showReplaceConfirmDialog(this, it) }
        // The server's clock, for the time drift check before sign-in.
        lifecycleScope.launch(Dispatchers.IO) { runCatching { AppTrueTime.sync(applicationContext) } }
        // Only on first creation, so a recreated activity does not handle the same intent twice.
        // Later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            viewModel.processIntentForBackup(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent from now on.
        setIntent(intent)
        viewModel.processIntentForBackup(intent)
    }

    override fun onResume() {
        super.onResume()
        // Skips the status request while backup is turned off.
        if (BackupSettingUtil.getBackupStatus() != BackupStatus.TURNED_OFF) {
            viewModel.getBackupStatus()
        }
        updateState()
    }

    /**
     * The !! throws if the layout lacks the id.
     */
    private fun <T : View> view(id: Int): T = findViewById(id)!!

    private fun updateState() {
        // Busy when either flag is true. A null flag counts as not busy.
        val busy = viewModel.isProcessing.value == true || viewModel.isSyncing.value == true
        // Only NORMAL counts as on. With TURNED_OFF, for example, only the turn-on button is
        // shown.
        val isOn = BackupSettingUtil.getBackupStatus() == BackupStatus.NORMAL
        view<View>(R.id.progress).isVisible = busy
        buttons[0].isVisible = !isOn
        buttons[1].isVisible = isOn
        buttons[2].isVisible = isOn
        // While busy every button is disabled, including the ones that are visible.
        buttons.forEach { it.isEnabled = !busy }
    }
}
