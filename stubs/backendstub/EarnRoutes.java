// Backend stand-in: routes of Earn and account: balances, staking, histories, e-mail and its verification link, password, deletion, app ratings, on BackendServer's per-account state.
// The earn balance (earnPageBalance) is Account.rewards: staking moves it into a pool (Account.stakes), an unstake
// waits UNSTAKE_DAYS in Account.unstakeQueue and then returns to the balance, unless it is cancelled back into the
// pool. History amounts are in base units (GIANT times 10^config DECIMAL), as the app's adapters read them.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EarnRoutes implements BackendServer.Routes {
    private static final int UNSTAKE_DAYS = 7;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final DateTimeFormatter BLOCK_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter UNSTAKE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private long lastBlock = 1000;
    private long lastUnstakeId = 0;
    private final BackendServer backend;
    /** Verification links sent and not yet opened: the account whose current e-mail each verifies. */
    private final Map<String, BackendServer.Account> verificationLinks = new HashMap<>();

    EarnRoutes(BackendServer backend) {
        this.backend = backend;
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        switch (request.path) {
            case "devices/getWalletAndStakeBalance":
            case "devices/getProviderPoolRewardsByPoolId":
            case "devices/stakeTokenBalance":
            case "devices/unStakeTokenBalance":
            case "devices/cancelUnStakeTokenBalance":
            case "unstake-queues":
            case "graph/stakingHistory":
            case "earningRewardsHistory":
            case "devices/updateEmail":
            case "devices/emailVerification":
            case "devices/changePassword":
            case "devices/deleteMyAccount/":
            case "app-ratings":
                break;
            default:
                return request.path.startsWith("verify/") ? openVerificationLink(request.path.substring("verify/".length())) : null;
        }
        BackendServer.Account account = backend.account(request);
        if (account == null) return BackendServer.message(401, "Unauthorized");
        releaseDueUnstakes(account);
        JsonObject body = request.json();
        switch (request.path) {
            case "devices/getWalletAndStakeBalance": {
                JsonObject reply = new JsonObject();
                reply.addProperty("myPageBalance", MyPageRoutes.referralRewardsTotal(backend, account));
                reply.addProperty("earnPageBalance", account.rewards);
                reply.addProperty("stakeTokenBalance", account.stakes.values().stream().mapToDouble(Double::doubleValue).sum());
                return new BackendServer.Reply(200, reply);
            }
            case "devices/getProviderPoolRewardsByPoolId": return pool(account, BackendServer.text(body, "poolId"));
            case "devices/stakeTokenBalance": return stake(account, body);
            case "devices/unStakeTokenBalance": return unstake(account, body);
            case "devices/cancelUnStakeTokenBalance": return cancelUnstake(account, body);
            case "unstake-queues": {
                JsonArray data = new JsonArray();
                for (JsonObject entry : account.unstakeQueue) {
                    JsonObject item = entry.deepCopy();
                    long releaseAt = item.remove("releaseAt").getAsLong();
                    item.addProperty("remainingDays", Math.ceil((releaseAt - System.currentTimeMillis()) / (double) DAY_MILLIS));
                    data.add(item);
                }
                return new BackendServer.Reply(200, list("data", data));
            }
            case "graph/stakingHistory": {
                List<JsonObject> ofType = new ArrayList<>();
                for (JsonObject entry : account.stakingHistory)
                    if (entry.get("type").getAsString().equalsIgnoreCase(request.query("type"))) ofType.add(entry);
                int page = number(request.query("page"), 1), size = number(request.query("pageSize"), 10);
                JsonObject reply = list("data", page(ofType, page, size));
                JsonObject pageInfo = new JsonObject();
                pageInfo.addProperty("pageSize", size);
                pageInfo.addProperty("pageNext", page * size < ofType.size() ? page + 1 : 0);
                reply.add("pageInfo", pageInfo);
                return new BackendServer.Reply(200, reply);
            }
            case "earningRewardsHistory": {
                JsonObject data = new JsonObject();
                data.add("earnHistory", page(account.earningHistory, number(request.query("page"), 1), number(request.query("pageSize"), 10)));
                JsonObject reply = new JsonObject();
                reply.addProperty("status", true);
                reply.add("data", data);
                return new BackendServer.Reply(200, reply);
            }
            case "devices/updateEmail": {
                String email = BackendServer.text(body, "email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    return new BackendServer.Reply(200, BackendServer.invalid("A valid e-mail address is required"));
                account.email = email;
                account.emailVerified = false;
                verificationLinks.values().removeIf(a -> a == account);
                return BackendServer.message(200, "E-mail updated to " + email);
            }
            case "devices/emailVerification": {
                String email = BackendServer.text(body, "email");
                if (email == null || !email.equalsIgnoreCase(account.email))
                    return BackendServer.message(400, "This is not the account's e-mail address");
                // the app reads a false status as an address already verified
                if (account.emailVerified) return new BackendServer.Reply(200, BackendServer.invalid("This e-mail address is already verified"));
                String link = BackendServer.hex(16);
                verificationLinks.put(link, account);
                System.out.println("Verification link for " + email + ": " + backend.url() + "verify/" + link);
                return BackendServer.message(200, "A verification link was sent to " + email);
            }
            case "devices/changePassword": {
                String password = BackendServer.text(body, "masterPassword");
                if (password == null) return new BackendServer.Reply(200, BackendServer.invalid("A password is required"));
                backend.setPassword(account, password);
                return BackendServer.message(200, "Password changed");
            }
            case "devices/deleteMyAccount/":
                verificationLinks.values().removeIf(a -> a == account);
                backend.resaleOffers.removeIf(offer -> account.phone.equals(BackendServer.text(offer, "seller")));
                backend.deleteAccount(account);
                return BackendServer.message(200, "Account deleted");
            default: { // app-ratings
                JsonElement rating = body.get("rating");
                if (rating == null || rating.getAsDouble() < 1 || rating.getAsDouble() > 5)
                    return new BackendServer.Reply(200, BackendServer.invalid("A rating from 1 to 5 is required"));
                account.appRated = true;
                System.out.println("App rated " + rating.getAsDouble() + " by " + account.phone);
                return BackendServer.message(200, "Thank you for rating the app");
            }
        }
    }

    /** A verification link opened (a GET from the user's browser, no sign-in): the account's e-mail is verified. */
    private BackendServer.Reply openVerificationLink(String link) {
        BackendServer.Account account = verificationLinks.remove(link);
        if (account == null) return BackendServer.message(404, "This verification link is not valid");
        account.emailVerified = true;
        return BackendServer.message(200, account.email + " is verified");
    }

    /** Rewards (GIANT) the account earned in a pool: added to its earn balance and its earning history. */
    static void reward(BackendServer backend, BackendServer.Account account, double amount, String poolId, String rewardType) {
        account.rewards += amount;
        JsonObject entry = new JsonObject();
        entry.addProperty("amount", Math.round(amount * scale(backend)));
        entry.addProperty("blockDatetime", BLOCK_TIME.format(Instant.now()));
        entry.addProperty("rewardType", rewardType);
        entry.addProperty("poolId", Long.parseLong(poolId));
        entry.addProperty("toMultiAddressAccountId", account.walletAddress);
        account.earningHistory.add(0, entry);
    }

    /** What the account earned in all (Total earned), by purchases and by staking, from its earning history (GIANT). */
    static void addTotalsEarned(BackendServer backend, BackendServer.Account account, JsonObject into) {
        double purchases = 0, staking = 0;
        for (JsonObject entry : account.earningHistory) {
            double amount = entry.get("amount").getAsDouble() / scale(backend);
            if ("DemandRewardPaid".equals(entry.get("rewardType").getAsString())) purchases += amount;
            else staking += amount;
        }
        into.addProperty("totalReward", purchases + staking);
        into.addProperty("totalPurchasedRewards", purchases);
        into.addProperty("totalStakedRewards", staking);
    }

    /** 10^config DECIMAL: GIANT to the base units of the histories. */
    private static double scale(BackendServer backend) {
        return Math.pow(10, backend.data().getAsJsonObject("config").get("DECIMAL").getAsDouble());
    }

    private BackendServer.Reply pool(BackendServer.Account account, String poolId) {
        JsonObject provider = provider(poolId);
        if (provider == null) return BackendServer.message(404, "No provider pool " + poolId);
        double poolSize = 0;
        for (BackendServer.Account other : backend.accounts()) poolSize += other.stakes.getOrDefault(poolId, 0.0);
        double rewards = 0;
        for (JsonObject entry : account.earningHistory)
            if (entry.get("poolId").getAsString().equals(poolId)) rewards += entry.get("amount").getAsDouble() / scale(backend);
        JsonObject pool = new JsonObject();
        pool.addProperty("poolSize", poolSize);
        pool.addProperty("total", account.stakes.getOrDefault(poolId, 0.0));
        pool.addProperty("rewards", rewards);
        JsonArray pools = new JsonArray();
        pools.add(pool);
        return new BackendServer.Reply(200, list("providerPools", pools));
    }

    private BackendServer.Reply stake(BackendServer.Account account, JsonObject body) {
        String poolId = BackendServer.text(body, "poolId");
        double amount = body.has("amount") ? body.get("amount").getAsDouble() : 0;
        double minimum = backend.data().getAsJsonObject("config").get("MIN_STAKE_AMOUNT").getAsDouble();
        if (provider(poolId) == null) return refusal("No provider pool " + poolId);
        if (amount < minimum) return refusal("The least you can stake is " + minimum + " GIANT");
        if (amount > account.rewards) return refusal("Your balance is " + account.rewards + " GIANT, less than " + amount);
        account.rewards -= amount;
        account.stakes.merge(poolId, amount, Double::sum);
        history(account, "Staked", poolId, amount, true);
        return BackendServer.message(200, "You staked " + amount + " GIANT on " + name(poolId));
    }

    private BackendServer.Reply unstake(BackendServer.Account account, JsonObject body) {
        String poolId = BackendServer.text(body, "poolId");
        double amount = body.has("amount") ? body.get("amount").getAsDouble() : 0;
        double staked = account.stakes.getOrDefault(poolId, 0.0);
        if (provider(poolId) == null) return refusal("No provider pool " + poolId);
        if (amount <= 0 || amount > staked) return refusal("You have " + staked + " GIANT staked on " + name(poolId));
        account.stakes.put(poolId, staked - amount);
        JsonObject history = history(account, "UnStaked", poolId, amount, false);
        long releaseAt = System.currentTimeMillis() + UNSTAKE_DAYS * DAY_MILLIS;
        JsonObject entry = new JsonObject();
        entry.addProperty("amount", amount);
        entry.addProperty("poolId", poolId);
        entry.addProperty("unStakeDate", UNSTAKE_TIME.format(Instant.ofEpochMilli(releaseAt)));
        entry.addProperty("providerName", name(poolId));
        entry.addProperty("unStakeId", ++lastUnstakeId);
        entry.addProperty("blockNumber", history.get("blockNumber").getAsLong());
        entry.addProperty("releaseAt", releaseAt);
        account.unstakeQueue.add(entry);
        return BackendServer.message(200, "Your " + amount + " GIANT return to your balance in " + UNSTAKE_DAYS + " days");
    }

    private BackendServer.Reply cancelUnstake(BackendServer.Account account, JsonObject body) {
        JsonObject entry = null;
        for (JsonObject e : account.unstakeQueue)
            if (e.get("unStakeId").getAsString().equals(BackendServer.text(body, "unStakeId"))) entry = e;
        if (entry == null) return refusal("No pending unstake " + BackendServer.text(body, "unStakeId"));
        account.unstakeQueue.remove(entry);
        long block = entry.get("blockNumber").getAsLong();
        account.stakingHistory.removeIf(h -> h.get("blockNumber").getAsLong() == block);
        account.stakes.merge(entry.get("poolId").getAsString(), entry.get("amount").getAsDouble(), Double::sum);
        return BackendServer.message(200, "Your " + entry.get("amount").getAsDouble() + " GIANT stay staked on "
                + entry.get("providerName").getAsString());
    }

    /** Unstakes whose waiting period is over: back to the earn balance, their history entry complete. */
    private static void releaseDueUnstakes(BackendServer.Account account) {
        long now = System.currentTimeMillis();
        account.unstakeQueue.removeIf(entry -> {
            if (entry.get("releaseAt").getAsLong() > now) return false;
            account.rewards += entry.get("amount").getAsDouble();
            long block = entry.get("blockNumber").getAsLong();
            for (JsonObject h : account.stakingHistory) if (h.get("blockNumber").getAsLong() == block) h.addProperty("complete", true);
            return true;
        });
    }

    private JsonObject history(BackendServer.Account account, String type, String poolId, double amount, boolean complete) {
        JsonObject entry = new JsonObject();
        entry.addProperty("amount", Math.round(amount * scale(backend)));
        entry.addProperty("poolId", poolId);
        entry.addProperty("multiAddressAccountId", account.walletAddress);
        entry.addProperty("blockNumber", ++lastBlock);
        entry.addProperty("type", type);
        entry.addProperty("complete", complete);
        entry.addProperty("blockDatetime", BLOCK_TIME.format(Instant.now()));
        account.stakingHistory.add(0, entry);
        return entry;
    }

    private JsonObject provider(String poolId) {
        for (JsonElement provider : backend.data().getAsJsonArray("providers"))
            if (provider.getAsJsonObject().get("poolId").getAsString().equals(poolId)) return provider.getAsJsonObject();
        return null;
    }

    private String name(String poolId) {
        return provider(poolId).get("displayName").getAsString();
    }

    private static BackendServer.Reply refusal(String message) {
        return new BackendServer.Reply(200, BackendServer.invalid(message));
    }

    private static JsonObject list(String key, JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add(key, items);
        return reply;
    }

    private static JsonArray page(List<JsonObject> items, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) if (i >= 0) out.add(items.get(i));
        return out;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
