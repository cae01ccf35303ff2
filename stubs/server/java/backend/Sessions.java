/*
 * Part of the backend stand-in (see BackendServer): logins. The app's many hosts can't share one
 * cookie, so a login binds to the device_id cookie that the app sends with every request; the
 * login page (/i/login or /user/login, on any host) logs the device in and sends the page to
 * quzufang://login_suc?token=… and ends that user's sessions on other devices; the logout page ends
 * the device's session and answers the logged-out mine page. A token is "<user>.<secret>", which
 * the IM stand-in reads the user from.
 */
package backend;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Sessions {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** device id → token */
    private static final Map<String, String> DEVICES = new ConcurrentHashMap<String, String>();

    private Sessions() {
    }

    static void register() {
        BackendServer.register("/i/login", Sessions::login);
        BackendServer.register("/user/login", Sessions::login);
        BackendServer.register("/i/logout", Sessions::logout);
        BackendServer.register(BackendServer.API + "push/getanytoken", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("user_id", "guest" + Math.abs(RANDOM.nextInt()));
            data.addProperty("token", encode(newToken(data.get("user_id").getAsString())));
            return Response.ok(data);
        });
        BackendServer.register(BackendServer.API + "push/gettoken", r -> {
            String token = DEVICES.get(String.valueOf(r.deviceId()));
            return token == null ? Response.fail(401, "请先登录") : Response.ok(encode(token));
        });
    }

    /** The user logged in on the request's device, or named by its auth_token, or null. */
    static String userOf(Request request) {
        String token = DEVICES.get(String.valueOf(request.deviceId()));
        if (token == null && !request.param("auth_token").isEmpty() && DEVICES.containsValue(request.param("auth_token"))) {
            token = request.param("auth_token");
        }
        return token == null ? null : token.substring(0, token.indexOf('.'));
    }

    /** GET shows the form; POST with a mobile number logs the device in as that user. */
    private static Response login(Request request) {
        String mobile = request.param("mobile");
        if (!"POST".equals(request.method) || !mobile.matches("1\\d{10}")) {
            return Response.html("<html><head><title>登录</title></head><body><form method=\"post\" action=\"/i/login\">"
                    + "<input name=\"mobile\" placeholder=\"手机号\"/><input name=\"password\" type=\"password\"/>"
                    + "<button>登录</button></form></body></html>");
        }
        String token = newToken("u" + mobile);
        DEVICES.values().removeIf(other -> other.startsWith("u" + mobile + "."));
        DEVICES.put(String.valueOf(request.deviceId()), token);
        return Response.redirect("quzufang://login_suc?token=" + encode(token));
    }

    private static Response logout(Request request) {
        DEVICES.remove(String.valueOf(request.deviceId()));
        return Pages.home(request);
    }

    private static String newToken(String user) {
        return user + "." + Long.toHexString(RANDOM.nextLong());
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
