/*
 * Subclass of TextActivity that binds its views and close button and offers an intent builder to
 * start it. onCreate makes this activity's notifier current while init_ registers it and
 * super.onCreate runs, restores the previous notifier, then sets the activity_text layout. Each
 * setContentView overload fires the notifier, which runs onViewChanged to find the title, text and
 * close views and finally call onPostViews.
 */
package com.jallatro.trafficcarma.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextActivity_
  extends TextActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The activity's notifier is current only while init_ and super.onCreate run; the previous one
    // is restored right after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // setContentView runs after the restore, but notifyViewChanged uses the field directly, so
    // onViewChanged still runs here.
    setContentView(R.layout.activity_text);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Searches the whole activity window, so it can only find views once a content view has been
    // set.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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

  public static TextActivity_.IntentBuilder_ intent(Context context) {
    return new TextActivity_.IntentBuilder_(context);
  }

  public static TextActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new TextActivity_.IntentBuilder_(fragment);
  }

  public static TextActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new TextActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    titleView = ((TextView) hasViews.internalFindViewById(R.id.titleView));
    textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
    View view_closeButton = hasViews.internalFindViewById(R.id.closeButton);
    // A close listener is attached only if the layout has closeButton.
    if (view_closeButton!= null) {
      view_closeButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          TextActivity_.this.onClose();
        }

      }
      );
    }
    // Runs last, so onPostViews can fill titleView and textView from the intent.
    onPostViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<TextActivity_.IntentBuilder_>
  {

    private androidx.fragment.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, TextActivity_.class);
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      // The fragment must be attached, because its activity is the context used to build the
      // intent.
      super(fragment.getActivity(), TextActivity_.class);
      fragmentSupport_ = fragment;
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), TextActivity_.class);
      fragment_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A support fragment takes priority, then a platform fragment, then the context, so the
      // result goes back to whoever made the builder.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          // The platform fragment call also forwards lastOptions, which the support fragment call
          // above does not.
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A context that is not an activity cannot get a result back, so the activity is
            // started plainly and requestCode is not used.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
