// Backend stand-in: routes of the Shop: plan lists per country and provider, credit and USDC payments, activation, on BackendServer's per-account state.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ShopRoutes implements BackendServer.Routes {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /** The status transfers/{id}/{hash} gives once the transfer is seen on its chain, and while it is not. */
    private static final int CONFIRMED = 2000, PENDING = 1000;
    /** Transaction hashes seen on their chain; only a test's own call adds one (no chain is watched here). */
    private static final Set<String> transfersSeen = new HashSet<>();

    private final BackendServer backend;
    private final JsonObject shop;
    /** Deposit address per account phone and chain. */
    private final Map<String, String> depositAddresses = new HashMap<>();

    ShopRoutes(BackendServer backend) {
        this.backend = backend;
        try (InputStream in = ShopRoutes.class.getResourceAsStream("shop.json")) {
            shop = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A test's stand-in for the chain: the USDC transfer with this hash has arrived. */
    public static synchronized void confirmTransferForTest(String transactionHash) {
        transfersSeen.add(transactionHash);
    }

    private static synchronized boolean transferSeen(String transactionHash) {
        return transfersSeen.contains(transactionHash);
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        String path = request.path;
        boolean mine = path.equals("regions/active") || path.equals("credits-plans/checkCredits")
                || path.equals("v2/payment/create") || path.equals("v2/payment/createBulkPurchase")
                || path.equals("payment-options-crypto-enums") || path.startsWith("payments/getDestination/")
                || path.startsWith("transfers/") || path.startsWith("paymentsV2/")
                || path.equals("v3/activateDct/") || path.equals("v3/activateDct") || path.startsWith("getPurchase/");
        if (!mine) return null;
        BackendServer.Account account = backend.account(request);
        if (account == null) return BackendServer.message(401, "Unauthorized");
        if (path.equals("regions/active")) return regions(account, request.query("countryCode"), request.query("poolId"));
        if (path.equals("credits-plans/checkCredits")) return checkCredits(account, request.json());
        if (path.startsWith("v2/payment/")) return pay(account, request.json());
        if (path.equals("payment-options-crypto-enums")) {
            JsonArray options = new JsonArray();
            options.add(shop);
            return new BackendServer.Reply(200, options);
        }
        if (path.startsWith("payments/getDestination/")) return destination(account, path.substring("payments/getDestination/".length()));
        if (path.startsWith("transfers/")) {
            String[] parts = path.substring("transfers/".length()).split("/", 2);
            return transfer(account, parts[0], parts.length > 1 ? parts[1] : "");
        }
        if (path.startsWith("paymentsV2/")) return paymentPurchase(account, path.substring("paymentsV2/".length()));
        if (path.startsWith("getPurchase/")) return purchaseWithQr(account, path.substring("getPurchase/".length()));
        return activate(account, BackendServer.text(request.json(), "code"));
    }

    // ---- plans

    private JsonObject region(String countryCode) {
        for (JsonElement region : backend.data().getAsJsonArray("regions"))
            if (region.getAsJsonObject().get("countryCode").getAsString().equalsIgnoreCase(String.valueOf(countryCode)))
                return region.getAsJsonObject();
        return null;
    }

    private static boolean inPool(JsonObject item, String regionId, String poolId) {
        boolean anyPool = poolId == null || poolId.isEmpty() || poolId.equals("null");
        return regionId.equals(BackendServer.text(item, "regionId")) && (anyPool || poolId.equals(BackendServer.text(item, "poolId")));
    }

    /** The country's plans from the provider's pool (all pools without one), other accounts' resale offers among them, and the coverage. */
    private BackendServer.Reply regions(BackendServer.Account account, String countryCode, String poolId) {
        JsonArray reply = new JsonArray();
        JsonObject region = region(countryCode);
        if (region == null) return new BackendServer.Reply(200, reply);
        String regionId = region.get("id").getAsString();
        JsonArray offers = new JsonArray();
        for (JsonElement offer : backend.data().getAsJsonArray("offers"))
            if (inPool(offer.getAsJsonObject(), regionId, poolId)) offers.add(offer);
        for (JsonObject offer : backend.resaleOffers)
            if (inPool(offer, regionId, poolId) && !account.phone.equals(BackendServer.text(offer, "seller"))) offers.add(offer);
        JsonArray coverage = new JsonArray();
        for (JsonElement entry : backend.data().getAsJsonArray("coverage")) {
            if (!regionId.equals(entry.getAsJsonObject().get("regionId").getAsString())) continue;
            JsonObject copy = entry.getAsJsonObject().deepCopy();
            copy.addProperty("_id", regionId + "-" + copy.get("poolId").getAsString());
            coverage.add(copy);
        }
        JsonObject item = new JsonObject();
        item.addProperty("_id", regionId);
        item.addProperty("name", region.get("name").getAsString());
        item.addProperty("region", region.get("region").getAsString());
        item.addProperty("flagCountryCode", region.get("flagCountryCode").getAsString());
        item.add("offers", offers);
        item.add("coverage", coverage);
        reply.add(item);
        return new BackendServer.Reply(200, reply);
    }

    private JsonObject resaleOffer(String id) {
        for (JsonObject offer : backend.resaleOffers)
            if (offer.get("_id").getAsString().equals(id)) return offer;
        return null;
    }

    /** A plan on sale: a resale offer when asked for one, else a new plan, else (the USDC screen asks so for both) a resale offer. */
    private JsonObject offer(String id, boolean resale) {
        if (id == null) return null;
        if (resale) return resaleOffer(id);
        JsonObject offer = backend.offer(id);
        return offer != null ? offer : resaleOffer(id);
    }

    private static boolean isResale(JsonObject offer) {
        return BackendServer.text(offer, "resalePrice") != null;
    }

    private static double price(JsonObject offer) {
        return Double.parseDouble((isResale(offer) ? offer.get("resalePrice") : offer.get("retailPrice")).getAsString());
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** What is left to pay in USD after the credits: none, or at least one dollar. */
    private static double due(double total, double credits) {
        double due = round(total - credits);
        return due <= 0 ? 0 : Math.max(1, due);
    }

    private static int quantity(JsonObject body) {
        JsonElement quantity = body.get("purchaseQuantity");
        return quantity == null || quantity.isJsonNull() ? 1 : quantity.getAsInt();
    }

    private static boolean flag(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private BackendServer.Reply checkCredits(BackendServer.Account account, JsonObject body) {
        JsonObject offer = offer(BackendServer.text(body, "offerId"), flag(body, "resaleOffer"));
        JsonObject reply = new JsonObject();
        if (offer == null || isResale(offer) && soldPurchase(offer) == null) { // sold or withdrawn meanwhile
            reply.addProperty("status", false);
            reply.addProperty("isPackAvailable", false);
            reply.addProperty("creditsBalance", account.credits);
            return new BackendServer.Reply(200, reply);
        }
        int quantity = quantity(body);
        double total = round(price(offer) * quantity);
        double due = due(total, account.credits);
        reply.addProperty("status", due == 0);
        reply.addProperty("isPackAvailable", true);
        reply.addProperty("credits", account.credits);
        reply.addProperty("creditsBalance", account.credits);
        reply.addProperty("usdAmount", due);
        reply.addProperty("payAmount", due);
        reply.addProperty("purchaseQuantity", quantity);
        reply.addProperty("isFullCreditPayment", due == 0);
        reply.addProperty("isPartialPayment", due > 0 && account.credits > 0);
        if (isResale(offer)) {
            JsonObject purchase = soldPurchase(offer);
            if (purchase != null) reply.addProperty("dctStatus", purchase.get("dctStatus").getAsString());
        }
        JsonArray names = new JsonArray();
        for (JsonElement entry : backend.data().getAsJsonArray("coverage")) {
            if (!inPool(entry.getAsJsonObject(), offer.get("regionId").getAsString(), offer.get("poolId").getAsString())) continue;
            for (JsonElement country : entry.getAsJsonObject().getAsJsonArray("coverage")) {
                JsonObject name = new JsonObject();
                name.addProperty("name", country.getAsJsonObject().get("name").getAsString());
                names.add(name);
            }
        }
        JsonObject coverage = new JsonObject();
        coverage.add("coverage", names);
        reply.add("coverage", coverage);
        return new BackendServer.Reply(200, reply);
    }

    // ---- payments

    private static JsonObject failed(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "failed");
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject purchase(BackendServer.Account account, String key, String value) {
        for (JsonObject purchase : account.purchases)
            if (value != null && value.equals(BackendServer.text(purchase, key))) return purchase;
        return null;
    }

    private BackendServer.Account accountOf(String phone) {
        for (BackendServer.Account account : backend.accounts())
            if (account.phone.equals(phone)) return account;
        return null;
    }

    /** The seller's purchase a resale offer sells, or null when it is gone. */
    private JsonObject soldPurchase(JsonObject offer) {
        BackendServer.Account seller = accountOf(BackendServer.text(offer, "seller"));
        return seller == null ? null : purchase(seller, "_id", BackendServer.text(offer, "purchaseId"));
    }

    /**
     * v2/payment/create and createBulkPurchase: with credits the plan is bought at once; with crypto
     * (credits first, the rest in USDC) it is bought when transfers/{id}/{hash} sees the transfer.
     */
    private BackendServer.Reply pay(BackendServer.Account account, JsonObject body) {
        boolean resale = flag(body, "isResalePack");
        boolean topup = flag(body, "isTopup");
        JsonObject offer = offer(BackendServer.text(body, "offerId"), resale);
        if (offer == null || resale != isResale(offer)) return new BackendServer.Reply(200, failed("This plan is no longer on sale"));
        int quantity = quantity(body);
        if (quantity < 1 || quantity > 10) return new BackendServer.Reply(200, failed("From 1 to 10 plans can be bought at once"));
        if (resale && quantity > 1) return new BackendServer.Reply(200, failed("A used plan is bought one at a time"));
        if (resale && account.phone.equals(BackendServer.text(offer, "seller")))
            return new BackendServer.Reply(200, failed("This is your own offer"));
        if (resale && soldPurchase(offer) == null) return new BackendServer.Reply(200, failed("This plan is no longer on sale"));
        String target = BackendServer.text(body, "purchaseId");
        if (topup && purchase(account, "_id", target) == null) return new BackendServer.Reply(200, failed("No plan to top up"));
        String transactionHash = BackendServer.text(body, "transactionHash");
        String purchasedTo = "gift".equalsIgnoreCase(BackendServer.text(body, "purchaseType")) ? "gift" : "self";
        double total = round(price(offer) * quantity);
        boolean crypto = "crypto".equals(BackendServer.text(body, "paymentType"));
        double due = crypto ? due(total, account.credits) : 0;
        if (!crypto && account.credits < total)
            return new BackendServer.Reply(200, failed(String.format(Locale.US, "Not enough credits: %.2f needed, %.2f left", total, account.credits)));
        if (crypto) {
            if (chain(BackendServer.text(body, "chain")) == null) return new BackendServer.Reply(200, failed("This chain is not accepted"));
            if (transactionHash == null) return new BackendServer.Reply(200, failed("A transaction hash is required"));
            for (JsonObject payment : backend.paymentsById.values())
                if (transactionHash.equals(BackendServer.text(payment, "transactionHash")))
                    return new BackendServer.Reply(200, failed("This transaction was already used for a payment"));
        }
        String name = offer.get("name").getAsString();
        JsonObject payment = backend.recordPayment(account, crypto ? "crypto" : "credits", crypto ? due : total,
                crypto ? "USDC" : "credits", (quantity > 1 ? quantity + " x " : "") + name + (topup ? " (top-up)" : resale ? " (used)" : ""));
        payment.addProperty("offerId", offer.get("_id").getAsString());
        payment.addProperty("purchaseQuantity", quantity);
        payment.addProperty("purchaseType", purchasedTo);
        payment.addProperty("isResalePack", resale);
        payment.addProperty("creditsUsed", round(total - due));
        if (topup) payment.addProperty("topupOf", target);
        if (transactionHash != null) payment.addProperty("transactionHash", transactionHash);
        if (crypto) {
            payment.addProperty("chain", BackendServer.text(body, "chain"));
            payment.addProperty("status", "pending");
        } else {
            fulfil(account, payment, offer);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("id", payment.get("_id").getAsString());
        reply.addProperty("message", crypto ? String.format(Locale.US, "Send %.2f USDC to your deposit address", due)
                : (quantity > 1 ? quantity + " plans" : name) + " bought with " + total + " credits");
        return new BackendServer.Reply(200, reply);
    }

    /** Pays the credits part and gives what the payment bought: new plans, a used plan, or a top-up. */
    private void fulfil(BackendServer.Account account, JsonObject payment, JsonObject offer) {
        account.credits = round(account.credits - payment.get("creditsUsed").getAsDouble());
        String purchasedTo = payment.get("purchaseType").getAsString();
        String target = BackendServer.text(payment, "topupOf");
        if (target != null) {
            JsonObject purchase = purchase(account, "_id", target);
            purchase.getAsJsonArray("topups").add(offer.deepCopy());
            double bytes = offer.get("quantityOfDataInBytes").getAsDouble();
            purchase.addProperty("dataLimitInBytes", purchase.get("dataLimitInBytes").getAsDouble() + bytes);
            purchase.addProperty("dataUsageRemainingInBytes", purchase.get("dataUsageRemainingInBytes").getAsDouble() + bytes);
            purchase.addProperty("endTime", purchase.get("endTime").getAsLong() + offer.get("validity").getAsLong() * DAY_MILLIS);
            payment.addProperty("purchaseId", target);
        } else if (isResale(offer)) {
            buyUsed(account, payment, offer, purchasedTo);
        } else {
            for (int i = 0; i < payment.get("purchaseQuantity").getAsInt(); i++) backend.newPurchase(account, offer, purchasedTo, payment);
        }
        payment.addProperty("status", "success");
    }

    /** Moves the plan from the seller to the buyer, pays the seller its price in credits and ends the offer. */
    private void buyUsed(BackendServer.Account buyer, JsonObject payment, JsonObject offer, String purchasedTo) {
        BackendServer.Account seller = accountOf(BackendServer.text(offer, "seller"));
        JsonObject purchase = soldPurchase(offer);
        double price = price(offer);
        seller.purchases.remove(purchase);
        purchase.remove("resaleType");
        purchase.remove("resalePrice");
        purchase.remove("resaleOfferId");
        purchase.addProperty("type", "resale");
        purchase.addProperty("purchased_to", purchasedTo);
        purchase.addProperty("destination", buyer.walletAddress);
        purchase.addProperty("providerCustomerId", buyer.phone);
        purchase.addProperty("paidAmount", price);
        purchase.addProperty("paidCurrency", payment.get("currency").getAsString());
        purchase.addProperty("updatedAt", java.time.Instant.now().toString());
        JsonObject user = purchase.getAsJsonObject("user");
        user.addProperty("id", buyer.phone);
        user.addProperty("device", buyer.currentDevice == null ? "" : buyer.currentDevice);
        user.addProperty("email", buyer.email == null ? "" : buyer.email);
        user.addProperty("polkadotAccountAddress", buyer.walletAddress);
        user.addProperty("username", buyer.phone);
        JsonObject paymentId = purchase.getAsJsonObject("paymentId");
        paymentId.addProperty("id", payment.get("_id").getAsString());
        paymentId.addProperty("amount", price);
        paymentId.addProperty("purchaseType", purchasedTo);
        paymentId.addProperty("currency", payment.get("currency").getAsString());
        paymentId.addProperty("offerId", offer.get("_id").getAsString());
        payment.addProperty("purchaseId", purchase.get("_id").getAsString());
        buyer.purchases.add(purchase);
        seller.credits = round(seller.credits + price);
        backend.recordPayment(seller, "resale", price, "credits", "Sold " + offer.get("name").getAsString());
        backend.resaleOffers.remove(offer);
    }

    private JsonObject chain(String chain) {
        for (JsonElement option : shop.getAsJsonArray("circlePayment"))
            if (option.getAsJsonObject().get("chain").getAsString().equals(chain)) return option.getAsJsonObject();
        return null;
    }

    /** The account's own USDC deposit address on the chain. */
    private BackendServer.Reply destination(BackendServer.Account account, String chain) {
        JsonObject option = chain(chain);
        if (option == null) return BackendServer.message(404, "No such chain: " + chain);
        String address = depositAddresses.computeIfAbsent(account.phone + "/" + chain, k -> "0x" + BackendServer.hex(20));
        JsonObject data = new JsonObject();
        data.addProperty("_id", BackendServer.hex(12));
        data.addProperty("id", data.get("_id").getAsString());
        data.addProperty("chain", chain);
        data.addProperty("currency", "USDC");
        data.addProperty("chainName", option.get("chainName").getAsString());
        data.addProperty("idempotencyKey", account.phone + "-" + chain);
        data.addProperty("depositAddress", address);
        data.addProperty("__v", 0);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "Deposit address");
        reply.add("data", data);
        return new BackendServer.Reply(200, reply);
    }

    private static JsonObject ownPayment(BackendServer.Account account, String id) {
        for (JsonObject payment : account.payments)
            if (payment.get("_id").getAsString().equals(id)) return payment;
        return null;
    }

    /** Whether a crypto payment's transfer has arrived; on arrival the payment buys what it was for. */
    private BackendServer.Reply transfer(BackendServer.Account account, String id, String transactionHash) {
        JsonObject payment = ownPayment(account, id);
        if (payment == null) return BackendServer.message(404, "No such payment");
        if (!transactionHash.equals(BackendServer.text(payment, "transactionHash")))
            return BackendServer.message(400, "This transaction is not the one of this payment");
        String text;
        if ("pending".equals(BackendServer.text(payment, "status")) && transferSeen(transactionHash)) {
            String offerId = payment.get("offerId").getAsString();
            JsonObject offer = offer(offerId, payment.get("isResalePack").getAsBoolean());
            if (offer == null || isResale(offer) && soldPurchase(offer) == null) {
                payment.addProperty("status", "failed");
            } else if (account.credits < payment.get("creditsUsed").getAsDouble()) {
                payment.addProperty("status", "failed");
            } else {
                fulfil(account, payment, offer);
            }
        }
        int status;
        switch (String.valueOf(BackendServer.text(payment, "status"))) {
            case "success":
                status = CONFIRMED;
                text = "Your payment is confirmed. <b>" + payment.get("description").getAsString() + "</b> is yours.";
                break;
            case "failed":
                status = 4000;
                text = "The plan could not be bought; please contact support with your transaction hash.";
                break;
            default:
                status = PENDING;
                text = "Waiting for your transfer on the chain.";
        }
        JsonObject message = new JsonObject();
        message.addProperty("status", status);
        message.addProperty("statusMsg", String.valueOf(BackendServer.text(payment, "status")));
        message.addProperty("message", text);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("message", message);
        return new BackendServer.Reply(200, reply);
    }

    /** A payment with the plan it bought (its hash), once it has bought one. */
    private BackendServer.Reply paymentPurchase(BackendServer.Account account, String id) {
        JsonObject payment = ownPayment(account, id);
        if (payment == null) return BackendServer.message(404, "No such payment");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("status", payment.get("status").getAsString());
        JsonObject purchase = purchase(account, "_id", BackendServer.text(payment, "purchaseId"));
        if (purchase != null) {
            JsonObject bought = new JsonObject();
            bought.addProperty("_id", purchase.get("_id").getAsString());
            bought.addProperty("purchaseHash", purchase.get("purchaseHash").getAsString());
            bought.addProperty("dctStatus", purchase.get("dctStatus").getAsString());
            reply.add("purchaseId", bought);
        }
        return new BackendServer.Reply(200, reply);
    }

    // ---- activation

    private BackendServer.Reply activate(BackendServer.Account account, String purchaseHash) {
        JsonObject purchase = purchase(account, "purchaseHash", purchaseHash);
        if (purchase == null) return BackendServer.message(404, "No plan with this code");
        JsonObject reply = new JsonObject();
        if (purchase.get("isExpired").getAsBoolean() || purchase.get("endTime").getAsLong() < System.currentTimeMillis()) {
            reply.addProperty("status", false);
            reply.addProperty("message", "This plan has expired");
        } else {
            purchase.addProperty("dctStatus", "active");
            // an activated plan runs for its days from activation
            purchase.addProperty("endTime", System.currentTimeMillis()
                    + purchase.getAsJsonObject("offer").get("validFromActivation").getAsLong() * 24 * 60 * 60 * 1000L);
            JsonObject status = purchase.getAsJsonObject("dctStatusId");
            status.addProperty("_id", "active");
            status.addProperty("status", "active");
            status.addProperty("color", "#4CAF50");
            purchase.addProperty("updatedAt", java.time.Instant.now().toString());
            reply.addProperty("status", true);
            reply.addProperty("message", "Your eSIM is ready to install");
        }
        reply.add("purchase", purchase.deepCopy());
        return new BackendServer.Reply(200, reply);
    }

    /** The plan with its eSIM activation code as a QR image (PNG, base64), as the activation screen shows it. */
    private BackendServer.Reply purchaseWithQr(BackendServer.Account account, String purchaseHash) {
        JsonObject purchase = purchase(account, "purchaseHash", purchaseHash);
        if (purchase == null) return BackendServer.message(404, "No plan with this code");
        JsonObject copy = purchase.deepCopy();
        copy.addProperty("activationCode", Base64.getEncoder().encodeToString(qrPng(purchase.get("activationCode").getAsString())));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("purchase", copy);
        return new BackendServer.Reply(200, reply);
    }

    /** A QR code of the text as a greyscale PNG. */
    static byte[] qrPng(String text) {
        try {
            BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
            int width = bits.getWidth(), height = bits.getHeight();
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream rows = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    rows.write(0);
                    for (int x = 0; x < width; x++) rows.write(bits.get(x, y) ? 0 : 255);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream fields = new DataOutputStream(header);
            fields.writeInt(width);
            fields.writeInt(height);
            fields.write(new byte[] {8, 0, 0, 0, 0}); // 8-bit greyscale, no interlace
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
