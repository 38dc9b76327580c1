/*
 * Drives a combo box's dropdown: onShow opens at most one popup at a time through the client
 * adapter, onCancel forgets it so a later onShow can open another, and onSelection reports the
 * clicked combo box to the controller.
 */
package R;

import text.collation.CopyableObject;

import com.mirafen.GRObject;

import ui.Controller;

/**
 * Base popup handler for the
 * combo box and other components that need a dropdown.
 */
public class ComboBoxHandler extends CopyableObject implements PopupListener
{
	public ComboBoxHandler(ComboBoxSupport.View view)
	{
		m_view = view;
		m_popup = null;
	}

	public ComboBoxSupport.View getView()
	{
		return m_view;
	}

	public DropdownSelector getPopup()
	{
		return m_popup;
	}

	protected boolean isPopupAllowed()
	{
		return true;
	}

	public void onCancel()
	{
		m_popup = null;
	}

	public void onSelection() {
		Controller controller = m_view.m_fcv.getAdapter().getClient().getController();
		if (controller instanceof ObjectController)
			((ObjectController)controller).notifyObjClicked(
						new GRObject(m_view.m_comboBox));
	}

	public void onShow(int x, int y)
	{
		if (m_popup == null)
		{
			// When isPopupAllowed is false, the view's own cancel runs instead, so no popup is
			// created and m_popup stays null.
			if (isPopupAllowed())
			{
				m_view.m_bDown = true;
				m_view.invalidate();

				m_popup = m_view.m_fcv.getClientAdapter().
					createComboBoxPopup(m_view);
			}
			else
				m_view.onCancel();
		}
	}

	protected final ComboBoxSupport.View m_view;
	protected DropdownSelector m_popup;
}
