package ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Places the components of a dialog in a grid (a GridBagLayout): at a column and row, over a
 * number of columns and rows, with the owner's orientation.
 */
public class GridLayouter
{
	/** The gap between components, in pixels. */
	private static final int GAP = 4;

	/** Puts comp at column x, row y over w columns and h rows, growing with the dialog. */
	public void insert(Component owner, Container cont, JComponent comp, int x, int y, int w, int h)
	{
		// Weights of 1 let the component share extra room both ways; the insets are 4 pixels on
		// each side.
		insert(owner, cont, comp, x, y, w, h, 1, 1, 0, 0, getInsets(1), GridBagConstraints.BOTH, GridBagConstraints.CENTER);
	}

	/**
	 * Puts comp at column x, row y over w columns and h rows: the weights share extra room,
	 * ipadx/ipady enlarge it, fill (a GridBagConstraints fill) and anchor place it in its cell.
	 */
	public void insert(Component owner, Container cont, JComponent comp, int x, int y, int w, int h, double weightx,
		double weighty, int ipadx, int ipady, Insets insets, int fill, int anchor)
	{
		// Any other layout of cont is replaced by a GridBagLayout on first use.
		if (!(cont.getLayout() instanceof GridBagLayout))
			cont.setLayout(new GridBagLayout());
		// The orientation is applied before adding, so a right-to-left owner gives a right-to-left
		// component.
		comp.applyComponentOrientation(owner.getComponentOrientation());
		// GridBagConstraints takes anchor before fill, the other way round from this method's
		// parameters.
		cont.add(comp, new GridBagConstraints(x, y, w, h, weightx, weighty, anchor, fill, insets, ipadx, ipady));
	}

	/** Puts comp at column x, row y, as wide as its column, at the top of its cell. */
	public void insertHN(Component owner, Container cont, JComponent comp, int x, int y)
	{
		// Zero weights keep the component from taking extra room; the insets are 2 gaps, 8 pixels
		// per side.
		insert(owner, cont, comp, x, y, 1, 1, 0, 0, 0, 0, getInsets(2), GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH);
	}

	/** Insets of n gaps on each side. */
	public Insets getInsets(int n)
	{
		return new Insets(n * GAP, n * GAP, n * GAP, n * GAP);
	}
}
