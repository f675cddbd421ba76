package com.raldavan.utils;

import android.text.TextUtils;

import com.raldavan.model.IssueInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Fixes up an issue before its card is drawn.
 */
public class ItemUtils {

    /** Sets the badge flags from the issue's tags ("1" new, "2" best seller). */
    public static void prepare(IssueInfo issue) {
        if (TextUtils.isEmpty(issue.getTag())) {
            return;
        }
        List<String> tags = Arrays.asList(issue.getTag().split(","));
        if (tags.contains("1")) {
            issue.setIsNew(1);
        }
        if (tags.contains("2")) {
            issue.setIsSellWell(1);
        }
    }
}
