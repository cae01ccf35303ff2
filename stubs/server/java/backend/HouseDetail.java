/*
 * Part of the backend stand-in (see BackendServer): the house detail that HomeDetailAct shows. The
 * page /house/<id> and user/getlanlord (the landlord, and has_login: whether the asking device is
 * logged in) read data.json "house_detail"; order/prebook checks and stores a viewing booking of
 * the logged-in user, which then shows on the user's orders page (Pages). /showings is the viewing
 * agreement; the landlords' picture is served from stubs/server/house at /house/img/.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HouseDetail {
    /** the stored bookings: user, house_id, given_time */
    private static final List<String[]> BOOKINGS = new CopyOnWriteArrayList<String[]>();

    private HouseDetail() {
    }

    static void register() {
        BackendServer.register("/house/", HouseDetail::page);
        BackendServer.register("/house/img/", r -> {
            String name = r.path.substring("/house/img/".length());
            Path file = Paths.get("stubs/server/house", name);
            return name.matches("[\\w-]+\\.png") && Files.isRegularFile(file)
                    ? Response.file(Files.readAllBytes(file), "image/png") : Response.status(404, "no such file");
        });
        BackendServer.register("/showings", r -> Pages.page("看房协议", "<h3>看房协议</h3>"
                + "<p>1. 预约成功后，房东将按约定的时间带您看房。</p>"
                + "<p>2. 如需改期，请提前与房东联系。</p>"
                + "<p>3. 看房过程中请爱护房屋及室内设施。</p>"));
        BackendServer.register(BackendServer.API + "user/getlanlord", HouseDetail::landlord);
        BackendServer.register(BackendServer.API + "order/prebook", HouseDetail::prebook);
    }

    private static JsonObject house(String id) {
        JsonObject houses = BackendServer.data().getAsJsonObject("house_detail");
        JsonElement house = id == null ? null : houses.get(id);
        return house == null ? null : house.getAsJsonObject();
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static Response page(Request r) {
        JsonObject house = house(r.path.substring("/house/".length()));
        if (house == null) {
            return Response.status(404, "no such house");
        }
        StringBuilder body = new StringBuilder("<h3>").append(Pages.escape(text(house, "title"))).append("</h3>");
        String[][] rows = { { "租金", "rent", " 元/月" }, { "户型", "house_type", "" }, { "面积", "floor_space", " ㎡" },
                { "小区", "community", "" }, { "地址", "address", "" }, { "描述", "desc", "" } };
        for (String[] row : rows) {
            body.append("<p>").append(row[0]).append("：").append(Pages.escape(text(house, row[1]))).append(row[2])
                    .append("</p>");
        }
        return Pages.page(Pages.escape(text(house, "title")), body.toString());
    }

    private static Response landlord(Request r) {
        JsonObject house = house(r.param("id"));
        if (house == null) {
            return Response.fail(404, "房源不存在");
        }
        JsonObject landlord = house.getAsJsonObject("landlord").deepCopy();
        landlord.addProperty("has_login", r.user() == null ? "0" : "1");
        return Response.ok(landlord);
    }

    private static Response prebook(Request r) {
        String user = r.user();
        if (user == null) {
            return Response.fail(401, "请先登录");
        }
        JsonObject in = r.json();
        String houseId = text(in, "house_id");
        String time = text(in, "given_time");
        JsonObject house = house(houseId);
        if (house == null) {
            return Response.fail(404, "房源不存在");
        }
        if (time.isEmpty()) {
            return Response.fail(400, "请选择看房时间");
        }
        BOOKINGS.add(new String[] { user, houseId, time });
        Pages.addOrder(user, Pages.escape("看房预约：" + text(house, "title") + "，" + time));
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("message", "预约成功，房东会尽快与您联系");
        json.addProperty("data", String.valueOf(BOOKINGS.size()));
        return Response.json(json);
    }
}
