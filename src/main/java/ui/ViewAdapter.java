package ui;

import app.graphics.BoundsTarget;
import app.graphics.ColorPalette;
import app.graphics.DrawContext;

import text.collation.CollationSpec;
import text.collation.LocaleInfo;

import java.awt.Color;

/**
 * What a view sees of the host it is shown on: the group, the drawing surface, its colors and the
 * pointer. Every adapter (BaseAdapter and the Swing adapters under it) is one.
 */
public interface ViewAdapter
{
	void init(ViewBase view, Controller controller);

	CollationSpec getGroup();

	LocaleInfo getBasicLocaleInfo();

	ClipboardAdapter getClipboardAdapter();

	ColorPalette getPalette();

	Color getColor(int index);

	/**
	 * ViewBase.updateGUI reads width and height from it to clip the repaint.
	 */
	void getBounds(BoundsTarget bounds);

	DrawContext getDC();

	void release(DrawContext dc);

	int getMouseX();

	int getMouseY();

	void repaint(int x, int y, int width, int height);

	/**
	 * ViewBase.invalidate calls this after each change; the repaint itself comes from
	 * ViewBase.updateGUI.
	 */
	void updateGUILater();

	int getSelLineWidth();

	int getSelLineColor();

	int getSelFillColor();
}
