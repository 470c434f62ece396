/*
 * Declares the server calls that RestClient turns into a Retrofit client. Each call is a
 * form-encoded POST whose path is resolved against the base URL, and that URL always ends in "/".
 * Its form fields come from the map given, usually CommonParams.map. Its answer is parsed by Gson
 * into a BaseModel. Callers enqueue the Call with a ResponseResolver, which sorts answers into
 * success or failure by their status.
 */
package com.talreRix.retrofit2

import com.talreRix.models.BaseModel
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {
    @FormUrlEncoded
    @POST("api/getReferralInfo")
    fun getReferralInfo(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/checkEmailExist")
    fun checkEmailExist(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/customerLOGIN")
    fun customerLOGIN(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/getBookingDetail")
    fun getBookingDetail(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/acceptRescheduleAppointment")
    fun acceptRescheduleAppointment(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/rejectRescheduleAppointment")
    fun rejectRescheduleAppointment(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/bookingSessionReview")
    fun bookingSessionReview(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/getSessionDetail")
    fun getSessionDetail(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/checkPackageSubscribed")
    fun checkPackageSubscribed(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/joinSession")
    fun joinSession(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/packagesCheckout")
    fun packagesCheckout(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/getAllExpertPackages")
    fun getAllExpertPackages(@FieldMap map: Map<String, String>): Call<BaseModel>
}
