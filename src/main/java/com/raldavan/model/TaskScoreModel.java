/*
 * Holds one group's id, name and task list, where each TasksBean gives a task's id, name, points
 * and progress. Only the list can be replaced after creation, through setTasks.
 */
package com.raldavan.model;

import java.io.Serializable;
import java.util.List;

// A group of score tasks (1 newcomer tasks, 2 daily tasks) with the user's progress in each.
public class TaskScoreModel {

    private int id;
    private String name;
    private List<TasksBean> tasks;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TasksBean> getTasks() {
        return tasks;
    }

    public void setTasks(List<TasksBean> tasks) {
        this.tasks = tasks;
    }

    /**
     * TasksBean is Serializable on its own while TaskScoreModel is not, so single tasks can be
     * serialized but a whole group cannot.
     */
    public static class TasksBean implements Serializable {

        private int taskId;
        private String name;
        private int score;
        // done when conditionStatus reaches condition
        private int condition;
        /**
         * With condition 3, a conditionStatus of 2 leaves one step to go; at 3 the task counts as
         * done.
         */
        private int conditionStatus;

        public int getTaskId() {
            return taskId;
        }

        public String getName() {
            return name;
        }

        public int getScore() {
            return score;
        }

        public int getCondition() {
            return condition;
        }

        public int getConditionStatus() {
            return conditionStatus;
        }
    }
}
