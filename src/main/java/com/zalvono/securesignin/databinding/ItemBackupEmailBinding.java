/*
 * Declares the e-mail row binding: the wrapper view, the two strings the row shows, and abstract
 * setters. ItemBackupEmailBindingImpl implements the setters to store a value and schedule a
 * rebind.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;


/**
 * Typed holder for R.layout.item_backup_email: the rescue e-mail row with its address and state
 * text.
 */
public abstract class ItemBackupEmailBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout itemWrapper;

  /**
   * These are plain strings, not observables, so the row changes only when a setter is called, as
   * ActivityBackupEmailBindingImpl does.
   */
  @Bindable
  protected String mEmail;

  @Bindable
  protected String mState;

  protected ItemBackupEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout itemWrapper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemWrapper = itemWrapper;
  }

  public abstract void setEmail(@Nullable String email);

  public abstract void setState(@Nullable String state);
}
