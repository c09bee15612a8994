package com.zero.pictionary.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zero.pictionary.Model.FingerPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing view that keeps strokes in memory only; unlike MyCanvas it sends nothing to the
 * database.
 */
public class LocalCanvas extends View {

    // Used to determine the size of the drawing canvas
    private Bitmap bitmap;

    // Used to paint the line that appears as user draws
    private Paint paintScreen, paintLine;

    // Used to store all the paths that the user has created on the canvas
    private List<FingerPath> paths;

    private int height, width;
    private Path path;
    public int color;
    public float strokeWidth;
    private FingerPath fp;
    private int mX, mY;
    /**
     * color and strokeWidth are copied onto the brush only while this is true, and only at the
     * next touch-down.
     */
    public boolean brushPropertiesFlag = false;
    /**
     * Minimum movement in pixels on either axis before a move extends the path; smaller jitter is
     * ignored.
     */
    private static final int TOUCH_TOLERANCE = 5;

    public LocalCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The bitmap is rebuilt on every size change, so its contents are lost. Strokes survive
        // because they live in paths.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);

        height = h;
        width = w;
    }

    private void init(){
        // set up the canvas to store all the paths
        paths = new ArrayList<>();

        paintScreen = new Paint();

        // set the constraints
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.BLACK);
        paintLine.setStrokeWidth(14f);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
    }
    @Override
    protected void onDraw(Canvas canvas) {

        // draw the bitmap that has the saved path
        canvas.drawBitmap(bitmap, 0, 0, paintScreen);

        // Each stroke carries its own style, so paintLine is reset per path. After the loop the
        // brush holds the last stroke's color and width, and an unflagged touch-down inherits
        // them.
        for(FingerPath p:paths){
            paintLine.setColor(p.getColor());
            paintLine.setStrokeWidth(p.getStrokeWidth());
            canvas.drawPath(p.getMyPath(), paintLine);
        }

        invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Used to track the touch events
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performClick();

        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                touchStarted(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchEnded();
                invalidate();
                break;
            default:
                touchMoved(event.getX(), event.getY());
                invalidate();
        }
        return true;
    }

    private void touchStarted(float x, float y){

        if(brushPropertiesFlag) {
            this.setBrushColor(color);
            this.setStrokeWidth(strokeWidth);
        }

        path = new Path();

        // pathList which contains the path point, color, stroke width(brush width)
        fp = new FingerPath(this.getBrushColor(), this.getStrokeWidth(), path);
        // The stroke is listed before it has points, and later moves extend this same Path, so
        // onDraw shows it live.
        paths.add(fp);

        path.reset();
        path.moveTo(x,y);
        // The last point is stored as int, so sub-pixel positions are dropped.
        mX = (int)x;
        mY = (int)y;
        invalidate();
    }

    private void touchMoved(float x, float y){

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The curve bends toward the previous sample and ends at the midpoint. From (10,10) to
            // (20,30) it ends at (15,20).
            path.quadTo(mX,mY,(x+mX)/2,(y+mY)/2);
            mX = (int) x;
            mY = (int) y;
        }
    }

    private void touchEnded(){
        // Closes the gap from the last midpoint to the last accepted sample.
        path.lineTo(mX, mY);
    }

    // Exposed method to get the contents of the drawing canvas
    public Bitmap getBitmap() {
        // Snapshot of what the view renders, strokes included; the cache is switched on only for
        // this call.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return b;
    }

    // Exposed method to clear the drawing canvas
    public void clearCanvas(){
        // Call only after layout, because bitmap is null until onSizeChanged.
        if(paths != null) {
            paths.clear();
            bitmap.eraseColor(Color.WHITE);
            invalidate();
        }
    }

    // Exposed method to get the stroke width of the brush
    public float getStrokeWidth() {
        // Reads paintLine, which onDraw overwrites with each stroke's width.
        return paintLine.getStrokeWidth();
    }

    // Exposed method to set the stroke width of the brush
    public void setStrokeWidth(float strokeWidth) {
        paintLine.setStrokeWidth(strokeWidth);
    }

    // Exposed method to set the color of the brush
    public void setBrushColor(int color){
        paintLine.setColor(color);
    }

    // Exposed method to get the color of the brush
    public int getBrushColor(){
        return paintLine.getColor();
    }

}
