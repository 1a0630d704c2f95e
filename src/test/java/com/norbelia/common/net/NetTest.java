/*
 * Runs the HTTP helpers against an embedded JDK HttpServer on a loopback port chosen per test,
 * started before and stopped after each one. The server has an echo path that honours gzip request
 * bodies and a path that breaks off mid-response, so doPost's success, missing-path and failure
 * outcomes can all be checked. The rest covers network availability through the shadow
 * ConnectivityManager and round trips through Base64 and Crypto.
 */
package com.norbelia.common.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.norbelia.common.utils.NetworkUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private HttpServer mServer;

    /**
     * A loopback server that answers each POST with "got:" and the body it read, unzipped when the
     * request says gzip.
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort();
        // a backlog of 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            // Only a request that declares gzip is unzipped, so the plain and gzipped calls below
            // both echo readable text.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            // The body is decoded and encoded again with GBK, so the echo reaches the client in
            // that charset.
            byte[] body = ("got:" + new String(in.readAllBytes(), "gbk")).getBytes("gbk");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A response length of 0 means chunked transfer; after one line the handler throws, so the
        // response ends without its closing chunk and the client sees a broken stream.
        mServer.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("got:part\n".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void postsPlainAndGzipped() throws Exception {
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/echo";
        assertEquals("got:a=1&b=文件", HttpUtils.doPost(mApp, url, "a=1&b=文件", false));
        assertEquals("got:a=2", HttpUtils.doPost(mApp, url, "a=2", true));
        // No context is registered for /none, so the server answers with an error status and
        // doPost gives null rather than throwing.
        assertNull(HttpUtils.doPost(mApp, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/none", "a=3", false));
        // A response cut off partway surfaces as an IOException, unlike the missing path above.
        assertThrows(IOException.class, () -> HttpUtils.doPost(mApp, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/cut", "a=4", false));
    }

    @Test
    public void networkAvailabilityFollowsTheActiveNetwork() {
        assertTrue(HttpUtils.isNetworkAvailable(mApp));
        assertTrue(NetworkUtils.get(mApp).isNetworkAvailable());
        // With no active network info, both availability checks turn false.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(HttpUtils.isNetworkAvailable(mApp));
        assertFalse(NetworkUtils.get(mApp).isNetworkAvailable());
    }

    @Test
    public void base64AndCryptoRoundTrip() throws Exception {
        assertEquals("aGVsbG8=", Base64.encode("hello".getBytes()));
        assertEquals("hello", new String(Base64.decode("aGVsbG8=")));
        // Only the round trip is checked, and that the ciphertext differs from the plain text,
        // which includes non-ASCII characters.
        Crypto crypto = new Crypto("abcdefgh");
        String secret = crypto.encrypt("文件 file");
        assertNotEquals("文件 file", secret);
        assertEquals("文件 file", crypto.decrypt(secret));
    }
}
