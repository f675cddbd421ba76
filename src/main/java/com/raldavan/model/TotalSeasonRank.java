/*
 * Holds one finished season's id, name, time span, tab configuration and the two final ranks.
 * Every part has a getter, but only the user and department ranks have setters, so those two can
 * be filled or replaced after the rest is built.
 */
package com.raldavan.model;

// One past season with the user's and the department's final rank.
public class TotalSeasonRank {

    private int seasonId;
    private String seasonName;
    // epoch seconds
    private long start;
    private long end;
    private ConfigListBean configList;
    /**
     * Null unless assigned, so callers of getUserRank must allow for a season with no user rank.
     */
    private UserRankBean userRank;
    /**
     * Like userRank, this is null unless assigned.
     */
    private DepartRankBean departRank;

    public int getSeasonId() {
        return seasonId;
    }

    public String getSeasonName() {
        return seasonName;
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

    public UserRankBean getUserRank() {
        return userRank;
    }

    public void setUserRank(UserRankBean userRank) {
        this.userRank = userRank;
    }

    public DepartRankBean getDepartRank() {
        return departRank;
    }

    public void setDepartRank(DepartRankBean departRank) {
        this.departRank = departRank;
    }

    // Same tabs as the current season's.
    public static class ConfigListBean extends ReadListData.ConfigListBean {
    }

    /**
     * The user's own final rank in the season, with the score that earned it.
     */
    public static class UserRankBean {

        private int rank;
        /**
         * Held as text, not as a number, unlike the int rank.
         */
        private String score;

        public int getRank() {
            return rank;
        }

        public String getScore() {
            return score;
        }
    }

    /**
     * The department's final rank, its score and the department's name.
     */
    public static class DepartRankBean {

        private int rank;
        // average score or head count, as showType says
        private String score;
        private String departName;

        public int getRank() {
            return rank;
        }

        public String getScore() {
            return score;
        }

        public String getDepartName() {
            return departName;
        }
    }
}
