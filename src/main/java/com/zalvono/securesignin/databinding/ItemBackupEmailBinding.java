package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

/**
 * Typed holder for R.layout.item_backup_email: the rescue e-mail row with its address and state
 * text.
 */
public abstract class ItemBackupEmailBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout itemWrapper;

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

  @Nullable
  public String getEmail() {
    return mEmail;
  }

  public abstract void setState(@Nullable String state);

  @Nullable
  public String getState() {
    return mState;
  }

  @NonNull
  public static ItemBackupEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ItemBackupEmailBinding>inflateInternal(inflater, R.layout.item_backup_email, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemBackupEmailBinding bind(@NonNull View view) {
    return (ItemBackupEmailBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_backup_email);
  }
}
