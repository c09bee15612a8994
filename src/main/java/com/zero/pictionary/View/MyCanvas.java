/*
 * A drawing surface shared by one game room, with two roles chosen by myTurn. For the drawer,
 * touches build smoothed strokes in paths, and copies of each growing stroke are pushed as Segment
 * children under the room's path node. For the other players, pathUpdateListener watches that node
 * and drawSegmentPath rebuilds each added Segment into pathList, scaled to this view's size.
 * onDraw paints the white bitmap and then one of the two lists.
 */
package com.zero.pictionary.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zero.pictionary.Model.FingerPath;
import com.zero.pictionary.Model.GameModel;
import com.zero.pictionary.Model.Segment;

import java.util.ArrayList;
import java.util.List;

public class MyCanvas extends View {

    // Firebase references
    GameModel gameModel = GameModel.getInstance();
    /**
     * Read once at construction, so the room id must already be set, and both references stay
     * fixed to that room.
     */
    final String roomId = gameModel.getRoomId();
    private final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    public DatabaseReference gameRef = firebaseDatabase.getReference(roomId);
    public DatabaseReference pathReference = gameRef.child("path");

    public boolean blurFlag, brushPropertiesFlag;    // To determine whether paths has to be blurred
    /**
     * onDraw, onTouchEvent, clearCanvas, updatePath, pathUpdateListener and drawSegmentPath all
     * branch on this.
     */
    public boolean myTurn;
    /** Set by pathUpdateListener; the game screen removes it when it is destroyed. */
    public ChildEventListener pathListener;
    /**
     * Set by any move that does not push, so touchEnded knows that unsent points remain.
     */
    private boolean endTouchFlag;
    // Used to determine the size of the drawing canvas
    private Bitmap bitmap;

    // Used to paint the line that appears as user draws
    private Paint paintScreen, paintLine;

    // Used to store all the paths that the user has created on the canvas
    private List<FingerPath> paths;

    private int myHeight, myWidth;
    private Path path;
    public int color;
    public float strokeWidth;       // Updated based on users input changes
    private FingerPath fp;
    private int mX, mY;
    private Segment currentSegment;
    private final List<FingerPath> pathList = new ArrayList<>();
    /**
     * In pixels: a move from (100,100) to (103,104) adds no point, but a move to (105,100) does.
     */
    private static final int TOUCH_TOLERANCE = 5;

    public MyCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Recreated on every size change, which drops the old bitmap; myWidth and myHeight go into
        // outgoing segments and are the target for scaling incoming ones.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);

        myHeight = height;
        myWidth = width;
    }

    private void init() {
        // set up the canvas to store all the paths
        paths = new ArrayList<>();

        paintScreen = new Paint();

        // set the constraints
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.parseColor("black"));
        paintLine.setStrokeWidth(14f);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStrokeJoin(Paint.Join.ROUND);

        brushPropertiesFlag = false;
        blurFlag = false;
        endTouchFlag = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // draw the bitmap that has the saved path
        canvas.drawBitmap(bitmap, 0, 0, paintScreen);
        if (myTurn) {
            for (FingerPath path : paths) {
                paintLine.setColor(path.getColor());
                paintLine.setStrokeWidth(path.getStrokeWidth());
                canvas.drawPath(path.getMyPath(), paintLine);
            }
        } else {
            for (FingerPath path : pathList) {
                paintLine.setColor(path.getColor());
                paintLine.setStrokeWidth(path.getStrokeWidth());
                canvas.drawPath(path.getMyPath(), paintLine);
            }
        }
        // Calling invalidate inside onDraw requests another draw at once, so entries that database
        // callbacks add to pathList appear without further calls.
        invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Used to track the touch events
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (myTurn) {
            performClick();
            switch (event.getActionMasked()) {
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
        }
        return true;
    }

    private void touchStarted(float x, float y) {

        // With the flag off, the stroke takes whatever paintLine holds, which onDraw leaves at the
        // last drawn path's colour and width, or black and 14 before any path.
        if (brushPropertiesFlag) {
            this.setBrushColor(color);
            this.setStrokeWidth(strokeWidth);
        }

        path = new Path();

        // pathList which contains the path point, color, stroke width(brush width)
        fp = new FingerPath(this.getBrushColor(), this.getStrokeWidth(), path);
        paths.add(fp);

        path.reset();
        path.moveTo(x, y);
        mX = (int) x;
        mY = (int) y;

        // Records the sender's view size so receivers can scale, and adds the first point, so
        // every stroke starts with one point.
        currentSegment = new Segment(getBrushColor(), getStrokeWidth(),
                myWidth, myHeight);
        currentSegment.addPoints(mX, mY);
        invalidate();
    }

    private void touchMoved(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The last kept point is the control and the midpoint to the new point is the end, the
            // same smoothing that drawSegmentPath repeats.
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = (int) x;
            mY = (int) y;
            currentSegment.addPoints(mX, mY);
        }
        // A copy is pushed whenever the count is a multiple of 5 below 125. For a 130-point stroke
        // that means pushes at 5, 10 and so on up to 120, each holding every point since the
        // start, and then the final push in touchEnded.
        if (currentSegment.getPoints().size() % 5 == 0 && currentSegment.getPoints().size() < 125) {
            updatePath();
        } else {
            endTouchFlag = true;
        }
    }

    private void touchEnded() {
        path.lineTo(mX, mY);
        // Sends the whole stroke, including points added after the last periodic push.
        if (endTouchFlag) {
            updatePath();
        }
        endTouchFlag = false;
    }

    // Exposed method to get the contents of the drawing canvas
    public Bitmap getBitmap() {
        // Renders through the drawing cache and copies it before the cache is turned off, so the
        // result shows whichever list onDraw currently draws.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return b;
    }

    // Exposed method to clear the drawing canvas
    public void clearCanvas(boolean clear) {
        if (paths != null) {
            paths.clear();
            bitmap.eraseColor(Color.WHITE);
            if (myTurn) {
                // Removing the node fires onChildRemoved for each segment on the listening
                // players, which clears their canvases.
                pathReference.removeValue();
            }
            // Listeners pass true; with false, pathList stays and is still drawn when myTurn is
            // false.
            if (clear) {
                if (pathList != null)
                    pathList.clear();
            }
            invalidate();
        }
    }

    // Exposed method to get the stroke width of the brush
    public float getStrokeWidth() {
        return paintLine.getStrokeWidth();
    }

    // Exposed method to set the stroke width of the brush
    public void setStrokeWidth(float strokeWidth) {
        paintLine.setStrokeWidth(strokeWidth);
    }

    // Exposed method to set the color of the brush
    public void setBrushColor(int color) {
        paintLine.setColor(color);
    }

    // Exposed method to get the color of the brush
    public int getBrushColor() {
        return paintLine.getColor();
    }

    private void updatePath() {
        if (myTurn) {
            Segment segment = new Segment(
                    currentSegment.getColor(),
                    currentSegment.getStrokeWidth(),
                    myWidth, myHeight);

            for (Point point : currentSegment.getPoints()) {
                segment.addPoints(point.x, point.y);
            }
            // push adds a child with a new unique key, so each call fires onChildAdded instead of
            // replacing an earlier segment.
            pathReference.push().setValue(segment);
        }
    }

    public void pathUpdateListener() {
        // Does nothing while myTurn is true, so set myTurn to false before calling this.
        if (!myTurn) {
            pathListener = pathReference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    // Children that already exist when the listener attaches arrive here too, and
                    // each one becomes a new path in pathList.
                    Segment pushSegment = snapshot.getValue(Segment.class);
                    drawSegmentPath(pushSegment.getPoints(),
                            pushSegment.getColor(),
                            pushSegment.getStrokeWidth(),
                            pushSegment.getWidth(),
                            pushSegment.getHeight());
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    // Runs once per removed segment, emptying both lists and the bitmap each time.
                    clearCanvas(true);
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    public void drawSegmentPath(List<Point> segmentPoints, final int color,
                                final float strokeWidth, int widthProp, int heightProp) {
        if (!myTurn) {
            Point firstPoint = segmentPoints.get(0);

            // Handling different screen sizes by converting points to local screen resolution
            float x_ratio = 1f;
            // For example, a sender width of 1080 and a local width of 720 give a ratio of 0.6667,
            // so x 540 becomes 360.
            if (myWidth != widthProp) {
                x_ratio = (float) myWidth / widthProp;
            }
            float y_ratio = 1f;
            if (myHeight != heightProp) {
                y_ratio = (float) myHeight / heightProp;
            }

            int firstPointX = (int) (firstPoint.x * x_ratio);
            int firstPointY = (int) (firstPoint.y * y_ratio);

            final Path path = new Path();
            path.reset();
            path.moveTo(firstPointX, firstPointY);

            FingerPath fingerPath = new FingerPath(color, strokeWidth, path);
            pathList.add(fingerPath);
            invalidate();

            Point anyPoint = null;
            // Each later point is scaled and joined by a curve ending midway to it; a one-point
            // segment skips the loop and leaves only a start point.
            for (int i = 1; i < segmentPoints.size(); i++) {
                anyPoint = segmentPoints.get(i);

                int anyPointX = (int) (anyPoint.x * x_ratio);
                int anyPointY = (int) (anyPoint.y * y_ratio);

                path.quadTo(firstPointX, firstPointY, (anyPointX + firstPointX) / 2f,
                        (anyPointY + firstPointY) / 2f);

                firstPointX = (int) (anyPoint.x * x_ratio);
                firstPointY = (int) (anyPoint.y * y_ratio);
                invalidate();
            }

            // Last point in the segment
            if (anyPoint != null) {
                // Ends with a straight line to the last point, matching touchEnded on the drawing
                // side.
                path.lineTo((int) (anyPoint.x * x_ratio), (int) (anyPoint.y * y_ratio));
                invalidate();
            }
        }
    }

}
