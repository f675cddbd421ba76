/*
 * Carries a speech configuration across a Parcel. The parcel constructor reads the five fields in
 * exactly the order writeToParcel writes them, and CREATOR is what Android calls to rebuild the
 * object on the receiving side.
 */
package cn.com.teldadex.tts;

import android.os.Parcel;
import android.os.Parcelable;

// One text-to-speech configuration of the organisation (voice service and its defaults).
public class TTSConfig implements Parcelable {

    private String provider;
    // voice (speaker) of the provider
    private String per;
    private int defVol;
    private int defSpd;
    // longest text piece sent in one request
    private int maxWords;

    public TTSConfig() {
    }

    /**
     * Read order must mirror writeToParcel: two strings, then three ints. Adding or reordering a
     * field means changing both methods together, or values shift into the wrong fields.
     */
    protected TTSConfig(Parcel in) {
        provider = in.readString();
        per = in.readString();
        defVol = in.readInt();
        defSpd = in.readInt();
        maxWords = in.readInt();
    }

    public String getProvider() {
        return provider;
    }

    public String getPer() {
        return per;
    }

    public int getDefVol() {
        return defVol;
    }

    public int getDefSpd() {
        return defSpd;
    }

    public int getMaxWords() {
        return maxWords;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(per);
        dest.writeInt(defVol);
        dest.writeInt(defSpd);
        dest.writeInt(maxWords);
    }

    public static final Creator<TTSConfig> CREATOR = new Creator<TTSConfig>() {
        @Override
        public TTSConfig createFromParcel(Parcel in) {
            return new TTSConfig(in);
        }

        @Override
        public TTSConfig[] newArray(int size) {
            return new TTSConfig[size];
        }
    };
}
