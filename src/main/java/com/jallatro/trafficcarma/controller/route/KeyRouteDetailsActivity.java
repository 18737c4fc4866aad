/*
 * Shows one direction of a key route pair and lets the user switch directions, play the route's
 * audio, select a run of segments, save the pair under a new name, or remove it. onPostViews
 * fetches the pair by keyRouteName and hands the chosen direction to setRoute. setRoute then
 * redraws the delay, travel time, description, direction buttons, sign, toolbar and segment list.
 * The isEditing flag is mirrored into segmentAdapter through setEditing. It decides the toolbar's
 * colour, its navigation icon, the visible menu items and what back does. Each toolbar change goes
 * through refreshToolbar, which rebuilds the menu from scratch.
 */
package com.jallatro.trafficcarma.controller.route;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.dialog.RenameDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.RenameDialogFragment_;
import com.jallatro.trafficcarma.data.route.KeyRoute;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.data.serialization.SerialClone;
import com.jallatro.trafficcarma.service.CachedImageService;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.util.GraphicsUtils;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.StringUtils;

// Views, beans, resource strings and extras are injected by KeyRouteDetailsActivity_.
public class KeyRouteDetailsActivity extends ApplicationActivity
{
    protected ApplicationTextView delayView;
    protected ApplicationTextView descriptionView;
    protected ApplicationTextView directionLeftButton;
    protected ApplicationTextView directionRightButton;
    protected Toolbar            toolbar;
    protected ApplicationTextView travelTimeView;
    protected RecyclerView        segmentRecyclerView;
    protected ImageView           signView;
    protected KeyRouteSegmentAdapter   segmentAdapter;
    /**
     * Picks the direction in onPostViews: route1 when it equals route1's id, otherwise route2.
     */
    protected Integer                keyRouteId;
    protected String                 keyRouteName;
    protected String delayDefault;
    protected String delayTemplate;
    protected String descriptionTemplate;
    protected String travelTimeTemplate;
    protected RouteUtils routeUtils;
    protected KeyRoutePairService keyRoutePairService;
    protected ActivitySpinner activitySpinner;
    protected AudioPlayerService audioPlayerService;
    protected CachedImageService cachedImageService;
    /**
     * Set once in onPostViews from SerialClone.clone of the service's current pair. Menu
     * preparation, direction clicks, save and remove all read it, so none of them may run before
     * onPostViews.
     */
    private KeyRoutePair pair;
    /**
     * The direction currently shown; null until the first setRoute, which the menu preparation and
     * onPlayAudio guard against.
     */
    private KeyRoute     route;
    ApplicationToast toast;
    /**
     * While true, segment taps change the selection instead of their normal action, the toolbar
     * turns blue with a back icon, and back or the navigation icon only leave editing.
     */
    private boolean isEditing;

    /**
     * Out of edit, hide, save and delete, editing leaves save visible, a custom pair leaves
     * delete, and a key route leaves hide plus edit when it has at least two segments. Icons are
     * then tinted white.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (isEditing) { onPrepareEditOptionsMenu(menu); }
        else if (pair.isCustom) { onPrepareCustomRouteOptionsMenu(menu); }
        else { onPrepareKeyRouteOptionsMenu(menu); }

        for (int i = 0; i < menu.size(); ++i)
        {
            var item = menu.getItem(i);
            var icon = item.getIcon();
            if (icon == null) { continue; }

            // Mutating first keeps the white tint on this item's drawable instead of on state
            // shared with other drawables loaded from the same resource.
            icon.mutate();

            GraphicsUtils.setTint(icon, Color.WHITE);
        }

        return true;
    }

    private void onPrepareCustomRouteOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.hide).setVisible(false);
        menu.findItem(R.id.save).setVisible(false);
    }

    private void onPrepareEditOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.delete).setVisible(false);
        menu.findItem(R.id.edit).setVisible(false);
        menu.findItem(R.id.hide).setVisible(false);
    }

    private void onPrepareKeyRouteOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.delete).setVisible(false);
        menu.findItem(R.id.save).setVisible(false);

        // Editing selects a contiguous run next to an already selected segment, so a route with
        // zero or one segment gets no edit item.
        if (route == null || route.segments.size() < 2)
        {
            menu.findItem(R.id.edit).setVisible(false);
        }
    }

    protected void onPostInject()
    {
        // Segment rows can start audio through the same toggle as the radio button; this needs
        // segmentAdapter already injected.
        segmentAdapter.setPlayAudioObserver(this::onPlayAudio);
    }

    protected void onPostViews()
    {
        // If keyRouteId matches neither direction's id, including when it is null, route2 is
        // shown.
        pair = SerialClone.clone(keyRoutePairService.getCurrentByName(keyRouteName));
        var isPair1 = pair.route1.id.equals(keyRouteId);
        setRoute(isPair1 ? pair.route1 : pair.route2);

        // setRoute replaces the segment list on each direction switch, so the list is not declared
        // fixed in size.
        segmentRecyclerView.setHasFixedSize(false);
        segmentRecyclerView.setAdapter(segmentAdapter);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs after super.finish so the closing screen slides down with no enter animation for
        // the one beneath.
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed()
    {
        // The first back press while editing only leaves editing; a second one closes the
        // activity.
        if (isEditing)
        {
            isEditing = false;
            segmentAdapter.setEditing(false);
            refreshToolbar();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Wired as the toolbar navigation listener; mirrors onBackPressed but closes through finish,
     * so the slide-down exit applies.
     */
    private void onCancel(View view)
    {
        if (isEditing)
        {
            isEditing = false;
            segmentAdapter.setEditing(false);
            refreshToolbar();
            return;
        }

        finish();
    }

    /**
     * setRoute ignores the click when this direction is already shown.
     */
    protected void onDirectionLeftClick() { setRoute(pair.route1); }

    protected void onDirectionRightClick() { setRoute(pair.route2); }

    protected void onEdit()
    {
        isEditing = true;
        segmentAdapter.setEditing(true);
        refreshToolbar();
    }

    protected void onPlayAudio()
    {
        if (route == null) { return; }

        var audioUrl = keyRoutePairService.getAudioUrl(route);
        onPlayAudio(audioUrl);
    }

    private void onPlayAudio(String audioUrl)
    {
        // The button is a toggle: any press while audio plays pauses it, even if another route's
        // audio is playing.
        if (audioPlayerService.isPlaying())
        {
            audioPlayerService.pause();
            return;
        }

        // A route without an audio URL does nothing when nothing is playing.
        if (StringUtils.isNullOrEmpty(audioUrl)) { return; }
        audioPlayerService.playUrl(audioUrl);
    }

    /**
     * Both the hide and the delete menu items land here. doFinally hides the spinner on success
     * and on error; only success closes the screen.
     */
    protected void onRemove()
    {
        activitySpinner.show();
        keyRoutePairService
                .remove(pair.name)
                .doFinally(() -> activitySpinner.hide())
                .subscribe(
                        () -> finish(),
                        error -> toast.error(R.string.toast_failed_route_deletion));
    }

    protected void onSave()
    {
        // Editing ends before the dialog opens, so the toolbar is back to normal even if the
        // dialog is canceled.
        isEditing = false;
        segmentAdapter.setEditing(false);
        refreshToolbar();

        RenameDialogFragment renameDialog = new RenameDialogFragment_();
        renameDialog.setTitle(this, R.string.label_save_route_title);

        renameDialog.setOnDismissListener(d ->
        {
            // A canceled dialog creates nothing and keeps the activity open.
            if (renameDialog.isCanceled()) { return; }

            var baseName = renameDialog.getName();
            // The typed name is passed through createUniqueName, and the whole pair, both
            // directions, is created under the result.
            var uniqueName = keyRoutePairService.createUniqueName(baseName);

            activitySpinner.show();
            keyRoutePairService.create(pair, uniqueName)
                    .doFinally(() -> activitySpinner.hide())
                    .subscribe(
                            () -> finish(),
                            error -> toast.errorOnFail(error));
        });

        renameDialog.show(getSupportFragmentManager(), "RenameDialog");
    }

    private void refreshDelay()
    {
        // RouteUtils works on the Route type, so the KeyRoute is converted first;
        // refreshTravelTime does the same.
        var route = RouteExtensionsKt.Route(this.route);
        var color = routeUtils.getStatusColor(route);
        var delay = routeUtils.getDelayString(route, delayDefault);
        // Each run of non-digits is swapped for the template, and $1 in the template refers to
        // that run. Example: "12 min" has one run, " min", and becomes "12" followed by the
        // template.
        if (delay != null) { delay = delay.replaceAll("([\\D]+)", delayTemplate); }

        delayView.setHtml(delay);
        delayView.setTextColor(color);
    }

    private void refreshDescription()
    {
        var name = route.name;
        // The route name is the template's only format argument, and the result is rendered as
        // HTML.
        var description = String.format(descriptionTemplate, name);
        descriptionView.setHtml(description);
    }

    private void refreshDirections()
    {
        // The active button marks the shown direction; both labels come from the pair, whichever
        // is active.
        if (pair.route1.id.equals(route.id))
        {
            directionLeftButton.setActivated(true);
            directionRightButton.setActivated(false);
        }
        else
        {
            directionLeftButton.setActivated(false);
            directionRightButton.setActivated(true);
        }

        directionLeftButton.setText(pair.route1.direction.toString());
        directionRightButton.setText(pair.route2.direction.toString());
    }

    private void refreshSign()
    {
        // The sign loads only while the view is empty, so once an image is set, switching
        // direction keeps the first one.
        if (signView.getDrawable() != null) { return; }

        var imageUrl = route.iconUrl;
        var observable = cachedImageService.getByUrl(imageUrl);

        observable.subscribe(bitmapObject -> {
            var bitmap = Bitmap.class.cast(bitmapObject);
            signView.setImageBitmap(bitmap);
        }, error -> {
            // A failed load leaves the sign empty, so the next refresh tries again.
        });
    }

    private void refreshToolbar()
    {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, isEditing ? R.color.blue : R.color.black));
        toolbar.setNavigationIcon(isEditing ? R.drawable.icon_back_white : R.drawable.icon_close_white);
        // Listeners are set on the toolbar itself, so its menu clicks reach onOptionsItemSelected
        // and navigation reaches onCancel.
        toolbar.setNavigationOnClickListener(this::onCancel);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

        var menu = toolbar.getMenu();
        // Inflating appends items, so without clearing each refresh would duplicate the whole
        // menu.
        menu.clear();

        onCreateOptionsMenu(menu);
        onPrepareOptionsMenu(menu);
    }

    private void refreshTravelTime()
    {
        var route = RouteExtensionsKt.Route(this.route);
        var color = routeUtils.getStatusColor(route);
        var time = routeUtils.getTravelTimeString(route);
        if (time != null) { time = time.replaceAll("([\\D]+)", travelTimeTemplate); }

        travelTimeView.setHtml(time);
        travelTimeView.setTextColor(color);
    }

    private void setRoute(KeyRoute value)
    {
        // Returns early when the new route has the same id as the shown one. value must be
        // non-null, because its id is read here or by the refresh methods.
        if (route != null && route.id.equals(value.id)) { return; }

        route = value;

        // route is assigned before these calls because each of them reads this.route.
        refreshDelay();
        refreshDescription();
        refreshDirections();
        refreshSign();
        refreshToolbar();
        refreshTravelTime();

        segmentAdapter.setRoute(RouteExtensionsKt.Route(value), true);
    }
}
