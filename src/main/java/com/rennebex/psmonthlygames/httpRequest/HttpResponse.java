package com.rennebex.psmonthlygames.httpRequest;

/**
 * What HttpRequest.run returns: the body, the status code, or the exception that ended it.
 */
public class HttpResponse {
    private String content;
    private int statusCode;
    private Exception exception;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Only a 200 with no exception succeeds; other codes carry the error stream's body.
     */
    public boolean getSuccess() {
        return statusCode == 200 && exception == null;
    }
}
