/*
 * Connects a Swing container, held as the host, to the toolkit-neutral view layer. It turns AWT
 * mouse, key, focus, component and drag-and-drop events into controller calls, maps palette
 * indices to AWT colors, manages cursors, and hands out draw contexts, shapes and print jobs.
 * Nearly every event entry point first calls acquire(), which takes the group lock; each
 * successful acquire is paired with releaseLock() in a finally block. Mouse input funnels through
 * getStatus, which records modifiers, button, host-relative position and drag state before
 * dispatching to the controller and its mouser. GUI refreshes are merged through updatePending and
 * updateGUILater, which post this object to the Swing event thread, where run() does the update.
 */
package app.swing;

import app.graphics.BoundsTarget;
import app.graphics.ChangeEvent;
import app.graphics.ColorPalette;
import app.graphics.DrawContext;
import app.graphics.ImageIcon;
import app.graphics.ShapeContext;
import app.graphics.TextLayoutFactory;
import app.graphics.TextStyle;
import app.graphics.Transform;
import app.graphics.ViewSurface;
import app.image.ImageSource;
import app.props.Adapter;
import app.props.ImageAdapter;
import app.props.ShapeAdapter;
import app.props.ShapeSpec;
import app.widget.ContentPanel;
import app.widget.TextField;
import app.widget.WidgetComponent;

import text.collation.LocaleInfo;
import text.collation.CacheMap;
import text.collation.CollationSpec;
import text.collation.ResourceSource;
import text.collation.ThreadPool;

import ui.BaseAdapter;
import ui.ClipboardAdapter;
import ui.DropTargetSpec;
import ui.Mouser;
import ui.PrintJob;
import ui.PrintRequest;
import ui.Wrapper;

import com.mirafen.View;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.nio.ByteBuffer;

import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public abstract class SwingViewAdapter extends BaseAdapter implements Adapter, ViewSurface, Runnable
{
	public static final long serialVersionUID = 1;

	/**
	 * Set true only on the branch where the file, path and line separators are "/", ":" and "\n".
	 * checkActive ORs it in, so on such systems active stays true whatever the focus.
	 */
	public static boolean s_bChildIsAlwaysActive;
	public static Color scWindow;
	public static Color scWindowText;
	public static Color scTextHighlight;
	public static Color scTextHighlightText;
	public static Color scControl;
	public static Color scControlText;
	public static Color scText;
	public static Color scTextText;
	public static Color scControlHighlight;
	public static Color scControlLtHighlight;
	public static Color scControlShadow;
	public static Color scControlDkShadow;
	public static Color scControlBorder;
	public static Color scActiveCaption;
	/**
	 * One clipboard adapter shared by every instance; getClipboardAdapter returns it.
	 */
	public static SwingClipboardAdapter s_clipboardAdapter = new SwingClipboardAdapter();
	/**
	 * Computed once from scWindow. initColors uses it to choose how palette entries 80, 77, 81 and
	 * 82 are derived.
	 */
	public static boolean s_bInvertedColorScheme;

	private static JdkAdapter jdkAdapter;

	/**
	 * Chooses the system colors once, at class load: fixed AWT colors when the separators match
	 * the Unix-like triple, otherwise the SystemColor values.
	 */
	static
	{
		String sFileSeparator = null, sPathSeparator = null, sLineSeparator = null;

		// System.getProperty can throw a SecurityException under a security manager. Catching it
		// leaves the separators null, which sends control to the SystemColor branch.
		try
		{
			sFileSeparator = System.getProperty("file.separator");
			sPathSeparator = System.getProperty("path.separator");
			sLineSeparator = System.getProperty("line.separator");
		}
		catch (Throwable e)
		{

		}

		// All three properties must be present and must match; any other combination falls back to
		// SystemColor.
		if (	sFileSeparator != null && sPathSeparator != null && sLineSeparator != null &&
			sLineSeparator.equals("\n") && sPathSeparator.equals(":") && sFileSeparator.equals("/"))
		{
			s_bChildIsAlwaysActive = true;

			scWindow = Color.white;
			scWindowText = Color.black;
			scTextHighlight = new Color(49,106,197);
			scTextHighlightText = Color.white;
			scControl = Color.lightGray;
			scControlText = Color.black;
			scText = Color.white;
			scTextText = Color.black;
			scControlHighlight = Color.white;
			scControlLtHighlight = new Color(224,224,224);
			scControlShadow = Color.gray;
			scControlDkShadow = Color.black;
			scControlBorder = Color.black;
			// On this branch the active caption reuses the text highlight color.
			scActiveCaption = scTextHighlight;
		}
		else
		{
			scWindow = SystemColor.window;
			scWindowText = SystemColor.windowText;
			scTextHighlight = SystemColor.textHighlight;
			scTextHighlightText = SystemColor.textHighlightText;
			scControl = SystemColor.control;
			scControlText = SystemColor.controlText;
			scText = SystemColor.text;
			scTextText = SystemColor.textText;
			scControlHighlight = SystemColor.controlHighlight;
			scControlLtHighlight = SystemColor.controlLtHighlight;
			scControlShadow = SystemColor.controlShadow;
			scControlDkShadow = SystemColor.controlDkShadow;
			// Takes the border color from the look-and-feel text field border only when that
			// border is a LineBorder; any other border type falls back to
			// SystemColor.windowBorder.
			Border border = UIManager.getBorder("TextField.border");
			scControlBorder =
				(border instanceof LineBorder) ? ((LineBorder)border).getLineColor() : SystemColor.windowBorder;
			scActiveCaption = SystemColor.activeCaption;
		}
		s_bInvertedColorScheme = ColorUtil.needsFiltered(SwingViewAdapter.scWindow);

		SwingViewAdapter.jdkAdapter = new JdkAdapter();
	}

	/**
	 * True while focus is on a child component or a modal dialog or message box is open.
	 * checkActive combines it with hasFocus.
	 */
	private transient boolean childActive;
	/**
	 * Holds the key character of the last numeric-keypad key event; getStatus leaves it unchanged
	 * for other events.
	 */
	private transient char numPadChar;
	private transient boolean numPad;
	private transient boolean altDown;
	private transient boolean shiftDown;
	private transient boolean controlDown;
	/**
	 * Becomes true in acquire() the first time isLaidOut() holds. Until then, updateGUILater only
	 * records updatePending without posting, and checkSafeThread does not enforce the event
	 * thread.
	 */
	private transient boolean initialized;
	/**
	 * Merges repeated update requests into one posted run(); run clears it in its finally block.
	 */
	private transient boolean updatePending;
	private transient boolean popupTrigger;
	private transient boolean hasFocus;
	private transient boolean mouseDown;
	private transient boolean active;
	/**
	 * Reset to true on every mouse release. moveWithMouse only moves the selection while it is
	 * true.
	 */
	private transient boolean allowChangeSelection = true;
	/**
	 * Set by doLayout and consumed by applyPendingLayout inside acquire().
	 */
	private transient boolean layoutPending;
	private transient int mouseButton;
	private transient int mouseX;
	private transient int mouseY;
	/**
	 * Press position; together with clickTime it feeds isMouseClick.
	 */
	private transient int pressX;
	private transient int pressY;
	private transient int screenMouseX;
	private transient int screenMouseY;
	/**
	 * Last known screen position of the host. It is refreshed only while the host is showing, and
	 * reused otherwise.
	 */
	private transient Point screenOrigin = null;
	private transient long clickTime;
	/**
	 * Zero means no drag timing is running. run() replays lastEvent only when at least 100 ms have
	 * passed since this time.
	 */
	private transient long dragTime;
	/**
	 * Index of the cursor currently applied to the host, or -1 for none.
	 */
	private transient short cursorIndex = -1;
	/**
	 * Cursor chosen explicitly through setCursor; -1 lets the mouser choose.
	 */
	private transient short cursorId = -1;
	private transient Container host;
	private transient DragEvent dragEvent;
	/**
	 * Synthetic MOUSE_DRAGGED copy of the latest event seen while a button is held. run() replays
	 * it and beginDrag uses it.
	 */
	private transient InputEvent lastEvent;
	/**
	 * Lazily built Color objects, one per palette index. Entries 8 to 63 are dropped when the
	 * palette changes.
	 */
	private transient Color paletteColors[];
	private transient boolean doubleClick = false;
	/**
	 * Slots 0 to 38 are the built-in cursors from initCursors. Slots from 39 upward are handed out
	 * by createCursor.
	 */
	private transient Cursor cursors[];
	private transient RepaintManager repaintManager;
	private transient WidgetComponent mouseComponent;
	private transient ColorPalette palette;
	private transient LayoutRunnable layoutRunnable;
	private transient ListenerHelper listenerHelper;
	private transient CacheMap shapeCache;
	/**
	 * Reused probe key for the alpha color cache, so a lookup does not allocate. A new CachedColor
	 * is created only on a miss.
	 */
	private transient CachedColor colorKey;
	private transient CacheMap alphaCache;
	/**
	 * Reused probe key for the shape cache; it is cleared after each lookup.
	 */
	private transient ShapeKey shapeKey;
	private transient LocaleInfoHelper localeInfoHelper;
	private transient DrawingHelper drawingHelper;
	/**
	 * Defaults: line width 3, line color index 4 (black in initColors) and fill color index 76 (a
	 * blend computed in initColors).
	 */
	private int selLineWidth = 3;
	private int selLineColor = 4;
	private int selFillColor = 76;
	public boolean m_bTextAntialiasing = false;

	/**
	 * Creates the helpers and gives the listener helper a back reference. host stays null until
	 * setContainer is called.
	 */
	public SwingViewAdapter()
	{
		shapeKey = new ShapeKey();
		colorKey = new CachedColor();
		localeInfoHelper = new LocaleInfoHelper(this);
		drawingHelper = new DrawingHelper(this);
		listenerHelper = new ListenerHelper();
		listenerHelper.setAdapter(this);
	}

	/**
	 * The target is either an AWT Component or a Wrapper whose adapter is a SwingViewAdapter; in
	 * the Wrapper case, that adapter's host is what gets added.
	 */
	public void add(Object target, boolean listen, int index)
	{
		addChild((target instanceof Component) ?
			(Component)target : ((SwingViewAdapter)((Wrapper)target).getAdapter()).host, listen, index);
	}

	public void addListeners(Object target)
	{
		if (target instanceof Component)
		addListeners((Component)target);
	}

	public void addListeners(Component component)
	{
		listenerHelper.addListeners(component);
	}

	public void adjustmentValueChanged(AdjustmentEvent event)
	{
	}

	/**
	 * Enforced only once initialized is set. After that, any call made off the event dispatch
	 * thread throws an AssertionError.
	 */
	public boolean checkSafeThread()
	{
		if (initialized && !SwingUtilities.isEventDispatchThread())
		{
			throw new java.lang.AssertionError();
		}
		return true;
	}

	/**
	 * Marks a child as active under the group lock and updates active. If the lock cannot be
	 * acquired, nothing changes.
	 */
	public void childIsActive()
	{
		if (acquire())
		{
			try
			{
				childActive = true;
				checkActive();
			}
			finally
			{
				releaseLock();
			}
		}
	}

	/**
	 * No preview job is offered; callers always receive null.
	 */
	public PrintJob createPreviewJob(PrintRequest job)
	{
		return null;
	}

	public PrintJob createPrintJob(PrintRequest job, Object graphics)
	{
		return jdkAdapter.createPrintJob(job, host, this, getGroup(), graphics);
	}

	public TextLayoutFactory createTextLayout()
	{
		return new TextLayoutImpl(this);
	}

	public Transform createTransform()
	{
		return new TransformImpl();
	}

	/**
	 * Stops the group's pool threads before tearing down the base adapter. It then detaches the
	 * palette listener, destroys both caches and destroys both helpers.
	 */
	public void destroy()
	{
		CollationSpec group = getGroup();
		ThreadPool threadPool;
		if (group != null && ((threadPool = group.getThreadPool()) != null))
		{
			threadPool.killThreads();
		}
		super.destroy();

		if (palette != null)
		{
			palette.removePaletteListener(this);
			palette = null;
			paletteColors = null;
		}

		jdkAdapter.destroy();

		if (shapeCache != null) shapeCache.destroy();
		if (alphaCache != null) alphaCache.destroy();
		localeInfoHelper.destroy();
		drawingHelper.destroy();
	}

	/**
	 * layoutPending is always set, so the layout is applied at the next acquire even when no group
	 * or thread pool exists. The pending flag, checked under the runnable's monitor, keeps at most
	 * one LayoutRunnable queued at a time.
	 */
	public void doLayout()
	{
		layoutPending = true;
		if (layoutRunnable == null)
		{
			layoutRunnable = new LayoutRunnable();
		}
		CollationSpec group = getGroup();
		if (group == null) return;
		ThreadPool threadPool = group.getThreadPool();
		if (threadPool == null) return;
		boolean bInvoke = false;
		synchronized (layoutRunnable)
		{
			if (!layoutRunnable.pending)
			{
				bInvoke = true;
				layoutRunnable.pending = true;
			}
		}
		if (bInvoke)
		{
			threadPool.invokeLater(layoutRunnable);
		}
	}

	/**
	 * Clears pending first, so a doLayout arriving during run queues again. It loops when the
	 * group changed between getGroup and getLock, and returns once the current group is locked and
	 * updateGUILater has been called. The posted run() then calls acquire, which applies the
	 * pending layout.
	 */
	class LayoutRunnable implements Runnable
	{
		transient boolean pending;

		public void run()
		{
			while (true)
			{
				synchronized (this)
				{
					pending = false;
				}
				CollationSpec group = getGroup();
				if (group == null) return;
				group.getLock();
				try
				{
					if (group == getGroup())
					{
						updateGUILater();
						return;
					}
				}
				finally
				{
					group.releaseLock();
				}
			}
		}
	}

	/**
	 * Forces childActive on so the view stays active while the modal dialog blocks in setVisible.
	 * The value from unwindLock is handed back to rewindLock after the dialog closes, restoring
	 * the lock state; the previous childActive is then restored.
	 */
	public void doModal(Dialog dialog)
	{
		boolean viewActive = childActive;
		childActive = true;
		resetMouseState();
		int previous = getGroup().unwindLock();
		dialog.setVisible(true);
		rewindLock(previous);
		childActive = viewActive;
		checkActive();
	}

	/**
	 * Focus on the host itself sets hasFocus and clears childActive; focus on any child sets
	 * childActive. If the controller refuses the focus, the source's focusable flag is switched
	 * off and back on.
	 */
	public void focusGained(FocusEvent event)
	{
		if (acquire())
		{
			try
			{
				// The tree lock keeps the component hierarchy stable while the source is resolved
				// to its widget.
				synchronized (host.getTreeLock())
				{
					Component source = event.getComponent();
					if (source == host)
					{
						hasFocus = true;
						childActive = false;
					}
					else
						childActive = true;
					checkActive();
					if (controller != null && !controller.focusGained(getUIComponent(source)))
					{
						JdkAdapter.getJDKAdapter().setFocusable(source,false);
						JdkAdapter.getJDKAdapter().setFocusable(source,true);
					}
				}
			}
			finally
			{
				releaseLock();
			}
		}
	}

	/**
	 * Only a focus loss on the host clears hasFocus; a child losing focus leaves childActive as it
	 * was.
	 */
	public void focusLost(FocusEvent event)
	{
		if (acquire())
		{
			try
			{
				synchronized (host.getTreeLock())
				{
					Component source = event.getComponent();
					if (source == host)
						hasFocus = false;
					checkActive();
					if (controller != null)
						controller.focusLost(getUIComponent(source));
				}
			}
			finally
			{
				releaseLock();
			}
		}
	}

	/**
	 * Unpacks ARGB with unsigned shifts so alpha is not sign-extended. For example, 0x80FF0000
	 * gives alpha 128, red 255, green 0 and blue 0.
	 */
	public Color getAlphaColor(int argb)
	{
		return getAlphaColor(argb >>> 24,
					 (argb >>> 16) & 0xff,
					 (argb >>> 8) & 0xff,
					 argb & 0xff);
	}

	/**
	 * Returns a cached color for the channel values, creating and caching a new one only on a
	 * cache miss.
	 */
	public Color getAlphaColor(int alpha, int red, int green, int blue)
	{
		colorKey.makeKey(red, green, blue, alpha);
		CacheMap cache = alphaCache();
		CachedColor result = (CachedColor)cache.get(colorKey);
		if (result == null)
		{
			result = new CachedColor(red, green, blue, alpha);
			result.makeKey(colorKey);
			cache.add(result);
		}
		return result;
	}

	public String[] getAvailableFonts()
	{
		return jdkAdapter.getAvailableFonts();
	}

	public LocaleInfo getBasicLocaleInfo()
	{
		return getGroup().getBasicLocaleInfo();
	}

	public void getBounds(BoundsTarget bounds)
	{
		Rectangle rc = host.getBounds();
		bounds.setBounds(rc.x, rc.y, rc.width, rc.height);
	}

	/**
	 * Indices inside the palette return a lazily cached Color built from the palette RGB. Any
	 * other index, including negatives, is split into a low 24-bit rgb value and a top alpha byte.
	 * An alpha of 1 with an rgb inside the palette range drops to 0; for example, 0x01000005 gives
	 * rgb 5 and alpha 0. An index of -1 gives rgb 0xFFFFFF and alpha 255.
	 */
	public Color getColor(int index)
	{
		if (index >= 0 && index < paletteColors.length)
		{
			Color result = paletteColors[index];
			if (result != null)
			{
				return result;
			}
			int rgb = palette.getRGB(index);
			return (paletteColors[index] = new Color(
				palette.getRValue(rgb),
				palette.getGValue(rgb),
				palette.getBValue(rgb)));
		}
		int rgb = index & 0xFFFFFF;
		int alpha = index >>> 24;
		if (alpha == 1 && rgb >= 0 && rgb < paletteColors.length)
		{
			alpha--;
		}
		return getAlphaColor(alpha,
				     palette.getRValue(rgb),
				     palette.getGValue(rgb),
				     palette.getBValue(rgb));
	}

	public Container getContainer()
	{
		return host;
	}
	
	public boolean isDisplayable()
	{
		return host.isDisplayable();
	}

	/**
	 * Draws on the host's own Graphics with double buffering requested; getDC(Graphics) passes
	 * false instead.
	 */
	public DrawContext getDC()
	{
		return getDC(host, host.getGraphics(), this, true);
	}

	public DrawContext getDC(Graphics g)
	{
		return getDC(host, g, this, false);
	}

	public DrawContext getDC(Component component, Graphics g, boolean dblBuff)
	{
		return jdkAdapter.getDC(component, g, this, dblBuff, getGroup());
	}

	public DrawContext getDC(Container container, Graphics g,
					 BaseAdapter adapter, boolean bDblBuff)
	{
		return jdkAdapter.getDC(container, g, adapter, bDblBuff, getGroup());
	}

	public static JdkAdapter getJDKAdapter()
	{
		return jdkAdapter;
	}

	public int getMouseButton()
	{
		return mouseButton;
	}

	public WidgetComponent getMouseComponent()
	{
		return mouseComponent;
	}

	public int getMouseX()
	{
		return mouseX;
	}

	public int getMouseY()
	{
		return mouseY;
	}

	public ColorPalette getPalette()
	{
		return getView().getPalette();
	}

	public ContentPanel getPanel()
	{
		return (ContentPanel)host;
	}

	public Dimension getPreferredSize()
	{
		return host.getPreferredSize();
	}

	public boolean isInvertedColorScheme()
	{
		return s_bInvertedColorScheme;
	}

	public int getScreenMouseX()
	{
		return screenMouseX;
	}

	public int getScreenMouseY()
	{
		return screenMouseY;
	}

	/**
	 * Core input handler: it records modifier, button, position and drag state, then dispatches to
	 * the controller. It returns true when a controller handler asks for a redraw. Drag-and-drop
	 * calls pass the DragEvent; plain AWT events pass null.
	 */
	public boolean getStatus(DragEvent event, InputEvent actualEvent)
	{
		boolean bRedraw,	// Can be changed by handler methods
			bOldDown,
			bRepeatFocus;
		// Popup state is recalculated for every event.
		popupTrigger = false;
		bRedraw = false;
		if (acquire())
		{
			try
			{
				if (controller != null)
				{
					controller.setDragSource((event != null) ? event.getSource() : null);
					// numPad is true only for key events from the numeric keypad.
					numPad = (actualEvent instanceof KeyEvent) &&
						 ((KeyEvent)actualEvent).getKeyLocation() ==
						 KeyEvent.KEY_LOCATION_NUMPAD;
					if (numPad)
					{
						numPadChar = ((KeyEvent)actualEvent).getKeyChar();
					}
					altDown = actualEvent.isAltDown();
					controlDown = actualEvent.isControlDown();
					shiftDown = actualEvent.isShiftDown();
					bOldDown = mouseDown;
					// Resolves the source to its nearest WidgetComponent ancestor.
					WidgetComponent widget = getUIComponent((Component)actualEvent.getSource());
					mouseComponent = widget;
					int scroll = 0;
					int modifiers = actualEvent.getModifiers();
					bRepeatFocus = false;
					if (actualEvent instanceof MouseEvent)
					{
						// Button 1 takes priority over 2, and 2 over 3. The result is 0 when no
						// button mask is set, as during a plain move.
						if ((modifiers & InputEvent.BUTTON1_MASK) != 0)
						{
						mouseButton = MouseEvent.BUTTON1;
						}
						else if ((modifiers & InputEvent.BUTTON2_MASK) != 0)
						{
						mouseButton = MouseEvent.BUTTON2;
						}
						else
						{
						mouseButton = (byte)
							(((modifiers & InputEvent.BUTTON3_MASK) != 0) ?
								MouseEvent.BUTTON3 : 0);
						}

						switch (actualEvent.getID())
						{
						case MouseEvent.MOUSE_PRESSED:
						case MouseEvent.MOUSE_DRAGGED:
							// A press or drag arriving while the button is already down sets
							// bRepeatFocus, so the press branch below skips it.
							bRepeatFocus = mouseDown;
							mouseDown = true;
							break;
						case MouseEvent.MOUSE_RELEASED:
							mouseDown = false;

							allowChangeSelection = true;
							break;

						case MouseEvent.MOUSE_ENTERED:
						case MouseEvent.MOUSE_EXITED:

							break;

						// For moves, clicks and other events, a missing button mask clears
						// mouseDown. This recovers from a release that was never delivered.
						default:
							if (mouseDown && (mouseButton == 0))
							{
								mouseDown = false;
							}
							break;
						}
						MouseEvent mouse = (MouseEvent)actualEvent;
						if (mouseDown)
						{
							if (mouse.isPopupTrigger())
							{
							popupTrigger = true;
							}
							else if (lastEvent != actualEvent)
							{
								dragEvent = event;
								lastEvent = new MouseEvent((Component)mouse.getSource(),
										MouseEvent.MOUSE_DRAGGED,
										mouse.getWhen(),
										mouse.getModifiers(),
										mouse.getX(),
										mouse.getY(),
										mouse.getClickCount(),
										mouse.isPopupTrigger());
							}
						}
						else
						{
							dragEvent = null;
							lastEvent = null;
						}
						mouseX = mouse.getX();
						mouseY = mouse.getY();
						Object source = actualEvent.getSource();
						// Converts to host coordinates by adding each parent's offset on the way
						// up. For example, an event at (5,7) in a child placed at (100,40)
						// directly inside the host gives (105,47). If the chain reaches null
						// before the host, the method returns false without calling the
						// controller; the finally block still releases the lock.
						for (; source != host; source = ((Component)source).getParent())
						{
							if (source == null) return bRedraw;
							Rectangle rc = ((Component)source).getBounds();
							mouseX += rc.x;
							mouseY += rc.y;
						}
						if (host.isShowing())
						{
							screenOrigin = host.getLocationOnScreen();
						}
						screenMouseX = mouseX + screenOrigin.x;
						screenMouseY = mouseY + screenOrigin.y;
						// scroll holds the click count; a value of 2 selects the double-click
						// path.
						scroll = mouse.getClickCount();
					}
					if (!mouseDown)
					{
						resetMouseState();
					}
					// The mouser is told the state from before this event; it is told the new
					// state after dispatch.
					notifyMouser(bOldDown);
					// When the default mouser is active, the drag event is rejected.
					if (controller.isDefaultMouser() && (event != null))
					{
						event.reject();
					}
					applyCursor();
					switch (actualEvent.getID())
					{
						case MouseEvent.MOUSE_ENTERED:
							bRedraw = controller.mouseEntered(widget, mouseX, mouseY);
							break;

						case MouseEvent.MOUSE_EXITED:
							bRedraw = controller.mouseExited(widget, mouseX, mouseY);
							break;

						case MouseEvent.MOUSE_PRESSED:
							if (bRepeatFocus)
							{
								break;
							}
							clickTime = actualEvent.getWhen();
							pressX = mouseX;
							pressY = mouseY;

							// A double click goes to the controller's double-click handler and
							// clears mouseDown, so no drag pump starts.
							if (scroll == 2 && mouser().wantDblClk())
							{
								if (mouser().dblClk())
									bRedraw = controller.mouseDblClk(widget, mouseX, mouseY);
								else
									controller.mouseDblClk(widget, mouseX, mouseY);
								mouseDown = false;
							}
							else
							{
								// Starts drag timing and queues a pool task that calls
								// updateGUILater every 100 ms while the button stays down. run()
								// then replays lastEvent, so auto-scrolling continues without real
								// mouse motion. Any exception, including interruption, ends the
								// loop quietly.
								dragTime = System.currentTimeMillis();
								if (mouser().down())
									bRedraw = controller.mouseDown(widget, mouseX, mouseY);
								else
									controller.mouseDown(widget, mouseX, mouseY);

								getGroup().getThreadPool().invokeLater(new Runnable()
									{
										public void run()
										{
											try
											{
												while (mouseDown)
												{
													Thread.sleep(100);
													updateGUILater();
												}
											}
											catch (Throwable ignore)
											{
												;
											}
										}
									});
							}
							break;

						case MouseEvent.MOUSE_CLICKED:
							break;

						case MouseEvent.MOUSE_RELEASED:
							// A release is handled only when a press had been recorded.
							if (!bOldDown)
							{
								break;
							}
							getView().invalidateCheckScroll();
							if (mouser().up())
								bRedraw = controller.mouseUp(widget, mouseX, mouseY);
							else
								controller.mouseUp(widget, mouseX, mouseY);
							break;

						case MouseEvent.MOUSE_MOVED:
						case MouseEvent.MOUSE_DRAGGED:
							// The non-short-circuit & always calls controller.mouseMove; a redraw
							// is requested only when both results are true.
							bRedraw = moveWithMouse() & controller.mouseMove(widget, mouseX, mouseY);
							break;
					}
					notifyMouser(mouseDown);
					applyCursor();
				}
			}
			catch (Exception ex)
			{
				// Exceptions from handlers are printed. The finally block still releases the lock.
				ex.printStackTrace();
			}
			finally
			{
				releaseLock();
			}
		}
		return bRedraw;
	}

	public ClipboardAdapter getClipboardAdapter()
	{
		return s_clipboardAdapter;
	}

	/**
	 * Refreshes the pointer state first, because getStatus takes and releases the lock itself,
	 * then takes the lock again to read the tooltip.
	 */
	public String getToolTipText(MouseEvent event)
	{
		getStatus(null, event);
		if (acquire())
		{
			try
			{
				return getToolTipText();
			}
			finally
			{
				releaseLock();
			}
		}
		return null;
	}

	/**
	 * Walks up the parents until it finds a WidgetComponent that is not a PlaceholderComponent; an
	 * argument that already qualifies is returned unchanged.
	 */
	public WidgetComponent getUIComponent(Component uiComponent)
	{
		while (!(uiComponent instanceof WidgetComponent) || (uiComponent instanceof PlaceholderComponent))
		{
			uiComponent = uiComponent.getParent();
		}
		return (WidgetComponent)uiComponent;
	}

	public int getUILocale()
	{
		return getGroup().getUILocale();
	}

	private CacheMap shapeCache()
	{
		if (shapeCache == null)
		{
			shapeCache = new CacheMap(getGroup());
		}
		return shapeCache;
	}

	private CacheMap alphaCache()
	{
		if (alphaCache == null)
		{
			alphaCache = new CacheMap(getGroup());
		}
		return alphaCache;
	}

	LocaleInfoHelper localeInfo()
	{
		return localeInfoHelper;
	}

	DrawingHelper drawingAdapter()
	{
		return drawingHelper;
	}

	/**
	 * Returns at once when the palette has not changed. Otherwise it detaches the old palette,
	 * drops cached entries 8 to 63 and attaches to the new one. Only the first palette, when
	 * paletteColors is still null, gets the system colors in slots 0 to 3, 67, 71 to 74, 78 and
	 * 83, plus the fixed AWT colors and derived blends. Later palette swaps do not write these
	 * slots.
	 */
	public void initColors()
	{
		ColorPalette paletteCurrent = getPalette();
		if (paletteCurrent == palette)
		{
			return;
		}
		if (palette != null)
		{
			palette.removePaletteListener(this);
			palette = null;
		}
		if (paletteColors != null)
		{
			for (int i = 8; i <= 63; i++)
			{
				paletteColors[i] = null;
			}
		}
		if (paletteCurrent == null)
		{
			return;
		}
		palette = paletteCurrent;
		if (paletteColors == null)
		{
			paletteColors = new Color[ColorPalette.getNumColors()];
			palette.setRGB(1, toRgb(scWindow));
			palette.setRGB(0, toRgb(scWindowText));
			palette.setRGB(2, toRgb(scControl));
			palette.setRGB(3, toRgb(scControlText));

			palette.setRGB(67, toRgb(scControlLtHighlight));

			paletteColors[4] = Color.black;
			palette.setRGB(4, toRgb(Color.black));
			paletteColors[5] = Color.white;
			palette.setRGB(5, toRgb(Color.white));
			paletteColors[6] = Color.red;
			palette.setRGB(6, toRgb(Color.red));
			paletteColors[7] = Color.green;
			palette.setRGB(7, toRgb(Color.green));
			paletteColors[64] = Color.blue;
			palette.setRGB(64, toRgb(Color.blue));
			paletteColors[65] = Color.gray;
			palette.setRGB(65, toRgb(Color.gray));
			paletteColors[66] = Color.lightGray;
			palette.setRGB(66, toRgb(Color.lightGray));
			paletteColors[68] = Color.yellow;
			palette.setRGB(68, toRgb(Color.yellow));
			paletteColors[69] = Color.cyan;
			palette.setRGB(69, toRgb(Color.cyan));
			paletteColors[70] = Color.magenta;
			palette.setRGB(70, toRgb(Color.magenta));
			palette.setRGB(71, toRgb(scControlDkShadow));
			palette.setRGB(72, toRgb(scControlShadow));
			palette.setRGB(73, toRgb(scControlHighlight));
			palette.setRGB(74, toRgb(scTextHighlight));
			palette.setRGB(78, toRgb(scTextHighlightText));

			// Order matters. getColor(80) below builds its Color from the value written here, and
			// slots 77, 81 and 82 derive from it.
			palette.setRGB(80, isInvertedColorScheme() ?
				blend(scTextHighlight, scTextHighlightText, 0.35f) :
				toRgb(scTextHighlight));

			// Slot 76 is 35 percent of color 80 and 65 percent of the window color. For example,
			// 80 = (49,106,197) on white gives (183,203,235).
			palette.setRGB(76, blend(getColor(80), scWindow, 0.35f));
			palette.setRGB(79, blend(scControl, scWindow, 0.15f));

			if (isInvertedColorScheme())
			{
				palette.setRGB(77,
						       blend(
							       getColor(80),
							       scWindow,
							       0.35f));
				palette.setRGB(81,
						       blend(
							       getColor(80),
							       scWindow,
							       0.2f));
				palette.setRGB(82,
						       blend(
							       getColor(80),
							       scWindow,
							       0.65f));
			}

			palette.setRGB(83, toRgb(scControlBorder));

			// Slot 85 blends slot 84, which was just written, half and half with the control
			// color.
			palette.setRGB(84, blend(scActiveCaption, scWindow, 0.15f));
			palette.setRGB(85,
						   blend(
								   getColor(84),
								   scControl,
								   0.5f));
		}
		palette.addPaletteListener(this);
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isNumPad()
	{
		return (numPad);
	}
	
	public char getNumPadChar()
	{
		return numPadChar;
	}

	public boolean isAltDown()
	{
		return altDown;
	}

	public boolean isChildActive()
	{
		return childActive;
	}

	public boolean isControlDown()
	{
		return controlDown;
	}

	public boolean isFocus()
	{
		return hasFocus;
	}

	public boolean isInvertOnDrag()
	{
		return true;
	}

	/**
	 * Counts as a click when the pointer stays within 4 pixels of the press on both axes and less
	 * than 200 ms have passed since the press.
	 */
	public boolean isMouseClick()
	{
		return Math.abs(mouseX - pressX) <= 4 &&
			   Math.abs(mouseY - pressY) <= 4 &&
			   System.currentTimeMillis() - clickTime < 200;
	}

	public boolean isMouseDown()
	{
		return mouseDown;
	}

	/**
	 * A held button 3 counts as a popup trigger even when the platform did not flag one.
	 */
	public boolean isPopupTrigger()
	{
		return popupTrigger || mouseButton == 3;
	}

	public boolean isScrollLock()
	{
		return false;
	}

	public boolean isShiftDown()
	{
		return shiftDown;
	}

	public boolean isShowing()
	{
		return host.isShowing();
	}

	/**
	 * Passes the synthetic drag copy held in lastEvent, together with the cursor currently
	 * applied.
	 */
	public void beginDrag(Mouser mouser)
	{
		DropTargetSpec target = mouser.getDefaultDropTarget();
		DropTarget dropTarget =
			(target != null) ? (DropTarget)new DefaultDropTarget(target) : (DropTarget)null;
		DragUtil.beginDrag(mouser,currentCursor(), dropTarget, (MouseEvent)lastEvent);
	}

	/**
	 * Integer division rounded half up for non-negative values. For example, round(7,2) is (7+1)/2
	 * = 4, and round(23040,1440) is 23760/1440 = 16.
	 */
	public static int round(int n, int base)
	{
		return (n + base / 2) / base;
	}

	public int getTextHeight(TextStyle style)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		FontMetrics fontMetrics = toolkit.getFontMetrics(
			FontRegistry.forGroup(getGroup()).getCachedFont(style.m_name,
				round(style.m_nHeight * toolkit.getScreenResolution(), 1440),
				style.m_bBold, style.m_bItalic).font);
		// Line height is the maximum ascent plus the maximum descent plus the leading.
		return fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + fontMetrics.getLeading();
	}

	public int getWidth()
	{
		return host.getWidth();
	}
	public int getHeight()
	{
		return host.getHeight();
	}

	public void keyPressed(KeyEvent event)
	{
		Component host = (Component)event.getSource();
		// Already consumed events are skipped here; keyReleased and keyTyped do not make this
		// check.
		if ( event.isConsumed() || controller == null || !acquire())
		{
			return;
		}
		try
		{
			getStatus(null, event);
			// The event is consumed only when the controller reports it handled the key.
			if (controller.keyPressed(getUIComponent(host), event.getKeyCode()))
			{
				event.consume();
			}
		}
		finally
		{
			releaseLock();
		}
	}

	public void keyReleased(KeyEvent event)
	{
		if (controller == null || !acquire())
		{
			return;
		}
		try
		{
			getStatus(null, event);
			if (controller.keyReleased(getUIComponent((Component)event.getSource()), event.getKeyCode()))
			{
				event.consume();
			}
		}
		finally
		{
			releaseLock();
		}
	}

	public void keyTyped(KeyEvent event)
	{
		if (controller == null || !acquire())
		{
			return;
		}
		try
		{
			getStatus(null, event);
			if (controller.keyTyped(getUIComponent((Component)event.getSource()), event.getKeyChar()))
			{
				event.consume();
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Clamps the changed range to 8 to 63 and drops those cached colors. For example, a change of
	 * 0 to 10 clears 8 to 10, while a change of 70 to 80 returns without clearing. The host is
	 * repainted only when something was cleared.
	 */
	public void modified(ChangeEvent event)
	{
		if (paletteColors != null)
		{
			int startIndex = event.getStartIndex();
			if (startIndex < 8)
			{
				startIndex = 8;
			}
			else
			if (startIndex > 63)
			{
				return;
			}
			int endIndex = event.getEndIndex();
			if (endIndex < 8)
			{
				return;
			}
			if (endIndex > 63)
			{
				endIndex = 63;
			}
			for (int i = startIndex; i <= endIndex; i++)
			{
				paletteColors[i] = null;
			}
			host.repaint();
		}
	}

	/**
	 * Maps drop (1) to released, enter (3) to entered, exit (4) to exited, and every other id to
	 * dragged. The target is used as the source when it is a Component; otherwise the host is
	 * used.
	 */
	private MouseEvent toMouseEvent(DragEvent event)
	{
		int eventID = MouseEvent.MOUSE_DRAGGED;
		switch (event.getID())
		{
		case 1:	// drop
			eventID = MouseEvent.MOUSE_RELEASED;
			break;
		case 3:	// drag enter
			eventID = MouseEvent.MOUSE_ENTERED;
			break;
		case 4:	// drag exit
			eventID = MouseEvent.MOUSE_EXITED;
			break;
		};
		MouseEvent cause = event.getCause();
		DropTarget target = event.getTarget();
		return jdkAdapter.createMouseEvent((target instanceof Component) ? (Component)target : getContainer(),
			eventID, cause, event.getX(), event.getY());
	}

	public Cursor dragOver(DragEvent event)
	{
		if (controller != null)
		{
			getStatus(event, toMouseEvent(event));
			return (mouser() != null) ? currentCursor() : null;
		}
		return null;
	}

	public Cursor drop(DragEvent event)
	{
		if (controller != null)
		{
			getStatus(event, toMouseEvent(event));
			// Focus moves to the host only when the drop was not rejected during dispatch.
			if ( ! event.isRejected() )
			{
				getContainer().requestFocus();
			}
			return (mouser() != null) ? currentCursor() : null;
		}
		return null;
	}

	public Cursor dragEnter(DragEvent event)
	{
		if (controller != null)
		{
			getStatus(event, toMouseEvent(event));
			return (mouser() != null) ? currentCursor() : null;
		}
		return null;
	}

	/**
	 * Updates state only; it always returns null.
	 */
	public Cursor dragExit(DragEvent event)
	{
		if (controller != null)
		{
			getStatus(event, toMouseEvent(event));
		}
		return null;
	}

	public void componentResized(ComponentEvent event)
	{
		viewHandler.onResize();
	}

	public void componentMoved(ComponentEvent event)
	{
		viewHandler.onMove();
	}

	public void componentShown(ComponentEvent event)
	{
		viewHandler.onShow();
	}

	public void componentHidden(ComponentEvent event)
	{
		viewHandler.onHide();
	}

	// Returns 1 for OK, 2 for cancel, 4 for yes and 8 for no.
	public int messageBox(String caption, String text, short style)
	{
		// Starts as 2 (cancel). The high byte of style picks the icon and the low byte picks the
		// buttons. For example, 0x020C gives the error icon with Yes/No buttons.
		int result = 2;
		getLock();
		try
		{
			boolean hadFocus = isFocus(),
					viewActive = childActive;
			try
			{
				int messageType = -1;
				switch(style & 0xff00)
				{
				case 256:
					messageType = JOptionPane.INFORMATION_MESSAGE;
					break;
				case 512:
					messageType = JOptionPane.ERROR_MESSAGE;
					break;
				case 768:
					messageType = JOptionPane.QUESTION_MESSAGE;
					break;
				case 1024:
					messageType = JOptionPane.WARNING_MESSAGE;
					break;
				}
				short buttons = (short)(style & 0xff);
				if (messageType == -1)
				{
					messageType = (buttons == 1) ? JOptionPane.INFORMATION_MESSAGE :
						 JOptionPane.QUESTION_MESSAGE;
				}
				// Keeps the view active while the dialog is open. The finally block restores
				// childActive, then either refocuses or rechecks active.
				childIsActive();
				switch(buttons)
				{
				case 1:
					showDialog(caption, text, -1, messageType);
					result = 1;
					break;
				case 3:
					result = showDialog(caption, text, JOptionPane.OK_CANCEL_OPTION, messageType) == JOptionPane.OK_OPTION ?
						1 : 2;
					break;
				case 12:
					result = (showDialog(caption, text, JOptionPane.YES_NO_OPTION, messageType) ==
						JOptionPane.YES_OPTION) ? 4 : 8;
					break;
				case 14:
					switch (showDialog(caption, text, JOptionPane.YES_NO_CANCEL_OPTION, messageType))
					{
					case JOptionPane.YES_OPTION:
						result = 4;
						break;
					case JOptionPane.NO_OPTION:
						result = 8;
						break;
					// Closing the dialog without choosing a button is reported as cancel.
					default:
						result = 2;
						break;
					}
					break;
				default:
					// Button sets other than 1, 3, 12 and 14 throw.
					throw new IllegalArgumentException("Invalid Message Box Style: " + buttons);
				}
			}
			finally
			{
				childActive = viewActive;
				if (hadFocus)
				{
					requestFocus();
				}
				else
				{
					checkActive();
				}
			}
		}
		finally
		{
			releaseLock();
		}
		return result;
	}

	/**
	 * A View host shows its own dialog. Otherwise the toolkit beeps and a JOptionPane is used;
	 * optionType -1 means a message-only dialog, which returns 0.
	 */
	private int showDialog(String caption, String text, int optionType,
						int messageType)
	{
		if (host instanceof View)
		{
			return ((View)host).showConfirmDialog(caption, text, optionType,
				messageType);
		}
		else
		{
			Toolkit.getDefaultToolkit().beep();
			if (optionType != -1)
				return JOptionPane.showConfirmDialog(host, text, caption, optionType,
					messageType);
			else
			{
				JOptionPane.showMessageDialog(host, text, caption, messageType);
				return 0;
			}
		}
	}

	public void mouseClicked(MouseEvent event)
	{
		getStatus(null, event);
	}

	public void mouseDragged(MouseEvent event)
	{
		getStatus(null, event);
	}

	public void mouseEntered(MouseEvent event)
	{
		getStatus(null, event);
	}

	public void mouseExited(MouseEvent event)
	{
		getStatus(null, event);
	}

	public void mouseMoved(MouseEvent event)
	{
		getStatus(null, event);
	}

	public void mousePressed(MouseEvent event)
	{
		getStatus(null, event);
	}

	public void mouseReleased(MouseEvent event)
	{
		getStatus(null, event);
	}

	public void mouseWheelMoved(int clicks)
	{
		if (acquire())
		{
			try
			{
				controller.scrollWheel(clicks, 1, 1);
			}
			finally
			{
				releaseLock();
			}
		}
	}

	/**
	 * Paints only when repainting is enabled and the lock is held. Layout is checked before
	 * drawing the clip rectangle, and the draw context is released afterwards.
	 */
	public void paint(Graphics g)
	{
		if (isRepaint() && acquire())
		{
			try
			{
				synchronized (host.getTreeLock())
				{
					Rectangle rcClip = g.getClipBounds();
					viewHandler.checkLayout();
					DrawContext dc = getDC(host, g, this, false);
					viewHandler.paint(dc, rcClip.x, rcClip.y, rcClip.width, rcClip.height);
					jdkAdapter.releaseDC(dc);
				}
			}
			finally
			{
				releaseLock();
			}
		}
	}

	public void paintSelections(Graphics g)
	{
		if (!isRepaint())
		{
			return;
		}
		// The clip is read before the lock is taken.
		Rectangle rcClip = g.getClipBounds();

		if (acquire())
		{
			try
			{
				synchronized (host.getTreeLock())
				{
					viewHandler.checkLayout();
					DrawContext dc = getDC(host, g, this, false);
					viewHandler.paintSelections(dc, rcClip.x, rcClip.y, rcClip.width, rcClip.height);
					jdkAdapter.releaseDC(dc);
				}
			}
			finally
			{
				releaseLock();
			}
		}
	}

	public void release(DrawContext dc)
	{
		jdkAdapter.releaseDC(dc);
	}

	public void remove(Object parent, boolean listen)
	{
		removeChild((parent instanceof Component) ?
			(Component)parent : ((SwingViewAdapter)((Wrapper)parent).getAdapter()).host, listen);
	}

	public void removeListeners(Object target)
	{
		if (target instanceof Component)
		removeListeners((Component)target);
	}

	public void removeListeners(Component component)
	{
		listenerHelper.removeListeners(component);
	}

	/**
	 * Asks for focus only when the host does not already hold it.
	 */
	public void requestFocus()
	{
		if (!isFocus())
		{
			host.requestFocus();
		}
	}

	public void repaint(int x, int y, int width, int height)
	{
		host.repaint(x, y, width, height);
	}

	/**
	 * Runs on the event thread after updateGUILater. While a button is held, it replays lastEvent
	 * at most once per 100 ms, so auto-scroll keeps moving. It then refreshes the view.
	 */
	public void run()
	{
		if (acquire())
		{
			try
			{
				synchronized (host.getTreeLock())
				{
					if (updatePending)
					{
						if (mouseDown && System.currentTimeMillis() - dragTime >= 100 &&
							lastEvent != null)
						{
							dragTime = System.currentTimeMillis();
							getStatus(dragEvent, lastEvent);
						}
						if (viewHandler != null)
						{
							viewHandler.updateGUI();
						}
					}
				}
			}
			finally
			{
				// Cleared even when an update throws, so the next updateGUILater can post again.
				updatePending = false;
				releaseLock();
			}
		}
	}

    public void setAllowChangeSelection(boolean bAllowChangeSelection)
    {
		allowChangeSelection = bAllowChangeSelection;
    }

	public void setBounds(int x, int y, int width, int height)
	{
		host.setBounds(x, y, width, height);
	}

	public void setChildActive(boolean bActive)
	{
		childActive = bActive;
	}

	/**
	 * The repaint manager comes from any non-null container. Listeners move from the old host to
	 * the new one only when the container actually changes.
	 */
	public void setContainer(Container container)
	{
		if (container != null)
		{
			repaintManager = RepaintManager.currentManager(container);
		}
		if (host != container)
		{
			if (host != null)
			{
				removeListeners(host);
			}
			host = container;
			if (container != null)
			{
				addListeners(container);
			}
		}
	}

	public void setVisible(boolean bVisible)
	{
		host.setVisible(bVisible);
	}

	public void textValueChanged(TextEvent event)
	{
		if (controller != null)
		{
			controller.textValueChanged((TextField)event.getSource());
		}
	}

	/**
	 * Merges requests: at most one run() is queued. Before initialization only the flag is set,
	 * and acquire() posts the update once the view is laid out.
	 */
	public void updateGUILater()
	{
		if (!updatePending)
		{
			updatePending = true;
			if (initialized)
			{
				SwingUtilities.invokeLater(this);
			}
		}
	}

	/**
	 * Flushes Swing's dirty regions synchronously; any exception is ignored.
	 */
	public void updateView()
	{
		try
		{
			repaintManager.paintDirtyRegions();
		}
		catch (Exception ignore)
		{
			;
		}
	}

	/**
	 * After getting the lock it checks again that the group is unchanged and the adapter not
	 * destroyed. If either check fails, it releases the lock and retries with the current group.
	 * It returns false without holding any lock when destroyed or groupless. On success it marks
	 * the first laid-out acquire as initialized, reposts any deferred update and applies the
	 * pending layout.
	 */
	boolean acquire()
	{
		while (!destroyed)
		{
			CollationSpec group = getGroup();
			if (group == null)
			{
				return false;
			}
			group.getLock();
			if (group == getGroup() && !destroyed)
			{
				group.useThreadPool();
				// The assignment inside the condition sets initialized from isLaidOut(). A
				// deferred update is reposted only on that first transition.
				if (!initialized && (initialized = isLaidOut()) && updatePending)
				{
					updatePending = false;
					updateGUILater();
				}
				applyPendingLayout();
				return true;
			}
			group.releaseLock();
		}
		return false;
	}

	public void checkActive()
    {
		// active is the OR of hasFocus, childActive and the platform flag. An update is requested
		// only when that value changes.
		if ((hasFocus | childActive | s_bChildIsAlwaysActive) != active)
		{
			active = hasFocus | childActive | s_bChildIsAlwaysActive;
			updateGUILater();
		}
	}
	
	void resetMouseState()
	{
		mouseDown = false;
		if (dragTime != 0)
		{
			dragTime = 0;
		}
	}

	private void addChild(Component child, boolean listen, int nIndex)
	{
		if (listen)
		{
			addListeners(child);
		}
		// Container.add throws for an index beyond the child count, so such an index becomes -1,
		// which appends.
		if (nIndex != -1 && nIndex >= host.getComponentCount())
		{
			nIndex = -1;
		}
		host.add(child, nIndex);
	}

	/**
	 * rate weights the first color and the rest goes to the second, rounded to nearest. For
	 * example, blend(black, white, 0.15f) gives 217 in each channel.
	 */
	private int blend(Color clFirst, Color clSecond, float rate)
	{
		float rate1 = 1f - rate;
		return ColorPalette.RGB(
			(int)(clFirst.getRed() * rate + clSecond.getRed() * rate1 + .5),
			(int)(clFirst.getGreen() * rate + clSecond.getGreen() * rate1 + .5),
			(int)(clFirst.getBlue() * rate + clSecond.getBlue() * rate1 + .5));
	}

	private int toRgb(Color color)
	{
		return ColorPalette.RGB(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Built once. Slots 0 to 13 are predefined AWT cursors, with some reused: 1 and 10 are both
	 * N_RESIZE, and 7 and 11 are both W_RESIZE. Slots 14 to 38 are loaded from the group's
	 * resources.
	 */
	private void initCursors()
	{
		if (cursors == null)
		{
			ResourceHolder holder = ResourceHolder.lockAndGetResources(getGroup());

			cursors = new Cursor[39];

			cursors[0] = Cursor.getDefaultCursor();
			cursors[1] = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			cursors[2] = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			cursors[3] = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
			cursors[4] = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			cursors[5] = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			cursors[6] = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			cursors[7] = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			cursors[8] = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			cursors[9] = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
			cursors[10] = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			cursors[11] = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			cursors[12] = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			cursors[13] = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);

			cursors[14] = CursorFactory.getCursor(holder, 1073741843);
			cursors[15] = CursorFactory.getCursor(holder, 1073741824);
			cursors[16] = CursorFactory.getCursor(holder, 1073741825);
			cursors[17] = CursorFactory.getCursor(holder, 1073741826);
			cursors[18] = CursorFactory.getCursor(holder, 1073741827);
			cursors[19] = CursorFactory.getCursor(holder, 1073741828);
			cursors[20] = CursorFactory.getCursor(holder, 1073741829);
			cursors[21] = CursorFactory.getCursor(holder, 1073741830);
			cursors[22] = CursorFactory.getCursor(holder, 1073741831);
			cursors[23] = CursorFactory.getCursor(holder, 1073741832);
			cursors[24] = CursorFactory.getCursor(holder, 1073741833);
			cursors[25] = CursorFactory.getCursor(holder, 1073741834);
			cursors[26] = CursorFactory.getCursor(holder, 1073741835);
			cursors[27] = CursorFactory.getCursor(holder, 1073741837);
			cursors[28] = CursorFactory.getCursor(holder, 1073741839);
			cursors[29] = CursorFactory.getCursor(holder, 1073741840);
			cursors[30] = CursorFactory.getCursor(holder, 1073741841);
			cursors[31] = CursorFactory.getCursor(holder, 1073741842);
			cursors[32] = CursorFactory.getCursor(holder, 1073741844);
			cursors[33] = CursorFactory.getCursor(holder, 1073741845);
			cursors[34] = CursorFactory.getCursor(holder, 1073741846);
			cursors[35] = CursorFactory.getCursor(holder, 1073741836);
			cursors[36] = CursorFactory.getCursor(holder, 1073741838);
			cursors[37] = CursorFactory.getCursor(holder, 1073741847);
			cursors[38] = CursorFactory.getCursor(holder, 1073741848);
		}
	}

	// Applies a pending layout if the host size has changed.
	private void applyPendingLayout()
	{
		if (layoutPending)
		{
			layoutPending = false;
			try
			{
				Rectangle rc = host.getBounds();
				// Relayout happens only when the host size differs from the cached size. Any
				// Throwable is swallowed so acquire() still succeeds.
				if (cachedWidth != rc.width || cachedHeight != rc.height)
				{
					cachedWidth = rc.width;
					cachedHeight = rc.height;
					invalidateLayout();
					viewHandler.checkLayout();
				}
			}
			catch (Throwable ignore)
			{
				;
			}
		}
	}

	private Mouser mouser()
	{
		return controller.getMouser();
	}

	private Object dragSource()
	{
		return controller.getDragSource();
	}

	private boolean isLaidOut()
	{
		// Requires a positive cached size, a showing host and the event dispatch thread.
		return cachedWidth > 0  && cachedHeight > 0 && host != null && host.isShowing() && SwingUtilities.isEventDispatchThread();
	}

	/**
	 * Refreshes dragTime only while drag timing is running. The selection moves only when changes
	 * are allowed and either a button is down or the mouser wants moves with the button up.
	 * Auto-scroll uses the drag source when it is a Mouser.
	 */
	private boolean moveWithMouse()
	{
		boolean bRedraw = false;
		if (dragTime != 0)
		{
			dragTime = System.currentTimeMillis();
		}
		Object dragSource = dragSource();
		Mouser mouser = mouser();
		if (allowChangeSelection && (mouseDown || mouser.wantMovesWithMouseUp()))
		{
			if (mouser.wantViewAutoScrolling())
			{
				viewHandler.checkScroll((dragSource != null && dragSource instanceof Mouser) ?
					(Mouser)dragSource : mouser, mouseX, mouseY);
			}
			bRedraw = mouser.move();
		}
		return bRedraw;
	}

	private void notifyMouser(boolean oldDown)
	{
		if (controller != null)
		{
			controller.checkMouser(oldDown);
		}
	}

	private void removeChild(Component child, boolean listen)
	{
		// Bounds are captured before removal so the vacated area can be repainted.
		Rectangle bounds = child.getBounds();
		host.remove(child);
		if (listen)
		{
			removeListeners(child);
		}
		host.repaint(bounds.x, bounds.y, bounds.width, bounds.height);

		// Removed widget components are destroyed as well
		if ( child instanceof WidgetComponent )
		{
			// The child is itself a WidgetComponent here, so getUIComponent returns the child
			// unless it is a PlaceholderComponent.
			getUIComponent(child).destroy();
		}
	}

	private Cursor currentCursor()
	{
		return (cursorIndex != -1) ? cursors[cursorIndex] : null;
	}

	/**
	 * Returns the previous explicit id; passing -1 hands cursor choice back to the mouser.
	 */
	public short setCursor(short nCursor)
	{
		initCursors();
		short cursor = cursorId;
		cursorId = nCursor;
		applyCursor();
		return cursor;
	}

	private void applyCursor()
	{
		initCursors();
		short nCursor = cursorId;
		if (nCursor == -1)
		{
			nCursor = mouser().getCursor();
		}
		// The host cursor changes only when the index differs. An index of -1 is recorded but
		// leaves the host cursor as it was.
		if (nCursor != cursorIndex && host != null)
		{
			cursorIndex = nCursor;
			if (nCursor != -1)
			{
				host.setCursor(cursors[nCursor]);
			}
		}
	}

	public short createCursor(ResourceSource resource, int nID)
	{
		// In a headless environment nothing is created and slot 0 is returned.
		if ( GraphicsEnvironment.isHeadless() )
			return 0;
		
		initCursors();
		// Finds the first free slot from 39 upward and grows the array by 8 when none is free. For
		// example, with 39 slots the first call grows the array to 47 and returns 39.
		int i = 39;
		for (; i < cursors.length && cursors[i] != null; i++)
		{
			;
		}
		if (i == cursors.length)
		{
			Cursor temp[] = new Cursor[cursors.length + 8];
			System.arraycopy(cursors, 0, temp, 0, cursors.length);
			cursors = temp;
		}
		cursors[i] = CursorFactory.getCursor(resource, nID);
		return (short)i;
	}

	public void deleteCursor(short nCursor)
	{
		// Only slots from createCursor can be freed; a freed slot is reused by the next
		// createCursor.
		if (nCursor >= 39)
		{
			cursors[nCursor] = null;
		}
	}

	public ImageIcon createImageIcon(ResourceSource resource, int nID, int nBackground)
	{
		return new ImageIconAdapter(CursorFactory.getImageIcon(resource, nID, new Color(nBackground)));
	}

	public void checkController()
	{
		notifyMouser(mouseDown);
		applyCursor();
	}

	public ImageAdapter createImageAdapter(ByteBuffer src, ImageSource imageSource)
	{
		return new ImageAdapterImpl(src, imageSource);
	}

	/**
	 * When m_eType is 1 the key uses spec.m_eShape. Adapters are cached per key and reused, and
	 * the probe key is cleared afterwards.
	 */
	public ShapeAdapter getShapeAdapter(ShapeSpec spec, ShapeContext ctx)
	{
		if (spec.m_eType == 1)
		{
			shapeKey.set(spec.m_eShape, spec, ctx);
		}
		else
		{
			shapeKey.set(spec, ctx);
		}
		CacheMap cache = shapeCache();
		ShapeAdapterImpl result = (ShapeAdapterImpl)cache.get(shapeKey);
		if (result == null)
		{
			cache.add(result = new ShapeAdapterImpl(spec, ctx));
		}
		shapeKey.clear();
		return result;
	}

	public void setSelLine(int lineWidth, int lineColor, int fillColor)
	{
		selLineWidth = lineWidth;
		selLineColor = lineColor;
		selFillColor = fillColor;
	}

	public int getSelFillColor()
	{
		return selFillColor;
	}

	public int getSelLineColor()
	{
		return selLineColor;
	}

	public int getSelLineWidth()
	{
		return selLineWidth;
	}

	/**
	 * Wraps a DropTargetSpec and forces it as the controller's mouser for each drag-and-drop
	 * event. Ids 3, 2, 1 and 4 go to enter, over, drop and exit; other ids return null.
	 */
	class DefaultDropTarget implements DropTarget
	{
		DropTargetSpec target;

		DefaultDropTarget(DropTargetSpec spec)
		{
			target = spec;
		}

		public Cursor processDragDropEvent(DragEvent event)
		{
			Cursor cursor = null;
			controller.beginForcedMouser(target);
			switch (event.getID())
			{
			case 3:
				cursor = dragEnter(event);
				break;
			case 2:
				cursor = dragOver(event);
				break;
			case 1:
				cursor = drop(event);
				break;
			case 4:
				cursor = dragExit(event);
				break;
			}
			controller.endForcedMouser();
			return cursor;
		}

		public void addDragDropListener(DragDropListener listener)
		{
		}

		public void removeDragDropListener(DragDropListener listener)
		{
		}

		public Point getLocationOnScreen()
		{
			return getContainer().getLocationOnScreen();
		}
	}
}
