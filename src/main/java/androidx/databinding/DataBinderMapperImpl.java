package androidx.databinding;

/** The app-wide mapper that DataBindingUtil instantiates by name. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zalvono.securesignin.DataBinderMapperImpl());
  }
}
