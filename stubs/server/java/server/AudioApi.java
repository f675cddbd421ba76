// Replacement server: the issues (episodes) of audio resources, the organisation's voice items and
// their short audio files (a few frames of silent MP3), with the addresses of this server.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AudioApi {
    /** MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417-byte frames, about 26 ms each. */
    private static final int FRAME = 417;
    private static final int FRAMES = 40;

    static void register(ReplacementServer s) {
        s.api("resource/issuesByResourceId", c -> {
            JsonArray issues = new JsonArray();
            for (JsonElement e : s.data.list("audioIssues")) {
                JsonObject issue = e.getAsJsonObject();
                if (issue.get("resourceId").getAsString().equals(c.str("resourceId"))) {
                    JsonObject copy = issue.deepCopy();
                    copy.addProperty("file", s.baseUrl() + "/audio/" + issue.get("resourceId").getAsString() + "/" + issue.get("issueId").getAsString() + ".mp3");
                    issues.add(copy);
                }
            }
            return issues;
        });
        s.api("Voice.voiceCount", c -> {
            JsonObject count = new JsonObject();
            count.addProperty("totalNum", voices(s, c.integer("instanceId")).size());
            return count;
        });
        s.api("voice/voiceList", c -> {
            JsonArray all = voices(s, c.integer("instanceId"));
            int size = c.integer("pageSize");
            JsonArray page = new JsonArray();
            for (int i = (c.integer("page") - 1) * size; i >= 0 && i < all.size() && page.size() < size; i++) {
                JsonObject voice = all.get(i).getAsJsonObject().deepCopy();
                voice.addProperty("file", s.baseUrl() + "/audio/voice/" + voice.get("id").getAsInt() + ".mp3");
                page.add(voice);
            }
            return page;
        });
        s.api("voice/album/info", c -> album(s, c.integer("albumId")));
        s.api("voice/album/units", c -> {
            JsonArray units = new JsonArray();
            for (JsonElement e : s.data.list("albumUnits")) {
                if (e.getAsJsonObject().get("albumId").getAsInt() == album(s, c.integer("albumId")).get("id").getAsInt()) {
                    units.add(e.getAsJsonObject().deepCopy());
                }
            }
            int order = Integer.parseInt(c.opt("order", "1"));
            if (order == 2) {
                JsonArray reversed = new JsonArray();
                for (int i = units.size() - 1; i >= 0; i--) {
                    reversed.add(units.get(i));
                }
                units = reversed;
            }
            int size = c.integer("pageSize");
            int page = c.integer("page");
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < units.size() && list.size() < size; i++) {
                list.add(units.get(i));
            }
            JsonObject info = new JsonObject();
            info.addProperty("total", units.size());
            info.addProperty("current_page", page);
            info.addProperty("last_page", Math.max(1, (units.size() + size - 1) / size));
            info.addProperty("order", order);
            info.add("list", list);
            return info;
        });
        s.files("audio", path -> path.endsWith(".mp3") ? new Object[]{silence(), "audio/mpeg"} : null);
        s.files("epub", path -> {
            JsonObject unit = path.matches("article/\\d+\\.html") ? article(s, path.replaceAll("\\D", "")) : null;
            return unit == null ? null : new Object[]{("<html><body><h3>" + unit.get("title").getAsString() + "</h3>"
                    + unit.get("text").getAsString() + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8"};
        });
    }

    private static JsonObject album(ReplacementServer s, int albumId) {
        JsonObject album = s.data.find("albums", "id", albumId);
        if (album == null) {
            throw new ReplacementServer.Fail(1, "专辑不存在");
        }
        return album;
    }

    private static JsonObject article(ReplacementServer s, String articleId) {
        for (JsonElement e : s.data.list("albumUnits")) {
            if (e.getAsJsonObject().getAsJsonObject("refer").get("article_id").getAsString().equals(articleId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray voices(ReplacementServer s, int instanceId) {
        JsonArray voices = new JsonArray();
        for (JsonElement e : s.data.list("voices")) {
            if (e.getAsJsonObject().get("instanceId").getAsInt() == instanceId) {
                voices.add(e);
            }
        }
        return voices;
    }

    private static byte[] silence() {
        byte[] bytes = new byte[FRAME * FRAMES];
        for (int i = 0; i < FRAMES; i++) {
            bytes[i * FRAME] = (byte) 0xFF;
            bytes[i * FRAME + 1] = (byte) 0xFB;
            bytes[i * FRAME + 2] = (byte) 0x90;
            bytes[i * FRAME + 3] = (byte) 0xC4;
        }
        return bytes;
    }
}
