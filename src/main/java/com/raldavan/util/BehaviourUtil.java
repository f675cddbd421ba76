package com.raldavan.util;

import com.raldavan.config.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * User behaviour of the old screens: page id, action ("in", "out", ...) and a value, sent to the
 * analytics SDK.
 */
public final class BehaviourUtil {
    private BehaviourUtil() {
    }

    public static void record(int pageId, String action, String value) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("action", action);
        attributes.put("value", value);
        MobclickAgent.onEvent(AppContext.context, "behaviour_" + pageId, attributes);
    }
}
