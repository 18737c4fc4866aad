/*
 * Plays audio files and streams through one ExoPlayer and speaks lines of text files through
 * TextToSpeech, as a single shared bean. A play request only prepares a media source and sets
 * lastCommand to PLAY. Playback actually starts in onPlayerStateChanged, once the player reaches
 * STATE_READY and audio focus is granted. When an item ends, the head of the URL queue is played
 * next; if the queue is empty, focus is abandoned. Observers hear about start, pause, resume,
 * finish and failure. The queue, url, lastCommand and playingList are shared by the public calls,
 * the player callbacks and the focus callbacks.
 */
package com.jallatro.trafficcarma.service.audio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.jallatro.trafficcarma.data.iface.IApplicationObserver;
import com.jallatro.trafficcarma.data.iface.IAudioPlayerObserver;
import com.jallatro.trafficcarma.data.iface.IComtechAudioPlayerObserver;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.service.DiagnosticService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class AudioPlayerService implements Player.EventListener, AudioManager.OnAudioFocusChangeListener
{
    static final Logger log = LoggerFactory.getLogger(AudioPlayerService.class);

    @SystemService
    protected AudioManager audioManager;

    @Bean
    protected DiagnosticService diagnosticService;

    @RootContext
    protected Context applicationContext;
    /**
     * Set in afterInject by casting the injected context, so the context must implement
     * ITrafficCarmaApplication or injection fails.
     */
    private ITrafficCarmaApplication trafficCarmaApplication;

    private SimpleExoPlayer player;
    /**
     * Insertion order keeps notifications in registration order, and a set ignores an observer
     * that is added twice.
     */
    private final Set<IAudioPlayerObserver> observers = new LinkedHashSet<>();
    /**
     * URLs waiting to play. queueUrl appends to the tail, getNextUrl peeks at the head, and
     * STATE_ENDED pops the head to play it next.
     */
    private final Deque<String> queue = new LinkedList<>();
    TextToSpeech ttsPlayer;
    /**
     * Bound to the main looper, so the loop timeout in durationTask runs on the UI thread.
     */
    private Handler handler;

    public enum MediaType
          {FILE, STREAM}

    /**
     * URL of the item last prepared by playUrl, or the first entry for playUrls. It is compared
     * case-insensitively and set to null on a player error or when the application pauses.
     */
    private String url;
    /**
     * Only PLAY is tested. It lets STATE_READY request focus and start, lets STATE_ENDED advance
     * the queue, and makes queueUrl append rather than play at once.
     */
    private Command lastCommand;
    private String userAgent;
    /**
     * True while a concatenated list from playUrls is active. While it is set, queueUrl without
     * dequeueUrlsBelow drops the URL.
     */
    private boolean playingList;
    /**
     * Chooses the focus request in STATE_READY: FILE asks for transient may-duck focus on the
     * notification stream, and STREAM asks for full focus on the music stream.
     */
    private MediaType mediaType;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;

    public SimpleExoPlayer getPlayer() { return player; }

    @AfterInject
    protected void afterInject()
    {
        trafficCarmaApplication = ((ITrafficCarmaApplication) applicationContext);
        userAgent = trafficCarmaApplication.getApplicationId();
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = new SimpleExoPlayer.Builder(applicationContext).setTrackSelector(trackSelector).build();
        dataSourceFactory = new DefaultDataSourceFactory(applicationContext, userAgent);
        extractorsFactory = new DefaultExtractorsFactory();
        player.addListener(this);
        trafficCarmaApplication.addObserver(applicationObserver);
        handler = new Handler(Looper.getMainLooper());
        ttsPlayer = new TextToSpeech(applicationContext, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                log.debug(String.format("TextToSpeech init successful=%b",status == TextToSpeech.SUCCESS));
            }
        });
    }

    public boolean isPlaying()
    {
        return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    public boolean isPlaying(String url)
    {
        return isPlaying() && this.url != null && this.url.compareToIgnoreCase(url) == 0;
    }

    public void removeFromPlay(boolean bringNextSongToTop, String...urls)
    {
        log.debug("In removeFromPlay");
        for(String url : urls)
        {
            if (this.url != null && this.url.compareToIgnoreCase(url) == 0)
            {
                log.debug(String.format("Removing url %s", this.url));
                pause(false);
            }

            if (queue.contains(url))
            {
                log.debug(String.format("Removing url %s from queue", url));
                queue.remove(url);
            }
        }

        if (bringNextSongToTop && queue.size() > 0)
        {
            // A copy is needed because queueUrls clears the queue before re-adding its entries.
            List<String> list = new LinkedList<>();
            queue.forEach(s -> list.add(s));
            queueUrls(list, true);
        }
    }

    public String getNextUrl()
    {
        return queue.peek();
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Repeat is always switched off, even when nothing plays, so a looping item stops at its end.
     * Focus is abandoned only if audio was actually playing. PAUSE is also recorded for a pending play.
     */
    public void pause(boolean clearQueue)
    {
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        if (isPlaying())
        {
            onPlaybackPaused();
            lastCommand = Command.PAUSE;
            player.setPlayWhenReady(false);
            audioManager.abandonAudioFocus(this);
            playingList = false;
        }
        else if (lastCommand == Command.PLAY)
            lastCommand = Command.PAUSE;
        // The queue is cleared whether or not anything was playing.
        if (clearQueue)
            queue.clear();
    }

    public void pause()
    {
        pause(false);
        handler.removeCallbacks(durationTask);
    }

    public void playUrls(List<String> urls)
    {
        pause(true);
        lastCommand = Command.PLAY;
        playingList = true;

        try
        {
            log.info("Preparing to concatenate and play media file");
            url = urls.get(0);
            mediaType = MediaType.FILE;

            MediaSource mediaSources[] = new MediaSource[urls.size()];
            int i = 0;
            for(String file : urls)
            {
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(file));
                mediaSources[i++] = mediaSource;
            }

            MediaSource mediaSource = new ConcatenatingMediaSource(mediaSources);

            player.prepare(mediaSource);
        }
        catch(Exception ex)
        {
            log.warn(String.format("Unable to play audio at %s", url), ex);
            diagnosticService.setLastError(AudioPlayerService.class.getSimpleName(), ex);
            lastCommand = Command.NONE;
        }
    }

    public void playAACfiles(List<Uri> aacFiles, Function0<Unit> ttsStart, Function0<Unit> ttsEnd){
        // Plays the files as one concatenated source without pausing, clearing the queue or
        // changing url, so observers get the previous url. An empty list does nothing. A one-shot
        // observer built from ttsStart and ttsEnd is registered, and its playbackFinished and
        // playbackFailed overrides remove it.
        if (aacFiles.size() > 0) {

            lastCommand = Command.PLAY;
            mediaType = MediaType.FILE;

            List<MediaSource> sources = new ArrayList<>();
            // Presized only as the target array for toArray.
            MediaSource[] mediaSources = new MediaSource[aacFiles.size()];

            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
            aacFiles.forEach(file->{
                MediaSource source = factory.createMediaSource(file);
                sources.add(source);
            });

            MediaSource mergedSource = new ConcatenatingMediaSource(sources.toArray(mediaSources));

            this.addObserver(new IComtechAudioPlayerObserver(ttsStart, ttsEnd) {
                @Override
                public void playbackFinished() {
                    removeObserver(this);
                }

                @Override
                public void playbackFailed() {
                    removeObserver(this);
                }
            });
            player.prepare(mergedSource);
        }
    }

    /**
     * Speaks every line of every file in order with QUEUE_ADD, using the line text as utterance
     * id. Each line replaces the progress listener, so only the last one set is active, and it
     * unregisters itself once the last queued line is done or fails. A missing file is logged and skipped.
     */
    public void playTTSfiles(List<Uri> ttSfiles, Function0<Unit> ttsStart, Function0<Unit> ttsEnd) {
        if (ttSfiles.size() > 0) {
            // Counts queued lines whose onDone or onError has not yet arrived. The callback that
            // brings it to zero invokes ttsEnd. An empty file adds nothing.
            AtomicInteger pending = new AtomicInteger();
            ttSfiles.forEach(file->{
                // The Uri's path is opened as a local file.
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(file.getPath())))) {
                    bufferedReader.lines().forEachOrdered(s -> {

                        ttsPlayer.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                                log.debug(String.format("TTS playback onStart, id:%s",utteranceId));
                                ttsStart.invoke();
                            }

                            @Override
                            public void onDone(String utteranceId) {
                                log.debug(String.format("TTS playback onDone, id:%s",utteranceId));
                                if (pending.decrementAndGet() == 0) {
                                    ttsEnd.invoke();
                                    ttsPlayer.setOnUtteranceProgressListener(null);
                                }
                            }

                            @Override
                            public void onError(String utteranceId) {
                                log.debug(String.format("TTS playback onError, id:%s",utteranceId));
                                if (pending.decrementAndGet() == 0) {
                                    ttsEnd.invoke();
                                    ttsPlayer.setOnUtteranceProgressListener(null);
                                }
                            }
                        });

                        pending.incrementAndGet();
                        // QUEUE_ADD appends behind anything already being spoken instead of
                        // flushing it. Because the utterance id is the line text, identical lines
                        // share an id.
                        ttsPlayer.speak(s, TextToSpeech.QUEUE_ADD, null, s);
                    });
                } catch (FileNotFoundException e) {
                    log.debug(file.getPath(), e);
                } catch (IOException e) {
                    log.debug(file.getPath(), e);
                }
            });
        }
    }

    public void playUrl(String url, MediaType mediaType, boolean dequeueUrlsFromAbove, @Player.RepeatMode int repeatMode)
    {
        if (dequeueUrlsFromAbove)
            queue.clear();

        lastCommand = Command.PLAY;
        if (url == null || url.isEmpty())
            log.warn("Attempting to play null or empty audio url");
        try
        {
            log.info(String.format("Preparing to play media file %s", url));
            // The seek happens only when a different FILE url replaces the current one.
            if ((mediaType == MediaType.FILE) && !url.equals(this.url))
                player.seekTo(0);

            // Set before prepare. loopUrl passes REPEAT_MODE_ONE, and pause() turns repeat off
            // again so a looping item can reach its end.
            player.setRepeatMode(repeatMode);
            this.url = url;
            this.mediaType = mediaType;

            Uri uri = Uri.parse(url);
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);

            // Nothing starts here; the STATE_READY branch requests focus and then sets
            // playWhenReady.
            player.prepare(mediaSource);
        }
        catch(Exception ex)
        {
            log.warn(String.format("Unable to play audio at %s", url), ex);
            diagnosticService.setLastError(AudioPlayerService.class.getSimpleName(), ex);
            lastCommand = Command.NONE;
        }
    }

    /**
     * Posted by startAudioDurationTimer. When it fires it pauses only if something is still
     * playing, and pause() also removes any further pending copy.
     */
    private Runnable durationTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                pause();
            }
        }
    };
    private void startAudioDurationTimer(long timeoutMs){
        // A timeout of zero or less means no limit. Removing before posting makes a new timeout
        // replace an earlier one; for example, loopUrl(u, 30000) pauses u after 30 seconds.
        if(timeoutMs>0){
            handler.removeCallbacks(durationTask);
            handler.postDelayed(durationTask, timeoutMs);
        }
    }

    public void playUrl(String url, MediaType mediaType, boolean dequeueUrlsFromAbove)
    {
        this.playUrl(url, mediaType, dequeueUrlsFromAbove, Player.REPEAT_MODE_OFF);
    }

    public void playUrl(String url, MediaType mediaType)
    {
        this.playUrl(url, mediaType, true);
    }

    public void playUrl(String url)
    {
        this.playUrl(url, MediaType.FILE);
    }

    public void loopUrl(String url){
        this.loopUrl(url, 0);
    }
    public void loopUrl(String url, long timeoutMs)
    {
        if(StringUtils.isEmpty(this.getUrl()) ||
                (!this.isPlaying() || !StringUtils.equalsIgnoreCase(this.getUrl(), url)))
            this.playUrl(url, AudioPlayerService.MediaType.FILE, true, Player.REPEAT_MODE_ONE);

        startAudioDurationTimer(timeoutMs);
    }

    public void queueUrl(String url, boolean dequeueUrlsBelow)
    {
        if (playingList && !dequeueUrlsBelow)
            return;

        if (dequeueUrlsBelow)
            queue.clear();

        if (url != null)
            if (lastCommand != Command.PLAY)
                playUrl(url);
            else
                queue.add(url);
    }

    public void queueUrl(String url)
    {
        queueUrl(url, false);
    }

    public void queueUrlInsertTop(String urlToInsert)
    {
        if (urlToInsert != null)
        {
            String curUrl = url;
            pause(false);
            LinkedHashSet<String> newList = new LinkedHashSet<>();

            newList.add(urlToInsert);
            if (curUrl != null)
                newList.add(curUrl);
            if (queue.size() > 0)
                queue.forEach(s-> newList.add(s));

            List<String> list = new LinkedList<>();
            for(String url : newList)
                list.add(url);

            for(int i=0; i<list.size(); i++)
                log.debug(String.format("url[%d] %s", i, list.get(i)));

            // the prior queue is already in the list, so it can be cleared
            queueUrls(list, true);
        }
    }

    public void pauseOrDequeUrl(String url)
    {
        if (isPlaying() && url != null && url.equalsIgnoreCase(this.url))
            pause(false);

        List<String> list = new LinkedList<>();
        queue.forEach(s->
        {
            if (s.compareToIgnoreCase(url) != 0)
                list.add(s);
        });
        queue.clear();
        queueUrls(list, true);
    }

    public void queueUrls(List<String> urls, boolean dequeueUrlsBelow)
    {
        if (urls != null && !urls.isEmpty())
        {
            for(int i=0; i<urls.size(); i++)
            {
                String url = urls.get(i);
                if (i == 0)
                    queueUrl(url, dequeueUrlsBelow);
                else
                    queueUrl(url, false);
            }
        }
    }

    public void queueUrls(List<String> urls)
    {
        queueUrls(urls, false);
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch(focusChange)
        {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (isPlaying())
                    player.setVolume(0.1f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying())
                {
                    onPlaybackPaused();
                    player.setPlayWhenReady(false);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying())
                {
                    onPlaybackPaused();
                    player.setPlayWhenReady(false);
                }
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                if (!isPlaying())
                {
                    onPlaybackResumed();
                    player.setPlayWhenReady(true);
                }
                player.setVolume(1.0f);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        switch(playbackState)
        {
            case Player.STATE_IDLE:
                log.info("Player state changed: STATE_IDLE");
                break;

            case Player.STATE_BUFFERING:
                log.info("Player state changed: STATE_BUFFERING");
                break;

            case Player.STATE_READY:
                log.info("Player state changed: STATE_READY");
                if (lastCommand == Command.PLAY)
                {
                    int result = mediaType == MediaType.FILE ?
                        audioManager.requestAudioFocus(this, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK):
                        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                    {
                        onPlaybackStarted();
                        player.setPlayWhenReady(true);
                    }
                    else
                    {
                        onPlaybackFailed();
                        log.warn("Audio focus request denied");
                    }
                }
                break;

            case Player.STATE_ENDED:
                log.info("Player state changed: STATE_ENDED");
                if (lastCommand == Command.PLAY)
                {
                    // REWIND marks that the item ended, so the next queueUrl plays at once instead
                    // of waiting in the queue.
                    lastCommand = Command.REWIND;
                    playingList = false;
                    player.setPlayWhenReady(false);
                    player.seekTo(0);
                    onPlaybackFinished();
                    if (!queue.isEmpty())
                        playUrl(queue.pop(), MediaType.FILE, false);
                    else
                        audioManager.abandonAudioFocus(this);
                }
                else
                    audioManager.abandonAudioFocus(this);

                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error)
    {
        log.error(String.format("Player Error %s", error.getMessage()), error.getCause());
        diagnosticService.setLastError(AudioPlayerService.class.getSimpleName(), error.getMessage());
        if (lastCommand == Command.PLAY)
            onPlaybackFailed();
        this.url = null;
        lastCommand = Command.NONE;
        playingList = false;
    }

    /**
     * Ties the player to the application lifecycle. On pause, forgetting url makes loopUrl and
     * isPlaying(url) treat the next request as new. On destroy, the player, focus, timer and TTS
     * are all released, and the service cannot play afterwards.
     */
    private final IApplicationObserver applicationObserver = new IApplicationObserver.SimpleApplicationObserver()
    {
        @Override
        public void onPaused()
        {
            pause();
            url = null;
        }

        @Override
        public void onDestroyed()
        {
            player.stop();
            audioManager.abandonAudioFocus(AudioPlayerService.this);
            player.removeListener(AudioPlayerService.this);
            player.release();
            handler.removeCallbacks(durationTask);
            ttsPlayer.shutdown();
        }
    };

    public void addObserver(IAudioPlayerObserver observer)
    {
        if (observer != null)
        {
            synchronized(observers)
            {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(IAudioPlayerObserver observer)
    {
        if (observer != null)
            observers.remove(observer);
    }

    // the generated subclass runs these notifications on the UI thread
    protected void onPlaybackStarted()
    {
        // The url is read once, so every observer in this pass gets the same value.
        String url = this.url;
        observers.iterator().forEachRemaining(o->o.onPlaybackStarted(url));
    }

    protected void onPlaybackPaused()
    {
        String url = this.url;
        observers.iterator().forEachRemaining(o->o.onPlaybackPaused(url));
    }

    protected void onPlaybackResumed()
    {
        String url = this.url;
        observers.iterator().forEachRemaining(o->o.onPlaybackResumed(url));
    }

    protected void onPlaybackFinished()
    {
        String url = this.url;
        // Tells observers whether another queued item is going to follow.
        boolean queueNotEmpty = !queue.isEmpty();
        observers.iterator().forEachRemaining(o->o.onPlaybackFinished(url, queueNotEmpty));
    }

    protected void onPlaybackFailed()
    {
        String url = this.url;
        observers.iterator().forEachRemaining(o->o.onPlaybackFailed(url));
    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {

    }

    @Override
    public void onPositionDiscontinuity(int reason)
    {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
    {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
    {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
    {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Only PLAY is compared anywhere. The other values only mark that no play is pending.
     */
    private enum Command
    {NONE, PLAY, PAUSE, STOP, REWIND}
}
