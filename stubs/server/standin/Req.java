/*
 * Turns one HttpExchange into a parsed request: the path with its leading slashes dropped, the URL
 * query pairs, then either multipart parts or a URL-encoded body, all merged into one params map,
 * so a later key overwrites an earlier one. Multipart bodies are scanned as ISO-8859-1 text so
 * that file bytes survive. Parts with a filename go to files and the others go to params. The
 * getters turn a missing value into an empty string or the given default, and user() returns the
 * account from the shared Store only when its token matches.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request to the stand-in: its path, its query and form parameters, its uploaded files. */
public final class Req {
    /** An uploaded multipart part. */
    public static final class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    /** The raw query of the URL, as proxies and server logs see it. */
    public final String query;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, Part> files = new HashMap<>();
    private final Store store;

    Req(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        method = ex.getRequestMethod();
        // A path the app writes with a leading "/" arrives as "//Friend/...", which parses as an
        // authority: read the raw form and drop every leading "/".
        String p = ex.getRequestURI().getRawSchemeSpecificPart().split("\\?")[0];
        path = p.replaceFirst("^/+", "");
        query = ex.getRequestURI().getRawQuery();
        parseQuery(query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseQuery(String raw) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int at = text.indexOf(delim);
        while (at >= 0) {
            int headStart = at + delim.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + delim, headEnd < 0 ? headStart : headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(headStart, headEnd);
            byte[] data = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                files.put(name, new Part(fileName, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    /** Reads name="x" or name=x from a part's headers. */
    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=");
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        if (head.charAt(s) == '"') {
            return head.substring(s + 1, head.indexOf('"', s + 1));
        }
        int e = s;
        while (e < head.length() && head.charAt(e) != ';' && head.charAt(e) != '\r') {
            e++;
        }
        return head.substring(s, e).trim();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public int getInt(String name, int def) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getLong(String name, long def) {
        try {
            return Long.parseLong(get(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The caller, from the cust id and token the app appends (_custid/_token, or custid/custId/token). */
    public Store.User user() {
        String id = first("_custid", "custid", "custId");
        String token = first("_token", "token");
        Store.User u = store.userById(id);
        return u != null && u.token.equals(token) ? u : null;
    }

    private String first(String... names) {
        for (String n : names) {
            if (params.containsKey(n)) {
                return params.get(n);
            }
        }
        return "";
    }
}
