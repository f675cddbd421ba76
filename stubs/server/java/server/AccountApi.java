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

    static void register(ReplacementServer s) {
        s.api("api/orgInstanceInfo", c -> {
            JsonObject instance = c.fields.containsKey("instanceId")
                    ? s.data.instance(c.integer("instanceId"))
                    : s.data.find("instances", "organizationAuthCode", c.str("authCode"));
            if (instance == null) {
                throw new ReplacementServer.Fail(1, "机构帐号不存在");
            }
            return s.data.instanceModel(instance, null, null);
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
            ads.add("ads", perInstance(s, "ads", c.integer("instanceId")));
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
        s.api("common/getCheckedActivity", c -> perInstance(s, "activities", c.integer("instanceId")));
        s.api("org/skinCustom", c -> {
            JsonObject skin = new JsonObject();
            String color = s.data.instance(c.integer("instanceId")).get("skinColor").isJsonNull()
                    ? null : s.data.instance(c.integer("instanceId")).get("skinColor").getAsString();
            skin.addProperty("id", color == null ? 0 : c.integer("instanceId"));
            skin.addProperty("file", color == null ? "" : s.baseUrl() + "/bizcache7n/skin/" + c.integer("instanceId") + ".json");
            return skin;
        });
        s.files("bizcache7n", path -> {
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
