/*
 * Binds IncidentMenuFragment to its layout and location service through the AndroidAnnotations
 * runtime. onCreate makes a private OnViewChangedNotifier current, runs init_ to get the
 * LocationService instance and call afterInject, and then restores the previous notifier.
 * onCreateView inflates fragment_incident_menu unless the parent returns a view. onViewCreated
 * fires the notifier, so onViewChanged finds the header and the seven buttons, attaches each click
 * to its handler in the parent class, and finally calls afterViews.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.LocationService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentMenuFragment_ extends IncidentMenuFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Making this notifier current first means the listener registered inside init_ is
        // attached to it. Putting the earlier one back afterwards keeps later objects from
        // registering here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null before a view exists or after it is destroyed. The cast is unchecked, so a
        // wrong type fails only where the caller uses the result.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The default layout is inflated only when the parent does not supply its own view.
        if (contentView_ == null)
        {
            contentView_ = inflater.inflate(R.layout.fragment_incident_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        // Dropping these stops the fragment from holding a destroyed view; onViewChanged sets the
        // header again for the next view.
        dialogHeaderTextView = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The service must be set before afterInject runs and before any button can be tapped,
        // since each report handler subscribes to it.
        locationService = LocationService_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Notifying here, after the view is attached, runs the lookups in onViewChanged against
        // the inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IncidentMenuFragment_.FragmentBuilder_ builder()
    {
        return new IncidentMenuFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Any id missing from the layout gives null. The header then stays null, and that button
        // gets no listener.
        dialogHeaderTextView = ((TextView) hasViews.internalFindViewById(R.id.dialogHeaderTextView));
        View view_closeImageButton = hasViews.internalFindViewById(R.id.closeImageButton);
        View view_accidentButton = hasViews.internalFindViewById(R.id.accidentButton);
        View view_policeButton = hasViews.internalFindViewById(R.id.policeButton);
        View view_trafficJamButton = hasViews.internalFindViewById(R.id.trafficJamButton);
        View view_weatherButton = hasViews.internalFindViewById(R.id.weatherButton);
        View view_hazardButton = hasViews.internalFindViewById(R.id.hazardButton);
        View view_constructionButton = hasViews.internalFindViewById(R.id.constructionButton);
        if (view_closeImageButton != null)
        {
            view_closeImageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    IncidentMenuFragment_.this.closeImageButton();
                }
            });
        }
        if (view_accidentButton != null)
        {
            view_accidentButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    IncidentMenuFragment_.this.accidentButton();
                }
            });
        }
        if (view_policeButton != null)
        {
            view_policeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    IncidentMenuFragment_.this.policeButton();
                }
            });
        }
        if (view_trafficJamButton != null)
        {
            view_trafficJamButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    IncidentMenuFragment_.this.trafficJamButton();
                }
            });
        }
        if (view_weatherButton != null)
        {
            view_weatherButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    IncidentMenuFragment_.this.weatherButton();
                }
            });
        }
        if (view_hazardButton != null)
        {
            view_hazardButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    IncidentMenuFragment_.this.hazardButton();
                }
            });
        }
        if (view_constructionButton != null)
        {
            view_constructionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    IncidentMenuFragment_.this.constructionButton();
                }
            });
        }
        // Called last, after every lookup and listener, so afterViews can safely use
        // dialogHeaderTextView when it is present in the layout.
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<IncidentMenuFragment_.FragmentBuilder_, IncidentMenuFragment>
    {


        @Override
        public IncidentMenuFragment build()
        {
            IncidentMenuFragment_ fragment_ = new IncidentMenuFragment_();
            // args holds whatever was set through the builder, so those arguments reach the new
            // dialog.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
