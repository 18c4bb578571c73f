// Stand-in for the Parse server the app signs in with: the REST paths parse-android 1.17.3 calls
// (users, login, users/me, logout, classes/<Class>[/<id>]), served by BackendServer under /parse/.
// Users, sessions and objects live in memory only.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ParseStandIn {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** class name -> objectId -> stored fields (for _User also "password"). */
    private final Map<String, Map<String, JsonObject>> classes = new HashMap<>();
    /** session token -> objectId of its _User. */
    private final Map<String, String> sessions = new HashMap<>();

    static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    static String randomId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private Map<String, JsonObject> table(String className) {
        return classes.computeIfAbsent(className, k -> new HashMap<>());
    }

    /** The username of the user a session token belongs to, or null. */
    synchronized String sessionUsername(String token) {
        String id = token == null ? null : sessions.get(token);
        JsonObject user = id == null ? null : table("_User").get(id);
        return user == null ? null : user.get("username").getAsString();
    }

    private JsonObject userByName(String username) {
        for (JsonObject user : table("_User").values())
            if (user.get("username").getAsString().equals(username)) return user;
        return null;
    }

    synchronized boolean passwordMatches(String username, String password) {
        JsonObject user = userByName(username);
        // Passwords are kept and compared as plain text in this stub; Parse Server stores only a
        // bcrypt hash.
        return user != null && password.equals(user.get("password").getAsString());
    }

    synchronized void setPassword(String username, String password) {
        JsonObject user = userByName(username);
        if (user != null) user.addProperty("password", password);
    }

    /** Ends every session of the user (after a password change or account removal). */
    synchronized void revokeSessions(String username) {
        JsonObject user = userByName(username);
        if (user != null) sessions.values().removeIf(id -> id.equals(user.get("objectId").getAsString()));
    }

    synchronized void deleteUser(String username) {
        JsonObject user = userByName(username);
        if (user == null) return;
        revokeSessions(username);
        table("_User").remove(user.get("objectId").getAsString());
    }

    private String newSession(JsonObject user) {
        String token = "r:" + randomId(32);
        sessions.put(token, user.get("objectId").getAsString());
        return token;
    }

    private static BackendServer.Reply error(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("error", message);
        return new BackendServer.Reply(status, body);
    }

    private static JsonObject publicCopy(JsonObject stored) {
        JsonObject copy = stored.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** Applies the fields of a save: plain values are set, {"__op": ...} values change the field. */
    private static void applyFields(JsonObject target, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String key = e.getKey();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) continue;
            JsonElement value = e.getValue();
            if (!value.isJsonObject() || !value.getAsJsonObject().has("__op")) {
                target.add(key, value);
                continue;
            }
            JsonObject op = value.getAsJsonObject();
            String name = op.get("__op").getAsString();
            if (name.equals("Delete")) {
                target.remove(key);
            } else if (name.equals("Increment")) {
                double old = target.has(key) ? target.get(key).getAsDouble() : 0;
                // The sum is stored as a double, so Gson writes 1 as 1.0; Parse Server keeps an
                // integer sum an integer.
                target.addProperty(key, old + op.get("amount").getAsDouble());
            } else {
                // Every other op is handled as an array op here: AddRelation acts as AddUnique and
                // RemoveRelation also adds; Parse Server treats both as relation changes.
                JsonArray array = target.has(key) && target.get(key).isJsonArray() ? target.getAsJsonArray(key) : new JsonArray();
                for (JsonElement item : op.getAsJsonArray("objects")) {
                    if (name.equals("Remove")) while (array.remove(item)) { }
                    else if (name.equals("Add") || !array.contains(item)) array.add(item);
                }
                target.add(key, array);
            }
        }
    }

    /** Handles one request below /parse/ (path without that prefix). */
    synchronized BackendServer.Reply handle(String method, String path, BackendServer.Request request) {
        JsonObject body = request.json();
        if (body.has("_method")) {
            method = body.remove("_method").getAsString();
        }
        String session = request.header("X-Parse-Session-Token");
        String[] parts = path.split("/");

        if (path.equals("users") && method.equals("POST")) return signUp(body);
        if (path.equals("login")) return logIn(body, request);
        if (path.equals("logout")) {
            if (session != null) sessions.remove(session);
            return new BackendServer.Reply(200, new JsonObject());
        }
        if (path.equals("users/me")) {
            String id = session == null ? null : sessions.get(session);
            JsonObject user = id == null ? null : table("_User").get(id);
            if (user == null) return error(400, 209, "Invalid session token");
            JsonObject reply = publicCopy(user);
            reply.addProperty("sessionToken", session);
            return new BackendServer.Reply(200, reply);
        }
        String className;
        String objectId = null;
        if (parts[0].equals("users") && parts.length == 2) {
            className = "_User";
            objectId = parts[1];
        } else if (parts[0].equals("classes") && parts.length >= 2) {
            className = parts[1];
            if (parts.length > 2) objectId = parts[2];
        } else {
            return error(404, 119, "unknown path " + path);
        }
        if (className.equals("_User") && objectId != null && !method.equals("GET")
                && !objectId.equals(sessions.get(session))) {
            return error(400, 206, "cannot modify user " + objectId);
        }
        Map<String, JsonObject> table = table(className);
        if (objectId == null && method.equals("POST")) return create(className, table, body);
        if (objectId == null) return find(table, body, request);
        JsonObject stored = table.get(objectId);
        if (stored == null) return error(404, 101, "Object not found.");
        switch (method) {
            case "GET":
                return new BackendServer.Reply(200, publicCopy(stored));
            case "PUT":
                applyFields(stored, body);
                stored.addProperty("updatedAt", now());
                JsonObject reply = new JsonObject();
                reply.addProperty("updatedAt", stored.get("updatedAt").getAsString());
                return new BackendServer.Reply(200, reply);
            case "DELETE":
                table.remove(objectId);
                return new BackendServer.Reply(200, new JsonObject());
            default:
                return error(400, 119, "unsupported method " + method);
        }
    }

    private BackendServer.Reply signUp(JsonObject body) {
        String username = body.has("username") ? body.get("username").getAsString() : "";
        String password = body.has("password") ? body.get("password").getAsString() : "";
        if (username.isEmpty()) return error(400, 200, "bad or missing username");
        if (password.isEmpty()) return error(400, 201, "password is required");
        if (userByName(username) != null) return error(400, 202, "Account already exists for this username.");
        JsonObject user = new JsonObject();
        applyFields(user, body);
        user.addProperty("objectId", randomId(10));
        user.addProperty("createdAt", now());
        user.addProperty("updatedAt", user.get("createdAt").getAsString());
        table("_User").put(user.get("objectId").getAsString(), user);
        JsonObject reply = new JsonObject();
        reply.addProperty("objectId", user.get("objectId").getAsString());
        reply.addProperty("createdAt", user.get("createdAt").getAsString());
        reply.addProperty("sessionToken", newSession(user));
        return new BackendServer.Reply(201, reply);
    }

    private BackendServer.Reply logIn(JsonObject body, BackendServer.Request request) {
        String username = body.has("username") ? body.get("username").getAsString() : request.query("username");
        String password = body.has("password") ? body.get("password").getAsString() : request.query("password");
        JsonObject user = username == null ? null : userByName(username);
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            return error(404, 101, "Invalid username/password.");
        }
        JsonObject reply = publicCopy(user);
        reply.addProperty("sessionToken", newSession(user));
        return new BackendServer.Reply(200, reply);
    }

    private BackendServer.Reply create(String className, Map<String, JsonObject> table, JsonObject body) {
        if (className.equals("_Installation") && body.has("installationId")) {
            for (JsonObject existing : table.values()) {
                if (body.get("installationId").equals(existing.get("installationId"))) {
                    applyFields(existing, body);
                    existing.addProperty("updatedAt", now());
                    JsonObject reply = new JsonObject();
                    reply.addProperty("objectId", existing.get("objectId").getAsString());
                    reply.addProperty("createdAt", existing.get("createdAt").getAsString());
                    reply.addProperty("updatedAt", existing.get("updatedAt").getAsString());
                    return new BackendServer.Reply(200, reply);
                }
            }
        }
        JsonObject object = new JsonObject();
        applyFields(object, body);
        object.addProperty("objectId", randomId(10));
        object.addProperty("createdAt", now());
        object.addProperty("updatedAt", object.get("createdAt").getAsString());
        table.put(object.get("objectId").getAsString(), object);
        JsonObject reply = new JsonObject();
        reply.addProperty("objectId", object.get("objectId").getAsString());
        reply.addProperty("createdAt", object.get("createdAt").getAsString());
        return new BackendServer.Reply(201, reply);
    }

    /** Whether the object meets the "where": field values (equal, or {"$in": [...]}, {"$ne": v}), and "$or" of such. */
    private static boolean matches(JsonObject object, JsonObject where) {
        for (Map.Entry<String, JsonElement> e : where.entrySet()) {
            JsonElement value = e.getValue();
            JsonElement field = object.get(e.getKey());
            if (e.getKey().equals("$or")) {
                boolean any = false;
                for (JsonElement alternative : value.getAsJsonArray()) any |= matches(object, alternative.getAsJsonObject());
                if (!any) return false;
            } else if (value.isJsonObject() && value.getAsJsonObject().has("$in")) {
                if (field == null || !value.getAsJsonObject().getAsJsonArray("$in").contains(field)) return false;
            } else if (value.isJsonObject() && value.getAsJsonObject().has("$ne")) {
                if (value.getAsJsonObject().get("$ne").equals(field)) return false;
            } else if (!value.equals(field)) {
                // Other operators such as $gt or $exists are compared as plain values in this
                // stub, so they almost never match; Parse Server applies them.
                return false;
            }
        }
        return true;
    }

    /** A query: "where" (see matches), then "order" (fields, "-" for descending), skip and limit. */
    private BackendServer.Reply find(Map<String, JsonObject> table, JsonObject body, BackendServer.Request request) {
        String whereText = body.has("where") ? body.get("where").getAsString() : request.query("where");
        JsonObject where = whereText == null ? new JsonObject() : JsonParser.parseString(whereText).getAsJsonObject();
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject object : table.values()) {
            if (matches(object, where)) matches.add(publicCopy(object));
        }
        String order = body.has("order") ? body.get("order").getAsString() : request.query("order");
        if (order != null) {
            String[] keys = order.split(",");
            for (int i = keys.length - 1; i >= 0; i--) {
                String key = keys[i].replaceFirst("^-", "");
                // Values compare as strings here, so 10 sorts before 9; Parse Server orders
                // numbers by value.
                java.util.Comparator<JsonObject> byKey = java.util.Comparator.comparing(
                        o -> o.has(key) ? o.get(key).getAsString() : "");
                matches.sort(keys[i].startsWith("-") ? byKey.reversed() : byKey);
            }
        }
        String skip = body.has("skip") ? body.get("skip").getAsString() : request.query("skip");
        String limit = body.has("limit") ? body.get("limit").getAsString() : request.query("limit");
        int from = Math.min(skip == null ? 0 : Integer.parseInt(skip), matches.size());
        // With no limit every match is returned here; Parse Server returns at most 100 by default.
        int to = limit == null ? matches.size() : Math.min(matches.size(), from + Integer.parseInt(limit));
        JsonArray results = new JsonArray();
        for (JsonObject object : matches.subList(from, to)) results.add(object);
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        if (body.has("count") || request.query("count") != null) reply.addProperty("count", matches.size());
        return new BackendServer.Reply(200, reply);
    }
}
