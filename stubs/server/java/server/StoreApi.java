// Replacement server: the stores (categories of an organisation's libraries and their issues, the
// subscription recommendation, products, videos), the user's info flags and the H5 store page.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class StoreApi {
    /** Issues a store page holds when the app asks for no page size. */
    static final int PAGE_SIZE = 60;

    static void register(ReplacementServer s) {
        s.api("resource/categoryList", c -> {
            int libraryId = Integer.parseInt(c.str("libraryId"));
            boolean ownLibrary = false;
            for (JsonElement library : s.data.instance(Integer.parseInt(c.str("instanceId"))).getAsJsonArray("libraryList")) {
                ownLibrary |= library.getAsJsonObject().get("id").getAsInt() == libraryId;
            }
            if (!ownLibrary) {
                throw new ReplacementServer.Fail(1, "书城不存在");
            }
            JsonArray categories = new JsonArray();
            for (JsonElement category : s.data.list("categories")) {
                if (category.getAsJsonObject().get("libraryId").getAsInt() == libraryId) {
                    categories.add(category);
                }
            }
            return categories;
        });
        s.api("resource/categoryIssues", c -> {
            List<JsonObject> issues = issues(s, c);
            int size = c.integer("pageSize") > 0 ? c.integer("pageSize") : PAGE_SIZE;
            JsonArray page = new JsonArray();
            for (int i = (c.integer("page") - 1) * size; i >= 0 && i < issues.size() && page.size() < size; i++) {
                page.add(issues.get(i));
            }
            return page;
        });
        s.api("resource/categoryIssuesCount", c -> {
            JsonObject count = new JsonObject();
            count.addProperty("totalNum", issues(s, c).size());
            return count;
        });
        s.api("org/subscribeRecommend", c -> {
            s.data.instance(c.integer("instanceId"));
            JsonArray issues = new JsonArray();
            JsonObject recommend = s.data.find("recommends", "instanceId", c.integer("instanceId"));
            for (JsonElement id : recommend == null ? new JsonArray() : recommend.getAsJsonArray("issueIds")) {
                JsonObject issue = s.data.find("issues", "issueId", id.getAsString()).deepCopy();
                issue.addProperty("isChecked", 0);
                issues.add(issue);
            }
            return issues;
        });
        s.api("uc/resetUserInfo", c -> {
            JsonObject user = s.data.userByToken(c.str("token"));
            for (String field : new String[]{"subscribeFlag", "avatar"}) {
                if (c.fields.containsKey(field)) {
                    user.addProperty(field, c.str(field));
                }
            }
            return new JsonObject();
        });
        s.api("org/productList", c -> {
            JsonArray products = new JsonArray();
            for (JsonElement element : s.data.list("products")) {
                JsonObject product = element.getAsJsonObject();
                if (product.get("instanceId").getAsInt() == c.integer("instanceId")) {
                    JsonObject answer = new JsonObject();
                    answer.add("productId", product.get("productId"));
                    answer.add("instanceId", product.get("productInstanceId"));
                    products.add(answer);
                }
            }
            return products;
        });
        s.api("ThirdResource.xuekeMagazineList", c -> {
            JsonArray videos = new JsonArray();
            for (JsonElement video : s.data.list("videos")) {
                if (video.getAsJsonObject().get("resourceId").getAsString().equals(c.str("resourceId"))) {
                    videos.add(video);
                }
            }
            return videos;
        });
        // The H5 store page, one for all its addresses: its script shows the part that the address's
        // #route names. The featured part (no route) holds the newest issue of each resource of the
        // instance's libraries and their web resources; each web library of the instance (article,
        // topic, answer) has a part with its own web resources. A tap asks the app to open the issue
        // or the web page.
        s.files("wk5", path -> {
            JsonArray libraries = s.data.instance(Integer.parseInt(s.query.get("id"))).getAsJsonArray("libraryList");
            List<Integer> ids = new ArrayList<>();
            for (JsonElement library : libraries) {
                ids.add(library.getAsJsonObject().get("id").getAsInt());
            }
            Set<JsonElement> resources = new HashSet<>();
            for (JsonElement category : s.data.list("categories")) {
                if (ids.contains(category.getAsJsonObject().get("libraryId").getAsInt())) {
                    category.getAsJsonObject().getAsJsonArray("resourceIds").forEach(resources::add);
                }
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><div data-route=\"\">");
            for (JsonElement element : s.data.list("issues")) {
                JsonObject issue = element.getAsJsonObject();
                if (resources.remove(issue.get("resourceId"))) {
                    line(html, "openIssue", issue, issue.get("resourceName").getAsString() + " " + issue.get("issueName").getAsString());
                }
            }
            webResources(s, html, ids);
            for (JsonElement element : libraries) {
                JsonObject library = element.getAsJsonObject();
                int type = library.get("type").getAsInt();
                if (type == 4 || type == 5 || type == 7 || type == 13) {
                    html.append("</div><div data-route=\"").append(type == 5 ? "/topic/" : type == 13 ? "/answer" : "/article/" + library.get("id")).append("\">");
                    webResources(s, html, Collections.singletonList(library.get("id").getAsInt()));
                }
            }
            html.append("</div><script>var route = location.hash.replace(/^#/, '');\ndocument.querySelectorAll('[data-route]')"
                    + ".forEach(function (part) { part.hidden = part.dataset.route != route; });</script></body></html>");
            return new Object[]{html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"};
        });
    }

    /** The lines of the web resources of these libraries: each opens its page. */
    private static void webResources(ReplacementServer s, StringBuilder html, List<Integer> libraryIds) {
        for (JsonElement element : s.data.list("webResources")) {
            JsonObject resource = element.getAsJsonObject();
            if (libraryIds.contains(resource.get("libraryId").getAsInt())) {
                JsonObject page = new JsonObject();
                page.addProperty("url", s.baseUrl() + "/bizcache7n/" + resource.get("url").getAsString());
                page.add("title", resource.get("title"));
                line(html, "openUrl", page, resource.get("title").getAsString());
            }
        }
    }

    /** A line of the H5 page that sends the app a message of this type when tapped. */
    private static void line(StringBuilder html, String type, JsonObject data, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        html.append("<p data-message='").append(message.toString().replace("&", "&amp;").replace("'", "&#39;"))
                .append("' onclick='nativeApp.send(this.dataset.message)'>").append(text).append("</p>");
    }

    /** The issues of a category of the instance's library (its resources' issues, newest first). */
    static List<JsonObject> issues(ReplacementServer s, ReplacementServer.Call c) {
        s.data.instance(Integer.parseInt(c.str("instanceId")));
        JsonObject category = category(s.data.list("categories"), c.str("categoryId"));
        if (category == null) {
            throw new ReplacementServer.Fail(1, "分类不存在");
        }
        List<JsonObject> issues = new ArrayList<>();
        for (JsonElement element : s.data.list("issues")) {
            JsonObject issue = element.getAsJsonObject();
            if (category.getAsJsonArray("resourceIds").contains(issue.get("resourceId"))) {
                issues.add(issue);
            }
        }
        issues.sort((a, b) -> b.get("issueId").getAsString().compareTo(a.get("issueId").getAsString()));
        return issues;
    }

    private static JsonObject category(JsonArray categories, String id) {
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("id").getAsString().equals(id)) {
                return category;
            }
            JsonObject sublevel = category.has("sublevels") ? category(category.getAsJsonArray("sublevels"), id) : null;
            if (sublevel != null) {
                return sublevel;
            }
        }
        return null;
    }
}
