/*
 * Binds the add-OTP form in both directions. account and secret are ObservableFields of
 * OtpAddViewModel, observed through local fields 0 and 1. Each text field carries a listener that
 * writes the typed text back into the same field. A field change or a new view model sets dirty
 * bits, and executeBindings rereads only the affected fields and sets their text. The text
 * watchers are installed only on a full invalidate. TextViewBindingAdapter.setText leaves a view
 * alone when its text is unchanged, so text echoed back from the model does not reset the field.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.BR;
import com.zalvono.securesignin.R;

public class FragmentOtpAddBindingImpl extends FragmentOtpAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // These views are reached only by id: the two layouts and the button, in slots 3 to 5.
        // Slots 1 and 2 are the bound text fields and slot 0 is the root LinearLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.account_layout, 3);
        sViewsWithIds.put(R.id.secret_layout, 4);
        sViewsWithIds.put(R.id.add_btn, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener accountandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs after the user edits the account field and copies the current text into
        // viewModel.account. With no view model or no field, the edit stays only in the view.
        @Override
        public void onChange() {
            // Inverse of viewModel.account.get()
            //         is viewModel.account.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(account);
            com.zalvono.securesignin.ui.otp.OtpAddViewModel viewModel = mViewModel;
            androidx.databinding.ObservableField<java.lang.String> viewModelAccount = null;
            if ((viewModel) != (null)) {
                viewModelAccount = viewModel.getAccount();
                if ((viewModelAccount) != (null)) {
                    // Setting the field notifies its observer, which marks 0x1. The next pass then
                    // calls setText with the same text, e.g. typing "a" gives set("a") followed by
                    // an unchanged setText("a").
                    viewModelAccount.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * The same write-back for the secret field. The raw text goes in, so spaces and case stay as
     * typed.
     */
    private androidx.databinding.InverseBindingListener secretandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.secret.get()
            //         is viewModel.secret.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(secret);
            com.zalvono.securesignin.ui.otp.OtpAddViewModel viewModel = mViewModel;
            androidx.databinding.ObservableField<java.lang.String> viewModelSecret = null;
            if ((viewModel) != (null)) {
                viewModelSecret = viewModel.getSecret();
                if ((viewModelSecret) != (null)) {
                    viewModelSecret.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public FragmentOtpAddBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are six slots: 0 is the root, 1 account, 2 secret, 3 accountLayout, 4 secretLayout
        // and 5 addBtn.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentOtpAddBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: 0 viewModel.account, 1 viewModel.secret.
        super(bindingComponent, root, 2
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (android.widget.Button) bindings[5]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            );
        this.account.setTag(null);
        // The root has no public field, so it is kept here privately for tag clearing.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.secret.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass sets both texts and installs the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of every mask in executeBindings, and the watcher setup runs only
                // when it is set.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // There are no contained bindings, so only this binding's own bits count.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only viewModel is known. A false result tells the caller that the id was not used.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.zalvono.securesignin.ui.otp.OtpAddViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zalvono.securesignin.ui.otp.OtpAddViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 rereads both fields from the new view model and moves the observers to them. The
            // watchers stay as installed, and they read mViewModel each time they fire.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local id picks the handler. Any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAccount((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSecret((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAccount(androidx.databinding.ObservableField<java.lang.String> ViewModelAccount, int fieldId) {
        // Only whole-value notifications count, which is what ObservableField.set sends.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSecret(androidx.databinding.ObservableField<java.lang.String> ViewModelSecret, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Dirty bits: 0x1 account, 0x2 secret, 0x4 view model replaced, 0x8 full invalidate.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and cleared under the lock, so a change made during this pass
            // schedules the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zalvono.securesignin.ui.otp.OtpAddViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelAccount = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelSecret = null;
        java.lang.String viewModelAccountGet = null;
        java.lang.String viewModelSecretGet = null;

        // 0xf means any bit at all. The inner tests split the work per field.
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd covers account (0x1), view model (0x4) or invalidate (0x8).
            if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.account
                        viewModelAccount = viewModel.getAccount();
                    }
                    // Local 0 observes the current account field, or nothing when it is null. A
                    // replaced field stops being observed.
                    updateRegistration(0, viewModelAccount);
                    if (viewModelAccount != null) {
                        // read viewModel.account.get()
                        viewModelAccountGet = viewModelAccount.get();
                    }
            }
            // 0xe covers secret (0x2), view model or invalidate. A change in account alone leaves
            // the secret text untouched.
            if ((dirtyFlags & 0xeL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.secret
                        viewModelSecret = viewModel.getSecret();
                    }
                    updateRegistration(1, viewModelSecret);
                    if (viewModelSecret != null) {
                        // read viewModel.secret.get()
                        viewModelSecretGet = viewModelSecret.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // Null text leaves an empty field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.account, viewModelAccountGet);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The watchers are installed only on a full invalidate. Each one fires after every
            // text change and calls its write-back listener.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.account, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, accountandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.secret, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, secretandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secret, viewModelSecretGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
