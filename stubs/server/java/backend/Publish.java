/*
 * Part of the backend stand-in (see BackendServer): publishing a house. "house" answers a city's
 * option lists from data.json ("publish") and, for a stored house of the user, the house itself;
 * "upload/image" keeps an uploaded picture (Uploads) and answers its URL; "house/bdhouse" checks a
 * house against the options, stores it (or updates the user's house for a bdhouse_id) and answers
 * the page that follows, served under /bdhouse/<id>.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Publish {
    private static final Map<String, JsonObject> HOUSES = new ConcurrentHashMap<String, JsonObject>();
    private static final AtomicInteger IDS = new AtomicInteger(1000);

    private Publish() {
    }

    static void register() {
        BackendServer.register(BackendServer.API + "house", Publish::options);
        BackendServer.register(BackendServer.API + "upload/image", r -> r.files.get("file") == null
                ? Response.fail(400, "请选择图片") : Response.ok(Uploads.save(r.files.get("file"))));
        BackendServer.register(BackendServer.API + "house/bdhouse", Publish::store);
        BackendServer.register("/bdhouse/", Publish::page);
    }

    private static JsonObject publish() {
        return BackendServer.data().getAsJsonObject("publish");
    }

    private static JsonObject city(String cityId) {
        JsonObject cities = publish().getAsJsonObject("cities");
        return cities.has(cityId) ? cities.getAsJsonObject(cityId) : null;
    }

    /** The user's stored house, or null. */
    private static JsonObject house(String id, String user) {
        JsonObject house = id == null ? null : HOUSES.get(id);
        return house != null && house.get("owner").getAsString().equals(user) ? house : null;
    }

    private static Response options(Request r) {
        JsonObject city = city(r.param("city_id"));
        if (city == null) {
            return Response.fail(404, "暂不支持该城市");
        }
        JsonObject data = new JsonObject();
        data.add("areas", city.get("areas"));
        JsonObject none = new JsonObject();
        none.addProperty("subway_id", "0");
        none.addProperty("name", "不限");
        none.add("stations", new JsonArray());
        JsonArray subway = new JsonArray();
        subway.add(none);
        subway.addAll(city.getAsJsonArray("subway"));
        data.add("subway", subway);
        for (String key : new String[] { "rent_type", "fit_type", "toward", "restriction" }) {
            data.add(key, publish().get(key));
        }
        String bdhouseId = r.param("bdhouse_id");
        if (!bdhouseId.isEmpty() && !"0".equals(bdhouseId)) {
            JsonObject house = house(bdhouseId, r.user());
            if (house == null) {
                return Response.fail(404, "房源不存在");
            }
            data.add("bd_house_info", house);
        }
        return Response.ok(data);
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
    }

    /** The entry of list whose idKey is id, or null. */
    private static JsonObject find(JsonArray list, String idKey, String id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get(idKey).getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasImages(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonArray() && json.getAsJsonArray(key).size() > 0;
    }

    private static Response store(Request r) {
        String user = r.user();
        if (user == null) {
            return Response.fail(401, "请先登录");
        }
        JsonObject in = r.json();
        JsonObject city = city(text(in, "city_id"));
        if (city == null) {
            return Response.fail(400, "城市不正确");
        }
        String[][] images = { { "images", "请上传房源照片" }, { "house_property", "请上传购房合同/房产证" },
                { "rent_contract", "请上传租赁合同" } };
        for (String[] group : images) {
            if (!hasImages(in, group[0])) {
                return Response.fail(400, group[1]);
            }
        }
        String[][] fields = { { "community", "请输入小区名称" }, { "address", "请输入地址" }, { "floor", "请输入楼层" },
                { "floor_space", "请输入房屋面积" } };
        for (String[] field : fields) {
            if (text(in, field[0]).isEmpty()) {
                return Response.fail(400, field[1]);
            }
        }
        if (!text(in, "floor_space").matches("\\d+(\\.\\d+)?")) {
            return Response.fail(400, "房屋面积不正确");
        }
        JsonObject district = find(city.getAsJsonArray("areas"), "district_id", text(in, "district_id"));
        if (district == null) {
            return Response.fail(400, "请选择房屋区域");
        }
        String areaName = district.get("name").getAsString();
        if (!text(in, "area_id").isEmpty()) {
            JsonObject area = find(district.getAsJsonArray("area"), "area_id", text(in, "area_id"));
            if (area == null) {
                return Response.fail(400, "请选择房屋区域");
            }
            areaName += " " + area.get("area_name").getAsString();
        }
        String subwayName = "不限";
        String subwayId = text(in, "subway_id");
        if (!subwayId.isEmpty() && !"0".equals(subwayId)) {
            subwayName = null;
            for (JsonElement line : city.getAsJsonArray("subway")) {
                JsonObject station = find(line.getAsJsonObject().getAsJsonArray("stations"), "station_id", subwayId);
                if (station != null) {
                    subwayName = line.getAsJsonObject().get("name").getAsString() + " " + station.get("station_name").getAsString();
                }
            }
            if (subwayName == null) {
                return Response.fail(400, "地铁站不正确");
            }
        }
        JsonObject rentType = find(publish().getAsJsonArray("rent_type"), "type_code", text(in, "rent_type"));
        JsonObject houseType = rentType == null ? null
                : find(rentType.getAsJsonArray("options"), "house_type", text(in, "house_type"));
        if (houseType == null) {
            return Response.fail(400, "请选择户型");
        }
        JsonObject fitType = find(publish().getAsJsonArray("fit_type"), "id", text(in, "fit_type"));
        if (fitType == null) {
            return Response.fail(400, "请选择装修情况");
        }
        JsonObject toward = find(publish().getAsJsonArray("toward"), "id", text(in, "toward"));
        if (toward == null) {
            return Response.fail(400, "请选择房屋朝向");
        }

        String id = text(in, "bdhouse_id");
        if (!id.isEmpty() && !"0".equals(id)) {
            if (house(id, user) == null) {
                return Response.fail(404, "房源不存在");
            }
        } else {
            id = String.valueOf(IDS.incrementAndGet());
        }
        JsonObject house = new JsonObject();
        house.addProperty("id", id);
        house.addProperty("owner", user);
        house.addProperty("province_id", city.get("province_id").getAsString());
        for (String key : new String[] { "city_id", "paymonth_id", "community", "address", "floor", "floor_space",
                "district_id", "area_id", "rent_type", "house_type", "fit_type", "toward" }) {
            house.addProperty(key, text(in, key));
        }
        house.addProperty("area_name", areaName);
        house.addProperty("subway_id", subwayId.isEmpty() ? "0" : subwayId);
        house.addProperty("subway_name", subwayName);
        house.addProperty("rent_type_name", rentType.get("type_label").getAsString());
        house.addProperty("house_type_name", houseType.get("house_type_label").getAsString());
        house.addProperty("fit_type_name", fitType.get("name").getAsString());
        house.addProperty("toward_name", toward.get("name").getAsString());
        for (String key : new String[] { "images", "house_property", "rent_contract", "other_contract" }) {
            house.add(key, hasImages(in, key) ? in.get(key) : new JsonArray());
        }
        HOUSES.put(id, house);
        JsonObject data = new JsonObject();
        data.addProperty("url", BackendServer.HOST + "/bdhouse/" + id);
        return Response.ok(data);
    }

    /** The page after publishing: the stored house, and the link back to the app's root. */
    private static Response page(Request r) {
        JsonObject house = HOUSES.get(r.path.substring("/bdhouse/".length()));
        if (house == null) {
            return Response.status(404, "no such page");
        }
        return Response.html("<html><head><title>发布成功</title></head><body><h3>房源已提交</h3><p>"
                + text(house, "community") + " " + text(house, "area_name") + " " + text(house, "rent_type_name") + " "
                + text(house, "house_type_name") + " " + text(house, "floor_space") + "㎡ 地铁：" + text(house, "subway_name") + "</p>"
                + "<a href=\"/bdhouse/rob?go_root=1\">完成</a></body></html>");
    }
}
