// Replacement server: organisations, logins and the start-up data of the app (org, uc, common, tts calls).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class AccountApi {
    /** The app signs some calls with md5(value + timestamp + nonce + this salt). */
    static final String SIGN_SALT = "<sign-salt>";
    /** A one-pixel blue PNG: the start-up ad pages. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    static void register(ReplacementServer s) {
        s.api("api/orgInstanceInfo", c -> {
            JsonObject instance = c.fields.containsKey("instanceId")
                    ? s.data.instance(c.integer("instanceId"))
                    : s.data.find("instances", "organizationAuthCode", c.str("authCode"));
            if (instance == null) {
                throw new ReplacementServer.Fail(1, "机构帐号不存在");
            }
            JsonObject account = s.data.instanceModel(instance, null, null);
            account.add("organizationUserId", instance.get("orgUserId"));
            return account;
        });
        s.api("uc/login", c -> {
            JsonObject user = s.data.find("users", "mobile", c.str("account"));
            if (user == null || !user.get("password").getAsString().equals(c.str("password"))) {
                throw new ReplacementServer.Fail(2001, "手机号或密码错误");
            }
            String token = s.data.issueToken(user.get("userId").getAsInt());
            return s.data.instanceModel(s.data.instance(user.get("instanceId").getAsInt()), user, token);
        });
        s.api("uc/userInfo", c -> {
            JsonObject user = s.data.userByToken(c.str("token"));
            return s.data.instanceModel(s.data.instance(user.get("instanceId").getAsInt()), user, c.str("token"));
        });
        s.api("common/getDepartListSign", c -> {
            String id = c.str("instanceId");
            if (!md5(id + c.str("timestamp") + c.str("nonce") + SIGN_SALT).equals(c.str("sign"))) {
                throw new ReplacementServer.Fail(1, "签名错误");
            }
            return perInstance(s, "departments", Integer.parseInt(id));
        });
        s.api("org/adInfo", c -> {
            JsonObject ads = new JsonObject();
            JsonArray list = perInstance(s, "ads", c.integer("instanceId")).deepCopy();
            for (JsonElement ad : list) {
                JsonArray pages = new JsonArray();
                for (JsonElement page : ad.getAsJsonObject().getAsJsonArray("pages")) {
                    pages.add(s.baseUrl() + "/bizcache7n/" + page.getAsString());
                }
                ad.getAsJsonObject().add("pages", pages);
            }
            ads.add("ads", list);
            return ads;
        });
        s.api("uc/dataListMap", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            JsonArray ids = new JsonArray();
            for (JsonElement record : s.data.list("records")) {
                if (record.getAsJsonObject().get("userId").getAsInt() == userId) {
                    ids.add(record);
                }
            }
            return ids;
        });
        s.api("uc/getusercktag", c -> s.data.userByToken(c.str("token")).getAsJsonObject("tags"));
        s.api("org/digitalConfig", c -> s.data.instance(c.integer("instanceId")).getAsJsonObject("digitalConfig"));
        s.api("tts/ttsconfigs", c -> {
            JsonObject config = new JsonObject();
            config.add("list", s.data.list("ttsVoices"));
            return config;
        });
        s.api("common/getCheckedActivity", c -> {
            JsonArray activities = perInstance(s, "activities", c.integer("instanceId")).deepCopy();
            for (JsonElement activity : activities) {
                activity.getAsJsonObject().addProperty("activity_url", s.baseUrl() + "/" + activity.getAsJsonObject().get("activity_url").getAsString());
            }
            return activities;
        });
        // The activities pages (wk3): the page with "?id={instanceId}" lists the organisation's activities, each poster and
        // title linking to the activity's own page.
        s.files("wk3.reader.example", path -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            if (path.matches("poster/\\d+\\.jpg")) {
                return new Object[]{SharedApi.draw(path, "poster"), "image/jpeg"};
            } else if (path.matches("activity/\\d+\\.html")) {
                JsonObject activity = s.data.find("activities", "id", path.replaceAll("\\D", ""));
                if (activity == null) {
                    return null;
                }
                html.append("<h1>").append(activity.get("title").getAsString()).append("</h1><img src='../poster/")
                        .append(activity.get("id")).append(".jpg'>");
            } else if (path.isEmpty() && s.query.containsKey("id")) {
                for (JsonElement element : perInstance(s, "activities", Integer.parseInt(s.query.get("id")))) {
                    JsonObject activity = element.getAsJsonObject();
                    html.append("<p><a href='/").append(activity.get("activity_url").getAsString()).append("'><img src='poster/")
                            .append(activity.get("id")).append(".jpg'><br>").append(activity.get("title").getAsString()).append("</a></p>");
                }
            } else {
                return null;
            }
            return new Object[]{html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"};
        });
        s.api("org/skinCustom", c -> {
            JsonObject skin = new JsonObject();
            String color = s.data.instance(c.integer("instanceId")).get("skinColor").isJsonNull()
                    ? null : s.data.instance(c.integer("instanceId")).get("skinColor").getAsString();
            skin.addProperty("id", color == null ? 0 : c.integer("instanceId"));
            skin.addProperty("file", color == null ? "" : s.baseUrl() + "/bizcache7n/skin/" + c.integer("instanceId") + ".json");
            return skin;
        });
        s.files("bizcache7n", path -> {
            if (path.startsWith("url/html/")) {
                return new Object[]{("<html><head><title>" + path.replaceAll(".*/|\\..*", "") + "</title></head><body>"
                        + path + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"};
            }
            if (path.startsWith("ad/")) {
                return new Object[]{PNG, "image/png"};
            }
            if (!path.startsWith("skin/")) {
                return null;
            }
            JsonObject instance = s.data.find("instances", "id", path.replaceAll("\\D", ""));
            if (instance == null || instance.get("skinColor").isJsonNull()) {
                return null;
            }
            JsonObject color = new JsonObject();
            color.add("color", instance.get("skinColor"));
            return new Object[]{color.toString().getBytes(StandardCharsets.UTF_8), "application/json"};
        });
        registerAccounts(s);
        registerOrgChange(s);
    }

    /** Registration, password reset, SMS codes and the logins through other organisations (units). */
    static void registerAccounts(ReplacementServer s) {
        s.api("uc/vcsend", c -> {
            String phone = c.str("phone");
            if (c.fields.containsKey("countryCode")) {
                if (!md5(phone + c.str("timestamp") + c.str("nonce") + SIGN_SALT).equals(c.str("sign"))) {
                    throw new ReplacementServer.Fail(1, "签名错误");
                }
            } else {
                // the image-captcha form: timestamp carries the captcha id, nonce the typed captcha
                JsonElement captcha = state(s, "captchas").get(c.str("timestamp"));
                if (captcha == null || !captcha.getAsString().equalsIgnoreCase(c.str("nonce"))) {
                    throw new ReplacementServer.Fail(1, "图形验证码错误");
                }
                state(s, "captchas").remove(c.str("timestamp"));
            }
            smsCodes(s).addProperty(phone, String.valueOf(100000 + new java.util.Random().nextInt(900000)));
            return new JsonObject();
        });
        s.api("uc/vccaptcha", c -> {
            String id = java.util.UUID.randomUUID().toString();
            state(s, "captchas").addProperty(id, String.valueOf(1000 + new java.util.Random().nextInt(9000)));
            JsonObject captcha = new JsonObject();
            captcha.addProperty("uniqid", id);
            captcha.addProperty("image", java.util.Base64.getEncoder().encodeToString(PNG));
            return captcha;
        });
        s.api("uc/checkLogin", c -> {
            JsonObject user = s.data.find("users", "mobile", c.str("phone"));
            JsonObject result = new JsonObject();
            if (c.fields.containsKey("password")) {
                if (user == null || !user.get("password").getAsString().equals(c.str("password"))) {
                    throw new ReplacementServer.Fail(2001, "手机号或密码错误");
                }
                result.addProperty("token", s.data.issueToken(user.get("userId").getAsInt()));
            } else {
                // The organisation account the phone is bound to; 0 bound to none, -1 not registered.
                JsonObject bound = user == null ? null : s.data.find("instances", "id", user.get("instanceId").getAsInt());
                result.addProperty("organizationUserId", user == null ? -1 : bound == null ? 0 : bound.get("orgUserId").getAsInt());
            }
            return result;
        });
        s.api("uc/register", c -> {
            checkSmsCode(s, c.str("phone"), c.str("code"));
            JsonObject instance = orgAccount(s, c.str("orgUserId"));
            if (s.data.find("users", "mobile", c.str("phone")) != null) {
                throw new ReplacementServer.Fail(1, "该手机号已注册");
            }
            JsonObject user = newUser(s, c.str("phone"), c.opt("name", ""), c.str("password"), instance.get("id").getAsInt());
            return s.data.instanceModel(instance, user, s.data.issueToken(user.get("userId").getAsInt()));
        });
        s.api("common/setDepartSign", c -> {
            String token = c.str("token");
            if (!md5(token + c.str("timestamp") + c.str("nonce") + SIGN_SALT).equals(c.str("sign"))) {
                throw new ReplacementServer.Fail(1, "签名错误");
            }
            JsonObject user = s.data.userByToken(token);
            JsonObject depart = s.data.find("departments", "id", c.str("departId"));
            if (depart == null || depart.get("instanceId").getAsInt() != user.get("instanceId").getAsInt()) {
                throw new ReplacementServer.Fail(1, "部门不存在");
            }
            user.addProperty("departId", c.integer("departId"));
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            return result;
        });
        s.api("uc/registerStep1", c -> {
            String phone = c.str("phone");
            checkSmsCode(s, phone, c.str("code"));
            if (s.data.find("users", "mobile", phone) != null) {
                throw new ReplacementServer.Fail(1, "该手机号已注册");
            }
            String key = java.util.UUID.randomUUID().toString();
            JsonObject pending = new JsonObject();
            pending.addProperty("phone", phone);
            pending.addProperty("password", c.str("password"));
            state(s, "pendingRegistrations").add(key, pending);
            JsonObject result = new JsonObject();
            result.addProperty("to", key);
            return result;
        });
        s.api("uc/registerStep2", c -> {
            JsonObject pending = state(s, "pendingRegistrations").getAsJsonObject(c.str("to"));
            if (pending == null) {
                throw new ReplacementServer.Fail(1, "注册已失效，请重新注册");
            }
            JsonObject instance = s.data.find("instances", "organizationAuthCode", c.str("code"));
            if (instance == null) {
                throw new ReplacementServer.Fail(1, "机构码错误");
            }
            String phone = pending.get("phone").getAsString();
            JsonObject user = newUser(s, phone, c.opt("name", phone), pending.get("password").getAsString(), instance.get("id").getAsInt());
            state(s, "pendingRegistrations").remove(c.str("to"));
            return s.data.instanceModel(instance, user, s.data.issueToken(user.get("userId").getAsInt()));
        });
        s.api("uc/changePassword", c -> {
            String phone = c.str("to");
            checkSmsCode(s, phone, c.str("form"));
            JsonObject user = s.data.find("users", "mobile", phone);
            if (user == null) {
                throw new ReplacementServer.Fail(1, "该手机号没有注册");
            }
            user.addProperty("password", c.str("password"));
            return s.data.instanceModel(s.data.instance(user.get("instanceId").getAsInt()), user, s.data.issueToken(user.get("userId").getAsInt()));
        });
        s.api("org/thirdPartyList", c -> {
            JsonArray units = new JsonArray();
            for (JsonElement unit : s.data.list("thirdParty")) {
                JsonObject shown = new JsonObject();
                shown.add("instanceName", unit.getAsJsonObject().get("instanceName"));
                shown.add("loginType", unit.getAsJsonObject().get("loginType"));
                units.add(shown);
            }
            return units;
        });
        s.api("api/instanceLogin", c -> {
            JsonObject unit = s.data.find("thirdParty", "loginType", c.str("loginType"));
            if (unit != null) {
                for (JsonElement account : unit.getAsJsonArray("accounts")) {
                    JsonObject a = account.getAsJsonObject();
                    if (a.get("name").getAsString().equals(c.str("name")) && a.get("password").getAsString().equals(c.str("password"))) {
                        JsonObject user = s.data.find("users", "userId", a.get("userId").getAsInt());
                        return s.data.instanceModel(s.data.instance(user.get("instanceId").getAsInt()), user,
                                s.data.issueToken(user.get("userId").getAsInt()));
                    }
                }
            }
            throw new ReplacementServer.Fail(1, "帐号或密码错误");
        });
    }

    /** Changing the organisation of a signed-in person (by auth code), with its history and department. */
    static void registerOrgChange(ReplacementServer s) {
        s.api("uc/orgUserAuthList", c -> {
            JsonObject user = s.data.userByToken(c.str("token"));
            JsonArray list = new JsonArray();
            for (JsonElement id : history(user)) {
                JsonObject instance = s.data.instance(id.getAsInt());
                JsonObject entry = new JsonObject();
                entry.add("organizationName", instance.get("instanceName"));
                entry.add("organizationAuthCode", instance.get("organizationAuthCode"));
                entry.addProperty("currentlyOrgUser", id.getAsInt() == user.get("instanceId").getAsInt());
                list.add(entry);
            }
            return list;
        });
        ReplacementServer.Api rebind = c -> {
            if (!c.fields.containsKey("authCode")) {
                // an organisation account's reader binds an existing phone account to that organisation
                checkSmsCode(s, c.str("phone"), c.str("code"));
                JsonObject instance = orgAccount(s, c.str("orgUserId"));
                JsonObject user = s.data.find("users", "mobile", c.str("phone"));
                user.addProperty("instanceId", instance.get("id").getAsInt());
                user.addProperty("departId", 0);
                return s.data.instanceModel(instance, user, s.data.issueToken(user.get("userId").getAsInt()));
            }
            JsonObject user = s.data.userByToken(c.str("token"));
            JsonObject instance = s.data.find("instances", "organizationAuthCode", c.str("authCode"));
            if (instance == null) {
                throw new ReplacementServer.Fail(1, "机构码错误");
            }
            if (instance.get("isExpire").getAsInt() == 1) {
                throw new ReplacementServer.Fail(1, "当前机构已过期,请联系管理员");
            }
            int departId = c.fields.containsKey("instanceId") ? c.integer("instanceId") : 0;
            if (departId == 0 && needsDepartment(instance)) {
                throw new ReplacementServer.Fail(1, "请选择所属部门");
            }
            user.addProperty("instanceId", instance.get("id").getAsInt());
            user.addProperty("departId", departId);
            if (!history(user).contains(instance.get("id"))) {
                history(user).add(instance.get("id"));
            }
            return s.data.instanceModel(instance, user, c.str("token"));
        };
        s.api("uc/reBindingOrg", rebind);
        s.api("uc/reBinding", rebind);
    }

    /** The organisation whose organisation account has this id; an expired one refuses. */
    static JsonObject orgAccount(ReplacementServer s, String orgUserId) {
        JsonObject instance = s.data.find("instances", "orgUserId", orgUserId);
        if (instance == null) {
            throw new ReplacementServer.Fail(1, "机构帐号不存在");
        }
        if (instance.get("isExpire").getAsInt() == 1) {
            throw new ReplacementServer.Fail(2, "当前机构已过期,请联系管理员");
        }
        return instance;
    }

    /** The organisations a person has been bound to (the current one first when there is no history yet). */
    static JsonArray history(JsonObject user) {
        if (!user.has("orgHistory")) {
            JsonArray history = new JsonArray();
            history.add(user.get("instanceId"));
            user.add("orgHistory", history);
        }
        return user.getAsJsonArray("orgHistory");
    }

    static boolean needsDepartment(JsonObject instance) {
        for (JsonElement operation : instance.getAsJsonArray("operationList")) {
            if ("departneed".equals(operation.getAsJsonObject().get("right").getAsString())) {
                return operation.getAsJsonObject().get("value").getAsInt() == 1;
            }
        }
        return false;
    }

    /** A JSON object kept in the data for the server's own state (reset with the data). */
    static JsonObject state(ReplacementServer s, String name) {
        if (!s.data.root.has(name)) {
            s.data.root.add(name, new JsonObject());
        }
        return s.data.root.getAsJsonObject(name);
    }

    /** The SMS codes last sent, by phone. */
    static JsonObject smsCodes(ReplacementServer s) {
        return state(s, "smsCodes");
    }

    static void checkSmsCode(ReplacementServer s, String phone, String code) {
        if (!smsCodes(s).has(phone) || !smsCodes(s).get(phone).getAsString().equals(code)) {
            throw new ReplacementServer.Fail(1, "验证码错误");
        }
    }

    static JsonObject newUser(ReplacementServer s, String phone, String name, String password, int instanceId) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", 1001 + s.data.list("users").size());
        user.addProperty("userName", phone);
        user.addProperty("nickname", name.isEmpty() ? phone : name);
        user.addProperty("mobile", phone);
        user.addProperty("password", password);
        user.addProperty("avatar", "");
        user.addProperty("departId", 0);
        user.addProperty("instanceId", instanceId);
        user.add("tags", ReplacementServer.GSON.fromJson("{\"custom\":[],\"cktag\":[]}", JsonObject.class));
        s.data.list("users").add(user);
        return user;
    }

    /** The entries of the named list that belong to this instance. */
    static JsonArray perInstance(ReplacementServer s, String list, int instanceId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : s.data.list(list)) {
            if (element.getAsJsonObject().get("instanceId").getAsInt() == instanceId) {
                result.add(element);
            }
        }
        return result;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
