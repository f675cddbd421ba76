/*
 * Groups the nested types that describe an organisation instance: InstanceInfoBean joins a
 * BaseBean, with the instance id and its per-type library ids, to an OrgInfoBean, with a contact
 * name and phone. The outer class has no members of its own; callers work with InstanceInfoBean
 * and its two parts.
 */
package com.raldavan.model;

// Organisation instance as the middle-generation API sends it.
public class InstanceInfo {

    public static class InstanceInfoBean {

        private BaseBean base;
        private OrgInfoBean orgInfo;

        public BaseBean getBase() {
            return base;
        }

        public OrgInfoBean getOrgInfo() {
            return orgInfo;
        }

        public static class BaseBean {

            private int id;
            // the instance's library of each resource type: magazine, paper, book and topic
            private int magazine;
            private int paper;
            private int book;
            private int topic;

            /**
             * Builds a BaseBean directly from the five ids; BaseBean has no setters, so in Java
             * code these values stay fixed once built.
             */
            public BaseBean(int id, int magazine, int paper, int book, int topic) {
                this.id = id;
                this.magazine = magazine;
                this.paper = paper;
                this.book = book;
                this.topic = topic;
            }

            public int getId() {
                return id;
            }

            public int getMagazine() {
                return magazine;
            }

            public int getPaper() {
                return paper;
            }

            public int getBook() {
                return book;
            }

            public int getTopic() {
                return topic;
            }
        }

        public static class OrgInfoBean {

            private String contactMan;
            private String phone;

            public String getContactMan() {
                return contactMan;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
