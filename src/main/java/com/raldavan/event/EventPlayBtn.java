/*
 * A plain message object that carries one AudioInfo in a public field and has no behavior.
 */
package com.raldavan.event;

import com.raldavan.model.voice.AudioInfo;

public class EventPlayBtn {
    public AudioInfo voiceModel;
}
