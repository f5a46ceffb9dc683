/*
 * Lets Retrofit return a response body as a raw string when the declared type is String.
 */
package com.dravolio.enterprise.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把响应体原样读成字符串，交给各调用方自己用 Gson 解析
 */
public class ToStringConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return ResponseBody::string;
        }
        // Returning null makes Retrofit ask the next registered factory for every other type.
        return null;
    }
}
