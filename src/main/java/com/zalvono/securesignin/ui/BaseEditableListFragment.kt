/*
 * Keeps at most one ActionMode and keeps the adapter and the subclass in step with it.
 * startActionMode turns edit mode on in the activity, the adapter and onActionModeChanged. When
 * the mode ends it passes through onDestroyActionMode, which clears actionMode and turns the other
 * two off. attachDragSwap links an ItemTouchHelper to both the RecyclerView and the adapter.
 */
package com.zalvono.securesignin.ui

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.R

/**
 * A list with an edit (action) mode in which rows can be deleted, renamed, given an avatar and
 * reordered.
 */
abstract class BaseEditableListFragment<T> : Fragment() {

    interface OnListFragmentInteractionListener<T> {
        fun onItemClick(item: T)
        fun onItemLongClick(item: T): Boolean
        fun onItemDeleteClick(item: T)
        fun onItemAvatarClick(item: T)
        fun onItemEditClick(item: T)
    }

    private var actionMode: ActionMode? = null

    protected abstract val listAdapter: DragSwapRecyclerViewAdapter<*, T>

    protected fun attachDragSwap(recyclerView: RecyclerView) {
        val helper = ItemTouchHelper(DragSwapRecyclerViewCallback(listAdapter))
        helper.attachToRecyclerView(recyclerView)
        listAdapter.itemTouchHelper = helper
    }

    fun isInActionMode() = actionMode != null

    fun startActionMode() {
        // A second call while the mode is active is ignored.
        if (actionMode != null) return
        actionMode = (activity as? AppCompatActivity)?.startSupportActionMode(actionModeCallback)
        listAdapter.setActionMode(true)
        onActionModeChanged(true)
    }

    fun finishActionMode() {
        // finish leads to onDestroyActionMode, where the cleanup happens, so it is not repeated
        // here; with no active mode this does nothing.
        actionMode?.finish()
    }

    /** Called when edit mode starts (true) and when it ends (false). */
    protected abstract fun onActionModeChanged(isActionMode: Boolean)

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning true lets the mode be created; only a title is set, and no menu items are
            // added here.
            mode.setTitle(R.string.common_edit)
            return true
        }

        // Returning false means the menu is never changed after creation.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false

        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            listAdapter.setActionMode(false)
            onActionModeChanged(false)
        }
    }
}
