/*
 * Read-only holder of the resource type, resource id and issue id that ResValidator passes to
 * onBack.
 */
package cn.com.teldadex.resvalidatelib.model;

/** The server's grant to read an issue. */
public class ValidModel {
    private int resourceType;
    private String resourceId;
    private String issueId;

    public int getResourceType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getIssueId() {
        return issueId;
    }
}
