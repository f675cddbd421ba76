// Stand-in for the EasyRefreshLayout library (not served): whether the layout asks for more items at the end of the list.
package com.ajguan.library;

public enum LoadModel {
    /** Ask for more when the user scrolls to the end. */
    COMMON_MODEL,
    /** Never ask for more. */
    NONE
}
