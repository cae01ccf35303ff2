/*
 * Part of the backend stand-in (see BackendServer): the pickers' look-ups over data.json. cities:
 * the hot cities and every city grouped by first letter; districts: a city's districts;
 * addrsearch: a city's communities whose name or address holds the keyword, nearest first when
 * the app sends its location; getcompany: a city's company names holding the keyword.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Pickers {

    private Pickers() {
    }

    static void register() {
        BackendServer.register(BackendServer.API + "cities", r -> {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonElement city : BackendServer.data().getAsJsonArray("cities")) {
                all.add(city.getAsJsonObject());
            }
            // 按首字母分组（稳定排序，同组保持数据中的顺序）
            all.sort(Comparator.comparing(c -> c.get("first_letter").getAsString()));
            JsonArray hot = new JsonArray();
            JsonArray sorted = new JsonArray();
            for (JsonElement id : BackendServer.data().getAsJsonArray("hot_cities")) {
                JsonObject city = city(id.getAsString());
                if (city != null) {
                    hot.add(city);
                }
            }
            all.forEach(sorted::add);
            JsonObject data = new JsonObject();
            data.add("hot_cities", hot);
            data.add("all_cities", sorted);
            return Response.ok(data);
        });
        BackendServer.register(BackendServer.API + "districts", r -> Response.ok(ofCity("districts", r.param("city_id"))));
        BackendServer.register(BackendServer.API + "addrsearch", Pickers::searchCommunity);
        BackendServer.register(BackendServer.API + "getcompany", r -> {
            String keyword = r.param("company").trim();
            JsonArray names = new JsonArray();
            for (JsonElement name : ofCity("companies", r.param("city_id"))) {
                if (!keyword.isEmpty() && name.getAsString().contains(keyword)) {
                    names.add(name);
                }
            }
            JsonObject data = new JsonObject();
            data.add("company_list", names);
            return Response.ok(data);
        });
    }

    /** The city with this id, or null. */
    static JsonObject city(String id) {
        for (JsonElement city : BackendServer.data().getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("id").getAsString().equals(id)) {
                return city.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list under data.json's key for this city, empty for a city that has none. */
    static JsonArray ofCity(String key, String cityId) {
        JsonElement list = BackendServer.data().getAsJsonObject(key).get(cityId);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static Response searchCommunity(Request r) {
        String keyword = r.param("community").trim();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : ofCity("communities", r.param("city_id"))) {
            JsonObject c = e.getAsJsonObject();
            if (!keyword.isEmpty() && (c.get("community").getAsString().contains(keyword)
                    || c.get("community_addr").getAsString().contains(keyword))) {
                found.add(c);
            }
        }
        String[] here = r.param("location").split(",");
        if (here.length == 2) {
            double lat = Double.parseDouble(here[0]), lng = Double.parseDouble(here[1]);
            found.sort(Comparator.comparingDouble(c -> {
                String[] at = c.get("location").getAsString().split(",");
                double dLat = Double.parseDouble(at[0]) - lat;
                double dLng = (Double.parseDouble(at[1]) - lng) * Math.cos(Math.toRadians(lat));
                return dLat * dLat + dLng * dLng;
            }));
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : found) {
            JsonObject info = new JsonObject();
            info.add("community", c.get("community"));
            info.add("community_addr", c.get("community_addr"));
            list.add(info);
        }
        return Response.ok(list);
    }
}
