/*
 * Wraps the list of text-to-speech configurations; getList returns the held list, which may be
 * null.
 */
package com.raldavan.model;

import cn.com.teldadex.tts.TTSConfig;

import java.util.List;

// The organisation's text-to-speech configurations.
public class TtsListConfig {

    private List<TTSConfig> list;

    public List<TTSConfig> getList() {
        return list;
    }
}
