/*
 * Declares the Retrofit endpoints as RxJava Observables: two form-encoded POSTs, each given its
 * full URL per call and returning the body as a String, and a GET that returns a file's raw
 * ResponseBody.
 */
package com.dravolio.enterprise.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    @FormUrlEncoded
    @POST
    Observable<String> getFljNotice(@Url String url, @Field("OS") int OS, @Field("Version") String Version);

    /**
     * The whole request travels as one form field, paramsJSON, holding an already assembled JSON
     * string.
     */
    @FormUrlEncoded
    @POST()
    Observable<String> apiRequest(@Url String url, @Field("paramsJSON") String paramsJSON);

    @GET
    Observable<ResponseBody> loadFile(@Url String url);
}
