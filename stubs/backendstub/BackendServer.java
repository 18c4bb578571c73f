// Stand-in for the app's backend (the three base URLs of NetworkTaskOpenAPI, NetworkTaskAuthAPI and
// MyRetrofitBuilder) with the Parse server under /parse/: a small HTTP server on 127.0.0.1 that keeps
// accounts, devices, one-time codes and tokens in memory. Providers, regions and the app config
// come from data.json beside this file. Point the app at it with the system property
// melreren.backend.url = url().
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final long VERIFY_TOKEN_MILLIS = 30 * 60 * 1000L;
    static final long AUTH_TOKEN_MILLIS = 24 * 60 * 60 * 1000L;
    static final long OTP_MILLIS = 10 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One HTTP request: method, path below the root, headers, query and body. */
    static final class Request {
        final String method;
        final String path;
        private final HttpExchange exchange;
        private final Map<String, String> query = new HashMap<>();
        private final String body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            parsePairs(exchange.getRequestURI().getRawQuery(), query);
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        private static void parsePairs(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** A header value, or null when it is absent or empty. */
        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String query(String name) {
            return query.get(name);
        }

        /** The body as a JSON object; a form-encoded body becomes an object of strings. */
        JsonObject json() {
            String text = body.trim();
            if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
            JsonObject object = new JsonObject();
            Map<String, String> form = new HashMap<>();
            parsePairs(text, form);
            form.forEach(object::addProperty);
            return object;
        }
    }

    /** A response: HTTP status and JSON body. */
    static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A signed-up user's state, shared by the parts' routes (ShopRoutes, MyPageRoutes, WalletRoutes, EarnRoutes, OlderRoutes). */
    static final class Account {
        final String phone;
        String password;
        String email;
        /** Set when the verification link sent to this e-mail is opened (EarnRoutes). */
        boolean emailVerified;
        String inviteCode;
        boolean referralApplied;
        final String referralCode = ParseStandIn.randomId(8).toUpperCase();
        final String walletAddress = "0x" + hex(20);
        String referralLink = "";
        double credits;
        double rewards;
        final Set<String> devices = new LinkedHashSet<>();
        String currentDevice;
        /** Bought plans, as the app reads them (LTEPurchasedData); made by newPurchase. */
        final List<JsonObject> purchases = new ArrayList<>();
        /** Every payment made, newest last: made by recordPayment. */
        final List<JsonObject> payments = new ArrayList<>();
        /** Credit packs bought and subscriptions (MyPlan), saved cards, the running subscription or null
         *  (WalletRoutes: subscriptionId, packId = the pack's _id, isCanceled, expiresAt in ms). */
        final List<JsonObject> creditPlans = new ArrayList<>();
        final List<JsonObject> cards = new ArrayList<>();
        JsonObject subscription;
        /** Credits staked per pool id, pending unstakes, staking and earning history. */
        final Map<String, Double> stakes = new LinkedHashMap<>();
        final List<JsonObject> unstakeQueue = new ArrayList<>();
        final List<JsonObject> stakingHistory = new ArrayList<>();
        final List<JsonObject> earningHistory = new ArrayList<>();
        boolean appRated;
        final String stripeCustomerId = "cus_" + hex(8);

        Account(String phone) {
            this.phone = phone;
        }
    }

    private static final class Device {
        final String id;
        JsonObject info = new JsonObject();
        String otpPhone;
        String otpCode;
        long otpExpires;
        String verifiedPhone;
        long verifiedAt;

        Device(String id) {
            this.id = id;
        }
    }

    private static final class Token {
        final String kind;
        final String deviceId;
        final String phone;
        final long expires;

        Token(String kind, String deviceId, String phone, long lifetime) {
            this.kind = kind;
            this.deviceId = deviceId;
            this.phone = phone;
            this.expires = System.currentTimeMillis() + lifetime;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ParseStandIn parse = new ParseStandIn();
    private final JsonObject data;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** Resale offers of every account (the Shop's Used tab lists them) and payments by id (crypto ones are confirmed later). */
    final List<JsonObject> resaleOffers = new ArrayList<>();
    final Map<String, JsonObject> paymentsById = new HashMap<>();
    /** The cipher values the device replies hand the app (ShareGApplication.setEncryptionKeyDatas): data it decrypts
     *  (UserInterface.cyberDecrypt) is AES/CBC under the SHA-256 of encryptionKey, with bufferKey (16 bytes) as the IV. */
    final String encryptionKey = hex(16), bufferKey = hex(8);

    /** A part's routes: a reply for the request's path, or null when the path is not its own. */
    interface Routes {
        Reply route(Request request);
    }

    /** Branch's link server: the links the backend makes itself (a resale offer's) come from it too. */
    final BranchRoutes branch = new BranchRoutes();
    private final List<Routes> parts = List.of(new ShopRoutes(this), new MyPageRoutes(this), new WalletRoutes(this),
            new EarnRoutes(this), new OlderRoutes(this), branch);
    private static final java.time.format.DateTimeFormatter PURCHASE_TIME =
            java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC);

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(executor);
    }

    /** Starts a server on the port (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    /** The base URL, ending in "/": the value for the system property melreren.backend.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.url());
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            if (request.path.startsWith("parse/")) {
                reply = parse.handle(request.method, request.path.substring("parse/".length()), request);
            } else {
                synchronized (this) {
                    reply = route(request);
                }
            }
        } catch (RuntimeException e) {
            reply = message(400, "Bad request: " + e);
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(Request request) {
        switch (request.path) {
            case "devices/verified_status": return verifiedStatus(request);
            case "devices/pre_register": return preRegister(request);
            case "devices/pre_login": return preLogin(request);
            case "devices/auth": return auth(request);
            case "devices/status": return status(request);
            case "devices/send_otp": return sendOtp(request);
            case "devices/verify_otp": return verifyOtp(request);
            case "me/forgot": return forgot(request);
            case "devices/getCurrentDevice": return currentDevice(request);
            case "devices/forgotPassword": return forgotPassword(request);
            case "devices/remove": return remove(request);
            case "providers/getActiveProvidersV2":
            case "devices/basicDetails":
            case "earnMetaData":
            case "device-referrals/getReferrals":
            case "device-referrals/addReferralLink":
            case "devices/addReferralCredits":
                return authorized(request);
            default:
                for (Routes part : parts) {
                    Reply reply = part.route(request);
                    if (reply != null) return reply;
                }
                return message(404, "Not found: " + request.path);
        }
    }

    // ---- helpers

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static Reply message(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status == 200);
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    /** Data read from data.json. */
    JsonObject data() {
        return data;
    }

    /** The account whose auth token the request carries (Authorization: Bearer <authToken>), or null. */
    Account account(Request request) {
        String bearer = request.header("Authorization");
        Token token = valid("auth", bearer == null ? null : bearer.replaceFirst("^Bearer ", ""), device(request));
        return token == null ? null : accounts.get(token.phone);
    }

    /** Every account: the routes that look across accounts (referrals, a plan's eSIM) read them here. */
    java.util.Collection<Account> accounts() {
        return accounts.values();
    }

    /** A new password for the account and its Parse user: the next log-in needs it (EarnRoutes). */
    void setPassword(Account account, String password) {
        account.password = password;
        parse.setPassword(account.phone, password);
    }

    /** Deletes the account with its Parse user and tokens, as remove does for its last device (EarnRoutes). */
    void deleteAccount(Account account) {
        accounts.remove(account.phone);
        parse.deleteUser(account.phone);
        tokens.values().removeIf(t -> t.phone.equals(account.phone));
        for (Device device : devices.values()) if (account.phone.equals(device.verifiedPhone)) device.verifiedPhone = null;
    }

    /** For tests only: rewards that the account of this phone earned in a pool, as EarnRoutes.reward records them. */
    public synchronized void rewardForTest(String phone, double amount, String poolId) {
        EarnRoutes.reward(this, accounts.get(phone), amount, poolId, "DemandRewardPaid");
    }

    /** For tests only: credits the account of this phone has (as if bought in the Wallet), for the Shop's payments. */
    public synchronized void addCreditsForTest(String phone, double credits) {
        accounts.get(phone).credits += credits;
    }

    /** The plan offer of data.json with this _id, or null. */
    JsonObject offer(String id) {
        for (JsonElement offer : data.getAsJsonArray("offers"))
            if (offer.getAsJsonObject().get("_id").getAsString().equals(id)) return offer.getAsJsonObject();
        return null;
    }

    /** A payment in the account's history (and by id): what it paid, how, and for what. */
    JsonObject recordPayment(Account account, String paymentType, double amount, String currency, String description) {
        JsonObject payment = new JsonObject();
        payment.addProperty("_id", hex(12));
        payment.addProperty("id", payment.get("_id").getAsString());
        payment.addProperty("paymentType", paymentType);
        payment.addProperty("amount", amount);
        payment.addProperty("currency", currency);
        payment.addProperty("description", description);
        payment.addProperty("status", "success");
        payment.addProperty("createdAt", java.time.Instant.now().toString());
        account.payments.add(payment);
        paymentsById.put(payment.get("_id").getAsString(), payment);
        return payment;
    }

    /** A bought plan as the app reads it (LTEPurchasedData), added to the account's purchases; not yet activated. */
    JsonObject newPurchase(Account account, JsonObject offer, String purchasedTo, JsonObject payment) {
        String id = hex(12);
        long now = System.currentTimeMillis();
        double bytes = offer.get("quantityOfDataInBytes").getAsDouble();
        JsonObject purchase = new JsonObject();
        purchase.addProperty("_id", id);
        purchase.addProperty("id", id);
        purchase.add("offer", offer.deepCopy());
        purchase.add("topups", new JsonArray());
        purchase.addProperty("type", purchasedTo);
        purchase.addProperty("poolId", offer.get("poolId").getAsString());
        purchase.addProperty("isMinted", "true");
        purchase.addProperty("isProviderPurchased", "true");
        purchase.addProperty("destination", account.walletAddress);
        purchase.addProperty("dataLimitInBytes", bytes);
        purchase.addProperty("dataUsageRemainingInBytes", bytes);
        purchase.addProperty("isExpired", false);
        purchase.addProperty("dctStatus", "inactive");
        JsonObject status = new JsonObject();
        status.addProperty("_id", "inactive");
        status.addProperty("status", "inactive");
        status.addProperty("color", "#9E9E9E");
        purchase.add("dctStatusId", status);
        // dates with milliseconds, as the app parses them (LTEUsageDataAdapter's date filter: yyyy-MM-dd'T'HH:mm:ss.SSS'Z')
        purchase.addProperty("createdAt", PURCHASE_TIME.format(java.time.Instant.ofEpochMilli(now)));
        purchase.addProperty("updatedAt", PURCHASE_TIME.format(java.time.Instant.ofEpochMilli(now)));
        purchase.addProperty("startTime", now);
        // an unused plan ends when its activation period does ("Activate this plan before", as the Shop's "You have
        // activationPeriod days to activate")
        purchase.addProperty("endTime", now + offer.get("activationPeriod").getAsLong() * 24 * 60 * 60 * 1000L);
        purchase.addProperty("paidAmount", payment.get("amount").getAsDouble());
        purchase.addProperty("paidCurrency", payment.get("currency").getAsString());
        purchase.addProperty("isRedeemed", false);
        purchase.addProperty("dctId", hex(6));
        purchase.addProperty("purchaseHash", "0x" + hex(32));
        purchase.addProperty("activationCode", "LPA:1$smdp.example$" + hex(10).toUpperCase());
        purchase.addProperty("iccid", "8901" + String.format("%015d", Math.abs(RANDOM.nextLong()) % 1000000000000000L));
        purchase.addProperty("providerCustomerId", account.phone);
        purchase.addProperty("providerPurchaseId", hex(8));
        JsonObject user = new JsonObject();
        user.addProperty("id", account.phone);
        user.addProperty("role", "user");
        user.addProperty("device", account.currentDevice == null ? "" : account.currentDevice);
        user.addProperty("email", account.email == null ? "" : account.email);
        user.addProperty("polkadotAccountAddress", account.walletAddress);
        user.addProperty("username", account.phone);
        purchase.add("user", user);
        JsonObject paymentId = new JsonObject();
        paymentId.addProperty("purchaseId", id);
        paymentId.addProperty("id", payment.get("_id").getAsString());
        paymentId.addProperty("amount", payment.get("amount").getAsDouble());
        paymentId.addProperty("purchaseType", purchasedTo);
        paymentId.addProperty("transactionHash", purchase.get("purchaseHash").getAsString());
        paymentId.addProperty("currency", payment.get("currency").getAsString());
        paymentId.addProperty("offerId", offer.get("_id").getAsString());
        purchase.add("paymentId", paymentId);
        // the resale offer's link, which its share popup shows, once the plan is listed (MyPageRoutes)
        purchase.addProperty("url", "");
        purchase.addProperty("purchased_to", purchasedTo);
        // My Gifts keeps the bundles of type "gift" without an offer title
        purchase.addProperty("bundletype", "gift".equals(purchasedTo) ? "gift" : "data");
        purchase.addProperty("status", "success");
        purchase.addProperty("iseSIM", true);
        payment.addProperty("purchaseId", id);
        account.purchases.add(purchase);
        // the buyer earns earnPercentage of the plan's price as rewards (the Earn tab's balance), which the plan shows
        // as its estimated rewards (EstimatedRewards, in GIANT as EarnRoutes credits them)
        double reward = offer.get("retailPrice").getAsDouble() * data.getAsJsonObject("config").get("earnPercentage").getAsDouble() / 100;
        JsonObject estimated = new JsonObject();
        estimated.addProperty("dctId", purchase.get("dctId").getAsString());
        estimated.addProperty("amount", reward);
        estimated.addProperty("currency", "GIANT");
        purchase.add("estimated_dct_reward", estimated);
        EarnRoutes.reward(this, account, reward, offer.get("poolId").getAsString(), "DemandRewardPaid");
        return purchase;
    }

    private Device device(Request request) {
        String id = request.header("device_id");
        return id == null ? null : devices.computeIfAbsent(id, Device::new);
    }

    private String issue(String kind, String deviceId, String phone, long lifetime) {
        String token = kind.substring(0, 1) + "." + hex(8) + "." + hex(24);
        tokens.put(token, new Token(kind, deviceId, phone, lifetime));
        return token;
    }

    private Token valid(String kind, String value, Device device) {
        Token token = value == null ? null : tokens.get(value);
        if (token == null || !token.kind.equals(kind) || token.expires < System.currentTimeMillis()
                || device == null || !token.deviceId.equals(device.id)) return null;
        return token;
    }

    /** The phone whose Parse session the request carries, when it is the phone it names. */
    private String sessionPhone(Request request) {
        String phone = parse.sessionUsername(request.header("X-Parse-Session-Token"));
        String named = request.header("x-verify-phonenumber");
        return phone != null && (named == null || named.equals(phone)) ? phone : null;
    }

    private static boolean olderVersion(String version, String minimum) {
        if (version == null || minimum == null) return false;
        String[] a = version.split("\\."), b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i].replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(a[i].replaceAll("\\D", "")) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    /** The device's login state as the app reads it (pojo DeviceResponse). */
    private JsonObject deviceResponse(Device device, String phone) {
        Account account = accounts.get(phone);
        boolean verified = phone.equals(device.verifiedPhone) || account != null && account.devices.contains(device.id);
        JsonObject reply = new JsonObject();
        reply.addProperty("deviceStatus", verified ? 102 : 101);
        reply.addProperty("isRegistered", account != null);
        reply.addProperty("registeredNumber", phone);
        reply.addProperty("jwtToken", issue("verify", device.id, phone, VERIFY_TOKEN_MILLIS));
        if (verified) reply.addProperty("authToken", issue("auth", device.id, phone, AUTH_TOKEN_MILLIS));
        reply.add("config", data.get("config"));
        reply.addProperty("cipherAlgoEncrypt", "AES");
        reply.addProperty("bufferKey", bufferKey);
        reply.addProperty("encryptionKey", encryptionKey);
        reply.addProperty("isTest", false);
        reply.addProperty("isTestEnabled", false);
        if (olderVersion(text(device.info, "currentAppVersionUsed"), text(data, "minAndroidAppVersion"))) {
            reply.addProperty("appUpdateRequiredInAndroid", true);
            reply.addProperty("msgInAndroid", text(data, "updateMessage"));
        }
        if (account != null) {
            reply.addProperty("email", account.email == null ? "" : account.email);
            reply.addProperty("wifiTokenBalance", account.credits);
            reply.addProperty("wifiToken", account.credits);
            reply.addProperty("currentRewards", account.rewards);
            reply.addProperty("walletAddress", account.walletAddress);
            reply.addProperty("isWifiTokenPackSubscribed", false);
        }
        return reply;
    }

    private void creditReferral(Account account, Account referrer) {
        double credits = data.get("referralCredits").getAsDouble();
        account.credits += credits;
        referrer.credits += credits;
        account.referralApplied = true;
    }

    private Account referrer(String code) {
        for (Account account : accounts.values())
            if (code != null && account.referralCode.equalsIgnoreCase(code)) return account;
        return null;
    }

    // ---- open API (before login)

    private Reply verifiedStatus(Request request) {
        String phone = request.header("x-verify-phonenumber");
        Device device = device(request);
        if (phone == null || device == null) return message(400, "Phone number and device are required");
        Account account = accounts.get(phone);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", account == null ? "New user" : "Existing user");
        reply.addProperty("data", "");
        if (account == null) {
            reply.addProperty("accountStatus", 0);
        } else if (account.devices.contains(device.id)) {
            reply.addProperty("accountStatus", 2);
        } else {
            reply.addProperty("accountStatus", 1);
            reply.addProperty("data", issue("verify", device.id, phone, VERIFY_TOKEN_MILLIS));
        }
        return new Reply(200, reply);
    }

    private Reply preRegister(Request request) {
        String phone = sessionPhone(request);
        Device device = device(request);
        if (phone == null || device == null) return message(401, "Unauthorized");
        JsonObject body = request.json();
        String password = text(body, "masterPassword");
        if (password == null || !parse.passwordMatches(phone, password)) return message(400, "The password is incorrect");
        if (accounts.containsKey(phone)) return message(400, "An account already exists for this number");
        String inviteCode = text(body, "inviteCode");
        if (inviteCode != null && referrer(inviteCode) == null) return message(400, "Invalid invite code");
        Account account = new Account(phone);
        account.password = password;
        account.email = text(body, "email");
        account.inviteCode = inviteCode;
        accounts.put(phone, account);
        device.info = body;
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("data", issue("verify", device.id, phone, VERIFY_TOKEN_MILLIS));
        return new Reply(200, reply);
    }

    private Reply preLogin(Request request) {
        String phone = sessionPhone(request);
        Device device = device(request);
        if (phone == null || device == null) return message(401, "Unauthorized");
        Account account = accounts.get(phone);
        if (account == null) return message(404, "No account for this number");
        JsonObject body = request.json();
        if (!account.password.equals(text(body, "masterPassword"))) return message(400, "The password is incorrect");
        device.info = body;
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("data", issue("verify", device.id, phone, VERIFY_TOKEN_MILLIS));
        return new Reply(200, reply);
    }

    private Reply auth(Request request) {
        String phone = sessionPhone(request);
        Device device = device(request);
        if (phone == null || device == null) return message(401, "Unauthorized");
        Account account = accounts.get(phone);
        if (account == null) return message(404, "No account for this number");
        JsonObject body = request.json();
        if (!account.password.equals(text(body, "masterPassword"))) return message(400, "The password is incorrect");
        if (text(body, "email") != null) account.email = text(body, "email");
        device.info = body;
        return new Reply(200, deviceResponse(device, phone));
    }

    private Reply status(Request request) {
        String phone = sessionPhone(request);
        Device device = device(request);
        if (phone == null || device == null) return message(401, "Invalid session token");
        JsonObject body = request.json();
        if (body.size() > 0) device.info = body;
        return new Reply(200, deviceResponse(device, phone));
    }

    private Reply sendOtp(Request request) {
        Device device = device(request);
        Token token = valid("verify", request.header("verify_token"), device);
        if (token == null) return message(412, "Verify token expired");
        String phone = text(request.json(), "phoneNumber");
        if (!token.phone.equals(phone)) return message(400, "The phone number does not match");
        device.otpPhone = phone;
        device.otpCode = String.format("%06d", RANDOM.nextInt(1000000));
        device.otpExpires = System.currentTimeMillis() + OTP_MILLIS;
        System.out.println("OTP for " + phone + ": " + device.otpCode);
        return message(200, "Code sent to " + phone);
    }

    private Reply verifyOtp(Request request) {
        Device device = device(request);
        Token token = valid("verify", request.header("verify_token"), device);
        if (token == null) return message(412, "Verify token expired");
        JsonObject body = request.json();
        String phone = text(body, "phoneNumber");
        if (!token.phone.equals(phone)) return message(400, "The phone number does not match");
        if (!phone.equals(device.otpPhone) || device.otpCode == null || !device.otpCode.equals(text(body, "code"))) {
            return new Reply(200, invalid("Invalid verification code"));
        }
        if (device.otpExpires < System.currentTimeMillis()) return new Reply(200, invalid("The code has expired"));
        device.otpCode = null;
        device.verifiedPhone = phone;
        device.verifiedAt = System.currentTimeMillis();
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", "Phone number verified");
        Account account = accounts.get(phone);
        if (account != null) {
            account.devices.add(device.id);
            account.currentDevice = device.id;
            Account referrer = referrer(account.inviteCode);
            if (referrer != null && !account.referralApplied && referrer != account) {
                creditReferral(account, referrer);
                reply.addProperty("isReferralCreditsAdded", true);
                reply.addProperty("description", data.get("referralCredits").getAsDouble()
                        + " credits were added to your account for joining with an invite code.");
            }
        }
        return new Reply(200, reply);
    }

    static JsonObject invalid(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("message", message);
        return reply;
    }

    private Reply forgot(Request request) {
        String phone = text(request.json(), "phoneNumber");
        if (phone == null || !accounts.containsKey(phone)) return new Reply(200, invalid("No account for this number"));
        return message(200, "Verify your phone number to set a new password");
    }

    private Reply currentDevice(Request request) {
        String phone = request.header("x-verify-phonenumber");
        Device device = device(request);
        Account account = phone == null ? null : accounts.get(phone);
        if (account == null || device == null) return message(404, "No account for this number");
        String deviceId = account.currentDevice != null ? account.currentDevice : device.id;
        devices.computeIfAbsent(deviceId, Device::new);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("device", deviceId);
        reply.addProperty("token", issue("verify", deviceId, phone, VERIFY_TOKEN_MILLIS));
        return new Reply(200, reply);
    }

    private Reply forgotPassword(Request request) {
        Device device = device(request);
        Token token = valid("verify", request.header("verify_token"), device);
        if (token == null) return message(412, "Verify token expired");
        if (!token.phone.equals(device.verifiedPhone) || device.verifiedAt + OTP_MILLIS < System.currentTimeMillis()) {
            return message(403, "Verify your phone number first");
        }
        Account account = accounts.get(token.phone);
        String password = text(request.json(), "masterPassword");
        if (account == null) return message(404, "No account for this number");
        if (password == null) return message(400, "A password is required");
        account.password = password;
        parse.setPassword(token.phone, password);
        parse.revokeSessions(token.phone);
        return message(200, "Password changed");
    }

    private Reply remove(Request request) {
        Device device = device(request);
        Token token = valid("verify", request.header("verify_token"), device);
        if (token == null) return message(412, "Verify token expired");
        Account account = accounts.get(token.phone);
        if (account == null || account.devices.isEmpty()) {
            accounts.remove(token.phone);
            parse.deleteUser(token.phone);
        } else {
            account.devices.remove(device.id);
        }
        if (token.phone.equals(device.verifiedPhone)) device.verifiedPhone = null;
        tokens.values().removeIf(t -> t.phone.equals(token.phone) && t.deviceId.equals(device.id));
        return message(200, "Removed");
    }

    // ---- authorized API (after login): Authorization: Bearer <authToken>

    private Reply authorized(Request request) {
        Account account = account(request);
        if (account == null) return message(401, "Unauthorized");
        JsonObject reply = new JsonObject();
        switch (request.path) {
            case "providers/getActiveProvidersV2":
                reply.add("providers", data.get("providers"));
                reply.add("regions", data.get("regions"));
                return new Reply(200, reply);
            case "devices/basicDetails":
                reply.addProperty("credits", account.credits);
                reply.addProperty("stripeCustomerId", account.stripeCustomerId);
                reply.addProperty("emailVerified", account.emailVerified);
                JsonObject subscription = new JsonObject();
                boolean subscribed = account.subscription != null && account.subscription.get("expiresAt").getAsLong() > System.currentTimeMillis();
                subscription.addProperty("active", subscribed);
                subscription.addProperty("subscriptionId", subscribed ? account.subscription.get("packId").getAsString() : "");
                reply.add("creditsSubscriptions", subscription);
                reply.addProperty("rewards", account.rewards);
                JsonObject balance = new JsonObject();
                // My Page's half of the wallet is the referral rewards (its header's "Referral rewards"), Earn's the rewards
                balance.addProperty("myPageBalance", MyPageRoutes.referralRewardsTotal(this, account));
                balance.addProperty("earnPageBalance", account.rewards);
                reply.add("totalWalletBalance", balance);
                reply.addProperty("appRating", account.appRated);
                reply.addProperty("email", account.email == null ? "" : account.email);
                reply.add("announcement", new JsonArray());
                reply.add("activateLteMessage", data.get("activateLteMessage"));
                reply.addProperty("isAppRated", account.appRated);
                return new Reply(200, reply);
            case "earnMetaData":
                JsonObject earn = data.getAsJsonObject("earn").deepCopy();
                // "Sales until next rate" (the earning history's "$ " row, whole dollars): the sales at which
                // the next rate starts, less the retail price of the plans this account bought new
                double sold = 0;
                for (JsonObject purchase : account.purchases)
                    if (!"resale".equals(text(purchase, "type"))) sold += purchase.getAsJsonObject("offer").get("retailPrice").getAsDouble();
                earn.addProperty("sales", Math.max(0, (long) Math.ceil(earn.remove("nextRateAtSales").getAsDouble() - sold)));
                EarnRoutes.addTotalsEarned(this, account, earn);
                return new Reply(200, earn);
            case "device-referrals/getReferrals":
                reply.addProperty("code", account.referralCode);
                reply.addProperty("message", "Join with my invite code " + account.referralCode + " and we both get "
                        + data.get("referralCredits").getAsDouble() + " credits.");
                reply.addProperty("referralLink", account.referralLink);
                return new Reply(200, reply);
            case "device-referrals/addReferralLink":
                String link = text(request.json(), "referralLink");
                if (link == null) return message(400, "A referral link is required");
                account.referralLink = link;
                reply.addProperty("status", true);
                reply.addProperty("message", "Referral link saved");
                reply.addProperty("hash", "");
                return new Reply(200, reply);
            default: // devices/addReferralCredits
                Account referrer = referrer(text(request.json(), "referralCode"));
                if (referrer == null) return new Reply(200, invalid("Invalid referral code"));
                if (referrer == account) return new Reply(200, invalid("You cannot use your own referral code"));
                if (account.referralApplied) return new Reply(200, invalid("A referral code was already applied"));
                account.inviteCode = referrer.referralCode;
                creditReferral(account, referrer);
                return message(200, data.get("referralCredits").getAsDouble() + " credits were added to your account.");
        }
    }
}
