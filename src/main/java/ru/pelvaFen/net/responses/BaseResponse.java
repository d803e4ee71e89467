/*
 * Gson fills mass, the server's message or status word, from the answer.
 */
package ru.pelvaFen.net.responses;

public class BaseResponse {
    private String mass;

    public String getMass() {
        return mass;
    }
}
