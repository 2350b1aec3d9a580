package radio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads SHOUTcast/Icecast in-band ("ICY") metadata from a radio stream, once. */
public class StreamMeta {
    private final URL url;
    private Map<String, String> metadata;

    public StreamMeta(URL url) {
        this.url = url;
    }

    public Map<String, String> getMetadata() throws IOException {
        if (metadata != null) {
            return metadata;
        }
        Map<String, String> result = new LinkedHashMap<>();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Icy-MetaData", "1");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            int metaint = parseInt(conn.getHeaderField("icy-metaint"));
            if (metaint >= 0) {
                readFully(in, new byte[metaint]);
                int len = in.read();
                if (len < 0) {
                    throw new IOException("stream ended before metadata");
                }
                byte[] block = new byte[len * 16];
                readFully(in, block);
                String text = new String(block, StandardCharsets.UTF_8).replaceAll("\u0000+$", "");
                for (String pair : text.split("';")) {
                    int eq = pair.indexOf("='");
                    if (eq > 0) {
                        result.put(pair.substring(0, eq), pair.substring(eq + 2));
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        metadata = result;
        return metadata;
    }

    public String getArtist() {
        String t = streamTitle();
        int i = t.indexOf(" - ");
        return i < 0 ? "" : t.substring(0, i);
    }

    public String getTitle() {
        String t = streamTitle();
        int i = t.indexOf(" - ");
        return i < 0 ? t : t.substring(i + 3);
    }

    private String streamTitle() {
        return metadata == null ? "" : metadata.getOrDefault("StreamTitle", "");
    }

    private static int parseInt(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        for (int off = 0, n; off < buf.length; off += n) {
            if ((n = in.read(buf, off, buf.length - off)) < 0) {
                throw new IOException("stream ended early");
            }
        }
    }
}
