/*
 * Drives form controls on the sheet with java.awt.Robot clicks, then checks linked cells and
 * painted pixels. Controls are added and linked on the event thread. bounds() finds each control's
 * rectangle by hit-testing every pixel of the view through SheetPainter.hitShape. press() adds the
 * view's screen position to view coordinates before clicking.
 */
package com.mirafen;

import static com.mirafen.WindowTests.onEdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.SheetPainter;
import R.Workbook2;

/**
 * Form controls in the start's window: a list box shows its items and takes a click on one, a
 * drop-down opens its list and the pick goes to the linked cell. Runs under Xvfb.
 */
class ControlsWindowTest
{
	@Test
	void listAndDropDownTakeTheirPicks() throws Exception
	{
		View view = WindowTests.start();
		Robot robot = new Robot();
		GRObject[] o = onEdt(() -> {
			Workbook2 m = view.getBookModel();
			// Both controls get the same three items. The list box is linked to A1 and the
			// drop-down to B1.
			GRObject list = m.addObject(GRObject.eListBox, 60, 20, 160, 90);
			GRObject drop = m.addObject(GRObject.eDropDown, 200, 20, 300, 38);
			for (GRObject g : new GRObject[] { list, drop })
				for (String s : new String[] { "red", "green", "blue" })
					g.addItem(s);
			list.setCell(GRObject.eCellValue, 0, 0);
			drop.setCell(GRObject.eCellValue, 0, 1);
			return new GRObject[] { list, drop };
		});
		Rectangle r = bounds(view, o[0]);
		// The click falls 1 border pixel plus one 16-pixel item row plus 8 below the top, the
		// middle of the second item. The linked cell therefore gets 2.0, a one-based index.
		press(robot, view, new Point(r.x + 10, r.y + 1 + 16 + 8));
		assertEquals(2.0, (double) onEdt(() -> view.getBookModel().getNumber(0, 0)));
		// the chosen item is drawn highlighted
		BufferedImage img = WindowTests.paint(view);
		// The highlight colour is sampled 4 pixels inside the right edge, in the second item's
		// row.
		assertEquals(0x3366CC, img.getRGB(r.x + r.width - 4, r.y + 1 + 16 + 2) & 0xFFFFFF);
		// a click under the last item changes nothing
		press(robot, view, new Point(r.x + 10, r.y + r.height - 4));
		assertEquals(2.0, (double) onEdt(() -> view.getBookModel().getNumber(0, 0)));
		Rectangle d = bounds(view, o[1]);
		press(robot, view, new Point(d.x + 10, d.y + 5));
		// The popup's height divided by three gives one item's height. The click 2.5 item heights
		// down picks the third item, and its point is made relative to the view because press adds
		// the view's screen offset.
		Component panel = WindowTests.openList();
		Point top = onEdt(panel::getLocationOnScreen);
		int h = onEdt(panel::getHeight) / 3;
		Point on = onEdt(view::getLocationOnScreen);
		press(robot, view, new Point(top.x + 10 - on.x, top.y + 2 * h + h / 2 - on.y));
		assertEquals(3.0, (double) onEdt(() -> view.getBookModel().getNumber(0, 1)));
		// The drop-down's selection is 3, the same one-based value as its cell.
		assertEquals(3, (int) onEdt(() -> o[1].getSelection()));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	@Test
	void longListScrollsToItsLaterItems() throws Exception
	{
		View view = WindowTests.start();
		Robot robot = new Robot();
		GRObject list = onEdt(() -> {
			GRObject g = view.getBookModel().addObject(GRObject.eListBox, 60, 20, 160, 90);
			for (int i = 1; i <= 12; i++)
				g.addItem("item " + i);
			g.setCell(GRObject.eCellValue, 0, 0);
			return g;
		});
		Rectangle r = bounds(view, list);
		// Three clicks in the bottom right corner scroll the twelve-item list. The click on the
		// top row then picks item 4, so each click moved the list by one item.
		for (int i = 0; i < 3; i++)
			press(robot, view, new Point(r.x + r.width - 5, r.y + r.height - 5));
		press(robot, view, new Point(r.x + 10, r.y + 8));
		assertEquals(4.0, (double) onEdt(() -> view.getBookModel().getNumber(0, 0)));
		assertEquals(0x3366CC, WindowTests.paint(view).getRGB(r.x + 30, r.y + 3) & 0xFFFFFF);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	@Test
	void optionButtonsAndDoubleClicks() throws Exception
	{
		View view = WindowTests.start();
		Robot robot = new Robot();
		GRObject[] o = onEdt(() -> {
			Workbook2 m = view.getBookModel();
			// Two option buttons and a check box, linked to A1, B1 and C1.
			GRObject[] a = { m.addObject(GRObject.eRadioButton, 60, 20, 160, 38), m.addObject(GRObject.eRadioButton, 60, 50, 160, 68),
				m.addObject(GRObject.eCheckBox, 60, 80, 160, 98) };
			for (int i = 0; i < 3; i++)
				a[i].setCell(GRObject.eCellValue, 0, i);
			return a;
		});
		Rectangle a = bounds(view, o[0]), b = bounds(view, o[1]), c = bounds(view, o[2]);
		press(robot, view, new Point(a.x + 8, a.y + a.height / 2));
		press(robot, view, new Point(b.x + 8, b.y + b.height / 2));
		// Clicking the second option button sets its own cell and turns the first button's cell
		// off.
		assertTrue(onEdt(() -> view.getBookModel().isLogical(0, 1) && !view.getBookModel().isLogical(0, 0)), "one option button is on");
		Point on = onEdt(view::getLocationOnScreen);
		// A double click toggles the check box twice, leaving C1 false, and must not open a cell
		// editor.
		WindowTests.click(robot, new Point(on.x + c.x + 8, on.y + c.y + c.height / 2), 2);
		assertTrue(onEdt(() -> !view.getBookModel().isLogical(0, 2)) && WindowTests.inCellArea(view) == null,
			"a double click ticks the check box twice and edits no cell");
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
	}

	/** The shape's pixel rectangle in the view, found through the painter's hit test. */
	static Rectangle bounds(View view, GRObject object) throws Exception
	{
		// Runs one hit test for each pixel of the view. The union of all hits gives the bounding
		// rectangle, or null when no pixel hits the shape.
		return onEdt(() -> {
			SheetPainter painter = new SheetPainter(view.getSheetView());
			Rectangle r = null;
			for (int y = 0; y < view.getHeight(); y++)
				for (int x = 0; x < view.getWidth(); x++)
					if (painter.hitShape(x, y) == object.getShapeImpl())
						r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
			return r;
		});
	}

	/** Clicks the point p of the view. */
	static void press(Robot robot, View view, Point p) throws Exception
	{
		// p is relative to the view, so the view's screen position is added and a single click is
		// sent.
		Point on = onEdt(view::getLocationOnScreen);
		WindowTests.click(robot, new Point(on.x + p.x, on.y + p.y), 1);
	}
}
