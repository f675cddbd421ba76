package com.raldavan.apputils.resHash;

import com.raldavan.utils.Md5Utils;

/**
 * The old screens' hashes, part of their protocol with the server (the native library is not in
 * the tree; this plain deterministic hash takes its place and the replacement server computes the
 * same): userhash proves a user name with the key the server gave, filehash names an issue's page
 * file. Both are the first 16 lower-case hex digits of an MD5.
 */
public class hashjni {

    /** MD5(name + "_" + key). */
    public String userhash(String name, String key) {
        return Md5Utils.md5(name + "_" + key).substring(0, 16);
    }

    /** MD5(issueId + "_" + magazineId + "_" + page + "_" + key). */
    public String filehash(String issueId, String magazineId, int page, String key) {
        return Md5Utils.md5(issueId + "_" + magazineId + "_" + page + "_" + key).substring(0, 16);
    }
}
