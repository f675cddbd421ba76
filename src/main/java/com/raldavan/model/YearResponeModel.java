/*
 * Wraps the year items, each a year with its issue count.
 */
package com.raldavan.model;

import java.util.List;

public class YearResponeModel {
    public List<YearItemModel> data;
}
