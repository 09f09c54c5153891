/*
 * Declares the four HTTP endpoints that Retrofit turns into calls. Three POST a JSON body built
 * from a request class and one GET sends no body. Each returns a Call whose answer Gson maps to
 * the matching response class.
 */
package com.fg.fglaboralapp;

import com.fg.fglaboralapp.pojo.GetDateResponse;
import com.fg.fglaboralapp.pojo.LoginRequest;
import com.fg.fglaboralapp.pojo.LoginResponse;
import com.fg.fglaboralapp.pojo.UpdatePasswordRequest;
import com.fg.fglaboralapp.pojo.UpdatePasswordResponse;
import com.fg.fglaboralapp.pojo.VisitasRequest;
import com.fg.fglaboralapp.pojo.VisitasResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The company's REST API, relative to AppConfig.BASE_URL.
 */
public interface APIInterface {
    @POST("login")
    Call<LoginResponse> loginUsuario(@Body LoginRequest loginRequest);

    @POST("update")
    Call<UpdatePasswordResponse> update(@Body UpdatePasswordRequest updatePasswordRequest);

    @POST("visitas")
    Call<VisitasResponse> visitas(@Body VisitasRequest visitasRequest);

    /**
     * The tests show that when this answer is unreadable or the server is unreachable, the loaded
     * visit takes its time from the device clock instead.
     */
    @GET("fecha")
    Call<GetDateResponse> getDate();
}
