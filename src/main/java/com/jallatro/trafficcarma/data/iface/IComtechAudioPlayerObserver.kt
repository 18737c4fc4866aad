package com.jallatro.trafficcarma.data.iface

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Audio Player Observer for Comtech Audio Player.
 *
 * @property announceStartNotifier ()->Unit
 * @property annouceEndNotifier ()->Unit
 * @property log
 */
abstract class IComtechAudioPlayerObserver(val announceStartNotifier: () -> Unit, val annouceEndNotifier: () -> Unit) :
        IAudioPlayerObserver {
    /**
     * Logger for this class.
     */
    val log: Logger = LoggerFactory.getLogger(IComtechAudioPlayerObserver::class.java.simpleName)

    /**
     * Runs on construction, so creating an observer signals announcement start before any playback
     * callback.
     */
    init{
        //call announce start notifier
        announceStartNotifier()
    }

    /**
     * This callback function is called when player finish playback.
     */
    override fun onPlaybackFinished(url: String, willContinue: Boolean) {
        log.debug("onPlaybackFinished")
        //call finished notifier here
        if(!willContinue) {
            annouceEndNotifier()
        }

    }

    /**
     * This callback function is called when playback fails.
     */
    override fun onPlaybackFailed(url: String) {
        log.debug("onPlaybackFailed")
        // Failure always ends the announcement, whether or not playback would continue.
        annouceEndNotifier()
    }

    /**
     * Implement audio player callback events.
     */
    override fun onPlaybackStarted(url: String) {}

    override fun onPlaybackPaused(url: String) {}

    override fun onPlaybackResumed(url: String) {}

    /**
     * Implemented by subclasses.
     */
    abstract fun playbackFailed()
    abstract fun playbackFinished()
}
