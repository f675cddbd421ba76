// Replacement server: keyword search over the issues and their articles, scanned codes, pushed
// messages and the issue a message points at (Search, Scan, uc/message*, resource/resourcesById).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SearchApi {
    static void register(ReplacementServer s) {
        s.api("Search.searchV3", c -> {
            int resType = c.integer("resType");
            int searchType = c.integer("searchType");
            String key = c.str("keyword").trim();
            int pageSize = c.integer("pageSize");
            int page = c.integer("page");
            if (key.isEmpty()) {
                throw new ReplacementServer.Fail(1, "请输入关键字");
            }
            JsonArray hits = new JsonArray();
            for (JsonElement e : s.data.list("issues")) {
                JsonObject issue = e.getAsJsonObject();
                if (issue.get("resourceType").getAsInt() != resType) {
                    continue;
                }
                if (searchType == 1 && (has(issue, "resourceName", key) || has(issue, "issueName", key))) {
                    hits.add(hit(issue, null, ""));
                } else if (searchType == 4 && has(issue, "owner", key)) {
                    hits.add(hit(issue, null, issue.get("owner").getAsString()));
                } else if (searchType == 2 || searchType == 3) {
                    for (JsonElement a : s.data.list("articles")) {
                        JsonObject article = a.getAsJsonObject();
                        if (article.get("issueId").equals(issue.get("issueId"))
                                && has(article, searchType == 2 ? "title" : "context", key)) {
                            hits.add(hit(issue, article, searchType == 3 ? article.get("context").getAsString() : ""));
                        }
                    }
                }
            }
            JsonArray pageHits = new JsonArray();
            for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(hits.size(), page * pageSize); i++) {
                pageHits.add(hits.get(i));
            }
            return pageHits;
        });
        s.api("Scan.analyze", c -> {
            JsonObject code = s.data.find("scanCodes", "qrid", c.str("qrid"));
            if (code == null) {
                throw new ReplacementServer.Fail(1, "二维码无效");
            }
            JsonArray issues = new JsonArray();
            issues.add(s.data.find("issues", "issueId", code.get("issueId").getAsString()));
            return issues;
        });
        s.api("resource/resourcesById", c -> {
            for (JsonElement e : s.data.list("issues")) {
                JsonObject issue = e.getAsJsonObject();
                if (issue.get("resourceId").getAsString().equals(c.str("resourceId"))
                        && issue.get("resourceType").getAsInt() == c.integer("resourceType")) {
                    return issue;
                }
            }
            throw new ReplacementServer.Fail(1, "资源不存在");
        });
        s.api("uc/messageList", c -> {
            JsonArray messages = new JsonArray();
            for (JsonElement e : s.data.list("messages")) {
                JsonObject message = e.getAsJsonObject().deepCopy();
                message.addProperty("status", read(s, c.integer("userId"), message.get("id").getAsInt()) ? 0 : 1);
                messages.add(message);
            }
            return messages;
        });
        s.api("uc/messageRead", c -> {
            int userId = c.integer("userId");
            for (String id : c.str("messageIds").split(",")) {
                if (!id.trim().isEmpty() && !read(s, userId, Integer.parseInt(id.trim()))) {
                    JsonObject record = new JsonObject();
                    record.addProperty("userId", userId);
                    record.addProperty("id", Integer.parseInt(id.trim()));
                    s.data.list("messageReads").add(record);
                }
            }
            return new JsonObject();
        });
    }

    private static boolean has(JsonObject object, String field, String key) {
        return object.has(field) && !object.get(field).isJsonNull()
                && object.get(field).getAsString().toLowerCase().contains(key.toLowerCase());
    }

    private static JsonObject hit(JsonObject issue, JsonObject article, String context) {
        JsonObject hit = new JsonObject();
        hit.add("resourceType", issue.get("resourceType"));
        hit.addProperty("format", article == null ? 0 : article.get("format").getAsInt());
        hit.add("resourceName", issue.get("resourceName"));
        hit.addProperty("title", article == null ? "" : article.get("title").getAsString());
        hit.addProperty("context", context);
        hit.addProperty("pageInfo", article == null ? 0 : article.get("page").getAsInt());
        hit.add("issueInfo", issue);
        return hit;
    }

    private static boolean read(ReplacementServer s, int userId, int id) {
        for (JsonElement e : s.data.list("messageReads")) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("userId").getAsInt() == userId && record.get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }
}
