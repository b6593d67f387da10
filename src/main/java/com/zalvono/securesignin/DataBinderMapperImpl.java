package com.zalvono.securesignin;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zalvono.securesignin.databinding.FragmentOtpAddBindingImpl;
import com.zalvono.securesignin.databinding.ItemOtpBindingImpl;
import com.zalvono.sylibx.codeauth.ui.databinding.ActivityCodeAuthBindingImpl;
import com.zalvono.sylibx.codeauth.ui.databinding.FragmentCodeAuthBindingImpl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Module mapper: layout id -> binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMOTP = 1;

  private static final int LAYOUT_FRAGMENTOTPADD = 2;

  private static final int LAYOUT_ACTIVITYCODEAUTH = 3;

  private static final int LAYOUT_FRAGMENTCODEAUTH = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray();

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalvono.securesignin.R.layout.item_otp, LAYOUT_ITEMOTP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalvono.securesignin.R.layout.fragment_otp_add, LAYOUT_FRAGMENTOTPADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalvono.securesignin.R.layout.activity_code_auth, LAYOUT_ACTIVITYCODEAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalvono.securesignin.R.layout.fragment_code_auth, LAYOUT_FRAGMENTCODEAUTH);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ITEMOTP: {
          if ("layout/item_otp_0".equals(tag)) {
            return new ItemOtpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_otp is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTOTPADD: {
          if ("layout/fragment_otp_add_0".equals(tag)) {
            return new FragmentOtpAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_otp_add is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYCODEAUTH: {
          if ("layout/activity_code_auth_0".equals(tag)) {
            return new ActivityCodeAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_code_auth is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTCODEAUTH: {
          if ("layout/fragment_code_auth_0".equals(tag)) {
            return new FragmentCodeAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_code_auth is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<>();

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.actionBackgroundDrawable, "actionBackgroundDrawable");
      sKeys.put(BR.foregroundDrawable, "foregroundDrawable");
      sKeys.put(BR.isActionMode, "isActionMode");
      sKeys.put(BR.isDragDisabled, "isDragDisabled");
      sKeys.put(BR.isSelected, "isSelected");
      sKeys.put(BR.stateColorRes, "stateColorRes");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<>();

    static {
      sKeys.put("layout/item_otp_0", com.zalvono.securesignin.R.layout.item_otp);
      sKeys.put("layout/fragment_otp_add_0", com.zalvono.securesignin.R.layout.fragment_otp_add);
      sKeys.put("layout/activity_code_auth_0", com.zalvono.securesignin.R.layout.activity_code_auth);
      sKeys.put("layout/fragment_code_auth_0", com.zalvono.securesignin.R.layout.fragment_code_auth);
    }
  }
}
