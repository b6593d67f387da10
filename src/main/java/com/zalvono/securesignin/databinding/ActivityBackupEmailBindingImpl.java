/*
 * Keeps the backup e-mail screen in step with its BackupEmailViewModel. Three LiveData values are
 * observed through local fields, and each change sets a dirty bit. executeBindings then pushes
 * only the changed values to the refresh spinner and the e-mail row. Replacing the view model or
 * invalidating sets bits that make every value be reread. setLifecycleOwner, invalidateAll and
 * hasPendingBindings each reach the row binding too, and the row's own bindings run at the end of
 * each pass.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.zalvono.securesignin.BR;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.auth.AuthModel.EmailVerifyState;
import com.zalvono.securesignin.ui.auth.BackupEmailViewModel;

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
        // These views have ids but no expressions. They fill slots 3 and 4 for tips and sendDesc,
        // and slot 0 is the root SwipeRefreshLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tips, 3);
        sViewsWithIds.put(R.id.send_desc, 4);
    }

    public ActivityBackupEmailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are five slots: 0 is the root, 1 the include's parent, 2 the row binding, 3 tips
        // and 4 sendDesc.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityBackupEmailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: 0 isProcessing, 1 email, 2 verifyState.
        super(bindingComponent, root, 3
            , (ItemBackupEmailBinding) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        ((View) bindings[1]).setTag(null);
        // Tags are cleared on the views that carry bindings. setRootTag then marks the root so the
        // binding can be found from it.
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // Starts with everything pending, so the first pass fills all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone is enough, because every mask tested in executeBindings includes it.
                mDirtyFlags = 0x10L;
        }
        // The row is fully invalidated as well, so both of its texts are rewritten.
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
        // Pending work in the row counts as pending here.
        return backupEmail.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only viewModel is accepted. Any other id returns false without side effects.
        if (BR.viewModel != variableId) {
            return false;
        }
        setViewModel((BackupEmailViewModel) variable);
        return true;
    }

    @Override
    public void setViewModel(@Nullable BackupEmailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is part of every mask, so a new view model rereads all three LiveData values and
            // moves the observers to them.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        // requestRebind schedules executeBindings rather than running it at once.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // LiveData is observed only with a lifecycle owner, so the owner is passed to the row as
        // well.
        backupEmail.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-value notifications count. The local id becomes the bit, e.g. a change of
        // verifyState (local 2) sets 1 << 2 = 0x4.
        if (fieldId != BR._all) {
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
            // The bits are taken and cleared under the lock, so changes arriving during this pass
            // set fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BackupEmailViewModel viewModel = mViewModel;
        // 0x19 covers isProcessing (0x1), view model (0x8) or invalidate (0x10).
        if ((dirtyFlags & 0x19L) != 0) {
            // read viewModel.isProcessing.getValue()
            LiveData<Boolean> viewModelIsProcessing = viewModel != null ? viewModel.isProcessing() : null;
            // Local 0 now observes this LiveData and drops any earlier one. With a null view model
            // it observes nothing.
            updateLiveDataRegistration(0, viewModelIsProcessing);
            // safeUnbox turns a null value into false, so the spinner is off while isProcessing
            // has no value.
            this.refreshLayout.setRefreshing(ViewDataBinding.safeUnbox(viewModelIsProcessing != null ? viewModelIsProcessing.getValue() : null));
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // read viewModel.email.getValue()
            LiveData<String> viewModelEmail = viewModel != null ? viewModel.getEmail() : null;
            updateLiveDataRegistration(1, viewModelEmail);
            // A null address reaches the row as null text.
            this.backupEmail.setEmail(viewModelEmail != null ? viewModelEmail.getValue() : null);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // read viewModel.verifyState.getValue() == VERIFIED ? @string/backup_email_verified : (== NOT_VERIFIED ? @string/backup_email_not_verified : (== NOT_CONFIGURED ? @string/backup_email_not_set : null))
            LiveData<EmailVerifyState> viewModelVerifyState = viewModel != null ? viewModel.getVerifyState() : null;
            updateLiveDataRegistration(2, viewModelVerifyState);
            EmailVerifyState state = viewModelVerifyState != null ? viewModelVerifyState.getValue() : null;
            // Any other state, including null, maps to 0, which clears the state text. For
            // example, NOT_VERIFIED picks backup_email_not_verified.
            int stateText = state == EmailVerifyState.VERIFIED ? R.string.backup_email_verified
                : state == EmailVerifyState.NOT_VERIFIED ? R.string.backup_email_not_verified
                : state == EmailVerifyState.NOT_CONFIGURED ? R.string.backup_email_not_set : 0;
            // The string is resolved through the root view's resources.
            this.backupEmail.setState(stateText == 0 ? null : getRoot().getResources().getString(stateText));
        }
        // Runs the row's pending bindings now, so its texts change within this same pass.
        executeBindingsOn(backupEmail);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
