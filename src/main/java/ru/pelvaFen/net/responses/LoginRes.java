package ru.pelvaFen.net.responses;

import java.util.Map;

/**
 * The login or registration answer: the account's name and key, or the server's message with
 * the errors of the fields ("email", "pass").
 */
public class LoginRes extends BaseResponse {
    private boolean success;
    private String name;
    private String auch;
    private Map<String, String> errors;

    public boolean isSuccess() {
        return success;
    }

    public String getName() {
        return name;
    }

    public String getAuch() {
        return auch;
    }

    /** The field's error, null when it has none. */
    public String getError(String field) {
        return errors == null ? null : errors.get(field);
    }
}
