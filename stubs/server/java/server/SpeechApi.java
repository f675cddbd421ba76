// Replacement server: the speech synthesis of the reader's online voices (SpeakerService): for a
// voice of the organisations' list, a tone in MP3 as long as reading the text takes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

class SpeechApi {
    /** MPEG-1 layer III, mono, 32 kHz, 32 kbit/s: 144-byte frames of 1152 samples, 36 ms each. */
    private static final int FRAME = 144;
    private static final int FRAME_MS = 36;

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
            byte[] frame = frame(13 + 2 * voice);
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            for (int i = 0; i < Math.max(1, millis / FRAME_MS); i++) {
                audio.write(frame, 0, FRAME);
            }
            return new ReplacementServer.Bytes(audio.toByteArray(), "audio/mpeg");
        });
    }

    /**
     * One frame whose only sound is one spectral line (line 2 * pair: 26 is about 730 Hz), coded
     * with Huffman table 1: a "1" for each silent pair before it, "01" and a plus sign for it.
     */
    private static byte[] frame(int pair) {
        byte[] frame = new byte[FRAME];
        // sync, MPEG-1, layer III, no CRC; 32 kbit/s, 32 kHz; mono
        int pos = put(frame, 0, 0xFFFB18C0, 32);
        pos = put(frame, pos, 0, 9 + 5 + 4); // main data begins here; private bits; scfsi
        for (int granule = 0; granule < 2; granule++) {
            pos = put(frame, pos, pair + 3, 12); // part2_3_length: the Huffman bits below
            pos = put(frame, pos, pair + 1, 9); // big_values: pairs up to the line
            pos = put(frame, pos, 200, 8); // global gain: 2^((200 - 210) / 4)
            pos = put(frame, pos, 0, 4 + 1); // no scale factors; long blocks
            pos = put(frame, pos, 0x421, 15); // table 1 in the three regions
            pos = put(frame, pos, 0, 4 + 3 + 1 + 1 + 1);
        }
        for (int granule = 0; granule < 2; granule++) {
            for (int i = 0; i < pair; i++) {
                pos = put(frame, pos, 1, 1);
            }
            pos = put(frame, pos, 0b010, 3);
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
