/*
 * Part of the backend stand-in (see BackendServer): the main screen's services. newversion compares
 * the app's version with the latest in data.json (app_version) and points at the package the
 * stand-in serves under /download/; wxshareconfig answers the share text (share) with the app's
 * icon, served under /static/; user/icon names the IM users it knows (im_users and the user logged
 * in on the device, with the avatar uploaded); savecontacts keeps the contacts a logged-in user posts.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MainServices {
    /** user → the contacts last posted */
    private static final Map<String, JsonArray> CONTACTS = new ConcurrentHashMap<String, JsonArray>();

    private MainServices() {
    }

    static void register() {
        BackendServer.register(BackendServer.API + "newversion", MainServices::newVersion);
        BackendServer.register("/download/", MainServices::download);
        BackendServer.register("/static/share_icon.png", r ->
                Response.file(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")), "image/png"));
        BackendServer.register(BackendServer.API + "wxshareconfig", r -> {
            JsonObject share = BackendServer.data().getAsJsonObject("share").deepCopy();
            share.addProperty("icon", BackendServer.HOST + "/static/share_icon.png");
            return Response.ok(share);
        });
        BackendServer.register(BackendServer.API + "user/icon", MainServices::userInfos);
        BackendServer.register(BackendServer.API + "savecontacts", MainServices::saveContacts);
    }

    private static Response newVersion(Request request) {
        String version = request.param("version");
        if (version.isEmpty()) {
            return Response.fail(1, "缺少 version");
        }
        JsonObject latest = BackendServer.data().getAsJsonObject("app_version");
        String newest = latest.get("latest").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("hasnew", compare(version, newest) < 0 ? "1" : "0");
        data.addProperty("force_update", compare(version, latest.get("min_supported").getAsString()) < 0 ? "1" : "0");
        data.addProperty("version", newest);
        data.addProperty("url", BackendServer.HOST + "/download/" + latest.get("file").getAsString());
        return Response.ok(data);
    }

    /** The latest package: an archive naming its version. */
    private static Response download(Request request) throws Exception {
        JsonObject latest = BackendServer.data().getAsJsonObject("app_version");
        if (!request.path.equals("/download/" + latest.get("file").getAsString())) {
            return Response.status(404, "no such file");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive holds only a version.txt entry and no Android manifest, classes or
        // signature, so an Android installer will not install it despite the package-archive type;
        // only its versionName line can be read back.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionName=" + latest.get("latest").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return Response.file(bytes.toByteArray(), "application/vnd.android.package-archive");
    }

    private static Response userInfos(Request request) {
        JsonArray users = BackendServer.data().getAsJsonArray("im_users").deepCopy();
        String user = request.user();
        if (user != null) {
            JsonObject me = new JsonObject();
            me.addProperty("user_id", user);
            String mobile = user.substring(1);
            me.addProperty("name", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : user);
            me.addProperty("portrait", Objects.toString(Avatar.of(user), ""));
            users.add(me);
        }
        return Response.ok(users);
    }

    private static Response saveContacts(Request request) {
        String user = request.user();
        if (user == null) {
            return Response.fail(401, "请先登录");
        }
        JsonArray contacts;
        try {
            contacts = JsonParser.parseString(request.param("contacts")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Response.fail(1, "contacts 须为数组");
        }
        for (JsonElement contact : contacts) {
            if (!contact.isJsonObject() || !contact.getAsJsonObject().has("mobile")) {
                return Response.fail(1, "联系人缺少 mobile");
            }
        }
        CONTACTS.put(user, contacts);
        JsonObject data = new JsonObject();
        data.addProperty("count", contacts.size());
        return Response.ok(data);
    }

    /** Compares dotted versions part by part; a missing or non-numeric part counts as 0. */
    static int compare(String left, String right) {
        String[] a = left.split("\\."), b = right.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
