// Stand-in for Branch's link server (the API the Branch Android SDK calls: v1/install, v1/open, v1/url, ...),
// served by the backend stand-in; the app sends the SDK's requests here (co.quadano.sdk.network.BranchBackend)
// when melreren.backend.url is set. It makes short links that hold the data they were made with, and a
// session opened from such a link gets that data back. The app gives Branch KEY only when pointed here.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

final class BranchRoutes implements BackendServer.Routes {
    static final String KEY = co.quadano.sdk.network.BranchBackend.KEY;
    /** The links' domain, as Branch gives each app its own. */
    static final String LINK_DOMAIN = "https://melreren.app.link/";

    /** Each short link's data by its alias. */
    private final Map<String, JsonObject> links = new HashMap<>();

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        String path = request.path;
        if (!path.startsWith("v1/") && !path.startsWith("v2/")) return null;
        JsonObject body = request.json();
        if (!KEY.equals(BackendServer.text(body, "branch_key")))
            return BackendServer.message(400, "Invalid or missing app id, Branch key, or secret");
        switch (path) {
            case "v1/install":
            case "v1/open":
                return session(body, path.equals("v1/install"));
            case "v1/url":
                return url(body);
            default: // closes, events and the like: nothing to keep
                return new BackendServer.Reply(200, new JsonObject());
        }
    }

    /** A new short link holding the request's data. */
    private BackendServer.Reply url(JsonObject body) {
        JsonElement given = body.get("data");
        JsonObject data = given == null || given.isJsonNull() ? new JsonObject()
                : given.isJsonObject() ? given.getAsJsonObject().deepCopy() : JsonParser.parseString(given.getAsString()).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("url", link(data));
        return new BackendServer.Reply(200, reply);
    }

    /** A new short link holding the data, which its caller hands over as a copy of its own (the backend's own links, such as a resale offer's, are made here too). */
    String link(JsonObject data) {
        String alias = BackendServer.hex(6);
        String link = LINK_DOMAIN + alias;
        data.addProperty("~referring_link", link);
        // Links live only in this map, so they are lost when the stub stops, while Branch keeps
        // the short links it makes.
        links.put(alias, data);
        return link;
    }

    /** A session: the data of the link it was opened from (the link the app was started with), if it is one of ours. */
    private BackendServer.Reply session(JsonObject body, boolean install) {
        JsonObject data = null;
        for (String key : new String[] {"android_app_link_url", "external_intent_uri", "link_identifier"}) {
            String link = BackendServer.text(body, key);
            if (link == null || data != null) continue;
            String alias = link.replaceFirst("^.*/", "").replaceFirst("[?#].*$", "");
            if (links.containsKey(alias)) data = links.get(alias).deepCopy();
        }
        boolean clicked = data != null;
        if (data == null) data = new JsonObject();
        data.addProperty("+clicked_branch_link", clicked);
        data.addProperty("+is_first_session", install);
        if (clicked) data.addProperty("+match_guaranteed", true);
        JsonObject reply = new JsonObject();
        reply.addProperty("session_id", BackendServer.hex(8));
        String identity = BackendServer.text(body, "identity_id");
        reply.addProperty("identity_id", identity != null ? identity : BackendServer.hex(8));
        String device = BackendServer.text(body, "device_fingerprint_id");
        reply.addProperty("device_fingerprint_id", device != null ? device : BackendServer.hex(8));
        reply.addProperty("link", LINK_DOMAIN + "a/" + KEY + "?%24identity_id=" + reply.get("identity_id").getAsString());
        reply.addProperty("data", data.toString());
        return new BackendServer.Reply(200, reply);
    }
}
