/* Part of the replacement of the app's backend server (stubs/server; not the real one): see stubs/server/README.md. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The non-API paths of the replacement server (stubs/server): placeholder images (a solid PNG whose colour
 * follows the file name), theme icons (an SVG with one solid shape), uploaded customer pictures, and the
 * pages the app opens: /qr/ (records the visit for check_ip), /api/display_push.php, /MobileShopTerms.php,
 * /checkout/verify_sale.php and /blog/.
 */
final class Pages {

    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<String, byte[]>();
    private static final int[] COLOURS = {0x1E4D8C, 0x2E7D32, 0xE65100, 0x6A1B9A, 0xC62828, 0x00838F, 0x5D4037, 0xF9A825};

    private Pages() {
    }

    static void upload(String path, byte[] data) {
        UPLOADS.put(path, data);
    }

    static void clearUploads() {
        UPLOADS.clear();
    }

    static void serve(HttpExchange ex, String path, Map<String, String> p) throws IOException, SQLException {
        String lower = path.toLowerCase();
        if (path.startsWith("/talnonor/") && !path.startsWith("/talnonor/templates/")) {
            path = "/cust_pic" + path.substring("/talnonor".length()); // customer pictures under the theme host
        }
        byte[] up = UPLOADS.get(path);
        if (up != null) {
            StubServer.send(ex, 200, "image/png", up);
        } else if (path.startsWith("/qr")) {
            html(ex, qrVisit(p.get("SESS"), ex.getRemoteAddress().getAddress().getHostAddress()));
        } else if (lower.endsWith("/display_push.php")) {
            String h = one("SELECT content_html FROM push WHERE push_id = ?", p.get("push_id"));
            html(ex, h == null ? "<p>This message is no longer available.</p>" : h);
        } else if (lower.endsWith("/mobileshopterms.php")) {
            String h = one("SELECT shop_terms_html FROM business WHERE biz_id = ?", p.get("bizid"));
            html(ex, h == null || h.isEmpty() ? "<p>No terms.</p>" : h);
        } else if (lower.endsWith("/verify_sale.php")) {
            html(ex, "<p>Payment status " + esc(p.get("status")) + "</p>");
        } else if (path.startsWith("/blog")) {
            html(ex, blog());
        } else if (lower.endsWith(".svg")) {
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\" viewBox=\"0 0 64 64\">"
                    + "<circle cx=\"32\" cy=\"32\" r=\"28\" fill=\"#000000\"/></svg>";
            StubServer.send(ex, 200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            boolean background = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
            StubServer.send(ex, 200, "image/png", png(background ? 320 : 96, background ? 480 : 96,
                    COLOURS[Math.abs(name.hashCode() % COLOURS.length)], name.equals("transparent.png")));
        } else {
            StubServer.send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** /qr/?SESS=GF87687-<biz_id>-98767698HG: the shared download link of a business; check_ip offers it to this address. */
    private static String qrVisit(String sess, String ip) throws SQLException {
        String[] parts = sess == null ? new String[0] : sess.split("-");
        String name = parts.length == 3 ? one("SELECT biz_short_name FROM business WHERE biz_id = ?", parts[1]) : null;
        if (name == null) {
            return "<p>Unknown link.</p>";
        }
        synchronized (StubServer.db()) {
            Api.update("INSERT INTO event (type, biz_id, ip) VALUES ('qr_visit', ?, ?)", parts[1], ip);
        }
        return "<h1>" + esc(name) + "</h1><p>Install the app to open it.</p>";
    }

    private static String blog() throws SQLException {
        StringBuilder sb = new StringBuilder();
        synchronized (StubServer.db()) {
            String head = Api.value("SELECT html FROM page WHERE page_key = 'blog' AND lang = 'eng'");
            sb.append(head == null ? "" : head);
            List<Map<String, Object>> posts = Api.rows("SELECT l.ld_header, l.ld_desc, b.biz_short_name FROM level_row l JOIN business b "
                    + "ON b.biz_id = l.biz_id WHERE l.ld_mod_id = 3 AND l.ld_level_no = 1 ORDER BY l.ld_row_id DESC LIMIT 20");
            for (Map<String, Object> r : posts) {
                sb.append("<h2>").append(esc(String.valueOf(r.get("ld_header")))).append("</h2><p>").append(esc(String.valueOf(r.get("biz_short_name"))))
                        .append(": ").append(esc(String.valueOf(r.get("ld_desc")))).append("</p>");
            }
        }
        return sb.toString();
    }

    private static String one(String sql, String id) throws SQLException {
        long n;
        try {
            n = Long.parseLong(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        synchronized (StubServer.db()) {
            return Api.value(sql, n);
        }
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A solid RGBA PNG of one colour (fully transparent when asked). */
    static byte[] png(int w, int h, int rgb, boolean transparent) throws IOException {
        byte[] raw = new byte[h * (1 + w * 4)];
        for (int y = 0; y < h; y++) {
            int o = y * (1 + w * 4);
            raw[o] = 0;
            for (int x = 0; x < w; x++) {
                int i = o + 1 + x * 4;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
                raw[i + 3] = (byte) (transparent ? 0 : 255);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h,
                8, 6, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
