/*
 * Displays the media attached to one incident, one item at a time, with forward and back buttons
 * and a share action. After the views are bound, afterViews loads the incident by incidentID,
 * fetches its partner media list and draws the first item. mediaIdx is the index of the item on
 * screen, or -1 while nothing is loaded or the list is empty. Images load from the image cache,
 * while video and audio play through one shared player from the audio player service, set up once
 * and rewound each time another item is shown.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.incident.IncidentMedia;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.data.account.PublicUser;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.service.CachedFileService;
import com.jallatro.trafficcarma.service.CachedImageService;
import com.jallatro.trafficcarma.service.IncidentService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationToast;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentMediaActivity extends ApplicationActivity {
    private static final Logger log = LoggerFactory.getLogger(IncidentMediaActivity.class);

    int incidentID;

    Incident incident;
    List<IncidentMedia> incidentMedia;

    protected Toolbar toolbar;

    protected View bottomNav;

    protected TextView mediaCountTextView;

    protected ImageView imageView;

    protected PlayerControlView audioPlayerView;

    protected PlayerView videoPlayerView;

    protected TextView submittedByTextView;

    protected IncidentService incidentService;

    protected AudioPlayerService playerService;

    protected ApplicationToast toast;

    protected ActivitySpinner spinner;

    protected CachedImageService cachedImageService;

    protected CachedFileService cachedFileService;

    protected String incidentCountString;

    protected String submittedByString;

    protected String userAgent;

    protected AudioManager audioManager;

    protected String mediaError;

    protected String shareIncident;

    protected String applicationId;

    int mediaIdx = -1;
    DataSource.Factory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    SimpleExoPlayer player;
    /**
     * Guards the one-time creation of the data source and extractor factories and the fetching of
     * the player.
     */
    boolean playerInitialized;

    protected void afterViews() {
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // Failures are only logged, leaving mediaIdx at -1 and the views unfilled; the setup runs
        // in doAfterSuccess, and the subscribe call is what starts the request.
        incidentService.getIncident(incidentID, false)
                .doAfterSuccess(i -> {
                    incident = RouteExtensionsKt.Incident(i);
                    incidentMedia = incidentService.getPartnerIncidentMedia(incident);
                    // An empty list keeps mediaIdx at -1, so updateView only sets the counter and
                    // clears the media views.
                    if (incidentMedia.size() > 0) {
                        mediaIdx = 0;
                    }
                    initializePlayer();
                    // Goes through the overridable initialViewUpdate, which the subclass moves
                    // onto the main thread.
                    initialViewUpdate();
                })
                .subscribe(i -> {
                }, e -> log.error("Failed to load incident", e));
    }

    protected void initialViewUpdate() {
        updateView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_incident_media, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.shareMenu) {
            shareIncident();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareIncident() {
        // Nothing to share until media has been loaded
        if (mediaIdx == -1) {
            return;
        }
        // The spinner is hidden in doFinally, so it goes away on success, on a null file and on
        // error alike.
        IncidentMedia media = incidentMedia.get(mediaIdx);
        spinner.show();
        cachedFileService.getByUrl(media.url)
                .doFinally(() -> spinner.hide())
                .subscribe(f -> {
                    if (f == null) {
                        toast.error(R.string.error_share_media);
                        return;
                    }
                    Intent shareIntent = new Intent();
                    // The read grant lets the chosen app open the content URI; getUriForFile needs
                    // a FileProvider registered under the applicationId authority.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, incident.description);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, applicationId, f));
                    // The MIME type follows the media type; any other type logs, shows the share
                    // error and returns before the chooser opens.
                    switch (media.incidentMediaType) {
                        case IMAGE:
                            shareIntent.setType("image/*");
                            break;
                        case VIDEO:
                            shareIntent.setType("video/*");
                            break;
                        case AUDIO:
                            shareIntent.setType("audio/*");
                            break;
                        default:
                            log.error("Unsupported media type");
                            toast.error(R.string.error_share_media);
                            return;
                    }
                    startActivity(Intent.createChooser(shareIntent, shareIncident));

                }, e -> {
                    toast.error(R.string.error_share_media);
                });

    }

    private void initializePlayer() {
        // Later calls stop playback and rewind the shared player, so switching items does not keep
        // the previous one running before the next source is prepared.
        if (playerInitialized) {
            player.setPlayWhenReady(false);
            player.seekTo(0);
        } else {
            // The first call builds the factories from userAgent and takes the player from
            // playerService.
            dataSourceFactory = new DefaultDataSourceFactory(
                    this,
                    userAgent);
            extractorsFactory = new DefaultExtractorsFactory();

            player = playerService.getPlayer();
            playerInitialized = true;
        }
    }

    private void updateView() {

        // The counter is 1-based: mediaIdx 1 of 3 items formats as 2 and 3; with no media it
        // formats 0 and the list size.
        mediaCountTextView.setText(String.format(incidentCountString, mediaIdx + 1, incidentMedia.size()));

        // Every view is hidden and detached from the player first, so only the branch below for
        // the current type becomes visible.
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        audioPlayerView.setVisibility(View.GONE);
        audioPlayerView.setPlayer(null);
        videoPlayerView.setVisibility(View.GONE);
        videoPlayerView.setPlayer(null);
        if (mediaIdx == -1) {
            return;
        }
        IncidentMedia m = incidentMedia.get(mediaIdx);
        switch (m.incidentMediaType) {
            case IMAGE:
                imageView.setVisibility(View.VISIBLE);
                // The bitmap is set whenever the cached image arrives; load failures are only
                // logged.
                cachedImageService.getByUrl(m.url)
                        .subscribe(bm -> imageView.setImageBitmap(bm),
                                e -> log.error("Failed to load incident image", e));
                break;
            case VIDEO:
                initializePlayer();
                videoPlayerView.setVisibility(View.VISIBLE);
                videoPlayerView.setPlayer(player);

                // Each video item gets a new progressive source built from its URL, prepared on
                // the shared player.
                ProgressiveMediaSource video = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(m.url));
                player.prepare(video);
                break;
            case AUDIO:
                initializePlayer();
                audioPlayerView.setVisibility(View.VISIBLE);
                audioPlayerView.setPlayer(player);
                // A timeout of 0 keeps the audio controls on screen instead of letting them
                // auto-hide.
                audioPlayerView.setShowTimeoutMs(0);
                audioPlayerView.show();

                ProgressiveMediaSource audio = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(m.url));
                player.prepare(audio);
                break;
            default:
                log.warn("Unexpected incident media type");
                break;
        }

        // The submitter must be a PublicUser for this cast; a null name is shown as an empty
        // string rather than "null".
        String userName = ((PublicUser) m.user).userName;
        if (userName == null) {
            userName = "";
        }
        submittedByTextView.setText(String.format(submittedByString, userName));
    }

    protected void forwardButton() {
        // Stops at the last item and does nothing before the list is loaded; with an empty list
        // mediaIdx + 1 is 0, which is not below size 0.
        if (incidentMedia == null || mediaIdx + 1 >= incidentMedia.size()) {
            return;
        }
        mediaIdx++;
        updateView();
    }

    protected void backButton() {
        // Stops at the first item: from mediaIdx 0 the check is -1 <= -1, and from the -1 sentinel
        // it is -2 <= -1.
        if (mediaIdx - 1 <= -1) {
            return;
        }
        mediaIdx--;
        updateView();
    }

}
