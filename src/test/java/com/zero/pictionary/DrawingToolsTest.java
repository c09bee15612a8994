/*
 * Tests the drawer's tools by having Ann draw strokes and reading single pixels from her canvas
 * and from Bob's. Every test starts a two-player room and has Ann pick a word, which makes her the
 * drawer. The colour helper opens the brush dialog and searches its views for the swatch of a
 * given colour. assertBrush clears the canvas, draws a stroke and then checks the brush state and
 * the pixels above, inside and outside the line's edge. The expected widths are 14 by default, 24
 * for medium, 34 for large and 75 for the eraser.
 */
package com.zero.pictionary;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.zero.pictionary.OnlineGameTest.Player;
import com.zero.pictionary.View.MyCanvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The drawing tools on MyCanvas: the drawer's colour chooser, brush sizes, eraser and clear. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingToolsTest {
    /**
     * Ann draws and Bob watches; Bob is read only to check that strokes and clears reach him.
     */
    private Player ann, bob;

    @Before
    public void setUp() {
        Player[] p = OnlineGameTest.game(3, 60, "Ann", "Bob");
        ann = p[0];
        bob = p[1];
        // pick is called on the turn's drawer, so Ann holds the tools before any test runs.
        OnlineGameTest.pick(ann);
    }

    /** Opens the colour chooser and taps the swatch of that colour. */
    private void colour(int color) {
        ann.tap(R.id.brush_properties);
        // If no view in the dialog has a background of that colour, swatch returns null and
        // performClick throws NullPointerException.
        swatch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), color).performClick();
        Screens.idle();
    }

    private static View swatch(View view, int color) {
        // Depth-first search that checks a view before its children and returns the first match.
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = swatch(((ViewGroup) view).getChildAt(i), color);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the size row and taps one of its sizes. */
    private void size(int button) {
        ann.tap(R.id.brush_size);
        ann.tap(button);
    }

    /** Draws a stroke on a cleared canvas and checks its colour and width on the drawer's screen. */
    private void assertBrush(int color, int width) {
        // Clearing first stops earlier strokes from colouring the pixels sampled below.
        ann.tap(R.id.clear_screen);
        ann.stroke(40, 200, 100);
        MyCanvas canvas = (MyCanvas) ann.canvas();
        assertEquals(color, canvas.getBrushColor());
        // Delta 0: the float width must match exactly.
        assertEquals(width, canvas.getStrokeWidth(), 0);
        // Samples at x 120 across the line: the centre, 3 px inside the half-width edge and 3 px
        // outside it. With width 24 that is y 100, y 109 (brush colour) and y 115 (white).
        assertEquals(color, ann.pixel(120, 100));
        assertEquals(color, ann.pixel(120, 100 + width / 2 - 3));
        assertEquals(Color.WHITE, ann.pixel(120, 100 + width / 2 + 3));
    }

    @Test
    public void colourAndSizeSetTheBrushTheEraserPaintsWhiteAndClearEmptiesTheCanvas() {
        colour(Color.RED);
        size(R.id.large_size);
        ann.stroke(40, 200, 60);
        // y 74 is 14 px below the line's centre. That is inside the large brush's half-width of
        // 17, but it would be outside a default stroke's half-width of 7.
        assertEquals(Color.RED, ann.pixel(120, 60 + 14));
        // Bob's canvas can be a different height, so the y is scaled by the ratio of the heights.
        // The multiplication is done before the integer division so precision is not lost.
        assertEquals(Color.RED, bob.pixel(120, 60 * bob.canvas().getHeight() / ann.canvas().getHeight()));

        // The eraser button toggles, so the first tap turns it on and the second turns it off.
        ann.tap(R.id.eraser);
        ann.stroke(40, 200, 60);
        assertEquals(Color.WHITE, ann.pixel(120, 60 + 14));
        ann.tap(R.id.eraser);
        ann.stroke(40, 200, 150);
        // With the eraser off, the stroke uses red at the large size again.
        assertEquals(Color.RED, ann.pixel(120, 150 + 14));

        ann.tap(R.id.clear_screen);
        assertEquals(Color.WHITE, ann.pixel(120, 150));
        // Clearing also empties Bob's canvas at the point where Ann's first stroke was drawn.
        assertEquals(Color.WHITE, bob.pixel(120, 60 * bob.canvas().getHeight() / ann.canvas().getHeight()));
    }

    @Test
    public void theEraserIsWhiteAt75AndSwitchingItOffRestoresTheBrush() {
        ann.tap(R.id.eraser);
        assertBrush(Color.WHITE, 75);
        ann.tap(R.id.eraser);
        // Switching the eraser off brings back the default black at width 14.
        assertBrush(Color.BLACK, 14);

        size(R.id.medium_size);
        colour(Color.BLUE);
        assertBrush(Color.BLUE, 24);
        ann.tap(R.id.eraser);
        assertBrush(Color.WHITE, 75);
        ann.tap(R.id.eraser);
        // The eraser remembers the brush it replaced, both its colour and its size.
        assertBrush(Color.BLUE, 24);
    }

    @Test
    public void aColourPickedWhileErasingSwitchesTheEraserOffAndKeepsTheSize() {
        size(R.id.large_size);
        ann.tap(R.id.eraser);
        assertBrush(Color.WHITE, 75);
        colour(Color.GREEN);
        // Choosing a colour turns the eraser off, and the width returns to 34, the large size set
        // before erasing.
        assertBrush(Color.GREEN, 34);
        ann.tap(R.id.eraser);
        assertBrush(Color.WHITE, 75);
        ann.tap(R.id.eraser);
        assertBrush(Color.GREEN, 34);
    }
}
