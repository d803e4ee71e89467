package ru.pelvaFen.net;

import java.util.HashMap;
import java.util.Map;

import ru.pelvaFen.FonApplication;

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
        params.put("spn", String.valueOf(spn));
        params.put("rzr", rzr);
        params.put("color", color);
        params.put("nrzr", nrzr);
        params.put("category", category);
        params.put("period", period);
        params.put("filter", filter);
        putAuthData(params);
        return params;
    }

    public static void putAuthData(Map<String, String> params) {
        params.put("identificator", FonApplication.getInstance().getIdentificator());
    }
}
