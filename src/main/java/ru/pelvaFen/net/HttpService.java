package ru.pelvaFen.net;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.net.responses.ImagesRes;

/**
 * Every call is a form post to the one API script; the action field says what it does.
 */
public interface HttpService {

    @FormUrlEncoded
    @POST("/api.php")
    void getImages(@FieldMap Map<String, String> params, Callback<ImagesRes> callback);

    /** Adds or removes a favourite; the answer's mass repeats the action when done. */
    @FormUrlEncoded
    @POST("/api.php")
    ImagesRes favorite(@FieldMap Map<String, String> params);

    /** Tells the server a wallpaper was downloaded. */
    @FormUrlEncoded
    @POST("/api.php")
    void statistic(@FieldMap Map<String, String> params, Callback<BaseResponse> callback);

    /** The answer's mass is "del" when done. */
    @FormUrlEncoded
    @POST("/api.php")
    BaseResponse deleteDownloaded(@FieldMap Map<String, String> params);
}
