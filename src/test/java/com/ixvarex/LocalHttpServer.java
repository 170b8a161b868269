package com.ixvarex;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A local HTTP server for codes the image server stand-in never sends: every request gets the
 * code and body set here, after hold is released when one is set; the last request is kept.
 */
class LocalHttpServer implements AutoCloseable {
    final HttpServer server;
    volatile int code = 200;
    volatile String body = "{}";
    volatile CountDownLatch hold;
    volatile Headers lastHeaders;
    volatile String lastUri;

    LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastHeaders = exchange.getRequestHeaders();
            lastUri = exchange.getRequestURI().toString();
            try {
                if (hold != null) {
                    hold.await(5, TimeUnit.SECONDS);
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
    }

    String gateway() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        if (hold != null) {
            hold.countDown();
        }
        server.stop(0);
    }
}
