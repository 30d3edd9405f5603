// Stand-in for the game's order server (not the real server): get-order, pay-notify, cancel-order and report-log
// on 127.0.0.1, answering the JSON the app reads. A player (pid) with an order neither paid nor cancelled gets ret -3.
// Start it alone with: java -cp target/classes gameserver.OrderServer [port]
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderServer {
    private final HttpServer server;
    /** Each request as it came, path and query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Map<String, String>> openOrders = new HashMap<String, Map<String, String>>();
    private long nextOrderId = 1000;

    public OrderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(String path, Map<String, String> query) {
        switch (path) {
            case "/getOrder":
                Map<String, String> open = openOrders.get(query.get("pid"));
                if (open != null) {
                    return "{\"ret\":-3,\"orderinfo\":{\"transaction_id\":\"" + open.get("id") + "\",\"group_id\":\""
                            + open.get("group_id") + "\",\"gameMoney\":\"" + open.get("amount") + "\"}}";
                }
                Map<String, String> order = new HashMap<String, String>(query);
                order.put("id", String.valueOf(nextOrderId++));
                openOrders.put(query.get("pid"), order);
                return "{\"ret\":0,\"id\":\"" + order.get("id") + "\"}";
            case "/payNotify":
                close(query.get("billno"));
                return "{\"ret\":0,\"orderId\":\"" + query.get("billno") + "\"}";
            case "/cancelOrder":
                close(query.get("order_id"));
                return "{\"ret\":0}";
            case "/reportLog":
                return "{\"ret\":0}";
            default:
                return "{\"ret\":-2,\"msg\":\"unknown path\"}";
        }
    }

    private void close(String orderId) {
        openOrders.values().removeIf(order -> order.get("id").equals(orderId));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + rawQuery);
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] body = answer(path, query).getBytes(StandardCharsets.UTF_8);
        System.out.println("order server " + path + "?" + rawQuery + " -> " + new String(body, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        OrderServer server = new OrderServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("order server on " + server.url("/"));
    }
}
