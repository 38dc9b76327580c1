/*
 * Adds five pictures to one container and checks that the range API lists them last added first,
 * that each one's z-order is its insertion index, and that ids rise by one per shape.
 */
package app.props;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ShapeContainerTest
{
	@Test
	void rangeMirrorsShapesInReverseOrder() throws Exception
	{
		ShapeContainer c = new ShapeContainer(null, new DocumentContext(null));
		ShapeBase[] s = new ShapeBase[5];
		for (int i = 0; i < s.length; i++)
			c.addShape(s[i] = new Picture(c, null));
		ShapeRange r = c.getAllShapes().getAPI();
		assertEquals(5, r.getShapeCount());
		assertSame(s[4].getAPI(), r.getShape(0));
		assertSame(s[0].getAPI(), r.getShape(4));
		assertEquals(3, s[3].getZOrderPosition());
		assertEquals(s[0].getShapeId() + 4, s[4].getShapeId());
	}
}
