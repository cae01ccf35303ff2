/* Part of the backend stand-in (see BackendServer): an answer in the app's JSON shape (code 0 is OK, message, data), a page, a redirect or a file. */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Response {
    private static final Gson GSON = new Gson();

    private final int status;
    private final String type;
    private final byte[] body;
    private String location;

    private Response(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** code 0 with the data, as the app's entities read it. */
    public static Response ok(Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("message", "ok");
        json.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json(json);
    }

    /** A refusal in the app's shape, such as 401 when the device is not logged in. */
    public static Response fail(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json(json);
    }

    public static Response json(JsonObject json) {
        return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Response html(String html) {
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Response file(byte[] bytes, String type) {
        return new Response(200, type, bytes);
    }

    public static Response redirect(String location) {
        Response response = new Response(302, "text/plain", new byte[0]);
        response.location = location;
        return response;
    }

    public static Response status(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void send(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
