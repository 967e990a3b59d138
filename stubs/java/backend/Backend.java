/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers every call the app makes, from a JSON data file (stubs/backend/data.json) and the
 * placeholder images in the img folder beside it. Start it with
 *   mvn -q compile exec:java@backend [-Dbackend.data=FILE]
 * or from a test with new Backend(file).start(port).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {

    /** Parameter namespaces, the same as the app's backend settings strings. */
    private static final String NEWS = "_news_";
    private static final String EVENTI = "_eventi_";
    private static final String FILODIRETTO = "_filodiretto_";
    private static final String MAPPA = "_mappaimprese_";
    private static final String[] FORM_FIELDS = {"nome", "cognome", "ente", "email", "citta", "oggetto", "testo"};

    private final JSONObject data;
    private final File images;
    /** Contact form messages and push registrations received, in order. */
    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> registrations = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public Backend(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        images = new File(dataFile.getAbsoluteFile().getParentFile(), "img");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        new Backend(new File(args[0])).start(port);
        System.out.println("Backend stand-in at http://127.0.0.1:" + port + " with " + args[0]);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            File image = new File(images, new File(path).getName());
            if (image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            parse(new String(readAll(body), StandardCharsets.UTF_8), params);
        }
        String action = params.get("action");
        JSONObject reply = answer(action == null ? path : path + "/" + action, params);
        send(exchange, reply == null ? 404 : 200, "application/json",
                (reply == null ? error("unknown call") : reply).toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String call, Map<String, String> p) throws JSONException {
        switch (call) {
            case "/api/news/lista": {
                String lang = lang(p.get(NEWS + "locale"));
                List<String> wanted = Arrays.asList(get(p, NEWS + "tagname").split(","));
                JSONArray found = new JSONArray();
                JSONArray news = data.getJSONArray("news");
                for (int i = 0; i < news.length(); i++) {
                    JSONObject item = news.getJSONObject(i);
                    if (!anyOf(item.getString("tags"), wanted)) {
                        continue;
                    }
                    String testo = item.getJSONObject("testo").getString(lang);
                    found.put(pick(item, "id", "immagine", "asset", "pubblicazione", "tags")
                            .put("titolo", item.getJSONObject("titolo").getString(lang))
                            .put("testo", testo.replaceAll("<[^>]*>", "")));
                }
                return page(found, p.get(NEWS + "page"));
            }
            case "/api/news/scheda": {
                JSONObject item = byId(data.getJSONArray("news"), p.get(NEWS + "id"));
                if (item == null) {
                    return error("news not found");
                }
                String lang = lang(p.get(NEWS + "locale"));
                JSONObject content = new JSONObject()
                        .put("titolo", item.getJSONObject("titolo").getString(lang))
                        .put("testo", item.getJSONObject("testo").getString(lang));
                return ok(pick(item, "pubblicazione", "tags").put("content", content));
            }
            case "/api/eventi/lista": {
                JSONArray found = new JSONArray();
                JSONArray eventi = data.getJSONArray("eventi");
                for (int i = 0; i < eventi.length(); i++) {
                    found.put(pick(eventi.getJSONObject(i), "id", "denominazione", "comune", "dataInizio", "pubblicazione"));
                }
                return page(found, p.get(EVENTI + "page"));
            }
            case "/api/eventi/scheda": {
                JSONObject item = byId(data.getJSONArray("eventi"), p.get(EVENTI + "id"));
                return item == null ? error("event not found") : ok(item);
            }
            case "/api/filodiretto/invio": {
                JSONObject message = new JSONObject();
                for (String field : FORM_FIELDS) {
                    String value = get(p, FILODIRETTO + field).trim();
                    if (value.isEmpty()) {
                        return error("missing field: " + field);
                    }
                    message.put(field, value);
                }
                messages.add(message);
                System.out.println("Contact form message: " + message);
                return new JSONObject().put("status", "ok").put("message", "message received");
            }
            case "/api/mappa/listaAree":
                return ok(data.getJSONArray("aree"));
            case "/api/mappa/listaAziende": {
                JSONArray found = new JSONArray();
                JSONArray aziende = data.getJSONArray("aziende");
                for (int i = 0; i < aziende.length(); i++) {
                    JSONObject item = aziende.getJSONObject(i);
                    if (matches(item, "provincia", p.get(MAPPA + "entprovincia"))
                            && matches(item, "comune", p.get(MAPPA + "entcomune"))
                            && matches(item, "settore", p.get(MAPPA + "settoreEconomico"))
                            && matches(item, "area", p.get(MAPPA + "arearif"))) {
                        found.put(pick(item, "nome", "descrizione", "sito", "sedi"));
                    }
                }
                return ok(found);
            }
            case "/api/mappa/listaComuni": {
                JSONArray comuni = data.getJSONObject("comuni").optJSONArray(get(p, MAPPA + "provincia"));
                return ok(comuni == null ? new JSONArray() : comuni);
            }
            case "/push/register": {
                JSONObject registration = new JSONObject().put("uuid", get(p, "uuid"))
                        .put("app", get(p, "app")).put("os", get(p, "os"));
                registrations.add(registration);
                System.out.println("Push registration: " + registration);
                return new JSONObject().put("status", "ok");
            }
            default:
                return null;
        }
    }

    /** Page "page" (1 when missing) of the items, with the page and page count. */
    private JSONObject page(JSONArray items, String page) throws JSONException {
        int size = data.getInt("pageSize");
        int pages = Math.max(1, (items.length() + size - 1) / size);
        int current = Math.min(Math.max(page == null ? 1 : Integer.parseInt(page), 1), pages);
        JSONArray result = new JSONArray();
        for (int i = (current - 1) * size; i < Math.min(current * size, items.length()); i++) {
            result.put(items.get(i));
        }
        return ok(result).put("page", current).put("pages", pages);
    }

    /** A new object with just these keys of the item. */
    private static JSONObject pick(JSONObject item, String... keys) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String key : keys) {
            picked.put(key, item.get(key));
        }
        return picked;
    }

    private static boolean anyOf(String tags, List<String> wanted) {
        for (String tag : tags.split(",")) {
            if (wanted.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    /** "" or a missing code means any. */
    private static boolean matches(JSONObject item, String key, String code) throws JSONException {
        return code == null || code.isEmpty() || code.equals(item.getString(key));
    }

    private static JSONObject byId(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static String lang(String locale) {
        return "en_US".equals(locale) ? "en" : "it";
    }

    private static String get(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("status", "ok").put("result", result);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("message", message);
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
