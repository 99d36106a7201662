/*
 * Stand-in for the SDK's server, which these machines cannot reach: a small HTTP server on
 * the loopback address, on a port that the OS picks. It is started by its constructor and
 * stopped by stop(). It is not shipped; it serves the tests and the example.
 *
 * ECHO_PATH answers a POST with the JSON that it was sent: a text/plain body is first
 * decrypted with CryptoUtils.decrypt, as NetworkHelper.postJson encrypted it; an
 * application/json body is answered as it came.
 * CHECK_TOKEN_PATH always refuses the token: it answers with empty data.
 */
package sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import sdk.network.CryptoUtils;

public final class SdkServer {

    public static final String ECHO_PATH = "/echo";
    public static final String CHECK_TOKEN_PATH = "/checkToken";

    private final HttpServer server;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ECHO_PATH, this::echo);
        server.createContext(CHECK_TOKEN_PATH, exchange -> {
            readBody(exchange);
            answer(exchange, 200, "{\"data\":\"\"}");
        });
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void echo(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("text/plain")) {
            String json = CryptoUtils.decrypt(body);
            if (json == null) {
                answer(exchange, 400, "");
            } else {
                answer(exchange, 200, json);
            }
        } else {
            answer(exchange, 200, body);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
