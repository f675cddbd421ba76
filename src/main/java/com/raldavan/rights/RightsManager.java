package com.raldavan.rights;

import com.raldavan.config.AppConfig2;
import com.raldavan.model.IssueInfo;

/**
 * Rights of the session to single issues beyond the download allowance: the organisation's
 * licence must still run and grant a right level ("rightlevel").
 */
public class RightsManager {
    private static final RightsManager INSTANCE = new RightsManager();

    public static RightsManager getInstance() {
        return INSTANCE;
    }

    public boolean hasRight(IssueInfo issue) {
        return issue != null && AppConfig2.getValidTime() > 0 && AppConfig2.getRightLevel() > 0;
    }
}
