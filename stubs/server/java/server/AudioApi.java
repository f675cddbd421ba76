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
        s.files("audio", path -> path.endsWith(".mp3") ? new Object[]{silence(), "audio/mpeg"} : null);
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
