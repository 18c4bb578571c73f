// Backend stand-in: routes of the older versions' endpoints (through NetworkTask): FAQ, the device's hotspots
// (list, create, remove, new address), rewards survey, on BackendServer's per-account state.
// The FAQs come from older.json beside this file; hotspots are kept per account (phone).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class OlderRoutes implements BackendServer.Routes {
    private final BackendServer backend;
    private final JsonObject older;
    /** The hotspots each account registered (melreRenHotSpot/createData), with the device that made them. */
    private final Map<String, List<JsonObject>> hotspots = new HashMap<>();

    OlderRoutes(BackendServer backend) {
        this.backend = backend;
        try (InputStream in = OlderRoutes.class.getResourceAsStream("older.json")) {
            older = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        switch (request.path) {
            case "FAQHostOptions":
            case "melreRenHotSpot/createData":
            case "melreRenHotSpot/getMelreRenHotSpotByDevice":
            case "melreRenHotSpot/removeMelreRenHotSpot":
            case "melreRenHotSpot/updateAddress":
            case "userRewards/update/personalSurvey":
                break;
            default:
                return null;
        }
        BackendServer.Account account = backend.account(request);
        if (account == null) return BackendServer.message(401, "Unauthorized");
        List<JsonObject> own = hotspots.computeIfAbsent(account.phone, k -> new ArrayList<>());
        String device = request.header("device_id");
        JsonObject body = request.json();
        switch (request.path) {
            case "FAQHostOptions":
                return faq(BackendServer.text(body, "type"));
            case "melreRenHotSpot/createData":
                return createHotspot(own, device, body);
            case "melreRenHotSpot/getMelreRenHotSpotByDevice":
                JsonArray list = new JsonArray();
                for (JsonObject hotspot : own) if (hotspot.get("deviceId").getAsString().equals(device)) list.add(hotspot);
                return new BackendServer.Reply(200, list);
            case "melreRenHotSpot/removeMelreRenHotSpot":
                String id = BackendServer.text(body, "hotSpotId");
                String ssid = BackendServer.text(body, "ssid");
                boolean removed = own.removeIf(h -> h.get("_id").getAsString().equals(id) && h.get("SSID").getAsString().equals(ssid));
                if (!removed) return BackendServer.message(404, "No such hotspot");
                return BackendServer.message(200, "Hotspot " + ssid + " removed");
            case "melreRenHotSpot/updateAddress":
                return updateAddress(own, body);
            default: // userRewards/update/personalSurvey
                return survey(body);
        }
    }

    /** The questions of one audience ("host", "user"), in their order. */
    private BackendServer.Reply faq(String type) {
        if (type == null) return BackendServer.message(400, "A type is required");
        List<JsonObject> questions = new ArrayList<>();
        for (JsonElement question : older.getAsJsonArray("faq"))
            if (question.getAsJsonObject().get("type").getAsString().equals(type)) questions.add(question.getAsJsonObject());
        questions.sort(Comparator.comparingInt(q -> q.get("order").getAsInt()));
        JsonArray reply = new JsonArray();
        questions.forEach(reply::add);
        return new BackendServer.Reply(200, reply);
    }

    /** A home hotspot at the caller's location: the server names it and sets its password; unverified until the creator verifies it. */
    private BackendServer.Reply createHotspot(List<JsonObject> own, String device, JsonObject body) {
        String address = BackendServer.text(body, "address");
        String latitude = BackendServer.text(body, "latitude");
        String longitude = BackendServer.text(body, "longitude");
        if (device == null || address == null || latitude == null || longitude == null) {
            return BackendServer.message(400, "The location of the hotspot is required");
        }
        JsonObject hotspot = new JsonObject();
        hotspot.addProperty("_id", BackendServer.hex(12));
        hotspot.addProperty("SSID", "MelreRen-" + BackendServer.hex(2).toUpperCase());
        hotspot.addProperty("encryptedPassword", encrypted(BackendServer.hex(6)));
        hotspot.addProperty("deviceId", device);
        hotspot.addProperty("ipAddress", BackendServer.text(body, "ipAddress"));
        hotspot.addProperty("bssid", BackendServer.text(body, "bssid"));
        hotspot.addProperty("isVerified", false);
        hotspot.addProperty("isCreatorVerify", false);
        hotspot.addProperty("personalHotSpot", false);
        hotspot.addProperty("personalHotSpotEnabled", false);
        hotspot.addProperty("totalCreditsUsage", 0.0);
        hotspot.addProperty("totalDataUsed", 0.0);
        hotspot.addProperty("totalSessions", 0);
        hotspot.addProperty("created_at", ParseStandIn.now());
        JsonObject location = new JsonObject();
        location.addProperty("lat", latitude);
        location.addProperty("long", longitude);
        JsonObject details = new JsonObject();
        details.addProperty("address", address);
        location.add("details", details);
        hotspot.add("Location", location);
        own.add(hotspot);
        return new BackendServer.Reply(200, hotspot);
    }

    /** A new address for one of the account's hotspots (the address pickers), with its point when sent; the hotspot as it now stands. */
    private BackendServer.Reply updateAddress(List<JsonObject> own, JsonObject body) {
        String id = BackendServer.text(body, "hotSpotId");
        String ssid = BackendServer.text(body, "ssid");
        String address = BackendServer.text(body, "address");
        if (address == null || address.trim().isEmpty()) return BackendServer.message(400, "An address is required");
        for (JsonObject hotspot : own) {
            if (!hotspot.get("_id").getAsString().equals(id) || !hotspot.get("SSID").getAsString().equals(ssid)) continue;
            JsonObject location = hotspot.getAsJsonObject("Location");
            location.getAsJsonObject("details").addProperty("address", address.trim());
            String latitude = BackendServer.text(body, "latitude");
            String longitude = BackendServer.text(body, "longitude");
            if (latitude != null && longitude != null) {
                location.addProperty("lat", latitude);
                location.addProperty("long", longitude);
            }
            return new BackendServer.Reply(200, hotspot);
        }
        return BackendServer.message(404, "No such hotspot");
    }

    /** A password as the app reads it (encryptedPassword, UserInterface.cyberDecrypt): AES/CBC/PKCS5Padding under the
     *  SHA-256 of the device replies' encryptionKey, their bufferKey as the IV; the bytes in hex. */
    private String encrypted(String password) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(backend.encryptionKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(backend.bufferKey.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(password.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "help us improve" answers: all three are needed; the reply marks the survey reward completed. */
    private BackendServer.Reply survey(JsonObject body) {
        for (String field : new String[] {"travel", "occupation", "reason"}) {
            if (BackendServer.text(body, field) == null || BackendServer.text(body, field).trim().isEmpty()) {
                return BackendServer.message(400, "The answer '" + field + "' is required");
            }
        }
        JsonObject survey = new JsonObject();
        for (String field : new String[] {"travel", "occupation", "reason"}) survey.addProperty(field, BackendServer.text(body, field).trim());
        survey.addProperty("rewardType", BackendServer.text(body, "rewardType") == null ? "personal_survey" : BackendServer.text(body, "rewardType"));
        survey.addProperty("isCompleted", true);
        survey.addProperty("updatedAt", ParseStandIn.now());
        survey.addProperty("status", true);
        survey.addProperty("message", "Thank you for your answers");
        return new BackendServer.Reply(200, survey);
    }
}
