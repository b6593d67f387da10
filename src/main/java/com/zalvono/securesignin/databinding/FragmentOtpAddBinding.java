/*
 * Holds the views of the add-OTP form and the view model the form edits, and offers the static
 * entry points for the fragment_otp_add layout. inflate creates the view tree and its binding
 * together, while bind attaches a binding to a view that is already inflated. The two-argument
 * forms pass the default component from DataBindingUtil. FragmentOtpAddBindingImpl fills the
 * fields and implements setViewModel.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.otp.OtpAddViewModel;

/**
 * Typed holder for R.layout.fragment_otp_add and its OtpAddViewModel; account and secret are
 * bound both ways.
 */
public abstract class FragmentOtpAddBinding extends ViewDataBinding {
  /**
   * Text typed here is copied into the view model's account field. secret below works the same way
   * for the secret field.
   */
  @NonNull
  public final TextInputEditText account;

  @NonNull
  public final TextInputLayout accountLayout;

  @NonNull
  public final Button addBtn;

  @NonNull
  public final TextInputEditText secret;

  @NonNull
  public final TextInputLayout secretLayout;

  @Bindable
  protected OtpAddViewModel mViewModel;

  /**
   * _localFieldCount is the number of observed values; the implementation passes 2, one for
   * account and one for secret.
   */
  protected FragmentOtpAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText account, TextInputLayout accountLayout, Button addBtn,
      TextInputEditText secret, TextInputLayout secretLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.account = account;
    this.accountLayout = accountLayout;
    this.addBtn = addBtn;
    this.secret = secret;
    this.secretLayout = secretLayout;
  }

  public abstract void setViewModel(@Nullable OtpAddViewModel viewModel);

  @Nullable
  public OtpAddViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentOtpAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component set through DataBindingUtil, which is null when none was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOtpAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view only takes its layout parameters from root and is
    // not added to it.
    return ViewDataBinding.<FragmentOtpAddBinding>inflateInternal(inflater, R.layout.fragment_otp_add, root, attachToRoot, component);
  }

  public static FragmentOtpAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOtpAddBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from fragment_otp_add and casts the result to this type.
    return (FragmentOtpAddBinding)bind(component, view, R.layout.fragment_otp_add);
  }
}
