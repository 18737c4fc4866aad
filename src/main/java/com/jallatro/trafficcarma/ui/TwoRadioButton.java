/*
 * Renders option 1 in the left half of the view and option 2 in the right half. The selected half
 * uses the selected fill and text colors and the other half the unselected ones, all under one
 * stroked border. The constructors only keep the attribute set. afterInject must run after a
 * subclass has filled the default colors, sizes, texts and font helper; it then reads the
 * attributes and builds the paints. Each property setter and each real selection change goes
 * through updateDrawParameters, which recolors the shared paints and decides which paint each half
 * uses. A release point is recorded in onTouchEvent, and onClick uses it to pick a half.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.util.GraphicsUtils;

//Two-option selector drawn as a single view, similar to a RadioGroup of two RadioButtons

public class TwoRadioButton extends View implements View.OnClickListener{
    /**
     * Called from setSelectedOption only when the selection actually changes, after the new value
     * is stored and before the paints are swapped and a redraw is requested, so getSelectedOption
     * already returns the new option.
     */
    public interface OnSelectionChangedObserver{
        void onSelectionChanged();
    }

    /**
     * OPTION1 is drawn in the left half of the view and OPTION2 in the right half.
     */
    public enum OptionType{
        OPTION1,
        OPTION2
    }

    /**
     * Fallback colors, assigned by a subclass before afterInject runs; they are used whenever no
     * attribute set is present or an attribute is absent from it.
     */
    protected int colorBlack;
    protected int colorWhite;
    private int selectedColor;
    private int selectedTextColor;
    private int unselectedColor;
    private int unselectedTextColor;
    private int borderColor;
    private int borderSize;
    private int borderRadius;
    /**
     * Defaults for texts and sizes, filled in by a subclass before afterInject so that both the
     * attribute-less path and the missing-attribute fallbacks have values.
     */
    String option1DefaultText;
    String option2DefaultText;
    int defaultTextSize;
    int defaultBorderSize;
    int defaultBorderRadius;

    ApplicationFonts applicationFonts;
    private Typeface typeFace;
    private int textSize;
    private String option1Text;
    private String option2Text;
    /**
     * Starts as OPTION1, so the left half is drawn selected until something changes it.
     */
    private OptionType selectedOption = OptionType.OPTION1;
    private OnSelectionChangedObserver observer;

    /**
     * These paint objects are created once in afterInject and then only recolored. option1Paint,
     * option2Paint and the two text-paint slots just point at the selected or unselected pair.
     */
    private TextPaint selectedTextPaint;
    private TextPaint unselectedTextPaint;
    private Paint option1Paint;
    private Paint option2Paint;
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private Paint option1TextPaint;
    private Paint option2TextPaint;
    private Paint borderPaint;
    private Rect option1TextBounds;
    private Rect option2TextBounds;
    /**
     * Holds the text bounds of whichever option text is wider; onMeasure sizes both halves from
     * it.
     */
    private Rect textBounds;
    private Rect option1Rect;
    private Rect option2Rect;
    private Rect borderRect;
    /**
     * Position of the last ACTION_UP, in view coordinates, read by onClick.
     */
    private Point clickPoint = new Point();
    /**
     * Kept from the constructor because the attributes are read later in afterInject; the
     * one-argument constructor leaves it null, which selects the default-value path.
     */
    private AttributeSet attrs;

    public TwoRadioButton(Context context){
        super(context);
    }

    public TwoRadioButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.attrs = attrs;
    }

    /**
     * Precondition: colorBlack, colorWhite, the default fields and applicationFonts are already
     * set, and nothing is drawn or measured before this runs, since the paints and rects are
     * created here.
     */
    protected void afterInject(){
        // The view registers itself as its own click listener; onClick then turns each click into
        // a selection by position.
        this.setOnClickListener(this);
        if(attrs == null){
            this.selectedColor = colorBlack;
            this.selectedTextColor = colorWhite;
            this.unselectedColor = colorWhite;
            this.unselectedTextColor = colorBlack;
            this.borderColor = colorBlack;
            this.borderSize = defaultBorderSize;
            this.borderRadius = defaultBorderRadius;
            this.typeFace = applicationFonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS);
            this.textSize = defaultTextSize;
            this.option1Text = option1DefaultText;
            this.option2Text = option2DefaultText;
        }else{
            // Theme-resolved attributes with no default style; each read below falls back to the
            // matching injected default when the layout omits the attribute.
            TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.TwoRadioButton,
                    0, 0
            );
            try{
                this.selectedColor = typedArray.getColor(R.styleable.TwoRadioButton_selectedButtonColor, colorBlack);
                this.selectedTextColor = typedArray.getColor(R.styleable.TwoRadioButton_selectedButtonTextColor, colorWhite);
                this.unselectedColor = typedArray.getColor(R.styleable.TwoRadioButton_unselectedButtonColor, colorWhite);
                this.unselectedTextColor = typedArray.getColor(R.styleable.TwoRadioButton_unselectedButtonTextColor, colorBlack);
                this.borderColor = typedArray.getColor(R.styleable.TwoRadioButton_buttonBorderColor, colorBlack);
                this.borderSize = typedArray.getDimensionPixelSize(R.styleable.TwoRadioButton_buttonBorderSize, defaultBorderSize);
                this.borderRadius = typedArray.getDimensionPixelSize(R.styleable.TwoRadioButton_buttonBorderRadius, defaultBorderRadius);
                // The attribute is an ordinal into ApplicationFontType. When it is absent, index 0
                // picks the first constant.
                int typeFaceIndex = typedArray.getInt(R.styleable.TwoRadioButton_buttonTypeFace, 0);
                this.typeFace = applicationFonts.getTypeFace(ApplicationFonts.ApplicationFontType.values()[typeFaceIndex]);
                this.textSize = typedArray.getDimensionPixelSize(R.styleable.TwoRadioButton_buttonTextSize, defaultTextSize);
                this.option1Text = typedArray.getString(R.styleable.TwoRadioButton_option1Text);
                this.option2Text = typedArray.getString(R.styleable.TwoRadioButton_option2Text);
                //fall back to the default texts when the layout doesn't set them
                if(option1Text == null){
                    this.option1Text = option1DefaultText;
                }
                if(option2Text == null){
                    this.option2Text = option2DefaultText;
                }
            }finally{
                // Recycling in finally releases the TypedArray even if one of the reads throws.
                typedArray.recycle();
            }
        }
        // Both text paints get the same anti-aliasing and subpixel flags; only their color differs
        // once updateDrawParameters runs.
        selectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
        unselectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
        option1TextBounds = new Rect();
        option2TextBounds = new Rect();
        textBounds = new Rect();
        option1Rect = new Rect();
        option2Rect = new Rect();
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderRect = new Rect();

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);

        unselectedPaint = new Paint();
        unselectedPaint.setStyle(Paint.Style.FILL);

        // This first call applies the values read above and sets up the paint roles for the
        // initial OPTION1 selection.
        updateDrawParameters();
    }

    /**
     * Requires both option texts to be non-null because their lengths are measured here.
     */
    private void updateDrawParameters(){
        selectedTextPaint.setColor(selectedTextColor);
        selectedTextPaint.setTextSize(textSize);
        selectedTextPaint.setTypeface(typeFace);

        unselectedTextPaint.setColor(unselectedTextColor);
        unselectedTextPaint.setTextSize(textSize);
        unselectedTextPaint.setTypeface(typeFace);

        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderSize);

        selectedPaint.setColor(selectedColor);
        unselectedPaint.setColor(unselectedColor);

        // Both texts are measured with the selected paint; the two text paints share size and
        // typeface, so the unselected paint would give the same bounds.
        selectedTextPaint.getTextBounds(option1Text, 0, option1Text.length(), option1TextBounds);
        selectedTextPaint.getTextBounds(option2Text, 0, option2Text.length(), option2TextBounds);

        // Picks the wider text, for example 60px over 40px, so both halves can be sized to 60px
        // and neither label is cut. On a tie the option 2 bounds are taken.
        if(option1TextBounds.width() > option2TextBounds.width()){
            textBounds.set(option1TextBounds);
        }else{
            textBounds.set(option2TextBounds);
        }

        // Only references are swapped here, so onDraw needs no branching:
        // option1Paint/option1TextPaint always belong to the left half, whatever is selected.
        if(selectedOption == OptionType.OPTION1){
            option1Paint = selectedPaint;
            option1TextPaint = selectedTextPaint;
            option2Paint = unselectedPaint;
            option2TextPaint = unselectedTextPaint;
        }else{
            option2Paint = selectedPaint;
            option2TextPaint = selectedTextPaint;
            option1Paint = unselectedPaint;
            option1TextPaint = unselectedTextPaint;
        }
    }

    public int getSelectedColor(){
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor){
        this.selectedColor = selectedColor;
        updateDrawParameters();
    }

    public int getSelectedTextColor(){
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor){
        this.selectedTextColor = selectedTextColor;
        updateDrawParameters();
    }

    public int getUnselectedColor(){
        return unselectedColor;
    }

    public void setUnselectedColor(int unselectedColor){
        this.unselectedColor = unselectedColor;
        updateDrawParameters();
    }

    public int getUnselectedTextColor(){
        return unselectedTextColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor){
        this.unselectedTextColor = unselectedTextColor;
        updateDrawParameters();
    }

    public int getBorderColor(){
        return borderColor;
    }

    public void setBorderColor(int borderColor){
        this.borderColor = borderColor;
        updateDrawParameters();
    }

    public int getBorderSize(){
        return borderSize;
    }

    public void setBorderSize(int borderSize){
        this.borderSize = borderSize;
        updateDrawParameters();
    }

    public Typeface getTypeFace(){
        return typeFace;
    }

    public void setTypeFace(Typeface typeFace){
        this.typeFace = typeFace;
        updateDrawParameters();
    }

    public int getTextSize(){
        return textSize;
    }

    public void setTextSize(int textSize){
        this.textSize = textSize;
        updateDrawParameters();
    }

    public String getOption1Text() {
        return option1Text;
    }

    public void setOption1Text(String option1Text) {
        this.option1Text = option1Text;
        updateDrawParameters();
    }

    public String getOption2Text() {
        return option2Text;
    }

    public void setOption2Text(String option2Text) {
        this.option2Text = option2Text;
        updateDrawParameters();
    }

    public OptionType getSelectedOption(){
        return selectedOption;
    }

    /**
     * Setting the option that is already selected returns early, so the observer is not notified
     * and no redraw is requested.
     */
    public void setSelectedOption(OptionType optionType){
        if(optionType == selectedOption){
            return;
        }

        this.selectedOption = optionType;

        if(observer != null){
            observer.onSelectionChanged();
        }

        updateDrawParameters();
        this.invalidate();
    }

    public void setOnSelectionChangedObserver(OnSelectionChangedObserver observer){
        this.observer = observer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example: borderSize 2, paddingLeft 8, paddingRight 8 gives 4 + 16 + 16 = 36. With a
        // widest text of 60px the width is 36 + 120 = 156.
        int horizontalPadding = borderSize * 2 + getPaddingLeft() * 2 + getPaddingRight() * 2;
        // Vertical padding is counted once, since top and bottom padding apply to both halves
        // together; with borderSize 2 and 8px each it is 4 + 16 = 20 plus the text height.
        int verticalPadding = borderSize * 2 + getPaddingTop() + getPaddingBottom();
        //add horizontal padding because paddingLeft and Right are for the whole view
        int width = horizontalPadding + textBounds.width() * 2;
        int height = verticalPadding + textBounds.height();

        setMeasuredDimension( MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) );
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The rects are recomputed on every draw from the canvas size, so they always match the
        // current size. The split uses integer division: a width of 157 gives a left half of 0–78
        // and a right half of 78–157.
        borderRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        option1Rect.set(0, 0, canvas.getWidth()/2, canvas.getHeight());
        option2Rect.set(canvas.getWidth()/2, 0, canvas.getWidth(), canvas.getHeight());
        // Drawing order matters: both fills first, then the border stroke so the fills do not
        // cover it, then the texts on top of the fills.
        canvas.drawRect(option1Rect, option1Paint);
        canvas.drawRect(option2Rect, option2Paint);
        canvas.drawRect(borderRect, borderPaint);
        GraphicsUtils.drawTextCentred(canvas, option1TextPaint, option1Text, option1Rect.centerX(), option1Rect.centerY());
        GraphicsUtils.drawTextCentred(canvas, option2TextPaint, option2Text, option2Rect.centerX(), option2Rect.centerY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // The position is stored before super.onTouchEvent because the framework's click handling,
        // started from this same release event, ends up in onClick, which reads clickPoint.
        if(event.getAction() == MotionEvent.ACTION_UP){
            clickPoint.x = (int)event.getX();
            clickPoint.y = (int)event.getY();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v){
        // option1Rect is only set in onDraw, and Rect.contains excludes the right edge, so a
        // release at exactly the midpoint, or any point outside the left half, selects OPTION2.
        if(option1Rect.contains(clickPoint.x, clickPoint.y)){
            setSelectedOption(OptionType.OPTION1);
        }else{
            setSelectedOption(OptionType.OPTION2);
        }
    }
}
