package ru.pelvaFen.net;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.mime.TypedFile;

import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.net.responses.ImagesRes;

/**
 * Every call is a form post to the one API script; the action field says what it does.
 */
public interface HttpService {

    /** The answer is the encoded JSON of a LoginRes (EncryptHelper). */
    @FormUrlEncoded
    @POST("/api.php")
    void login(@Field("action") String action, @Field("email") String email, @Field("pass") String pass,
               @Field("identificator") String identificator, Callback<String> callback);

    /** The answer is the encoded JSON of a LoginRes, as for login. */
    @FormUrlEncoded
    @POST("/api.php")
    void register(@Field("action") String action, @Field("name") String name, @Field("email") String email,
                  @Field("pass") String pass, @Field("identificator") String identificator, Callback<String> callback);

    /** Sends the account's password to its email; mass is the server's message. */
    @FormUrlEncoded
    @POST("/api.php")
    void recovery(@Field("action") String action, @Field("email") String email, Callback<BaseResponse> callback);

    /** The best wallpaper of the period ("day" or "week"), alone in the answer's list. */
    @FormUrlEncoded
    @POST("/api.php")
    ImagesRes best(@FieldMap Map<String, String> params);

    /** The favourites of the logged-in account. */
    @FormUrlEncoded
    @POST("/api.php")
    ImagesRes favorites(@FieldMap Map<String, String> params);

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

    /** Nested: Retrofit 1 takes no interface that extends another. */
    interface FeedbackService {

        /** fields, the log file (may be null) and the text; mass "ok" when received */
        @Multipart
        @POST("/api.php?action=feedback")
        void sendFeedback(@PartMap Map<String, String> fields, @Part("log") TypedFile log, @Part("text") String text,
                          Callback<BaseResponse> callback);
    }
}
