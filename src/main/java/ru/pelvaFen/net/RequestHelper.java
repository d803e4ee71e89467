/*
 * Builds the form field maps that HttpService posts, one method per API action: each sets "action"
 * and its own fields, then calls putAuthData so every request carries the device id and, when
 * someone is logged in, the account email and key. Each call returns a new HashMap that the caller
 * owns.
 */
package ru.pelvaFen.net;

import java.util.HashMap;
import java.util.Map;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.net.entities.User;

/**
 * Builds the form fields of the API requests.
 */
public class RequestHelper {

    public static Map<String, String> getSearchData(String tip, String top, String sch, int spn, String rzr,
                                                    String color, String nrzr, String category, String period,
                                                    String filter) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "images");
        params.put("tip", tip);
        params.put("top", top);
        params.put("sch", sch);
        // The page offset goes as decimal text, e.g. 40 becomes "40".
        params.put("spn", String.valueOf(spn));
        params.put("rzr", rzr);
        params.put("color", color);
        params.put("nrzr", nrzr);
        params.put("category", category);
        params.put("period", period);
        params.put("filter", filter);
        // Set from the settings in FonApplication.onCreate; 0x0 asks for every size.
        params.put("width", String.valueOf(HttpHelper.mScreenWidth));
        params.put("height", String.valueOf(HttpHelper.mScreenHeigth));
        putAuthData(params);
        return params;
    }

    /** period: "day" or "week" */
    public static Map<String, String> getBestData(String period) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "best");
        params.put("period", period);
        putAuthData(params);
        return params;
    }

    /** The favourites of the logged-in account. */
    public static Map<String, String> getFavoritesData() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "favorites");
        putAuthData(params);
        return params;
    }

    /** action is "add" or "del". */
    public static Map<String, String> getFavoritData(String action, String sid, int section) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "favorite");
        // The add or del choice goes in "type", since "action" already holds the API action.
        params.put("type", action);
        params.put("sid", sid);
        params.put("section", String.valueOf(section));
        putAuthData(params);
        return params;
    }

    /** type "down": the wallpaper was downloaded for a screen of that size. */
    public static Map<String, String> getStatisticData(String sid, String type, int screenWidth, int screenHeight) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "statistic");
        params.put("sid", sid);
        params.put("type", type);
        params.put("width", String.valueOf(screenWidth));
        params.put("height", String.valueOf(screenHeight));
        putAuthData(params);
        return params;
    }

    public static Map<String, String> deleteDownloadedData(String sid) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "delete_downloaded");
        params.put("sid", sid);
        putAuthData(params);
        return params;
    }

    /**
     * The device id, and the email and key of the logged-in user.
     */
    public static void putAuthData(Map<String, String> params) {
        FonApplication app = FonApplication.getInstance();
        // getIdentificator creates and keeps the id on first use, so this field is present even
        // before any login.
        params.put("identificator", app.getIdentificator());
        User user = app.getCurrentUser();
        // When nobody is logged in, the email and auch fields are left out entirely rather than
        // sent empty.
        if (user != null) {
            params.put("email", user.getEmail());
            params.put("auch", user.getAuch());
        }
    }
}
