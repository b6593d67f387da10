package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.BR;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.auth.AuthModel;

public class ActivityBackupEmailBindingImpl extends ActivityBackupEmailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The row is included in slot 1's LinearLayout and bound in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1,
            new String[] {"item_backup_email"},
            new int[] {2},
            new int[] {R.layout.item_backup_email});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tips, 3);
        sViewsWithIds.put(R.id.send_desc, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ActivityBackupEmailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityBackupEmailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: 0 isProcessing, 1 email, 2 verifyState.
        super(bindingComponent, root, 3
            , (com.zalvono.securesignin.databinding.ItemBackupEmailBinding) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        backupEmail.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return backupEmail.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.zalvono.securesignin.ui.auth.BackupEmailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.auth.BackupEmailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        backupEmail.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != BR._all || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized(this) {
                mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    /**
     * Dirty bits: 0x1 isProcessing, 0x2 email, 0x4 verifyState, 0x8 view model replaced, 0x10
     * full invalidate. The refresh spinner follows isProcessing; the row gets the address and the
     * text of its verify state.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalvono.securesignin.ui.auth.BackupEmailViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsProcessing = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelEmail = null;
        androidx.lifecycle.LiveData<AuthModel.EmailVerifyState> viewModelVerifyState = null;
        boolean viewModelIsProcessingGetValue = false;
        java.lang.String viewModelEmailGetValue = null;
        AuthModel.EmailVerifyState viewModelVerifyStateGetValue = null;
        java.lang.String viewModelVerifyStateText = null;

        if ((dirtyFlags & 0x19L) != 0) {
            if (viewModel != null) {
                // read viewModel.isProcessing
                viewModelIsProcessing = viewModel.isProcessing();
            }
            updateLiveDataRegistration(0, viewModelIsProcessing);
            viewModelIsProcessingGetValue = ViewDataBinding.safeUnbox(viewModelIsProcessing != null ? viewModelIsProcessing.getValue() : null);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            if (viewModel != null) {
                // read viewModel.email
                viewModelEmail = viewModel.getEmail();
            }
            updateLiveDataRegistration(1, viewModelEmail);
            if (viewModelEmail != null) {
                viewModelEmailGetValue = viewModelEmail.getValue();
            }
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            if (viewModel != null) {
                // read viewModel.verifyState
                viewModelVerifyState = viewModel.getVerifyState();
            }
            updateLiveDataRegistration(2, viewModelVerifyState);
            if (viewModelVerifyState != null) {
                viewModelVerifyStateGetValue = viewModelVerifyState.getValue();
            }
            // read viewModel.verifyState == VERIFIED ? @string/backup_email_verified : (== NOT_VERIFIED ? @string/backup_email_not_verified : (== NOT_CONFIGURED ? @string/backup_email_not_set : null))
            viewModelVerifyStateText = ((viewModelVerifyStateGetValue) == (AuthModel.EmailVerifyState.VERIFIED)) ? (getRoot().getResources().getString(R.string.backup_email_verified))
                : (((viewModelVerifyStateGetValue) == (AuthModel.EmailVerifyState.NOT_VERIFIED)) ? (getRoot().getResources().getString(R.string.backup_email_not_verified))
                : (((viewModelVerifyStateGetValue) == (AuthModel.EmailVerifyState.NOT_CONFIGURED)) ? (getRoot().getResources().getString(R.string.backup_email_not_set)) : (null)));
        }

        if ((dirtyFlags & 0x19L) != 0) {
            this.refreshLayout.setRefreshing(viewModelIsProcessingGetValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.backupEmail.setEmail(viewModelEmailGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.backupEmail.setState(viewModelVerifyStateText);
        }
        executeBindingsOn(backupEmail);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
