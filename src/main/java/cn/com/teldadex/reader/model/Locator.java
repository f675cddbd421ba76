/*
 * Models a locator as href, type and title strings, a Locations record of fragment, position and
 * two progression values, and an optional Text made of three HTContext values, each holding text,
 * a sentence id and an offset. Each of these types converts itself to and from an Android Parcel
 * and to and from a JSONObject through fromJSON and toJSON. Each Parcel constructor must read
 * fields in the same order its writeToParcel writes them. Nested types are written with
 * writeParcelable so their own CREATORs rebuild them. Locator equality depends on href and Text
 * only.
 */
package cn.com.teldadex.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import cn.com.teldadex.g.b.JsonSerializable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Locator implements Parcelable, Cloneable, JsonSerializable {
    /**
     * Android calls CREATOR to rebuild instances written by writeToParcel; createFromParcel hands
     * the parcel to the protected constructor, which reads the fields back.
     */
    public static final Parcelable.Creator<Locator> CREATOR = new Parcelable.Creator<Locator>() {

        @Override
        public Locator createFromParcel(Parcel source) {
            return new Locator(source);
        }

        @Override
        public Locator[] newArray(int size) {
            return new Locator[size];
        }
    };

    private String href;
    private String type;
    private String title;

    /**
     * After fromJSON this is never null, because Locations.fromJSON returns an empty record for a
     * missing key; the no-arg constructor and the setter can leave it null, and toJSON then leaves
     * the key out.
     */
    private Locations locations;

    /**
     * May be null, since Text.fromJSON returns null when the text key is absent; toJSON skips it
     * and writeParcelable writes a null marker that readParcelable turns back into null.
     */
    private Text text;


    public Locator() {

    }

    public Locator(String href, String type, String title, Locations locations, Text text) {
        this.href = href;
        this.type = type;
        this.title = title;
        this.locations = locations;
        this.text = text;
    }

    /**
     * Reads three strings, then Locations, then Text, the exact order writeToParcel uses; changing
     * one side without the other misreads every later field.
     */
    protected Locator(Parcel in) {
        href = in.readString();
        type = in.readString();
        title = in.readString();
        locations = in.readParcelable(Locations.class.getClassLoader());
        text = in.readParcelable(Text.class.getClassLoader());
    }

    /**
     * json must not be null. A missing string key comes back as "" rather than null, so a Locator
     * with a null title comes back from a JSON round trip with an empty title.
     */
    public static Locator fromJSON(JSONObject json) {
        String href = json.optString("href");
        String type = json.optString("type");
        String title = json.optString("title");
        JSONObject locationsJson = json.optJSONObject("locations");
        JSONObject textJson = json.optJSONObject("text");
        // Locations is always built, even from a null object, while Text stays null when the text
        // key is absent.
        return new Locator(href, type, title, Locations.fromJSON(locationsJson), Text.fromJSON(textJson));
    }


    @NonNull
    @Override
    public Locator clone() throws CloneNotSupportedException {
        // Object.clone copies field references only, so the clone shares the same Locations and
        // Text objects, and changing them through getLocations or getText affects both.
        return (Locator) super.clone();
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: only href and text are hashed, so locators that differ only in
        // type, title or locations hash alike.
        return Objects.hash(href, text);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Locator locator = (Locator) o;
        // Type, title and locations are ignored here; for example, two locators with the same href
        // and text but positions 3 and 7 compare equal.
        return Objects.equals(href, locator.href) &&
                Objects.equals(text, locator.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(this.href);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeParcelable(this.locations, flags);
        dest.writeParcelable(this.text, flags);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key instead of writing JSON null, so a null href,
            // type or title is simply absent from the output.
            json.put("href", this.href);
            json.put("type", this.type);
            json.put("title", this.title);
            if (null != this.locations) {
                json.put("locations", this.locations.toJSON());
            }
            if (null != this.text) {
                json.put("text", this.text.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Locations getLocations() {
        return locations;
    }

    public void setLocations(Locations locations) {
        this.locations = locations;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    /**
     * The doubles are 0.0 when built through the no-arg constructor but NaN when fromJSON finds
     * the key missing, so the two kinds of empty record differ.
     */
    public static class Locations implements Parcelable, JsonSerializable {
        public static final Parcelable.Creator<Locations> CREATOR = new Parcelable.Creator<Locations>() {

            @Override
            public Locations createFromParcel(Parcel source) {
                return new Locations(source);
            }

            @Override
            public Locations[] newArray(int size) {
                return new Locations[size];
            }
        };
        private String fragment;
        private int position;
        private double progression;
        private double totalProgression;

        public Locations() {

        }

        public Locations(String fragment, int position, double progression, double totalProgression) {
            this.fragment = fragment;
            this.position = position;
            this.progression = progression;
            this.totalProgression = totalProgression;
        }


        /**
         * Reads fragment, position, progression and totalProgression in the order writeToParcel
         * writes them.
         */
        protected Locations(Parcel in) {
            this.fragment = in.readString();
            this.position = in.readInt();
            this.progression = in.readDouble();
            this.totalProgression = in.readDouble();
        }

        /**
         * A null object gives a null fragment, position 0 and both progressions 0.0. For a present
         * object, optDouble gives NaN for a missing key: {"position":3} yields fragment "",
         * position 3 and two NaN progressions, and toJSON then writes back only fragment and
         * position.
         */
        public static Locations fromJSON(JSONObject json) {
            if (null == json) {
                return new Locations();
            }
            String fragment = json.optString("fragment");
            int position = json.optInt("position");
            double progression = json.optDouble("progression");
            double totalProgression = json.optDouble("totalProgression");
            return new Locations(fragment, position, progression, totalProgression);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fragment);
            dest.writeInt(this.position);
            dest.writeDouble(this.progression);
            dest.writeDouble(this.totalProgression);
        }

        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            // put rejects NaN and infinite doubles with JSONException, so such a progression is
            // left out of the output and the other fields are still written.
            try {
                json.put("fragment", this.fragment);
                json.put("position", this.position);
                if (!Double.isNaN(this.progression) && !Double.isInfinite(this.progression)) {
                    json.put("progression", this.progression);
                }
                if (!Double.isNaN(this.totalProgression) && !Double.isInfinite(this.totalProgression)) {
                    json.put("totalProgression", this.totalProgression);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public String getFragment() {
            return fragment;
        }

        public void setFragment(String fragment) {
            this.fragment = fragment;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public double getProgression() {
            return progression;
        }

        public void setProgression(double progression) {
            this.progression = progression;
        }

        public double getTotalProgression() {
            return totalProgression;
        }

        public void setTotalProgression(double totalProgression) {
            this.totalProgression = totalProgression;
        }
    }


    /**
     * Groups three required HTContext values, self, start and end, that equals, hashCode and
     * toJSON dereference without a null check.
     */
    public static class Text implements Parcelable, JsonSerializable {
        public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>() {

            @Override
            public Text createFromParcel(Parcel source) {
                return new Text(source);
            }

            @Override
            public Text[] newArray(int size) {
                return new Text[size];
            }
        };
        @NonNull
        private HTContext self;
        @NonNull
        private HTContext start;
        @NonNull
        private HTContext end;

        public Text(@NonNull HTContext self, @NonNull HTContext start, @NonNull HTContext end) {
            this.self = self;
            this.start = start;
            this.end = end;
        }


        /**
         * requireNonNull makes a null entry in the parcel fail here, instead of leaving a null
         * field for equals or toJSON to reach later.
         */
        protected Text(Parcel in) {
            this.self = Objects.requireNonNull(in.readParcelable(HTContext.class.getClassLoader()));
            this.start = Objects.requireNonNull(in.readParcelable(HTContext.class.getClassLoader()));
            this.end = Objects.requireNonNull(in.readParcelable(HTContext.class.getClassLoader()));
        }

        /**
         * A null json gives a null Text, which Locator keeps as its optional text. If json is
         * present, it must hold self, start and end as objects, because optJSONObject returns null
         * for a missing key and that result goes straight into HTContext.fromJSON, which needs
         * non-null input.
         */
        public static Text fromJSON(JSONObject json) {
            if (null == json) {
                return null;
            }
            JSONObject selfJson = json.optJSONObject("self");
            JSONObject startJson = json.optJSONObject("start");
            JSONObject endJson = json.optJSONObject("end");
            return new Text(HTContext.fromJSON(selfJson), HTContext.fromJSON(startJson), HTContext.fromJSON(endJson));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Text text = (Text) o;
            // Compares the three contexts by value; Locator.equals relies on this through
            // Objects.equals.
            return self.equals(text.self) &&
                    start.equals(text.start) &&
                    end.equals(text.end);
        }

        @Override
        public int hashCode() {
            return Objects.hash(self, start, end);
        }

        public HTContext getSelf() {
            return self;
        }

        public void setSelf(HTContext self) {
            this.self = self;
        }

        @NonNull
        public HTContext getStart() {
            return start;
        }

        public void setStart(@NonNull HTContext start) {
            this.start = start;
        }

        @NonNull
        public HTContext getEnd() {
            return end;
        }

        public void setEnd(@NonNull HTContext end) {
            this.end = end;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes self, start and end in the order the Parcel constructor reads them.
            dest.writeParcelable(this.self, flags);
            dest.writeParcelable(this.start, flags);
            dest.writeParcelable(this.end, flags);
        }

        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("self", this.self.toJSON());
                json.put("start", this.start.toJSON());
                json.put("end", this.end.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }


        /**
         * The one-argument constructor sets only text, leaving sentenceId null and offset 0; the
         * two-argument one sets sentenceId and offset and leaves text null.
         */
        public static class HTContext implements Parcelable, JsonSerializable {
            public static final Parcelable.Creator<HTContext> CREATOR = new Parcelable.Creator<HTContext>() {

                @Override
                public HTContext createFromParcel(Parcel source) {
                    return new HTContext(source);
                }

                @Override
                public HTContext[] newArray(int size) {
                    return new HTContext[size];
                }
            };
            private String text;
            private String sentenceId;
            @IntRange(from = 0)
            private int offset;


            public HTContext(@NonNull String text) {
                this(text, null, 0);
            }

            public HTContext(@NonNull String sentenceId, int offset) {
                this(null, sentenceId, offset);
            }

            public HTContext(String text, String sentenceId, int offset) {
                this.text = text;
                this.sentenceId = sentenceId;
                this.offset = offset;
            }


            /**
             * Field order matches writeToParcel: text, sentenceId, then offset.
             */
            protected HTContext(Parcel in) {
                this.text = in.readString();
                this.sentenceId = in.readString();
                this.offset = in.readInt();
            }

            /**
             * json must not be null. Missing keys give "" and 0, except sentenceId, which comes back
             * as null. A context with a null text therefore does not equal its own JSON round trip:
             * toJSON drops the null key, and reading it back gives "".
             */
            public static HTContext fromJSON(JSONObject json) {
                return new HTContext(
                        json.optString("text"),
                        json.isNull("sentenceId") ? null : json.optString("sentenceId"),
                        json.optInt("offset")
                );
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                HTContext context = (HTContext) o;
                // All three fields count, so contexts with the same text but offsets 2 and 5
                // differ; hashCode uses the same three values.
                return offset == context.offset &&
                        Objects.equals(text, context.text) &&
                        Objects.equals(sentenceId, context.sentenceId);
            }

            @Override
            public int hashCode() {
                return Objects.hash(text, sentenceId, offset);
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getSentenceId() {
                return sentenceId;
            }

            public void setSentenceId(String sentenceId) {
                this.sentenceId = sentenceId;
            }

            public int getOffset() {
                return offset;
            }

            public void setOffset(int offset) {
                this.offset = offset;
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.text);
                dest.writeString(this.sentenceId);
                dest.writeInt(this.offset);
            }

            @Override
            public JSONObject toJSON() {
                JSONObject json = new JSONObject();
                try {
                    json.put("text", this.text);
                    json.put("sentenceId", this.sentenceId);
                    json.put("offset", this.offset);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
        }
    }
}
