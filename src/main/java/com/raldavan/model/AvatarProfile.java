package com.raldavan.model;

// Raw answer of the avatar host: {c, d: {c, d: {cover}}}, c == 0 = success.
public class AvatarProfile {

    private int c;
    private Data d;

    public int getC() {
        return c;
    }

    public Data getD() {
        return d;
    }

    public static class Data {

        private int c;
        private Profile d;

        public int getC() {
            return c;
        }

        public Profile getD() {
            return d;
        }
    }

    public static class Profile {

        private String cover;

        public String getCover() {
            return cover;
        }
    }
}
