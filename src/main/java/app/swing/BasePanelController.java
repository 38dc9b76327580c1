/*
 * Holds a view panel for subclasses and clears that reference when destroy is called.
 */
package app.swing;

import com.mirafen.ViewPanel;

import editing.Destroyable;

public abstract class BasePanelController implements Destroyable {

	public ViewPanel m_jPanel;

	public BasePanelController(ViewPanel jpanel) {
		m_jPanel = jpanel;
	}

	public void destroy() {
		m_jPanel = null;
	}
}
