// Replacement server: the cloud-log service that LogService uploads the buffered behaviour log to,
// the feedback service that the umeng feedback stand-in posts each message to,
// and the image hosts (covers and page images, drawn here: one colour per issue, a white band at the foot of covers and the head of pages).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class SharedApi {
    /** jpage{n}/{resourceId}/{resourceId}-{issueId}/cover_small.jpg or .../{page key}_big.jpg */
    private static final Pattern IMAGE = Pattern.compile("jpage\\w*/(\\w+)/\\1-(\\w+)/(cover_small|\\w+_big)\\.jpg");
    /** epub{html}/{resourceId}/{resourceId}-{issueId}/cover_small.jpg on the EPUB host */
    private static final Pattern EPUB_COVER = Pattern.compile("epub\\w*/(\\w+)/\\1-(\\w+)/(cover_small)\\.jpg");

    static void register(ReplacementServer s) {
        s.files("img1-qn", path -> {
            Matcher m = IMAGE.matcher(path);
            return m.matches() ? new Object[]{draw(m.group(2), m.group(3)), "image/jpeg"} : null;
        });
        s.files("epub", path -> {
            Matcher m = EPUB_COVER.matcher(path);
            return m.matches() ? new Object[]{draw(m.group(2), m.group(3)), "image/jpeg"} : null;
        });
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
        s.api("feedback", c -> {
            JsonObject message = ReplacementServer.GSON.fromJson(new String(c.body, StandardCharsets.UTF_8), JsonObject.class);
            if (!s.data.root.has("feedback")) {
                s.data.root.add("feedback", new JsonArray());
            }
            s.data.list("feedback").add(message);
            return new ReplacementServer.Raw(new JsonObject());
        });
    }

    /**
     * Covers and page images here are not stored pictures as a real image host serves; each is a
     * 120 by 160 JPEG drawn on request. It is filled with one hue taken from the low 8 bits of the
     * issue id's hash, plus a 40-pixel white band at the foot for names starting with "cover"
     * (rows 120 to 160) or at the head for any other name.
     */
    static byte[] draw(String issueId, String name) {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((issueId.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.WHITE);
        g.fillRect(0, name.startsWith("cover") ? 120 : 0, 120, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
