package com.raldavan.event;

import com.raldavan.fragment.ReadingListContainerFragment;

/** Posted when the reading list switches between the person and the department ranking. */
public class RankTypeEvent {
    public final ReadingListContainerFragment.RankMode type;

    public RankTypeEvent(ReadingListContainerFragment.RankMode type) {
        this.type = type;
    }
}
