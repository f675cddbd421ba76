/*
 * Describes a task group by name and introduction and lists its tasks, where each TaskBean carries
 * only an introduction text; every value here is read through getters only.
 */
package com.raldavan.model;

import java.util.List;

// The rules of one group of score tasks.
public class TaskGroup {

    private String typeName;
    private String typeIntro;
    private List<TaskBean> tasks;

    public String getTypeName() {
        return typeName;
    }

    public String getTypeIntro() {
        return typeIntro;
    }

    public List<TaskBean> getTasks() {
        return tasks;
    }

    public static class TaskBean {

        private String taskIntro;

        public String getTaskIntro() {
            return taskIntro;
        }
    }
}
