// Replacement server: the speech synthesis of the reader's online voices (SpeakerService): for a
// voice of the organisations' list, a tone in MPEG audio as long as reading the text takes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

class SpeechApi {
    /** MPEG-1 layer I, mono, 32 kHz, 32 kbit/s: 48-byte frames of 384 samples, 12 ms each. */
    private static final int FRAME = 48;
    private static final int FRAME_MS = 12;

    static void register(ReplacementServer s) {
        s.api("speech/synthesis", c -> {
            s.data.instance(c.integer("instanceId"));
            JsonArray voices = s.data.list("ttsVoices");
            int voice = -1;
            for (int i = 0; i < voices.size(); i++) {
                JsonObject v = voices.get(i).getAsJsonObject();
                if (v.get("provider").getAsString().equals(c.str("provider")) && v.get("per").getAsString().equals(c.str("per"))) {
                    voice = i;
                }
            }
            if (voice < 0) {
                throw new ReplacementServer.Fail(404, "no such voice");
            }
            // a quarter of a second a character at the usual speed 5
            int millis = c.str("text").length() * 1500 / (c.integer("spd") + 1);
            byte[] frame = frame(1 + voice);
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            for (int i = 0; i < Math.max(1, millis / FRAME_MS); i++) {
                audio.write(frame, 0, FRAME);
            }
            return new ReplacementServer.Bytes(audio.toByteArray(), "audio/mpeg");
        });
    }

    /** One frame whose only sound is a tone in the subband (band 1: 750 Hz, each voice one band higher). */
    private static byte[] frame(int band) {
        byte[] frame = new byte[FRAME];
        // sync, MPEG-1, layer I, no CRC; 32 kbit/s, 32 kHz; mono
        int pos = put(frame, 0, 0xFFFF18C0, 32);
        for (int b = 0; b < 32; b++) {
            pos = put(frame, pos, b == band ? 3 : 0, 4); // 4-bit samples in the one band
        }
        pos = put(frame, pos, 6, 6); // scale factor 0.5
        for (int i = 0; i < 12; i++) {
            // +max, 0, -max, 0: a quarter of the subband rate, the middle of the band
            pos = put(frame, pos, new int[]{14, 7, 0, 7}[i % 4], 4);
        }
        return frame;
    }

    private static int put(byte[] out, int pos, int value, int bits) {
        for (int i = bits - 1; i >= 0; i--, pos++) {
            if (((value >>> i) & 1) != 0) {
                out[pos >> 3] |= 0x80 >> (pos & 7);
            }
        }
        return pos;
    }
}
