package R;

import app.graphics.ColorPalette;
import app.graphics.DrawContext;
import app.graphics.Margins;
import app.props.ClientAnchor;
import app.props.ShapeContainer;
import app.widget.WidgetComponent;

import text.collation.CopyContext;
import text.collation.Entity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * A floating push button over a sheet: pressed while the mouse is down on it, and clicked (its
 * listeners hear of it) when the mouse comes up on it.
 */
public class FcButton extends Drawing
{
	/**
	 * Held in the order they were added. None is ever removed.
	 */
	private final ArrayList<ActionListener> m_listeners = new ArrayList<ActionListener>();

	protected FcButton(FcButton src, CopyContext context)
	{
		super(src, context);
	}

	public FcButton(ShapeContainer container, ClientAnchor anchor)
	{
		super(container, anchor);
	}

	@Override
	protected Entity createCopy(CopyContext context)
	{
		return new FcButton(this, context);
	}

	public void addActionListener(ActionListener l)
	{
		m_listeners.add(l);
	}

	/** Tells the listeners that the button was clicked, with its caption as the command. */
	public void click()
	{
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getCaption());
		// The loop runs over a copy, so a listener can add listeners during the click without a
		// ConcurrentModificationException.
		for (ActionListener l : new ArrayList<ActionListener>(m_listeners))
			l.actionPerformed(e);
	}

	/** Paints the button in its rectangle: raised, or sunk while pressed, with the caption centred. */
	public static class View extends ui.ViewBase
	{
		public final ComboBoxControl m_fcv;

		public View(ComboBoxControl fcv)
		{
			super(fcv.getShape(), fcv.getAdapter());
			m_fcv = fcv;
		}

		public Drawing getButton()
		{
			// The control's shape must be a Drawing, or this cast throws.
			return (Drawing) m_fcv.getShape();
		}

		@Override
		public ColorPalette getPalette()
		{
			return m_fcv.getAdapter().getPalette();
		}

		@Override
		public void paint(DrawContext dc, int x, int y, int width, int height)
		{
			Margins rc = m_fcv.getRC();
			// rc.right and rc.bottom lie outside the button, so edges are drawn at right - 1 and
			// bottom - 1. For example, left 10 and right 60 give w 50, with the last column at 59.
			int w = rc.right - rc.left, h = rc.bottom - rc.top;
			Graphics2D g = dc.getGraphics();
			boolean bDown = getButton().m_bPressed;
			g.setColor(new Color(0xE0E0E0));
			g.fillRect(rc.left, rc.top, w, h);
			// Raised: light top and left edges, dark bottom and right edges. Pressed swaps the two
			// colours.
			g.setColor(bDown ? Color.DARK_GRAY : Color.WHITE);
			g.drawLine(rc.left, rc.top, rc.right - 1, rc.top);
			g.drawLine(rc.left, rc.top, rc.left, rc.bottom - 1);
			g.setColor(bDown ? Color.WHITE : Color.DARK_GRAY);
			g.drawLine(rc.left, rc.bottom - 1, rc.right - 1, rc.bottom - 1);
			g.drawLine(rc.right - 1, rc.top, rc.right - 1, rc.bottom - 1);
			String s = getButton().getCaption();
			g.setColor(Color.BLACK);
			// While pressed, the caption shifts 1 pixel right and down.
			int tw = g.getFontMetrics().stringWidth(s), d = bDown ? 1 : 0;
			// The caption is centred. For example, w 80 and a caption 40 wide give x = left + 20;
			// y is top + (h + ascent) / 2 - 1.
			g.drawString(s, rc.left + (w - tw) / 2 + d, rc.top + (h + g.getFontMetrics().getAscent()) / 2 - 1 + d);
			// The base view paints after the button, over it.
			super.paint(dc, x, y, width, height);
		}
	}

	/** Presses the button on mouse down; a release on it clicks. */
	public static class Controller extends ui.Controller
	{
		public Controller(View view)
		{
			super(view);
		}

		@Override
		public boolean mouseDown(WidgetComponent component, int x, int y)
		{
			View view = (View) m_view;
			// A press anywhere presses the button and takes the event.
			view.getButton().m_bPressed = true;
			view.invalidate();
			return true;
		}

		@Override
		public boolean mouseUp(WidgetComponent component, int x, int y)
		{
			View view = (View) m_view;
			// A click needs the press to have started on this button and the release to hit the
			// control. A release outside only raises the button.
			boolean bWasDown = view.getButton().m_bPressed;
			view.getButton().m_bPressed = false;
			view.invalidate();
			// A Drawing that is not an FcButton shows the press but has nothing to tell.
			if (bWasDown && view.m_fcv.hit(x, y) && view.getButton() instanceof FcButton)
				((FcButton) view.getButton()).click();
			return true;
		}
	}
}
