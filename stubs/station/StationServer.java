// Stand-in for the internet radio stations and the app's favorites server, used by tests and
// local runs. Run alone: java stubs/station/StationServer.java [--port N ...] [title ...]
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.IntStream;

public class StationServer {
    static final int METAINT = 8192;
    static final int MAX_BLOCKS = 64;

    private final List<String> titles;
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<ExecutorService> executors = new ArrayList<>();
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private final List<String> posts = new ArrayList<>();
    private int nextTitle;

    public StationServer(List<String> titles, int... extraPorts) {
        this.titles = List.copyOf(titles);
        try {
            for (int port : IntStream.concat(IntStream.of(80), IntStream.of(extraPorts)).toArray()) {
                HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
                server.createContext("/", this::handle);
                ExecutorService executor = Executors.newCachedThreadPool();
                server.setExecutor(executor);
                executors.add(executor);
                servers.add(server);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() {
        servers.forEach(HttpServer::start);
    }

    public void stop() {
        servers.forEach(s -> s.stop(0));
        executors.forEach(ExecutorService::shutdownNow);
    }

    public synchronized List<String> posts() {
        return new ArrayList<>(posts);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (ex.getRequestMethod().equals("POST")
                    && ex.getRequestURI().getPath().equals("/android/radio80favorite.php")) {
                favorite(ex);
            } else if (ex.getRequestMethod().equals("GET")) {
                stream(ex);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        }
    }

    private void favorite(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String id = form.getOrDefault("radio_id", ""), add = form.getOrDefault("add", "");
        String remove = form.getOrDefault("remove", "");
        String line;
        synchronized (this) {
            int count = counts.getOrDefault(id, 0) + (add.equals("1") ? 1 : 0);
            count = Math.max(0, count - (remove.equals("1") ? 1 : 0));
            counts.put(id, count);
            line = "favorite radio_id=" + id + " add=" + add + " remove=" + remove + " count=" + count;
            posts.add(line);
        }
        System.out.println(line);
        ex.sendResponseHeaders(200, 2);
        ex.getResponseBody().write("OK".getBytes(StandardCharsets.UTF_8));
    }

    private void stream(HttpExchange ex) throws IOException {
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            // The stream ends after 64 blocks, 512 KiB of silent zero bytes, whereas a live ICY
            // station keeps sending audio until the listener disconnects.
            for (int i = 0; i < MAX_BLOCKS; i++) {
                out.write(new byte[METAINT]);
                if (icy) {
                    out.write(metaBlock());
                }
                out.flush();
            }
        } catch (IOException clientGone) {
            // client disconnected: stop streaming
        }
    }

    private byte[] metaBlock() {
        String title;
        synchronized (this) {
            if (titles.isEmpty()) {
                return new byte[1];
            }
            title = titles.get(nextTitle++ % titles.size());
        }
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int len = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + len * 16];
        block[0] = (byte) len;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, len * 16));
        return block;
    }

    public static void main(String[] args) {
        List<String> titles = new ArrayList<>();
        List<Integer> ports = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                ports.add(Integer.parseInt(args[++i]));
            } else {
                titles.add(args[i]);
            }
        }
        new StationServer(titles, ports.stream().mapToInt(Integer::intValue).toArray()).start();
        System.out.println("StationServer listening on ports 80" + (ports.isEmpty() ? "" : " " + ports));
    }
}
