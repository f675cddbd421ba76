// Replacement server: the cloud-log service that LogService uploads the buffered behaviour log to.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class SharedApi {
    static void register(ReplacementServer s) {
        for (String store : new String[]{"webclient/shards/lb", "time_log/track"}) {
            s.api("logstores/" + store, c -> {
                JsonObject group = ReplacementServer.GSON.fromJson(new String(c.body, StandardCharsets.UTF_8), JsonObject.class);
                if (group == null || !group.has("__logs__")) {
                    throw new ReplacementServer.Fail(400, "bad log group");
                }
                JsonObject received = s.data.root.has("cloudLogs") ? s.data.root.getAsJsonObject("cloudLogs") : new JsonObject();
                s.data.root.add("cloudLogs", received);
                JsonArray logs = received.has(store) ? received.getAsJsonArray(store) : new JsonArray();
                logs.addAll(group.getAsJsonArray("__logs__"));
                received.add(store, logs);
                return new ReplacementServer.Raw(new JsonObject());
            });
        }
    }
}
