/*
 * Part of the backend stand-in (see BackendServer): the home page. mobindex answers the banners
 * (images served from stubs/server/home at /home/img/), news, a note made from the rent terms, the
 * rent terms themselves (data.json "rent_type") and the pay entry; gettip computes the service fee
 * and the monthly payment for an amount and a term.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class Home {

    private Home() {
    }

    static void register() {
        BackendServer.register(BackendServer.API + "mobindex", Home::index);
        BackendServer.register(BackendServer.API + "gettip", Home::tip);
        BackendServer.register("/home/img/", r -> {
            String name = r.path.substring("/home/img/".length());
            Path file = Paths.get("stubs/server/home", name);
            return name.matches("[\\w-]+\\.png") && Files.isRegularFile(file)
                    ? Response.file(Files.readAllBytes(file), "image/png") : Response.status(404, "no such file");
        });
    }

    private static Response index(Request request) {
        JsonObject home = BackendServer.data().getAsJsonObject("home");
        JsonArray types = BackendServer.data().getAsJsonArray("rent_type");
        StringBuilder note = new StringBuilder("房租按月付，房东照常按<stag>");
        StringBuilder fees = new StringBuilder();
        for (JsonElement element : types) {
            JsonObject type = element.getAsJsonObject();
            note.append(note.charAt(note.length() - 1) == '>' ? "" : "、").append(label(type));
            fees.append("，").append(label(type)).append("1".equals(type.get("is_free").getAsString()) ? "免服务费"
                    : "服务费 " + rate(type).movePointRight(2).stripTrailingZeros().toPlainString() + "%");
        }
        note.append("</stag>收全款").append(fees).append("。");
        JsonObject data = new JsonObject();
        data.add("banners", home.get("banners"));
        data.add("news", home.get("news"));
        data.addProperty("note", Sessions.encode(note.toString()));
        data.add("rent_type", types);
        data.add("list", home.get("list"));
        return Response.ok(data);
    }

    /** The fee is the amount times the term's rate; amount and fee are paid over the term's months. */
    private static Response tip(Request request) {
        JsonObject type = null;
        for (JsonElement element : BackendServer.data().getAsJsonArray("rent_type")) {
            if (element.getAsJsonObject().get("rent_deadline").getAsString().equals(request.param("rent_deadline"))) {
                type = element.getAsJsonObject();
            }
        }
        if (type == null) {
            return Response.fail(1, "请选择付款方式");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.param("rent_pay")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return Response.fail(1, "请输入租金");
        }
        int months = type.get("rent_deadline").getAsInt();
        BigDecimal fee = amount.multiply(rate(type)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal monthly = amount.add(fee).divide(BigDecimal.valueOf(months), 2, RoundingMode.HALF_UP);
        JsonObject data = new JsonObject();
        data.addProperty("text", Sessions.encode(label(type) + "租金 " + amount + " 元，服务费 <stag>" + fee
                + "</stag> 元，分 " + months + " 个月支付，每月 <stag>" + monthly + "</stag> 元"));
        return Response.ok(data);
    }

    private static String label(JsonObject type) {
        return type.get("indexname").getAsString().replace("房租", "");
    }

    private static BigDecimal rate(JsonObject type) {
        return new BigDecimal(type.get("rent_rate").getAsString());
    }
}
