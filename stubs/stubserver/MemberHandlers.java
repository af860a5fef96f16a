/*
 * Part of the stand-in for the app's servers (see StubServer): the member calls — one URL, api_member, with the
 * action in the body's "method" (register, login, info, profile update (its picture served back at
 * /api/member_picture), password change and reset, logout, key
 * extension, temp code, chat room token, phone binding, channel subscriptions, bookmarks) — and the OTP calls
 * of api_otp; also the legacy e-mail register and login (methods fr_member_007, fr_member_001, answered in the
 * FrMember007/001RespVo shape: rtnCode 0, or 1 with rtnMsg). State is kept in memory, one per server: members with salted SHA-256 password hashes, session
 * tokens (a call proves its session by partner_hash, the app's signature over acc and acc_token), OTP codes
 * generated per request (for tests: lastOtp(server, phone)), bookmarks and subscriptions. Answers are in the
 * MemberXBaseRespVo shape: error 0 with info, error 1 with msg_code/msg, error -1 when the session is not valid.
 * Also the phone region codes (RegionCodeRespVo list) and the address dictionary (FrCommon001RespVo) of the
 * profile's address picker, from stubs/data/member; members.json seeds members: registered before phone
 * verification (e-mail and password only), or with a verified phone and bookmarks made on another device.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class MemberHandlers implements StubServer.Handlers {
    /** The fixed part of the app's signature (ApiSigner): sha256(SIGN_PREFIX + acc + acc_token). */
    private static final String SIGN_PREFIX = "secret_key1=YOUR_SECRET_KEY1&secret_key2=YOUR_SECRET_KEY2&secret=app";
    private static final long OTP_TTL_SEC = 300;
    private static final int OTP_TRIES = 5;
    private static final Map<StubServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<StubServer, State>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Member {
        final String mid;
        final String acc;
        String regionNum;
        String regionCode;
        String phone;
        String salt;
        String hash;
        String regSrc;
        boolean phoneVerified;
        byte[] picture;
        int pictureVersion;
        final JsonObject profile = new JsonObject();
        final Set<String> tokens = new LinkedHashSet<>();
        final List<JsonObject> favorites = new ArrayList<>();
        final List<Long> sort = new ArrayList<>();
        final List<Long> hidden = new ArrayList<>();

        Member(String mid) {
            this.mid = mid;
            this.acc = "et" + mid;
        }
    }

    private static final class Otp {
        final String code;
        final long expire;
        int tries = OTP_TRIES;

        Otp(String code, long expire) {
            this.code = code;
            this.expire = expire;
        }
    }

    /** The in-memory state of one server. */
    private static final class State {
        final List<Member> members = new ArrayList<>();
        final Map<String, Otp> otps = new HashMap<>();
        final Map<String, String> tempCodes = new HashMap<>();
        final Map<String, String> chatTokens = new HashMap<>();
        final List<String> mailResets = new ArrayList<>();
        long nextMid = 100001;
        long nextFavorite = 1;
    }

    @Override
    public void register(StubServer server) {
        State state = new State();
        STATES.put(server, state);
        try {
            String seeds = new String(server.file("member/members.json"), StandardCharsets.UTF_8);
            for (JsonElement e : new com.google.gson.JsonParser().parse(seeds).getAsJsonArray()) {
                JsonObject seed = e.getAsJsonObject();
                Member m = new Member(str(seed, "mid"));
                m.profile.addProperty("email", str(seed, "email"));
                m.profile.addProperty("nickname", str(seed, "nickname"));
                setPassword(m, str(seed, "password"));
                if (str(seed, "phone") != null) setPhone(m, seed);
                if (seed.get("favorites") instanceof JsonArray) {
                    for (JsonElement f : seed.getAsJsonArray("favorites")) putFavorite(state, m, f.getAsJsonObject());
                }
                state.members.add(m);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.route("POST", "/api/api_member", r -> {
            synchronized (state) {
                return member(state, server, body(r), picture(r));
            }
        });
        server.route("GET", "/api/member_picture", r -> {
            synchronized (state) {
                Member m = byAcc(state, "et" + r.query.get("mid"));
                return m == null ? null : m.picture;
            }
        });
        server.route("GET", "/api/api_get_phone_regions", r -> server.data("member/regions.json"));
        server.route("POST", "/api/api_fr_common_001", r -> server.data("member/address.json"));
        server.route("POST", "/api/api_otp", r -> {
            synchronized (state) {
                return otp(state, body(r));
            }
        });
    }

    /** The last OTP code sent to the phone (with or without its leading 0), or null. */
    public static String lastOtp(StubServer server, String phone) {
        State state = STATES.get(server);
        if (state == null) return null;
        synchronized (state) {
            Otp otp = state.otps.get(localPhone(phone));
            return otp == null ? null : otp.code;
        }
    }

    /** {mid, nickname} of the member the chat room token was issued to (get_chatroom_token), or null. */
    public static String[] chatMember(StubServer server, String chatToken) {
        State state = STATES.get(server);
        if (state == null) return null;
        synchronized (state) {
            String mid = state.chatTokens.get(chatToken);
            if (mid == null) return null;
            for (Member m : state.members) {
                if (m.mid.equals(mid)) {
                    String nickname = text(m.profile, "nickname");
                    return new String[] {mid, nickname.isEmpty() ? m.acc : nickname};
                }
            }
            return null;
        }
    }

    /** The emails a password reset mail was asked for, in order. */
    public static List<String> mailResets(StubServer server) {
        State state = STATES.get(server);
        if (state == null) return Collections.emptyList();
        synchronized (state) {
            return new ArrayList<>(state.mailResets);
        }
    }

    // ---- OTP ----

    private static JsonObject otp(State state, JsonObject body) {
        String method = str(body, "method");
        String phone = localPhone(str(body, "phone"));
        if (phone.isEmpty()) return fail("phone_required", "請輸入手機號碼");
        long now = System.currentTimeMillis() / 1000;
        if ("regist_post".equals(method) || "post".equals(method)) {
            Otp otp = issueOtp(state, phone);
            JsonObject info = new JsonObject();
            info.addProperty("expire", otp.expire);
            info.addProperty("time", now);
            info.addProperty("retries", otp.tries);
            info.addProperty("code", "");
            info.addProperty("url", "");
            return ok(info);
        }
        if ("get".equals(method)) {
            Otp otp = state.otps.get(phone);
            String code = str(body, "code");
            if (otp == null || otp.expire < now || otp.tries <= 0) return fail("otp_expired", "驗證碼已失效，請重新發送");
            if (!otp.code.equals(code)) {
                otp.tries--;
                return fail("otp_invalid", "驗證碼錯誤");
            }
            JsonObject info = new JsonObject();
            info.addProperty("time", now);
            info.addProperty("retries", otp.tries);
            return ok(info);
        }
        return fail("unknown_method", "不支援的操作");
    }

    private static Otp issueOtp(State state, String phone) {
        // -Dstub.otp=CODE fixes the code (for start-command runs, which can't read it); otherwise it is random.
        String code = System.getProperty("stub.otp", String.format("%06d", RANDOM.nextInt(1000000)));
        Otp otp = new Otp(code, System.currentTimeMillis() / 1000 + OTP_TTL_SEC);
        state.otps.put(phone, otp);
        return otp;
    }

    /** Whether the code is the phone's current OTP; a matching code is used up. */
    private static boolean useOtp(State state, String phone, String code) {
        Otp otp = state.otps.get(phone);
        if (otp == null || code == null || otp.expire < System.currentTimeMillis() / 1000 || otp.tries <= 0) return false;
        if (!otp.code.equals(code)) {
            otp.tries--;
            return false;
        }
        state.otps.remove(phone);
        return true;
    }

    // ---- member ----

    private static JsonObject member(State state, StubServer server, JsonObject body, byte[] picture) {
        String method = str(body, "method");
        if (method == null) return fail("unknown_method", "不支援的操作");
        switch (method) {
            case "regist":
                return register(state, body);
            case "login":
                return login(state, body);
            case "fr_member_007":
                return frRegister(state, body);
            case "fr_member_001":
                return frLogin(state, body);
            case "forget_pw_init": {
                String phone = localPhone(str(body, "phone"));
                if (byPhone(state, phone) == null) return fail("phone_not_found", "此手機號碼尚未註冊");
                issueOtp(state, phone);
                return ok(null);
            }
            case "forget_pw": {
                String phone = localPhone(str(body, "phone"));
                Member m = byPhone(state, phone);
                if (m == null) return fail("phone_not_found", "此手機號碼尚未註冊");
                JsonObject error = checkNewPassword(body);
                if (error != null) return error;
                if (!useOtp(state, phone, str(body, "code"))) return fail("otp_invalid", "驗證碼錯誤");
                setPassword(m, str(body, "pwd"));
                m.tokens.clear();
                return ok(null);
            }
            case "forget_pw_mail_init": {
                String email = str(body, "email");
                if (byEmail(state, email) == null) return fail("email_not_found", "查無此電子郵件");
                state.mailResets.add(email);
                return ok(null);
            }
            default:
                break;
        }
        Member m = byAcc(state, str(body, "acc"));
        String token = m == null ? null : session(m, str(body, "partner_hash"));
        if (token == null) return expired();
        switch (method) {
            case "me":
                return ok(info(server, m));
            case "logout":
                m.tokens.remove(token);
                return ok(null);
            case "login_extend": {
                // the new token is added; the old one stays valid for the calls already under way
                JsonObject userInfo = new JsonObject();
                userInfo.addProperty("mid", m.mid);
                userInfo.addProperty("acc", m.acc);
                userInfo.addProperty("acc_token", newToken(m));
                JsonObject info = new JsonObject();
                info.add("user_info", userInfo);
                return ok(info);
            }
            case "profile_change":
                return updateProfile(state, m, body, picture);
            case "change_pw": {
                String phone = str(body, "phone") == null ? localPhone(m.phone) : localPhone(str(body, "phone"));
                boolean newPhone = !phone.equals(localPhone(m.phone));
                if (newPhone && byPhone(state, phone) != null) return fail("phone_taken", "此手機號碼已被使用");
                if (str(body, "pwd") != null) {
                    JsonObject error = checkNewPassword(body);
                    if (error != null) return error;
                }
                if (!useOtp(state, phone, str(body, "code"))) return fail("otp_invalid", "驗證碼錯誤");
                if (newPhone) setPhone(m, body);
                if (str(body, "pwd") != null) setPassword(m, str(body, "pwd"));
                return ok(null);
            }
            case "login_bind": {
                String phone = localPhone(str(body, "phone"));
                Member other = byPhone(state, phone);
                if (other != null && other != m) return fail("phone_taken", "此手機號碼已被使用");
                if (!useOtp(state, phone, str(body, "code"))) return fail("otp_invalid", "驗證碼錯誤");
                setPhone(m, body);
                return ok(null);
            }
            case "app_login_init": {
                String code = randomHex(8);
                state.tempCodes.put(code, m.mid);
                JsonObject info = new JsonObject();
                info.addProperty("code", code);
                return ok(info);
            }
            case "get_chatroom_token": {
                String chatToken = randomHex(16);
                state.chatTokens.put(chatToken, m.mid);
                JsonObject info = new JsonObject();
                info.addProperty("token", chatToken);
                return ok(info);
            }
            case "post_news_subscribes":
                m.sort.clear();
                m.sort.addAll(longs(body.get("sort")));
                m.hidden.clear();
                m.hidden.addAll(longs(body.get("hidden")));
                return ok(null);
            case "get_news_subscribes": {
                JsonObject info = new JsonObject();
                info.add("sort", server.gson.toJsonTree(m.sort));
                info.add("hidden", server.gson.toJsonTree(m.hidden));
                return ok(info);
            }
            case "get_favorites":
                return favorites(m, body);
            case "put_favorite": {
                JsonObject favorite = putFavorite(state, m, body);
                JsonObject info = new JsonObject();
                info.addProperty("favorite_id", favorite.get("favorite_id").getAsLong());
                return ok(info);
            }
            case "post_favorites":
                if (body.get("info") instanceof JsonArray) {
                    for (JsonElement e : body.getAsJsonArray("info")) putFavorite(state, m, e.getAsJsonObject());
                }
                return ok(null);
            case "delete_favorites": {
                List<Long> ids = longs(body.get("favorite_id"));
                m.favorites.removeIf(f -> ids.contains(f.get("favorite_id").getAsLong()));
                return ok(null);
            }
            case "post_favorite": {
                long id = num(body, "favorite_id");
                for (JsonObject f : m.favorites) {
                    if (f.get("favorite_id").getAsLong() == id) {
                        if (body.has("sub3_id")) f.add("sub3_id", body.get("sub3_id"));
                        return ok(null);
                    }
                }
                return fail("favorite_not_found", "查無此書籤");
            }
            default:
                return fail("unknown_method", "不支援的操作");
        }
    }

    private static JsonObject register(State state, JsonObject body) {
        String phone = localPhone(str(body, "phone"));
        if (phone.isEmpty()) return fail("phone_required", "請輸入手機號碼");
        if (byPhone(state, phone) != null) return fail("phone_taken", "此手機號碼已註冊");
        JsonObject error = checkNewPassword(body);
        if (error != null) return error;
        if (!useOtp(state, phone, str(body, "code"))) return fail("otp_invalid", "驗證碼錯誤");
        Member m = new Member(String.valueOf(state.nextMid++));
        setPhone(m, body);
        setPassword(m, str(body, "pwd"));
        m.regSrc = str(body, "reg_src");
        for (String key : new String[] {"year", "mon", "day", "sex"}) {
            if (str(body, key) != null) m.profile.addProperty(key, str(body, key));
        }
        state.members.add(m);
        JsonObject info = new JsonObject();
        info.addProperty("mid", m.mid);
        return ok(info);
    }

    private static JsonObject login(State state, JsonObject body) {
        String account = str(body, "account_id");
        Member m = account == null ? null : byPhone(state, localPhone(account));
        if (m == null) m = byEmail(state, account);
        if (m == null) m = byAcc(state, account);
        if (m == null || !hash(m.salt, str(body, "pwd")).equals(m.hash)) return fail("login_failed", "帳號或密碼錯誤");
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("acc_token", newToken(m));
        userInfo.addProperty("nickname", text(m.profile, "nickname"));
        userInfo.addProperty("mid", m.mid);
        userInfo.addProperty("acc", m.acc);
        userInfo.addProperty("login_bind_ask", !m.phoneVerified);
        userInfo.addProperty("member_level", 1);
        userInfo.addProperty("member_version", 2);
        userInfo.addProperty("picture_url", "");
        JsonObject info = new JsonObject();
        info.add("user_info", userInfo);
        return ok(info);
    }

    /** The legacy e-mail register (FrMember007RespVo): a new member with e-mail, nickname and password. */
    private static JsonObject frRegister(State state, JsonObject body) {
        String email = str(body, "email");
        JsonObject answer = frAnswer(0, "");
        if (email == null || email.isEmpty()) return frAnswer(1, "請輸入電子郵件");
        if (byEmail(state, email) != null) {
            answer = frAnswer(1, "此電子郵件已註冊");
            answer.addProperty("isAlreadyExist", true);
            return answer;
        }
        String pwd = str(body, "pwd");
        if (pwd == null || pwd.length() < 6) return frAnswer(1, "密碼至少需要 6 個字元");
        Member m = new Member(String.valueOf(state.nextMid++));
        m.profile.addProperty("email", email);
        m.profile.addProperty("nickname", str(body, "nickname"));
        setPassword(m, str(body, "pwd"));
        state.members.add(m);
        return answer;
    }

    /** The legacy e-mail login (FrMember001RespVo): the member id and a new session token. */
    private static JsonObject frLogin(State state, JsonObject body) {
        Member m = byEmail(state, str(body, "email"));
        if (m == null || !hash(m.salt, str(body, "pwd")).equals(m.hash)) return frAnswer(1, "帳號或密碼錯誤");
        JsonObject answer = frAnswer(0, "");
        answer.addProperty("memberId", m.mid);
        answer.addProperty("token", newToken(m));
        answer.addProperty("renewPswd", false);
        return answer;
    }

    private static JsonObject frAnswer(int rtnCode, String rtnMsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("rtnCode", rtnCode);
        answer.addProperty("rtnMsg", rtnMsg);
        return answer;
    }

    /** Sets the profile fields sent (JSON body, or the "data" part of a multipart body) and the picture of its "file" part. */
    private static JsonObject updateProfile(State state, Member m, JsonObject body, byte[] picture) {
        String email = str(body, "email");
        if (email != null && !email.isEmpty()) {
            Member other = byEmail(state, email);
            if (other != null && other != m) return fail("email_taken", "此電子郵件已被使用");
        }
        for (String key : new String[] {"email", "nickname", "name", "year", "mon", "day", "sex", "emotion", "educational"}) {
            if (str(body, key) != null) m.profile.addProperty(key, str(body, key));
        }
        if (body.get("address") instanceof JsonObject) m.profile.add("address", body.get("address"));
        if (picture != null) {
            m.picture = picture;
            m.pictureVersion++;
        }
        return ok(null);
    }

    /** MemberXInfoRespVo of the member. */
    private static JsonObject info(StubServer server, Member m) {
        JsonObject info = new JsonObject();
        info.addProperty("mid", m.mid);
        info.addProperty("login_bind_ask", !m.phoneVerified);
        for (String key : new String[] {"nickname", "email", "year", "mon", "day", "name", "emotion", "educational"}) {
            info.addProperty(key, text(m.profile, key));
        }
        info.addProperty("sex", m.profile.has("sex") ? text(m.profile, "sex") : "n");
        info.addProperty("phone", m.phone);
        info.addProperty("reg_src", m.regSrc == null ? "" : m.regSrc);
        info.addProperty("member_level", 1);
        info.addProperty("member_version", 2);
        if (m.profile.has("address")) info.add("address", m.profile.get("address"));
        info.addProperty("vali_region_code", m.regionCode == null ? "TW" : m.regionCode);
        info.addProperty("vali_phone", m.phoneVerified ? m.phone : "");
        info.addProperty("vali_phone_region", m.regionNum == null ? "" : m.regionNum);
        info.addProperty("picture_url", m.picture == null ? "" : server.baseUrl() + "/api/member_picture?mid=" + m.mid + "&v=" + m.pictureVersion);
        return info;
    }

    // ---- bookmarks ----

    /** MemberXBookmarkRespVo: the campaign's bookmarks, ordered by order_by (bookmark time, newest first), by limit/page. */
    private static JsonObject favorites(Member m, JsonObject body) {
        String campaign = str(body, "campaign");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : m.favorites) if (campaign == null || campaign.equals(text(f, "campaign"))) list.add(f);
        JsonObject order = body.get("order_by") instanceof JsonObject ? body.getAsJsonObject("order_by") : new JsonObject();
        boolean ascending = "ASC".equalsIgnoreCase(str(order, "sub2_id"));
        list.sort((a, b) -> ascending ? Long.compare(num(a, "sub2_id"), num(b, "sub2_id")) : Long.compare(num(b, "sub2_id"), num(a, "sub2_id")));
        long limit = num(body, "limit");
        long page = Math.max(1, num(body, "page"));
        int from = limit > 0 ? (int) ((page - 1) * limit) : 0;
        int to = limit > 0 ? (int) Math.min(list.size(), from + limit) : list.size();
        boolean withParam = body.has("with_param") && body.get("with_param").getAsBoolean();
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject f = list.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("favorite_id", String.valueOf(f.get("favorite_id").getAsLong()));
            item.addProperty("campaign", text(f, "campaign"));
            for (String key : new String[] {"main_id", "sub1_id", "sub2_id", "sub3_id"}) item.addProperty(key, text(f, key));
            if (withParam && f.has("param")) item.add("param", f.get("param"));
            data.add(item);
        }
        JsonObject info = new JsonObject();
        info.addProperty("total_cnt", list.size());
        info.add("data", data);
        return ok(info);
    }

    /** Adds the bookmark, or updates the one of the same campaign and main_id. */
    private static JsonObject putFavorite(State state, Member m, JsonObject body) {
        String campaign = text(body, "campaign");
        String mainId = text(body, "main_id");
        JsonObject favorite = null;
        for (JsonObject f : m.favorites) {
            if (campaign.equals(text(f, "campaign")) && mainId.equals(text(f, "main_id"))) favorite = f;
        }
        if (favorite == null) {
            favorite = new JsonObject();
            favorite.addProperty("favorite_id", state.nextFavorite++);
            favorite.addProperty("campaign", campaign);
            favorite.addProperty("main_id", mainId);
            m.favorites.add(favorite);
        }
        for (String key : new String[] {"sub1_id", "sub2_id", "sub3_id"}) {
            if (str(body, key) != null) favorite.addProperty(key, str(body, key));
        }
        if (!favorite.has("sub2_id")) favorite.addProperty("sub2_id", String.valueOf(System.currentTimeMillis() / 1000));
        if (body.has("param") && !body.get("param").isJsonNull()) favorite.add("param", body.get("param"));
        return favorite;
    }

    // ---- members and sessions ----

    private static Member byPhone(State state, String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (Member m : state.members) if (phone.equals(localPhone(m.phone))) return m;
        return null;
    }

    private static Member byEmail(State state, String email) {
        if (email == null || email.isEmpty()) return null;
        for (Member m : state.members) if (email.equalsIgnoreCase(text(m.profile, "email"))) return m;
        return null;
    }

    private static Member byAcc(State state, String acc) {
        if (acc == null) return null;
        for (Member m : state.members) if (acc.equals(m.acc)) return m;
        return null;
    }

    /** The member's session token the signature was made with, or null. */
    private static String session(Member m, String partnerHash) {
        if (partnerHash == null) return null;
        for (String token : m.tokens) if (sha256(SIGN_PREFIX + m.acc + token).equals(partnerHash)) return token;
        return null;
    }

    private static String newToken(Member m) {
        String token = randomHex(32);
        m.tokens.add(token);
        return token;
    }

    /** The phone as sent (matched without its leading 0, see localPhone). */
    private static void setPhone(Member m, JsonObject body) {
        m.phone = str(body, "phone");
        m.regionNum = str(body, "region_num");
        m.regionCode = str(body, "region_code");
        m.phoneVerified = true;
    }

    private static JsonObject checkNewPassword(JsonObject body) {
        String pwd = str(body, "pwd");
        if (pwd == null || pwd.length() < 6) return fail("pwd_invalid", "密碼至少需要 6 個字元");
        if (!pwd.equals(str(body, "pwd_chk"))) return fail("pwd_mismatch", "兩次輸入的密碼不一致");
        return null;
    }

    private static void setPassword(Member m, String password) {
        m.salt = randomHex(16);
        m.hash = hash(m.salt, password);
    }

    private static String hash(String salt, String password) {
        return sha256(salt + ":" + (password == null ? "" : password));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x & 0xff));
        return hex.toString();
    }

    /** The phone's digits without leading zeros, so "0912345678" and "912345678" are one phone. */
    private static String localPhone(String phone) {
        if (phone == null) return "";
        String digits = phone.replaceAll("[^0-9]", "");
        int i = 0;
        while (i < digits.length() && digits.charAt(i) == '0') i++;
        return digits.substring(i);
    }

    // ---- answers and bodies ----

    private static JsonObject ok(JsonObject info) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 0);
        answer.addProperty("msg_code", "");
        answer.addProperty("msg", "");
        if (info != null) answer.add("info", info);
        return answer;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 1);
        answer.addProperty("msg_code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject expired() {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", -1);
        answer.addProperty("msg_code", "session_invalid");
        answer.addProperty("msg", "登入已逾時，請重新登入");
        return answer;
    }

    /** The JSON body; for a multipart body (profile update with a picture) its "data" part. */
    private static JsonObject body(StubServer.Request r) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && b >= 0 && r.body != null) {
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            for (String part : r.body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0 || !part.substring(0, split).contains("name=\"data\"")) continue;
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                return new com.google.gson.JsonParser().parse(data).getAsJsonObject();
            }
            return new JsonObject();
        }
        JsonElement json = r.json();
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** The bytes of a multipart body's "file" part (the profile's picture), or null. */
    private static byte[] picture(StubServer.Request r) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0 || r.bytes == null) return null;
        // ISO-8859-1 keeps one char per byte, so positions in the text are positions in the bytes
        String text = new String(r.bytes, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (int start = text.indexOf(boundary); start >= 0; start = text.indexOf(boundary, start + 1)) {
            int head = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n" + boundary, start + 1);
            if (head < 0 || end < 0 || head > end || !text.substring(start, head).contains("name=\"file\"")) continue;
            return java.util.Arrays.copyOfRange(r.bytes, head + 4, end);
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s;
    }

    private static long num(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<Long> longs(JsonElement e) {
        List<Long> list = new ArrayList<>();
        if (e instanceof JsonArray) for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsLong());
        return list;
    }
}
