package com.raldavan.model;

import java.util.List;

/** An issue's catalog as the old server gives it. */
public class CatalogModel {
    public List<CatalogItemModel> data;
}
