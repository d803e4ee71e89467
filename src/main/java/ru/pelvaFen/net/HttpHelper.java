package ru.pelvaFen.net;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Scanner;

import retrofit.Endpoint;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.ui.activities.ErrorBaseActivity;

public class HttpHelper {

    public static String BASE_URL = "https://api.media.example";
    /** The login action of the API script. */
    public static String AUCH = "auch";
    /** The wallpaper size the listing asks for; 0x0 for every size. */
    public static int mScreenWidth;
    public static int mScreenHeigth;

    private static HttpHelper sInstance;
    private final HttpService mHttpService;

    private HttpHelper() {
        mHttpService = new RestAdapter.Builder()
                // read on every request, so a new BASE_URL takes effect at once
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        return BASE_URL;
                    }

                    @Override
                    public String getName() {
                        return "api";
                    }
                })
                .setConverter(new StringGsonConverter(new Gson()))
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        // every failed request is shown by the screen in front
                        Intent intent = new Intent(ErrorBaseActivity.ACTION_ERROR);
                        intent.putExtra(ErrorBaseActivity.ERROR_MSG, cause.getMessage());
                        LocalBroadcastManager.getInstance(FonApplication.getInstance()).sendBroadcast(intent);
                        return cause;
                    }
                })
                .build()
                .create(HttpService.class);
    }

    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    public HttpService getHttpService() {
        return mHttpService;
    }

    /**
     * Gson for the models, the plain body text where a String is asked for.
     */
    static class StringGsonConverter extends GsonConverter {

        StringGsonConverter(Gson gson) {
            super(gson);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            if (type != String.class) {
                return super.fromBody(body, type);
            }
            try {
                // closing the scanner closes the body's stream
                Scanner scanner = new Scanner(body.in(), "UTF-8");
                String text = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                scanner.close();
                return text;
            } catch (IOException e) {
                throw new ConversionException(e);
            }
        }
    }
}
