/*
 * Stand-in for the app's server, which can't be had here: the endpoints that the app calls, over
 * an in-memory store that starts with the books' comments of a seed file (comments.json beside
 * this folder). Every answer is {"ErrorCode":0,"ErrorMessage":"","Data":...}, or a non-zero
 * ErrorCode with its message. The customer who asks is the request's CustomerId header. A request's
 * parameters are those of its query and of its form-encoded body.
 * Start it on Config.BASE_URL (README): mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.ApiServer
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calrivo.hungkimminhcorp.config.Config;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final List<JsonObject> customers = new ArrayList<>();
    // each book's comments; a comment's replies stand in its Childs, its likers' ids in Likes
    private final JsonArray comments;

    public ApiServer(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed)) {
            comments = GSON.fromJson(reader, JsonArray.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(Config.BASE_URL).getPort()), 0);
        server.createContext(URI.create(Config.BASE_URL).getPath(), this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Path.of(args.length > 0 ? args[0] : "stubs/server/comments.json"));
        System.out.println("API server on " + Config.BASE_URL);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String customerId = String.valueOf(exchange.getRequestHeaders().getFirst("CustomerId"));
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), q, customerId);
        } catch (IllegalArgumentException e) {
            answer = new JsonObject();
            answer.addProperty("ErrorCode", 1);
            answer.addProperty("ErrorMessage", e.getMessage());
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> q, String customerId) {
        JsonElement data;
        switch (endpoint) {
            case "SignupCustomer":
                for (String key : new String[]{"CustomerName", "Email", "Mobile", "Password"}) {
                    require(!q.getOrDefault(key, "").isEmpty(), key + " is required");
                }
                require(customers.stream().noneMatch(c -> c.get("Email").getAsString().equalsIgnoreCase(q.get("Email"))),
                        "This e-mail is already registered");
                data = newCustomer(q.get("CustomerName"), q.get("Email"), q.get("Mobile"), q.get("Password"));
                break;
            case "LoginByFacebook":
                data = customers.stream().filter(c -> c.has("FacebookId") && c.get("FacebookId").getAsString().equals(q.get("FacebookId")))
                        .findFirst().orElse(null);
                if (data == null) {
                    data = newCustomer(q.get("CustomerName"), q.get("Email"), "", "");
                    data.getAsJsonObject().addProperty("FacebookId", q.get("FacebookId"));
                }
                break;
            case "UpdateCustomerInfo":
                data = customer(q.get("CustomerId"));
                for (String key : new String[]{"CustomerName", "Email", "Mobile"}) {
                    if (q.containsKey(key)) {
                        data.getAsJsonObject().addProperty(key, q.get(key));
                    }
                }
                break;
            case "UpdateCustomerPassword":
                data = customer(q.get("CustomerId"));
                String password = data.getAsJsonObject().get("Password").getAsString();
                require(password.isEmpty() || password.equals(q.get("CurrentPassword")), "The current password is wrong");
                data.getAsJsonObject().addProperty("Password", q.getOrDefault("NewPassword", ""));
                break;
            case "GetNewsComment":
                data = new JsonArray();
                for (JsonElement c : comments) {
                    if (c.getAsJsonObject().get("BookId").getAsString().equals(q.get("BookId"))) {
                        data.getAsJsonArray().add(show(c.getAsJsonObject(), customerId));
                    }
                }
                break;
            case "GetNewsCommentChild":
                data = show(comment(q.get("CommentId")), customerId).get("Childs");
                break;
            case "LikeNewsComment":
            case "UnlikeNewsComment":
                JsonArray likes = comment(q.get("CommentId")).getAsJsonArray("Likes");
                likes.remove(new JsonPrimitive(customerId));
                if (endpoint.equals("LikeNewsComment")) {
                    likes.add(customerId);
                }
                data = new JsonPrimitive(likes.size());
                break;
            default:
                return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ErrorCode", 0);
        answer.addProperty("ErrorMessage", "");
        answer.add("Data", data);
        return answer;
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    private JsonObject newCustomer(String name, String email, String mobile, String password) {
        JsonObject c = new JsonObject();
        c.addProperty("CustomerId", String.valueOf(customers.size() + 1));
        c.addProperty("CustomerName", name);
        c.addProperty("Email", email);
        c.addProperty("Mobile", mobile);
        c.addProperty("Password", password);
        customers.add(c);
        return c;
    }

    private JsonObject customer(String id) {
        return customers.stream().filter(c -> c.get("CustomerId").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown customer"));
    }

    private JsonObject comment(String id) {
        for (JsonElement c : comments) {
            for (JsonElement e : withChilds(c.getAsJsonObject())) {
                if (e.getAsJsonObject().get("CommentId").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("Unknown comment");
    }

    private static JsonArray withChilds(JsonObject comment) {
        JsonArray all = new JsonArray();
        all.add(comment);
        all.addAll(comment.getAsJsonArray("Childs"));
        return all;
    }

    // A comment as this customer sees it: its like count, whether he likes it, its replies
    private static JsonObject show(JsonObject comment, String customerId) {
        JsonObject shown = comment.deepCopy();
        JsonArray likes = shown.getAsJsonArray("Likes");
        shown.remove("Likes");
        shown.addProperty("LikeCount", likes.size());
        shown.addProperty("IsLiked", likes.contains(new JsonPrimitive(customerId)));
        if (shown.has("Childs")) {
            JsonArray childs = new JsonArray();
            for (JsonElement child : shown.getAsJsonArray("Childs")) {
                childs.add(show(child.getAsJsonObject(), customerId));
            }
            shown.add("Childs", childs);
            shown.addProperty("ReplyCount", childs.size());
        }
        return shown;
    }
}
