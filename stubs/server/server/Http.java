package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Request parsing (query, urlencoded and multipart bodies) and response helpers for BackendServer. */
final class Http {

    static final Charset UTF8 = StandardCharsets.UTF_8;
    static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One multipart file part. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    /** A parsed request: method after the _method override, path without the leading '/', params and files. */
    static final class Req {
        String method, path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, Part> files = new LinkedHashMap<String, Part>();

        String p(String name) {
            return params.get(name);
        }

        /** The param trimmed, or null when absent or blank. */
        String val(String name) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }
    }

    /** A response ready to be written. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by handlers to answer with an error status and {"message": ...}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getRawPath();
        r.path = decode(path == null ? "" : path).replaceFirst("^/+", "");
        parseUrlencoded(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), r);
        } else if (body.length > 0) {
            parseUrlencoded(new String(body, UTF8), r.params);
        }
        String override = r.params.get("_method");
        r.method = (override != null && !override.trim().isEmpty() ? override.trim() : ex.getRequestMethod()).toUpperCase(Locale.ROOT);
        return r;
    }

    static void parseUrlencoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decodeForm(k), decodeForm(v));
        }
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String decode(String s) {
        return decodeForm(s.replace("+", "%2B"));
    }

    /** Splits a multipart body; text parts are decoded as UTF-8, parts with a filename become files. */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(LATIN1);
        byte[] next = ("\r\n--" + boundary).getBytes(LATIN1);
        byte[] headEnd = "\r\n\r\n".getBytes(LATIN1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int he = indexOf(body, headEnd, start);
            if (he < 0) break;
            String headers = new String(body, start, he - start, UTF8);
            int dataStart = he + headEnd.length;
            int end = indexOf(body, next, dataStart);
            if (end < 0) break;
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, dataStart, end);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            if (part.name != null) {
                if (part.filename != null) {
                    if (part.data.length > 0) r.files.put(part.name, part);
                } else {
                    r.params.put(part.name, new String(part.data, UTF8));
                }
            }
            pos = end + 2;
        }
    }

    private static String attr(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|[;:])\\s*" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void write(HttpExchange ex, Resp resp) throws IOException {
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(resp.body);
        out.close();
    }

    // ---- response builders ----

    static Resp json(Object value) {
        return new Resp(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(UTF8));
    }

    static Resp error(int status, String message) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(obj("message", message)).getBytes(UTF8));
    }

    static Resp html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#263238}h1{color:#2E7D32;font-size:1.4em}"
                + "img{max-width:100%}.muted{color:#78909C;font-size:.9em}</style></head><body>" + body + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", page.getBytes(UTF8));
    }

    /** A LinkedHashMap from key/value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String contentTypeOf(String name, byte[] data) {
        String t = URLConnection.guessContentTypeFromName(name);
        if (t == null) {
            try {
                t = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
            } catch (IOException ignored) {
            }
        }
        return t == null ? "application/octet-stream" : t;
    }

    // ---- generated images ----

    private static final Map<String, byte[]> PNG_CACHE = new HashMap<String, byte[]>();

    /** A small solid PNG whose colour is derived from the name (grey for the profile placeholder). */
    static synchronized byte[] png(String name) {
        byte[] cached = PNG_CACHE.get(name);
        if (cached != null) return cached;
        boolean wide = name.startsWith("post") || name.startsWith("ad");
        BufferedImage img = new BufferedImage(wide ? 320 : 96, wide ? 180 : 96, BufferedImage.TYPE_INT_RGB);
        Color c = name.startsWith("no-profile-image") ? new Color(0xBDBDBD)
                : Color.getHSBColor(((name.hashCode() & 0x7fffffff) % 360) / 360f, 0.45f, 0.75f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PNG_CACHE.put(name, out.toByteArray());
        return out.toByteArray();
    }

    private Http() {
    }
}
