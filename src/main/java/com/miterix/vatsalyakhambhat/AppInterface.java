/*
 * Retrofit builds the implementation from these annotations; each returned Call sends nothing
 * until it is executed or enqueued.
 */
package com.miterix.vatsalyakhambhat;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The web service's calls made through Retrofit, relative to ServerUtils' base URL.
 */
public interface AppInterface {

    /**
     * Returns the raw ResponseBody, so callers parse the body themselves and the Gson converter is
     * not used.
     */
    @FormUrlEncoded
    @POST("get_profile")
    Call<ResponseBody> getProfileData(@Field("usercode") String usercode);

    @FormUrlEncoded
    @POST("get_timetable_month_year")
    Call<ResponseBody> getStudentTimeTableMonthYear(@Field("standard_code") String standardCode, @Field("division_name") String divisionName);

    @FormUrlEncoded
    @POST("get_timetable")
    Call<ResponseBody> getStudentTimeTable(@Field("id") String id);

    /**
     * Gson turns the upload's answer into a list of UpdateImgModel; usercode and old_student_pic
     * travel as text parts beside the file.
     */
    @Multipart
    @POST("update_student_photo")
    Call<List<UpdateImgModel>> newPost(@Part MultipartBody.Part studentPhoto, @Part("usercode") RequestBody usercode, @Part("old_student_pic") RequestBody oldStudentPic);
}
