// Stands in for the event's servers (event list, app style, event data, media and maps, points, accounts,
// ratings, tracking, saved items, prefs, reward products, passes, RFID credentials, the Facebook Graph feed):
// 127.0.0.1:80 and :443 for every host in stubs/hosts, answering by path from stubs/server/data/ and from
// what clients sent, kept in memory. Alone: java stubs/server/StandInServer.java (from the project root).
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String DATA = "stubs/server/data/";
    static final String RUNNING = "server.StandInServer.running";
    static final char[] PASSWORD = "changeit".toCharArray();

    // What clients sent, by key "user/event" or "event/user/type" etc.; records from data/records.txt.
    public static final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    public static final Map<String, Integer> balances = new HashMap<>();
    public static final Map<String, List<String>> completedGoals = new HashMap<>();
    public static final Map<String, Set<String>> savedItems = new HashMap<>();
    public static final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    public static final Map<String, List<String>> prefs = new HashMap<>();
    public static final List<String> tracked = new ArrayList<>();
    public static final Map<String, String[]> passes = new LinkedHashMap<>();
    public static final Map<String, String[]> credentials = new LinkedHashMap<>();
    public static final Map<String, String> rfidProducts = new LinkedHashMap<>();
    public static final Map<String, Map<String, String>> credentialProducts = new LinkedHashMap<>();
    // Path prefixes answered with 500, as a server in trouble (a test's or the start host's server:error step).
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();
    static int nextId = 1000;
    static Set<Closeable> open;
    static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });

    public static synchronized void start() throws Exception {
        if (open != null && System.getProperties().get(RUNNING) == open) return;
        stop(); // a copy in another class loader (another Robolectric sandbox) keeps what clients send in its own fields
        System.setProperty("java.awt.headless", "true");
        if (accounts.isEmpty()) loadRecords();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        List<ServerSocket> servers = new ArrayList<>();
        for (int tries = 0; servers.size() < 2; tries++) {
            try {
                if (servers.isEmpty()) servers.add(new ServerSocket(80, 50, local));
                servers.add(ssl.getServerSocketFactory().createServerSocket(443, 50, local));
            } catch (BindException e) { // a socket just closed is let go once its accepting thread wakes
                if (tries == 50) throw e;
                Thread.sleep(100);
            }
        }
        open = ConcurrentHashMap.newKeySet();
        for (ServerSocket server : servers) {
            open.add(server);
            pool.execute(() -> accept(server));
        }
        // Kept in the system properties so that a copy of this class in another class loader can stop it too.
        System.getProperties().put(RUNNING, open);
    }

    // Closes the listening sockets and every open connection, as a server that went away.
    public static synchronized void stop() {
        Set<Closeable> running = (Set<Closeable>) System.getProperties().remove(RUNNING);
        for (Closeable c : running == null ? Set.<Closeable>of() : running) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:80 and https://127.0.0.1:443, data from " + DATA);
        Thread.sleep(Long.MAX_VALUE);
    }

    static void accept(ServerSocket server) {
        try {
            while (true) {
                Socket socket = server.accept();
                open.add(socket);
                pool.execute(() -> connection(socket));
            }
        } catch (IOException closed) {
        }
    }

    // HTTP/1.1 with keep-alive, by hand: the JDK's own HttpServer refuses request lines such as the
    // Graph feed's "?access_token=ID|SECRET", which the app's clients send unencoded.
    static void connection(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream()); OutputStream out = new BufferedOutputStream(socket.getOutputStream())) {
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                int length = 0;
                for (String header; !(header = readLine(in)).isEmpty(); ) {
                    if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
                }
                String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                String path = URLDecoder.decode(line.split(" ")[1].replaceFirst("^https?://[^/]+", "").split("\\?")[0].replace("+", "%2B"), StandardCharsets.UTF_8);
                Object[] reply;
                try {
                    synchronized (StandInServer.class) {
                        reply = answer(path, body);
                    }
                } catch (Exception e) {
                    reply = json(500, map("error", e.toString()));
                }
                byte[] bytes = (byte[]) reply[2];
                out.write(("HTTP/1.1 " + reply[0] + (reply[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
                out.flush();
            }
        } catch (Exception closed) {
        } finally {
            open.remove(socket);
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            b.append((char) c);
        }
        return b.toString().replaceFirst("\r$", "");
    }

    static void loadRecords() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA + "records.txt"))) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("#") || f.length < 3) continue;
            if (f[0].equals("account")) createAccount(f[1], f[2], f[3], f[4]);
            if (f[0].equals("pass")) passes.put(f[3], f);
            if (f[0].equals("product")) rfidProducts.put(f[1], f[2]);
            if (f[0].equals("credential")) {
                credentials.put(f[1], f);
                credentialProducts.putIfAbsent(f[1], new LinkedHashMap<>());
                for (String code : f[5].split(",")) if (!code.isEmpty()) credentialProducts.get(f[1]).put(String.valueOf(++nextId), code);
            }
        }
    }

    static Map<String, String> createAccount(String email, String password, String first, String last) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(++nextId));
        user.put("first_name", first);
        user.put("last_name", last);
        user.put("email_address", email);
        user.put("token", UUID.randomUUID().toString());
        user.put("password", password);
        accounts.put(email.toLowerCase(), user);
        return user;
    }

    static Object[] answer(String p, String body) throws IOException {
        Matcher m;
        for (String prefix : failing) if (p.startsWith(prefix)) return json(500, map("error", "server error"));
        if (p.equals("/consumer_app/get_show_list")) return file("get_show_list.json");
        if ((m = match(p, "/consumer_app/get_app_data/(\\w+)")) != null) return file("get_app_data" + m.group(1) + ".json");
        if ((m = match(p, "/data_cache/(eventMobileCacheNew\\w+\\.html)")) != null) return file(m.group(1));
        if ((m = match(p, "/attachments/(?:media/)?(?:big|tmp)(/maps/.+)/([^/]+)")) != null) {
            Object[] map = mapImage(m.group(1), m.group(2));
            if (map != null) return map;
        }
        if ((m = match(p, "/attachments/(?:media/)?(big|med|small|thumb|tmp)/(?:.*/)?([^/]+?)(\\.\\w+)?")) != null) {
            int size = m.group(1).equals("thumb") ? 100 : m.group(1).equals("small") ? 200 : m.group(1).equals("med") ? 400 : 1644;
            return png(image(size, size * 2 / 3, m.group(1).equals("tmp") || m.group(1).equals("big") ? new Color(30, 90, 60) : new Color(60, 60, 140), m.group(1).equals("tmp"), m.group(2).replace('_', ' ')));
        }
        if ((m = match(p, "/mobileApp/load(Small)?Map/(\\w+)")) != null) {
            if (!Files.exists(Paths.get(DATA + "get_app_data" + m.group(2) + ".json"))) return json(404, map("error", "no such event"));
            int width = m.group(1) == null ? 1200 : 400;
            return png(image(width, width * 3 / 4, new Color(30, 90, 60), true, "Event " + m.group(2) + " map"));
        }
        if ((m = match(p, "/consumer_app/get_points/([^/]+)/([^/]+)/[^/]*")) != null) return json(200, points(m.group(1) + "/" + m.group(2)));
        if ((m = match(p, "/consumer_app/add_points/([^/]+)/([^/]+)/[^/]*/(-?\\d+)/([^/]+)")) != null) {
            String key = m.group(1) + "/" + m.group(2);
            List<String> done = completedGoals.computeIfAbsent(key, k -> new ArrayList<>());
            if (!done.contains(m.group(4))) {
                done.add(m.group(4));
                balances.merge(key, Integer.parseInt(m.group(3)), Integer::sum);
            }
            return json(200, String.valueOf(balances.getOrDefault(key, 0)));
        }
        if ((m = match(p, "/point_affiliates/get_affiliate_products/(\\w+)")) != null) {
            Path f = Paths.get(DATA + "affiliate_products" + m.group(1) + ".json");
            return Files.exists(f) ? file(f.getFileName().toString()) : json(200, new ArrayList<>());
        }
        if ((m = match(p, "/consumer_app/track/([^/]+)/([^/]+)/([^/]+)/([^/]*)/([^/]*)/?([^/]*)")) != null) {
            tracked.add(String.join("/", m.group(1), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6)));
            String prefix = m.group(1) + "/" + m.group(2) + "/";
            return json(200, map("status", "ok", "count", String.valueOf(tracked.stream().filter(t -> t.startsWith(prefix)).count())));
        }
        if ((m = match(p, "/consumer_app/(add|remove)_item/([^/]+)/([^/]+)/([^/]+)/([^/]+)/[^/]*")) != null) {
            Set<String> items = savedItems.computeIfAbsent(m.group(2) + "/" + m.group(3) + "/" + m.group(5), k -> new LinkedHashSet<>());
            if (m.group(1).equals("add")) items.add(m.group(4));
            else items.remove(m.group(4));
            return json(200, map("status", "ok", "items", new ArrayList<>(items)));
        }
        if ((m = match(p, "/consumer_app/rate(_guest)?/([^/]+)/([^/]+)/([^/]+)/(\\d+)")) != null) {
            Map<String, Integer> votes = ratings.computeIfAbsent((m.group(1) == null ? "schedule/" : "guest/") + m.group(2) + "/" + m.group(3), k -> new LinkedHashMap<>());
            votes.put(m.group(4), Integer.parseInt(m.group(5)));
            double average = votes.values().stream().mapToInt(Integer::intValue).average().orElse(0);
            return json(200, map("status", "ok", "rating", m.group(5), "average", String.valueOf(Math.round(average * 10) / 10.0), "votes", String.valueOf(votes.size())));
        }
        if (p.equals("/consumer_app/authenticate")) {
            Map<String, List<String>> f = form(body);
            Map<String, String> user = accounts.get(first(f, "email_address").toLowerCase());
            if (user == null || first(f, "password").isEmpty() || !user.get("password").equals(first(f, "password"))) return json(401, map("error", "Invalid email address or password"));
            return json(200, map("User", publicUser(user)));
        }
        if (p.equals("/consumer_app/create_account")) {
            Map<String, List<String>> f = form(body);
            String email = first(f, "email_address");
            if (!email.contains("@") || accounts.containsKey(email.toLowerCase())) return json(409, map("error", "That account already exists or the email address is not valid"));
            if (first(f, "password").length() < 6) return json(400, map("error", "The password must be at least 6 characters"));
            return json(200, map("User", publicUser(createAccount(email, first(f, "password"), first(f, "first_name"), first(f, "last_name")))));
        }
        if (p.equals("/consumer_app/savePrefs")) {
            Map<String, List<String>> f = form(body);
            List<String> genres = f.getOrDefault("genres", new ArrayList<>());
            if (genres.size() == 1 && genres.get(0).matches("\\[.*\\]")) {
                String inner = genres.get(0).substring(1, genres.get(0).length() - 1);
                genres = inner.isEmpty() ? new ArrayList<>() : List.of(inner.split(", "));
            }
            prefs.put(first(f, "user_id") + "/" + first(f, "event_id"), genres);
            return json(200, map("status", "ok", "genres", genres));
        }
        if ((m = match(p, "/RFID/mobile_list_products/([^/]+)/?")) != null) {
            String[] c = credentials.get(m.group(1));
            if (c == null) return json(404, map("error", "credential not found"));
            List<Object> products = new ArrayList<>();
            credentialProducts.get(c[1]).forEach((id, code) -> products.add(map("Product", map("id", code, "name", rfidProducts.get(code)), "OrderProduct", map("id", id))));
            return json(200, map("credential", map("Product", map("id", c[1], "name", c[4])), "color", c[3], "key", c[1], "shortkey", c[2], "products", products));
        }
        if ((m = match(p, "/RFID/mobile_add_product/([^/]+)/([^/]+)/?")) != null) {
            Map<String, String> products = credentialProducts.get(m.group(1));
            if (products == null || !rfidProducts.containsKey(m.group(2)) || products.containsValue(m.group(2))) return json(200, 0);
            products.put(String.valueOf(++nextId), m.group(2));
            return json(200, 1);
        }
        if ((m = match(p, "/RFID/mobile_remove_product/([^/]+)/?")) != null) {
            for (Map<String, String> products : credentialProducts.values()) if (products.remove(m.group(1)) != null) return json(200, 1);
            return json(200, 0);
        }
        if ((m = match(p, "/mobile/get_qr/([^/]+)")) != null) return pass(passes.get(m.group(1)));
        if ((m = match(p, "/mobile/get_order/([^/]+)/([^/]+)")) != null) {
            for (String[] f : passes.values()) if (f[1].equals(m.group(2)) && f[2].equalsIgnoreCase(m.group(1))) return pass(f);
            return pass(null);
        }
        // The query string, access_token included, is cut off before matching, so any token or
        // none at all gets the saved feed, unlike the Graph API, which rejects a request without a
        // valid token.
        if ((m = match(p, "/([^/]+)/posts")) != null) return file("facebook_" + m.group(1) + ".json");
        // Any id, with or without a token, gets a generated 100 by 100 PNG sent directly with
        // status 200, unlike the Graph API's picture edge, which by default answers with a
        // redirect to the image.
        if ((m = match(p, "/([^/]+)/picture")) != null) return png(image(100, 100, new Color(60, 90, 150), false, "user " + m.group(1)));
        return json(404, map("error", "not found: " + p));
    }

    static Matcher match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static Map<String, Object> points(String key) {
        List<Object> complete = new ArrayList<>();
        for (String goal : completedGoals.getOrDefault(key, new ArrayList<>())) complete.add(map("id", goal));
        return map("balance", String.valueOf(balances.getOrDefault(key, 0)), "complete", complete);
    }

    static Map<String, Object> publicUser(Map<String, String> user) {
        Map<String, Object> shown = new LinkedHashMap<>(user);
        shown.remove("password");
        return shown;
    }

    // A pass record: pass|order|email|code|holder|pass name|event name
    static Object[] pass(String[] f) throws IOException {
        if (f == null) return json(404, map("error", "order not found"));
        BufferedImage img = image(360, 480, Color.WHITE, false);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        String[] lines = {f[6], f[5], f[4], "Order " + f[1], f[3]};
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 24, 50 + i * 50);
        Random bars = new Random(f[3].hashCode());
        for (int i = 0; i < 52; i++) if (bars.nextBoolean()) g.fillRect(24 + i * 6, 320, 6, 120);
        g.dispose();
        return png(img);
    }

    static BufferedImage image(int w, int h, Color background, boolean grid, String... lines) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 70));
        for (int x = 0; grid && x < w; x += w / 12) g.drawLine(x, 0, x, h);
        for (int y = 0; grid && y < h; y += w / 12) g.drawLine(0, y, w, y);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, w / 16)));
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], w / 16, h / 2 + i * w / 12);
        g.dispose();
        return img;
    }

    static Object[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Object[]{200, "image/png", out.toByteArray()};
    }

    // An event map at the width and height its event data gives it: markers are placed in those pixels.
    static Object[] mapImage(String path, String name) throws IOException {
        try (var files = Files.newDirectoryStream(Paths.get(DATA), "eventMobileCacheNew*.html")) {
            for (Path f : files) {
                for (Matcher o = Pattern.compile("\\{[^{}]*\\}").matcher(Files.readString(f)); o.find(); ) {
                    String map = o.group();
                    if (!map.contains("\"event_map_file_path\": \"" + path + "\"") || !map.contains("\"event_map_file_name\": \"" + name + "\"")) continue;
                    Matcher w = Pattern.compile("\"width\": (\\d+)").matcher(map), h = Pattern.compile("\"height\": (\\d+)").matcher(map);
                    if (w.find() && h.find()) return png(image(Integer.parseInt(w.group(1)), Integer.parseInt(h.group(1)), new Color(30, 90, 60), true, name.replaceFirst("\\..*", "").replace('_', ' ')));
                }
            }
        }
        return null;
    }

    static Object[] file(String name) throws IOException {
        Path f = Paths.get(DATA + name);
        if (!Files.exists(f)) return json(404, map("error", "no file " + name));
        return new Object[]{200, "application/json; charset=utf-8", Files.readAllBytes(f)};
    }

    static Object[] json(int status, Object o) {
        return new Object[]{status, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8)};
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String toJson(Object o) {
        if (o instanceof Map || o instanceof Collection) {
            boolean isMap = o instanceof Map;
            StringJoiner j = isMap ? new StringJoiner(",", "{", "}") : new StringJoiner(",", "[", "]");
            for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                j.add(isMap ? toJson(((Map.Entry<?, ?>) e).getKey()) + ":" + toJson(((Map.Entry<?, ?>) e).getValue()) : toJson(e));
            }
            return j.toString();
        }
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    // A form body; "genres[]" and "genres[0]" are read as "genres".
    static Map<String, List<String>> form(String body) {
        Map<String, List<String>> f = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8).replaceAll("\\[\\w*\\]$", "");
            f.computeIfAbsent(key, k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return f;
    }

    static String first(Map<String, List<String>> f, String key) {
        return f.containsKey(key) ? f.get(key).get(0).trim() : "";
    }
}
