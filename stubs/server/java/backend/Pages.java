/*
 * Part of the backend stand-in (see BackendServer): the H5 pages of the orders and mine tabs
 * (/i/order/list, /i/home with the user's avatar, on any host). The user is the device's login or
 * the auth_token the tabs add; the pages link back into the app through quzufang:// addresses, as
 * the app's QuZuFangUrlJumpSchemer reads them.
 */
package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Pages {
    /** user → the lines (HTML) of that user's orders page, newest last */
    private static final Map<String, List<String>> ORDERS = new ConcurrentHashMap<String, List<String>>();

    private Pages() {
    }

    static void register() {
        BackendServer.register("/i/home", Pages::home);
        BackendServer.register("/i/order/list", Pages::orders);
    }

    /** Adds a line of HTML to the user's orders page (another endpoint stored an order). */
    static void addOrder(String user, String line) {
        ORDERS.computeIfAbsent(user, u -> new CopyOnWriteArrayList<String>()).add(line);
    }

    static Response home(Request request) {
        String user = request.user();
        if (user == null) {
            return page("我的", "<p>您还没有登录</p>" + link("quzufang://login", "登录"));
        }
        String avatar = Avatar.of(user);
        return page("我的", (avatar == null ? "" : "<img src=\"" + escape(avatar) + "\"/>") + "<p>" + escape(user) + "</p>"
                + link("quzufang://upload_portrait?name=" + Sessions.encode(user), "上传头像")
                + link("http://" + host(request) + "/i/order/list?refresh=1", "我的订单")
                + link("quzufang://homePage", "我要月付")
                + link("http://" + host(request) + "/i/logout", "退出登录"));
    }

    private static Response orders(Request request) {
        String user = request.user();
        if (user == null) {
            return page("订单", "<p>登录后查看订单</p>" + link("quzufang://login", "登录"));
        }
        List<String> lines = ORDERS.get(user);
        StringBuilder body = new StringBuilder();
        if (lines == null || lines.isEmpty()) {
            body.append("<p>暂无订单</p>");
        } else {
            for (String line : lines) {
                body.append("<p>").append(line).append("</p>");
            }
        }
        return page("订单", body + link("quzufang://userCenter", "个人中心"));
    }

    static Response page(String title, String body) {
        return Response.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>");
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static String host(Request request) {
        String host = request.header("Host");
        return host == null ? "service.rental.example" : host;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
