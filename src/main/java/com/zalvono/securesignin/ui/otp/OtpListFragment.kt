/*
 * Shows OtpViewModel's filterListItems through OtpAdapter and keeps them current. Each listData
 * change copies listItems into filterListItems, except in edit mode. A main-thread ticker redraws
 * every row each second between onResume and onPause. Edit mode is mirrored into the view model's
 * isActionMode, and leaving it calls saveData. Deletes, renames and avatars change the items in
 * memory first. Adding an account goes through OtpAddActivity, and its result code decides between
 * refreshing and scrolling, or just showing a toast.
 */
package com.zalvono.securesignin.ui.otp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.BaseEditableListFragment
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.settings.SettingsPrefModel
import java.io.File

/**
 * The OTP list of the launcher screen: live codes, copy on tap, and an edit mode (long press) to
 * delete, rename, set an avatar and reorder.
 */
class OtpListFragment : BaseEditableListFragment<OtpItem>(),
    BaseEditableListFragment.OnListFragmentInteractionListener<OtpItem> {

    /**
     * Scoped to the activity, so the same list state is shared with the activity's other
     * fragments.
     */
    private val viewModel: OtpViewModel by activityViewModels()
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    /**
     * The main looper makes the ticker run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Remembers the row the image picker is for, because the picker's result carries only a URI.
     */
    private var avatarItem: OtpItem? = null

    /**
     * The adapter is given filterListItems itself, so clearing and refilling that list changes
     * what it shows once notified.
     */
    override val listAdapter: OtpAdapter by lazy { OtpAdapter(requireContext(), viewModel.filterListItems, this) }

    /** Redraws the codes and countdowns every second, except while rows are being edited. */
    private val ticker = object : Runnable {
        override fun run() {
            // notifyItemRangeChanged over 0..itemCount rebinds every row, so codes and countdowns
            // update. In edit mode no rows are rebound here.
            if (!isInActionMode()) listAdapter.notifyItemRangeChanged(0, listAdapter.itemCount)
            // The ticker reschedules itself. onPause removes the pending run, which stops the
            // loop.
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Result launchers are registered while the fragment is constructed, because registering after
     * it is created throws.
     */
    private val addOtpLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onAddOtpResult(it.resultCode)
    }

    private val avatarLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val item = avatarItem ?: return@registerForActivityResult
        // A cancelled pick gives a null URI and changes nothing.
        uri ?: return@registerForActivityResult
        // Each pick overwrites the same cache file before its file URI is handed to setAvatar.
        val tmpFile = File(requireContext().cacheDir, "avatar_tmp")
        requireContext().contentResolver.openInputStream(uri)?.use { input ->
            tmpFile.outputStream().use { input.copyTo(it) }
        }
        item.setAvatar(requireContext(), Uri.fromFile(tmpFile))
        listAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_otp_list, container, false)
        // The !! throws if the layout has no view with this id.
        emptyView = view.findViewById<View>(R.id.empty)!!
        recyclerView = view.findViewById<RecyclerView>(R.id.list)!!
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = listAdapter
        attachDragSwap(recyclerView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hide-by-default preference is read again every time the view is created.
        viewModel.isOtpHideByDefault.value = SettingsPrefModel.getHideOtpByDefault()
        // Refreshes once now, then on every listData change.
        refreshList()
        viewModel.listData.observe(viewLifecycleOwner) { refreshList() }
        viewModel.scrollToNewborn.observe(viewLifecycleOwner) { if (it) scrollToNewborn() }
    }

    override fun onResume() {
        super.onResume()
        // post runs the first tick at once. Paired with onPause, the ticker runs only while the
        // fragment is resumed.
        handler.post(ticker)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(ticker)
    }

    override fun onStop() {
        super.onStop()
        viewModel.resetIsOtpHide()
    }

    private fun refreshList() {
        // Skipped in edit mode, so filterListItems, which holds the edits made in place, is not
        // replaced while editing.
        if (isInActionMode()) return
        viewModel.buildListItems()
        viewModel.filterListItems.clear()
        // Both lists then hold the same item objects, which is why a delete removes the item from
        // each.
        viewModel.filterListItems.addAll(viewModel.listItems)
        listAdapter.notifyDataSetChanged()
        emptyView.isVisible = viewModel.filterListItems.isEmpty()
    }

    private fun scrollToNewborn() {
        // indexOfFirst gives -1 when no row holds the newborn data, and then nothing scrolls.
        val index = viewModel.filterListItems.indexOfFirst { it.otpData == OtpRepository.newbornData }
        if (index >= 0) recyclerView.scrollToPosition(index)
    }

    private fun onAddOtpResult(resultCode: Int) {
        // 20496 refreshes first, so the new row is in the list before the scroll flag triggers the
        // lookup. 20497 and 20498 only show a toast, and any other code, such as a cancel, is
        // ignored.
        when (resultCode) {
            20496 -> {
                refreshList()
                viewModel.scrollToNewborn.value = true
            }
            20497 -> Toast.makeText(requireContext(), R.string.otp_add_updated, Toast.LENGTH_SHORT).show()
            20498 -> Toast.makeText(requireContext(), R.string.otp_add_exists, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.otp_list_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_otp -> addOtpLauncher.launch(Intent(requireContext(), OtpAddActivity::class.java))
            R.id.edit_list -> startActionMode()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * saveData is called only when edit mode ends, so edits made during edit mode are written
     * then.
     */
    override fun onActionModeChanged(isActionMode: Boolean) {
        viewModel.isActionMode.value = isActionMode
        if (!isActionMode) {
            viewModel.saveData()
        }
    }

    override fun onItemClick(item: OtpItem) {
        // Taps do nothing in edit mode.
        if (isInActionMode()) return
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Spaces are stripped from the shown code, so "123 456" is copied as "123456". The clip
        // label is the account name.
        clipboard.setPrimaryClip(ClipData.newPlainText(item.customizedName, item.code.replace(" ", "")))
        FirebaseAnalyticsUtil.logOtpCopyEvent()
        // Copying a hidden code also reveals it on screen.
        if (item.isOtpHide) {
            item.isOtpHide = false
            listAdapter.notifyDataSetChanged()
        }
        Toast.makeText(requireContext(), R.string.otp_code_copied, Toast.LENGTH_SHORT).show()
    }

    override fun onItemLongClick(item: OtpItem): Boolean {
        startActionMode()
        return true
    }

    override fun onItemDeleteClick(item: OtpItem) {
        AlertDialog.Builder(requireContext())
            .setTitle(item.customizedName)
            .setMessage(R.string.otp_delete_desc)
            .setPositiveButton(R.string.common_delete) { _, _ ->
                if (item.hasAvatar) item.setAvatar(requireContext(), null)
                // Only the in-memory lists change here. saveData writes the change when edit mode
                // ends.
                viewModel.listItems.remove(item)
                viewModel.filterListItems.remove(item)
                listAdapter.notifyDataSetChanged()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    override fun onItemAvatarClick(item: OtpItem) {
        // Set before both paths, so the picker result always applies to this row.
        avatarItem = item
        if (!item.hasAvatar) {
            avatarLauncher.launch("image/*")
            return
        }
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(getString(R.string.otp_avatar_choose), getString(R.string.otp_avatar_remove))) { _, which ->
                if (which == 0) {
                    avatarLauncher.launch("image/*")
                } else {
                    item.setAvatar(requireContext(), null)
                    listAdapter.notifyDataSetChanged()
                }
            }
            .show()
    }

    override fun onItemEditClick(item: OtpItem) {
        // No validator is set, so any text up to 64 characters is accepted, including an empty
        // one.
        val dialog = InputDialogFragment(getString(R.string.common_rename), item.customizedName, 64)
        dialog.setInputListener(object : InputDialogFragment.OnTextInputListener {
            override fun onTextInput(input: String) {
                // The name and modified time change in place on the item's data and are written
                // when edit mode ends.
                item.otpData.name = input
                item.otpData.modifiedTime = System.currentTimeMillis()
                listAdapter.notifyDataSetChanged()
            }
        })
        dialog.show(childFragmentManager, null)
    }
}
