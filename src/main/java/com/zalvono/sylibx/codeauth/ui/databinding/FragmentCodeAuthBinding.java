/*
 * Declares the typed view fields of the fragment_code_auth layout and the CodeAuthViewModel
 * variable that the layout binds, with the same inflate and bind factories as the activity
 * binding. Callers obtain an instance through inflate or bind and then call setViewModel. The
 * concrete subclass stores that value in mViewModel, marks it dirty and schedules a rebind, while
 * getViewModel only returns the stored value. The views are fixed at construction; only the view
 * model can change afterwards.
 */
package com.zalvono.sylibx.codeauth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.sylibx.codeauth.ui.CodeAuthViewModel;
import com.zalvono.sylibx.codeauth.ui.R;

public abstract class FragmentCodeAuthBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText address;

  @NonNull
  public final TextInputLayout addressLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView signIn;

  @NonNull
  public final TextView signInHeaderDesc;

  @NonNull
  public final TextView signInHeaderTitle;

  @Bindable
  protected CodeAuthViewModel mViewModel;

  protected FragmentCodeAuthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText address, TextInputLayout addressLayout, TextView errorMessage,
      TextView signIn, TextView signInHeaderDesc, TextView signInHeaderTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.address = address;
    this.addressLayout = addressLayout;
    this.errorMessage = errorMessage;
    this.signIn = signIn;
    this.signInHeaderDesc = signInHeaderDesc;
    this.signInHeaderTitle = signInHeaderTitle;
  }

  /**
   * Null is accepted: every read through the model then yields false or null, so the screen shows
   * the idle, not re-authenticating state.
   */
  public abstract void setViewModel(@Nullable CodeAuthViewModel viewModel);

  @Nullable
  public CodeAuthViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentCodeAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the returned root is not attached anywhere.
    return ViewDataBinding.<FragmentCodeAuthBinding>inflateInternal(inflater, R.layout.fragment_code_auth, null, false, component);
  }

  @NonNull
  public static FragmentCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCodeAuthBinding>inflateInternal(inflater, R.layout.fragment_code_auth, root, attachToRoot, component);
  }

  public static FragmentCodeAuthBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCodeAuthBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated fragment_code_auth root instead of creating new views.
    return (FragmentCodeAuthBinding)bind(component, view, R.layout.fragment_code_auth);
  }
}
