/*
 * Runs one HttpRequest off the main thread and hands its HttpResponse to the delegate on the main
 * thread when it finishes.
 */
package com.rennebex.psmonthlygames.httpRequest;

import android.os.AsyncTask;
import android.util.Log;

public class AsyncHttpRequest extends AsyncTask<HttpRequest , Void, HttpResponse> {
    private final String TAG = "TESTER-AsyncHttpRequest";
    private final AsyncHttpResponse delegate;

    public AsyncHttpRequest(AsyncHttpResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected HttpResponse doInBackground(HttpRequest... requests) {
        // Only the first request passed to execute is run, so at least one must be given.
        HttpRequest request = requests[0];
        HttpResponse response = request.run();
        Log.e(TAG, "requestUrl: " + request.getRequestUrl() + ", parameters: " + request.getParametersStr() + ", status code: " + response.getStatusCode() + ", result: " + response.getContent());
        // Failures are still returned and delivered; the exception, when present, is only logged
        // here.
        if(!(response.getSuccess())) {
            if(response.getException()!= null) {
                Log.e(TAG, "error message: " + response.getException().toString());
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        delegate.processFinish(result);
    }
}
