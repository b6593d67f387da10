/*
 * Exposes the fragment container and toolbar of the activity_code_auth layout as typed fields.
 * Static inflate and bind entry points create the concrete binding through the data binding
 * runtime. Each overload without a component argument forwards to its component-taking twin with
 * DataBindingUtil.getDefaultComponent(), so there is one path for new views (inflateInternal) and
 * one for an existing root (bind). Both fields are assigned once in the constructor and never
 * change afterwards.
 */
package com.zalvono.sylibx.codeauth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.zalvono.sylibx.codeauth.ui.R;

public abstract class ActivityCodeAuthBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView fragment;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Receives views that a subclass has already located, and passes the count of observed local
   * fields through to ViewDataBinding unchanged.
   */
  protected ActivityCodeAuthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView fragment, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragment = fragment;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityCodeAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root is not attached anywhere until
    // the caller places it.
    return ViewDataBinding.<ActivityCodeAuthBinding>inflateInternal(inflater, R.layout.activity_code_auth, null, false, component);
  }

  @NonNull
  public static ActivityCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCodeAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCodeAuthBinding>inflateInternal(inflater, R.layout.activity_code_auth, root, attachToRoot, component);
  }

  public static ActivityCodeAuthBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCodeAuthBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the runtime which binding class to build, so the cast holds for a root
    // view of this layout.
    return (ActivityCodeAuthBinding)bind(component, view, R.layout.activity_code_auth);
  }
}
