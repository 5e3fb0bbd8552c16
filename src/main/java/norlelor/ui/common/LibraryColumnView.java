/*
 * Draws a strip of numbered columns on a 1200 by 900 design grid that is scaled to the view size;
 * the selected column gets a blue label and a tinted overlay. setColumnState sets the column count
 * and the selected index. Until it is called, count stays -1 and only a white background is drawn.
 * Up to four columns are drawn 250 units wide. With more than four, five slots of 200 units show
 * the first two columns, one middle column and the last two, with "..." marking the hidden gaps.
 * setColumnState does not invalidate, so callers must request a redraw themselves.
 */
package norlelor.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import mmm.slpck.dankook.R;
import mmm.slpck.dankook.util.Logger;

public class LibraryColumnView extends View {
    /**
     * -1 means no state has been set yet, and onDraw then skips everything but the background.
     */
    private int count = -1;
    private int selected = 0;

    private Bitmap columnBitmap;
    private Paint fillPaint = new Paint();
    private Paint textPaint = new Paint();
    private final float designWidth = 1200.0f;
    private final float designHeight = 900.0f;

    private Context context;

    public LibraryColumnView(Context context) {
        super(context);
        initResources(context);
    }

    public LibraryColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public LibraryColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    /**
     * This converts design units to pixels. For example, with the view 600 px wide, x = 300
     * becomes 600 / 1200 × 300 = 150.
     */
    private float scaleX(float value) {
        return (value == 0) ? 0 : ((float) getWidth() / designWidth) * value;
    }

    private float scaleY(float value) {
        return (value == 0) ? 0 : ((float) getHeight() / designHeight) * value;
    }

    private void initResources(Context context) {
        this.context = context;
        BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
        // The column image is decoded once here and stretched into every column's rectangle.
        columnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.column6, bmpOpts);
    }

    private void drawBitmapRect(Canvas canvas, Bitmap bitmap, float x, float y, float w, float h, Paint paint) {
        if (bitmap == null)
            return;
        // With a null source rectangle, the whole bitmap is scaled into the destination.
        RectF destRect = new RectF(scaleX(x), scaleY(y), scaleX(x + w), scaleY(y + h));
        canvas.drawBitmap(bitmap, null, destRect, paint);
    }
    
    private void drawHighlightRect(Canvas canvas, float x, float y, float w, float h, Paint paint) {
        paint.setColor(0x5000c6ff);
        canvas.drawRect(scaleX(x), scaleY(y), scaleX(x + w), scaleY(y + h), paint);
        // The paint is shared with the column bitmaps, which are drawn opaque.
        paint.setAlpha(0xff);
    }

    private void drawLabel(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, scaleX(x), scaleY(y), paint);
    }

    /**
     * Neither value is checked against the other, and no redraw is requested.
     */
    public void setColumnState(int count, int index) {
        this.count = count;
        this.selected = index;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Logger.debug("####### dispatchDraw");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fillPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        
        if (count >= 0) {
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(scaleY(60));

            if (count > 4) {
                for (int i = 0; i < 5; i++) {
                    int index = i;
                    if (i == 2) {
                        // The middle slot shows the selected column only when it lies in
                        // 3..count-3, counting from zero; otherwise it shows column index 2. For
                        // example, with count 10 and selected 5, the slots show labels 1, 2, 6, 9
                        // and 10.
                        index = (selected > 2 && selected < count - 2) ? selected : i;
                        // 3번째 .........
                        if (count > 5) {
                            textPaint.setColor(0xffa3a3a3);
                            // Dots at 700 sit between the middle slot and slot 3, and dots at 500
                            // sit between slot 1 and the middle. When the middle is the third
                            // column, only the right gap exists; when it is third from the end,
                            // only the left gap exists. For example, with count 6 and selected 3
                            // the labels are 1, 2, 4, 5, 6, with dots at 500 only.
                            if (index == 2) {
                                drawLabel(canvas, "...", 700, 40, textPaint);
                            } else if (index == count -3) {
                                drawLabel(canvas, "...", 500, 40, textPaint);
                            }
                            else {
                                drawLabel(canvas, "...", 700, 40, textPaint);
                                drawLabel(canvas, "...", 500, 40, textPaint);
                            }
                        }
                    } else {
                        // Slots 3 and 4 map to the last two columns, count-2 and count-1.
                        index = (i > 2) ? count - (5 - i) : i;
                    }
                    
                    if (selected == index)
                        textPaint.setColor(0xff1565c0);
                    else
                        textPaint.setColor(0xffa3a3a3);
                    
                    // The text is centered, so adding 100 puts the label in the middle of its
                    // 200-unit slot. Labels count from 1.
                    drawLabel(canvas, (index + 1) + "", (i * 200 + 100) + 100, 50, textPaint);
                    drawBitmapRect(canvas, columnBitmap, i * 200 + 100, 100, 200, 800, fillPaint);
                    if (selected == index)
                        drawHighlightRect(canvas, i * 200 + 100, 100, 200, 800, fillPaint);
                }
            } else {
                // Slots start at 100 and are 250 wide, so four columns end at 1100. For example,
                // with count 3 the labels sit at x = 225, 475 and 725.
                for (int i = 0; i < count; i++) {
                    if (selected == i) 
                        textPaint.setColor(0xff1565c0);
                    else
                        textPaint.setColor(0xffa3a3a3);

                    drawLabel(canvas, (i+1) + "", (i * 250 + 100) + 125, 50, textPaint);
                    drawBitmapRect(canvas, columnBitmap, i * 250 + 100, 100, 250, 800, fillPaint);
                    if (selected == i)
                        drawHighlightRect(canvas, i * 250 + 100, 100, 250, 800, fillPaint);
                }
            }
        }
    }
}
