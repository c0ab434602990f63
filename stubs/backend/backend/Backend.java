package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;

/**
 * Stand-in for the app's payment backend (R.string.api_uri): an HTTP server on 127.0.0.1
 * that reads what the app posts (form, multipart or JSON body), keeps it in the Store and answers
 * with the app's own DTOs in the README's envelope ("Backend envelope"), or with plain files.
 * One server per JVM, shared by the Robolectric sandboxes; tests call start() and it resets.
 * Alone: java -cp <test classpath> backend.Backend PORT ACTIVATION_PATH UPDATE_APP_NAME
 */
public class Backend {

    /** Answers a request: a ResponseBase (sent as JSON), a String or byte[] (a file), or null (404). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** Thrown to answer at once with body (e.g. fail(...)) from inside a route or a helper. */
    public static class Reply extends RuntimeException {
        final Object body;

        public Reply(Object body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    /** One request as the app sent it: form fields, multipart text parts and top-level JSON fields all land in params. */
    public static class Req {
        public String path, contentType, body;
        /** The path came with the "/external" prefix. */
        public boolean external;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        Store store;

        public String param(String name) {
            return params.get(name);
        }

        /** The JSON body read as one of the app's request classes. */
        public <T> T json(Class<T> type) throws IOException {
            return JsonMapper.getInstance().mapper.readValue(body, type);
        }

        /** The activated device named by device and deviceHash; otherwise answers need_reactivation. */
        public Store.Device device() {
            Store.Device d = store.device(param("device"), param("deviceHash"));
            if (d == null) throw new Reply(fail(APIResult.need_reactivation, null));
            return d;
        }

        @Override
        public String toString() {
            return (external ? "/external" : "") + path + " " + params;
        }
    }

    private static Backend instance;
    /** Writes the answers, every date as the app's DateSerializer does: the app reads the "...U" fields as Unix seconds. */
    private static final ObjectMapper writer = new ObjectMapper().withModule(
            new SimpleModule("dates", Version.unknownVersion()).addSerializer(Date.class, new DateSerializer()));

    public final String activationPath, updateName;
    public Store store;
    /** Every request received since the last reset, in order. */
    public final List<Req> log = Collections.synchronizedList(new ArrayList<Req>());
    private final Map<String, Route> routes = new HashMap<>();

    private Backend(String activationPath, String updateName) {
        this.activationPath = activationPath;
        this.updateName = updateName;
    }

    /**
     * Starts the server on apiUri's port (once per JVM), hands it to this class loader's instance
     * and resets it.
     */
    public static synchronized Backend start(String apiUri, String activationPath, String updateName) throws IOException {
        if (instance == null) instance = new Backend(activationPath, updateName);
        HttpServer server = (HttpServer) System.getProperties().get("backend.server");
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(apiUri).getPort()), 0);
            server.start();
            System.getProperties().put("backend.server", server);
        } else {
            server.removeContext("/");
        }
        server.createContext("/", instance::handle);
        instance.reset();
        return instance;
    }

    public static void main(String[] args) throws IOException {
        start("http://127.0.0.1:" + args[0], args[1], args[2]);
        System.out.println("backend on 127.0.0.1:" + args[0]);
    }

    /** Forgets all state and the log, and puts back every area's routes. */
    public synchronized void reset() {
        store = new Store();
        log.clear();
        routes.clear();
        SecureApi.install(this);
        ReaderApi.install(this);
        CardApi.install(this);
        CashApi.install(this);
        HistoryApi.install(this);
        PrintApi.install(this);
    }

    /** Sets the route of a path (without "/external"); a test may replace one for a single test. */
    public synchronized void on(String path, Route route) {
        routes.put(path, route);
    }

    /** The last request to path, or null. */
    public Req last(String path) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).path.equals(path)) return log.get(i);
            }
        }
        return null;
    }

    public static <T extends ResponseBase> T ok(T response) {
        response.status = ResultStatus.SUCCESS;
        response.result = APIResult.success;
        return response;
    }

    /** A refusal: status Failed with the result's server code; text null lets the app show its own. */
    public static ResponseBase fail(APIResult result, String text) {
        ResponseBase r = new ResponseBase();
        r.status = ResultStatus.FAILED;
        r.result = new APIResult(result.code, result.serverCode, text);
        return r;
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req req = read(ex);
            log.add(req);
            Route route;
            synchronized (this) {
                route = routes.get(req.path);
            }
            out = route == null ? null : route.handle(req);
        } catch (Reply r) {
            out = r.body;
        } catch (Exception e) {
            e.printStackTrace();
            out = fail(APIResult.server_error, e.toString());
        }
        byte[] bytes;
        String type = "text/html; charset=utf-8";
        if (out instanceof ResponseBase) {
            bytes = writer.writeValueAsBytes(out);
            type = "application/json; charset=utf-8";
        } else if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "application/octet-stream";
        } else {
            bytes = String.valueOf(out == null ? "file_not_found" : out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.store = store;
        String path = ex.getRequestURI().getPath();
        r.external = path.startsWith("/external/");
        r.path = r.external ? path.substring("/external".length()) : path;
        r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] in = ex.getRequestBody().readAllBytes();
        r.body = new String(in, StandardCharsets.UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) form(r, ex.getRequestURI().getRawQuery());
        if (r.contentType.startsWith("multipart/")) {
            multipart(r, in);
        } else if (r.contentType.startsWith("application/json")) {
            JsonNode node = JsonMapper.getInstance().mapper.readTree(r.body);
            for (Iterator<Map.Entry<String, JsonNode>> it = node.getFields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> f = it.next();
                if (f.getValue().isValueNode() && !f.getValue().isNull()) r.params.put(f.getKey(), f.getValue().asText());
            }
        } else {
            form(r, r.body);
        }
        return r;
    }

    private static void form(Req r, String body) {
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) r.params.put(pair.substring(0, i), decode(pair.substring(i + 1)));
        }
    }

    /** URL-decodes; a value some request class sends unencoded (a stray '%') is kept as it came. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** multipart/form-data as httpmime writes it: parts with a filename go to files, the rest to params. */
    private static void multipart(Req r, byte[] in) {
        String boundary = "--" + r.contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        String all = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || part.length() < h + 6) continue;
            String head = part.substring(0, h);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(name, data);
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }
}
