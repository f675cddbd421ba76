/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.raldavan.model;

public class MainPopupModel {
}
