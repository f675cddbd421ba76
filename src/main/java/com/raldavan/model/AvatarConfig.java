/*
 * Holds one flag, read through showAvatar(), saying whether an avatar is shown.
 */
package com.raldavan.model;

public class AvatarConfig {

    private boolean showAvatar;

    public boolean showAvatar() {
        return showAvatar;
    }
}
