// Backend stand-in: routes of the wallet: credit packs, subscriptions, saved cards, payment history, on BackendServer's per-account state.
// Credit packs come from wallet.json (per pack type). Cards and card payments go through Stripe's side as the Stripe
// stand-in keeps it (com.stripe.android.Stripe: the card a token stands for, how a payment intent's confirmation ended,
// whether a charge of a saved card went through).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WalletRoutes implements BackendServer.Routes {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final BackendServer backend;
    private final JsonObject packs;
    private final JsonArray subscriptionTypes;
    /** Payment intents made for one-time packs, and subscription invoices, by id; each knows its account. */
    private final Map<String, Charge> intents = new HashMap<>();
    private final Map<String, Charge> invoices = new HashMap<>();

    /** A charge: whose, for which pack (a payment intent: the pack's name and the amount in cents), how far it got. */
    private static final class Charge {
        final BackendServer.Account account;
        final JsonObject pack;
        final String id;
        String subscriptionId;
        boolean confirmed;
        boolean credited;

        Charge(BackendServer.Account account, JsonObject pack, String id) {
            this.account = account;
            this.pack = pack;
            this.id = id;
        }
    }

    WalletRoutes(BackendServer backend) {
        this.backend = backend;
        try (InputStream in = WalletRoutes.class.getResourceAsStream("wallet.json")) {
            JsonObject wallet = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            packs = wallet.getAsJsonObject("packs");
            subscriptionTypes = wallet.getAsJsonArray("subscriptionTypes");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public BackendServer.Reply route(BackendServer.Request request) {
        switch (request.path) {
            case "credits-plans/myPlans":
            case "creditpacks/getByType":
            case "devices/createPaymentIntent":
            case "devices/createSubscription":
            case "devices/confirmSubscription":
            case "devices/changeSubscription":
            case "devices/cancelSubscription":
            case "credits-plans/purchaseCredits":
            case "payment-histories":
            case "devices/getCards":
            case "devices/addCards":
            case "devices/removeCard":
            case "devices/setDefaultCard":
                break;
            default:
                return null;
        }
        BackendServer.Account account = backend.account(request);
        if (account == null) return BackendServer.message(401, "Unauthorized");
        JsonObject body = request.method.equals("GET") ? new JsonObject() : request.json();
        switch (request.path) {
            case "credits-plans/myPlans": return myPlans(account);
            case "creditpacks/getByType": return packsOfType(BackendServer.text(body, "type"));
            case "devices/createPaymentIntent": return createPaymentIntent(account, body);
            case "devices/createSubscription": return createSubscription(account, body);
            case "devices/confirmSubscription": return confirmSubscription(account, body);
            case "devices/changeSubscription": return changeSubscription(account, body);
            case "devices/cancelSubscription": return cancelSubscription(account, body);
            case "credits-plans/purchaseCredits": return purchaseCredits(account, body);
            case "payment-histories": return paymentHistories(account, body);
            case "devices/getCards": return new BackendServer.Reply(200, cards(account));
            case "devices/addCards": return addCard(account, body);
            case "devices/removeCard": return removeCard(account, body);
            default: return setDefaultCard(account, body);
        }
    }

    // ---- packs and plans

    private BackendServer.Reply packsOfType(String type) {
        JsonElement sections = type == null ? null : packs.get(type);
        return new BackendServer.Reply(200, sections == null ? new JsonArray() : sections.deepCopy());
    }

    /** Every pack of every type, each with its type. */
    private List<JsonObject> allPacks() {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> type : packs.entrySet())
            for (JsonElement section : type.getValue().getAsJsonArray())
                for (JsonElement pack : section.getAsJsonObject().getAsJsonArray("inAppPurchasePackItems")) {
                    JsonObject copy = pack.getAsJsonObject().deepCopy();
                    copy.addProperty("type", type.getKey());
                    all.add(copy);
                }
        return all;
    }

    /** The pack with this _id, or null. */
    private JsonObject pack(String id) {
        for (JsonObject pack : allPacks())
            if (pack.get("_id").getAsString().equals(id)) return pack;
        return null;
    }

    private boolean isSubscription(JsonObject pack) {
        return subscriptionTypes.contains(pack.get("type"));
    }

    private static double amount(JsonObject pack) {
        return Double.parseDouble(pack.get("amount").getAsString());
    }

    private static double credits(JsonObject pack) {
        return Double.parseDouble(pack.get("credits").getAsString());
    }

    private BackendServer.Reply myPlans(BackendServer.Account account) {
        long now = System.currentTimeMillis();
        JsonArray active = new JsonArray(), expired = new JsonArray();
        // The running subscription comes first: the wallet takes the first active plan as the subscription.
        List<JsonObject> plans = new ArrayList<>(account.creditPlans);
        plans.sort((a, b) -> Boolean.compare(b.get("isSubscription").getAsBoolean(), a.get("isSubscription").getAsBoolean()));
        for (JsonObject plan : plans) {
            JsonObject shown = plan.deepCopy();
            long expiry = plan.get("expiresAt").getAsLong();
            shown.remove("expiresAt");
            shown.addProperty("daysToExpire", String.valueOf(Math.max(0, (expiry - now + DAY - 1) / DAY)));
            (expiry > now ? active : expired).add(shown);
        }
        JsonObject reply = new JsonObject();
        reply.add("roamingPlans", new JsonArray());
        reply.add("activePlans", active);
        reply.add("upcomingPlans", new JsonArray());
        reply.add("expiredPlans", expired);
        return new BackendServer.Reply(200, reply);
    }

    /** A plan bought (MyPlan, as the app reads it), kept in the account's credit plans. */
    private JsonObject newPlan(BackendServer.Account account, JsonObject pack, String transactionIdentifier) {
        JsonObject plan = new JsonObject();
        setPack(plan, pack);
        plan.addProperty("platform", "Android");
        plan.addProperty("transactionIdentifier", transactionIdentifier);
        plan.addProperty("isSubscription", isSubscription(pack));
        plan.addProperty("fromStripe", true);
        account.creditPlans.add(plan);
        return plan;
    }

    /** The pack's name, price, validity and credits on the plan, running from now, not cancelled. */
    private void setPack(JsonObject plan, JsonObject pack) {
        long expiry = System.currentTimeMillis() + pack.get("validity").getAsLong() * DAY;
        plan.addProperty("planName", pack.get("name").getAsString());
        plan.addProperty("amount", amount(pack));
        plan.addProperty("validity", pack.get("validity").getAsInt());
        plan.addProperty("totalCredits", credits(pack));
        plan.addProperty("expiryDate", DATE.format(Instant.ofEpochMilli(expiry)));
        plan.addProperty("expiresAt", expiry);
        plan.addProperty("productId", pack.get("_id").getAsString());
        plan.addProperty("isCanceled", false);
    }

    private JsonObject subscriptionPlan(BackendServer.Account account) {
        if (account.subscription == null) return null;
        String id = account.subscription.get("subscriptionId").getAsString();
        for (JsonObject plan : account.creditPlans)
            if (plan.get("isSubscription").getAsBoolean() && id.equals(plan.get("transactionIdentifier").getAsString())) return plan;
        return null;
    }

    // ---- card payments: one-time packs (payment intent) and subscriptions (invoices)

    private BackendServer.Reply createPaymentIntent(BackendServer.Account account, JsonObject body) {
        if (!account.stripeCustomerId.equals(BackendServer.text(body, "customerId"))) return BackendServer.message(400, "No such customer");
        String method = BackendServer.text(body, "paymentMethodId");
        if (card(account, method) == null) return BackendServer.message(400, "No such payment method: " + method);
        String cents = BackendServer.text(body, "amount");
        String name = BackendServer.text(body, "packName");
        if (cents == null || !cents.matches("[1-9][0-9]*") || name == null) return BackendServer.message(400, "An amount in cents and a pack are required");
        JsonObject pack = new JsonObject();
        pack.addProperty("name", name);
        pack.addProperty("cents", Long.parseLong(cents));
        Charge intent = new Charge(account, pack, "pi_" + BackendServer.hex(12));
        intents.put(intent.id, intent);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", "Payment intent created");
        reply.addProperty("data", intent.id + "_secret_" + BackendServer.hex(12));
        return new BackendServer.Reply(200, reply);
    }

    /** A new invoice of a subscription for a pack, as the app reads it (SubscribedDetails): made once the customer's card paid it. */
    private JsonObject invoice(BackendServer.Account account, JsonObject pack, String subscriptionId) {
        Charge invoice = new Charge(account, pack, "in_" + BackendServer.hex(12));
        invoice.subscriptionId = subscriptionId;
        invoices.put(invoice.id, invoice);
        JsonObject details = new JsonObject();
        details.addProperty("_id", invoice.id);
        details.addProperty("subscriptionId", subscriptionId);
        details.addProperty("invoiceId", invoice.id);
        details.addProperty("status", "succeeded");
        details.addProperty("created", System.currentTimeMillis() / 1000);
        JsonObject reply = new JsonObject();
        reply.add("subscription", details);
        return reply;
    }

    private BackendServer.Reply createSubscription(BackendServer.Account account, JsonObject body) {
        if (!account.stripeCustomerId.equals(BackendServer.text(body, "customerId"))) return BackendServer.message(400, "No such customer");
        JsonObject pack = pack(BackendServer.text(body, "packId"));
        if (pack == null || !isSubscription(pack)) return BackendServer.message(400, "No such subscription pack");
        if (account.subscription != null && subscriptionPlan(account) != null
                && subscriptionPlan(account).get("expiresAt").getAsLong() > System.currentTimeMillis())
            return BackendServer.message(400, "You already have a subscription");
        String token = BackendServer.text(body, "token");
        Token typed = token == null ? null : Stripe.redeemToken(token);
        if (typed == null) return BackendServer.message(402, "No such token: " + token);
        // The first invoice is charged to the typed card. Once it is paid the card is kept for the next invoices (a
        // change's): once, as a card already saved is not saved again, and within the limit addCard keeps (above it
        // the card pays this invoice only). A declined card is not kept.
        if (!Stripe.chargeSavedCard()) return declined();
        Card card = typed.getCard();
        if (sameCard(account, card) == null && account.cards.size() < cardLimit()) saveCard(account, card);
        return new BackendServer.Reply(200, invoice(account, pack, "sub_" + BackendServer.hex(12)));
    }

    private BackendServer.Reply changeSubscription(BackendServer.Account account, JsonObject body) {
        if (!account.stripeCustomerId.equals(BackendServer.text(body, "customerId"))) return BackendServer.message(400, "No such customer");
        JsonObject plan = subscriptionPlan(account);
        if (plan == null || plan.get("expiresAt").getAsLong() <= System.currentTimeMillis()) return BackendServer.message(400, "No subscription to change");
        if (!plan.get("productId").getAsString().equals(BackendServer.text(body, "productId"))) return BackendServer.message(400, "That is not your current subscription");
        JsonObject pack = pack(BackendServer.text(body, "newPackId"));
        if (pack == null || !isSubscription(pack)) return BackendServer.message(400, "No such subscription pack");
        if (pack.get("_id").getAsString().equals(plan.get("productId").getAsString())) return BackendServer.message(400, "You already have this subscription");
        if (defaultCard(account) == null) return BackendServer.message(402, "No card to pay with");
        if (!Stripe.chargeSavedCard()) return declined();
        return new BackendServer.Reply(200, invoice(account, pack, account.subscription.get("subscriptionId").getAsString()));
    }

    /** A subscription's invoice the card did not pay: no subscription, Stripe's error. */
    private static BackendServer.Reply declined() {
        JsonObject declined = new JsonObject(), reply = new JsonObject();
        declined.addProperty("code", "card_declined");
        declined.addProperty("errorMsg", "Your card was declined.");
        reply.add("stripeError", declined);
        return new BackendServer.Reply(200, reply);
    }

    private BackendServer.Reply confirmSubscription(BackendServer.Account account, JsonObject body) {
        Charge invoice = invoices.get(BackendServer.text(body, "paymentIntentId"));
        if (invoice == null || invoice.account != account) return BackendServer.message(400, "No such invoice");
        invoice.confirmed = true;
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", "Subscription confirmed");
        reply.addProperty("hash", "");
        return new BackendServer.Reply(200, reply);
    }

    private BackendServer.Reply purchaseCredits(BackendServer.Account account, JsonObject body) {
        String transaction = BackendServer.text(body, "transactionIdentifier");
        String packId = BackendServer.text(body, "packId");
        String invoiceId = BackendServer.text(body, "invoiceId");
        Charge charge;
        if (invoiceId != null) {
            charge = invoices.get(invoiceId);
            if (charge == null || charge.account != account || !charge.subscriptionId.equals(transaction) || !charge.confirmed)
                return BackendServer.message(400, "No such invoice");
        } else {
            charge = transaction == null ? null : intents.get(transaction);
            if (charge == null || charge.account != account) return BackendServer.message(400, "No such payment");
            if (!"Succeeded".equals(Stripe.paymentIntentStatus(charge.id))) return BackendServer.message(402, "The payment did not go through");
        }
        JsonObject pack = invoiceId != null ? charge.pack : pack(packId);
        if (invoiceId != null ? !charge.pack.get("_id").getAsString().equals(packId)
                : pack == null || isSubscription(pack) || !pack.get("name").getAsString().equals(charge.pack.get("name").getAsString())
                        || Math.round(amount(pack) * 100) != charge.pack.get("cents").getAsLong())
            return BackendServer.message(400, "The payment was for another pack");
        if (charge.credited) return BackendServer.message(400, "This payment was already credited");
        charge.credited = true;
        JsonObject plan;
        if (isSubscription(pack)) {
            plan = subscriptionPlan(account);
            if (plan == null || !plan.get("transactionIdentifier").getAsString().equals(charge.subscriptionId)) {
                plan = newPlan(account, pack, charge.subscriptionId);
            } else {
                setPack(plan, pack);
            }
            account.subscription = new JsonObject();
            account.subscription.addProperty("subscriptionId", charge.subscriptionId);
            account.subscription.addProperty("packId", pack.get("_id").getAsString());
            account.subscription.addProperty("isCanceled", false);
            account.subscription.addProperty("expiresAt", plan.get("expiresAt").getAsLong());
        } else {
            plan = newPlan(account, pack, charge.id);
        }
        account.credits += credits(pack);
        JsonObject payment = backend.recordPayment(account, "card", amount(pack), "USD", pack.get("name").getAsString());
        payment.addProperty("credits", credits(pack));
        payment.addProperty("isSubscriptionPack", isSubscription(pack));
        payment.addProperty("isLifeTimePack", !isSubscription(pack));
        payment.addProperty("transactionIdentifier", transaction);
        if (invoiceId != null) payment.addProperty("invoiceId", invoiceId);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", plan.get("planName").getAsString() + " bought");
        reply.addProperty("availableCredits", account.credits);
        reply.addProperty("purchaseWifiToken", credits(pack));
        return new BackendServer.Reply(200, reply);
    }

    /** Cancels (isCancel true) or restores the subscription: it keeps running to its expiry date. */
    private BackendServer.Reply cancelSubscription(BackendServer.Account account, JsonObject body) {
        JsonObject plan = subscriptionPlan(account);
        if (plan == null || !plan.get("transactionIdentifier").getAsString().equals(BackendServer.text(body, "transactionIdentifier")))
            return BackendServer.message(400, "No such subscription");
        boolean cancel = body.has("isCancel") && body.get("isCancel").getAsBoolean();
        if (plan.get("isCanceled").getAsBoolean() == cancel)
            return BackendServer.message(400, cancel ? "The subscription is already cancelled" : "The subscription is not cancelled");
        plan.addProperty("isCanceled", cancel);
        account.subscription.addProperty("isCanceled", cancel);
        return BackendServer.message(200, cancel ? "Subscription cancelled" : "Subscription restored");
    }

    // ---- payment history

    /** The account's payments, newest first, one page of them (page from 1, limit per page), as TransactionHistoryModel. */
    private BackendServer.Reply paymentHistories(BackendServer.Account account, JsonObject body) {
        int page = body.has("page") ? body.get("page").getAsInt() : 1;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 10;
        if (page < 1 || limit < 1) return BackendServer.message(400, "Bad page");
        JsonArray entries = new JsonArray();
        int count = account.payments.size();
        for (int i = count - 1 - (page - 1) * limit; i >= 0 && i > count - 1 - page * limit; i--) {
            JsonObject payment = account.payments.get(i);
            JsonObject entry = payment.deepCopy();
            entry.remove("status");
            entry.addProperty("createdAt", DATE.format(Instant.parse(payment.get("createdAt").getAsString())));
            entry.addProperty("packName", payment.get("description").getAsString());
            String type = payment.get("paymentType").getAsString();
            entry.addProperty("fromStripe", type.equals("card"));
            entry.addProperty("fromGooglePay", type.equals("googlepay"));
            entry.addProperty("fromCryptoPay", type.equals("usdc") || type.equals("crypto"));
            entry.addProperty("isLTEPack", payment.has("purchaseId"));
            entries.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", count);
        reply.add("paymentHistories", entries);
        return new BackendServer.Reply(200, reply);
    }

    // ---- saved cards (CardDetails, as the app reads them)

    private static JsonObject card(BackendServer.Account account, String id) {
        for (JsonObject card : account.cards)
            if (card.get("cardStripeID").getAsString().equals(id)) return card;
        return null;
    }

    private static JsonObject defaultCard(BackendServer.Account account) {
        for (JsonObject card : account.cards)
            if (card.get("default").getAsBoolean()) return card;
        return null;
    }

    /** The saved card that is this card (typed again, tokenized anew): same brand, last four digits and expiry; else null. */
    private static JsonObject sameCard(BackendServer.Account account, Card card) {
        for (JsonObject saved : account.cards)
            if (saved.get("cardBrand").getAsString().equals(card.brand.code) && saved.get("cardLast4").getAsString().equals(card.last4)
                    && saved.get("month").getAsInt() == card.expMonth && saved.get("year").getAsInt() == card.expYear) return saved;
        return null;
    }

    private int cardLimit() {
        return backend.data().getAsJsonObject("config").get("cardLimit").getAsInt();
    }

    private static JsonArray cards(BackendServer.Account account) {
        JsonArray cards = new JsonArray();
        account.cards.forEach(cards::add);
        return cards;
    }

    /** Attaches a tokenized card to the account; the first one becomes the default. */
    private static JsonObject saveCard(BackendServer.Account account, Card card) {
        JsonObject saved = new JsonObject();
        saved.addProperty("cardStripeID", card.id);
        saved.addProperty("cardBrand", card.brand.code);
        saved.addProperty("cardLast4", card.last4);
        saved.addProperty("month", card.expMonth);
        saved.addProperty("year", card.expYear);
        saved.addProperty("name", card.name);
        saved.addProperty("cardFunding", "credit");
        saved.addProperty("default", account.cards.isEmpty());
        account.cards.add(saved);
        return saved;
    }

    private BackendServer.Reply addCard(BackendServer.Account account, JsonObject body) {
        if (!account.stripeCustomerId.equals(BackendServer.text(body, "customerId"))) return BackendServer.message(400, "No such customer");
        int limit = cardLimit();
        if (account.cards.size() >= limit) return BackendServer.message(400, "You can save up to " + limit + " cards");
        String source = BackendServer.text(body, "source");
        Token token = source == null ? null : Stripe.redeemToken(source);
        if (token == null) return BackendServer.message(400, "No such token: " + source);
        Card card = token.getCard();
        saveCard(account, card);
        JsonObject data = new JsonObject();
        data.addProperty("id", card.id);
        data.addProperty("brand", card.brand.code);
        data.addProperty("last4", card.last4);
        data.addProperty("exp_month", card.expMonth);
        data.addProperty("exp_year", card.expYear);
        data.addProperty("cvc_check", "pass");
        data.addProperty("address_zip_check", "unchecked");
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("msg", "Card added");
        reply.add("data", data);
        return new BackendServer.Reply(200, reply);
    }

    private BackendServer.Reply removeCard(BackendServer.Account account, JsonObject body) {
        if (!account.stripeCustomerId.equals(BackendServer.text(body, "customerId"))) return BackendServer.message(400, "No such customer");
        JsonObject card = card(account, BackendServer.text(body, "cardId"));
        if (card == null) return BackendServer.message(400, "No such card");
        account.cards.remove(card);
        if (card.get("default").getAsBoolean() && !account.cards.isEmpty()) account.cards.get(0).addProperty("default", true);
        return BackendServer.message(200, "Card removed");
    }

    private BackendServer.Reply setDefaultCard(BackendServer.Account account, JsonObject body) {
        if (!account.stripeCustomerId.equals(BackendServer.text(body, "customerId"))) return BackendServer.message(400, "No such customer");
        JsonObject card = card(account, BackendServer.text(body, "cardId"));
        if (card == null) return BackendServer.message(400, "No such card");
        for (JsonObject other : account.cards) other.addProperty("default", other == card);
        return BackendServer.message(200, "Default card set");
    }
}
