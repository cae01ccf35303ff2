/*
 * Part of the backend stand-in (see BackendServer): the avatar upload that UploadAvatar posts
 * (multipart `file`, with the device's cookies). The picture is kept through Uploads as the
 * avatar of the user logged in on that device, and the URL it is served at is answered as data.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Avatar {
    /** user → URL of the avatar */
    private static final Map<String, String> AVATARS = new ConcurrentHashMap<String, String>();

    private Avatar() {
    }

    static void register() {
        BackendServer.register(BackendServer.API + "user/avatar", Avatar::upload);
    }

    public static Response upload(Request request) {
        String user = request.user();
        if (user == null) {
            return Response.fail(401, "请先登录");
        }
        byte[] file = request.files.get("file");
        if (file == null || file.length == 0) {
            return Response.fail(400, "请选择头像图片");
        }
        String url = Uploads.save(file);
        AVATARS.put(user, url);
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("message", "头像上传成功");
        json.addProperty("data", url);
        return Response.json(json);
    }

    /** The URL of the user's avatar, or null before one is uploaded. */
    public static String of(String user) {
        return AVATARS.get(user);
    }
}
