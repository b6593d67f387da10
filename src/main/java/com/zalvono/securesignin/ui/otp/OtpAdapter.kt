/*
 * Binds a list of OtpItem rows into a RecyclerView, with drag reordering handled by
 * DragSwapRecyclerViewAdapter, and passes row events to an optional listener. Each bind stores the
 * item in the tag of every view that gets a listener, so one shared listener instance per event
 * type can recover the tapped item. Delete, edit, avatar and drag-handle listeners are attached
 * only while isActionMode() is true. A row's code color is picked from a color resource array by
 * the item's state index.
 */
package com.zalvono.securesignin.ui.otp

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.R
import com.zalvono.securesignin.databinding.ItemOtpBinding
import com.zalvono.securesignin.ui.BaseEditableListFragment
import com.zalvono.securesignin.ui.DragSwapRecyclerViewAdapter
import com.zalvono.securesignin.ui.DragSwapRecyclerViewCallback

class OtpAdapter(
    val context: Context,
    private val items: List<OtpItem>,
    private val listener: BaseEditableListFragment.OnListFragmentInteractionListener<OtpItem>?
) : DragSwapRecyclerViewAdapter<OtpAdapter.ViewHolder, OtpItem>(items) {

    /**
     * Colors are copied into an IntArray once and the TypedArray is recycled right away; an entry
     * that is not a color reads as 0. bind indexes this array with item.state, so state must lie
     * between 0 and the array length minus 1, or it throws.
     */
    private val codeColors: IntArray = context.resources.obtainTypedArray(
        R.array.code_colors
    ).let { array -> IntArray(array.length()) { array.getColor(it, 0) }.also { array.recycle() } }

    init {
        // Stable ids let RecyclerView follow a row across moves and rebinds, so each itemId must
        // be unique within the list.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(index: Int): Long {
        return items[index].itemId
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.itemView.run {
            tag = item
            this.setOnClickListener(onClickListener)
            this.setOnLongClickListener(this@OtpAdapter.onLongClickListener)
        }
        if (isActionMode()) {
            holder.binding.btnDelete.run {
                tag = item
                setOnClickListener(onDeleteClickListener)
            }
            holder.binding.btnEdit.run {
                tag = item
                setOnClickListener(onEditClickListener)
            }
            holder.binding.avatar.run {
                tag = item
                setOnClickListener(onAvatarClickListener)
            }
            holder.binding.editAvatar.run {
                tag = item
                setOnClickListener(onAvatarClickListener)
            }
            // The lambda returns onStartDrag's result, which decides whether the touch is
            // consumed. performClick on ACTION_UP reports the gesture as a click, as Android
            // expects of views with their own touch handling.
            holder.binding.dragHandle.setOnTouchListener { view: View, event: MotionEvent ->
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    view.performClick()
                }
                // Touching the handle starts dragging this row
                onStartDrag(holder, event)
            }
        }
    }

    /**
     * Inner class so bind can read the adapter's isActionMode(), isDragDisabled() and codeColors.
     * The default binding inflates item_otp without attaching it, because RecyclerView attaches
     * the row itself.
     */
    inner class ViewHolder(
        val parent: ViewGroup,
        val binding: ItemOtpBinding = DataBindingUtil.inflate<ItemOtpBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_otp,
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root), DragSwapRecyclerViewCallback.ItemTouchHelperViewHolder {

        /**
         * Resolved from the theme the first time it is used. With resolveRefs set to true,
         * resourceId holds the drawable behind the attribute.
         */
        private val selectableItemDrawable: Drawable? by lazy {
            TypedValue().let {
                parent.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground, it, true
                )
                ContextCompat.getDrawable(parent.context, it.resourceId)
            }
        }

        private val selectableItemBorderlessDrawable: Drawable? by lazy {
            TypedValue().let {
                parent.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless, it, true
                )
                ContextCompat.getDrawable(parent.context, it.resourceId)
            }
        }

        private val transparentDrawable: Drawable? by lazy {
            ContextCompat.getDrawable(parent.context, R.color.transparent)
        }

        /**
         * In action mode the row's own foreground is transparent and the action buttons get the
         * borderless ripple; outside it the whole row ripples. executePendingBindings applies the
         * values now, not on the next frame, so a recycled row never shows the previous item.
         */
        fun bind(item: OtpItem) {
            binding.isActionMode = isActionMode()
            binding.isDragDisabled = isDragDisabled()
            binding.viewModel = item
            binding.foregroundDrawable =
                if (isActionMode()) transparentDrawable else selectableItemDrawable
            binding.actionBackgroundDrawable =
                if (isActionMode()) selectableItemBorderlessDrawable else transparentDrawable
            binding.stateColorRes = codeColors[item.state]
            binding.brandIcon.setBackgroundResource(item.serviceIcon)
            binding.executePendingBindings()
        }

        /**
         * Drag callbacks: the row is marked selected through the binding when a drag begins, and
         * onItemClear unmarks it.
         */
        override fun onItemSelected() {
            binding.isSelected = true
        }

        override fun onItemClear() {
            binding.isSelected = false
        }

        override fun toString(): String {
            return super.toString() + " '" + binding.name + "'"
        }
    }

    /**
     * Each listener reads the item from the view tag set in onBindViewHolder; a view with no
     * OtpItem tag would throw ClassCastException. With a null listener, the click does nothing.
     */
    private val onClickListener = View.OnClickListener { view ->
        val item = view.tag as OtpItem
        listener?.onItemClick(item)
    }

    private val onLongClickListener = View.OnLongClickListener { view ->
        val item = view.tag as OtpItem
        // Returns false when there is no listener, so the long press is not consumed.
        listener?.onItemLongClick(item) ?: false
    }

    private val onDeleteClickListener = View.OnClickListener { view ->
        val item = view.tag as OtpItem
        listener?.onItemDeleteClick(item)
    }

    private val onAvatarClickListener = View.OnClickListener { view ->
        val item = view.tag as OtpItem
        listener?.onItemAvatarClick(item)
    }

    private val onEditClickListener = View.OnClickListener { view ->
        val item = view.tag as OtpItem
        listener?.onItemEditClick(item)
    }
}
