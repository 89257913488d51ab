package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: its HTTP API and its chat socket, in memory, on 127.0.0.1 only.
 * Tests start and stop it; {@link #main} runs it alone. Each area's paths live in a module class
 * that registers its routes here.
 */
public final class StubServer {
    /** A route's handler: returns a JSONObject (sent as JSON), a byte[] (sent as a file) or null (404). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** An area's paths; each module registers its routes in its constructor-free register call. */
    public interface Module {
        void register(StubServer server);
    }

    /** The area modules, loaded by name; one class per area in this folder. */
    private static final String[] MODULES = {
            "standin.AccountApi", "standin.ChatApi", "standin.TalkApi", "standin.ContactsApi", "standin.GroupApi",
            "standin.CompanyApi", "standin.DynamicApi", "standin.MeApi", "standin.WalletApi",
            "standin.FavoriteApi", "standin.ClassApi",
    };

    public final Store store = new Store();
    public final ChatServer chat;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Module> modules = new HashMap<>();

    private StubServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        chat = new ChatServer(store, new InetSocketAddress(loopback, 0));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        for (String name : MODULES) {
            try {
                Module m = (Module) Class.forName(name).getDeclaredConstructor().newInstance();
                m.register(this);
                modules.put(name.substring(name.lastIndexOf('.') + 1), m);
            } catch (ClassNotFoundException e) {
                // that area's paths are not served
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Binds both servers on 127.0.0.1, ports chosen by the system, and starts them. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http.start();
        s.chat.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int chatPort() {
        return chat.port();
    }

    /** The base URL the app's setting takes: http://127.0.0.1:&lt;port&gt;/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A registered module by its simple class name, for modules that work together. */
    @SuppressWarnings("unchecked")
    public <T extends Module> T module(String simpleName) {
        return (T) modules.get(simpleName);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(ex, store);
            Route route = routes.get(req.path);
            Object out = route == null ? null : route.handle(req);
            if (out == null) {
                code = 404;
                body = new byte[0];
            } else if (out instanceof byte[]) {
                body = (byte[]) out;
                type = "application/octet-stream";
            } else {
                body = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- reply shapes ----

    /** {status:0,msg,data} */
    public static JSONObject ok(Object data) {
        JSONObject o = J.o("status", 0, "msg", "成功");
        return data == null ? o : J.put(o, "data", data);
    }

    public static JSONObject ok() {
        return ok(null);
    }

    /** {status,msg} for a refusal. */
    public static JSONObject fail(int status, String msg) {
        return J.o("status", status, "msg", msg);
    }

    /** The reply to a request without a valid cust id and token. */
    public static JSONObject unauthorized() {
        return fail(401, "登录已失效，请重新登录");
    }

    /** {respCode:0,result:true,respMsg,data} for the xm-prp and hiplus-api paths. */
    public static JSONObject red(Object data) {
        return J.o("respCode", 0, "result", true, "respMsg", "成功", "data", data == null ? new JSONObject() : data);
    }

    public static JSONObject redFail(int code, String msg) {
        return J.o("respCode", code, "result", false, "respMsg", msg);
    }

    /** Runs the stand-in alone until killed, printing the base URL and the chat port. */
    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("stand-in server: " + s.baseUrl() + " chat port " + s.chatPort());
        Thread.currentThread().join();
    }
}
