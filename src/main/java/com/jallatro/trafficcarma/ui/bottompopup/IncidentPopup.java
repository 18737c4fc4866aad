/*
 * Shows one traffic incident in a bottom popup and lets the user close it, vote on it, open its
 * media or share it. Callers set the incident, the count and the count flag through the setters.
 * Each setter and afterViews all end in updateView, which does nothing until an incident is set
 * and afterViews has marked the views bound, so setters may run before inflation. Button handlers
 * go either to vote, which posts through IncidentService, or to one of four share paths chosen by
 * app-link support and by how many media items the incident has. Media downloads, votes and
 * partner lookups are Rx streams whose errors end in a toast.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.incident.IncidentMedia;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.TrafficCarmaApplication;
import com.jallatro.trafficcarma.controller.incident.IncidentMediaActivity_;
import com.jallatro.trafficcarma.data.account.PublicUser;
import com.jallatro.trafficcarma.data.incident.Vote;
import com.jallatro.trafficcarma.data.route.Point;
import com.jallatro.trafficcarma.service.CachedFileService;
import com.jallatro.trafficcarma.service.IncidentService;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.PartnerService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationButton;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.BranchAPIWrapper;
import com.jallatro.trafficcarma.util.DeepLinkUtilsKt;
import com.jallatro.trafficcarma.util.IncidentUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The protected view and service fields are never assigned in this class; a subclass must bind
 * them and then call afterViews.
 */
public class IncidentPopup extends BottomPopup {
    private static final Logger log = LoggerFactory.getLogger(IncidentPopup.class);

    protected View content;
    protected View titlebar;
    protected ImageView triangle;
    protected ImageView icon;
    protected TextView title;
    protected TextView count;
    protected TextView description;
    protected TextView submittedBy;

    protected View verificationPane;

    protected TextView showMedia;

    protected ScrollView description_sv;

    protected TextView shareTextView;

    protected TextView covid_shareTextView;

    protected ViewGroup submittedby_layout;

    protected ViewGroup covid_layout;

    protected ApplicationButton covid_button;

    /**
     * Format string that takes a position and a total; updateView always passes 1 as the position.
     */
    protected String incidentCountTemplate;

    protected String shareIncident;

    protected String applicationId;

    /**
     * Boxed flag that shareTextView unboxes, so it must be set before the first share tap.
     */
    protected Boolean appLinkSupport;

    protected LocationService locationService;

    protected IncidentService incidentService;

    protected PartnerService partnerService;

    protected IncidentUtils incidentUtils;

    protected ApplicationProperties applicationProperties;

    protected BranchAPIWrapper branchAPIWrapper;

    protected CachedFileService cachedFileService;

    protected ApplicationToast toast;

    protected ActivitySpinner spinner;

    /**
     * Half a mile in meters (0.5 × 1609.344); the voting pane is shown only when the user's last
     * location is closer than this.
     */
    private final static double HALF_MILE_IN_METERS = 804.672;

    private Incident incident;
    /**
     * Partner media for the current incident, replaced in setIncident; updateView reads its size,
     * so it is expected to be non-null once an incident is set.
     */
    private List<IncidentMedia> incidentMedia;
    /**
     * Total shown in the count label; it defaults to 1, so a lone incident passes 1 and 1 to the
     * template.
     */
    private int incidentCount = 1;
    private boolean showIncidentCount;

    /**
     * Set only in afterViews; it keeps updateView from touching view fields before they are bound.
     */
    private boolean initialized;

    public IncidentPopup(Context context) {
        super(context);
    }

    public IncidentPopup(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public IncidentPopup(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public IncidentPopup(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
    }

    /**
     * Called once the views are bound: marks the popup ready and draws any incident set earlier.
     * Scrollbar fading is turned off so the description's scrollbar stays visible.
     */
    protected void afterViews() {

        initialized = true;
        description_sv.setScrollbarFadingEnabled(false);

        updateView();
    }

    /**
     * Redraws the bound views from incident, incidentCount, showIncidentCount and incidentMedia.
     * It can be called repeatedly and does nothing until both an incident and bound views exist.
     */
    private void updateView() {
        if (incident == null || !initialized) {
            return;
        }

        // COVID centers show the COVID section, whose button opens the info dialog; other
        // incidents show the submitter row.
        if( incidentUtils.isCovidCenter(incident)) {
            covid_layout.setVisibility(View.VISIBLE);
            covid_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCovid19Popup(view.getContext());
                }
            });
        } else {
            submittedby_layout.setVisibility(View.VISIBLE);
        }


        // The incident's color tints both the title bar and the pointer triangle so they match,
        // while the icon is always drawn white.
        int color = incidentUtils.getColor(incident);
        titlebar.setBackgroundColor(color);
        triangle.setColorFilter(color);
        icon.setImageResource(incidentUtils.getIcon(incident));
        icon.setColorFilter(Color.WHITE);
        title.setText(incidentUtils.getPopupTitle(incident));
        // The position argument is fixed at 1; showPopupStack can later overwrite this text.
        count.setText(String.format(incidentCountTemplate, 1, incidentCount));
        description.setText(incident.description);
        // The submitter is cast to PublicUser to read its user name; a null submitter gives an
        // empty label.
        submittedBy.setText(incident.submittedBy == null ? "" : ((PublicUser)incident.submittedBy).userName);

        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        if (showIncidentCount) {
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.INVISIBLE);
        }

        if (incidentMedia.size() > 0) {
            showMedia.setVisibility(View.VISIBLE);
        }else{
            showMedia.setVisibility(View.GONE);
        }

        // Incidents that have an end time hide the share link; open-ended ones can be shared.
        if(incident.localEndTime != null){
            shareTextView.setVisibility(View.GONE);
        }else{
            shareTextView.setVisibility(View.VISIBLE);
        }

        // Example: a last location 500 m from the incident is under 804.672 and shows the voting
        // pane, while 900 m hides it.
        Point myPoint = new Point(locationService.getLastLocation());
        Point incidentPoint = new Point(incident.getLatitude(), incident.getLongitude());
        if(myPoint.distanceTo(incidentPoint) < HALF_MILE_IN_METERS){
            verificationPane.setVisibility(View.VISIBLE);
        }else{
            verificationPane.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a WebView with JavaScript on, loads the page named by the covid_file_path string and
     * shows it in a dialog with only an OK button, using the application's icon. Setting a plain
     * WebViewClient makes link navigation load inside the WebView instead of leaving for a
     * browser.
     */
    private void showCovid19Popup(Context ctx) {
        WebView webView = new WebView(ctx);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ctx.getString(R.string.covid_file_path));

        TrafficCarmaApplication app = (TrafficCarmaApplication)ctx.getApplicationContext();
        new AlertDialog.Builder(ctx)
                .setTitle(ctx.getResources().getString(R.string.covid_popup_title))
                .setIcon(app.getApplicationIcon())
                .setPositiveButton(android.R.string.ok, null)
                .setView(webView)
                .show();
    }

    protected void closeButton() {
        close();
    }

    /**
     * Sends an up-vote and closes without waiting for the vote result.
     */
    protected void verify() {
        vote(true);
        close();
    }

    /**
     * Same as verify, but sends a down-vote.
     */
    protected void unverify() {
        vote(false);
        close();
    }

    /**
     * Chooses the share path. With app-link support, every incident goes through a Branch link.
     * Otherwise a null or empty media list shares plain text, exactly one item shares that file,
     * and two or more share all files together.
     */
    protected void shareTextView() {
        if(appLinkSupport){
            shareIncident(incident);
        } else if (incidentMedia == null || incidentMedia.isEmpty()) {
            shareIncidentText(incident);
        } else if (incidentMedia.size() == 1) {
                shareIncidentMedia(incident);
        } else {
                shareMultipleIncidentMedia(incident);
        }
    }

    /**
     * The COVID section's share button reuses the regular share dispatch.
     */
    protected void covid_shareTextView() {
        shareTextView();
    }

    /**
     * Opens the media screen keyed only by the incident id; the list loaded here is not passed
     * along.
     */
    protected void showMedia() {
        IncidentMediaActivity_.intent(getContext())
                .incidentID(incident.id)
                .start();
    }

    /**
     * Builds an up or down vote stamped with the user's last position and bearing, then posts it.
     * Nothing is sent when either the incident or a last location is missing. Success is ignored
     * and failures go to an error toast.
     */
    private void vote(boolean direction) {
        Location lastLocation = locationService.getLastLocation();

        if (incident != null && lastLocation != null) {
            Vote vote = new Vote();
            vote.vote = direction ? "up" : "down";
            vote.latitude = lastLocation.getLatitude();
            vote.longitude = lastLocation.getLongitude();
            vote.direction = lastLocation.getBearing();

            incidentService.voteForIncident(incident, vote).subscribe(() -> { }, e -> toast.errorOnFail(e));
        }
    }


    /**
     * Shares only the description as text/plain through a system chooser titled with the
     * shareIncident string.
     */
    private void shareIncidentText(Incident incident) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, incident.description);
        getContext().startActivity(Intent.createChooser(emailIntent, shareIncident));
    }

    /**
     * Fetches the first media item's file through CachedFileService and shares it together with
     * the description. The spinner is hidden in doFinally, so it goes away on success, on error
     * and on the early returns alike.
     */
    private void shareIncidentMedia(Incident incident) {
        IncidentMedia story = incidentMedia.get(0);
        spinner.show();
        cachedFileService.getByUrl(story.url)
            .doFinally(() -> {
                spinner.hide();
            })
            .subscribe((file) -> {

                // A null file is reported like a failed download.
                if (file == null) {
                    toast.error(R.string.error_share_media);
                    return;
                }

                Intent emailIntent = new Intent();
                // Lets the receiving app read the content URI, which it could not open otherwise.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.setAction(Intent.ACTION_SEND);

                emailIntent.putExtra(Intent.EXTRA_TEXT, incident.description);

                // The file is exposed through FileProvider with applicationId as its authority,
                // which must match a provider the app declares.
                Uri uri = FileProvider.getUriForFile(getContext(), applicationId, file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                // The MIME type follows the media type; any other type logs, toasts and skips the
                // chooser.
                switch (story.incidentMediaType) {
                    case IMAGE:
                        emailIntent.setType("image/*");
                        break;
                    case AUDIO:
                        emailIntent.setType("audio/*");
                        break;
                    case VIDEO:
                        emailIntent.setType("video/*");
                        break;
                    default:
                        log.error("Unsupported media type");
                        toast.error(R.string.error_share_media);
                        return;
                }

                getContext().startActivity(Intent.createChooser(emailIntent, shareIncident));
            }, error -> toast.error(R.string.error_share_media));
    }

    /**
     * Combines every media download with Single.zip and shares all the files in one
     * ACTION_SEND_MULTIPLE intent. If any single download fails, the whole share fails with one
     * error toast, and the spinner is hidden either way.
     */
    @SuppressLint("CheckResult")
    private void shareMultipleIncidentMedia(Incident incident) {
        spinner.show();
        List<Single<File>> downloadResults = new ArrayList<>(incidentMedia.size());
        for (IncidentMedia story : incidentMedia) {
            downloadResults.add(cachedFileService.getByUrl(story.url));
        }

        // zip passes the results as an Object array in the same order as incidentMedia, and the
        // identity zipper hands that array on unchanged. Subscription happens on the io scheduler
        // and results arrive on the main thread, where the chooser is started.
        Single.zip(downloadResults, (objects -> objects))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    spinner.hide();
                })
                .subscribe((objects) -> {
                    Intent emailIntent = new Intent();
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, incident.description);
                    // A wildcard type is used because the files may mix images, audio and video.
                    emailIntent.setType("*/*");

                    ArrayList<Uri> uriList = new ArrayList<>();
                    for (Object obj : objects) {
                        File file = (File) obj;
                        uriList.add(FileProvider.getUriForFile(getContext(), applicationId, file));
                    }
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    getContext().startActivity(Intent.createChooser(emailIntent, shareIncident));
                }, error -> {
                    toast.error(R.string.error_share_media);
                });
    }

    /**
     * Looks up the current partner, then builds a Branch link for the incident and opens Branch's
     * share sheet with it. getContext() is cast to Activity for showShareSheet, so the popup must
     * live in an Activity context. Only the per-channel title and message are customized; the
     * listener callbacks are empty.
     */
    private void shareIncident(Incident incident) {

        partnerService.getPartner()
            .subscribe(partnerOptional -> {

                // With no partner, the id defaults to 1. Example: incident id 42 and no partner
                // fill both the fallback URL template and the deep-link path with 42 and 1.
                int partnerId = 1;
                if (partnerOptional.isPresent()) {
                    partnerId = partnerOptional.get().id;
                }

                String canonical_url_deep_link_template = applicationProperties.getProperty("cannonical_url_deep_link");
                String deep_link_template = applicationProperties.getProperty("deep_link_template");

                String fallBackUrl = String.format(canonical_url_deep_link_template, incident.id, partnerId);

                LinkProperties linkProperties = new LinkProperties();
                // The fallback URL also serves as the canonical URL of the universal object below.
                linkProperties.addControlParameter("$fallback_url", fallBackUrl);

                linkProperties.addControlParameter("$deeplink_path", getContext().getString(R.string.android_deeplink_path, incident.id, partnerId));

                DeepLinkUtilsKt.addBranchParamsFromPartner(linkProperties, partnerOptional.isPresent() ? partnerOptional.get() : null);

                BranchUniversalObject buo = new BranchUniversalObject()
                        .setCanonicalUrl(fallBackUrl)
                        .setTitle(incident.type)
                        .setContentDescription(incident.description);
                ShareSheetStyle shareSheetStyle = new ShareSheetStyle(getContext(), incident.type, incident.description)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.GOOGLE_DOC)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.GMAIL);



                buo.showShareSheet((Activity) getContext(),
                        linkProperties,
                        shareSheetStyle,
                        new Branch.BranchLinkShareListener() {
                            @Override
                            public void onShareLinkDialogLaunched() {
                            }

                            @Override
                            public void onShareLinkDialogDismissed() {
                            }

                            @Override
                            public void onLinkShareResponse(final String sharedLink, String sharedChannel, final BranchError error) {
                            }

                            @Override
                            public void onChannelSelected(String channelName) {

                            }
                        }, new Branch.IChannelProperties() {
                    @Override
                    public String getSharingTitleForChannel(String channel) {
                        return incident.type;
                    }

                    @Override
                    public String getSharingMessageForChannel(String channel) {
                        // The "Tweet" and "Direct Message" channels get the description formatted
                        // with the partner's Twitter handle, which is null without a partner;
                        // every other channel gets the plain description.
                        switch (channel) {
                            case "Tweet":
                            case "Direct Message":
                                return DeepLinkUtilsKt.getFormattedTwitterHandle(incident.description, partnerOptional.isPresent() ? partnerOptional.get().twitterHandle : null);
                            default:
                                return incident.description;
                        }
                    }
                });
            }, e -> toast.errorOnFail(e));
    }

    public Incident getIncident() {
        return incident;
    }

    /**
     * Loads the partner media before redrawing, because updateView reads incidentMedia.
     */
    public void setIncident(Incident incident) {
        this.incident = incident;
        this.incidentMedia = incidentService.getPartnerIncidentMedia(incident);
        updateView();
    }

    public int getIncidentCount() {
        return incidentCount;
    }

    /**
     * Redraws so the count label shows the new total.
     */
    public void setIncidentCount(int incidentCount) {
        this.incidentCount = incidentCount;
        updateView();
    }

    public boolean getShowIncidentCount() {
        return showIncidentCount;
    }

    /**
     * Switches the count label between visible and invisible on the next redraw.
     */
    public void setShowIncidentCount(boolean showIncidentCount) {
        this.showIncidentCount = showIncidentCount;
        updateView();
    }

    /**
     * When shown, formats label_popup_count with 1 and the container's child count minus one; for
     * example, 4 children give 1 and 3. Hiding uses GONE, whereas updateView uses INVISIBLE.
     */
    @Override
    void showPopupStack(boolean show) {
        if (show) {
            String msg = getResources().getString(
                    R.string.label_popup_count,
                    1,
                    getContainer().getChildCount()-1);

            count.setText(msg);
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }
    }
}
