/*
 * Builds and sends a blocking HTTP request with HttpURLConnection and wraps the result in an
 * HttpResponse. An instance comes only from construct, may have its timeout changed, and is then
 * sent with run, which picks post or get by method. Both paths read the body as text, from the
 * normal stream on 200 and from the error stream otherwise. Any exception along the way is stored
 * on the response instead of being thrown.
 */
package com.rennebex.psmonthlygames.httpRequest;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class HttpRequest {
    private static String TAG = "TESTER-HttpRequest";
    private HttpMethod method;
    private String requestUrl;
    private Uri.Builder parameters;
    /**
     * Used for both the connect and the read timeout, in milliseconds; set it before run for it to
     * apply.
     */
    private int timeout = 10000;

    private HttpRequest() {}

    public HttpMethod getMethod() {
        return method;
    }

    private void setMethod(HttpMethod method) {
        this.method = method;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    private void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    private void setParameters(Uri.Builder parameters) {
        this.parameters = parameters;
    }

    public Uri.Builder getParameters() {
        return parameters;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The only way to get an instance, since the constructor is private; parameters may be null.
     */
    public static HttpRequest construct(String requestUrl, HttpMethod method, Uri.Builder parameters) {
        HttpRequest request = new HttpRequest();
        request.setRequestUrl(requestUrl);
        request.setMethod(method);
        request.setParameters(parameters);
        return request;
    }

    public HttpResponse run() {
        // Any method other than POST, including null, is sent as GET.
        if(method==HttpMethod.POST) {
            return post();
        } else {
            return get();
        }
    }

    public String getParametersStr() {
        // Builds a Uri from the builder and returns its query already percent-encoded, for example
        // q=a%20b after appendQueryParameter("q", "a b"); a null builder gives an empty string.
        return parameters == null ? "" : parameters.build().getEncodedQuery();
    }

    private HttpResponse get() {
        HttpResponse httpResponse = new HttpResponse();
        try {
            URL url = new URL(getRequestUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setReadTimeout(timeout /* milliseconds */);
            conn.setConnectTimeout(timeout /* milliseconds */);

            String response;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Because Accept-Encoding is set by hand, the body is unzipped here when the
                // server reports gzip content encoding and read as is otherwise.
                InputStream inputStream = "gzip".equals(conn.getContentEncoding()) ?
                        new GZIPInputStream(conn.getInputStream()) :
                        new BufferedInputStream(conn.getInputStream());
                response = convertStreamToString(inputStream);
            } else {
                // Non-200 answers keep their status code and the error body as content; if the
                // connection has no error stream, reading fails and the catch records that
                // exception.
                InputStream is = new BufferedInputStream(conn.getErrorStream());
                response = convertStreamToString(is);
            }
            httpResponse.setContent(response);
            httpResponse.setStatusCode(conn.getResponseCode());
        } catch (Exception e) {
            httpResponse.setException(e);
        }
        return httpResponse;
    }

    private HttpResponse post() {
        HttpResponse httpResponse = new HttpResponse();
        try {
            URL url = new URL(getRequestUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setReadTimeout(timeout /* milliseconds */);
            conn.setConnectTimeout(timeout /* milliseconds */);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The encoded parameters go out as a UTF-8 form body, and the writer and stream are
            // closed before the response is read.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(getParametersStr());
            writer.flush();
            writer.close();
            os.close();

            String response;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = "gzip".equals(conn.getContentEncoding()) ?
                        new GZIPInputStream(conn.getInputStream()) :
                        new BufferedInputStream(conn.getInputStream());
                response = convertStreamToString(inputStream);
            } else {
                InputStream inputStream  = new BufferedInputStream(conn.getErrorStream());
                response = convertStreamToString(inputStream);
            }
            httpResponse.setContent(response);
            httpResponse.setStatusCode(conn.getResponseCode());
        } catch (Exception e) {
            httpResponse.setException(e);
        }
        return  httpResponse;
    }

    /**
     * Reads the stream line by line and ends each line with '\n', so a body "a\r\nb" becomes
     * "a\nb\n" and an empty stream gives an empty string. Bytes are decoded with the platform
     * default charset, and the stream is closed whether or not reading succeeds.
     */
    private String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        // A read error is thrown to the caller, which records it, so a cut body is no success.
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            try {
                // A failure to close is printed and ignored, so it does not replace the text read
                // or a read error.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
