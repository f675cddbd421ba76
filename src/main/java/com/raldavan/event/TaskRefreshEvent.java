package com.raldavan.event;

/** Posted when the user leaves the score tasks to do a reading task (type 1). */
public class TaskRefreshEvent {
    public final int type;

    public TaskRefreshEvent(int type) {
        this.type = type;
    }
}
