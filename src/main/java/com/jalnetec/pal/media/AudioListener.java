/*
 * Callbacks for audio errors and for chunks received or sent.
 */
package com.jalnetec.pal.media;

public interface AudioListener {
    public void onError(AudioException ae);

    public void onChunkReceived(AudioChunk ac);

    public void onChunkSent(AudioChunk ac);
}
