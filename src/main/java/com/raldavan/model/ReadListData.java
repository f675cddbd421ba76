/*
 * Describes a reading-list season: ids and names, an HTML rules text, time bounds, whether the
 * user joined, and a ConfigListBean that sets how the person and department ranking tabs look.
 * Values are reached through getters only; nothing here computes or checks them.
 */
package com.raldavan.model;

// The current reading-list season.
public class ReadListData {

    private int seasonId;
    private String seasonName;
    private String title;
    // season rules, HTML
    private String content;
    // epoch seconds
    private long start;
    private long end;
    private long seasonStart;
    private ConfigListBean configList;
    // 1 when the user joined this season
    private int readType;

    public int getSeasonId() {
        return seasonId;
    }

    public long getSeasonStart() {
        return seasonStart;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public ConfigListBean getConfigList() {
        return configList;
    }

    public int getReadType() {
        return readType;
    }

    // Tabs of the person and department rankings.
    public static class ConfigListBean {

        private PersonBean person;
        private DepartBean depart;

        public PersonBean getPerson() {
            return person;
        }

        public DepartBean getDepart() {
            return depart;
        }

        /**
         * Settings for the person ranking tab: whether it shows, its title and its colour.
         */
        public static class PersonBean {

            // 1 = tab shown
            private int show;
            private String name;
            // colour as hex digits without '#'
            private String skin;

            public int getShow() {
                return show;
            }

            public String getName() {
                return name;
            }

            public String getSkin() {
                return skin;
            }
        }

        /**
         * Settings for the department ranking tab, which add showType to choose what the score
         * column means.
         */
        public static class DepartBean {

            private int show;
            private String name;
            private String skin;
            // comma-separated; a first value of "1" = average score, else head count
            private String showType;

            public int getShow() {
                return show;
            }

            public String getName() {
                return name;
            }

            public String getSkin() {
                return skin;
            }

            /**
             * Returned unsplit; for "1,2" the first value is "1", so scores are average scores,
             * and for "2,1" they are head counts.
             */
            public String getShowType() {
                return showType;
            }
        }
    }
}
