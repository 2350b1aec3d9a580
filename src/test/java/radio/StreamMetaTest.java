/*
 * Tests StreamMeta against a throwaway local server that answers one connection with an ICY-style
 * reply. The reply is a status line and headers, 16 zero audio bytes and one length byte, then the
 * metadata text padded with zeros to a multiple of 16. The tests set icy-metaint to 16 to match
 * those audio bytes, or leave it out to check that the block that still follows is then ignored.
 */
package radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class StreamMetaTest {
    /** Serves one connection: the given headers, 16 audio bytes, then the metadata block if any. */
    private static URL serveOnce(String headers, String block) throws Exception {
        // Port 0 lets the system choose a free port, which the returned URL reads back through
        // getLocalPort.
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            // Both resources close after the single reply, so any later connection attempt is
            // refused.
            try (server; Socket socket = server.accept()) {
                // The request is read once and discarded; nothing in it is checked.
                socket.getInputStream().read(new byte[4096]);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(("HTTP/1.0 200 OK\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8));
                reply.write(new byte[16]);
                byte[] text = block.getBytes(StandardCharsets.UTF_8);
                // The length byte counts 16-byte units, rounded up: 30 bytes of text give (30 +
                // 15) / 16 = 2, and then 2 zero bytes pad the block to 32.
                int length = (text.length + 15) / 16;
                reply.write(length);
                reply.write(text);
                reply.write(new byte[length * 16 - text.length]);
                OutputStream out = socket.getOutputStream();
                out.write(reply.toByteArray());
                out.flush();
            } catch (Exception ignored) {
            }
        });
        thread.start();
        return new URL("http://127.0.0.1:" + server.getLocalPort() + "/stream");
    }

    @Test
    public void readsEveryPairOfTheFirstBlockAndSplitsAtTheFirstDash() throws Exception {
        // The title holds an apostrophe and a second dash, and the URL holds a semicolon, so
        // parsing must not stop at an inner quote or semicolon. The split leaves no spaces around
        // the first dash.
        StreamMeta meta = new StreamMeta(serveOnce("icy-metaint: 16\r\n",
                "StreamTitle='Guns N' Roses - Sweet Child - Live';StreamUrl='http://x.example/a;b';"));
        Map<String, String> metadata = meta.getMetadata();
        assertEquals("Guns N' Roses - Sweet Child - Live", metadata.get("StreamTitle"));
        assertEquals("http://x.example/a;b", metadata.get("StreamUrl"));
        assertEquals("Guns N' Roses", meta.getArtist());
        assertEquals("Sweet Child - Live", meta.getTitle());
        // Getting the same map object on a second call shows the block is read once and kept.
        assertSame(metadata, meta.getMetadata());
    }

    @Test
    public void titleWithoutDashIsAllTitle() throws Exception {
        StreamMeta meta = new StreamMeta(serveOnce("icy-metaint: 16\r\n", "StreamTitle='Station Jingle';"));
        meta.getMetadata();
        assertEquals("", meta.getArtist());
        assertEquals("Station Jingle", meta.getTitle());
    }

    @Test
    public void streamWithoutMetaintGivesNoMetadata() throws Exception {
        StreamMeta meta = new StreamMeta(serveOnce("", "StreamTitle='Ignored - Title';"));
        // The title is asked for both before and after getMetadata, and both times it must be
        // empty.
        assertEquals("", meta.getTitle());
        assertTrue(meta.getMetadata().isEmpty());
        assertEquals("", meta.getArtist());
        assertEquals("", meta.getTitle());
    }
}
