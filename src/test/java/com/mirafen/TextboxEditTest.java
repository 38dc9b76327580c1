package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import R.Workbook2;
import app.props.DrawingModelImpl;
import app.props.ShapeApi;

/** Editing a text box's text in place through the drawing API. */
class TextboxEditTest
{
	@Test
	void editsTextBoxTextInPlace() throws Exception
	{
		Workbook2 m = new View().getBookModel();
		GRObject box = m.addObject(GRObject.eText, 10, 10, 100, 40);
		box.setText("Hi");
		ShapeApi shape = box.getShapeImpl().getAPI();
		DrawingModelImpl.API dm = m.getDrawing();
		dm.startEditText(shape);
		assertTrue(dm.isEditText(shape));
		// The edit area exists only while an edit is open; it is null again once the edit ends.
		JTextComponent area = (JTextComponent) m.getSSView().getClientView().getEditTextboxArea();
		assertEquals("Hi", area.getText());
		area.setText("Bye");
		// ending the edit of another shape leaves this one alone
		dm.endEditText(m.addObject(GRObject.eText, 0, 0, 5, 5).getShapeImpl().getAPI());
		// The area's text is stored only when the edit of this box ends.
		assertEquals("Hi", box.getText());
		dm.endEditText(shape);
		assertEquals("Bye", box.getText());
		assertFalse(dm.isEditText(shape));
		assertNull(m.getSSView().getClientView().getEditTextboxArea());
		// a line takes no text, so nothing is edited
		assertNull(m.addObject(GRObject.eLine, 0, 0, 5, 5).getShapeImpl().getTextboxView());
	}
}
