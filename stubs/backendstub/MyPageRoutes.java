// Backend stand-in: routes of My Page: purchases, usage, top-up, resale offers, referral rewards, on BackendServer's per-account state.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MyPageRoutes implements BackendServer.Routes {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /** A resold plan is offered 20% below its retail price, for the share of its data that is left. */
    private static final double RESALE_SHARE = 0.8;

    private final BackendServer backend;

    MyPageRoutes(BackendServer backend) {
        this.backend = backend;
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        String path = request.path;
        boolean mine = path.equals("purchases") || path.startsWith("purchases/") && request.method.equals("GET") || path.startsWith("retryMint/")
                || path.startsWith("resale-offers/isResaleAllowed/") || path.equals("resale-offers/checkResalePackPrice")
                || path.equals("resale-offers/createForDevice") || path.equals("resale-offers/deListResaleOfferForDevice")
                || path.equals("device-referrals/getReferralRewards");
        if (!mine) return null;
        BackendServer.Account account = backend.account(request);
        if (account == null) return BackendServer.message(401, "Unauthorized");
        if (path.equals("purchases")) {
            JsonArray list = new JsonArray();
            for (JsonObject purchase : account.purchases) list.add(served(purchase));
            return new BackendServer.Reply(200, list);
        }
        if (path.startsWith("purchases/")) {
            JsonArray list = new JsonArray();
            JsonObject purchase = purchase(account, path.substring("purchases/".length()));
            if (purchase != null) list.add(served(purchase));
            return new BackendServer.Reply(200, list);
        }
        if (path.startsWith("retryMint/")) return retryMint(account, path.substring("retryMint/".length()));
        if (path.startsWith("resale-offers/isResaleAllowed/")) {
            JsonObject purchase = purchase(account, path.substring("resale-offers/isResaleAllowed/".length()));
            String refusal = resaleRefusal(purchase);
            return new BackendServer.Reply(200, refusal != null ? BackendServer.invalid(refusal) : status("This plan can be resold"));
        }
        if (path.equals("device-referrals/getReferralRewards")) return referralRewards(account);
        JsonObject purchase = purchase(account, BackendServer.text(request.json(), "purchaseId"));
        switch (path) {
            case "resale-offers/checkResalePackPrice": return price(purchase);
            case "resale-offers/createForDevice": return list(account, purchase);
            default: return deList(purchase);
        }
    }

    private static JsonObject purchase(BackendServer.Account account, String id) {
        for (JsonObject purchase : account.purchases)
            if (purchase.get("_id").getAsString().equals(id)) return purchase;
        return null;
    }

    private static JsonObject status(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", message);
        return reply;
    }

    private static boolean expired(JsonObject purchase) {
        return purchase.get("endTime").getAsLong() < System.currentTimeMillis();
    }

    private static double limit(JsonObject purchase) {
        return purchase.get("dataLimitInBytes").getAsDouble();
    }

    private static double remaining(JsonObject purchase) {
        return purchase.get("dataUsageRemainingInBytes").getAsDouble();
    }

    /**
     * A purchase as the app reads it: its totals (plan and top-ups), expired once its end time has passed, an
     * activated eSIM INACTIVE until the network reports data used on it, and each top-up with its own data left
     * (the plan's own data is used first, then the top-ups in the order bought).
     */
    private static JsonObject served(JsonObject purchase) {
        JsonObject copy = purchase.deepCopy();
        if (expired(purchase)) {
            copy.addProperty("isExpired", true);
            copy.addProperty("dctStatus", "expired");
        }
        if ("active".equals(BackendServer.text(purchase, "dctStatus")) && BackendServer.text(purchase, "esimStatus") == null)
            copy.addProperty("esimStatus", "INACTIVE");
        double toppedUp = 0;
        for (JsonElement topUp : copy.getAsJsonArray("topups")) toppedUp += topUp.getAsJsonObject().get("quantityOfDataInBytes").getAsDouble();
        double used = toppedUp - remaining(purchase); // data used beyond the plan's own
        for (JsonElement element : copy.getAsJsonArray("topups")) {
            JsonObject topUp = element.getAsJsonObject();
            double bytes = topUp.get("quantityOfDataInBytes").getAsDouble();
            topUp.addProperty("dataLimitInBytes", bytes);
            topUp.addProperty("dataUsageRemainingInBytes", bytes - Math.min(bytes, Math.max(0, used)));
            used -= bytes;
            topUp.addProperty("startTime", purchase.get("startTime").getAsLong());
            topUp.addProperty("endTime", purchase.get("endTime").getAsLong());
            topUp.addProperty("iccid", purchase.get("iccid").getAsString());
        }
        JsonObject total = new JsonObject();
        total.addProperty("dataLimitInBytes", (long) limit(purchase));
        total.addProperty("dataUsageRemainingInBytes", (long) remaining(purchase));
        total.addProperty("dataConsumedInBytes", (long) (limit(purchase) - remaining(purchase)));
        total.addProperty("endTime", purchase.get("endTime").getAsLong());
        copy.add("total", total);
        return copy;
    }

    private static void setStatus(JsonObject purchase, String status) {
        purchase.addProperty("dctStatus", status);
        purchase.getAsJsonObject("dctStatusId").addProperty("_id", status);
        purchase.getAsJsonObject("dctStatusId").addProperty("status", status);
        purchase.addProperty("updatedAt", java.time.Instant.now().toString());
    }

    /** Mints the plan that a payment bought, when its minting had not happened. */
    private BackendServer.Reply retryMint(BackendServer.Account account, String paymentId) {
        for (JsonObject purchase : account.purchases) {
            if (!purchase.getAsJsonObject("paymentId").get("id").getAsString().equals(paymentId)) continue;
            if (expired(purchase)) return BackendServer.message(400, "This plan has expired");
            if (purchase.get("dctStatus").getAsString().equals("inactive")) {
                setStatus(purchase, "minted");
                purchase.addProperty("isMinted", "true");
                return new BackendServer.Reply(200, status("The plan was minted"));
            }
            return new BackendServer.Reply(200, status("The plan is already minted"));
        }
        return BackendServer.message(404, "No plan was bought with this payment");
    }

    /** Why this plan can't be listed for resale, or null when it can. */
    private String resaleRefusal(JsonObject purchase) {
        if (purchase == null) return "No such plan";
        if ("gift".equals(BackendServer.text(purchase, "type"))) return "A gift plan can't be resold";
        if ("LISTED".equals(BackendServer.text(purchase, "resaleType"))) return "This plan is already listed for sale";
        boolean provider = false;
        for (JsonElement pool : backend.data().getAsJsonObject("config").getAsJsonArray("RESALE_SUPPORT_PROVIDER"))
            provider |= pool.getAsString().equals(purchase.get("poolId").getAsString());
        if (!provider) return "Plans of " + providerName(backend, purchase) + " can't be resold";
        if (expired(purchase)) return "An expired plan can't be resold";
        if ("ACTIVE".equalsIgnoreCase(BackendServer.text(purchase, "esimStatus")) || remaining(purchase) < limit(purchase))
            return "An eSIM that is in use can't be resold";
        return null;
    }

    private static String providerName(BackendServer backend, JsonObject purchase) {
        for (JsonElement provider : backend.data().getAsJsonArray("providers"))
            if (provider.getAsJsonObject().get("poolId").getAsString().equals(purchase.get("poolId").getAsString()))
                return provider.getAsJsonObject().get("displayName").getAsString();
        return "this provider";
    }

    /** The resale price: the retail price less 20%, for the share of the plan's data that is left. */
    private static double resalePrice(JsonObject purchase) {
        double price = purchase.getAsJsonObject("offer").get("retailPrice").getAsDouble() * RESALE_SHARE
                * remaining(purchase) / limit(purchase);
        return Math.round(price * 100) / 100.0;
    }

    private BackendServer.Reply price(JsonObject purchase) {
        if (purchase == null) return new BackendServer.Reply(200, BackendServer.invalid("No such plan"));
        JsonObject data = new JsonObject();
        data.addProperty("eSimStatus", "ACTIVE".equalsIgnoreCase(BackendServer.text(purchase, "esimStatus")));
        data.addProperty("resalePrice", resalePrice(purchase));
        data.addProperty("remainingBytes", remaining(purchase));
        long left = purchase.get("dctStatus").getAsString().equals("active")
                ? Math.max(0, (purchase.get("endTime").getAsLong() - System.currentTimeMillis()) / DAY_MILLIS)
                : purchase.getAsJsonObject("offer").get("validFromActivation").getAsLong();
        data.addProperty("validity", (double) left);
        JsonObject reply = status("Resale price");
        reply.add("data", data);
        return new BackendServer.Reply(200, reply);
    }

    /** Lists the plan in the Shop's Used tab (BackendServer.resaleOffers) at its resale price. */
    private BackendServer.Reply list(BackendServer.Account account, JsonObject purchase) {
        String refusal = resaleRefusal(purchase);
        if (refusal != null) return new BackendServer.Reply(200, BackendServer.invalid(refusal));
        double price = resalePrice(purchase);
        JsonObject offer = purchase.getAsJsonObject("offer").deepCopy();
        offer.addProperty("_id", BackendServer.hex(12));
        offer.addProperty("resalePrice", String.valueOf(price));
        offer.addProperty("purchaseId", purchase.get("_id").getAsString());
        offer.addProperty("seller", account.phone);
        backend.resaleOffers.add(offer);
        purchase.addProperty("resaleType", "LISTED");
        purchase.addProperty("resalePrice", price);
        purchase.addProperty("resaleOfferId", offer.get("_id").getAsString());
        // the offer's link, which its share popup shows: it opens the app on the Shop's Used tab (MainActivity's link data)
        JsonObject link = new JsonObject();
        link.addProperty("isResaleOffer", true);
        link.addProperty("resaleOfferId", offer.get("_id").getAsString());
        purchase.addProperty("url", backend.branch.link(link));
        return new BackendServer.Reply(200, status("Your plan is listed for $" + String.format(Locale.US, "%.2f", price)));
    }

    private BackendServer.Reply deList(JsonObject purchase) {
        if (purchase == null) return new BackendServer.Reply(200, BackendServer.invalid("No such plan"));
        if (!"LISTED".equals(BackendServer.text(purchase, "resaleType")))
            return new BackendServer.Reply(200, BackendServer.invalid("This plan is not listed for sale"));
        String id = purchase.get("_id").getAsString();
        backend.resaleOffers.removeIf(offer -> id.equals(BackendServer.text(offer, "purchaseId")));
        purchase.remove("resaleType");
        purchase.remove("resalePrice");
        purchase.remove("resaleOfferId");
        purchase.addProperty("url", "");
        return new BackendServer.Reply(200, status("Your plan is no longer listed"));
    }

    /** The plans bought by the accounts that joined with this account's code, each with the referrer's share of its price. */
    private BackendServer.Reply referralRewards(BackendServer.Account account) {
        JsonArray users = new JsonArray();
        JsonObject reply = new JsonObject();
        reply.addProperty("totalRewards", referralRewards(backend, account, users));
        reply.add("users", users);
        return new BackendServer.Reply(200, reply);
    }

    /** The account's referral rewards (My Referrals' "Referral Earnings"): My Page's balance, the wallet's myPageBalance. */
    static double referralRewardsTotal(BackendServer backend, BackendServer.Account account) {
        return referralRewards(backend, account, new JsonArray());
    }

    /** Adds the referral reward rows to users; their total. */
    private static double referralRewards(BackendServer backend, BackendServer.Account account, JsonArray users) {
        double percent = backend.data().get("referralRewardPercent").getAsDouble();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        double total = 0;
        for (BackendServer.Account referred : backend.accounts()) {
            if (referred == account || !account.referralCode.equalsIgnoreCase(String.valueOf(referred.inviteCode))) continue;
            for (JsonObject purchase : referred.purchases) {
                JsonObject offer = purchase.getAsJsonObject("offer");
                double price = purchase.get("paidAmount").getAsDouble();
                double rewards = Math.round(price * percent) / 100.0;
                JsonObject user = new JsonObject();
                user.addProperty("payoutDate", date.format(new Date(purchase.get("endTime").getAsLong())));
                user.addProperty("provider", providerName(backend, purchase));
                user.addProperty("region", offer.get("region").getAsString());
                user.addProperty("validity", offer.get("validFromActivation").getAsString());
                user.addProperty("price", price);
                user.addProperty("rewards", rewards);
                user.addProperty("data", String.valueOf(offer.get("quantityOfDataInBytes").getAsLong()));
                user.addProperty("logo", "");
                users.add(user);
                total += rewards;
            }
        }
        return Math.round(total * 100) / 100.0;
    }

    /** For tests only: the network's report of data used on an eSIM (by iccid): an active plan's remaining data goes down, and its eSIM is in use. */
    public static void usageForTest(BackendServer backend, String iccid, long bytes) {
        synchronized (backend) {
            for (BackendServer.Account account : backend.accounts()) {
                for (JsonObject purchase : account.purchases) {
                    if (!purchase.get("iccid").getAsString().equals(iccid)) continue;
                    if (!purchase.get("dctStatus").getAsString().equals("active") || expired(purchase))
                        throw new IllegalStateException("This eSIM is not active");
                    purchase.addProperty("dataUsageRemainingInBytes", Math.max(0, remaining(purchase) - bytes));
                    purchase.addProperty("esimStatus", "ACTIVE");
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No eSIM with this iccid");
    }
}
