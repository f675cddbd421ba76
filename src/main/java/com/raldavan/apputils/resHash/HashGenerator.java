package com.raldavan.apputils.resHash;

import com.raldavan.utils.Md5Utils;

/**
 * Hash that names an issue's resource files on the file servers (page images, EPUB packages).
 * The original native hash is not in the tree; it is part of the protocol with the server, and
 * this plain deterministic one takes its place: the first 16 lower-case hex digits of
 * MD5(issueId + "_" + resourceId + "_" + page + "_" + type). The replacement server computes the
 * same value to name the files it serves.
 */
public final class HashGenerator {
    private HashGenerator() {
    }

    public static String generate(String issueId, String resourceId, int page, String type) {
        return Md5Utils.md5(issueId + "_" + resourceId + "_" + page + "_" + type).substring(0, 16);
    }
}
