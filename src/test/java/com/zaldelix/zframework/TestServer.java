/*
 * Serves HTTP or HTTPS on a free loopback port from the JDK's built-in server. handle runs on the
 * server's own threads, and the fields are volatile so the test thread sees what a request
 * recorded and the server sees what the test set. Each request records its method, headers and
 * body before the answer is sent, so a caller's synchronous request leaves them readable. close
 * stops the server at once.
 */
package com.zaldelix.zframework;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;

/**
 * A small HTTP server on the loopback address, over TLS when given a context; it keeps the last
 * request and answers every request with the status and body a test sets, or 401 when it asks
 * for an Authorization header that the request does not carry.
 */
class TestServer implements HttpHandler, Closeable {
    private final HttpServer server;
    volatile int status = 200;
    volatile String answer = "hello";
    volatile boolean gzip = false;
    volatile String expectedAuthorization;
    volatile String method;
    volatile String contentType;
    volatile String authorization;
    volatile String body;

    TestServer(SSLContext tls) throws IOException {
        // Port 0 lets the system pick a free port, which url() then reads back.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (tls == null) {
            // A backlog of 0 leaves the queue length to the system.
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        // One context for "/" catches every path.
        server.createContext("/", this);
        server.start();
    }

    String url() {
        // HTTPS uses the host name "localhost" so it matches the name the test certificate
        // carries.
        return (server instanceof HttpsServer ? "https://localhost:" : "http://127.0.0.1:") + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // The whole body is read before answering; readAll stops at the stream's end.
        body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(packed);
            zip.write(out);
            // Closing the GZIP stream writes its trailer, which must happen before the bytes are
            // taken.
            zip.close();
            out = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        // With no expected header every request is allowed; a refused one still gets the body,
        // with status 401.
        boolean allowed = expectedAuthorization == null || expectedAuthorization.equals(authorization);
        exchange.sendResponseHeaders(allowed ? status : 401, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
