// Replacement server: the old screens' JSON requests (ids, purchase and page hosts), answered as
// {"result": 1 or 0, "message", "data"}; where a request does the job of a REST path it reads and
// changes the same data (users, SMS codes, issues, catalogs, scan codes, messages).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OldApi {
    /** The hash key every client knows before it asks for one (the token). */
    static final String DEFAULT_HASH_KEY = "raldavan";
    /** {path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg or .../{page hash}_big.mg */
    private static final Pattern PAGE = Pattern.compile("jpage\\w*/(\\w+)/\\1-(\\w+)/(cover_small|(\\w+)_big)\\.mg");

    interface Handler {
        Object answer(JsonObject body);
    }

    static void register(ReplacementServer s) {
        old(s, "token", b -> {
            String key = UUID.randomUUID().toString().substring(0, 8);
            AccountApi.state(s, "oldHashKeys").addProperty(key, true);
            JsonObject token = new JsonObject();
            token.addProperty("hashkey", key);
            return token;
        });
        // The old screens' check and the update SDK's stand-in both ask here.
        old(s, "upgrade", b -> {
            JsonObject latest = s.data.root.getAsJsonObject("latestVersion");
            if (latest.get("versionCode").getAsInt() <= Integer.parseInt(str(b, "version"))) {
                throw new ReplacementServer.Fail(0, "已是最新版本");
            }
            return latest;
        });
        old(s, "device/info", b -> {
            AccountApi.state(s, "oldDevices").add(str(b, "username"), b);
            return null;
        });
        old(s, "login", b -> {
            JsonObject user = byName(s, str(b, "username"));
            if (user == null || !user.get("password").getAsString().equals(str(b, "password"))) {
                throw new ReplacementServer.Fail(0, "用户名或密码错误");
            }
            return oldUser(user);
        });
        old(s, "user/role", b -> {
            JsonObject user = user(s, b);
            JsonObject role = new JsonObject();
            int bought = boughtIssues(s, user).size();
            role.addProperty("total", String.valueOf(bought));
            role.addProperty("status", vip(s, user) ? 11 : 2);
            role.addProperty("packagetype", bought == 0 ? 1 : 2);
            return role;
        });
        old(s, "register/verifycode", b -> {
            String phone = str(b, "phonenum");
            checkHash(s, phone, str(b, "userhash"));
            JsonObject user = s.data.find("users", "mobile", phone);
            String reason = str(b, "reason");
            if (("register".equals(reason) || "bundle".equals(reason)) && user != null) {
                throw new ReplacementServer.Fail(0, "该手机号已注册");
            }
            if ("reset".equals(reason) && user == null) {
                throw new ReplacementServer.Fail(0, "该手机号没有注册");
            }
            String code = String.valueOf(100000 + new Random().nextInt(900000));
            AccountApi.smsCodes(s).addProperty(phone, code);
            return AccountApi.md5("Raldavan" + code);
        });
        old(s, "register/mobile", b -> {
            String phone = str(b, "phonenum");
            checkHash(s, phone, str(b, "userhash"));
            checkCode(s, phone, str(b, "verifycode"));
            if (b.has("userid")) {
                JsonObject user = s.data.find("users", "userId", str(b, "userid"));
                if (user == null) {
                    throw new ReplacementServer.Fail(0, "用户不存在");
                }
                user.addProperty("mobile", phone);
                user.addProperty("userName", phone);
            } else {
                if (s.data.find("users", "mobile", phone) != null) {
                    throw new ReplacementServer.Fail(0, "该手机号已注册");
                }
                AccountApi.newUser(s, phone, "", str(b, "password"), 17483);
            }
            return null;
        });
        old(s, "register/password", b -> {
            JsonObject user = s.data.find("users", "mobile", str(b, "phonenum"));
            if (user == null) {
                throw new ReplacementServer.Fail(0, "该手机号没有注册");
            }
            if ("change".equals(str(b, "reason"))) {
                checkHash(s, user.get("userName").getAsString(), str(b, "userhash"));
                if (!user.get("password").getAsString().equals(str(b, "oldpassword"))) {
                    throw new ReplacementServer.Fail(0, "原密码错误");
                }
            } else {
                checkHash(s, str(b, "phonenum"), str(b, "userhash"));
                checkCode(s, str(b, "phonenum"), str(b, "verifycode"));
            }
            user.addProperty("password", str(b, "password"));
            return null;
        });
        old(s, "register/userinfo", b -> {
            JsonObject info = b.getAsJsonObject("userinfo");
            JsonObject user = s.data.find("users", "userId", str(info, "userid"));
            if (user == null) {
                throw new ReplacementServer.Fail(0, "用户不存在");
            }
            checkHash(s, user.get("userName").getAsString(), str(info, "userhash"));
            if (str(info, "nickname").trim().isEmpty()) {
                throw new ReplacementServer.Fail(0, "昵称不能为空");
            }
            user.addProperty("nickname", str(info, "nickname"));
            user.addProperty("sex", info.get("sex").getAsInt());
            user.addProperty("email", str(info, "email"));
            return null;
        });
        registerShop(s);
        registerReading(s);
    }

    /** Packages, orders, payments and the bought issues. */
    static void registerShop(ReplacementServer s) {
        old(s, "package/list", b -> {
            JsonObject packages = new JsonObject();
            packages.add("packages", s.data.list("buyPackages"));
            packages.add("channels", s.data.list("payChannels"));
            return packages;
        });
        old(s, "order/add", b -> {
            JsonObject user = user(s, b);
            JsonObject pack = s.data.find("buyPackages", "packageid", str(b, "buypackageid"));
            if (pack == null || pack.get("fee_cny").getAsInt() != b.get("money").getAsInt()) {
                throw new ReplacementServer.Fail(0, "套餐不存在");
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderno", "R" + System.currentTimeMillis());
            order.add("userId", user.get("userId"));
            order.add("buypackageid", pack.get("packageid"));
            order.add("magazineid", b.get("magazineid"));
            order.addProperty("paid", 0);
            order.add("issueIds", new JsonArray());
            s.data.list("orders").add(order);
            JsonObject answer = new JsonObject();
            answer.add("orderno", order.get("orderno"));
            answer.add("money", pack.get("fee_cny"));
            return answer;
        });
        // The payment service tells the server of a payment; the client's word is not enough.
        old(s, "payment/confirm", b -> {
            JsonObject user = user(s, b);
            JsonObject order = s.data.find("orders", "orderno", str(b, "orderno"));
            if (order == null || !order.get("userId").equals(user.get("userId"))) {
                throw new ReplacementServer.Fail(0, "订单不存在");
            }
            if (order.get("paid").getAsInt() != 1) {
                throw new ReplacementServer.Fail(0, "订单未支付");
            }
            JsonObject confirm = new JsonObject();
            confirm.add("orderno", order.get("orderno"));
            confirm.addProperty("orderstatus", 1);
            return confirm;
        });
        old(s, "bought", b -> {
            JsonObject role = new JsonObject();
            role.addProperty("total", String.valueOf(boughtIssues(s, user(s, b)).size()));
            return role;
        });
        old(s, "bought/issues", b -> {
            JsonArray magazines = new JsonArray();
            for (JsonElement e : boughtIssues(s, user(s, b))) {
                JsonObject issue = oldIssue(e.getAsJsonObject());
                JsonObject magazine = null;
                for (JsonElement m : magazines) {
                    if (m.getAsJsonObject().get("magazineid").equals(issue.get("magazineid"))) {
                        magazine = m.getAsJsonObject();
                    }
                }
                if (magazine == null) {
                    magazine = new JsonObject();
                    magazine.add("magazineid", issue.get("magazineid"));
                    magazine.add("issueinfo", new JsonArray());
                    magazines.add(magazine);
                }
                magazine.getAsJsonArray("issueinfo").add(issue);
                magazine.addProperty("issuenumber", magazine.getAsJsonArray("issueinfo").size());
            }
            JsonObject data = new JsonObject();
            data.addProperty("status", 1);
            data.addProperty("message", "");
            data.add("data", magazines);
            return data;
        });
    }

    /** Search, scan, a magazine's years and issues, catalogs, messages, the behaviour log and page images. */
    static void registerReading(ReplacementServer s) {
        old(s, "search", b -> {
            String key = str(b, "data").trim().toLowerCase();
            JsonArray hits = new JsonArray();
            for (JsonElement e : s.data.list("issues")) {
                JsonObject issue = e.getAsJsonObject();
                if (!key.isEmpty() && issue.get("resourceType").getAsInt() == 1
                        && (issue.get("resourceName") + " " + issue.get("issueName")).toLowerCase().contains(key)) {
                    hits.add(oldIssue(issue));
                }
            }
            return hits;
        });
        old(s, "scan", b -> {
            JsonObject code = s.data.find("scanCodes", "qrid", str(b, "qrid"));
            if (code == null) {
                throw new ReplacementServer.Fail(0, "二维码无效");
            }
            return oldIssue(s.data.find("issues", "issueId", code.get("issueId").getAsString()));
        });
        old(s, "magazine/years", b -> {
            JsonObject years = new JsonObject();
            for (JsonObject issue : issuesOf(s, str(b, "magazineid"))) {
                String year = issue.get("issueNo").getAsString().substring(0, 4);
                years.addProperty(year, years.has(year) ? years.get(year).getAsInt() + 1 : 1);
            }
            JsonArray data = new JsonArray();
            years.keySet().stream().sorted((a, c) -> c.compareTo(a)).forEach(year -> {
                JsonObject item = new JsonObject();
                item.addProperty("year", Integer.parseInt(year));
                item.add("count", years.get(year));
                data.add(item);
            });
            return wrap(data);
        });
        old(s, "magazine/issues", b -> {
            JsonArray data = new JsonArray();
            for (JsonObject issue : issuesOf(s, str(b, "magazineid"))) {
                if (issue.get("issueNo").getAsString().startsWith(str(b, "year"))) {
                    data.add(oldIssue(issue));
                }
            }
            return wrap(data);
        });
        old(s, "issue/catalog", b -> {
            JsonObject catalog = s.data.find("catalogs", "issueId", str(b, "issueid"));
            JsonArray data = new JsonArray();
            if (catalog != null) {
                for (JsonElement e : catalog.getAsJsonArray("categories")) {
                    data.add(entry(e.getAsJsonObject(), 1));
                    for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("sublevels")) {
                        data.add(entry(sub.getAsJsonObject(), 2));
                    }
                }
            }
            return wrap(data);
        });
        old(s, "message/list", b -> {
            JsonArray messages = new JsonArray();
            JsonObject cleared = AccountApi.state(s, "oldClearedMessages");
            for (JsonElement e : s.data.list("messages")) {
                JsonObject message = e.getAsJsonObject().deepCopy();
                String key = str(b, "userid") + "_" + message.get("id").getAsString();
                if (!cleared.has(key)) {
                    message.addProperty("status", read(s, str(b, "userid"), message.get("id").getAsString()) ? 1 : 0);
                    messages.add(message);
                }
            }
            return messages;
        });
        old(s, "message/status", b -> {
            JsonObject status = b.getAsJsonObject("data");
            if (status.get("status").getAsInt() == 1 && !read(s, str(b, "userid"), str(status, "id"))) {
                JsonObject record = new JsonObject();
                record.addProperty("userId", b.get("userid").getAsInt());
                record.addProperty("id", status.get("id").getAsInt());
                s.data.list("messageReads").add(record);
            }
            return null;
        });
        old(s, "message/clear", b -> {
            for (JsonElement e : s.data.list("messages")) {
                String id = e.getAsJsonObject().get("id").getAsString();
                if ("0".equals(str(b, "data")) || id.equals(str(b, "data"))) {
                    AccountApi.state(s, "oldClearedMessages").addProperty(str(b, "userid") + "_" + id, true);
                }
            }
            return null;
        });
        old(s, "log/upload", b -> {
            AccountApi.state(s, "oldLogs").addProperty(String.valueOf(System.nanoTime()), str(b, "data"));
            return null;
        });
        s.files("img1-qn", path -> {
            Matcher m = PAGE.matcher(path);
            if (!m.matches() || (m.group(4) != null && page(s, m.group(1), m.group(2), m.group(4)) == 0)) {
                return null;
            }
            return new Object[]{SharedApi.draw(m.group(2), m.group(3)), "image/jpeg"};
        });
    }

    /** Registers an old request: the JSON body in, the envelope out; a Fail is result 0 with its message. */
    static void old(ReplacementServer s, String path, Handler handler) {
        s.api(path, c -> {
            JsonObject envelope = new JsonObject();
            try {
                Object data = handler.answer(ReplacementServer.GSON.fromJson(new String(c.body, StandardCharsets.UTF_8), JsonObject.class));
                envelope.addProperty("result", 1);
                envelope.addProperty("message", "");
                envelope.add("data", ReplacementServer.GSON.toJsonTree(data));
            } catch (ReplacementServer.Fail fail) {
                envelope.addProperty("result", 0);
                envelope.addProperty("message", fail.getMessage());
            }
            return new ReplacementServer.Raw(envelope);
        });
    }

    static String str(JsonObject body, String name) {
        if (body == null || !body.has(name) || body.get(name).isJsonNull()) {
            throw new ReplacementServer.Fail(0, "缺少 " + name);
        }
        return body.get(name).getAsString();
    }

    /** hashjni.userhash: MD5(name + "_" + key), 16 hex digits. */
    static String userhash(String name, String key) {
        return AccountApi.md5(name + "_" + key).substring(0, 16);
    }

    /** hashjni.filehash: MD5(issueId + "_" + magazineId + "_" + page + "_" + key), 16 hex digits. */
    static String filehash(String issueId, String magazineId, int page, String key) {
        return AccountApi.md5(issueId + "_" + magazineId + "_" + page + "_" + key).substring(0, 16);
    }

    /** The keys a client may hash with: the default, the ones given with tokens, and today's date. */
    static Iterable<String> keys(ReplacementServer s) {
        java.util.List<String> keys = new java.util.ArrayList<>(AccountApi.state(s, "oldHashKeys").keySet());
        keys.add(DEFAULT_HASH_KEY);
        keys.add(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        return keys;
    }

    static void checkHash(ReplacementServer s, String name, String hash) {
        for (String key : keys(s)) {
            if (userhash(name, key).equals(hash)) {
                return;
            }
        }
        throw new ReplacementServer.Fail(0, "校验失败");
    }

    /** The client sends back MD5("Raldavan" + the code it was sent). */
    static void checkCode(ReplacementServer s, String phone, String verifyCode) {
        JsonElement code = AccountApi.smsCodes(s).get(phone);
        if (code == null || !AccountApi.md5("Raldavan" + code.getAsString()).equals(verifyCode)) {
            throw new ReplacementServer.Fail(0, "验证码错误");
        }
    }

    /** The old user of a request (userid and userhash). */
    static JsonObject user(ReplacementServer s, JsonObject body) {
        JsonObject user = s.data.find("users", "userId", str(body, "userid"));
        if (user == null) {
            throw new ReplacementServer.Fail(0, "请先登录");
        }
        checkHash(s, user.get("userName").getAsString(), str(body, "userhash"));
        return user;
    }

    static JsonObject byName(ReplacementServer s, String name) {
        JsonObject user = s.data.find("users", "userName", name);
        return user != null ? user : s.data.find("users", "mobile", name);
    }

    static JsonObject oldUser(JsonObject user) {
        JsonObject old = new JsonObject();
        old.add("userid", user.get("userId"));
        old.add("username", user.get("userName"));
        old.add("phonenum", user.get("mobile"));
        old.add("nick", user.get("nickname"));
        old.addProperty("age", "");
        old.addProperty("email", user.has("email") ? user.get("email").getAsString() : "");
        old.addProperty("level", "1");
        old.addProperty("assets", "0");
        old.addProperty("sex", user.has("sex") ? user.get("sex").getAsInt() : 1);
        return old;
    }

    /** An issue as the old screens read it. */
    static JsonObject oldIssue(JsonObject issue) {
        JsonObject old = new JsonObject();
        old.addProperty("issueid", issue.get("issueId").getAsInt());
        old.add("issuename", issue.get("issueName"));
        old.addProperty("magazineid", issue.get("resourceId").getAsInt());
        old.add("magazinename", issue.get("resourceName"));
        old.add("count", issue.get("count"));
        old.addProperty("start", issue.has("start") ? issue.get("start").getAsInt() : 0);
        old.addProperty("path", "jpage" + issue.get("jpg").getAsString());
        old.addProperty("price0", 0);
        return old;
    }

    static java.util.List<JsonObject> issuesOf(ReplacementServer s, String magazineId) {
        java.util.List<JsonObject> issues = new java.util.ArrayList<>();
        for (JsonElement e : s.data.list("issues")) {
            if (e.getAsJsonObject().get("resourceId").getAsString().equals(magazineId)) {
                issues.add(e.getAsJsonObject());
            }
        }
        return issues;
    }

    /** The issues of the user's paid orders. */
    static JsonArray boughtIssues(ReplacementServer s, JsonObject user) {
        JsonArray issues = new JsonArray();
        for (JsonElement e : s.data.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("userId").equals(user.get("userId")) && order.get("paid").getAsInt() == 1) {
                for (JsonElement id : order.getAsJsonArray("issueIds")) {
                    issues.add(s.data.find("issues", "issueId", id.getAsString()));
                }
            }
        }
        return issues;
    }

    /** Whether the user paid for the VIP package (no end, no limit). */
    static boolean vip(ReplacementServer s, JsonObject user) {
        for (JsonElement e : s.data.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            JsonObject pack = s.data.find("buyPackages", "packageid", order.get("buypackageid").getAsString());
            if (order.get("userId").equals(user.get("userId")) && order.get("paid").getAsInt() == 1
                    && pack.get("duration").getAsInt() == -1 && pack.get("quantity").getAsInt() == -1) {
                return true;
            }
        }
        return false;
    }

    static boolean read(ReplacementServer s, String userId, String id) {
        for (JsonElement e : s.data.list("messageReads")) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("userId").getAsString().equals(userId) && record.get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject entry(JsonObject category, int level) {
        JsonObject entry = new JsonObject();
        entry.addProperty("page", Integer.parseInt(category.get("page").getAsString()));
        entry.add("title", category.get("name"));
        entry.addProperty("level", level);
        return entry;
    }

    static JsonObject wrap(JsonArray data) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", data);
        return wrapped;
    }

    /** The page a file hash names (1..count), or 0. */
    static int page(ReplacementServer s, String magazineId, String issueId, String hash) {
        JsonObject issue = s.data.find("issues", "issueId", issueId);
        for (int page = 1; issue != null && page <= issue.get("count").getAsInt(); page++) {
            for (String key : keys(s)) {
                if (filehash(issueId, magazineId, page, key).equals(hash)) {
                    return page;
                }
            }
        }
        return 0;
    }
}
