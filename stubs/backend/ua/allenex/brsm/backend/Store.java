package ua.allenex.brsm.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State of the backend replacement: seeded once from stubs/backend-data.json, then changed only by
 * requests and admin hooks. Holds what several endpoints share (users, tokens, pending phone
 * confirmations, orders, fuel and money balances) and the rules that move them.
 */
final class Store {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The user_profile columns, the keys of Mobile/GetUserProfile. */
    static final String[] PROFILE_KEYS = {"profile_id", "last_name", "first_name", "middle_name", "sex", "birthday",
            "married", "zip_code", "province", "city", "street", "building", "flat", "phone_home", "phone_mobile", "email",
            "want_news", "car_type", "car_model", "car_year", "form_filled", "key_word", "card1", "card2", "card11",
            "card21", "password", "fuel_tank", "awaiting_confirm", "phone_confirmed", "signed_agreement", "taxi_id",
            "deduction_zsu"};

    /** A registered client with everything the backend keeps for them. */
    static final class User {
        final JsonObject profile;
        boolean active = true, pinLogin = true, monobank, pwBlocked;
        int mpStatus;
        long pwBalance;
        final List<JsonObject> mpCards = new ArrayList<>(), batches = new ArrayList<>(), history = new ArrayList<>(),
                pwOps = new ArrayList<>(), transactions = new ArrayList<>(), insurance = new ArrayList<>();
        final Set<String> fcm = new LinkedHashSet<>();

        User(JsonObject profile) { this.profile = profile; }
        int id() { return profile.get("profile_id").getAsInt(); }
        String s(String key) { return str(profile, key, ""); }
        void set(String key, String value) { profile.addProperty(key, value == null ? "" : value); }
        String phone() { return s("phone_confirmed"); }
        String name() { return (s("first_name") + " " + s("last_name")).trim(); }
    }

    /** A phone confirmation in progress (by SMS code or by a call); kind says what it completes. */
    static final class Pending {
        final String kind, phone;
        final User user;
        final JsonObject data;
        String code;
        int status = 1, attempts;
        Pending(String kind, String phone, User user, JsonObject data) {
            this.kind = kind; this.phone = phone; this.user = user; this.data = data;
        }
    }

    /** A payment: a fuel-wallet order (system 0 Masterpass, 1 Google Pay, 2 monobank) or a p-wallet top-up (3). */
    static final class Order {
        final int id, system;
        final User user;
        final LocalDateTime at;
        int fuelExtId;
        double price, disc, amount;
        long kopecks;
        String state = "wait", otp, cardAlias, cardMask, errorBank;
        int attempts;
        Integer pmtId;
        Order(int id, int system, User user, LocalDateTime at) {
            this.id = id; this.system = system; this.user = user; this.at = at;
        }
        double summa() { return round2((price - disc) * amount); }
    }

    final JsonObject data, config, rules;
    final Map<Integer, JsonObject> fuels = new LinkedHashMap<>(), stations = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final List<JsonObject> fuelCards = new ArrayList<>(), messages = new ArrayList<>();
    final Map<String, User> access = new HashMap<>(), refresh = new HashMap<>(), barcodes = new HashMap<>();
    final Map<String, String> refreshToAccess = new HashMap<>(), smsOutbox = new LinkedHashMap<>();
    final Map<String, Pending> bySms = new HashMap<>(), byCall = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, JsonObject> quotes = new HashMap<>();
    final Map<String, Object[]> pages = new HashMap<>();
    final Set<String> anonymousFcm = new LinkedHashSet<>();
    JsonObject legacyReg;
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 1000;

    Store(Path file) throws IOException {
        data = relativeDates(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)))
                .getAsJsonObject();
        config = data.getAsJsonObject("configuration");
        for (String k : new String[]{"notifStartApp", "monobankaZSU"}) // the reply carries these two as JSON text
            if (config.has(k) && config.get(k).isJsonObject()) config.addProperty(k, config.get(k).toString());
        rules = data.getAsJsonObject("rules");
        for (JsonObject f : list(data, "fuels")) fuels.put(f.get("extId").getAsInt(), f);
        for (JsonObject s : list(data, "stations")) stations.put(s.get("ffs_id").getAsInt(), s);
        fuelCards.addAll(list(data, "fuelCards"));
        for (JsonObject seed : list(data, "users")) users.add(seedUser(seed));
    }

    /** Builds a seeded user and replays their seeded history through the same rules requests use. */
    private User seedUser(JsonObject seed) {
        User u = new User(seed.getAsJsonObject("profile"));
        u.pinLogin = bool(seed, "pinLogin", true);
        u.monobank = bool(seed, "monobank", false);
        u.pwBlocked = bool(seed, "pwBlocked", false);
        u.mpStatus = seed.has("mpStatus") ? seed.get("mpStatus").getAsInt() : 0;
        u.mpCards.addAll(list(seed, "mpCards"));
        u.insurance.addAll(list(seed, "insurance"));
        for (JsonObject o : list(seed, "walletOrders")) {
            Order ord = fuelOrder(o.get("system").getAsInt(), u, fuel(o.get("fuelExtId").getAsInt()), num(o, "amount"), date(o, "date"));
            pay(ord, ord.at);
        }
        for (JsonObject f : list(seed, "walletFills"))
            redeem(u, f.get("fuelExtId").getAsInt(), num(f, "amount"), f.get("stationId").getAsInt(), date(f, "date"));
        for (JsonObject r : list(seed, "pwReplenish"))
            pwOperation(u, "REPLENISH", (long) num(r, "amount"), "Поповнення через monobank", null, date(r, "date"));
        for (JsonObject i : list(seed, "pwPayments")) {
            JsonObject op = pwOperation(u, "PAY", (long) num(i, "amount"), str(i, "description", ""),
                    i.getAsJsonArray("lines"), date(i, "date"));
            approve(u, op);
            for (JsonObject c : list(i, "cancels")) { // the merchant returned some lines: the money goes back
                op.getAsJsonArray("cancelList").add(o("amount", c.get("amount"), "lines", c.get("lines")));
                pwOperation(u, "CANCEL", (long) num(c, "amount"), "Повернення: " + str(i, "description", ""),
                        c.getAsJsonArray("lines"), date(c, "date"));
            }
        }
        List<JsonObject> tx = list(seed, "transactions");
        tx.sort(Comparator.comparing(t -> str(t, "date", "")));
        for (JsonObject t : tx) u.transactions.add(transaction(u, t));
        return u;
    }

    // ---- users, tokens, phone confirmations ----

    User byCard(String card) {
        for (User u : users) if (!card.isEmpty() && (card.equals(u.s("card1")) || card.equals(u.s("card2")))) return u;
        return null;
    }

    User byPhone(String phone) {
        for (User u : users) if (!phone.isEmpty() && phone.equals(u.phone())) return u;
        return null;
    }

    /** A new pair of random tokens for the user, in the token reply's shape. */
    JsonObject issueTokens(User u) {
        String a = token(), r = token();
        access.put(a, u);
        refresh.put(r, u);
        refreshToAccess.put(r, a);
        return o("AccessToken", a, "RefreshToken", r, "User", u.s("card1"), "err_code", 0, "err_descr", null);
    }

    void revokeTokens(User u) {
        access.values().removeIf(x -> x == u);
        refresh.values().removeIf(x -> x == u);
    }

    /** Starts a phone confirmation: a call request when the body asks for one (authMethod 1), else an SMS code. */
    Pending confirmPhone(String kind, String phone, User u, JsonObject body) {
        Pending p = new Pending(kind, phone, u, body);
        if (body != null && body.has("authMethod") && body.get("authMethod").getAsInt() == 1 && body.has("requestId")) {
            byCall.put(str(body, "requestId", ""), p);
        } else {
            p.code = sms(phone, 4);
            bySms.put(phone, p);
        }
        return p;
    }

    /** "Sends" an SMS: the code is kept in the outbox, where the admin hook lastSmsCode reads it. */
    String sms(String phone, int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(rnd.nextInt(10));
        smsOutbox.put(phone, b.toString());
        System.out.println("[backend] SMS to " + phone + ": code " + b);
        return b.toString();
    }

    /** Creates a client with a new loyalty card and PIN; the phone given counts as confirmed. */
    User createUser(JsonObject fields, String phone) {
        JsonObject p = new JsonObject();
        for (String k : PROFILE_KEYS) p.addProperty(k, "");
        int id = 1;
        for (User u : users) id = Math.max(id, u.id() + 1);
        p.addProperty("profile_id", id);
        for (Map.Entry<String, JsonElement> e : fields.entrySet())
            if (p.has(e.getKey()) && !e.getValue().isJsonNull() && !e.getKey().equals("profile_id"))
                p.addProperty(e.getKey(), e.getValue().getAsString());
        int n = 100 + id;
        while (byCard(String.format("290%010d", n)) != null) n++;
        p.addProperty("card1", String.format("290%010d", n));
        p.addProperty("card11", String.format("773%010d", n));
        p.addProperty("password", String.format("%04d", rnd.nextInt(10000)));
        p.addProperty("phone_mobile", phone);
        p.addProperty("phone_confirmed", phone);
        p.addProperty("deduction_zsu", "0");
        User u = new User(p);
        users.add(u);
        System.out.println("[backend] new client " + id + ": card " + p.get("card1").getAsString()
                + ", PIN " + p.get("password").getAsString() + ", phone " + phone);
        return u;
    }

    // ---- fuel wallet ----

    JsonObject fuel(int extId) {
        JsonObject f = fuels.get(extId);
        if (f == null) throw new IllegalArgumentException("Unknown fuel " + extId);
        return f;
    }

    /** The per-litre wallet discount; monobank gets it only when the configuration allows. */
    double walletDiscount(JsonObject fuel, int system) {
        return system == 2 && config.get("allowMonobankDiscount").getAsInt() == 0 ? 0 : num(fuel, "walletDiscount");
    }

    Order newOrder(int system, User u, LocalDateTime at) {
        Order o = new Order(next(), system, u, at);
        orders.put(o.id, o);
        return o;
    }

    /** A wallet order of litres at the fuel's price, less the payment system's discount. */
    Order fuelOrder(int system, User u, JsonObject fuel, double amount, LocalDateTime at) {
        Order o = newOrder(system, u, at);
        o.fuelExtId = fuel.get("extId").getAsInt();
        o.price = num(fuel, "price");
        o.disc = walletDiscount(fuel, system);
        o.amount = amount;
        return o;
    }

    /** Litres of a fuel the user holds, after writing off what has expired. */
    double litres(User u, int fuelExtId) {
        expire(u);
        double sum = 0;
        for (JsonObject b : u.batches) if (b.get("fuelExtId").getAsInt() == fuelExtId) sum += num(b, "amount");
        return round2(sum);
    }

    void credit(User u, int fuelExtId, double amount, LocalDateTime at) {
        u.batches.add(o("fuelExtId", fuelExtId, "amount", amount,
                "dateExpire", iso(at.plusDays(config.get("fuelSalesExpiresDays").getAsInt()))));
    }

    /** Takes litres of a fuel, soonest-expiring first; false (and nothing taken) when there are not enough. */
    boolean debit(User u, int fuelExtId, double amount) {
        if (litres(u, fuelExtId) + 1e-9 < amount) return false;
        u.batches.sort(Comparator.comparing(b -> str(b, "dateExpire", "")));
        double left = amount;
        for (JsonObject b : new ArrayList<>(u.batches)) {
            if (left <= 1e-9 || b.get("fuelExtId").getAsInt() != fuelExtId) continue;
            double take = Math.min(left, num(b, "amount"));
            left -= take;
            if (num(b, "amount") - take <= 1e-9) u.batches.remove(b);
            else b.addProperty("amount", round2(num(b, "amount") - take));
        }
        return true;
    }

    void expire(User u) {
        String now = iso(LocalDateTime.now());
        for (JsonObject b : new ArrayList<>(u.batches)) {
            if (str(b, "dateExpire", "").compareTo(now) >= 0) continue;
            u.batches.remove(b);
            u.history.add(historyRow(u, 7, false, b.get("fuelExtId").getAsInt(), num(b, "amount"), date(b, "dateExpire")));
        }
    }

    /** A ClientsRest/BalanceHistory row (TransactionWallet keys). */
    JsonObject historyRow(User u, int docType, boolean debit, int fuelExtId, double amount, LocalDateTime at) {
        JsonObject f = fuel(fuelExtId);
        return o("id", next(), "docId", next(), "docType", docType, "debit", debit, "date", iso(at),
                "fuelId", f.get("id").getAsInt(), "fuelName", str(f, "short", ""), "fullFuelName", str(f, "fullName", ""),
                "amount", round2(amount), "price", 0.0, "discount", 0.0, "summa", 0.0, "status", 1, "paymentSystem", -1,
                "pmtId", null, "station", null, "stationAddress", "");
    }

    /** Completes a fuel-wallet order: credits the litres and records the purchase. */
    void pay(Order o, LocalDateTime at) {
        o.state = "paid";
        o.pmtId = next();
        credit(o.user, o.fuelExtId, o.amount, at);
        JsonObject row = historyRow(o.user, 0, true, o.fuelExtId, o.amount, at);
        row.addProperty("id", o.id);
        row.addProperty("docId", o.id);
        row.addProperty("pmtId", o.pmtId);
        row.addProperty("price", o.price);
        row.addProperty("discount", round2(o.disc * o.amount));
        row.addProperty("summa", o.summa());
        row.addProperty("paymentSystem", o.system);
        o.user.history.add(row);
    }

    /** Litres taken at a station against the wallet (by its one-time barcode, or from the seed). */
    boolean redeem(User u, int fuelExtId, double amount, int stationId, LocalDateTime at) {
        JsonObject st = stations.get(stationId);
        if (st == null || !debit(u, fuelExtId, amount)) return false;
        JsonObject row = historyRow(u, 6, false, fuelExtId, amount, at);
        row.addProperty("station", stationId);
        row.addProperty("stationAddress", address(st));
        u.history.add(row);
        return true;
    }

    // ---- p-wallet (kopecks) ----

    /** Records a p-wallet operation; a PAY waits for approval, a REPLENISH or CANCEL is credited at once. */
    JsonObject pwOperation(User u, String type, long amount, String description, JsonArray lines, LocalDateTime at) {
        JsonObject op = o("id", String.valueOf(next()), "clientId", String.valueOf(u.id()), "operationType", type,
                "processingStatus", "PAY".equals(type) ? "AWAITING_APPROVE" : "SUCCESS", "createdDate", iso(at),
                "description", description, "amount", amount, "finalAmount", amount,
                "expires", iso(at.plusSeconds(rules.get("invoiceSeconds").getAsLong())));
        op.add("lines", lines == null ? new JsonArray() : lines);
        op.add("cancelList", new JsonArray());
        if ("REPLENISH".equals(type) || "CANCEL".equals(type)) u.pwBalance += amount;
        u.pwOps.add(op);
        return op;
    }

    /** Approves an invoice: returns null when paid, else the failure text for the client. */
    String approve(User u, JsonObject op) {
        if (!"AWAITING_APPROVE".equals(str(op, "processingStatus", ""))) return "Рахунок вже оброблено";
        long amount = op.get("amount").getAsLong();
        String failure = u.pwBlocked ? "Гаманець заблоковано" : amount > u.pwBalance ? "Недостатньо коштів на рахунку" : null;
        if (failure != null) {
            op.addProperty("processingStatus", "FAILURE");
            return failure;
        }
        u.pwBalance -= amount;
        op.addProperty("processingStatus", "SUCCESS");
        return null;
    }

    /** Invoices left unanswered past their time are marked EXPIRED. */
    void expireInvoices(User u) {
        String now = iso(LocalDateTime.now());
        for (JsonObject op : u.pwOps)
            if ("AWAITING_APPROVE".equals(str(op, "processingStatus", "")) && str(op, "expires", "").compareTo(now) < 0)
                op.addProperty("processingStatus", "EXPIRED");
    }

    // ---- out-of-band events (admin hooks) ----

    String lastSmsCode(String phone) { return smsOutbox.get(phone); }

    /** The phone call of a call request was answered (ok) or not; false when there is no such waiting request. */
    boolean confirmCall(String requestId, boolean ok) {
        Pending p = byCall.get(requestId);
        if (p == null || p.status != 1) return false;
        p.status = ok ? 2 : 3;
        return true;
    }

    /** The card's issuer confirmed (ok) or refused a holder's link request. */
    boolean confirmFuelCardLink(String serial, boolean ok) {
        for (JsonObject c : fuelCards) {
            if (!serial.equals(str(c, "serialVisible", "")) || !c.has("holder") || bool(c, "confirmed", false)) continue;
            if (ok) c.addProperty("confirmed", true);
            else c.remove("holder");
            return true;
        }
        return false;
    }

    /** A merchant's invoice for the client to approve in the p-wallet; returns its id. */
    String createInvoice(User u, long kopecks, String description, String lineName) {
        JsonArray lines = new JsonArray();
        lines.add(o("name", lineName, "quantity", 1, "unit", "шт"));
        return str(pwOperation(u, "PAY", kopecks, description, lines, LocalDateTime.now()), "id", "");
    }

    /** Ends a waiting payment: paid (ok) or refused by the bank / client; false when nothing was waiting. */
    boolean complete(Order o, boolean ok) {
        if (o == null || !(o.state.equals("wait") || o.state.equals("3ds") || o.state.equals("otp"))) return false;
        if (!ok) {
            o.state = "failed";
            o.errorBank = o.system == 3 ? "Платіж відхилено банком" : o.system == 2 ? "REJECTED_BY_CLIENT" : "55";
        } else if (o.system == 3) {
            o.state = "paid";
            pwOperation(o.user, "REPLENISH", o.kopecks, "Поповнення через monobank", null, LocalDateTime.now());
        } else {
            pay(o, LocalDateTime.now());
        }
        return true;
    }

    /** A monobank payment nobody answered within the time set in rules.paymentMinutes ends by itself. */
    void timeout(Order o) {
        if ((o.system == 2 || o.system == 3) && o.state.equals("wait")
                && o.at.plusMinutes(rules.get("paymentMinutes").getAsLong()).isBefore(LocalDateTime.now())) {
            o.state = o.system == 3 ? "expired" : "failed";
            if (o.system == 2) o.errorBank = "CLIENT_PUSH_TIMEOUT";
        }
    }

    /** A station took litres against a one-time wallet barcode (the barcode is used up). */
    boolean redeemBarcode(String barcode, int stationId, int fuelExtId, double litres) {
        User u = barcodes.get(barcode);
        if (u == null || !redeem(u, fuelExtId, litres, stationId, LocalDateTime.now())) return false;
        barcodes.remove(barcode);
        return true;
    }

    // ---- loyalty transactions and levels ----

    /** Builds a station transaction (TransactionDiscounts keys) from a seed, pricing it by the rules. */
    private JsonObject transaction(User u, JsonObject t) {
        LocalDateTime at = date(t, "date");
        JsonObject level = level(points(u, YearMonth.from(at).minusMonths(1)));
        JsonObject st = stations.get(t.get("stationId").getAsInt());
        double pct = num(u.profile, "deduction_zsu");
        JsonArray lines = new JsonArray();
        double sum = 0, disc = 0, zsu = 0, points = 0;
        for (JsonObject l : list(t, "lines")) {
            double amount = num(l, "amount"), summa, discount;
            String name, id;
            if (l.has("fuelExtId")) {
                JsonObject f = fuel(l.get("fuelExtId").getAsInt());
                summa = round2(amount * (num(f, "price") + num(st, "priceDelta")));
                discount = round2(amount * num(level, str(f, "group", "petrol")));
                name = str(f, "fullName", "");
                id = "FUEL" + f.get("extId").getAsInt();
                points += amount;
            } else {
                summa = num(l, "summa");
                discount = round2(summa * rules.get("marketDiscountPercent").getAsDouble() / 100);
                name = str(l, "name", "");
                id = "GOODS";
                points += summa / 10;
            }
            double d = round2(discount * pct / 100);
            lines.add(o("id", id, "name", name, "amount", amount, "summa", summa, "discount", discount, "deductionZSU", d));
            sum += summa; disc += discount; zsu += d;
        }
        JsonObject tx = o("transId", String.valueOf(next()), "cardVisibleNumber", u.s("card1"), "dateStr", iso(at),
                "stationId", String.valueOf(st.get("ffs_id").getAsInt()), "stationAddress", address(st),
                "totalSumma", round2(sum), "totalDiscount", round2(disc), "totalDeductionZSU", round2(zsu), "gift", null);
        tx.add("lines", lines);
        JsonArray counters = new JsonArray();
        counters.add(o("amount", Math.round(points)));
        tx.add("counters", counters);
        return tx;
    }

    /** Points of a month: one a litre of fuel, one per 10 UAH of goods. */
    int points(User u, YearMonth month) {
        double sum = 0;
        for (JsonObject t : u.transactions)
            if (YearMonth.from(date(t, "dateStr")).equals(month))
                sum += t.getAsJsonArray("counters").get(0).getAsJsonObject().get("amount").getAsDouble();
        return (int) Math.round(sum);
    }

    /** Litres of one fuel group ("petrol", "dp", "lpg") or one fuel ("FUEL3") bought at stations in a month. */
    double boughtLitres(User u, YearMonth month, String groupOrId) {
        double sum = 0;
        for (JsonObject t : u.transactions) {
            if (!YearMonth.from(date(t, "dateStr")).equals(month)) continue;
            for (JsonObject l : list(t, "lines")) {
                String id = str(l, "id", "");
                if (!id.startsWith("FUEL")) continue;
                if (id.equals(groupOrId) || str(fuel(Integer.parseInt(id.substring(4))), "group", "").equals(groupOrId))
                    sum += num(l, "amount");
            }
        }
        return sum;
    }

    JsonObject level(int points) {
        JsonObject best = null;
        for (JsonObject l : list(data, "levels")) if (l.get("points").getAsInt() <= points) best = l;
        return best;
    }

    JsonObject nextLevel(int points) {
        for (JsonObject l : list(data, "levels")) if (l.get("points").getAsInt() > points) return l;
        return null;
    }

    // ---- helpers ----

    int next() { return ++seq; }

    String token() {
        byte[] b = new byte[24];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(i == 0 ? 1 + rnd.nextInt(9) : rnd.nextInt(10));
        return b.toString();
    }

    static String address(JsonObject st) {
        return str(st, "city", "") + ", " + str(st, "address", "") + ", " + str(st, "houseNumber", "");
    }

    static String iso(LocalDateTime t) { return t.format(ISO); }

    static LocalDateTime date(JsonObject o, String key) { return LocalDateTime.parse(str(o, key, ""), ISO); }

    /** A client date: "yyyy-M-d", "yyyy-MM-dd HH:mm:ss", ISO, or "d.M.yyyy"; null when absent or unreadable. */
    static LocalDate day(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String[] p = s.trim().split("[-T :./]");
        try {
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
            return a > 31 ? LocalDate.of(a, b, c) : LocalDate.of(c, b, a);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean inRange(String isoDate, LocalDate from, LocalDate to) {
        LocalDate d = LocalDate.parse(isoDate.substring(0, 10));
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** A JSON object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** Turns every "<key>InDays": n of the seed into "<key>": the ISO date-time n days from now. */
    private static JsonElement relativeDates(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) relativeDates(x);
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        for (String k : new ArrayList<>(o.keySet())) {
            if (k.endsWith("InDays") && o.get(k).isJsonPrimitive()) {
                long minutes = Math.round(o.remove(k).getAsDouble() * 24 * 60);
                o.addProperty(k.substring(0, k.length() - 6), iso(LocalDateTime.now().withNano(0).plusMinutes(minutes)));
            } else {
                relativeDates(o.get(k));
            }
        }
        return o;
    }
}
