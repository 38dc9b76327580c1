package R;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;

import app.props.PropertyTable;
import text.collation.CopyContext;

/**
 * A text box's reading order goes to property 139 and back, and a copy has its own rich text with
 * the same text and order.
 */
class RichTextBoxTest
{
	@Test
	void readingOrderRoundTripsAndCopies()
	{
		RichTextBox box = ShapeClientData.newTextbox();
		box.setText("abc");
		PropertyTable props = new PropertyTable();
		for (int order = 0; order <= 2; order++)
		{
			box.getMFText().setReadingOrder(order);
			box.getReadingOrder(props);
			// Property 139 holds the order shifted: 1 gives 0, 2 gives 1 and 0 gives 2.
			assertEquals(order == 0 ? 2 : order - 1, props.getInt((short) 139));
			// The order is cleared to -1 before reading back, so the value restored must come from
			// the property.
			box.getMFText().setReadingOrder(-1);
			box.setReadingOrder(props);
			assertEquals(order, box.getMFText().getReadingOrder());
		}
		RichTextBox copy = (RichTextBox) box.clone(new CopyContext());
		assertNotSame(box.getMFText(), copy.getMFText());
		assertEquals("abc", copy.getText());
		// The copy keeps the last order set in the loop, which is 2.
		assertEquals(2, copy.getMFText().getReadingOrder());
	}
}
