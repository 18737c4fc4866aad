/*
 * Toolbar for the animated map layer. It inflates a layout with a play/pause image, a time label,
 * an opacity slider and a legend strip, and wires them to the native map controller. The slider
 * sends every progress change to the controller as layer opacity. show builds the legend once from
 * a MapLegendInfo, reapplies the opacity, pauses the animation, marks the pause as the user's,
 * reveals the layout and notifies the single listener. While that mark is set, updateButtonState
 * ignores playback reports. setNativeMapController must be called before show or any slider
 * movement.
 */
package com.evridor.map3d.internal.nbui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.internal.util.DateTimeUtil;
import com.evridor.map3d.internal.util.Utilities;
import com.evridor.mapkit3d.R;

public class DopplerToolBar extends FrameLayout {

    /**
     * Notified with View.VISIBLE or View.GONE when show or hide changes the toolbar; only one
     * listener is held at a time.
     */
    static public interface VisiblityStateListener {
        public void onVisiblityStateChanged(int visibleState);
    }

    /**
     * Legend label size in scaled pixels, used both to draw labels and to measure them when sizing
     * color cells.
     */
    static private float textSize = 7.8f;
    
    private TextView timeText;

    private TextView opacityText;

    ImageView playPauseButton;

    private SeekBar opacitySeekBar;

    boolean playing = false;

    /**
     * Last slider value, starting at 50 like the slider; show reapplies it to the controller.
     */
    private int opacity = 50;

    NativeMapController nativeMapController;

    private Context context;

    View view;

    private VisiblityStateListener listener;

    /**
     * True once legend views are in legendContainer; it keeps show from adding a second copy.
     */
    private boolean legendShown = false;

    MapLegendInfo legendInfo;

    LinearLayout legendContainer;

    /**
     * Set by show; while it is true, playback reports do not change the button.
     */
    boolean pausedByUser = false;
    
    /**
     * Pixel width of each color cell, computed by createLegendView; zero or less means the
     * dimension resource width is used.
     */
    private float barItemWidth = 0.0f;
    
    /**
     * Plain pixel margins around each color bar name, also subtracted once per bar when sizing
     * cells; only legendPadding is converted from dp.
     */
    private final int marginLeft = 5;
    
    private final int marginRight = 3;

    private final int legendPadding = 3;

    class OpacityListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            opacity = progress;
            nativeMapController.setAnimationLayerOpacity(opacity);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public DopplerToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DopplerToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DopplerToolBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Adds a name label and then a row of color cells for one bar to container, and returns
     * container itself rather than the row.
     */
    private View createColorBarView(MapLegendInfo.ColorBar colorBar, LinearLayout container) {
        LinearLayout itemContainer = new LinearLayout(context);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        itemContainer.setLayoutParams(itemParams);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.CENTER);
        for (Integer colorValue : colorBar.getColors()) {
            View colorItem = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            int paramWidth = (int) context.getResources().getDimension(
                    R.dimen.doppler_layer_legend_item_width);
            if(barItemWidth > 0){
                paramWidth = (int)barItemWidth;
            }
            params.width = paramWidth;
            params.height = (int) context.getResources().getDimension(
                    R.dimen.doppler_layer_legend_item_height);
            params.gravity = Gravity.CENTER;
            colorItem.setLayoutParams(params);
            // Unpacks red from bits 8 to 15, green from bits 16 to 23 and blue from bits 24 to 31,
            // dropping the low byte. For 0x11223344 this gives red 0x33, green 0x22 and blue 0x11.
            int intColorVal = colorValue.intValue();
            int rgb = Color.rgb(((intColorVal>>8)&0xFF), ((intColorVal>>16)&0xFF),
                    ((intColorVal>>24)&0xFF));
            colorItem.setBackgroundColor(rgb);
            itemContainer.addView(colorItem);
        }

        TextView colorBarName = new TextView(context);
        LinearLayout.LayoutParams colorBarNameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        //params, left, top, right, bottom
        colorBarNameParams.setMargins(marginLeft, 0, marginRight, 0);
        colorBarNameParams.gravity = Gravity.CENTER;
        colorBarName.setLayoutParams(colorBarNameParams);
        colorBarName.setText(colorBar.getName());
        colorBarName.setTextColor(Color.GRAY);
        
        colorBarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        colorBarName.setGravity(Gravity.CENTER);
        
        container.addView(colorBarName);
        container.addView(itemContainer);
        return container;
    }

    /**
     * Builds a horizontal row of all color bars. Cell width is the width of the field
     * legendContainer, not this local row, minus all label text, per-bar margins and padding,
     * split evenly over every color. Example: 600 px wide, 120 px of text, 3 bars of 8 px margins
     * and 6 px padding leave 450 px over 30 colors, or 15 px each. If the container has not been
     * laid out, its width is 0, the result is negative and createColorBarView falls back to the
     * resource width.
     */
    final View createLegendView(MapLegendInfo legendInfo) {
        LinearLayout legendContainer = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        legendContainer.setLayoutParams(containerParams);
        legendContainer.setOrientation(LinearLayout.HORIZONTAL);
        legendContainer.setGravity(Gravity.CENTER);

        // dynamic compute item width
        TextView computeTextView = new TextView(context);
        computeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        float totalTextWidth = 0.0f;
        int colorItemCnt = 0;
        for (int i = 0; i < legendInfo.GetTotalColorBars(); i++) {
            MapLegendInfo.ColorBar colorBar = legendInfo.GetColorBar(i);
            computeTextView.setText(colorBar.getName());
            totalTextWidth += computeTextView.getPaint().measureText(
                    colorBar.getName());
            colorItemCnt += colorBar.getColors().size();
        }
        float p = Utilities.dipToPix(context, legendPadding);
        if(colorItemCnt > 0){
            barItemWidth = (this.legendContainer.getWidth() - totalTextWidth-
                    legendInfo.GetTotalColorBars() * (marginLeft+marginRight)- p)
                    / colorItemCnt;
        }
        
        // add legend color items
        for (int i = 0; i < legendInfo.GetTotalColorBars(); i++) {
            MapLegendInfo.ColorBar colorBar = legendInfo.GetColorBar(i);
            createColorBarView(colorBar, legendContainer);
        }

        return legendContainer;
    }

    /**
     * Inflates the layout, finds its parts by id and wires the play/pause, opacity and touch
     * listeners. It ends with hide, so the toolbar starts hidden before any listener can be
     * registered.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.doppler_toolbar, null);
        opacitySeekBar = (SeekBar) view.findViewById(R.id.seekbar_def);
        opacitySeekBar.setProgress(50);
        timeText = (TextView) view.findViewById(R.id.doppler_time);
        opacityText = (TextView) view.findViewById(R.id.doppler_opacity);
        opacityText.setText(context.getResources().getString(R.string.opacity));
        timeText.setText("-- : --");
        timeText.setTextColor(Color.BLACK);
        timeText.setGravity(Gravity.CENTER);
        playPauseButton = (ImageView) view
                .findViewById(R.id.doppler_play_pause);
        playPauseButton.setImageResource(R.drawable.start);
        playPauseButton.setOnClickListener(new DopplerPlayPauseListener(this));
        legendContainer = (LinearLayout) view
                .findViewById(R.id.maplegend_bar);
        OpacityListener opacityListener = new OpacityListener();
        opacitySeekBar.setOnSeekBarChangeListener(opacityListener);
        addView(view);

        setOnTouchListener(new DopplerTouchListener(this));
        hide();
    }

    public void addVisiblityStateListener(VisiblityStateListener listener) {
        this.listener = listener;
    }

    /**
     * Hides only the inflated layout; this FrameLayout keeps its own visibility.
     */
    public void hide() {
        view.setVisibility(View.GONE);
        if (listener != null) {
            listener.onVisiblityStateChanged(View.GONE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // DopplerToolBar needs to be refreshed if the configuration changed.
        if (legendShown) {
            // The rebuild is posted so it runs later on the UI thread. legendShown is cleared so
            // that fresh views are built: right away if the toolbar is visible, otherwise on the
            // next show.
            post(new Runnable() {
                @Override
                public void run() {
                    legendShown = false;
                    legendContainer.removeAllViews();
                    if (view.getVisibility() == View.VISIBLE) {
                        show(legendInfo);
                    }
                }
            });
        }

    }

    public void removerVisiblityStateListener() {
        listener = null;
    }

    public void setNativeMapController(NativeMapController nativeMapController) {
        this.nativeMapController = nativeMapController;
    }

    /**
     * Every call pauses the animation and resets the button to the start image, even when the
     * toolbar is already visible. The legend argument is used only on the first call after
     * construction or a configuration rebuild.
     */
    public void show(MapLegendInfo legendInfo) {
        if (!legendShown) {
            // create legend
            this.legendInfo = legendInfo;
            View view = createLegendView(legendInfo);
            legendContainer.addView(view);
            legendShown = true;
        }
        nativeMapController.setAnimationLayerOpacity(opacity);
        pausedByUser = true;
        playPauseButton.setImageResource(R.drawable.start);
        playing = false;
        nativeMapController.pauseDoppler();
        view.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onVisiblityStateChanged(View.VISIBLE);
        }
    }

    /**
     * Changes the image only on a real switch between playing and not playing, so repeated reports
     * do nothing.
     */
    public void updateButtonState(boolean playing) {
        if (pausedByUser) {
            return;
        }
        if (playing && !this.playing) {
            playPauseButton.setImageResource(R.drawable.pause);
            this.playing = true;
        } else if (!playing && this.playing) {
            playPauseButton.setImageResource(R.drawable.start);
            this.playing = false;
        }
    }

    /**
     * Zero shows the placeholder; any other value is GPS seconds, converted to Java time and
     * formatted.
     */
    public void updateTime(int timeinSeconds) {
        String time;
        if (timeinSeconds == 0) {
            time = "-- : --";
        } else {
            long timestamp = DateTimeUtil.getJavaTimeFromGPSTime(timeinSeconds);
            time = Utilities.getTimeFormatByMillis(timestamp);
        }
        timeText.setText(time);
    }
}
