/*
 * Holds the views of the backup e-mail screen that code reaches directly, plus the view model the
 * layout reads. ActivityBackupEmailBindingImpl fills these fields and implements setViewModel.
 */
package com.zalvono.securesignin.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.securesignin.ui.auth.BackupEmailViewModel;

/**
 * Typed holder for R.layout.activity_backup_email and its BackupEmailViewModel; the included
 * e-mail row has its own binding.
 */
public abstract class ActivityBackupEmailBinding extends ViewDataBinding {
  /**
   * This is the binding of the included e-mail row, not a View. Its texts are set through setEmail
   * and setState.
   */
  @NonNull
  public final ItemBackupEmailBinding backupEmail;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView sendDesc;

  @NonNull
  public final TextView tips;

  /**
   * Changed only through setViewModel. getViewModel returns it as is, possibly null.
   */
  @Bindable
  protected BackupEmailViewModel mViewModel;

  protected ActivityBackupEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemBackupEmailBinding backupEmail, SwipeRefreshLayout refreshLayout, TextView sendDesc,
      TextView tips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backupEmail = backupEmail;
    // Registered as contained so that the row's pending bindings are managed together with this
    // binding's.
    setContainedBinding(this.backupEmail);
    this.refreshLayout = refreshLayout;
    this.sendDesc = sendDesc;
    this.tips = tips;
  }

  public abstract void setViewModel(@Nullable BackupEmailViewModel viewModel);

  @Nullable
  public BackupEmailViewModel getViewModel() {
    return mViewModel;
  }
}
