/*
 * Sends each OkHttp logging line to Logger at debug level.
 */
package com.dravolio.enterprise.api;

import com.orhanobut.logger.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求日志，经 Logger 输出
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        Logger.d(message);
    }
}
