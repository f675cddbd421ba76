/*
 * Models a reading position as a Locator. It holds a chapter href, type and title, numeric
 * locations (fragment, position and two progressions) and an optional text anchor made of three
 * HTContext snippets. All four types are Parcelable and can be written to and read from org.json
 * objects. Each writeToParcel writes fields in the same order as its Parcel constructor reads
 * them, and each toJSON uses the keys its fromJSON reads. Locator equality and hashing use only
 * href and text, so location, type and title do not affect whether two locators match.
 */
package cn.com.teldadex.reader.common.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonSerializable;

public class Locator implements Parcelable, Cloneable, JsonSerializable {
    /**
     * The Android framework uses this Parcelable factory to rebuild a Locator from a Parcel
     * through the protected constructor and to allocate typed arrays.
     */
    public static final Creator<Locator> CREATOR = new Creator<Locator>() {
        @Override
        public Locator createFromParcel(Parcel in) {
            return new Locator(in);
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
     * Null after the no-argument constructor or setLocations(null), and toJSON then leaves out the
     * locations key.
     */
    private Locations locations;
    /**
     * Null when there is no text anchor, since fromJSON gives null for a missing text object;
     * toJSON then omits the key.
     */
    private Text text;

    /**
     * Leaves every field null, so toJSON on such an instance writes an empty object.
     */
    public Locator() {
    }

    /**
     * Missing string keys become "" through optString, not null. A missing locations object
     * becomes an empty Locations, and a missing text object gives null. For example,
     * {"href":"c1.xhtml"} yields href "c1.xhtml", type "", title "", an empty Locations and null
     * text.
     */
    public static Locator fromJSON(JSONObject json) {
        String href = json.optString("href");
        String type = json.optString("type");
        String title = json.optString("title");

        JSONObject locationsJSON = json.optJSONObject("locations");
        JSONObject textJSON = json.optJSONObject("text");

        return new Locator(
                href,
                type,
                title,
                Locations.fromJSON(locationsJSON),
                Text.fromJSON(textJSON));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only href and text. Two locators for the same chapter, both without a text anchor,
     * are equal even if their positions differ, and hashCode hashes the same two fields so the two
     * methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Locator locator = (Locator) o;
        return Objects.equals(href, locator.href) && Objects.equals(text, locator.text);
    }

    public String getHref() {
        return href;
    }

    public Locations getLocations() {
        return locations;
    }

    public Text getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(href, text);
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setLocations(Locations locations) {
        this.locations = locations;
    }

    public void setText(Text text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * org.json's put removes the key when the value is null, so a null href, type or title is left
     * out and reads back as "" through fromJSON. A JSONException is only printed, and the object
     * filled so far is returned.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("href", href);
            json.put("type", type);
            json.put("title", title);
            if (locations != null) {
                json.put("locations", locations.toJSON());
            }
            if (text != null) {
                json.put("text", text.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The order here must match the Parcel constructor: three strings, then locations and text as
     * nested Parcelables, either of which may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.href);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeParcelable(this.locations, flags);
        dest.writeParcelable(this.text, flags);
    }

    public Locator(String href, String type, String title, Locations locations, Text text) {
        this.href = href;
        this.type = type;
        this.title = title;
        this.locations = locations;
        this.text = text;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares its Locations and Text objects
     * with the original, and the setters on those nested objects affect both.
     */
    @NonNull
    @Override
    public Locator clone() throws CloneNotSupportedException {
        return (Locator) super.clone();
    }

    /**
     * Reads fields in the order writeToParcel writes them. The class loaders let readParcelable
     * find the nested Parcelable types.
     */
    protected Locator(Parcel in) {
        this.href = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.locations = in.readParcelable(Locations.class.getClassLoader());
        this.text = in.readParcelable(Text.class.getClassLoader());
    }


    /**
     * The numeric part of a position. Its fields are primitives, so an empty instance holds a null
     * fragment, position 0 and both progressions at 0.0 rather than NaN.
     */
    public static class Locations implements Parcelable, JsonSerializable {
        public static final Creator<Locations> CREATOR = new Creator<Locations>() {
            @Override
            public Locations createFromParcel(Parcel in) {
                return new Locations(in);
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

        /**
         * A null object gives an empty Locations rather than null, so Locator.fromJSON always has
         * a Locations to store. A missing fragment becomes "" and a missing position becomes 0.
         */
        public static Locations fromJSON(JSONObject json) {
            if (json == null) {
                return new Locations();
            }
            String fragment = json.optString("fragment");
            int position = json.optInt("position");
            // optDouble returns NaN for an absent key. toJSON cannot put NaN, so it leaves that
            // key out and the other keys are still written.
            double progression = json.optDouble("progression");
            double totalProgression = json.optDouble("totalProgression");
            return new Locations(fragment, position, progression, totalProgression);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getFragment() {
            return fragment;
        }

        public int getPosition() {
            return position;
        }

        public double getProgression() {
            return progression;
        }

        public double getTotalProgression() {
            return totalProgression;
        }

        public void setFragment(String fragment) {
            this.fragment = fragment;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setProgression(double progression) {
            this.progression = progression;
        }

        public void setTotalProgression(double totalProgression) {
            this.totalProgression = totalProgression;
        }

        /**
         * put drops a null fragment while position is always written. An empty Locations therefore
         * gives {"position":0,"progression":0,"totalProgression":0}.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("fragment", fragment);
                json.put("position", position);
                // JSONObject.put rejects NaN and infinite doubles with JSONException, so such
                // values are left out.
                if (!Double.isNaN(progression) && !Double.isInfinite(progression)) {
                    json.put("progression", progression);
                }
                if (!Double.isNaN(totalProgression) && !Double.isInfinite(totalProgression)) {
                    json.put("totalProgression", totalProgression);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Doubles pass through the Parcel unchanged, so a NaN progression survives here even
         * though toJSON leaves it out.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fragment);
            dest.writeInt(this.position);
            dest.writeDouble(this.progression);
            dest.writeDouble(this.totalProgression);
        }

        public Locations(String fragment, int position, double progression, double totalProgression) {
            this.fragment = fragment;
            this.position = position;
            this.progression = progression;
            this.totalProgression = totalProgression;
        }

        protected Locations(Parcel in) {
            this.fragment = in.readString();
            this.position = in.readInt();
            this.progression = in.readDouble();
            this.totalProgression = in.readDouble();
        }
    }

    public static class Text implements Parcelable, JsonSerializable {
        public static final Creator<Text> CREATOR = new Creator<Text>() {
            @Override
            public Text createFromParcel(Parcel in) {
                return new Text(in);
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
         * Null input gives null, which Locator.fromJSON stores as having no text anchor.
         */
        public static Text fromJSON(JSONObject json) {

            if (json == null) {
                return null;
            }

            JSONObject selfJSON = json.optJSONObject("self");
            JSONObject startJSON = json.optJSONObject("start");
            JSONObject endJSON = json.optJSONObject("end");
            return new Text(
                    HTContext.fromJSON(selfJSON),
                    HTContext.fromJSON(startJSON),
                    HTContext.fromJSON(endJSON)
            );
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Two anchors match only when self, start and end each match on text, sentenceId and
         * offset.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Text text = (Text) o;
            return self.equals(text.self) && start.equals(text.start) && end.equals(text.end);
        }

        @NonNull
        public HTContext getEnd() {
            return end;
        }

        public HTContext getSelf() {
            return self;
        }

        @NonNull
        public HTContext getStart() {
            return start;
        }

        @Override
        public int hashCode() {
            return Objects.hash(self, start, end);
        }

        public void setEnd(@NonNull HTContext end) {
            this.end = end;
        }

        public void setSelf(HTContext self) {
            this.self = self;
        }

        public void setStart(@NonNull HTContext start) {
            this.start = start;
        }

        /**
         * Nests each part's JSON under the "self", "start" and "end" keys, which are the keys
         * fromJSON reads.
         */
        @Override
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("self", self.toJSON());
                json.put("start", start.toJSON());
                json.put("end", end.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.self, flags);
            dest.writeParcelable(this.start, flags);
            dest.writeParcelable(this.end, flags);
        }

        /**
         * requireNonNull throws NullPointerException if any part was written as null, so a Text
         * read from a Parcel never has a missing part.
         */
        protected Text(Parcel in) {
            this.self = Objects.requireNonNull(in.readParcelable(HTContext.class.getClassLoader()));
            this.start = Objects.requireNonNull(in.readParcelable(HTContext.class.getClassLoader()));
            this.end = Objects.requireNonNull(in.readParcelable(HTContext.class.getClassLoader()));
        }

        /**
         * One snippet holding a text, a sentence id and an offset. The one- and two-argument
         * constructors show that either text or sentenceId may be null.
         */
        public static class HTContext implements Parcelable, JsonSerializable {
            public static final Creator<HTContext> CREATOR = new Creator<HTContext>() {
                @Override
                public HTContext createFromParcel(Parcel in) {
                    return new HTContext(in);
                }

                @Override
                public HTContext[] newArray(int size) {
                    return new HTContext[size];
                }
            };
            private String text;
            private String sentenceId;
            /**
             * The range is a lint hint only, since setOffset and the constructors accept any int.
             */
            @IntRange(from = 0)
            private int offset;

            /**
             * Stores only the text, leaving sentenceId null and offset 0.
             */
            public HTContext(@NonNull String text) {
                this(text, null, 0);
            }

            public static HTContext fromJSON(JSONObject json) {
                // Absent keys become "" and 0, except sentenceId, which comes back as null so a
                // null sentenceId dropped by toJSON still compares equal.
                return new HTContext(
                        json.optString("text"),
                        json.isNull("sentenceId") ? null : json.optString("sentenceId"),
                        json.optInt("offset")
                );
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Objects.equals treats two null texts or two null sentence ids as equal.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                HTContext htContext = (HTContext) o;
                return offset == htContext.offset &&
                        Objects.equals(text, htContext.text) &&
                        Objects.equals(sentenceId, htContext.sentenceId);
            }

            public int getOffset() {
                return offset;
            }

            public String getSentenceId() {
                return sentenceId;
            }

            public String getText() {
                return text;
            }

            @Override
            public int hashCode() {
                return Objects.hash(text, sentenceId, offset);
            }

            public void setOffset(int offset) {
                this.offset = offset;
            }

            public void setSentenceId(String sentenceId) {
                this.sentenceId = sentenceId;
            }

            public void setText(String text) {
                this.text = text;
            }

            /**
             * A null text drops its key, and fromJSON reads it back as "" rather than null.
             * HTContext(null, "s1", 4) therefore returns with text "", sentenceId "s1" and offset
             * 4.
             */
            @Override
            public JSONObject toJSON() {
                JSONObject json = new JSONObject();
                try {
                    json.put("text", text);
                    json.put("sentenceId", sentenceId);
                    json.put("offset", offset);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }

            /**
             * writeString keeps null, so a null text or sentenceId comes back from the Parcel as
             * null, unlike the JSON path.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.text);
                dest.writeString(this.sentenceId);
                dest.writeInt(this.offset);
            }

            /**
             * The first parameter is the sentence id, not the text. HTContext("s1", 4) stores "s1"
             * as sentenceId, while HTContext("s1") stores it as text.
             */
            public HTContext(@NonNull String sentenceId, int offset) {
                this(null, sentenceId, offset);
            }


            public HTContext(String text, String sentenceId, int offset) {
                this.text = text;
                this.sentenceId = sentenceId;
                this.offset = offset;
            }

            /**
             * Reads text, sentenceId and offset in the order writeToParcel writes them.
             */
            protected HTContext(Parcel in) {
                this.text = in.readString();
                this.sentenceId = in.readString();
                this.offset = in.readInt();
            }
        }
    }
}
