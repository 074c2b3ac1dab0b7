// Stand-in for the catalogue server the app loads its lists from (bbweb.php) and the audio host
// its downurl entries point at. It answers on 127.0.0.1 from stubs/catalogue/catalogue.tsv and the
// clips in stubs/catalogue/audio: paging, search and favourite counts are computed per request.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CatalogueServer {

    /** A category, a list or an audio entry of the catalogue. */
    static class Node {
        int id, parent, method, duration, playcnt;
        boolean music;
        String name, artist = "", album = "", file;
        List<Integer> lists = new ArrayList<>();
    }

    private final File dir;
    private final List<Node> cates = new ArrayList<>();
    private final List<Node> entries = new ArrayList<>();
    private final List<String> hotkeys = new ArrayList<>();
    private final Map<Integer, Integer> favorites = new ConcurrentHashMap<>();
    private final Map<String, Integer> audioRequests = new ConcurrentHashMap<>();
    private HttpServer server;

    public CatalogueServer(File dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(new File(dir, "catalogue.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t");
            Node n = new Node();
            if (f[0].equals("cate")) {
                n.id = Integer.parseInt(f[1]);
                n.parent = Integer.parseInt(f[2]);
                n.method = Integer.parseInt(f[3]);
                n.name = f[4];
                cates.add(n);
            } else if (f[0].equals("hotkey")) {
                hotkeys.add(f[1]);
            } else {
                n.music = f[0].equals("song");
                n.id = Integer.parseInt(f[1]);
                for (String l : f[2].split(","))
                    n.lists.add(Integer.parseInt(l));
                n.file = f[3];
                n.duration = Integer.parseInt(f[4]);
                n.playcnt = Integer.parseInt(f[5]);
                n.artist = f[6];
                n.album = f[7];
                n.name = f[8];
                n.method = 4;
                entries.add(n);
            }
        }
    }

    /** Starts on 127.0.0.1 at a free port and returns the URL prefix to reach it. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ringweb/bbweb.php", this::answer);
        server.createContext("/audio/", this::audio);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many favourites the app has sent for entry rid. */
    public int favoriteCount(int rid) {
        return favorites.getOrDefault(rid, 0);
    }

    /** How many times the audio file name was asked for. */
    public int audioRequests(String name) {
        return audioRequests.getOrDefault(name, 0);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0)
                    q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private void answer(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String type = q.getOrDefault("type", "");
        List<String> items = new ArrayList<>();
        if (type.equals("favorite")) {
            favorites.merge(Integer.parseInt(q.get("rid")), 1, Integer::sum);
            send(ex, 200, "{\"result\":1}".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (type.equals("getcate")) {
            int cateid = Integer.parseInt(q.get("cateid"));
            for (Node c : cates)
                if (c.parent == cateid)
                    items.add("{\"name\":" + str(c.name) + ",\"id\":" + c.id + ",\"method\":" + c.method
                            + ",\"child\":" + children(c) + "}");
        } else if (type.equals("getlist")) {
            int listid = Integer.parseInt(q.get("listid"));
            List<Node> list = new ArrayList<>();
            for (Node e : entries)
                if (listid == 15 ? e.music : listid == 68 ? !e.music : e.lists.contains(listid))
                    list.add(e);
            if (q.containsKey("hotsong") || q.containsKey("hotstory"))
                list.sort(Comparator.comparingInt((Node e) -> e.playcnt).reversed());
            for (Node e : list)
                items.add(entry(e));
        } else if (type.equals("search")) {
            String key = q.getOrDefault("keyword", "");
            for (Node e : entries)
                if (!key.isEmpty() && (e.name.contains(key) || e.artist.contains(key) || e.album.contains(key)))
                    items.add(entry(e));
        } else if (type.equals("gethotkey")) {
            for (int i = 0; i < hotkeys.size(); i++)
                items.add("{\"name\":" + str(hotkeys.get(i)) + ",\"id\":" + (i + 1)
                        + ",\"method\":2,\"searchkey\":" + str(hotkeys.get(i)) + "}");
        } else {
            send(ex, 400, new byte[0]);
            return;
        }
        int page = Integer.parseInt(q.getOrDefault("page", "0"));
        int size = Integer.parseInt(q.getOrDefault("pagesize", "30"));
        int from = Math.min(page * size, items.size());
        int to = Math.min(from + size, items.size());
        StringBuilder sb = new StringBuilder("[{\"hasmore\":" + (to < items.size() ? 1 : 0) + "}");
        for (String item : items.subList(from, to))
            sb.append(',').append(item);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, sb.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private int children(Node cate) {
        int n = 0;
        for (Node c : cates)
            n += c.parent == cate.id ? 1 : 0;
        for (Node e : entries)
            n += e.lists.contains(cate.id) ? 1 : 0;
        return n;
    }

    private String entry(Node e) {
        return "{\"name\":" + str(e.name) + ",\"id\":" + e.id + ",\"method\":4,\"downurl\":"
                + str(url() + "/audio/" + e.file) + ",\"artist\":" + str(e.artist) + ",\"album\":"
                + str(e.album) + ",\"duration\":" + e.duration + ",\"ismusic\":" + (e.music ? 1 : 0)
                + ",\"playcnt\":" + e.playcnt + ",\"filesize\":" + new File(dir, "audio/" + e.file).length()
                + ",\"cateid\":" + e.lists.get(0) + ",\"score\":" + favoriteCount(e.id) + "}";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The audio files, with "Range: bytes=N-" answered by 206 and the rest of the file. */
    private void audio(HttpExchange ex) throws IOException {
        File f = new File(dir, "audio/" + new File(ex.getRequestURI().getPath()).getName());
        audioRequests.merge(f.getName(), 1, Integer::sum);
        if (!f.isFile()) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] all = Files.readAllBytes(f.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes="))
            from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), all.length);
        if (from > 0)
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, all.length - from);
        // paced like a network: 16 KB every 100 ms
        try (OutputStream os = ex.getResponseBody()) {
            for (int off = from; off < all.length; off += 16384) {
                os.write(all, off, Math.min(16384, all.length - off));
                os.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Runs the server alone: java stub.CatalogueServer [catalogue folder]. */
    public static void main(String[] args) throws IOException {
        CatalogueServer s = new CatalogueServer(new File(args.length > 0 ? args[0] : "stubs/catalogue"));
        System.out.println("catalogue server at " + s.start());
    }
}
