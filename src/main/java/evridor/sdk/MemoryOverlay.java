/*
 * Draws a small table of memory use as a map layer. A filled, outlined box near the bottom-left of
 * the viewport lists JVM total, used and free memory and native heap size, allocated and free, all
 * in kilobytes. Each draw call builds its paints and measures a sample string to size the columns.
 * It then lays out a grid of four columns by three rows, reads fresh figures from Debug and
 * Runtime, and paints the box and text.
 */
package evridor.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Debug;
import android.text.TextPaint;
import android.widget.TextView;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;

public class MemoryOverlay extends MapLayer2
{

    private static final int margin = 5;
    private static final int offset = 0;
    private static final int overlayHeight = 54;
    private static final int minWidth = 150;
    private static final float textSize = 12F;
    private Context context2;
    private Rectangle bounds;

    /**
     * Takes the Android Context from the LTKContext's internal object, which must be an
     * NBIContextImpl or the cast fails, and makes the layer visible at once.
     */
    protected MemoryOverlay(LTKContext ltkContext, String name, MapLayer2 parent, MapViewport viewport)
    {
        super(ltkContext, name, parent, viewport);
        bounds = new Rectangle();
        context2 = ((NBIContextImpl)ltkContext.getInternalObject()).getAndroidContext();
        setVisible(true);
    }

    @Override
    public void draw(Canvas canvas, Rectangle region, boolean offsetFlag)
    {
        Paint.FontMetrics fontMetrics;
        Rect rect;
        int defaultTop;
        int offsetX;
        int offsetY;
        Rectangle viewport;
        int left;
        int right;
        int top;
        // A throwaway TextView supplies a TextPaint, and only that paint is used.
        Object textView = new TextView(context2);
        TextPaint paint = ((TextView) (textView)).getPaint();
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        fontMetrics = paint.getFontMetrics();
        rect = new Rect();
        // The width of 99999K sets the width of every column, so figures of up to five digits plus
        // K fit in one column.
        paint.getTextBounds("99999K", 0, 6, rect);
        // Places the box top 108 px above the viewport bottom; with the fixed height of 54, its
        // bottom edge lands 54 px above the viewport bottom.
        defaultTop = getViewport().getHeight() - 108;
        offsetY = 0;
        offsetX = 0;
        // Layer offsets apply only when offsetFlag is set. Otherwise the box is placed from zero
        // offsets.
        if(offsetFlag)
        {
            offsetY = getLayerInfo().getOffsetY();
            offsetX = getLayerInfo().getOffsetX();
        }
        viewport = getViewport();
        left = 5 + offsetX;
        // Four columns of measured width with 16 px spacing each need 4 * width + 64, and the box
        // is at least 150 px wide. If the sample measures 40 px, right = left + max(150, 224) =
        // left + 224.
        right = Math.max(left + 150, left + rect.width() * 4 + 64);
        // offsetY + 0 always equals offsetY, so the overlay always sits at defaultTop
        top = 0 + offsetY == offsetY ? defaultTop : offsetY + viewport.getHeight() + -0 + -54;
        int bottom = 54 + top;
        bounds.set(left, top, right, bottom);
        Paint boxPaint = new Paint();
        boxPaint.setColor(-1);
        boxPaint.setStyle(Paint.Style.FILL);
        // The fill is drawn first, then the same paint switches to a 1 px stroke so the border
        // lies on top of the fill.
        canvas.drawRect(left, top, right, bottom, boxPaint);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(-16777216);
        boxPaint.setStrokeWidth(1.0F);
        canvas.drawRect(left, top, right, bottom, boxPaint);
        // Byte counts are divided by 1024 with integer truncation and cast to int, so each figure
        // is in whole kilobytes.
        int nativeTotal = (int)(Debug.getNativeHeapSize() / 1024L);
        int nativeAlloc = (int)(Debug.getNativeHeapAllocatedSize() / 1024L);
        int nativeFree = (int)(Debug.getNativeHeapFreeSize() / 1024L);
        int jvmTotal = (int)(Runtime.getRuntime().totalMemory() / 1024L);
        int jvmFree = (int)(Runtime.getRuntime().freeMemory() / 1024L);
        // Used JVM memory is derived as total minus free, and the JVM row shows it in the Alloc
        // column.
        int jvmUsed = jvmTotal - jvmFree;
        String[] headers = {
            "", "Total", "Alloc", "Free"
        };
        int[] columnX = new int[4];
        // Column 0 holds the row labels 4 px inside the box; each later column starts one sample
        // width plus 16 px to the right.
        columnX[0] = left + 4;
        columnX[1] = columnX[0] + rect.width() + 16;
        columnX[2] = columnX[1] + rect.width() + 16;
        columnX[3] = columnX[2] + rect.width() + 16;
        int[] rowY = new int[3];
        // Font ascent is negative, so subtracting it puts the first baseline one ascent plus 3 px
        // below the box top. Each later row is one sample height plus 4 px lower.
        rowY[0] = top + 3 - (int)fontMetrics.ascent;
        rowY[1] = rowY[0] + rect.height() + 4;
        rowY[2] = rowY[1] + rect.height() + 4;
        for(int column = 0; column < 4; column++)
            canvas.drawText(headers[column], columnX[column], rowY[0], paint);

        canvas.drawText("JVM", columnX[0], rowY[1], paint);
        canvas.drawText("Native", columnX[0], rowY[2], paint);
        // Headers and row labels are drawn bold; the figures drawn after this point are not.
        paint.setFakeBoldText(false);
        canvas.drawText((new StringBuilder()).append(Integer.toString(jvmTotal)).append("K").toString(), columnX[1], rowY[1], paint);
        canvas.drawText((new StringBuilder()).append(Integer.toString(jvmUsed)).append("K").toString(), columnX[2], rowY[1], paint);
        canvas.drawText((new StringBuilder()).append(Integer.toString(jvmFree)).append("K").toString(), columnX[3], rowY[1], paint);
        canvas.drawText((new StringBuilder()).append(Integer.toString(nativeTotal)).append("K").toString(), columnX[1], rowY[2], paint);
        canvas.drawText((new StringBuilder()).append(Integer.toString(nativeAlloc)).append("K").toString(), columnX[2], rowY[2], paint);
        canvas.drawText((new StringBuilder()).append(Integer.toString(nativeFree)).append("K").toString(), columnX[3], rowY[2], paint);
    }

}
