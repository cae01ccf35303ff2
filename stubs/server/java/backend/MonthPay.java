/*
 * Part of the backend stand-in (see BackendServer): the month-pay application. orderapply gives the
 * rent terms, a description computed from the amount and term, and the logged-in user's latest
 * order; ordersubmit (a logged-in device only) checks the form, stores or updates the order and
 * answers the order page's address, which /i/monthpay/<oid> serves to its owner with the link that
 * modifies it; a new order is listed on its owner's orders page (Pages), and the order page last
 * shown is the one orderapply answers.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MonthPay {
    private static final String PAGE = "/i/monthpay/";
    private static final AtomicInteger IDS = new AtomicInteger(1000);
    /** oid → order (with its owner under "user") */
    private static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<String, JsonObject>();
    /** user → oid of the latest order */
    private static final Map<String, String> LATEST = new ConcurrentHashMap<String, String>();

    private MonthPay() {
    }

    static void register() {
        BackendServer.register(BackendServer.API + "orderapply", MonthPay::apply);
        BackendServer.register(BackendServer.API + "ordersubmit", MonthPay::submit);
        BackendServer.register(PAGE, MonthPay::page);
    }

    public static Response apply(Request r) {
        JsonObject data = new JsonObject();
        data.add("rent_type", BackendServer.data().get("rent_type"));
        data.addProperty("desc", desc(r.param("rent_pay"), r.param("rent_deadline")));
        String oid = r.user() == null ? null : LATEST.get(r.user());
        if (oid != null) {
            JsonObject info = ORDERS.get(oid).deepCopy();
            info.remove("user");
            data.add("order_info", info);
        }
        return Response.ok(data);
    }

    /** The term with this number of months, or null. */
    private static JsonObject term(String months) {
        for (JsonElement e : BackendServer.data().getAsJsonArray("rent_type")) {
            if (e.getAsJsonObject().get("rent_deadline").getAsString().equals(months)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String desc(String rentPay, String months) {
        JsonObject term = term(months);
        double total = number(rentPay);
        if (term == null || total <= 0) {
            return "选择租期并填写房租总额，即可申请<stag>月付房租</stag>。";
        }
        int n = term.get("rent_deadline").getAsInt();
        double rate = term.get("is_free").getAsString().equals("1") ? 0 : Double.parseDouble(term.get("rent_rate").getAsString());
        return String.format("房租总额 %.2f 元，%s，每月支付 <stag>%.2f</stag> 元（服务费率 %s）。",
                total, term.get("indexname").getAsString(), total * (1 + rate) / n, rate == 0 ? "免费" : term.get("rent_rate").getAsString());
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Response submit(Request r) {
        String user = r.user();
        if (user == null) {
            return Response.fail(401, "请先登录");
        }
        JsonObject form = r.json();
        String cityId = text(form, "city_id");
        JsonObject city = Pickers.city(cityId);
        JsonObject term = term(text(form, "rent_deadline"));
        JsonObject district = null;
        for (JsonElement e : Pickers.ofCity("districts", cityId)) {
            if (e.getAsJsonObject().get("district_id").getAsString().equals(text(form, "district_id"))) {
                district = e.getAsJsonObject();
            }
        }
        String error = number(text(form, "rent_pay")) <= 0 ? "请输入租金"
                : term == null ? "请选择租期"
                : !isDate(text(form, "payment_at")) ? "请选择房租支付日期"
                : city == null || district == null ? "请选择区域"
                : text(form, "community").isEmpty() ? "请选择小区"
                : text(form, "address").isEmpty() ? "请填写居住地址"
                : text(form, "truename").length() < 2 ? "请填写真实姓名"
                : !isIdNumber(text(form, "id_number")) ? "请填写正确的身份证号"
                : text(form, "company").isEmpty() ? "请填写公司名称"
                : !text(form, "recommend_mobile").isEmpty() && !text(form, "recommend_mobile").matches("1[3-9]\\d{9}") ? "请填写正确的推荐人手机号"
                : null;
        String oid = text(form, "oid");
        if (error == null && !oid.isEmpty() && (!ORDERS.containsKey(oid) || !user.equals(text(ORDERS.get(oid), "user")))) {
            error = "订单不存在";
        }
        if (error != null) {
            return Response.fail(1, error);
        }
        if (oid.isEmpty()) {
            oid = String.valueOf(IDS.incrementAndGet());
            Pages.addOrder(user, "<a href=\"" + BackendServer.HOST + PAGE + oid + "\">月付申请 " + oid + "</a>");
        }
        JsonObject order = new JsonObject();
        order.addProperty("user", user);
        order.addProperty("id", oid);
        order.add("my_rent_type", term);
        order.addProperty("rent_deadline", term.get("rent_deadline").getAsString());
        order.addProperty("rent_pay", number(text(form, "rent_pay")));
        for (String key : new String[] { "payment_at", "district_id", "community", "address", "truename", "id_number",
                "company", "recommend_mobile", "city_id" }) {
            order.addProperty(key, text(form, key));
        }
        order.addProperty("district_chs", text(district, "name"));
        order.addProperty("city_chs", text(city, "name"));
        // 认证（公司、身份证、支付宝）在这里没有对应的服务，都记为未认证
        order.addProperty("verifystatus", "0");
        order.addProperty("userverify", "0");
        order.addProperty("alipayverify", "0");
        ORDERS.put(oid, order);
        LATEST.put(user, oid);
        JsonObject data = new JsonObject();
        data.addProperty("url", BackendServer.HOST + PAGE + oid + "?refresh=1");
        return Response.ok(data);
    }

    /** The order page, for its owner. */
    private static Response page(Request r) {
        JsonObject order = ORDERS.get(r.path.substring(PAGE.length()));
        if (order == null || !text(order, "user").equals(r.user())) {
            return Response.status(404, "订单不存在");
        }
        LATEST.put(r.user(), text(order, "id"));
        StringBuilder html = new StringBuilder("<html><head><title>我的月付申请</title></head><body><h3>订单 ")
                .append(text(order, "id")).append("</h3><ul>");
        for (String key : new String[] { "city_chs", "district_chs", "community", "address", "truename", "company",
                "rent_pay", "payment_at" }) {
            html.append("<li>").append(escape(text(order, key))).append("</li>");
        }
        html.append("<li>").append(escape(order.getAsJsonObject("my_rent_type").get("indexname").getAsString()))
                .append("</li></ul><p><a href=\"quzufang://month_pay?order_id=").append(text(order, "id"))
                .append("\">修改申请</a></p></body></html>");
        return Response.html(html.toString());
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static boolean isDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            format.parse(text);
            return text.length() == 10;
        } catch (ParseException e) {
            return false;
        }
    }

    /** 18 digits (the last may be X) whose check digit matches. */
    private static boolean isIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
