/*
 * Exercises HttpRequest.run and AsyncHttpRequest against LocalWeb, which sends the example https
 * URL to its local server with the path kept. The tests cover GET and POST, gzip decoding, a 500
 * status for each HttpMethod, an unreachable port, a body cut off by a read timeout, and delivery
 * of the async result on the main looper. setUp restarts LocalWeb for each test, which clears the
 * canned replies and the request log.
 */
package com.rennebex.psmonthlygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;

import com.rennebex.psmonthlygames.httpRequest.AsyncHttpRequest;
import com.rennebex.psmonthlygames.httpRequest.HttpMethod;
import com.rennebex.psmonthlygames.httpRequest.HttpRequest;
import com.rennebex.psmonthlygames.httpRequest.HttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private static final String URL = "https://api.example.com/data";

    @Before
    public void setUp() throws Exception {
        LocalWeb.start();
    }

    @Test
    public void getAndPostReadTheBodyAndPostSendsTheForm() {
        LocalWeb.reply("/data", 200, "ok", false);
        HttpResponse get = HttpRequest.construct(URL, HttpMethod.GET, null).run();
        assertTrue(get.getSuccess());
        // The server sends just "ok", yet the content ends in a newline, so each line read gets
        // one appended.
        assertEquals("ok\n", get.getContent());

        Uri.Builder form = new Uri.Builder().appendQueryParameter("a", "1").appendQueryParameter("b", "x y");
        HttpResponse post = HttpRequest.construct(URL, HttpMethod.POST, form).run();
        assertTrue(post.getSuccess());
        // Index 1 is the POST, because the GET was logged first. The form becomes the request
        // body, with the space encoded as %20.
        assertEquals("POST /data a=1&b=x%20y", LocalWeb.requested.get(1));
    }

    @Test
    public void gzipIsUnzippedAndOtherStatusesAndFailuresComeBackInTheResponse() {
        LocalWeb.reply("/data", 200, "zipped", true);
        assertEquals("zipped\n", HttpRequest.construct(URL, HttpMethod.GET, null).run().getContent());

        LocalWeb.reply("/data", 500, "boom", false);
        // For every method, a non-200 status comes back as a response carrying the error body, not
        // as a thrown exception.
        for (HttpMethod method : HttpMethod.values()) {
            HttpResponse failed = HttpRequest.construct(URL, method, null).run();
            assertFalse(failed.getSuccess());
            assertEquals(500, failed.getStatusCode());
            assertEquals("boom\n", failed.getContent());
        }

        // LocalWeb leaves localhost unredirected, so this port is really dialled, and the
        // connection failure must land in the response's exception.
        HttpResponse unreachable = HttpRequest.construct("http://localhost:1/", HttpMethod.GET, null).run();
        assertFalse(unreachable.getSuccess());
        assertNotNull(unreachable.getException());
    }

    @Test
    public void aBodyCutShortByAReadTimeoutIsAFailure() throws Exception {
        // Port 0 takes a free port. The raw server promises 100 bytes, sends only a short line,
        // then stalls for 2000 ms, well past the 300 ms timeout, so the read fails partway through
        // the body.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\npartial\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(2000);
                } catch (Exception ignored) {
                }
            }).start();
            HttpRequest request = HttpRequest.construct("http://localhost:" + server.getLocalPort() + "/", HttpMethod.GET, null);
            request.setTimeout(300);
            HttpResponse cut = request.run();
            assertFalse(cut.getSuccess());
            assertTrue(cut.getException() instanceof SocketTimeoutException);
        }
    }

    @Test
    public void asyncRequestHandsTheResponseToItsDelegateOnTheMainThread() throws Exception {
        LocalWeb.reply("/data", 200, "ok", false);
        // The array lets the lambda hand both the response and the thread it ran on back to the
        // test.
        Object[] got = new Object[2];
        new AsyncHttpRequest(output -> {
            got[0] = output;
            got[1] = Thread.currentThread();
        }).execute(HttpRequest.construct(URL, HttpMethod.GET, null));
        // await idles the main looper, which is where the delegate is posted. Without that idling
        // the callback would never run.
        assertTrue(LocalWeb.await(() -> got[0] != null));
        assertEquals("ok\n", ((HttpResponse) got[0]).getContent());
        assertSame(Looper.getMainLooper().getThread(), got[1]);
    }
}
