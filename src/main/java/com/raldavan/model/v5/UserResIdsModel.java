/*
 * One user record that links a record id and record type to a resource id and resource type.
 * resource_id is text, while record_id is an int.
 */
package com.raldavan.model.v5;

public class UserResIdsModel {

    private String id;
    private int record_id;
    // 1 = collection
    private int record_type;
    private String resource_id;
    private int resource_type;

    public String getId() {
        return id;
    }

    public int getRecord_id() {
        return record_id;
    }

    public int getRecord_type() {
        return record_type;
    }

    public String getResource_id() {
        return resource_id;
    }

    public int getResource_type() {
        return resource_type;
    }
}
