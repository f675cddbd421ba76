/*
 * Wraps a list of ClassContextItemModel entries in its public data field.
 */
package com.raldavan.model;

import java.util.List;

public class ClassContextResponeModel {
    public List<ClassContextItemModel> data;
}
