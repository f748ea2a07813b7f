/*
 * Immutable holder for one HTTP reply from RestAPIWorker.makeRequest: the status code, the status
 * message and the body text.
 */
package ru.quasaren.restapiworker;

import org.jetbrains.annotations.Nullable;

public final class RequestResult {
    private final int statusCode;
    private final String responseMessage;
    /**
     * Null whenever makeRequest got a status other than 200, because it reads the body only for
     * 200.
     */
    private final String result;

    /**
     * The responseMessage argument is what getResponseMessage returns.
     */
    public RequestResult(int statusCode, String responseMessage, @Nullable String result) {
        this.statusCode = statusCode;
        this.responseMessage = responseMessage;
        this.result = result;
    }

    public int getStatusCode() {
        return statusCode;
    }
    public String getResponseMessage() { return responseMessage; }
    public @Nullable String getResult() {
        return result;
    }
}
