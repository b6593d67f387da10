/*
 * Holds the views of one OTP row inflated from R.layout.item_otp, together with seven bindable
 * variables that decide how the row looks. The ten child views are fixed at construction as public
 * final fields. Every variable setter is abstract and is implemented by ItemOtpBindingImpl, which
 * records what changed and writes the values into the views on the next binding pass. The getters
 * only return the protected fields those setters write; they never read anything back from the
 * views. The static inflate and bind methods both go through ViewDataBinding and use the default
 * binding component unless one is passed.
 */
package com.zalvono.securesignin.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.otp.OtpItem;

/**
 * Typed holder for R.layout.item_otp, one OTP row, and its variables.
 */
public abstract class ItemOtpBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView brandIcon;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnEdit;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView dragHandle;

  @NonNull
  public final TextView editAvatar;

  @NonNull
  public final FrameLayout iconWrapper;

  @NonNull
  public final TextView name;

  @NonNull
  public final ProgressBar progress;

  /**
   * Applied as the activated state of the row's root layout.
   */
  @Bindable
  protected boolean mIsSelected;

  @Bindable
  protected Drawable mForegroundDrawable;

  @Bindable
  protected OtpItem mViewModel;

  /**
   * Has an effect only together with mIsActionMode: the drag handle is shown when action mode is
   * on and this is false, and is hidden otherwise.
   */
  @Bindable
  protected boolean mIsDragDisabled;

  /**
   * The one drawable is handed to the delete, edit and edit-avatar buttons alike.
   */
  @Bindable
  protected Drawable mActionBackgroundDrawable;

  @Bindable
  protected boolean mIsActionMode;

  /**
   * Passed unchanged as a colour value to the code text and the progress tint; it is not looked up
   * as a resource.
   */
  @Bindable
  protected int mStateColorRes;

  protected ItemOtpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar, TextView brandIcon, TextView btnDelete, TextView btnEdit, TextView code,
      TextView dragHandle, TextView editAvatar, FrameLayout iconWrapper, TextView name,
      ProgressBar progress) {
    // Only stores the views; the variables keep Java defaults until a setter runs.
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.brandIcon = brandIcon;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.code = code;
    this.dragHandle = dragHandle;
    this.editAvatar = editAvatar;
    this.iconWrapper = iconWrapper;
    this.name = name;
    this.progress = progress;
  }

  public abstract void setIsSelected(boolean isSelected);

  public boolean getIsSelected() {
    return mIsSelected;
  }

  public abstract void setForegroundDrawable(@Nullable Drawable foregroundDrawable);

  @Nullable
  public Drawable getForegroundDrawable() {
    return mForegroundDrawable;
  }

  public abstract void setViewModel(@Nullable OtpItem viewModel);

  @Nullable
  public OtpItem getViewModel() {
    return mViewModel;
  }

  public abstract void setIsDragDisabled(boolean isDragDisabled);

  public boolean getIsDragDisabled() {
    return mIsDragDisabled;
  }

  public abstract void setActionBackgroundDrawable(@Nullable Drawable actionBackgroundDrawable);

  @Nullable
  public Drawable getActionBackgroundDrawable() {
    return mActionBackgroundDrawable;
  }

  public abstract void setIsActionMode(boolean isActionMode);

  public boolean getIsActionMode() {
    return mIsActionMode;
  }

  public abstract void setStateColorRes(int stateColorRes);

  public int getStateColorRes() {
    return mStateColorRes;
  }

  @NonNull
  public static ItemOtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the inflated row is added to root at once, as LayoutInflater does.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemOtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemOtpBinding>inflateInternal(inflater, R.layout.item_otp, root, attachToRoot, component);
  }

  public static ItemOtpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemOtpBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated item_otp layout, so that the binding for that
    // layout can be found and cast.
    return (ItemOtpBinding)bind(component, view, R.layout.item_otp);
  }
}
