package com.raldavan.model;

import java.util.List;

// One page of a season ranking and the caller's own row (person or department).
public class SeasonRank {

    private MineBean mine;
    private List<AllBean> all;

    public MineBean getMine() {
        return mine;
    }

    public List<AllBean> getAll() {
        return all;
    }

    public static class AllBean {

        private String userName;
        private String photo;
        private String departName;
        private String departId;
        // points, or a department's average score or head count
        private String score;

        public String getUserName() {
            return userName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getDepartName() {
            return departName;
        }

        public String getDepartId() {
            return departId;
        }

        public String getScore() {
            return score;
        }
    }

    public static class MineBean extends AllBean {

        // 1-based, as text
        private String rank;

        public String getRank() {
            return rank;
        }
    }
}
