/*
 * Each test asks a StrokeProvider over a SwingPeer for the stroke of one pen, then changes the pen
 * and asks again.
 */
package app.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.BasicStroke;

import org.junit.jupiter.api.Test;

import app.graphics.LineFormat;
import app.props.ShapeLineFormat;

/**
 * Strokes for pens: a line style's dash pattern scales with the width, equal pens share the cached
 * stroke, and a shape line's dashing picks the pattern and cap.
 */
class StrokeProviderTest
{
	@Test
	void lineStyleDashesScaleWithWidthAndAreCached()
	{
		StrokeProvider strokes = new StrokeProvider(new SwingPeer());
		RenderContext context = new RenderContext();
		LineFormat line = new LineFormat();
		line.set(4, 0, 30, false); // 30 twips at 96 pixels an inch: 2 pixels
		BasicStroke stroke = (BasicStroke)strokes.getStroke(context, line);
		assertEquals(2.0F, stroke.getLineWidth());
		// Style 4 at a width of 2 pixels dashes 10 on and 4 off.
		assertArrayEquals(new float[] { 10.0F, 4.0F }, stroke.getDashArray());
		LineFormat same = new LineFormat();
		same.set(4, 5, 30, false);
		// A pen differing only in the second value passed to set gets the same cached stroke
		// object.
		assertSame(stroke, strokes.getStroke(context, same));
		line.setStyle(1);
		assertNull(((BasicStroke)strokes.getStroke(context, line)).getDashArray());
		line.setWeight(24);
		// 24 twips is 1.6 pixels, shown as a pen 2 pixels wide.
		assertEquals(2, strokes.getPenWidth(context, line));
	}

	@Test
	void shapeDashingPicksPatternAndCap()
	{
		StrokeProvider strokes = new StrokeProvider(new SwingPeer());
		RenderContext context = new RenderContext();
		ShapeLineFormat line = new ShapeLineFormat();
		line.m_dashing = 2;
		line.m_widthTwips = 15; // 1 pixel
		BasicStroke dots = (BasicStroke)strokes.getStroke(context, line);
		assertEquals(BasicStroke.CAP_ROUND, dots.getEndCap());
		assertEquals(BasicStroke.JOIN_BEVEL, dots.getLineJoin());
		// Dashing 2 at 1 pixel wide gives round-capped dots: zero-length dashes, 2 pixels apart.
		assertArrayEquals(new float[] { 0.0F, 2.0F }, dots.getDashArray());
		line.m_endCap = 2;
		BasicStroke square = (BasicStroke)strokes.getStroke(context, line);
		assertEquals(BasicStroke.CAP_BUTT, square.getEndCap());
		// End cap 2 gives butt caps, and the dots become 1-on, 1-off dashes, as a zero-length dash
		// with butt caps draws nothing.
		assertArrayEquals(new float[] { 1.0F, 1.0F }, square.getDashArray());
		line.m_style = 2;
		// Style 2 gives no stroke at all.
		assertNull(strokes.getStroke(context, line));
	}
}
