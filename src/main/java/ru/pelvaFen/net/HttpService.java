package ru.pelvaFen.net;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.pelvaFen.net.responses.ImagesRes;

/**
 * Every call is a form post to the one API script; the action field says what it does.
 */
public interface HttpService {

    @FormUrlEncoded
    @POST("/api.php")
    void getImages(@FieldMap Map<String, String> params, Callback<ImagesRes> callback);
}
