/*
 * Binds the seven row variables to the views of an OTP row through a dirty-bit mask. Each setter
 * stores its value, sets one bit under the object's lock, notifies listeners of the property and
 * asks for a rebind. Later, executeBindings takes and clears the mask in one step and updates only
 * the views whose group of bits is set. Construction finds the views by their binding tags, clears
 * those tags and calls invalidateAll, so the first pass writes every view. Values from the OtpItem
 * are copied in only when its bit or the full-invalidate bit is set.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.BR;

public class ItemOtpBindingImpl extends ItemOtpBinding {

    /**
     * With no included layouts and no views known by id alone, mapBindings finds every view
     * through its binding tag.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemOtpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root and the ten views tagged binding_1 to binding_10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * The index into bindings is the number in each view's tag, so the root sits at 0, iconWrapper
     * at 1 and dragHandle at 10. The 0 passed to super means no observable fields are watched.
     */
    private ItemOtpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ProgressBar) bindings[7]
            );
        // The binding tags are needed only to find the views, and clearing them leaves each view's
        // tag free for other code.
        this.avatar.setTag(null);
        this.brandIcon.setTag(null);
        this.btnDelete.setTag(null);
        this.btnEdit.setTag(null);
        this.code.setTag(null);
        this.dragHandle.setTag(null);
        this.editAvatar.setTag(null);
        this.iconWrapper.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name.setTag(null);
        this.progress.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Starts with every group pending, so the first executeBindings fills all views even if no
        // setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x80 is part of every mask that executeBindings tests,
                // so this one bit already makes each group run.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True whenever a setter or invalidateAll has run since the last binding pass took the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id this layout does not declare, so the caller can tell the
        // variable was not applied. The boolean setters unbox their argument, so a null Boolean
        // here throws NullPointerException.
        boolean variableSet = true;
        if (BR.isSelected == variableId) {
            setIsSelected((java.lang.Boolean) variable);
        }
        else if (BR.foregroundDrawable == variableId) {
            setForegroundDrawable((android.graphics.drawable.Drawable) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.zalvono.securesignin.ui.otp.OtpItem) variable);
        }
        else if (BR.isDragDisabled == variableId) {
            setIsDragDisabled((java.lang.Boolean) variable);
        }
        else if (BR.actionBackgroundDrawable == variableId) {
            setActionBackgroundDrawable((android.graphics.drawable.Drawable) variable);
        }
        else if (BR.isActionMode == variableId) {
            setIsActionMode((java.lang.Boolean) variable);
        }
        else if (BR.stateColorRes == variableId) {
            setStateColorRes((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter follows the same order: store the value, set its bit under the lock, notify
     * listeners, then request a rebind. For example, setIsActionMode(true) sets 0x20, which on the
     * next pass updates the visibility of the three action buttons and of the drag handle.
     */
    public void setIsSelected(boolean IsSelected) {
        this.mIsSelected = IsSelected;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isSelected);
        super.requestRebind();
    }
    public void setForegroundDrawable(@Nullable android.graphics.drawable.Drawable ForegroundDrawable) {
        this.mForegroundDrawable = ForegroundDrawable;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.foregroundDrawable);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.otp.OtpItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    public void setIsDragDisabled(boolean IsDragDisabled) {
        this.mIsDragDisabled = IsDragDisabled;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isDragDisabled);
        super.requestRebind();
    }
    public void setActionBackgroundDrawable(@Nullable android.graphics.drawable.Drawable ActionBackgroundDrawable) {
        this.mActionBackgroundDrawable = ActionBackgroundDrawable;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.actionBackgroundDrawable);
        super.requestRebind();
    }
    public void setIsActionMode(boolean IsActionMode) {
        this.mIsActionMode = IsActionMode;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.isActionMode);
        super.requestRebind();
    }
    public void setStateColorRes(int StateColorRes) {
        this.mStateColorRes = StateColorRes;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.stateColorRes);
        super.requestRebind();
    }

    /**
     * No observable fields are tracked, so a change inside the current OtpItem does not rebind the
     * row. To show such a change, call setViewModel or invalidateAll again.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Dirty bits: 0x1 isSelected, 0x2 foregroundDrawable, 0x4 viewModel, 0x8 isDragDisabled,
     * 0x10 actionBackgroundDrawable, 0x20 isActionMode, 0x40 stateColorRes, 0x80 full invalidate.
     */
    @Override
    protected void executeBindings() {
        // Taking and clearing the mask in one locked step means that a setter running during this
        // pass sets its bit for the following pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read once into a local, so every view in this pass uses the same value.
        boolean isSelected = mIsSelected;
        android.graphics.drawable.Drawable foregroundDrawable = mForegroundDrawable;
        com.zalvono.securesignin.ui.otp.OtpItem viewModel = mViewModel;
        boolean isDragDisabled = mIsDragDisabled;
        android.graphics.drawable.Drawable actionBackgroundDrawable = mActionBackgroundDrawable;
        boolean isActionMode = mIsActionMode;
        int stateColorRes = mStateColorRes;
        java.lang.String viewModelBrand = null;
        java.lang.String viewModelCustomizedName = null;
        int viewModelBackgroundColor = 0;
        int viewModelHasAvatarViewVISIBLEViewGONE = 0;
        android.net.Uri viewModelGetAvatarContext = null;
        int viewModelProgress = 0;
        java.lang.String viewModelIsOtpHideJavaLangStringViewModelCode = null;
        int isActionModeViewVISIBLEViewGONE = 0;
        int isActionModeIsDragDisabledViewVISIBLEViewGONE = 0;

        // 0x84 is the viewModel bit plus full invalidate. With a null viewModel the locals keep
        // their defaults: null texts, colour 0, progress 0, a null avatar URI and visibility 0,
        // which equals View.VISIBLE.
        if ((dirtyFlags & 0x84L) != 0) {
                if (viewModel != null) {
                    // read viewModel.brand
                    viewModelBrand = viewModel.getBrand();
                    // read viewModel.customizedName
                    viewModelCustomizedName = viewModel.getCustomizedName();
                    // read viewModel.backgroundColor
                    viewModelBackgroundColor = viewModel.getBackgroundColor();
                    // read viewModel.hasAvatar ? View.VISIBLE : View.GONE
                    viewModelHasAvatarViewVISIBLEViewGONE = ((viewModel.getHasAvatar()) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.getAvatar(context)
                    viewModelGetAvatarContext = viewModel.getAvatar(getRoot().getContext());
                    // read viewModel.progress
                    viewModelProgress = viewModel.getProgress();
                    // read viewModel.isOtpHide ? "••• •••" : viewModel.code
                    viewModelIsOtpHideJavaLangStringViewModelCode = ((viewModel.isOtpHide()) ? ("••• •••") : (viewModel.getCode()));
                }
        }
        // 0xa0 covers isActionMode, and the three action buttons are visible only in action mode.
        if ((dirtyFlags & 0xa0L) != 0) {
                // read isActionMode ? View.VISIBLE : View.GONE
                isActionModeViewVISIBLEViewGONE = ((isActionMode) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0xa8 adds isDragDisabled: with isActionMode true and isDragDisabled false the handle is
        // VISIBLE, and in every other case it is GONE.
        if ((dirtyFlags & 0xa8L) != 0) {
                // read isActionMode && !isDragDisabled ? View.VISIBLE : View.GONE
                isActionModeIsDragDisabledViewVISIBLEViewGONE = ((isActionMode && !isDragDisabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x81L) != 0) {
            this.mboundView0.setActivated(isSelected);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            this.mboundView0.setForeground(foregroundDrawable);
        }
        // All seven OtpItem-derived values are written together. When isOtpHide is true, the code
        // view shows the mask text in place of getCode().
        if ((dirtyFlags & 0x84L) != 0) {
            this.iconWrapper.setBackgroundColor(viewModelBackgroundColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.brandIcon, viewModelBrand);
            this.avatar.setVisibility(viewModelHasAvatarViewVISIBLEViewGONE);
            // A null URI clears the image, while the avatar's visibility comes separately from
            // hasAvatar.
            this.avatar.setImageURI(viewModelGetAvatarContext);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, viewModelCustomizedName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.code, viewModelIsOtpHideJavaLangStringViewModelCode);
            this.progress.setProgress(viewModelProgress);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            // The same drawable object goes to all three buttons whenever 0x10 or 0x80 is set.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.btnDelete, actionBackgroundDrawable);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.btnEdit, actionBackgroundDrawable);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.editAvatar, actionBackgroundDrawable);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            this.btnDelete.setVisibility(isActionModeViewVISIBLEViewGONE);
            this.btnEdit.setVisibility(isActionModeViewVISIBLEViewGONE);
            this.editAvatar.setVisibility(isActionModeViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xa8L) != 0) {
            this.dragHandle.setVisibility(isActionModeIsDragDisabledViewVISIBLEViewGONE);
        }
        // 0xc0 covers stateColorRes. It is used directly as the colour of the code text and as a
        // single-colour tint list for the progress bar.
        if ((dirtyFlags & 0xc0L) != 0) {
            this.code.setTextColor(stateColorRes);
            this.progress.setProgressTintList(android.content.res.ColorStateList.valueOf(stateColorRes));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
