/*
 * Records finger strokes into one Path drawn with a black, round-jointed stroke four
 * density-independent pixels wide. empty turns false at the first move or lift, and clear resets
 * both the path and the flag. getDrawingCache renders the whole view into a fresh bitmap.
 */
package ru.drarelor.merchant.view.pages.bill.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Area where the cardholder signs with a finger; the strokes are kept as a path.
 */
public class SignatureView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean empty = true;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Scaling by density keeps the line width constant on screen: at density 2.0 the stroke is
        // 8 pixels.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void clear() {
        path.reset();
        empty = true;
        invalidate();
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down only starts a new subpath without drawing, so separate strokes are not
                // joined by a line.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            // Up adds a final segment too, so a tap (down then up at the same point) already
            // counts as a mark and clears empty.
            case MotionEvent.ACTION_UP:
                // Points batched into one move event are added first, so fast strokes follow the
                // finger instead of cutting straight between events.
                for (int i = 0; i < event.getHistorySize(); i++)
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                path.lineTo(x, y);
                empty = false;
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the path as it is.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * The background and the strokes drawn into a new bitmap of the view's size.
     */
    @Override
    public Bitmap getDrawingCache() {
        // Must be called after layout: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the background and then calls onDraw, so the bitmap holds both.
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
