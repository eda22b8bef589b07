/*
 * Retrofit interface for three HTTP calls. The two POST methods take their full target URL at call
 * time and send a prebuilt OkHttp body. The PUT method sends form-encoded fields to a fixed path.
 */
package com.syvitec.schooldesk;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

interface AssignmentUploadService {
    @POST
    Call<ResponseBody> uploadMultiFile(@Url String url, @Body RequestBody fileUpload);
    @POST
    Call<String> uploadMultiFiles(@Url String url, @Body RequestBody fileUpload);
    /**
     * Each parameter becomes one form field named by its annotation. The leading slash resolves
     * the path against the host root of the base URL.
     */
    @PUT("/api/register")
    @FormUrlEncoded
    Call<ResponseBody> getStatus(
            @Field("username") String username,
            @Field("email") String email,
            @Field("password") String password,
            @Field("fbID") String fbID,
            @Field("gmailID") String gmailID,
            @Field("twitID") String twitID,
            @Field("gender") String gender,
            @Field("birthDate") String birthDate,
            @Field("location") String location,
            @Field("longitude") String longitude,
            @Field("latitude") String latitude,
            @Field("profileImage") String profileImage);
}
