// Stand-in for the app's news API (DAO.root): a JDK-only HTTP server on the loopback address serving
// /api/kiosque/<endpoint>.php from news-data.txt (system property newsapi.data), its state in memory.
// Answers read through Tools.loadDecryptedUrl are AES/CBC hex, as ma.safe.breakingnewsar.data.MCrypt decodes them.
// It reads request lines itself, as bytes: clients may send a query's non-ASCII characters unencoded.
// Run from the project root: java stubs/server/newsapi/NewsApiServer.java [port]
package newsapi;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class NewsApiServer {
    static final String BASE = "/api/kiosque/", IV = "kq5Rb2Lw8Zt1Nf4X", KEY = "Hd7Pm3Vc9Yg2Js6A";
    static final int PAGE = 10;
    static final Set<String> ENCRYPTED = new HashSet<>(Arrays.asList("getcats.php", "getsourcescategories.php",
            "getsources.php", "allsources.php", "news.php", "details.php"));

    private final ServerSocket server;
    private final long started = System.currentTimeMillis();
    private final Map<String, List<String[]>> data = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();

    public NewsApiServer(int port) throws IOException {
        List<String[]> section = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("newsapi.data", "stubs/server/newsapi/news-data.txt")), UTF_8)) {
            if (line.startsWith("[")) data.put(line.substring(1, line.indexOf(']')), section = new ArrayList<>());
            else if (!line.isEmpty() && !line.startsWith("#")) section.add(line.split("\t", -1));
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static NewsApiServer start(int port) throws IOException {
        return new NewsApiServer(port).start();
    }

    public NewsApiServer start() {
        daemon(() -> {
            while (!server.isClosed()) try {
                Socket client = server.accept();
                daemon(() -> serve(client));
            } catch (IOException e) {
                // closed by stop()
            }
        });
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public String root() {
        return "http://" + server.getInetAddress().getHostAddress() + ":" + port() + BASE;
    }

    /** What the writes to one endpoint (e.g. "contact.php") have sent so far, oldest first. */
    public synchronized List<String> received(String endpoint) {
        return received.computeIfAbsent(endpoint, k -> new ArrayList<>());
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("NewsApiServer at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).root());
        Thread.currentThread().join();
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "NewsApiServer");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = line(in).split(" ");
            String host = "";
            for (String h; !(h = line(in)).isEmpty(); )
                if (h.regionMatches(true, 0, "Host:", 0, 5)) host = h.substring(5).trim();
            handle(request.length > 1 ? request[1] : "", host, c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private synchronized void handle(String target, String host, OutputStream os) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q), type = "application/json; charset=utf-8";
        String name = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
        String img = "http://" + host + BASE + "img/";
        int code = 200;
        byte[] body;
        try {
            boolean image = name.matches("img/\\w+\\.png");
            String out = image ? null : answer(name, query(q < 0 ? null : target.substring(q + 1)), img);
            if (out != null) body = (ENCRYPTED.contains(name) ? encrypt(out) : out).getBytes(UTF_8);
            else if (image) {
                body = png(name);
                type = "image/png";
            } else {
                code = 404;
                body = "not found".getBytes(UTF_8);
                type = "text/plain";
            }
        } catch (Exception e) {
            code = 400;
            body = String.valueOf(e).getBytes(UTF_8);
            type = "text/plain";
        }
        os.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
        os.write(body);
        os.flush();
    }

    private String answer(String name, Map<String, String> q, String img) {
        List<String> out = new ArrayList<>();
        switch (name) {
            case "getcats.php":
                for (String[] c : rows("categories")) out.add(obj("id", c[0], "name", c[1], "bg", img + "c" + c[0] + ".png"));
                return arr(out);
            case "getsourcescategories.php":
                for (String[] c : rows("sourcecats")) out.add(obj("id", c[0], "name", c[1], "logo", img + "sc" + c[0] + ".png"));
                return arr(out);
            case "getsources.php":
                for (String[] s : rows("sources"))
                    if (s[3].equals(q.get("c"))) out.add(obj("id", s[0], "name", s[1], "url", s[2], "logo", img + "s" + s[0] + ".png"));
                return arr(out);
            case "allsources.php":
                for (String[] s : rows("sources"))
                    out.add(obj("id", s[0], "name", s[1], "url", s[2], "logo", img + "s" + s[0] + ".png", "followers", s[4],
                            "catid", s[3], "catorder", find("sourcecats", s[3])[2]));
                return arr(out);
            case "news.php":
                return news(q, img);
            case "details.php": {
                String[] t = find("topics", q.get("id")), s = find("sources", t[2]);
                t[5] = String.valueOf(num(t[5]) + 1);
                for (String[] c : rows("comments"))
                    if (c[1].equals(t[0])) out.add(obj("id", c[0], "name", c[2], "comment", c[4], "likes", c[3]));
                return obj("id", t[0], "title", t[7], "desc", t[8], "img", img + "t" + t[0] + ".png", "likes", t[4], "ago", ago(t),
                        "sourceid", s[0], "sourcename", s[1], "sourcelogo", img + "s" + s[0] + ".png", "source", s[2], "comments", out);
            }
            case "liketopic.php":
                return like(find("topics", q.get("id")), 4, "topic");
            case "likecomment.php":
                return like(find("comments", q.get("id")), 3, "comment");
            case "commenttopic.php": {
                String id = String.valueOf(rows("comments").stream().mapToInt(c -> num(c[0])).max().orElse(0) + 1);
                rows("comments").add(new String[]{id, find("topics", q.get("id"))[0], q.get("nom"), "0", q.get("text"), q.get("device")});
                System.out.println("commenttopic: topic " + q.get("id") + " comment " + id + " by " + q.get("nom") + " (" + q.get("device") + "): " + q.get("text"));
                return obj("id", id);
            }
            case "proposer.php":
            case "contact.php":
                return store(name, q.get("p"));
            case "addfcm.php":
                return store(name, q.get("key"));
            case "updatecxsources.php":
                return store(name, q.get("key") + " cx=" + q.get("cx") + " tz=" + q.get("tz"));
            default:
                return null;
        }
    }

    private String news(Map<String, String> q, String img) {
        Set<String> active = new HashSet<>(Arrays.asList(q.getOrDefault("no", "").split("\\*")));
        active.remove("");
        if (active.isEmpty()) return "null";
        int cat = num(q.getOrDefault("id", "0")), page = num(q.getOrDefault("page", "0")), last = num(q.getOrDefault("last", "0"));
        String s = q.getOrDefault("srch", "null").toLowerCase();
        boolean text = !Arrays.asList("null", "", "_hot_topics", "_breaking", "weather").contains(s);
        List<String[]> found = new ArrayList<>();
        for (String[] t : rows("topics")) {
            if (!active.contains(t[2]) || cat != 0 && cat != num(t[1]) || last > 0 && num(t[0]) >= last) continue;
            if (s.equals("_breaking") && !t[3].equals("1") || s.equals("weather") && !find("categories", t[1])[2].equals("1")) continue;
            if (text && !(t[7] + " " + t[8]).toLowerCase().contains(s)) continue;
            found.add(t);
        }
        Comparator<String[]> newest = Comparator.comparingInt(t -> -num(t[0]));
        found.sort(s.equals("_hot_topics") ? Comparator.<String[]>comparingInt(t -> -num(t[4]) - num(t[5])).thenComparing(newest) : newest);
        List<String> out = new ArrayList<>();
        for (int i = last > 0 ? 0 : page * PAGE, end = Math.min(found.size(), i + PAGE); i < end; i++) {
            String[] t = found.get(i);
            long coms = rows("comments").stream().filter(c -> c[1].equals(t[0])).count();
            out.add(obj("id", t[0], "title", t[7], "likes", t[4], "coms", coms, "cat", find("categories", t[1])[1], "img", img + "t" + t[0] + ".png",
                    "ago", ago(t), "sourcephoto", img + "s" + t[2] + ".png", "breaking", t[3].equals("1")));
        }
        return arr(out);
    }

    private String like(String[] row, int col, String what) {
        row[col] = String.valueOf(num(row[col]) + 1);
        System.out.println("like" + what + ": " + what + " " + row[0] + " now has " + row[col] + " likes");
        return obj("nbr", row[col]);
    }

    private String store(String name, String value) {
        List<String> list = received.computeIfAbsent(name, k -> new ArrayList<>());
        list.add(value);
        System.out.println(name.replace(".php", "") + ": " + value);
        return obj("saved", list.size());
    }

    private String ago(String[] t) {
        long m = num(t[6]) + (System.currentTimeMillis() - started) / 60000;
        for (String[] a : rows("ago"))
            if (m < Long.parseLong(a[0])) return String.format(a[2], m / num(a[1]));
        return "";
    }

    private List<String[]> rows(String section) {
        return data.get(section);
    }

    private String[] find(String section, String id) {
        for (String[] r : rows(section)) if (r[0].equals(id)) return r;
        throw new IllegalArgumentException("no " + section + " " + id);
    }

    static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String p : new String(raw.getBytes(ISO_8859_1), UTF_8).split("&")) {
            int e = p.indexOf('=');
            String v = e < 0 ? "" : p.substring(e + 1);
            try {
                v = URLDecoder.decode(v, UTF_8);
            } catch (IllegalArgumentException x) {
                // kept as sent
            }
            m.put(e < 0 ? p : p.substring(0, e), v);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2)
            b.append(i == 0 ? "" : ",").append(str(kv[i])).append(':').append(kv[i + 1] instanceof List ? arr((List<String>) kv[i + 1]) : str(kv[i + 1]));
        return b.append('}').toString();
    }

    static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    static String str(Object o) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"), new IvParameterSpec(IV.getBytes(UTF_8)));
        StringBuilder b = new StringBuilder();
        for (byte x : cipher.doFinal(text.getBytes(UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static byte[] png(String name) throws IOException {
        int h = name.hashCode() * 0x9E3779B1, size = 64, line = 1 + 3 * size;
        byte[] pixels = new byte[size * line];
        for (int i = 0; i < pixels.length; i++) if (i % line != 0) pixels[i] = (byte) (48 + (h >>> (8 * ((i % line - 1) % 3)) & 0xff) * 160 / 255);
        ByteArrayOutputStream z = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(pixels);
        }
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] bytes) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(bytes);
        out.writeInt(bytes.length);
        out.writeBytes(type);
        out.write(bytes);
        out.writeInt((int) crc.getValue());
    }
}
