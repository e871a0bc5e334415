package ua.allenex.brsm.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ua.allenex.brsm.backend.Store.Order;
import ua.allenex.brsm.backend.Store.Pending;
import ua.allenex.brsm.backend.Store.User;

import static ua.allenex.brsm.backend.Store.arr;
import static ua.allenex.brsm.backend.Store.iso;
import static ua.allenex.brsm.backend.Store.list;
import static ua.allenex.brsm.backend.Store.num;
import static ua.allenex.brsm.backend.Store.o;
import static ua.allenex.brsm.backend.Store.round2;
import static ua.allenex.brsm.backend.Store.str;

/**
 * Every endpoint of the replacement, by method and path (api/v2/... for the app, pages/... for the
 * pages the backend hands out as URLs, admin/... for the out-of-band events), with the rules each
 * one applies to the Store.
 */
final class Routes {

    enum Auth { PUBLIC, OPTIONAL, USER }

    interface Handler { Object on(Req r); }

    /** One request: path parameters (the "*" segments), query, JSON body, and the client its token names. */
    static final class Req {
        final List<String> params;
        final Map<String, String> query;
        final String body, base;
        User user;
        private JsonElement json;

        Req(List<String> params, Map<String, String> query, String body, String base) {
            this.params = params; this.query = query; this.body = body; this.base = base;
        }
        JsonElement json() {
            if (json == null) json = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            return json;
        }
        JsonObject obj() { return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject(); }
        String s(String key) { return str(obj(), key, ""); }
        int i(String key) { return (int) num(obj(), key); }
        String q(String key) { return query.getOrDefault(key, ""); }
    }

    static final class Reply {
        final int code;
        final String type, body;
        Reply(int code, String type, String body) { this.code = code; this.type = type; this.body = body; }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Handler h;
        Route(String method, String path, Auth auth, Handler h) {
            this.method = method; this.parts = path.split("/"); this.auth = auth; this.h = h;
        }
    }

    private static final String PHONE = "\\+380\\d{9}";
    private static final String[] UPDATABLE = {"last_name", "first_name", "middle_name", "sex", "married", "birthday",
            "zip_code", "province", "city", "street", "building", "flat", "email", "want_news", "key_word", "car_type",
            "car_model", "car_year"};

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    Routes(Store store) {
        this.store = store;
        auth();
        profile();
        catalog();
        cabinet();
        fuelWallet();
        payments();
        fuelCards();
        pWallet();
        pagesAndAdmin();
    }

    /** Finds the route, checks the token, runs the handler under the store's lock. */
    Reply dispatch(String method, String[] segments, Map<String, String> query, String body, String authorization, String base) {
        for (Route rt : routes) {
            if (!rt.method.equals(method) || rt.parts.length != segments.length) continue;
            List<String> params = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < segments.length && match; i++) {
                if (rt.parts[i].equals("*")) params.add(segments[i]);
                else match = rt.parts[i].equals(segments[i]);
            }
            if (!match) continue;
            Req r = new Req(params, query, body, base);
            synchronized (store) {
                if (rt.auth != Auth.PUBLIC) {
                    String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
                    r.user = store.access.get(token);
                    if (rt.auth == Auth.USER && r.user == null) return text(401, "Unauthorized");
                }
                try {
                    return reply(rt.h.on(r));
                } catch (RuntimeException e) {
                    return text(400, "Bad request: " + e);
                }
            }
        }
        return text(404, "Not found");
    }

    private static Reply reply(Object result) {
        if (result instanceof Reply) return (Reply) result;
        if (result instanceof Number) result = new JsonPrimitive((Number) result);
        return new Reply(200, "application/json; charset=utf-8", Store.GSON.toJson((JsonElement) result));
    }

    static Reply text(int code, String body) { return new Reply(code, "text/plain; charset=utf-8", body); }

    static Reply page(int code, String title, String text) {
        return new Reply(code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text.replace("\n", "<br>") + "</p></body></html>");
    }

    private void api(String method, String path, Auth a, Handler h) { routes.add(new Route(method, "api/v2/" + path, a, h)); }
    private void get(String path, Auth a, Handler h) { api("GET", path, a, h); }
    private void post(String path, Auth a, Handler h) { api("POST", path, a, h); }

    /** The Mobile calls' reply: {err_code 0, err_descr null, payload}. */
    private static JsonObject mobile(Object payload) { return o("err_code", 0, "err_descr", null, "payload", payload); }

    private static JsonObject done() { return mobile(true); }

    private static JsonObject status(Pending p) { return mobile(p.status); }

    /** "+380XXXXXXXXX" from the ways a Ukrainian mobile number gets typed. */
    static String phone(String raw) {
        String d = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        if (d.length() == 12 && d.startsWith("380")) return "+" + d;
        if (d.length() == 10 && d.startsWith("0")) return "+38" + d;
        return raw == null ? "" : raw.trim();
    }

    // ---- A. log-in, tokens, phone confirmation ----

    private void auth() {
        post("Token/PasswordLogin", Auth.PUBLIC, r -> {
            User u = store.byCard(r.s("Username"));
            if (u == null || !u.s("password").equals(r.s("Password"))) return text(401, "Invalid card number or PIN");
            if (!u.active) return text(400, "Client not active");
            if (!u.pinLogin) return text(400, "You can't login via cards/pin.");
            return store.issueTokens(u);
        });
        post("Token/PhoneSMSLogin", Auth.PUBLIC, r -> {
            String phone = phone(r.s("Username"));
            Pending p = store.bySms.get(phone);
            if (p == null || !p.code.equals(r.s("Password"))) {
                if (p != null && ++p.attempts >= store.rules.get("otpAttempts").getAsInt()) store.bySms.remove(phone);
                return text(401, "Invalid code");
            }
            store.bySms.remove(phone);
            return complete(p);
        });
        post("Token/RefreshTokenLogin", Auth.PUBLIC, r -> {
            String token = r.s("RefreshToken");
            User u = store.refresh.remove(token);
            String paired = store.refreshToAccess.remove(token);
            if (paired != null) store.access.remove(paired);
            if (u == null || !u.active) return text(401, "Invalid refresh token");
            return store.issueTokens(u);
        });
        post("Token/CallBackLogin", Auth.PUBLIC, r -> {
            Pending p = store.byCall.get(r.s("requestId"));
            if (p == null) return text(400, "Request not found");
            if (p.status != 2) return text(400, "The call is not confirmed");
            store.byCall.remove(r.s("requestId"));
            return complete(p);
        });
        post("Mobile/call_auth_request", Auth.PUBLIC, r -> {
            Pending p = store.byCall.get(r.s("requestId"));
            if (p != null) return status(p);
            String phone = phone(r.s("phone"));
            Object refused = loginRefusal(phone);
            if (refused != null) return refused;
            if (r.s("requestId").isEmpty()) return text(400, "requestId is required");
            return status(store.confirmPhone("login", phone, store.byPhone(phone), o("requestId", r.s("requestId"), "authMethod", 1)));
        });
        post("Mobile/resend_sms", Auth.PUBLIC, r -> {
            String phone = phone(r.s("str"));
            Object refused = loginRefusal(phone);
            if (refused != null) return refused;
            return status(store.confirmPhone("login", phone, store.byPhone(phone), null));
        });
    }

    private Object loginRefusal(String phone) {
        User u = store.byPhone(phone);
        if (u == null) return text(404, "Client not found");
        return u.active ? null : text(400, "Client not active");
    }

    /** The phone is confirmed: the flow that asked for it is done and the client gets tokens. */
    private Object complete(Pending p) {
        User owner = store.byPhone(p.phone);
        switch (p.kind) {
            case "login":
                if (owner == null) return text(400, "Client has no linked cards");
                return owner.active ? store.issueTokens(owner) : text(400, "Client not active");
            case "register":
                if (owner != null) return text(400, "The phone already bound to a card");
                return store.issueTokens(store.createUser(p.data, p.phone));
            default: // "change", "recovery"
                if (owner != null && owner != p.user) return text(400, "The phone is already bound to another client");
                p.user.set("phone_confirmed", p.phone);
                p.user.set("phone_mobile", p.phone);
                return store.issueTokens(p.user);
        }
    }

    // ---- B. registration and profile ----

    private void profile() {
        post("Mobile/step1", Auth.OPTIONAL, r -> {
            String phone = phone(r.s("phone_mobile"));
            // the app leaves the names optional (RegistrationV2Activity): only the phone is required
            if (!phone.matches(PHONE)) return text(400, "Invalid registration data");
            if (store.byPhone(phone) != null) return text(400, "The phone already bound to a card");
            return status(store.confirmPhone("register", phone, null, r.obj()));
        });
        post("Mobile/GetUserProfile", Auth.USER, r -> r.user.profile.deepCopy());
        post("Mobile/update_profile", Auth.USER, r -> {
            for (String k : UPDATABLE) if (r.obj().has(k)) r.user.set(k, r.s(k));
            if (r.obj().has("fueltank")) r.user.set("fuel_tank", r.s("fueltank"));
            return done();
        });
        post("Mobile/change_phone_number", Auth.USER, r -> {
            String phone = phone(r.s("str"));
            if (!phone.matches(PHONE)) return text(400, "Invalid phone number");
            if (store.byPhone(phone) != null) return text(400, "Number is already registrated");
            return status(store.confirmPhone("change", phone, r.user, r.obj()));
        });
        post("Mobile/recovery_by_phone_card", Auth.OPTIONAL, r -> {
            String phone = phone(r.s("phone"));
            User u = store.byCard(r.s("card")), owner = store.byPhone(phone);
            if (u == null) return text(400, "ProfileData. Error   (Response status code does not indicate success: 404 (Not Found).)");
            if (!u.active) return text(400, "Client not active");
            if (owner != null && owner != u) return text(400, "The phone is already bound to another client");
            if (!u.phone().isEmpty() && !u.phone().equals(phone)) return text(400, "The card is bound to another client");
            if (u.phone().isEmpty() && !phone(u.s("phone_mobile")).equals(phone))
                return text(400, "The phone isn't associated with your account's data");
            return status(store.confirmPhone("recovery", phone, u, r.obj()));
        });
        post("Mobile/sign_agreement", Auth.USER, r -> {
            r.user.set("signed_agreement", String.valueOf(Store.bool(r.obj(), "agreed", false)));
            return done();
        });
        post("Mobile/set_deduction_zsu", Auth.USER, r -> {
            int pct = r.i("deduction_zsu");
            if (pct < 0 || pct > 100) return text(400, "deduction_zsu must be 0..100");
            r.user.set("deduction_zsu", String.valueOf(pct));
            return done();
        });
        post("Mobile/delete_profile", Auth.USER, r -> {
            r.user.active = false;
            store.revokeTokens(r.user);
            return done();
        });
        post("Mobile/message_callcenter", Auth.OPTIONAL, r -> {
            JsonObject m = r.obj().deepCopy();
            m.addProperty("id", store.next());
            m.addProperty("date", iso(LocalDateTime.now()));
            if (r.user != null) m.addProperty("profile_id", r.user.id());
            store.messages.add(m);
            return mobile(m.get("id").getAsInt());
        });

        // The older three-step registration: no session, so one registration waits at a time.
        post("step1", Auth.PUBLIC, r -> {
            String phone = phone(r.s("phone"));
            if (r.s("last_name").isEmpty() || r.s("first_name").isEmpty() || !phone.matches(PHONE))
                return legacy("ERROR", o("message", "Перевірте прізвище, ім'я та номер телефону"));
            if (store.byPhone(phone) != null) return legacy("ERROR", o("message", "Цей номер телефону вже прив'язаний до картки"));
            store.legacyReg = r.obj().deepCopy();
            store.legacyReg.addProperty("phone", phone);
            store.legacyReg.addProperty("smscode", store.sms(phone, 4));
            return legacy("SUCCESS", o("smscode", str(store.legacyReg, "smscode", "")));
        });
        post("step2", Auth.PUBLIC, r -> {
            JsonObject reg = store.legacyReg;
            if (reg == null) return legacy("ERROR", o("message", "Спочатку заповніть перший крок реєстрації"));
            String phone = str(reg, "phone", "");
            if (!phone(r.s("phone")).equals(phone) || !r.s("smscode").equals(str(reg, "smscode", "")))
                return legacy("ERROR", o("message", "Невірний код з SMS"));
            if (store.byPhone(phone) != null) return legacy("ERROR", o("message", "Цей номер телефону вже прив'язаний до картки"));
            JsonObject f = o("last_name", str(reg, "last_name", ""), "first_name", str(reg, "first_name", ""),
                    "middle_name", str(reg, "second_name", ""), "car_type", str(reg, "car_type", ""),
                    "car_model", str(reg, "car_model", ""), "car_year", str(reg, "car_year", ""),
                    "fuel_tank", str(reg, "tank", ""), "email", r.s("email").isEmpty() ? str(reg, "email", "") : r.s("email"),
                    "sex", r.s("sex"), "birthday", r.s("bday"), "married", r.s("marriage"), "zip_code", r.s("zipcode"),
                    "province", r.s("region"), "city", r.s("city"), "street", r.s("street"), "building", r.s("house"),
                    "flat", r.s("apartment"), "form_filled", "1");
            User u = store.createUser(f, phone);
            store.legacyReg = null;
            return legacy("SUCCESS", o("card", u.s("card1"), "password", u.s("password")));
        });
        post("resend_sms", Auth.PUBLIC, r -> {
            if (store.legacyReg == null) return legacy("ERROR", o("message", "Немає реєстрації, що чекає на код"));
            store.legacyReg.addProperty("smscode", store.sms(str(store.legacyReg, "phone", ""), 4));
            return legacy("SUCCESS", o("smscode", str(store.legacyReg, "smscode", "")));
        });
        post("backstep1", Auth.PUBLIC, r -> {
            if (store.legacyReg == null) return legacy("NO DATA", new JsonObject());
            store.legacyReg = null;
            return legacy("SUCCESS", new JsonObject());
        });
    }

    private static JsonObject legacy(String result, JsonObject data) { return o("Result", result, "Data", data); }

    // ---- C, D, E and catalogs: public reference data ----

    private void catalog() {
        get("Mobile/get_all_ffs", Auth.PUBLIC, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject st : store.stations.values()) a.add(o("ffs_id", st.get("ffs_id"), "updateDate", st.get("updateDate")));
            return a;
        });
        post("Mobile/get_updated_ffs", Auth.PUBLIC, r -> {
            JsonArray a = new JsonArray();
            for (JsonElement id : r.json().getAsJsonArray()) {
                JsonObject st = store.stations.get(id.getAsInt());
                if (st == null) continue;
                st = st.deepCopy();
                st.remove("priceDelta");
                a.add(st);
            }
            return a;
        });
        get("Mobile/get_all_promotions", Auth.PUBLIC, r -> store.data.get("promotions"));
        get("get_all_fuels", Auth.PUBLIC, r -> {
            List<JsonObject> fs = new ArrayList<>(store.fuels.values());
            fs.sort(Comparator.comparingInt(f -> f.get("sort").getAsInt()));
            JsonArray a = new JsonArray();
            for (JsonObject f : fs)
                a.add(o("id", f.get("extId"), "name", f.get("fullName"), "price", String.format(Locale.US, "%.2f", num(f, "price")),
                        "code", f.get("code"), "sort", f.get("sort")));
            return a;
        });
        get("Mobile/fuel_prices/*", Auth.PUBLIC, r -> {
            JsonObject st = store.stations.get(Integer.parseInt(r.params.get(0)));
            if (st == null) return text(404, "Station not found");
            JsonArray a = new JsonArray();
            for (JsonObject f : store.fuels.values())
                if ("x".equals(str(st, str(f, "flag", ""), "")))
                    a.add(o("fuelMobId", f.get("mobId"), "price", round2(num(f, "price") + num(st, "priceDelta")),
                            "name", f.get("fullName"), "latName", f.get("latName")));
            return a;
        });
        post("Push/SaveFcmToken", Auth.USER, r -> {
            r.user.fcm.add(r.s("token"));
            return done();
        });
        post("Push/SaveFcmTokenNoAuth", Auth.PUBLIC, r -> {
            store.anonymousFcm.add(r.s("token"));
            return done();
        });
        get("Mobile/LimitedPushMessageHistory", Auth.OPTIONAL, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : list(store.data, "pushes")) {
                if (p.get("addressingType").getAsInt() != 0 && (r.user == null || r.user.id() != p.get("userId").getAsInt())) continue;
                JsonObject x = p.deepCopy();
                x.remove("userId");
                // a push without an image, link, header or footer has none (null), not an empty text
                for (String k : new String[]{"image", "link", "header", "footer"}) if (str(x, k, "").isEmpty()) x.remove(k);
                x.add("deliveryAtLocal", x.get("deliveryAt"));
                out.add(x);
            }
            out.sort(Comparator.comparing((JsonObject p) -> str(p, "deliveryAt", "")).reversed());
            return arr(out);
        });
        get("Mobile/configuration", Auth.PUBLIC, r -> store.config);
        get("Mobile/get_regions_from_db", Auth.PUBLIC, r -> store.data.get("regions"));
        get("Mobile/get_cities_from_db/*", Auth.PUBLIC, r -> {
            JsonElement c = store.data.getAsJsonObject("cities").get(r.params.get(0));
            return c == null ? new JsonArray() : c;
        });
        get("Mobile/get_car_types", Auth.PUBLIC, r -> store.data.get("carTypes"));
        get("Mobile/get_car_models_from_db", Auth.PUBLIC, r -> store.data.get("carModels"));
    }

    // ---- F. cabinet: computed from the client's station transactions ----

    private void cabinet() {
        get("Mobile/get_points", Auth.USER, r -> {
            YearMonth m = YearMonth.now();
            int cur = store.points(r.user, m);
            JsonObject next = store.nextLevel(cur);
            int target = next == null ? cur : next.get("points").getAsInt();
            return o("currMonthPoints", cur, "prevMonthPoints", store.points(r.user, m.minusMonths(1)), "totalPoints", cur,
                    "totalPointsFuel", (int) store.boughtLitres(r.user, m, "petrol"), "totalPointsDiz", (int) store.boughtLitres(r.user, m, "dp"),
                    "totalPointsGaz", (int) store.boughtLitres(r.user, m, "lpg"), "nextLevelPoints", target, "nextLevelLiters", target,
                    "displayNextLevelPoints", target - cur, "displayNextLevelLiters", target - cur);
        });
        get("Mobile/get_prediction_data", Auth.USER, r -> {
            YearMonth m = YearMonth.now();
            JsonObject cur = store.level(store.points(r.user, m.minusMonths(1))), next = store.level(store.points(r.user, m));
            double bonus = num(store.rules, "fullTankBonus");
            return o("currMonthPetrol", num(cur, "petrol"), "currMonthPetrolFull", round2(num(cur, "petrol") + bonus),
                    "currMonthDP", num(cur, "dp"), "currMonthDPFull", round2(num(cur, "dp") + bonus),
                    "currMonthLPG", num(cur, "lpg"), "currMonthLPGFull", round2(num(cur, "lpg") + bonus),
                    "currMonthMarket", cur.get("market"), "nextMonthPetrol", num(next, "petrol"), "nextMonthDP", num(next, "dp"),
                    "nextMonthLPG", num(next, "lpg"), "nextMonthMarket", next.get("market"),
                    "fastFoodDiscount", num(cur, "fastFood"), "fastFoodDiscountPetrol", num(cur, "fastFood"),
                    "fastFoodDiscountDP", num(cur, "fastFood"), "fastFoodDiscountLPG", num(cur, "fastFood"),
                    "deductionZSUPercent", (int) num(r.user.profile, "deduction_zsu"));
        });
        get("Mobile/get_limits_fs_data", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject l : list(store.data, "limits")) {
                JsonObject f = store.fuel(l.get("fuelExtId").getAsInt());
                double max = num(l, "max"), used = store.boughtLitres(r.user, YearMonth.now(), "FUEL" + f.get("extId").getAsInt());
                a.add(o("goodsExtId", "FUEL" + f.get("extId").getAsInt(), "goodsId", f.get("id"), "goodsName", f.get("fullName"),
                        "limitAmount", round2(Math.max(0, max - used)), "limitMaxAmount", max));
            }
            return o("limitsCabinetDesc", store.rules.get("limitsCabinetDesc"), "limitsFuels", a);
        });
        get("Mobile/deduction_zsu", Auth.USER, r -> {
            double sum = 0;
            for (JsonObject t : r.user.transactions) sum += num(t, "totalDeductionZSU");
            String now = iso(LocalDateTime.now());
            return o("err_code", 0, "err_descr", null, "time_stamp", now, "payload", o("calcTime", now, "clientId", r.user.id(),
                    "clientSum", round2(sum), "companySum", round2(sum * num(store.rules, "companyDeductionFactor"))));
        });
        get("Mobile/get_economy_data", Auth.USER, r -> {
            YearMonth m = YearMonth.now();
            double all = 0, month = 0, year = 0, prev = 0;
            for (JsonObject t : r.user.transactions) {
                double d = num(t, "totalDiscount");
                YearMonth tm = YearMonth.from(Store.date(t, "dateStr"));
                all += d;
                if (tm.equals(m)) month += d;
                if (tm.getYear() == m.getYear()) year += d;
                if (tm.equals(m.minusMonths(1))) prev += d;
            }
            return o("allPeriod", round2(all), "currentMonth", round2(month), "currentYear", round2(year), "previousMonth", round2(prev));
        });
        post("Mobile/get_transactions_data", Auth.USER, r -> {
            LocalDate from = Store.day(r.s("start")), to = Store.day(r.s("end"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : r.user.transactions) if (Store.inRange(str(t, "dateStr", ""), from, to)) out.add(t);
            out.sort(Comparator.comparing((JsonObject t) -> str(t, "dateStr", "")).reversed());
            return arr(out);
        });
        get("ClientsRest/BalanceHistory", Auth.USER, r -> {
            store.expire(r.user);
            LocalDate from = Store.day(r.q("dateFrom")), to = Store.day(r.q("dateTo"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject h : r.user.history) if (Store.inRange(str(h, "date", ""), from, to)) out.add(h);
            out.sort(Comparator.comparing((JsonObject h) -> str(h, "date", "")).reversed());
            return arr(out);
        });
    }

    // ---- G. fuel wallet: litres bought ahead, by fuel and expiry ----

    /** Why the fuel wallet is closed to this client, or null when it is open. */
    private static String fwRefusal(User u) {
        if (u.phone().isEmpty()) return "User doesn't have confirmed number!";
        return "true".equals(u.s("signed_agreement")) ? null : "User isn't properly authorized.";
    }

    private List<JsonObject> walletFuels() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : store.fuels.values()) if (Store.bool(f, "wallet", false)) out.add(f);
        return out;
    }

    private JsonObject exchangeItem(User u, JsonObject f) {
        return o("fuelExtId", f.get("extId"), "fuelNameShort", f.get("short"), "currentAmount", store.litres(u, f.get("extId").getAsInt()),
                "priceExchange", f.get("price"));
    }

    private void fuelWallet() {
        get("ClientsRest/fuel-amounts", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            if (fwRefusal(r.user) == null)
                for (JsonObject f : walletFuels()) {
                    double l = store.litres(r.user, f.get("extId").getAsInt());
                    if (l > 0) a.add(o("id", f.get("extId"), "amount", l));
                }
            return a;
        });
        get("ClientsRest/fuel-detailed-rests", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            if (fwRefusal(r.user) != null) return a;
            for (JsonObject f : walletFuels()) {
                int ext = f.get("extId").getAsInt();
                if (store.litres(r.user, ext) <= 0) continue;
                Map<String, Double> byDate = new TreeMap<>();
                for (JsonObject b : r.user.batches)
                    if (b.get("fuelExtId").getAsInt() == ext) byDate.merge(str(b, "dateExpire", ""), num(b, "amount"), Double::sum);
                JsonObject amounts = new JsonObject();
                byDate.forEach((d, l) -> amounts.addProperty(d, round2(l)));
                a.add(o("fuel", o("id", f.get("id"), "extId", ext, "name", f.get("short"), "isActive", 1, "isActiveBool", true),
                        "latName", f.get("latName"), "fullName", f.get("fullName"), "amounts", amounts));
            }
            return a;
        });
        get("ClientsRest/barcode", Auth.USER, r -> {
            String refused = fwRefusal(r.user);
            if (refused != null) return o("error", refused, "barcode", null);
            store.barcodes.values().removeIf(u -> u == r.user);
            String code = store.digits(13);
            store.barcodes.put(code, r.user);
            return o("error", null, "barcode", code);
        });
        get("ClientsRest/fuel-exchange-prepare", Auth.USER, r -> {
            JsonArray from = new JsonArray(), to = new JsonArray();
            if (fwRefusal(r.user) == null && store.config.get("fuelSalesExchangeAllow").getAsInt() == 1)
                for (JsonObject f : walletFuels()) {
                    JsonObject item = exchangeItem(r.user, f);
                    if (num(item, "currentAmount") > 0) from.add(item);
                    to.add(item);
                }
            return o("fromFuels", from, "toFuels", to, "koefExchange", store.rules.get("exchangeKoef"));
        });
        post("ClientsRest/fuel-exchange", Auth.USER, r -> {
            int from = r.i("fromFuelExtId"), to = r.i("toFuelExtId");
            double amount = num(r.obj(), "amount");
            JsonObject ff = store.fuels.get(from), ft = store.fuels.get(to);
            if (fwRefusal(r.user) != null || store.config.get("fuelSalesExchangeAllow").getAsInt() != 1 || ff == null || ft == null
                    || from == to || amount <= 0 || !Store.bool(ff, "wallet", false) || !Store.bool(ft, "wallet", false)
                    || !store.debit(r.user, from, amount)) return 0;
            double got = round2(amount * num(ff, "price") / num(ft, "price") * num(store.rules, "exchangeKoef"));
            LocalDateTime now = LocalDateTime.now();
            store.credit(r.user, to, got, now);
            int id = store.next();
            for (JsonObject row : Arrays.asList(store.historyRow(r.user, -2, false, from, amount, now), store.historyRow(r.user, 20, false, to, got, now))) {
                row.addProperty("docId", id);
                r.user.history.add(row);
            }
            return id;
        });
        post("ClientsRest/fuelsExpired", Auth.USER, r -> {
            List<JsonObject> out = new ArrayList<>();
            if (fwRefusal(r.user) != null) return arr(out);
            store.expire(r.user);
            for (JsonObject b : r.user.batches) {
                long days = ChronoUnit.DAYS.between(LocalDate.now(), Store.date(b, "dateExpire").toLocalDate());
                if (days > store.rules.get("expiringSoonDays").getAsLong()) continue;
                JsonObject f = store.fuel(b.get("fuelExtId").getAsInt());
                out.add(o("dateExpire", b.get("dateExpire"), "daysToExpire", days,
                        "confirmedPhone", r.user.phone(), "latName", f.get("latName"), "fullName", f.get("fullName"),
                        "extFuelId", f.get("extId"), "clientId", r.user.id(), "amount", b.get("amount")));
            }
            out.sort(Comparator.comparing(x -> str(x, "dateExpire", "")));
            return arr(out);
        });
        get("SalesFuel/GetFuelPrices", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            if (fwRefusal(r.user) != null) return a;
            String now = iso(LocalDateTime.now());
            for (JsonObject f : walletFuels()) {
                int ext = f.get("extId").getAsInt(), quote = store.next();
                store.quotes.put(quote, o("fuelExtId", ext, "price", f.get("price"), "date", now));
                JsonObject row = store.data.getAsJsonObject("walletTerminal").deepCopy();
                for (Map.Entry<String, JsonElement> e : o("fuelId", f.get("id"), "fuelExtId", ext, "fuelname", f.get("short"),
                        "fuelFullName", f.get("fullName"), "price", f.get("price"), "userId", r.user.id(), "userName", r.user.name(),
                        "dateTime", now, "loyaltyTransId", quote, "loyaltyDiscLitr", f.get("walletDiscount"),
                        "limitPayDayClientLiters", store.rules.get("dayLimitLiters"), "limitMaxBalanceClientLiters", store.rules.get("maxBalanceLiters"),
                        "clientPayForCurrentDay", paidToday(r.user, f), "limitEnable", store.config.get("allowFuelSalesLimits"),
                        "fwAmountsCurrent", store.litres(r.user, ext)).entrySet()) row.add(e.getKey(), e.getValue());
                a.add(row);
            }
            return a;
        });
    }

    private double paidToday(User u, JsonObject f) {
        double sum = 0;
        String today = LocalDate.now().toString();
        for (JsonObject h : u.history)
            if (h.get("docType").getAsInt() == 0 && str(h, "date", "").startsWith(today) && h.get("fuelId").equals(f.get("id")))
                sum += num(h, "amount");
        return round2(sum);
    }

    // ---- G9-G14. paying for litres: Masterpass, Google Pay and monobank stand in as plain rules ----

    private void payments() {
        get("SalesFuel/GetClientStatus", Auth.USER, r -> fwRefusal(r.user) == null ? r.user.mpStatus : 0);
        get("SalesFuel/GetClientCards", Auth.USER, r -> {
            List<JsonObject> out = new ArrayList<>();
            if (r.user.mpStatus == 2 && fwRefusal(r.user) == null)
                for (JsonObject c : r.user.mpCards)
                    out.add(o("card_alias", c.get("card_alias"), "mask", c.get("mask"), "uid", c.get("uid"),
                            "is_expired", c.get("is_expired"), "is_corporate", c.get("is_corporate")));
            return arr(out);
        });
        post("SalesFuel/CreatePayment", Auth.USER, r -> createPayment(r, 0));
        post("SalesFuel/CreatePaymentGPay", Auth.USER, r -> createPayment(r, 1));
        post("SalesFuel/CreatePaymentMono", Auth.USER, r -> createPayment(r, 2));
        post("SalesFuel/VerifyOtp", Auth.USER, r -> {
            Order o = own(r, r.i("orderId"), 0);
            String error = o == null ? "Order not found" : !o.state.equals("otp") ? "Order doesn't waiting for OTP" : null;
            if (error == null && !o.otp.equals(r.s("otp"))) {
                error = ++o.attempts >= store.rules.get("otpAttempts").getAsInt() ? "otp max attempts" : "wrong otp";
                if (error.equals("otp max attempts")) o.state = "failed";
            }
            if (error != null) return o("pmtId", null, "error", error, "errorBank", null);
            store.pay(o, LocalDateTime.now());
            return o("pmtId", o.pmtId, "error", null, "errorBank", null);
        });
        get("SalesFuel/GetPaymentStatus/*", Auth.USER, r -> paymentStatus(r, 0));
        get("SalesFuel/GetPaymentStatusGPay/*", Auth.USER, r -> paymentStatus(r, 1));
        get("SalesFuel/GetPaymentInvoice/*", Auth.USER, r -> invoice(r, 0));
        get("SalesFuel/GetPaymentInvoiceGPay/*", Auth.USER, r -> invoice(r, 1));
        get("SalesFuel/GetOrderStateMono/*", Auth.USER, r -> {
            Order o = own(r, Integer.parseInt(r.params.get(0)), 2);
            if (o == null) return o("error", "Order not found", "orderStatus", null);
            store.timeout(o);
            boolean paid = o.state.equals("paid"), failed = o.state.equals("failed");
            return o("message", paid ? "Оплату здійснено" : failed ? "Оплату не здійснено" : "Очікуємо підтвердження в monobank",
                    "OrderState", paid ? "SUCCESS" : failed ? "FAIL" : "WAITING_FOR_CLIENT", "order_id", "mono-" + o.id,
                    "order_sub_state", o.errorBank, "orderStatus", paid ? 2 : failed ? 4 : 1, "error", null);
        });
        get("SalesFuel/AddcardByURL", Auth.USER, r -> mpPage(r, "addcard", r.user.mpStatus == 2, "Error during adding card"));
        get("SalesFuel/InviteByURL", Auth.USER, r -> mpPage(r, "invite", r.user.mpStatus == 3, "Not recognized invite response."));
        get("SalesFuel/RegisterByURL", Auth.USER, r -> mpPage(r, "register", r.user.mpStatus < 2 || r.user.mpStatus > 4, "Error during registration"));
        get("SalesFuel/UnlinkUser", Auth.USER, r -> {
            if (r.user.mpStatus != 2) return o("error", "overall error", "url", null, "status", null);
            r.user.mpStatus = 3;
            return o("error", null, "url", null, "status", "1");
        });
        get("SalesFuel/DeleteCard/*", Auth.USER, r -> r.user.mpCards.removeIf(c -> r.params.get(0).equals(str(c, "card_alias", "")))
                ? o("error", null, "url", null, "status", "1") : o("error", "Error deleting card", "url", null, "status", null));
    }

    /** Checks an order against the price quote and limits, then starts it by the payment system's rule. */
    private Object createPayment(Req r, int system) {
        User u = r.user;
        JsonObject quote = store.quotes.get(r.i("loyaltyTransId")), f = store.fuels.get(r.i("fuelExtId")), card = null;
        double amount = num(r.obj(), "amount");
        String error = fwRefusal(u), bank = null;
        if (error == null && store.config.get("allowSalesFuels").getAsInt() != 1) error = "overall error";
        if (error == null && (quote == null || f == null || quote.get("fuelExtId").getAsInt() != f.get("extId").getAsInt()))
            error = "Error reading actual price";
        if (error == null && Math.abs(num(r.obj(), "price") - num(f, "price")) > 0.001) error = "Price changed";
        if (error == null && amount < 2) error = "Failed to create payment";
        if (error == null && store.config.get("allowFuelSalesLimits").getAsInt() == 1
                && (paidToday(u, f) + amount > num(store.rules, "dayLimitLiters")
                || store.litres(u, f.get("extId").getAsInt()) + amount > num(store.rules, "maxBalanceLiters"))) error = "overall error";
        double disc = quote == null || f == null ? 0 : store.walletDiscount(f, system);
        if (error == null && system == 0) {
            for (JsonObject c : u.mpCards) if (u.mpStatus == 2 && r.s("cardAlias").equals(str(c, "card_alias", ""))) card = c;
            if (card == null) error = "Empty card alias";
            else if (card.has("bankError")) { error = "bank error"; bank = str(card, "bankError", ""); }
        }
        if (error == null && system == 1 && r.s("token").isEmpty()) error = "Failed to create payment";
        if (error == null && system == 2 && (store.config.get("allowMonobank").getAsInt() != 1 || !u.monobank)) error = "Client's phone not found";
        if (error == null && system == 2 && (num(f, "price") - disc) * amount < num(store.config, "monobankMinSum"))
            error = "The minimum allowed amount for Monobank payment has not been reached";
        if (error != null)
            return system == 2 ? o("orderId", null, "monoOrderId", null, "message", null, "error", error, "errorBank", bank, "status", null)
                    : o("orderId", null, "verificationType", null, "url", null, "error", error, "errorBank", bank);

        Order o = store.fuelOrder(system, u, f, amount, LocalDateTime.now());
        if (system == 2)
            return o("orderId", o.id, "monoOrderId", "mono-" + o.id, "message", "Підтвердіть оплату в застосунку monobank",
                    "error", null, "errorBank", null, "status", 4);
        o.cardAlias = card == null ? null : str(card, "card_alias", "");
        o.cardMask = card == null ? "Google Pay" : str(card, "mask", "");
        int verification = card == null ? 0 : (int) num(card, "verification");
        String url = null;
        if (verification == 0) store.pay(o, o.at);
        else if (verification == 1) {
            o.state = "otp";
            o.otp = store.sms(u.phone(), 6);
        } else {
            o.state = "3ds";
            url = r.base + "pages/3ds?order=" + o.id;
        }
        return o("orderId", o.id, "verificationType", verification, "url", url, "error", null, "errorBank", null);
    }

    private Order own(Req r, int id, int system) {
        Order o = store.orders.get(id);
        return o != null && o.user == r.user && o.system == system ? o : null;
    }

    private Object paymentStatus(Req r, int system) {
        Order o = own(r, Integer.parseInt(r.params.get(0)), system);
        if (o == null) return o("error", "Order not found");
        String st = o.state.equals("paid") ? "5" : o.state.equals("failed") ? "4" : o.state.equals("3ds") ? "1" : "0";
        return o("pmt_id", o.pmtId == null ? null : String.valueOf(o.pmtId), "invoice", o.id, "amount", Math.round(o.summa() * 100),
                "pmt_status", st, "card_alias", o.cardAlias, "card_mask", o.cardMask, "msisdn", r.user.phone().replace("+", ""),
                "bank_response", o("error_group", o.errorBank), "error", null);
    }

    private Object invoice(Req r, int system) {
        Order o = own(r, Integer.parseInt(r.params.get(0)), system);
        if (o == null || !o.state.equals("paid")) return o("error", "Order not found", "url", null);
        return o("error", null, "url", r.base + "pages/receipt?order=" + o.id);
    }

    /** A Masterpass page URL for this client; opening it does the action (see pages/mp). */
    private Object mpPage(Req r, String action, boolean allowed, String error) {
        String refused = fwRefusal(r.user);
        if (refused != null || !allowed) return o("error", refused != null ? refused : error, "url", null, "status", null);
        String t = store.token();
        store.pages.put(t, new Object[]{action, r.user});
        return o("error", null, "url", r.base + "pages/mp?action=" + action + "&t=" + t, "status", "1");
    }

    // ---- H. fuel cards: the issuer's cards, linked to a holder on request ----

    private JsonObject linkedCard(User u, boolean confirmedOnly) {
        for (JsonObject c : store.fuelCards)
            if (c.has("holder") && c.get("holder").getAsInt() == u.id() && (!confirmedOnly || Store.bool(c, "confirmed", false))) return c;
        return null;
    }

    private static JsonObject fc(Object payload, int code, String descr) {
        return o("payload", payload, "err_code", code, "err_descr", descr, "time_stamp", iso(LocalDateTime.now()));
    }

    private void fuelCards() {
        get("FuelCards", Auth.USER, r -> {
            JsonObject c = linkedCard(r.user, false), payload = new JsonObject();
            if (c != null) {
                boolean confirmed = Store.bool(c, "confirmed", false);
                JsonObject ref = o("isActive", confirmed, "card", o("status", c.get("status"), "serialVisible", c.get("serialVisible")));
                payload.add(confirmed ? "cardToHolder" : "holderAwaitConfirm", ref);
            }
            return fc(payload, 0, null);
        });
        api("PUT", "FuelCards/AskLink", Auth.USER, r -> {
            if (r.user.phone().isEmpty()) return fc(false, 1, "Номер телефону не підтверджено (phone is not confirmed)");
            if (linkedCard(r.user, false) != null) return fc(false, 2, "До профілю вже прив'язано паливну картку (card already linked)");
            for (JsonObject c : store.fuelCards) {
                if (!r.q("visibleNumber").equals(str(c, "serialVisible", ""))) continue;
                if (c.has("holder")) return fc(false, 3, "Картку прив'язано до іншого клієнта (card has another holder)");
                c.addProperty("holder", r.user.id());
                c.addProperty("confirmed", false);
                return fc(true, 0, null);
            }
            return fc(false, 4, "Картку не знайдено (card not found)");
        });
        api("DELETE", "FuelCards/CancelHolderLinkToCard", Auth.USER, r -> {
            JsonObject c = linkedCard(r.user, false);
            if (c == null) return fc(false, 1, "Картку не прив'язано (no card linked)");
            c.remove("holder");
            c.remove("confirmed");
            return fc(true, 0, null);
        });
        get("FuelCards/OneTimeBarcode", Auth.USER, r -> {
            JsonObject c = linkedCard(r.user, true);
            if (c == null || c.get("status").getAsInt() != 1) return fc(null, 1, "Картка не активна (card is not active)");
            LocalDateTime now = LocalDateTime.now();
            return fc(o("barcode", store.digits(16), "expiredProcessing", iso(now.plusMinutes(5)), "expiredBalance", iso(now.plusHours(24))), 0, null);
        });
        get("FuelCards/Balance", Auth.USER, r -> {
            JsonObject c = linkedCard(r.user, true);
            if (c == null) return fc(new JsonArray(), 1, "Картку не підтверджено (card is not confirmed)");
            boolean cardOk = c.get("status").getAsInt() == 1;
            JsonArray a = new JsonArray();
            for (JsonObject acc : list(c, "accounts")) { // each account answers for itself: one may be blocked
                boolean ok = cardOk && !Store.bool(acc, "blocked", false);
                JsonObject x = acc.deepCopy();
                x.remove("blocked");
                x.add("cardSerialNumber", c.get("serialVisible"));
                x.addProperty("transactionId", store.next());
                x.addProperty("result", ok ? 0 : 1);
                x.addProperty("resultDescription", ok ? "OK" : cardOk ? "Рахунок заблоковано (account blocked)" : "Картку заблоковано (card blocked)");
                if (acc.has("fuelExtId")) {
                    JsonObject f = store.fuel(acc.get("fuelExtId").getAsInt());
                    x.add("fuelName", f.get("short"));
                    x.add("fuelNameFull", f.get("fullName"));
                }
                a.add(x);
            }
            return fc(a, 0, null);
        });
        get("FuelCards/Transactions", Auth.USER, r -> {
            JsonObject c = linkedCard(r.user, true);
            JsonArray a = new JsonArray();
            if (c == null) return o("payload", a, "err_code", 1, "err_descr", "Картку не підтверджено (card is not confirmed)");
            LocalDate from = Store.day(r.q("dateFrom")), to = Store.day(r.q("dateTo"));
            for (JsonObject t : list(c, "transactions")) {
                if (!Store.inRange(str(t, "date", ""), from, to)) continue;
                if (!t.has("id")) t.addProperty("id", store.next());
                JsonObject f = store.fuel(t.get("fuelExtId").getAsInt()), st = store.stations.get(t.get("stationId").getAsInt());
                double amount = num(t, "amount"), price = round2(num(f, "price") + num(st, "priceDelta"));
                double disc = num(store.level(0), str(f, "group", "petrol"));
                a.add(o("id", t.get("id"), "date", t.get("date"), "azkAddress", Store.address(st), "fuelNameFull", f.get("fullName"),
                        "card", c.get("serialVisible"), "fuelId", f.get("id"), "amount", amount, "price", price,
                        "total", round2(amount * (price - disc)), "totalNoDiscount", round2(amount * price)));
            }
            return fc(a, 0, null);
        });

        // ---- I. insurance contracts ----
        get("Insurance/Contracts", Auth.USER, r -> r.user.phone().isEmpty() ? new JsonArray() : arr(r.user.insurance));
        api("DELETE", "Insurance/LastDateTo", Auth.USER, r ->
                !r.q("id").isEmpty() && r.user.insurance.removeIf(c -> c.get("id").getAsString().equals(r.q("id")))
                        ? o("errCode", 0, "errDescr", null) : o("errCode", 1, "errDescr", "Договір не знайдено"));
    }

    // ---- J. p-wallet: money in kopecks, topped up through monobank, spent by approving invoices ----

    private JsonObject pwOp(User u, String id) {
        for (JsonObject op : u.pwOps) if (str(op, "id", "").equals(id)) return op;
        return null;
    }

    private void pWallet() {
        get("Wallet/Balance", Auth.USER, r -> o("errCode", 0, "amount", r.user.pwBalance, "blocked", r.user.pwBlocked));
        get("Wallet/OperationHistory", Auth.USER, r -> {
            store.expireInvoices(r.user);
            LocalDate from = Store.day(r.q("dateFrom")), to = Store.day(r.q("dateTo"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject op : r.user.pwOps)
                if (Store.inRange(str(op, "createdDate", ""), from, to))
                    out.add(o("id", op.get("id"), "operationType", op.get("operationType"), "processingStatus", op.get("processingStatus"),
                            "createdDate", op.get("createdDate"), "description", op.get("description"), "amount", op.get("amount"),
                            "finalAmount", op.get("finalAmount")));
            out.sort(Comparator.comparing((JsonObject op) -> str(op, "createdDate", "")).reversed());
            return arr(out);
        });
        get("Wallet/InvoiceToApprove", Auth.USER, r -> {
            store.expireInvoices(r.user);
            JsonArray a = new JsonArray();
            for (JsonObject op : r.user.pwOps)
                if ("AWAITING_APPROVE".equals(str(op, "processingStatus", ""))) a.add(o("id", op.get("id")));
            return a;
        });
        get("Wallet/OperationDetail", Auth.USER, r -> {
            store.expireInvoices(r.user);
            JsonObject op = pwOp(r.user, r.q("requestId"));
            if (op == null) return o("errCode", 1);
            JsonObject d = op.deepCopy();
            long left = ChronoUnit.SECONDS.between(LocalDateTime.now(), Store.date(op, "expires"));
            d.remove("expires");
            d.addProperty("errCode", 0);
            d.addProperty("secondsToExpire", "AWAITING_APPROVE".equals(str(op, "processingStatus", "")) ? Math.max(0, left) : 0);
            return d;
        });
        post("Wallet/ApproveDeny", Auth.USER, r -> {
            store.expireInvoices(r.user);
            JsonObject op = pwOp(r.user, r.s("id"));
            if (op == null || !"PAY".equals(str(op, "operationType", "")))
                return o("errCode", 1, "processingStatus", null, "failureStatusUkr", "Операцію не знайдено");
            String failure;
            if (Store.bool(r.obj(), "approve", false)) {
                failure = store.approve(r.user, op);
            } else {
                failure = "AWAITING_APPROVE".equals(str(op, "processingStatus", "")) ? "Платіж відхилено" : "Рахунок вже оброблено";
                if (failure.equals("Платіж відхилено")) op.addProperty("processingStatus", "DENIED");
            }
            return o("errCode", 0, "processingStatus", failure == null ? "SUCCESS" : "FAILURE", "failureStatusUkr", failure);
        });
        post("Wallet/CreatePaymentMonopay", Auth.USER, r -> {
            long kopecks = (long) num(r.obj(), "amount");
            if (store.config.get("allowWalletReplenish").getAsInt() != 1 || r.user.phone().isEmpty() || r.user.pwBlocked
                    || kopecks < num(store.rules, "pwMinKopecks") || kopecks > num(store.rules, "pwMaxKopecks"))
                return o("errCode", 1, "orderId", null, "pageUrl", null);
            Order o = store.newOrder(3, r.user, LocalDateTime.now());
            o.kopecks = kopecks;
            return o("errCode", 0, "orderId", o.id, "pageUrl", r.base + "pages/pw?order=" + o.id);
        });
        get("Wallet/PaymentStatusMonoPay/*", Auth.USER, r -> {
            Order o = own(r, Integer.parseInt(r.params.get(0)), 3);
            if (o == null) return o("errCode", 1, "monoStatus", null, "failureReason", "Order not found");
            store.timeout(o);
            int st = o.state.equals("paid") ? 4 : o.state.equals("failed") ? 5 : o.state.equals("expired") ? 7 : 1;
            return o("errCode", 0, "monoStatus", st, "failureReason", o.errorBank);
        });
    }

    // ---- pages handed out as URLs, and the admin hooks over HTTP ----

    private void pagesAndAdmin() {
        routes.add(new Route("GET", "pages/mp", Auth.PUBLIC, r -> {
            Object[] pg = store.pages.remove(r.q("t"));
            if (pg == null) return page(404, "Masterpass", "Посилання недійсне або вже використане.");
            User u = (User) pg[1];
            if (pg[0].equals("addcard")) {
                String last4 = store.digits(4);
                u.mpCards.add(o("card_alias", r.q("alias").isEmpty() ? "Картка " + last4 : r.q("alias"), "mask", "5375 41** **** " + last4,
                        "uid", "mp-" + store.next(), "is_expired", 0, "is_corporate", 0,
                        "verification", r.q("verify").isEmpty() ? 1 : Integer.parseInt(r.q("verify"))));
                return page(200, "Masterpass", "Картку *" + last4 + " додано до гаманця.");
            }
            u.mpStatus = 2;
            return page(200, "Masterpass", "Гаманець Masterpass підключено.");
        }));
        routes.add(new Route("GET", "pages/3ds", Auth.PUBLIC, r -> payPage(r, "3-D Secure")));
        routes.add(new Route("POST", "pages/3ds", Auth.PUBLIC, r -> payPage(r, "3-D Secure")));
        routes.add(new Route("GET", "pages/pw", Auth.PUBLIC, r -> payPage(r, "monobank")));
        routes.add(new Route("GET", "pages/receipt", Auth.PUBLIC, r -> {
            Order o = store.orders.get(Integer.parseInt(r.q("order")));
            if (o == null || !o.state.equals("paid") || o.system > 1) return page(404, "Чек", "Чек не знайдено.");
            return page(200, "Чек № " + o.id, str(store.fuel(o.fuelExtId), "fullName", "") + ": " + o.amount + " л × " + o.price
                    + " грн\nЗнижка: " + round2(o.disc * o.amount) + " грн\nСума: " + o.summa() + " грн"
                    + (o.cardMask == null ? "" : "\nКартка: " + o.cardMask) + "\nДата: " + iso(o.at));
        }));

        routes.add(new Route("GET", "admin/sms", Auth.PUBLIC, r -> {
            String code = store.lastSmsCode(phone(r.q("phone")));
            return code == null ? text(404, "No SMS to " + r.q("phone")) : o("phone", phone(r.q("phone")), "code", code);
        }));
        routes.add(new Route("GET", "admin/call", Auth.PUBLIC, r -> ok(store.confirmCall(r.q("requestId"), !"false".equals(r.q("ok"))))));
        routes.add(new Route("GET", "admin/calls", Auth.PUBLIC, r -> {
            JsonArray a = new JsonArray();
            store.byCall.forEach((id, p) -> a.add(o("requestId", id, "phone", p.phone, "kind", p.kind, "status", p.status)));
            return a;
        }));
        routes.add(new Route("GET", "admin/fuelcard", Auth.PUBLIC, r -> ok(store.confirmFuelCardLink(r.q("serial"), !"false".equals(r.q("ok"))))));
        routes.add(new Route("GET", "admin/invoice", Auth.PUBLIC, r -> {
            User u = r.q("card").isEmpty() ? store.byPhone(phone(r.q("phone"))) : store.byCard(r.q("card"));
            if (u == null) return text(404, "No such client");
            boolean plain = r.q("description").isEmpty();
            return o("id", store.createInvoice(u, Long.parseLong(r.q("amount")), plain ? "Покупка" : r.q("description"), plain ? "Товари" : r.q("description")));
        }));
        routes.add(new Route("GET", "admin/pay", Auth.PUBLIC, r -> ok(store.complete(store.orders.get(Integer.parseInt(r.q("order"))), !"false".equals(r.q("ok"))))));
        routes.add(new Route("GET", "admin/redeem", Auth.PUBLIC, r -> ok(store.redeemBarcode(r.q("barcode"), Integer.parseInt(r.q("station")),
                Integer.parseInt(r.q("fuel")), Double.parseDouble(r.q("litres"))))));
        routes.add(new Route("GET", "admin/users", Auth.PUBLIC, r -> {
            JsonArray a = new JsonArray();
            for (User u : store.users)
                a.add(o("profile_id", u.id(), "name", u.name(), "card", u.s("card1"), "pin", u.s("password"), "pinLogin", u.pinLogin,
                        "phone_mobile", u.s("phone_mobile"), "phone_confirmed", u.phone(), "active", u.active));
            return a;
        }));
    }

    private static Object ok(boolean done) { return done ? o("ok", true) : text(404, "Nothing waiting for that"); }

    /** A payment page: opening it pays the order (?ok=false refuses it), as the bank's page would. */
    private Object payPage(Req r, String title) {
        Order o = store.orders.get(Integer.parseInt(r.q("order")));
        if (!store.complete(o, !"false".equals(r.q("ok")))) return page(404, title, "Платіж не знайдено або вже оброблено.");
        return page(200, title, o.state.equals("paid") ? "Оплату підтверджено. Поверніться до застосунку." : "Оплату відхилено.");
    }
}
