/*
 * Links a DropdownSelector view to its combo popup. ComboPopup calls init to pass in itself, the
 * selector view and the selector's controller. After that, size, scroll-unit and selection queries
 * go to the view, and show or hide requests go to the popup. As a popup menu listener, it cancels
 * the selector view, under the group lock, when the popup is about to hide. destroy detaches from
 * the popup and clears the references.
 */
package app.swing;

import text.collation.CollationSpec;

import R.DropdownSelector;

import java.awt.Point;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ComboPopupController extends SwingViewAdapter
	implements PopupMenuListener {

	ComboPopup owner;
	DropdownSelector.View selectorView;
	DropdownSelector.Controller selectorController;

	@Override
	public void destroy() {
		// A null owner means init never ran or destroy already ran, so later calls do nothing.
		if (owner != null) {
			ComboPopup save = owner;
			// Clears owner before the teardown calls, so a call back into destroy during them
			// finds null and returns.
			owner = null;

			save.removePopupMenuListener(this);
			save.removeAll();
			save.m_ssPopup = null;

			selectorView = null;
			selectorController = null;

			super.destroy();
		}
	}

	public void init(ComboPopup popup,
			 DropdownSelector.View panel,
			 DropdownSelector.Controller dssController) {
		// The superclass is set up with the view and controller before initColors.
		super.init(panel, dssController);
		initColors();
		owner = popup;
		selectorView = panel;
		selectorController = dssController;
	}

    	public void ensureIndexIsVisible(int index) {
		owner.ensureIndexIsVisible(index);
	}

	@Override
	public int getHeight() {
		return selectorView.getHeight();
	}
	public int getScrollUnit() {
		return selectorView.getItemHeight();
	}

	public Point getSelectionPosition() {
		return selectorView.getSelectionPosition();
	}
	public int getVisibleHeight() {
		return selectorView.getVisibleHeight();
	}

    	public void popupMenuCanceled(PopupMenuEvent e) {}

    	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// The selector view is cancelled only while the group lock is held, and the finally block
		// releases the lock even if cancel throws.
		CollationSpec group = getGroup();
		group.getLock();
		try {
			// May be null here once destroy has cleared it.
			if (selectorView != null) selectorView.cancel();
		} finally {
			group.releaseLock();
		}
	}

    	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

	/** The wheel scrolls the list in its pane, three items a click. */
	@Override
	public void mouseWheelMoved(int clicks) {
		// Finds the nearest JScrollPane above the container and moves its vertical bar: 2 clicks
		// with a 13-pixel unit add 78 pixels, and negative clicks scroll up.
		JScrollBar bar = ((JScrollPane)SwingUtilities.getAncestorOfClass(
			JScrollPane.class, getContainer())).getVerticalScrollBar();
		bar.setValue(bar.getValue() + clicks * 3 * getScrollUnit());
	}

	@Override
	public void setVisible(boolean visible) {
		this.owner.setVisible(visible);
	}
}
