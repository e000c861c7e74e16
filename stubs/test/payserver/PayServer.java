// Stand-in for the SDK maker's pay and order server (pay.example, sanfang.example), on 127.0.0.1:80.
// /dealpay.php takes an order and answers with its pay page; /dealpay_order.php answers the order's status,
// "0" (unpaid) until a test's own call to setStatus marks it.
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayServer {

    private static PayServer instance;

    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private final List<Map<String, String>> payQueries = new CopyOnWriteArrayList<>();
    private volatile String nextPayAnswer;

    /** Starts the server once; later calls forget the orders and queries and return it. */
    public static synchronized PayServer start() throws IOException {
        if (instance == null) {
            instance = new PayServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/dealpay.php", instance::dealPay);
            server.createContext("/dealpay_order.php", instance::dealPayOrder);
            server.start();
        }
        instance.statuses.clear();
        instance.payQueries.clear();
        instance.nextPayAnswer = null;
        return instance;
    }

    /** The next /dealpay.php answer, as it is, instead of the order's. */
    public void answerNextPay(String answer) {
        nextPayAnswer = answer;
    }

    public void setStatus(String orderid, String status) {
        statuses.put(orderid, status);
    }

    /** The queries /dealpay.php received, oldest first. */
    public List<Map<String, String>> payQueries() {
        return payQueries;
    }

    private void dealPay(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        payQueries.add(query);
        String answer = nextPayAnswer;
        nextPayAnswer = null;
        if (answer == null) {
            answer = missing(query, "appid", "orderid", "sign");
        }
        if (answer == null) {
            String orderid = query.get("orderid");
            statuses.putIfAbsent(orderid, "0");
            answer = "{\"code\":\"success\",\"msg\":\"http://pay.example/pay.php?orderid=" + orderid + "\"}";
        }
        reply(exchange, answer);
    }

    private void dealPayOrder(HttpExchange exchange) throws IOException {
        String status = statuses.get(String.valueOf(query(exchange).get("orderid")));
        reply(exchange, status == null ? "2" : status);
    }

    private static String missing(Map<String, String> query, String... names) {
        for (String name : names) {
            String value = query.get(name);
            if (value == null || value.isEmpty() || value.equals("null")) {
                return "{\"code\":\"fail\",\"msg\":\"missing " + name + "\"}";
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new ConcurrentHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
