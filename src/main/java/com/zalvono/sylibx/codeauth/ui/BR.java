package com.zalvono.sylibx.codeauth.ui;

/** Binding resource ids of the code-auth library: the app's ids, as the data binding compiler merges them. */
public class BR {
  public static final int _all = com.zalvono.securesignin.BR._all;
  public static final int viewModel = com.zalvono.securesignin.BR.viewModel;
}
