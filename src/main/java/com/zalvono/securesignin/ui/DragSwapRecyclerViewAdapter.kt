package com.zalvono.securesignin.ui

import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * An adapter whose rows can be reordered by drag while in action (edit) mode. The list it is
 * given is reordered in place.
 */
abstract class DragSwapRecyclerViewAdapter<VH : RecyclerView.ViewHolder, T>(
    private val dataList: List<T>
) : RecyclerView.Adapter<VH>(), DragSwapRecyclerViewCallback.ItemTouchHelperAdapter {

    private var actionMode = false
    var itemTouchHelper: ItemTouchHelper? = null

    fun isActionMode() = actionMode

    fun setActionMode(isActionMode: Boolean) {
        actionMode = isActionMode
        notifyDataSetChanged()
    }

    /** Nothing in the app turns drag off; the row layout still binds this. */
    fun isDragDisabled() = false

    /** Starts dragging the row on touch down; returns whether the touch is consumed. */
    fun onStartDrag(holder: RecyclerView.ViewHolder, event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_DOWN || !actionMode) {
            return false
        }
        val helper = itemTouchHelper ?: return false
        helper.startDrag(holder)
        return true
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition < 0 || toPosition < 0) return false
        Collections.swap(dataList as MutableList<T>, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }
}
