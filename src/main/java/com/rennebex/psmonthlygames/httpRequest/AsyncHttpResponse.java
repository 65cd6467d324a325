/*
 * Callback that receives the finished HttpResponse from AsyncHttpRequest.
 */
package com.rennebex.psmonthlygames.httpRequest;

public interface AsyncHttpResponse {
    void processFinish(HttpResponse output);
}
