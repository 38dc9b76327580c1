/*
 * Builds and shows a dropdown list popup for a combo box. The constructor gives the superclass a
 * new ComboPopupController and keeps a typed reference to it. buildPopup then links a
 * DropdownSelector view and controller to that controller, sizes a scrolling list panel from the
 * combo's rectangle and the selector's heights, and shows the popup under that rectangle. The
 * controller only answers size and position queries after init has given it the selector view.
 */
package app.swing;

import com.mirafen.PopupListPanel;

import R.ComboBoxSupport;
import R.DropdownSelector;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ComboPopup extends ContextPopup {

    protected transient ComboPopupController popupController;

    public DropdownSelector m_ssPopup;
    private JScrollPane scrollPane;

    public ComboPopup(ComboBoxSupport.View fcv) {
	super(new ComboPopupController());
	// The cast holds because the constructor passed a ComboPopupController to super on the line
	// above.
	popupController = (ComboPopupController)(host);
	popupController.setContainer(this);
	buildPopup(fcv);
    }

    protected void buildPopup(ComboBoxSupport.View fcv) {
	DropdownSelector.View selectorView;
	data = selectorView = new DropdownSelector.View(fcv, popupController);

	DropdownSelector.Controller dssController = new DropdownSelector.
		Controller(data);
	data.setController(dssController);

	// Must come before getHeight, getScrollUnit, getVisibleHeight and getSelectionPosition below,
	// since those read the selector view that init stores.
	popupController.init(this, selectorView, dssController);

	m_ssPopup = new DropdownSelector(selectorView, dssController);

	// Starting one pixel above the combo's bottom edge makes the popup overlap that edge rather
	// than leave a gap.
	int nY = fcv.m_fcv.getRC().bottom - 1;
	// Keeps the list panel at least 13 pixels tall even when the selector reports less, for
	// example zero for an empty list.
	int nH = Math.max(popupController.getHeight(), 13);
	int nW = Math.max(fcv.getComboBoxModel().getMinWidth(),
			 fcv.m_fcv.getRC().right - fcv.m_fcv.getRC().left);
	// Right-aligns the popup with the combo: with right 300 and width 120, x is 180; if the
	// model's minimum width is 150, x becomes 150 and the popup extends further left.
	int nX = fcv.m_fcv.getRC().right - nW;
	PopupListPanel panel = new PopupListPanel(popupController, popupController.getScrollUnit());
	panel.setPreferredSize(new Dimension(nW - 2, nH)); // -2 borders

	// The list panel scrolls only vertically, inside a viewport as tall as the selector's visible
	// height.
	scrollPane = new JScrollPane(panel, ScrollPaneConstants.
				     VERTICAL_SCROLLBAR_AS_NEEDED,
				     ScrollPaneConstants.
				     HORIZONTAL_SCROLLBAR_NEVER);
	scrollPane.setPreferredSize(new Dimension(nW - 2,
				    popupController.getVisibleHeight()));
	scrollPane.setBorder(BorderFactory.createEmptyBorder());
	// Scrolls the list so the current selection is in view when the popup opens.
	scrollPane.getViewport().setViewPosition(popupController.
		getSelectionPosition());
	add(scrollPane);

	addPopupMenuListener(popupController);

	Container container =
		((SwingViewAdapter)fcv.m_fcv.getClientAdapter()).getContainer();
	setBorder(BorderFactory.createLineBorder(new Color(popupController.
		getPalette().getRGB(4))));
	// Keeps keyboard focus off the popup and the combo's root pane.
	ComboPopupController.getJDKAdapter().setFocusable(this, false);
	ComboPopupController.getJDKAdapter().setFocusable(((JComponent)container).
		getRootPane(), false);
	show(container, nX, nY);
    }

    public void ensureIndexIsVisible(int index) {
	// Uses a fixed 13-pixel row: index 1 scrolls to y 0 and index 5 to y 52.
	Point point = new Point(0, (index - 1) * 13);
	scrollPane.getViewport().setViewPosition(point);
    }
}
