package com.mirafen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Base of the view's dialogs: OK and Cancel buttons (Enter and Escape press them), the component
 * that has the focus first (Z), and C, which OK calls to close the dialog and apply it.
 */
public abstract class D_2 extends JDialog implements ActionListener
{
	public static final long serialVersionUID = 1L;

	protected final JButton btOK = new JButton("OK");
	protected final JButton btCancel = new JButton("Cancel");
	protected final transient View m_view;
	private boolean m_bOK;

	public D_2(View view, String title, boolean modal)
	{
		// The owner is the view's window, so the dialog stays over it. A modal dialog blocks the
		// whole application until it closes.
		super(SwingUtilities.getWindowAncestor(view), title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		m_view = view;
		// Closing from the window frame disposes the dialog without setting m_bOK, so it counts as
		// Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		btOK.addActionListener(this);
		btCancel.addActionListener(this);
		// Enter presses OK, the root pane's default button.
		getRootPane().setDefaultButton(btOK);
		// Escape anywhere in the window clicks Cancel, taking the same path as the button.
		getRootPane().registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btCancel.doClick();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				// Focus is requested once the window is open; before the window shows, the request
				// cannot take effect.
				Z().requestFocusInWindow();
			}
		});
	}

	/** The component that has the focus when the dialog opens. */
	protected abstract JComponent Z();

	/** OK closes the dialog through C; Cancel closes it leaving everything as it was. */
	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getSource() == btOK)
			C();
		else if (ev.getSource() == btCancel)
			dispose();
	}

	/** Closes the dialog as accepted; a dialog adds what it applies, and the view shows it. */
	protected void C()
	{
		// m_bOK is set before dispose because a modal showDialog returns from setVisible once the
		// dialog is disposed, and reads m_bOK then.
		m_bOK = true;
		dispose();
		// The repaint shows what the dialog applied.
		m_view.repaint();
	}

	/** Lays the dialog out, shows it over the view and (when modal) waits; true when it closed by OK. */
	public boolean showDialog()
	{
		// Reset so that a reused dialog closed by Cancel gives false. A modeless dialog returns at
		// once, so it also gives false.
		m_bOK = false;
		pack();
		setLocationRelativeTo(m_view);
		setVisible(true);
		return m_bOK;
	}
}
