// Replacement server: the middle-version screens' dot-method calls (stores, search, login of the
// older version) and the organisation logo; where a call does the job of a REST path it reads the
// same data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

class MiddleApi {
    /**
     * The location service answers every path with the same fixed ipLocation entry from the data,
     * whichever device asks, while the public service's answer depends on the address it looks up.
     */
    static void register(ReplacementServer s) {
        // The IP location service the province search asks where the device is.
        s.files("int.dpool.sina.com.cn", path -> new Object[]{
                s.data.root.get("ipLocation").toString().getBytes(StandardCharsets.UTF_8), "application/json"});
        s.api("Resource.categoryList", c -> {
            JsonArray categories = new JsonArray();
            for (JsonElement category : s.data.list("categories")) {
                if (category.getAsJsonObject().get("libraryId").getAsString().equals(c.str("libraryId"))) {
                    categories.add(category);
                }
            }
            return categories;
        });
        // Page 0 asks for all the category's issues.
        s.api("Resource.categoryIssues", c -> StoreApi.issues(s, c));
        s.api("Search.searchList", c -> {
            String key = c.str("keyword").trim().toLowerCase();
            JsonArray hits = new JsonArray();
            for (JsonElement e : s.data.list("issues")) {
                JsonObject issue = e.getAsJsonObject();
                if (!key.isEmpty() && issue.get("resourceType").getAsInt() == c.integer("resourceType")
                        && (issue.get("resourceName") + " " + issue.get("issueName")).toLowerCase().contains(key)) {
                    hits.add(issue);
                }
            }
            return hits;
        });
        // One keyword over all types, one list per type.
        s.api("Search.main", c -> {
            String key = c.str("keyword").trim().toLowerCase();
            String[] lists = {"magazines", "papers", "books", "", "audioresourceids"};
            JsonObject result = new JsonObject();
            for (String list : lists) {
                if (!list.isEmpty()) {
                    result.add(list, new JsonArray());
                }
            }
            for (JsonElement e : s.data.list("issues")) {
                JsonObject issue = e.getAsJsonObject();
                int type = issue.get("resourceType").getAsInt();
                if (!key.isEmpty() && type <= lists.length && !lists[type - 1].isEmpty()
                        && (issue.get("resourceName") + " " + issue.get("issueName")).toLowerCase().contains(key)) {
                    result.getAsJsonArray(lists[type - 1]).add(issue);
                }
            }
            return result;
        });
        s.api("User.infoAdd", c -> s.handler("uc/infoAdd").call(c));
        // The provinces that have newspapers, and the newspapers of one.
        s.api("Resource.map", c -> {
            JsonArray provinces = new JsonArray();
            for (JsonElement e : s.data.list("issues")) {
                JsonObject province = new JsonObject();
                province.add("name", e.getAsJsonObject().get("area"));
                if (e.getAsJsonObject().has("area") && !provinces.contains(province)) {
                    provinces.add(province);
                }
            }
            return provinces;
        });
        s.api("Resource.paperIssuesByArea", c -> {
            JsonArray papers = new JsonArray();
            for (JsonElement e : s.data.list("issues")) {
                if (e.getAsJsonObject().has("area") && e.getAsJsonObject().get("area").getAsString().equals(c.str("area"))) {
                    papers.add(e);
                }
            }
            return papers;
        });
        // The older login: the default organisation, SMS codes, a person (password or code), an
        // organisation account (type 3: account and password, type 7: auth code) and binding a
        // person to an organisation account.
        s.api("Organization.instanceById", c -> s.handler("api/orgInstanceInfo").call(c));
        s.api("Organization.skinCustom", c -> s.handler("org/skinCustom").call(c));
        s.api("Organization.adInfo", c -> s.handler("org/adInfo").call(c));
        s.api("User.verifyCode", c -> {
            AccountApi.smsCodes(s).addProperty(c.str("phone"), String.valueOf(100000 + new Random().nextInt(900000)));
            JsonObject expire = new JsonObject();
            expire.addProperty("expireTime", 60);
            return expire;
        });
        s.api("User.login", c -> {
            JsonObject user = s.data.find("users", "mobile", c.str("account"));
            String password = c.str("password");
            boolean code = user != null && AccountApi.smsCodes(s).has(c.str("account"))
                    && AccountApi.smsCodes(s).get(c.str("account")).getAsString().equals(password);
            if (user == null || !code && !user.get("password").getAsString().equals(password)) {
                throw new ReplacementServer.Fail(1, "手机号或密码错误");
            }
            return personLogin(s, user, s.data.issueToken(user.get("userId").getAsInt()), code ? 2 : 1);
        });
        s.api("OrganizationUser.login", c -> {
            if ("7".equals(c.str("type"))) {
                return s.handler("api/orgInstanceInfo").call(c);
            }
            for (JsonElement e : s.data.list("orgAccounts")) {
                JsonObject account = e.getAsJsonObject();
                if (account.get("account").getAsString().equals(c.str("account"))
                        && account.get("password").getAsString().equals(c.str("password"))) {
                    return s.data.instanceModel(s.data.instance(account.get("instanceId").getAsInt()), null, null);
                }
            }
            throw new ReplacementServer.Fail(1, "机构帐号或密码错误");
        });
        s.api("User.register", c -> {
            JsonObject user;
            try {
                user = s.data.userByToken(c.str("token"));
            } catch (ReplacementServer.Fail expired) {
                throw new ReplacementServer.Fail(2, "登入过期，请重新登入");
            }
            for (JsonElement e : s.data.list("orgAccounts")) {
                JsonObject account = e.getAsJsonObject();
                if (account.get("account").getAsString().equals(c.str("account"))
                        && account.get("password").getAsString().equals(c.str("password"))) {
                    user.add("instanceId", account.get("instanceId"));
                    return personLogin(s, user, c.str("token"), 1);
                }
            }
            throw new ReplacementServer.Fail(1, "机构帐号或密码错误");
        });
        s.files("bizcache7n", path -> path.startsWith("logo/")
                ? new Object[]{SharedApi.draw(path, "logo"), "image/jpeg"} : null);
    }

    /** A person's login: the session (no instance while the person has no organisation) and the user key. */
    private static JsonObject personLogin(ReplacementServer s, JsonObject user, String token, int passwordType) {
        int instanceId = user.get("instanceId").getAsInt();
        JsonObject login = s.data.instanceModel(instanceId == 0 ? null : s.data.instance(instanceId), user, token);
        login.addProperty("key", token);
        login.addProperty("passwordType", passwordType);
        return login;
    }
}
