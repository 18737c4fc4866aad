package com.jalnetec.pal.media;

/**
 * This interface defines the creation of media objects
 */
public interface MediaFactory {
    /**
     * This method creates and returns a audio player
     * @return Created audio player
     * @see com.jalnetec.pal.media.AudioPlayer
     */
    public AudioPlayer createAudioPlayer();

    /**
     * This method creates and returns a phrase builder
     * @return Created phrase builder
     * @see com.jalnetec.pal.media.PhraseBuilder
     */
    public PhraseBuilder createPhraseBuilder(ResourceProvider resourceProvider);
}
