package com.evnelia.icrm.core.servers;

/**
 * Status code and body text of one HTTP reply; the text is the error body for statuses of 400
 * and above, and "" when the reply has no body.
 */
public class HttpResponse {

    private final int responseCode;
    private final String text;

    public HttpResponse(int responseCode, String text) {
        this.responseCode = responseCode;
        this.text = text;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "HTTP " + responseCode + ": " + text;
    }
}
