/*
 * Wraps the issue items of one year under the key data.
 */
package com.raldavan.model;

import java.util.List;

public class YearContextResponeModel {
    public List<YearContextItemModel> data;
}
