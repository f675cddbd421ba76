// Replacement server: the middle-version screens' dot-method calls (stores, search, login of the
// older version) and the organisation logo; where a call does the job of a REST path it reads the
// same data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MiddleApi {
    static void register(ReplacementServer s) {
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
        s.api("User.infoAdd", c -> s.handler("uc/infoAdd").call(c));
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
        s.files("bizcache7n", path -> path.startsWith("logo/")
                ? new Object[]{SharedApi.draw(path, "logo"), "image/jpeg"} : null);
    }
}
