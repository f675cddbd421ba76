// Replacement server's data: the parsed data.json (mutable, so calls can change it) and the state
// it keeps beside it (issued tokens).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Data {
    public final JsonObject root;
    private final Map<String, Integer> tokens = new HashMap<>();

    Data(JsonObject root) {
        this.root = root;
    }

    public JsonArray list(String name) {
        return root.getAsJsonArray(name);
    }

    /** The first object of the named list whose field has this value (compared as text), or null. */
    public JsonObject find(String list, String field, Object value) {
        for (JsonElement element : list(list)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull()
                    && object.get(field).getAsString().equals(String.valueOf(value))) {
                return object;
            }
        }
        return null;
    }

    public JsonObject instance(int id) {
        JsonObject instance = find("instances", "id", id);
        if (instance == null) {
            throw new ReplacementServer.Fail(1, "机构不存在");
        }
        return instance;
    }

    public synchronized String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /**
     * The user a token was issued to. No token (an organisation account or a guest) is no login (1); an
     * unknown token is an expired login (4001), which ends the app's session.
     */
    public synchronized JsonObject userByToken(String token) {
        if (token.isEmpty()) {
            throw new ReplacementServer.Fail(1, "请先登录");
        }
        Integer userId = tokens.get(token);
        if (userId == null) {
            throw new ReplacementServer.Fail(4001, "登录已过期");
        }
        return find("users", "userId", userId);
    }

    /** The InstanceModel the app stores: instance, user (without password) and token. */
    public JsonObject instanceModel(JsonObject instance, JsonObject user, String token) {
        JsonObject model = new JsonObject();
        model.add("instanceInfo", instance);
        if (user != null) {
            JsonObject userInfo = user.deepCopy();
            userInfo.remove("password");
            model.add("userInfo", userInfo);
            model.addProperty("organizationUserId", user.get("userId").getAsInt());
        }
        model.addProperty("token", token);
        return model;
    }
}
