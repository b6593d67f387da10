package com.zalvono.securesignin;

/** Binding resource ids. */
public class BR {
  public static final int _all = 0;
  public static final int actionBackgroundDrawable = 1;
  public static final int foregroundDrawable = 2;
  public static final int isActionMode = 3;
  public static final int isDragDisabled = 4;
  public static final int isSelected = 5;
  public static final int stateColorRes = 6;
  public static final int viewModel = 7;
}
