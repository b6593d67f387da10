// Stand-in for the maker's Retrofit converter: bodies go out as web API form fields, replies are read with Gson.
package com.zalvono.sylibx.webapi.retrofitConverter

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import okhttp3.FormBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class WebApiConverterFactory(private val gson: Gson = Gson()) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any, RequestBody> { toForm(it) }

    override fun responseBodyConverter(
        type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *> = Converter<ResponseBody, Any?> { body ->
        body.use { gson.fromJson<Any?>(it.charStream(), type) }
    }

    /** api / method / version from the annotated fields; other fields JSON-encoded unless @NoDoubleQuoteParam. */
    fun toForm(body: Any): FormBody {
        val form = FormBody.Builder()
        var cls: Class<*>? = body.javaClass
        while (cls != null && cls != Any::class.java) {
            for (field in cls.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                val value = field.get(body) ?: continue
                when {
                    field.isAnnotationPresent(ApiName::class.java) -> form.add("api", value.toString())
                    field.isAnnotationPresent(Method::class.java) -> form.add("method", value.toString())
                    field.isAnnotationPresent(Version::class.java) -> form.add("version", value.toString())
                    else -> form.add(
                        field.getAnnotation(SerializedName::class.java)?.value ?: field.name,
                        if (field.isAnnotationPresent(NoDoubleQuoteParam::class.java)) value.toString() else gson.toJson(value)
                    )
                }
            }
            cls = cls.superclass
        }
        return form.build()
    }
}
