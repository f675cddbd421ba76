/*
 * Media session of AudioService: controls reach the service through AudioServiceControls, and
 * setIssue publishes the issue's name, resource name and length.
 */
package com.raldavan.service.audio;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.raldavan.model.IssueInfo;
import com.raldavan.service.PlayerMediaSession;

/** The media session of AudioService (see PlayerMediaSession); it shows the issue. */
public class MediaSessionHelper extends PlayerMediaSession {

    public MediaSessionHelper(AudioService service) {
        super(service, "AudioService", new AudioServiceControls(service));
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    public void setIssue(IssueInfo issue) {
        // A null issue leaves the previous metadata in place.
        if (issue == null) {
            return;
        }
        // getShow is taken as seconds; e.g. 90 becomes 90000 ms, and 1000L keeps the product in
        // long.
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, issue.getIssueName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, issue.getResourceName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, issue.getShow() * 1000L)
                .build());
    }
}
