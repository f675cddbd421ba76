package com.raldavan.event;

import com.raldavan.model.IssueInfo;

/**
 * Posted by the audio and voice services when playback starts or pauses.
 */
public class PlayStateEvent {
    public enum Action {
        start, pause
    }

    public final Action action;
    public final IssueInfo issue;

    public PlayStateEvent(Action action) {
        this(action, null);
    }

    public PlayStateEvent(Action action, IssueInfo issue) {
        this.action = action;
        this.issue = issue;
    }
}
