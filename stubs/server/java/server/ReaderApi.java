// Replacement server: the readers' calls: notes and bookmarks of a user in an EPUB issue, the reading
// position, the right to read an issue, and the audio album of an issue.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

class ReaderApi {

    static void register(ReplacementServer s) {
        s.api("note/list", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            JsonArray notes = new JsonArray();
            for (JsonElement element : s.data.list("notes")) {
                JsonObject note = element.getAsJsonObject();
                if (note.get("userId").getAsInt() == userId && same(note, c, "resourceType") && same(note, c, "issueId")
                        && same(note, c, "type")) {
                    notes.add(note);
                }
            }
            return notes;
        });
        s.api("note/add", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            if (s.data.find("issues", "issueId", c.str("issueId")) == null) {
                throw new ReplacementServer.Fail(1, "资源不存在");
            }
            JsonObject note = new JsonObject();
            note.addProperty("id", String.valueOf(nextId(s)));
            note.addProperty("userId", userId);
            for (String field : new String[]{"resourceType", "resourceId", "issueId", "format", "type", "chapterTitle",
                    "sentenceTitle", "note", "location"}) {
                note.addProperty(field, c.opt(field, ""));
            }
            s.data.list("notes").add(note);
            return note;
        });
        s.api("note/update", c -> {
            JsonObject note = own(s, c);
            note.addProperty("note", c.str("note"));
            return note;
        });
        s.api("note/delete", c -> {
            JsonObject note = own(s, c);
            s.data.list("notes").remove(note);
            return note;
        });
        s.api("note/readPosition", c -> {
            int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
            JsonObject position = new JsonObject();
            position.addProperty("userId", userId);
            position.addProperty("issueId", c.str("issueId"));
            position.addProperty("chapterId", c.str("chapterId"));
            position.addProperty("sentenceId", c.str("sentenceId"));
            if (!s.data.root.has("readPositions")) {
                s.data.root.add("readPositions", new JsonArray());
            }
            for (Iterator<JsonElement> it = s.data.list("readPositions").iterator(); it.hasNext(); ) {
                JsonObject old = it.next().getAsJsonObject();
                if (old.get("userId").getAsInt() == userId && old.get("issueId").getAsString().equals(c.str("issueId"))) {
                    it.remove();
                }
            }
            s.data.list("readPositions").add(position);
            return new JsonObject();
        });
        // The right to read: the issue exists and the reader's organisation (the default one for a
        // guest) has not expired.
        s.api("resource/validate", c -> {
            JsonObject issue = s.data.find("issues", "issueId", c.str("issueId"));
            if (issue == null) {
                throw new ReplacementServer.Fail(1, "资源不存在");
            }
            JsonObject user = s.data.find("users", "userId", c.str("userId"));
            JsonObject instance = s.data.instance(user == null ? 17483 : user.get("instanceId").getAsInt());
            if (instance.get("isExpire").getAsInt() != 0) {
                throw new ReplacementServer.Fail(1, "机构授权已过期，无法阅读");
            }
            JsonObject valid = new JsonObject();
            valid.add("resourceType", issue.get("resourceType"));
            valid.add("resourceId", issue.get("resourceId"));
            valid.add("issueId", issue.get("issueId"));
            return valid;
        });
        s.api("voice/resource_to_album", c -> {
            for (JsonElement element : s.data.list("albums")) {
                JsonObject album = element.getAsJsonObject();
                if (album.getAsJsonObject("refer").get("issue_id").getAsString().equals(c.str("issueId"))) {
                    return album;
                }
            }
            throw new ReplacementServer.Fail(1, "暂无音频");
        });
    }

    private static boolean same(JsonObject note, ReplacementServer.Call c, String field) {
        return note.get(field).getAsString().equals(c.str(field));
    }

    /** The caller's own note named by the field id. */
    private static JsonObject own(ReplacementServer s, ReplacementServer.Call c) {
        int userId = s.data.userByToken(c.str("token")).get("userId").getAsInt();
        JsonObject note = s.data.find("notes", "id", c.str("id"));
        if (note == null || note.get("userId").getAsInt() != userId) {
            throw new ReplacementServer.Fail(1, "笔记不存在");
        }
        return note;
    }

    private static int nextId(ReplacementServer s) {
        int id = 0;
        for (JsonElement element : s.data.list("notes")) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        }
        return id + 1;
    }
}
