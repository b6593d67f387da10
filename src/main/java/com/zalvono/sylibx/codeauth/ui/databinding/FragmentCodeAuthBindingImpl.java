/*
 * Keeps the code-auth form in step with CodeAuthViewModel in both directions. Each observed source
 * (isProcessing as LiveData, errorMessage and address as ObservableFields) owns a bit in
 * mDirtyFlags, which onFieldChange raises when that source notifies. setViewModel and
 * invalidateAll raise their own bits and request a rebind. executeBindings takes and clears the
 * flags under the lock, recomputes only the values whose bits are set, re-registers the observed
 * sources and writes the results to the views. In the other direction, text watchers installed on
 * a full pass copy edits of the address and error views back into the matching ObservableFields.
 */
package com.zalvono.sylibx.codeauth.ui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalvono.sylibx.codeauth.ui.BR;
import com.zalvono.sylibx.codeauth.ui.R;

public class FragmentCodeAuthBindingImpl extends FragmentCodeAuthBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views listed here are located by id and land in slots 6–8 of the nine-entry array that
        // mapBindings fills; slots 0–5 hold the root and the remaining mapped views.
        sViewsWithIds.put(R.id.sign_in_header_title, 6);
        sViewsWithIds.put(R.id.sign_in_header_desc, 7);
        sViewsWithIds.put(R.id.address_layout, 8);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    /**
     * Shown only while the view model reports re-authentication; it is recomputed on passes with
     * bits 0x18.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * Progress indicator, visible exactly while isProcessing holds true.
     */
    @NonNull
    private final android.widget.ProgressBar mboundView5;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener addressandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs from the address view's text watcher after each edit and stores the current text
        // into viewModel.address. If the view model or its address field is null, the edit is
        // dropped. Otherwise the set notifies local field 2, which raises 0x4 and rebinds the
        // address text.
        @Override
        public void onChange() {
            // Inverse of viewModel.address.get()
            //         is viewModel.address.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(address);
            // viewModel
            com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel viewModel = mViewModel;
            // viewModel.address
            androidx.databinding.ObservableField<java.lang.String> viewModelAddress = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.address != null
            boolean viewModelAddressJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelAddress = viewModel.getAddress();

                viewModelAddressJavaLangObjectNull = (viewModelAddress) != (null);
                if (viewModelAddressJavaLangObjectNull) {




                    viewModelAddress.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener errorMessageandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same reverse path for the error text: changes to that TextView flow into
        // viewModel.errorMessage and, through field 1 (bit 0x2), back into its text and
        // visibility.
        @Override
        public void onChange() {
            // Inverse of viewModel.errorMessage.get()
            //         is viewModel.errorMessage.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(errorMessage);
            // viewModel.errorMessage
            androidx.databinding.ObservableField<java.lang.String> viewModelErrorMessage = null;
            // viewModel.errorMessage != null
            boolean viewModelErrorMessageJavaLangObjectNull = false;
            // viewModel
            com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelErrorMessage = viewModel.getErrorMessage();

                viewModelErrorMessageJavaLangObjectNull = (viewModelErrorMessage) != (null);
                if (viewModelErrorMessageJavaLangObjectNull) {




                    viewModelErrorMessage.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    /**
     * mapBindings sizes the array to nine view slots, and the private constructor then casts each
     * slot to its view type.
     */
    public FragmentCodeAuthBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentCodeAuthBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields are reserved for the observed sources: 0 for isProcessing, 1 for
        // errorMessage and 2 for address, matching the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        // Each mapped view's tag is reset once the view is held in a field; setRootTag afterwards
        // marks the root with this binding.
        this.address.setTag(null);
        this.errorMessage.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (android.widget.ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.signIn.setTag(null);
        setRootTag(root);
        // This leaves only bit 0x10 set, and every group of bindings tests that bit, so the first
        // pass computes and writes everything, text watchers included.
        invalidateAll();
    }

    /**
     * It can also be called later to force a full pass; it overwrites finer bits instead of OR-ing
     * them, which loses nothing because 0x10 already covers every group.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is recognised; any other id leaves the state untouched and returns
        // false.
        if (BR.viewModel == variableId) {
            setViewModel((com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model and raises 0x8 so that every value derived from it is recomputed. It then
     * notifies BR.viewModel listeners and schedules executeBindings. The old model's fields stay
     * registered until that pass calls updateRegistration with the new ones.
     */
    @Override
    public void setViewModel(@Nullable com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration or updateLiveDataRegistration in
        // executeBindings. Each handler turns it into one dirty bit, and a true result makes the
        // runtime request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsProcessing((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelErrorMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelAddress((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsProcessing(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsProcessing, int fieldId) {
        // Only whole-object notifications (BR._all) count; a notification with any other property
        // id returns false and leaves the flags alone.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Maps errorMessage notifications to bit 0x2.
     */
    private boolean onChangeViewModelErrorMessage(androidx.databinding.ObservableField<java.lang.String> ViewModelErrorMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Maps address notifications to bit 0x4.
     */
    private boolean onChangeViewModelAddress(androidx.databinding.ObservableField<java.lang.String> ViewModelAddress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Recomputes derived values in flag groups: 0x19 (isProcessing, model, all) for the enabled
     * states and the progress bar, 0x1a for the error text, 0x1b for the error visibility, 0x1c
     * for the address text and 0x18 for the re-auth container. Bits 0x20 through 0x4000 are set
     * only inside this pass to record which branch of a conditional was taken. Of these, 0x2000
     * and 0x100 gate the lazy reads further down.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int viewModelIsProcessingViewVISIBLEViewGONE = 0;
        int viewModelIsProcessingErrorMessageIsEmptyViewGONEViewVISIBLE = 0;
        boolean viewModelIsReAuthenticating = false;
        boolean viewModelIsProcessingViewIsEnabledIsReAuthenticatingViewIsEnabled = false;
        int viewModelIsReAuthenticatingViewVISIBLEViewGONE = 0;
        com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel viewModel = mViewModel;
        boolean viewModelErrorMessageIsEmpty = false;
        boolean viewModelIsProcessingErrorMessageIsEmpty = false;
        boolean viewModelIsProcessingViewIsEnabled = false;
        boolean viewModelIsProcessingGetValue = false;
        boolean viewModelIsReAuthenticatingViewIsEnabled = false;
        java.lang.String viewModelErrorMessageGet = null;
        java.lang.String viewModelAddressGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelErrorMessage = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelAddress = null;

        synchronized(this) {
            // Taking and clearing the flags in one locked step means that a change arriving during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsProcessing = null;
        if ((dirtyFlags & 0x1fL) != 0) {


            // isProcessing is read under 0x1b, which contains every bit of 0x19, because it feeds
            // both the enabled states and the error visibility.
            if ((dirtyFlags & 0x1bL) != 0) {
                    java.lang.Boolean viewModelIsProcessingValue = null;
                    if (viewModel != null) {
                        // read viewModel.isProcessing
                        viewModelIsProcessing = viewModel.isProcessing();
                    }
                    // Registering slot 0 with the current LiveData, or with null when there is
                    // none, keeps onFieldChange watching the right object after a view model swap.
                    updateLiveDataRegistration(0, viewModelIsProcessing);


                    if (viewModelIsProcessing != null) {
                        // read viewModel.isProcessing.getValue()
                        viewModelIsProcessingValue = viewModelIsProcessing.getValue();
                    }
                    // safeUnbox turns a missing value into false, so before isProcessing has a
                    // value the form behaves as idle: sign-in enabled and progress hidden.
                    viewModelIsProcessingGetValue = ViewDataBinding.safeUnbox(viewModelIsProcessingValue);

                if((dirtyFlags & 0x19L) != 0) {
                    if(viewModelIsProcessingGetValue) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                if((dirtyFlags & 0x1bL) != 0) {
                    // Bit 0x2000 (not processing) is what later allows the errorMessage isEmpty
                    // read; while processing, that read is skipped because the error view is
                    // hidden anyway.
                    if(viewModelIsProcessingGetValue) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x19L) != 0) {
                    // read !viewModel.isProcessing.getValue()
                    viewModelIsProcessingViewIsEnabled = !viewModelIsProcessingGetValue;
                    // read viewModel.isProcessing.getValue() ? View.VISIBLE : View.GONE
                    viewModelIsProcessingViewVISIBLEViewGONE = ((viewModelIsProcessingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // Bit 0x100 records that !isProcessing was true, the only case in which the
                    // address enablement needs isReAuthenticating.
                    if(viewModelIsProcessingViewIsEnabled) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
            }

            if ((dirtyFlags & 0x1aL) != 0) {



                    if (viewModel != null) {
                        // read viewModel.errorMessage
                        viewModelErrorMessage = viewModel.getErrorMessage();
                    }
                    updateRegistration(1, viewModelErrorMessage);


                    if (viewModelErrorMessage != null) {
                        // read viewModel.errorMessage.get()
                        viewModelErrorMessageGet = viewModelErrorMessage.get();
                    }
            }

            if ((dirtyFlags & 0x1cL) != 0) {



                    if (viewModel != null) {
                        // read viewModel.address
                        viewModelAddress = viewModel.getAddress();
                    }
                    updateRegistration(2, viewModelAddress);


                    if (viewModelAddress != null) {
                        // read viewModel.address.get()
                        viewModelAddressGet = viewModelAddress.get();
                    }
            }

            if ((dirtyFlags & 0x18L) != 0) {



                    // isReAuthenticating is a plain getter and not a registered observable, so a
                    // change to it alone raises no bit. It is re-read only on passes with 0x18
                    // set, or through 0x100 below.
                    if (viewModel != null) {
                        // read viewModel.isReAuthenticating
                        viewModelIsReAuthenticating = viewModel.isReAuthenticating();
                    }

                if((dirtyFlags & 0x18L) != 0) {
                    if(viewModelIsReAuthenticating) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read viewModel.isReAuthenticating ? View.VISIBLE : View.GONE
                    viewModelIsReAuthenticatingViewVISIBLEViewGONE = ((viewModelIsReAuthenticating) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // only needed while not processing
        if ((dirtyFlags & 0x2000L) != 0) {


                // Same errorMessage read and slot-1 registration as the 0x1a block, repeated
                // because this block can run without 0x1a, for example on an isProcessing change
                // alone (0x1 while idle).
                if (viewModel != null) {
                    // read viewModel.errorMessage
                    viewModelErrorMessage = viewModel.getErrorMessage();
                }
                updateRegistration(1, viewModelErrorMessage);


                if (viewModelErrorMessage != null) {
                    // read viewModel.errorMessage.get()
                    viewModelErrorMessageGet = viewModelErrorMessage.get();
                }


                // A null message leaves isEmpty false, so while idle the error view is shown with
                // no text.
                if (viewModelErrorMessageGet != null) {
                    // read viewModel.errorMessage.get().isEmpty()
                    viewModelErrorMessageIsEmpty = viewModelErrorMessageGet.isEmpty();
                }
        }
        if ((dirtyFlags & 0x100L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isReAuthenticating
                    viewModelIsReAuthenticating = viewModel.isReAuthenticating();
                }

                    // read !viewModel.isReAuthenticating
                    viewModelIsReAuthenticatingViewIsEnabled = !viewModelIsReAuthenticating;
        }
        // Example: processing false and re-auth true gives true ? false, so the address field is
        // disabled while sign-in, which depends only on !isProcessing, stays enabled.
        if (((dirtyFlags & 0x19L) != 0)) {
                // read !viewModel.isProcessing.getValue() ? !viewModel.isReAuthenticating : false
                viewModelIsProcessingViewIsEnabledIsReAuthenticatingViewIsEnabled = ((viewModelIsProcessingViewIsEnabled) ? (viewModelIsReAuthenticatingViewIsEnabled) : (false));
        }

        // Examples: processing true hides the error view; idle with "" hides it; idle with a
        // non-empty message shows it.
        if((dirtyFlags & 0x1bL) != 0) {

                // read viewModel.isProcessing.getValue() ? true : viewModel.errorMessage.get().isEmpty()
                viewModelIsProcessingErrorMessageIsEmpty = ((viewModelIsProcessingGetValue) ? (true) : (viewModelErrorMessageIsEmpty));
            if((dirtyFlags & 0x1bL) != 0) {
                if(viewModelIsProcessingErrorMessageIsEmpty) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
                // read (viewModel.isProcessing.getValue() ? true : viewModel.errorMessage.get().isEmpty()) ? View.GONE : View.VISIBLE
                viewModelIsProcessingErrorMessageIsEmptyViewGONEViewVISIBLE = ((viewModelIsProcessingErrorMessageIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        if ((dirtyFlags & 0x19L) != 0) {

            this.address.setEnabled(viewModelIsProcessingViewIsEnabledIsReAuthenticatingViewIsEnabled);
            this.mboundView5.setVisibility(viewModelIsProcessingViewVISIBLEViewGONE);
            this.signIn.setEnabled(viewModelIsProcessingViewIsEnabled);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The address text is written from the model on 0x1c, and the inverse listener writes
            // user edits back, closing the loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.address, viewModelAddressGet);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Watchers are attached only on passes with bit 0x10, which means the first pass and
            // any later invalidateAll.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.address, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, addressandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.errorMessage, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, errorMessageandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorMessage, viewModelErrorMessageGet);
        }
        if ((dirtyFlags & 0x1bL) != 0) {

            this.errorMessage.setVisibility(viewModelIsProcessingErrorMessageIsEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.mboundView1.setVisibility(viewModelIsReAuthenticatingViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
