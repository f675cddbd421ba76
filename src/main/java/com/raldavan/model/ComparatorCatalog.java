/*
 * Sorts catalog entries in ascending page order; entries on the same page compare as equal.
 */
package com.raldavan.model;

import java.util.Comparator;

/** Orders catalog entries by page. */
public class ComparatorCatalog implements Comparator<CatalogItemModel> {
    @Override
    public int compare(CatalogItemModel a, CatalogItemModel b) {
        return a.page - b.page;
    }
}
