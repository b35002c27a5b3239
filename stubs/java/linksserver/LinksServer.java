/*
 * Stand-in for the app's own server, which can't be had here: a small working replacement on a
 * loopback port. It reads its links from stubs/links.json, decrypts each request and encrypts each
 * answer the app's way (APIRequest, APIEncryption), keeps devices and likes in memory, and serves
 * stubs/pic.png as every link's picture.
 * Start: mvn -q compile exec:java -Dexec.mainClass=linksserver.LinksServer [-Dexec.args=PORT]
 */
package linksserver;

import com.evsarex.telegramlinks.APIEncryption;
import com.evsarex.telegramlinks.APIRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinksServer {
    public static final int PAGE_SIZE = 8;
    /** Devices by id, with their last start-up or refresh request. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final Map<Integer, Set<String>> likes = new HashMap<>();
    private final JSONArray links;
    private final byte[] pic;
    private final HttpServer http;

    public LinksServer(int port) throws Exception {
        links = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/links.json")), StandardCharsets.UTF_8));
        pic = Files.readAllBytes(Paths.get("stubs/pic.png"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/pic/", exchange -> send(exchange, pic));
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        LinksServer server = new LinksServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Links server on http://127.0.0.1:" + server.getPort() + "/api/");
    }

    private void api(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String secondKey = body.length() >= 8 ? body.substring(0, 8) : "00000000";
        String key = APIRequest.EncryptionFirstKey + secondKey;
        try {
            JSONObject answer;
            try {
                JSONObject request = new JSONObject(APIEncryption.decrypt(body.substring(8), key));
                answer = answer(request, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pic/");
            } catch (Exception e) {
                answer = new JSONObject().put("error", "bad request");
            }
            send(exchange, (secondKey + APIEncryption.encrypt(answer.toString(), key)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] data) throws IOException {
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    synchronized JSONObject answer(JSONObject request, String picAddress) throws JSONException {
        String method = request.optString("method");
        String device = request.optString("device_id");
        JSONObject output = new JSONObject();
        if (method.equals("user.startup") || method.equals("user.refresh")) {
            devices.put(device, request);
            System.out.println(method + ": " + request);
        } else if (method.equals("link.list")) {
            List<JSONObject> found = find(request, device);
            int page = request.optInt("page", 1);
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
                JSONObject link = found.get(i);
                int id = link.getInt("id");
                rows.put(new JSONObject().put("index", i).put("id", id).put("name", link.getString("name"))
                        .put("title", link.getString("title")).put("description", link.getString("description"))
                        .put("like_count", link.getInt("like_count") + likes(id).size())
                        .put("liked", likes(id).contains(device) ? "1" : "0")
                        .put("boosted", link.optBoolean("boosted") ? "1" : "0")
                        .put("pic", picAddress + id + ".png").put("status_text", link.optString("status")));
            }
            output.put("page", page).put("links", rows);
        } else if (method.equals("link.like")) {
            int id = request.getInt("link_id");
            JSONObject link = null;
            for (int i = 0; i < links.length(); i++) {
                if (links.getJSONObject(i).getInt("id") == id)
                    link = links.getJSONObject(i);
            }
            if (link == null)
                return new JSONObject().put("error", "no such link");
            Set<String> likers = likes(id);
            if (!likers.remove(device))
                likers.add(device);
            output.put("link_id", id).put("like_count", link.getInt("like_count") + likers.size())
                    .put("liked", likers.contains(device) ? "1" : "0");
        } else {
            return new JSONObject().put("error", "unknown method");
        }
        return new JSONObject().put("success", true).put("method", method).put("output", output);
    }

    /** The links of a list request, newest first. */
    private List<JSONObject> find(JSONObject request, String device) throws JSONException {
        String type = request.optString("type");
        String keyword = request.optString("keyword").toLowerCase();
        int category = request.optInt("category");
        List<JSONObject> found = new ArrayList<>();
        for (int i = links.length() - 1; i >= 0; i--) {
            JSONObject link = links.getJSONObject(i);
            boolean match = link.getString("type").equals(request.optString("link_type"))
                    && (category == 0 || link.getInt("category") == category);
            if (type.equals("favorite"))
                match &= likes(link.getInt("id")).contains(device);
            else if (type.equals("mine"))
                match &= device.length() > 0 && link.optString("device").equals(device);
            else if (type.equals("search"))
                match &= link.getString("title").toLowerCase().contains(keyword)
                        || link.getString("name").toLowerCase().contains(keyword)
                        || link.getString("description").toLowerCase().contains(keyword);
            if (match)
                found.add(link);
        }
        return found;
    }

    private Set<String> likes(int linkId) {
        if (!likes.containsKey(linkId))
            likes.put(linkId, new HashSet<String>());
        return likes.get(linkId);
    }
}
