/*
 * Part of the backend stand-in (see BackendServer): contracts. house/uploadhouse keeps the
 * landlord's contract pictures for a house (a JSON POST stores them, under the paymonth_id for a
 * new listing without a house id or with "0"; a form POST with house_id answers what is stored);
 * house/uploadcontract answers an order's contract (the terms under "contracts" in data.json, the
 * pictures the landlord stored for its house, and what the tenant confirmed) and stores the
 * tenant's confirmation (a JSON POST). Both need a logged-in device, and their JSON POSTs, which
 * carry identity documents, come over TLS only.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Contracts {
    /** house id (or "paymonth:" and the paymonth_id) → the stored UploadHouseContractEntity fields */
    private static final Map<String, JsonObject> HOUSES = new ConcurrentHashMap<String, JsonObject>();
    /** order id → what the tenant confirmed */
    private static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<String, JsonObject>();

    private static final String[][] HOUSE_GROUPS = { { "images", "请上传房源及公司照片" },
            { "rent_images", "请上传租户租房合同" }, { "fenqi_images", "请上传分期合同" },
            { "id_number_images", "请上传租户身份证正反面" } };
    private static final String CHINESE = "[\\u4e00-\\u9fa5]+";
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";

    private Contracts() {
    }

    static void register() {
        BackendServer.register(BackendServer.API + "house/uploadhouse", Contracts::house);
        BackendServer.register(BackendServer.API + "house/uploadcontract", Contracts::order);
        BackendServer.register("/contract/uploaded", r -> Response.html("<html><head><title>上传成功</title></head><body>"
                + "<p>" + (r.param("house_id").isEmpty() ? "月付订单 " + escape(r.param("paymonth_id"))
                : "房源 " + escape(r.param("house_id"))) + " 的合同已上传，等待审核</p>"
                + "<a href=\"quzufang://rob?go_root=1\">完成</a></body></html>"));
    }

    private static boolean isJson(Request r) {
        String type = r.header("Content-Type");
        return type != null && type.startsWith("application/json");
    }

    private static Response house(Request r) {
        if (r.user() == null) {
            return Response.fail(401, "请先登录");
        }
        if (!isJson(r)) {
            String houseId = r.param("house_id");
            JsonObject stored = HOUSES.get(houseId);
            JsonObject answer = stored != null ? stored.deepCopy() : new JsonObject();
            if (stored == null) {
                answer.addProperty("house_id", houseId);
                answer.addProperty("paymonth_id", r.param("paymonth_id"));
            }
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
            return Response.json(answer);
        }
        if (!r.secure()) {
            return Response.fail(403, "请通过 HTTPS 上传");
        }
        JsonObject json = r.json();
        String houseId = text(json, "house_id");
        String paymonthId = text(json, "paymonth_id");
        boolean noHouse = houseId.isEmpty() || "0".equals(houseId);
        if (noHouse && paymonthId.isEmpty()) {
            return Response.fail(400, "缺少房源");
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("house_id", houseId);
        stored.addProperty("paymonth_id", paymonthId);
        stored.addProperty("city_id", text(json, "city_id"));
        for (String[] group : HOUSE_GROUPS) {
            JsonArray images = images(json, group[0]);
            if (images.size() == 0) {
                return Response.fail(400, group[1]);
            }
            stored.add(group[0], images);
        }
        HOUSES.put(noHouse ? "paymonth:" + paymonthId : houseId, stored);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "上传成功");
        answer.addProperty("data", BackendServer.HOST + "/contract/uploaded?" + (noHouse ? "paymonth_id=" + Sessions.encode(paymonthId)
                : "house_id=" + Sessions.encode(houseId)));
        return Response.json(answer);
    }

    private static Response order(Request r) {
        if (r.user() == null) {
            return Response.fail(401, "请先登录");
        }
        String orderId = isJson(r) ? text(r.json(), "order_id") : r.param("order_id");
        JsonElement terms = BackendServer.data().getAsJsonObject("contracts").get(orderId);
        if (terms == null) {
            return Response.fail(404, "订单不存在");
        }
        JsonObject contract = terms.getAsJsonObject().deepCopy();
        if (!isJson(r)) {
            JsonObject house = HOUSES.get(text(contract, "house_id"));
            contract.add("contract_images", house != null ? house.get("rent_images") : new JsonArray());
            contract.add("id_number_images", house != null ? house.get("id_number_images") : new JsonArray());
            JsonObject confirmed = ORDERS.get(orderId);
            if (confirmed != null) {
                for (Map.Entry<String, JsonElement> entry : confirmed.entrySet()) {
                    contract.add(entry.getKey(), entry.getValue());
                }
            }
            contract.addProperty("order_id", orderId);
            contract.addProperty("rate", contract.get("rate").toString());
            return Response.ok(contract);
        }
        if (!r.secure()) {
            return Response.fail(403, "请通过 HTTPS 上传");
        }
        JsonObject json = r.json();
        String error = null;
        if (images(json, "contract_images").size() == 0) {
            error = "请上传合同照片";
        } else if (images(json, "id_number_images").size() == 0) {
            error = "请上传身份证照片";
        } else if (!text(json, "contact").matches(CHINESE)) {
            error = "请确保紧急联系人为中文信息";
        } else if (!text(json, "contact_mobile").matches("1\\d{10}")) {
            error = "请输入有效的联系人电话";
        } else if (!text(json, "contact_relation").matches(CHINESE)) {
            error = "请确保与紧急联系人关系为中文信息";
        } else if (!text(json, "rent_at").matches(DATE) || !text(json, "payment_at").matches(DATE)) {
            error = "请选择起租日期";
        } else if (json.has("fenqi") && !contract.getAsJsonObject("rate").has(text(json, "fenqi"))) {
            error = "请选择分期";
        }
        if (error != null) {
            return Response.fail(400, error);
        }
        JsonObject confirmed = new JsonObject();
        for (String key : new String[] { "contract_images", "id_number_images" }) {
            confirmed.add(key, images(json, key));
        }
        for (String key : new String[] { "contact", "contact_mobile", "contact_relation", "rent_at", "payment_at", "fenqi" }) {
            if (json.has(key)) {
                confirmed.addProperty(key, text(json, key));
            }
        }
        ORDERS.put(orderId, confirmed);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "提交成功");
        return Response.json(answer);
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The non-blank strings of an array field, or none. */
    private static JsonArray images(JsonObject json, String key) {
        JsonArray images = new JsonArray();
        JsonElement value = json.get(key);
        if (value != null && value.isJsonArray()) {
            for (JsonElement image : value.getAsJsonArray()) {
                if (image.isJsonPrimitive() && !image.getAsString().trim().isEmpty()) {
                    images.add(image.getAsString());
                }
            }
        }
        return images;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
