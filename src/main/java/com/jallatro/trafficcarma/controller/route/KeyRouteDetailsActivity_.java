/*
 * Builds the screen in order. It reads resources, services and intent extras, calls onPostInject,
 * then sets the layout. Setting the layout finds the views, wires the direction and radio buttons,
 * and calls onPostViews. That order gives onPostViews its services, its extras and its views. It
 * also inflates the toolbar menu and maps menu items to actions, and IntentBuilder_ starts this
 * screen with the route id and name extras.
 */
package com.jallatro.trafficcarma.controller.route;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.CachedImageService_;
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.util.RouteUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyRouteDetailsActivity_ extends KeyRouteDetailsActivity implements HasViews, OnViewChangedListener {
 /**
  * Extra keys shared by injectExtras_ and IntentBuilder_, so a renamed key changes both ends.
  */
 public static final String KEY_ROUTE_ID_EXTRA = "keyRouteId";
 public static final String KEY_ROUTE_NAME_EXTRA = "keyRouteName";
 /**
  * Per-activity notifier; setContentView uses it to call onViewChanged with this activity.
  */
 private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

 public KeyRouteDetailsActivity_() {
 }

 @Override
  public void onCreate(Bundle savedInstanceState) {
   // The previous notifier is swapped out while init_ and the base onCreate run, then restored, so
   // listeners registered in that window go to this activity's notifier.
   OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
   init_(savedInstanceState);
   super.onCreate(savedInstanceState);
   OnViewChangedNotifier.replaceNotifier(previousNotifier);
   // Runs after init_, so onPostViews, reached through onViewChanged, already has its services and
   // extras.
   setContentView(R.layout.activity_keyroute_details);
  }

 @Override
 public <T extends View> T internalFindViewById(int id) {
   // Unchecked cast: the caller's target type must match the view with that id, or a
   // ClassCastException follows.
   return (T)findViewById(id);
 }

 private void init_(Bundle savedInstanceState) {
   Resources resources_ = this.getResources();
   OnViewChangedNotifier.registerOnViewChangedListener(this);
   delayDefault = resources_.getString(R.string.key_route_details_delay_default);
   delayTemplate = resources_.getString(R.string.key_route_details_delay);
   descriptionTemplate = resources_.getString(R.string.key_route_details_description);
   travelTimeTemplate = resources_.getString(R.string.key_route_details_travel_time);
   activitySpinner = ActivitySpinner_.getInstance_(this);
   toast = ApplicationToast_.getInstance_(this);
   audioPlayerService = AudioPlayerService_.getInstance_(this);
   cachedImageService = CachedImageService_.getInstance_(this);
   keyRoutePairService = KeyRoutePairService_.getInstance_(this);
   routeUtils = RouteUtils_.getInstance_(this);
   // getInstance_ returns a new adapter on each call, so this activity owns its own segment
   // adapter.
   segmentAdapter = KeyRouteSegmentAdapter_.getInstance_(this);
   injectExtras_();
   // Called last in init_, after segmentAdapter exists, because onPostInject hands it the audio
   // callback.
   onPostInject();
 }

 @Override
 public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView variant notifies after the base call, so onViewChanged finds views
		// in the new layout.
		onViewChangedNotifier_.notifyViewChanged(this);
 }

 @Override
 public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
 }

 @Override
 public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
 }

 public static KeyRouteDetailsActivity_.IntentBuilder_ intent(Context context) {
   return new KeyRouteDetailsActivity_.IntentBuilder_(context);
 }

 public static KeyRouteDetailsActivity_.IntentBuilder_ intent(Fragment fragment) {
   return new KeyRouteDetailsActivity_.IntentBuilder_(fragment);
 }

 public static KeyRouteDetailsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
   return new KeyRouteDetailsActivity_.IntentBuilder_(fragment);
 }

 @Override
 public void onViewChanged(HasViews hasViews) {
   delayView = hasViews.internalFindViewById(R.id.delayView);
   descriptionView = hasViews.internalFindViewById(R.id.descriptionView);
   directionLeftButton = hasViews.internalFindViewById(R.id.directionLeftButton);
   directionRightButton = hasViews.internalFindViewById(R.id.directionRightButton);
   toolbar = hasViews.internalFindViewById(R.id.toolbar);
   travelTimeView = hasViews.internalFindViewById(R.id.travelTimeView);
   segmentRecyclerView = hasViews.internalFindViewById(R.id.segmentRecyclerView);
   signView = hasViews.internalFindViewById(R.id.signView);
   // Only the click listener is needed, so this view is kept as a plain View.
   View view_radioButton = hasViews.internalFindViewById(R.id.radioButton);
   // A missing view is left unwired instead of failing.
   if (directionLeftButton != null) {
     directionLeftButton.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View view) {
         KeyRouteDetailsActivity_.this.onDirectionLeftClick();
       }
     });
   }
   if (directionRightButton != null) {
     directionRightButton.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View view) {
         KeyRouteDetailsActivity_.this.onDirectionRightClick();
       }
     });
   }
   if (view_radioButton != null) {
     view_radioButton.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View view) {
         KeyRouteDetailsActivity_.this.onPlayAudio();
       }
     });
   }
   // Runs after every view field and listener is set, which onPostViews needs for setRoute.
   onPostViews();
 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
   MenuInflater inflater_ = getMenuInflater();
   inflater_.inflate(R.menu.activity_key_route_details, menu);
   // Returns the base result after inflating. refreshToolbar also calls this on the toolbar's
   // menu, so the same items appear there.
   return super.onCreateOptionsMenu(menu);
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
   switch (item.getItemId()) {
     case R.id.edit:
       onEdit();
       return true;
     // Hide and delete both remove the pair; only their visibility differs in
     // onPrepareOptionsMenu.
     case R.id.hide:
       onRemove();
       return true;
     case R.id.save:
       onSave();
       return true;
     case R.id.delete:
       onRemove();
       return true;
     default:
       return super.onOptionsItemSelected(item);
   }
 }

 private void injectExtras_() {
   Bundle extras_ = this.getIntent().getExtras();
   if (extras_!= null) {
     if (extras_.containsKey(KEY_ROUTE_ID_EXTRA)) {
       // The id travels as a Serializable and is cast back to Integer. A missing key leaves
       // keyRouteId unchanged, as it does for the name.
       keyRouteId = ((Integer) extras_.getSerializable(KEY_ROUTE_ID_EXTRA));
     }
     if (extras_.containsKey(KEY_ROUTE_NAME_EXTRA)) {
       keyRouteName = extras_.getString(KEY_ROUTE_NAME_EXTRA);
     }
   }
 }

 @Override
 public void setIntent(Intent newIntent) {
   super.setIntent(newIntent);
   // A new intent updates both extras; the shown route only changes if setRoute is called again.
   injectExtras_();
 }

 public static class IntentBuilder_
     extends ActivityIntentBuilder<KeyRouteDetailsActivity_.IntentBuilder_> {
   private Fragment fragment_;
   private androidx.fragment.app.Fragment fragmentSupport_;

   public IntentBuilder_(Context context) {
     super(context, KeyRouteDetailsActivity_.class);
   }

   public IntentBuilder_(Fragment fragment) {
     super(fragment.getActivity(), KeyRouteDetailsActivity_.class);
     fragment_ = fragment;
   }

   public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
     super(fragment.getActivity(), KeyRouteDetailsActivity_.class);
     fragmentSupport_ = fragment;
   }

   @Override
   public PostActivityStarter startForResult(int requestCode) {
     // Starts through the support fragment first, then the platform fragment, then an Activity
     // context. Any other context gets a plain start, so no result comes back.
     if (fragmentSupport_!= null) {
       fragmentSupport_.startActivityForResult(intent, requestCode);
     } else {
       if (fragment_ != null) {
         fragment_.startActivityForResult(intent, requestCode, lastOptions);
       } else {
         if (context instanceof Activity) {
           ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
         } else {
           context.startActivity(intent, lastOptions);
         }
       }
     }
     return new PostActivityStarter(context);
   }

   /**
    * Boxed Integer, matching the Serializable read in injectExtras_.
    */
   public KeyRouteDetailsActivity_.IntentBuilder_ keyRouteId(Integer keyRouteId) {
     return super.extra(KEY_ROUTE_ID_EXTRA, keyRouteId);
   }

   public KeyRouteDetailsActivity_.IntentBuilder_ keyRouteName(String keyRouteName) {
     return super.extra(KEY_ROUTE_NAME_EXTRA, keyRouteName);
   }
 }
}
