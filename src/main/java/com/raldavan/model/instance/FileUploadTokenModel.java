/*
 * Carries the three upload values returned together, the token, the file key and the host, each
 * exposed read-only.
 */
package com.raldavan.model.instance;

/** Answer of uc/getUploadToken. */
public class FileUploadTokenModel {
    private String uploadToken;
    private String fileKey;
    private String fileHost;

    public String getUploadToken() {
        return uploadToken;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileHost() {
        return fileHost;
    }
}
