/*
 * Each HitShape takes a shape and its bounds and is placed with set(left, top, right, bottom); hit
 * tests a point with a flag for a filled shape.
 */
package app.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graphics.Margins;
import app.props.DocumentContext;
import app.props.Picture;
import app.props.ShapeBase;
import app.props.ShapeContainer;

/**
 * Hits on a placed shape: inside a filled ellipse, on its outline only when not filled, and on a
 * line from corner to corner; shapes of equal geometry and bounds share one key.
 */
class HitShapeTest
{
	@Test
	void hitsInsideAndOnTheOutline()
	{
		ShapeBase base = new Picture(new ShapeContainer(null, new DocumentContext(null)), null);
		base.m_eType = 1;
		base.m_eShape = 1;
		Margins bounds = new Margins();
		bounds.set(0, 0, 40, 20);
		HitShape ellipse = new HitShape(base, bounds);
		ellipse.set(100, 100, 140, 120);
		// The centre of the 40 by 20 ellipse is a hit only when it is filled.
		assertTrue(ellipse.hit(120, 110, true));
		assertFalse(ellipse.hit(120, 110, false));
		// (100, 110) is the ellipse's left end and (120, 101) lies near its top, both on the
		// outline.
		assertTrue(ellipse.hit(100, 110, false));
		assertTrue(ellipse.hit(120, 101, false));
		// (101, 101) is inside the bounding box but outside the curve, so even the filled ellipse
		// misses.
		assertFalse(ellipse.hit(101, 101, true));

		base.m_eShape = 2;
		HitShape line = new HitShape(base, bounds);
		line.set(0, 0, 40, 20);
		// The line runs from (0, 0) to (40, 20), through (20, 10) but not (20, 0).
		assertTrue(line.hit(20, 10, false));
		assertFalse(line.hit(20, 0, false));
		HitShape same = new HitShape(base, bounds);
		assertEquals(line, same);
		assertEquals(line.hashCode(), same.hashCode());
		assertFalse(line.equals(ellipse));
	}

	@Test
	void shapesOfOtherGeometryKeepTheirOwnKeys()
	{
		ShapeContainer container = new ShapeContainer(null, new DocumentContext(null));
		ShapeBase a = new Picture(container, null), b = new Picture(container, null);
		a.m_eType = b.m_eType = 1;
		a.initByteBuffer((short) 325, 4).putInt(0x00010002);
		b.initByteBuffer((short) 325, 4).putInt(0x00030004);
		Margins bounds = new Margins();
		bounds.set(0, 0, 40, 20);
		assertNotEquals(new HitShape(a, bounds), new HitShape(b, bounds));
	}
}
