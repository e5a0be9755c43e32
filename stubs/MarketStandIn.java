/*
 * Stand-in for the marketplace servers that the program names and that can't be reached from
 * here: s.taobao.com, list.tmall.com, s.m.taobao.com, www.taodaxiang.com and login.taobao.com.
 * It is not those servers: it is an HTTP proxy on 127.0.0.1 that answers every request for these
 * hosts itself, from the items in stubs/catalogue.tsv. For CONNECT it answers 200 and then speaks
 * TLS with the self-signed certificate in stubs/standin.p12. The program reaches it through the
 * JVM's proxy and trust-store settings (see README).
 *
 * Run from the project root: java stubs/MarketStandIn.java PORT
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Answers the program's marketplace requests from fixed catalogue data. main loads the items and
 * the TLS key, then starts one thread per accepted connection; handle answers a CONNECT and wraps
 * the same socket in TLS. serve then reads exactly one request, merges query and form parameters
 * and passes them to answer, which routes on scheme, host and path to the page builders. The
 * connection is closed after that single reply, so every request needs a new connection.
 */
public class MarketStandIn {

    record Item(String id, String title, String nick, String price, int sales, int popularity, long listed,
            boolean ad) {
    }

    record Answer(int status, String type, String body, List<String> headers) {
    }

    static final long WEEK = 7 * 24 * 3600L;
    static final String LOGIN_PAGE = "https://login.taobao.com/member/login.jhtml?style=mini";
    static final List<Item> catalogue = new ArrayList<>();
    static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (String line : Files.readAllLines(Path.of("stubs", "catalogue.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            String[] f = line.split("\t");
            long listed = f[6].equals("-") ? 0 : LocalDateTime.parse(f[6], format).atZone(ZoneId.systemDefault()).toEpochSecond();
            catalogue.add(new Item(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]), listed,
                    f[7].equals("1")));
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();

        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("stand-in listening on 127.0.0.1:" + args[0]);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> handle(socket)).start();
        }
    }

    static void handle(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] head = readHead(in);
            if (head == null || head.length == 0) {
                return;
            }
            String[] request = head[0].split(" ");
            if (request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = request[1].split(":")[0];
                SSLSocket ssl = (SSLSocket) tls.createSocket(socket, host, socket.getPort(), true);
                ssl.setUseClientMode(false);
                try (ssl) {
                    InputStream tin = new BufferedInputStream(ssl.getInputStream());
                    String[] inner = readHead(tin);
                    if (inner != null) {
                        serve(inner, tin, ssl.getOutputStream(), "https://" + host);
                    }
                }
            } else {
                serve(head, in, out, "");
            }
        } catch (IOException e) {
            System.err.println("stand-in: " + e);
        }
    }

    /** The request line and headers, one a string, read as bytes; null at the end of the stream. */
    static String[] readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                String text = line.toString(StandardCharsets.ISO_8859_1).trim();
                if (text.isEmpty()) {
                    return lines.toArray(new String[0]);
                }
                lines.add(text);
                line.reset();
            } else {
                line.write(b);
            }
        }
        return null;
    }

    static void serve(String[] head, InputStream in, OutputStream out, String origin) throws IOException {
        String[] request = head[0].split(" ");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < head.length; i++) {
            int colon = head[i].indexOf(':');
            headers.put(head[i].substring(0, colon).trim().toLowerCase(), head[i].substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String url = origin + request[1];
        int query = url.indexOf('?');
        String address = query < 0 ? url : url.substring(0, query);
        Map<String, String> params = parse(query < 0 ? "" : url.substring(query + 1));
        params.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
        Answer answer = answer(request[0], address, params, headers.getOrDefault("cookie", ""));
        byte[] content = answer.body().getBytes(StandardCharsets.UTF_8);
        StringBuilder reply = new StringBuilder("HTTP/1.1 " + answer.status() + (answer.status() < 400 ? " OK" : " Not Found"));
        reply.append("\r\nContent-Type: ").append(answer.type()).append("; charset=utf-8");
        reply.append("\r\nContent-Length: ").append(content.length).append("\r\nConnection: close\r\n");
        for (String header : answer.headers()) {
            reply.append(header).append("\r\n");
        }
        out.write(reply.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
    }

    /** Query or form parameters; raw bytes and %XX escapes alike are read as UTF-8. */
    static Map<String, String> parse(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1);
                params.put(pair.substring(0, eq), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static Answer answer(String method, String address, Map<String, String> params, String cookie) {
        String keyword = params.getOrDefault("q", "").trim();
        String sort = params.getOrDefault("sort", "");
        switch (address) {
            case "https://s.taobao.com/search":
                // Only the presence of an lgc cookie is checked, whatever its value, and any other
                // cookie is ignored.
                if (!(" " + cookie).matches(".*[ ;]lgc=.*")) {
                    return new Answer(302, "text/html", "", List.of("Location: " + LOGIN_PAGE));
                }
                return taobao(page(keyword, sort, Integer.parseInt(params.getOrDefault("data-value", "0")), 44));
            case "https://list.tmall.com/search_product.htm":
                return tmall(page(keyword, sort, Integer.parseInt(params.getOrDefault("s", "0")), 60));
            case "http://s.m.taobao.com/search":
                return wireless(page(keyword, sort, (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * 20, 20));
            case "http://www.taodaxiang.com/shelf/index/get":
                return delistTime(params.getOrDefault("goodid", ""));
            case "https://login.taobao.com/member/login.jhtml":
                return login(method, params.get("TPL_username"));
            default:
                return new Answer(404, "text/plain", "not found", List.of());
        }
    }

    /** The items whose title holds every word of the keyword, in the sort's order, from start for size items. */
    static List<Item> page(String keyword, String sort, int start, int size) {
        List<Item> found = new ArrayList<>();
        for (Item item : catalogue) {
            // The matching is a plain substring test per word, with no relevance ranking. An empty
            // keyword finds nothing, and an unknown sort leaves the items in catalogue order.
            if (!keyword.isEmpty() && Arrays.stream(keyword.split("\\s+")).allMatch(item.title()::contains)) {
                found.add(item);
            }
        }
        if (sort.contains("sale") || sort.equals("d")) {
            found.sort(Comparator.comparingInt(Item::sales).reversed());
        } else if (sort.contains("renqi") || sort.equals("rq")) {
            found.sort(Comparator.comparingInt(Item::popularity).reversed());
        } else if (sort.equals("new")) {
            found.sort(Comparator.comparingLong(Item::listed).reversed());
        }
        return found.subList(Math.min(start, found.size()), Math.min(start + size, found.size()));
    }

    static Answer taobao(List<Item> items) {
        List<String> auctions = new ArrayList<>();
        List<String> sales = new ArrayList<>();
        for (Item item : items) {
            auctions.add("{\"nid\":" + quote(item.id()) + ",\"title\":" + quote("<span class=H>" + item.title() + "</span>")
                    + ",\"raw_title\":" + quote(item.title()) + ",\"nick\":" + quote(item.nick())
                    + ",\"view_price\":" + quote(item.price())
                    + ",\"detail_url\":" + quote("//item.taobao.com/item.htm?id=" + item.id())
                    + (item.ad() ? ",\"p4p\":1" : "") + "}");
            if (!item.ad()) {
                sales.add(String.valueOf(item.sales()));
            }
        }
        return new Answer(200, "application/json", "{\"mods\":{\"itemlist\":{\"data\":{\"auctions\":["
                + String.join(",", auctions) + "]}}},\"mainInfo\":{\"traceInfo\":{\"traceData\":{\"allOldBiz30Day\":["
                + String.join(",", sales) + "]}}}}", List.of());
    }

    static Answer tmall(List<Item> items) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>tmall</title></head><body><div id=J_ItemList>");
        for (Item item : items) {
            String sold = item.sales() >= 10000 ? (item.sales() / 1000 / 10.0) + "万笔" : item.sales() + "笔";
            html.append("<div class=product data-id=\"").append(item.id()).append("\">")
                    .append("<p class=productPrice><em title=\"").append(item.price()).append("\">&yen;").append(item.price()).append("</em></p>")
                    .append("<p class=productTitle><a href=\"//detail.tmall.com/item.htm?id=").append(item.id()).append("\">")
                    .append(escape(item.title())).append("</a></p>")
                    .append("<div class=productShop><a>").append(escape(item.nick())).append("</a></div>")
                    .append("<p class=productStatus><span>月成交 <em title=\"").append(sold).append("\">").append(sold)
                    .append("</em></span></p></div>");
        }
        return new Answer(200, "text/html", html.append("</div></body></html>").toString(), List.of());
    }

    static Answer wireless(List<Item> items) {
        List<String> list = new ArrayList<>();
        for (Item item : items) {
            list.add("{\"item_id\":" + quote(item.id()) + ",\"title\":" + quote(item.title()) + ",\"nick\":" + quote(item.nick())
                    + ",\"price\":" + quote(item.price()) + ",\"sold\":" + quote(String.valueOf(item.sales()))
                    + ",\"url\":" + quote("//h5.m.taobao.com/awp/core/detail.htm?id=" + item.id())
                    + ",\"isP4p\":" + item.ad() + "}");
        }
        return new Answer(200, "application/json", "{\"listItem\":[" + String.join(",", list) + "]}", List.of());
    }

    /** The item's next delist time: its listing time plus whole 7-day cycles, the first after now. */
    static Answer delistTime(String id) {
        long now = System.currentTimeMillis() / 1000;
        for (Item item : catalogue) {
            if (item.id().equals(id) && item.listed() != 0) {
                long end = item.listed() + (Math.floorDiv(now - item.listed(), WEEK) + 1) * WEEK;
                return new Answer(200, "application/json", "{\"data\":[{\"end\":" + end + "}]}", List.of());
            }
        }
        return new Answer(200, "application/json", "{\"data\":[]}", List.of());
    }

    static Answer login(String method, String name) {
        // Any POST with a non-empty account name succeeds and the password field is ignored,
        // unlike a real login, which checks the password.
        if (method.equals("POST") && name != null && !name.isEmpty()) {
            byte[] session = new byte[16];
            new SecureRandom().nextBytes(session);
            StringBuilder hex = new StringBuilder();
            for (byte b : session) {
                hex.append(String.format("%02x", b));
            }
            return new Answer(200, "text/html", "<html><body><p>登录成功</p></body></html>",
                    List.of("Set-Cookie: lgc=" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "; Path=/; Domain=.taobao.com",
                            "Set-Cookie: cookie2=" + hex + "; Path=/; Domain=.taobao.com; HttpOnly"));
        }
        String message = method.equals("POST") ? "<p><font color=red>请输入账户名</font></p>" : "";
        return new Answer(200, "text/html", "<html><body><h3>登录</h3>" + message
                + "<form method=post action=\"/member/login.jhtml\">"
                + "<p>账户名 <input type=text name=TPL_username></p>"
                + "<p>密码 <input type=password name=TPL_password></p>"
                + "<p><input type=submit value=\"登录\"></p></form></body></html>", List.of());
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
