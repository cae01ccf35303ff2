/* Part of the backend stand-in (see BackendServer): uploaded files, kept in memory and served back at /uploads/<n>. */
package backend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Uploads {
    private static final List<byte[]> FILES = new CopyOnWriteArrayList<byte[]>();

    private Uploads() {
    }

    static void register() {
        BackendServer.register("/uploads/", r -> {
            int n = Integer.parseInt(r.path.substring("/uploads/".length()).replaceAll("\\D.*", ""));
            return n < FILES.size() ? Response.file(FILES.get(n), "image/jpeg") : Response.status(404, "no such file");
        });
    }

    /** Keeps the file and answers the URL it is served at. */
    public static synchronized String save(byte[] bytes) {
        FILES.add(bytes);
        return BackendServer.HOST + "/uploads/" + (FILES.size() - 1) + ".jpg";
    }
}
