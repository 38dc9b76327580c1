/*
 * Provides the shared chart() helper used across the tests, and checks charts in live Swing
 * windows. One test paints a chart on its sheet, then again after it moves to a chart sheet.
 * Others check that a double click starts no cell edit, that a ChartPanel repaints after cell and
 * facade edits, and that a panel consumes wheel events. Window work runs on the event thread
 * through WindowTests.onEdt. Repaint requests are seen by replacing the global RepaintManager,
 * which the tests that replace it reset to null afterwards.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import R.ChartObject;
import R.Workbook2;
import app.chart.label.ChartFacade;

public class ChartWindowTest {
	/**
	 * Writes Q1 and Q2 as headers and the rows North 10 40, South 20 30 and West 5 25 into A1:C4,
	 * leaving A1 unset. It then adds a chart object at 180,80 to 450,280 and links it to the range
	 * with false. As ChartJobsTest shows, that link gives one series per value column.
	 */
	public static ChartObject chart(Workbook2 wb, String range) throws CellException {
		String[][] cells = { { "", "Q1", "Q2" }, { "North", "10", "40" }, { "South", "20", "30" }, { "West", "5", "25" } };
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < 3; c++)
				if (!cells[r][c].isEmpty())
					wb.setEntry(r, c, cells[r][c]);
		ChartObject chart = (ChartObject) wb.addObject(GRObject.eChart, 180, 80, 450, 280).getShapeImpl();
		((ChartObject.API) chart.getAPI()).setLinkRange(range, false);
		return chart;
	}

	@Test
	void chartIsDrawnOnItsSheetAndOnAChartSheet() throws Exception {
		View view = WindowTests.start();
		Workbook2 wb = view.getBookModel();
		ChartObject chart = WindowTests.onEdt(() -> chart(wb, "A1:C4"));
		BufferedImage img = WindowTests.paint(view);
		// Both series colours must appear on the painted sheet, with over 300 pixels each.
		assertTrue(WindowTests.count(img, 0x4472C4) > 300 && WindowTests.count(img, 0xED7D31) > 300);
		// a double click on the chart starts no edit of the cell under it
		Rectangle r = ControlsWindowTest.bounds(view, wb.getObject(0));
		Point on = WindowTests.onEdt(view::getLocationOnScreen);
		Robot robot = new Robot();
		// The chart's rectangle is relative to the view, so the view's screen position is added
		// before the double click at its centre.
		WindowTests.click(robot, new Point(on.x + r.x + r.width / 2, on.y + r.y + r.height / 2), 2);
		assertTrue(WindowTests.inCellArea(view) == null, "a click on a chart edits no cell");
		WindowTests.onEdt(() -> {
			wb.setChartLocation(chart, 0, true, "Chart1");
			return null;
		});
		img = WindowTests.paint(view);
		// the chart fills the window: its columns stand left of where the embedded chart began
		assertTrue(WindowTests.count(img, 0xED7D31) - WindowTests.count(img.getSubimage(180, 0, img.getWidth() - 180, img.getHeight()), 0xED7D31) > 300);
	}

	/** A panel of the chart shown in the frame f; dirty[0] turns true whenever the panel asks to be repainted. */
	private static ChartPanel panelIn(JFrame f, ChartObject chart, boolean[] dirty) throws Exception {
		return WindowTests.onEdt(() -> {
			ChartPanel p = ChartPanel.create(chart.getChart(), 300, 200);
			f.add(p);
			f.pack();
			f.setVisible(true);
			// The replacement manager is global and sees every component. It marks dirty only for
			// this panel but still forwards each region, so painting goes on as normal.
			RepaintManager.setCurrentManager(new RepaintManager() {
				@Override
				public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
					dirty[0] |= c == p;
					super.addDirtyRegion(c, x, y, w, h);
				}
			});
			return p;
		});
	}

	@Test
	void chartPanelOfASheetChartRepaintsAfterACellEdit() throws Exception {
		View view = WindowTests.start();
		Workbook2 wb = view.getBookModel();
		ChartObject chart = WindowTests.onEdt(() -> chart(wb, "A1:C4"));
		boolean[] dirty = new boolean[1];
		JFrame f = new JFrame();
		ChartPanel panel = panelIn(f, chart, dirty);
		// The pause lets repaints from the first showing finish before the flag is cleared. After
		// that, only a repaint caused by the cell edit counts.
		Thread.sleep(500);
		dirty[0] = false;
		WindowTests.onEdt(() -> {
			// C2 holds Q2's first value, which changes from 40 to 100.
			wb.setEntry(1, 2, "100");
			return null;
		});
		Thread.sleep(500);
		WindowTests.onEdt(() -> {
			f.dispose();
			panel.destroy();
			RepaintManager.setCurrentManager(null);
			return null;
		});
		assertTrue(dirty[0]);
		assertEquals(100, chart.getChart().getSeriesAPI(1).getValues()[0]);
	}

	@Test
	void aChartPanelTakesTheWheelSoThePaneAroundItStays() throws Exception {
		JFrame f = new JFrame();
		JPanel tall = new JPanel(null);
		ChartPanel panel = new ChartPanel(new ChartFacade(null, null));
		JScrollPane pane = new JScrollPane(tall);
		// The first wheel event goes to the chart panel at (10, 10). The second goes to the tall
		// panel at (10, 160), below the chart, which ends at y 100. The scroll bar value is read
		// after each event.
		int[] scrolled = WindowTests.onEdt(() -> {
			panel.setBounds(0, 0, 200, 100);
			tall.add(panel);
			tall.setPreferredSize(new Dimension(200, 2000));
			f.add(pane);
			f.setSize(300, 300);
			f.setVisible(true);
			int[] v = new int[2];
			for (int i = 0; i < 2; i++) {
				JComponent c = i == 0 ? panel : tall;
				c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 150 * i + 10, 0,
					false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
				v[i] = pane.getVerticalScrollBar().getValue();
			}
			f.dispose();
			return v;
		});
		// the wheel over the chart scrolls nothing; beside it, the pane
		assertTrue(scrolled[0] == 0 && scrolled[1] > 0, scrolled[0] + " " + scrolled[1]);
	}

	@Test
	void facadeChangesShowAtOnceOnTheSheetAndInAPanel() throws Exception {
		View view = WindowTests.start();
		ChartObject chart = WindowTests.onEdt(() -> chart(view.getBookModel(), "A1:C4"));
		boolean[] dirty = new boolean[1];
		JFrame f = new JFrame();
		ChartPanel panel = panelIn(f, chart, dirty);
		WindowTests.onEdt(() -> {
			// The panel's frame is sent back so that Robot's screen reads of the view see the
			// sheet and not the frame.
			f.toBack();
			return null;
		});
		Robot robot = new Robot();
		int onSheet = WindowTests.count(robot, view, 0xED7D31);
		dirty[0] = false;
		// the orange columns become a line, with no other repaint
		WindowTests.onEdt(() -> {
			// Orange pixels on screen must fall below a quarter of the earlier count, and the
			// panel must ask for a repaint.
			chart.getChartModel().setSeriesType(1, (short) 1);
			return null;
		});
		int after = WindowTests.count(robot, view, 0xED7D31);
		WindowTests.onEdt(() -> {
			f.dispose();
			panel.destroy();
			RepaintManager.setCurrentManager(null);
			SwingUtilities.getWindowAncestor(view).dispose();
			return null;
		});
		assertTrue(after < onSheet / 4, onSheet + " on the sheet before, " + after + " after");
		assertTrue(dirty[0], "the panel repaints");
	}
}
