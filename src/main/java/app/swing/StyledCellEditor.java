/*
 * A JTextPane that edits one cell's styled text and converts between CellFont values and Swing
 * character attributes. Font heights come in twips and become pixels through the screen resolution
 * and the scale percentage. fontFromAttributes converts back, and getRuns uses it to split the
 * document into font runs. Adding the first TextChangeListener hooks the pane's own document,
 * caret and mouse listeners, whose events are passed on with type codes under the adapter lock.
 * Removing the last listener unhooks them. Alignment and top margin live in fields and are applied
 * again to every paragraph on each change.
 */
package app.swing;

import editing.TextChangeListener;
import editing.TextComponentBridge;

import app.graphics.BoundsTarget;
import app.graphics.CellFont;
import app.graphics.ColorRef;
import app.graphics.DrawContext;
import app.graphics.Margins;
import app.graphics.RichTextRuns;

import ui.RightClickHandler;
import ui.ViewAdapter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class StyledCellEditor
	extends JTextPane
	implements TextComponentBridge, DocumentListener,
			   CaretListener, MouseListener {

        public static final long serialVersionUID = 1L;

	/**
	 * defaultFont is the last fallback; currentFont is set by setTxt and by setFnt at offset 0;
	 * inputFont is the font remembered by replaceSelection.
	 */
	private transient CellFont defaultFont, currentFont, inputFont;
	private transient RightClickHandler rightClickHandler;
	private transient SwingViewAdapter adapter;
	/**
	 * Null exactly when the document, caret and mouse listeners of this pane are not hooked;
	 * addListener and removeListener keep that in step.
	 */
	private transient Vector listeners;
	private transient Object viewData;
	/**
	 * In parent coordinates, like the bounds; zero width or height means paint does no clipping.
	 */
	private transient Rectangle clipRect = new Rectangle();
	/**
	 * -79 marks "not set": getHorzAlign then reports 1, and applyParagraphAttributes uses left
	 * alignment and no space above.
	 */
	private transient int topMargin = -79,
		horzAlign = -79;
	/**
	 * focused is kept by processEvent and gates caret notifications.
	 */
	private transient boolean focused, wantsMouse = true;
	private boolean antialiased = false;


	public StyledCellEditor(ViewAdapter host, RightClickHandler rch, int bkcolor) {
		super();
		setEtchedBorder();
		this.adapter = (SwingViewAdapter)host;
		// Colors must be initialised before getColor is used for the font color and the
		// background.
		adapter.initColors();
		this.rightClickHandler = rch;

		// scale is already 100 and cachedResolution -1 here, because field initialisers run before
		// the constructor body even though they are declared lower down; 200 twips at 96 dpi
		// become 13 pixels.
		defaultFont = CellFont.getLocalSansSerif(host, 200, false,
			false);	
                defaultFont.setColor(new ColorRef(0));
		// Makes the default font the input attributes, so the first typed text uses it.
		setCharacterAttributes(attributesFor(defaultFont), true);
		setFont(toFont(defaultFont));
		setBackground(adapter.getColor(bkcolor));

		this.antialiased = adapter.m_bTextAntialiasing;
	}

	/**
	 * Optionally turns on text antialiasing, then paints only the part of the component that lies
	 * inside clipRect.
	 */
	@Override
	public void paint(Graphics g) {
		if(antialiased) {
			((Graphics2D)g).setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}

		Shape s = null;

		// clip "entire" size
		if (clipRect.width != 0 && clipRect.height != 0) {
			Rectangle r = getBounds();
			// The clip is applied only when the clip rectangle is non-empty and does not already
			// cover the bounds; the part of the bounds inside it is painted.
			if (!clipRect.contains(r)){//only clip if needed
				s = g.getClip();
				Rectangle c = clipRect.intersection(r);
				// Converts the intersection to component coordinates: bounds (100,50,80,20) and
				// clip (0,0,150,60) give clip (0,0,50,10).
				g.setClip(c.x - r.x, c.y - r.y, c.width, c.height);
			}
		}
		super.paint(g);
		if(s != null){
			// Restores the caller's clip so that later painting with this Graphics is not limited.
			g.setClip(s);
		}
	}


	/**
	 * Makes this pane share the given component's document, or a fresh empty one for null. Its own
	 * DocumentListener moves from the old document to the new one only while listeners are
	 * registered.
	 */
	public void syncTo(TextComponentBridge txtComponent) {
		JTextComponent jtext;
		if (listeners != null) {
			this.getDocument().removeDocumentListener(this);
		}

		if(txtComponent != null) {
			// Assumes the bridge's native component is a JTextComponent.
			jtext = (JTextComponent)txtComponent.getNativeTextComponent();
			this.setDocument(jtext.getDocument());
		} else {
			this.setDocument(new DefaultStyledDocument());
		}
		if (listeners != null) {
			this.getDocument().addDocumentListener(this);
		}
	}

	public Object getNativeTextComponent() {
		return this;
	}

	public int getNumRows() {
		return 1;
	}

	// font runs of the whole document, indexed from 0
        public RichTextRuns getRuns() {

  		StyledDocument doc = getStyledDocument();
		int len = doc.getLength();
	        RichTextRuns runs = new RichTextRuns();
		// An empty document reports just this font, with no runs.
		runs.setFont(currentFont != null ? currentFont : defaultFont);
		if(len <= 0) return runs;

		AttributeSet as = null;
		CellFont prevFnt = null, newFnt = null;
		// Looks up the character element at each index; the first attribute set found gives the
		// base font.
		for (int i = 0; i < len; i++) {
			Element e = doc.getCharacterElement(i);
			AttributeSet tempAS = e.getAttributes();
			if(tempAS != null) {
				if(as == null && prevFnt == null) {
					as = tempAS;
					prevFnt = fontFromAttributes(as);
					runs.setFont(prevFnt);
				} else if(tempAS != as &&
						!tempAS.isEqual(as)) {

					newFnt = fontFromAttributes(tempAS);
					// Attribute sets that differ only in attributes that CellFont ignores do not
					// start a run; for "abCD" with bold from index 2, the result is the base font
					// plus addFont(bold, 2).
					if(!prevFnt.equals(newFnt)) {
						as = tempAS;
						prevFnt = newFnt;
						runs.addFont(prevFnt, i);
					}
				}
			}
		}
		return runs;
        }

        public int getHorzAlign() {
		// Any negative value, including the -79 marker, reads as 1, the left code.
		return horzAlign >= 0 ? horzAlign : 1;
	}

	/**
	 * The clip rectangle is in the same coordinates as the bounds; paint intersects the two.
	 */
	public void setBoundsWithClip(int x, int y, int w, int h, int rx, int ry,
						int rw, int rh) {
		clipRect.setBounds(rx, ry, rw, rh);
		setBounds(x, y, w, h);
	}

	public int indexOf(char ch) {
		String text = this.getText();
		return text.indexOf(ch);
	}

	/**
	 * Returns char 0 when x is outside the document.
	 */
	public char charAt(int x) {
		char ret = 0;
		try {
			ret = this.getDocument().getText(x, 1).charAt(0);
		} catch (BadLocationException ble) {}
		return ret;
	}

	public void destroy() {
		removeAllListeners();
	}


	/**
	 * Only stores the percentage; toPixels, getPreferredSize, fontFromAttributes and getDC read it
	 * later.
	 */
	public void setScale(int scale) {
		if (scale != this.scale) {
			this.scale = scale;
		}
	}

	public void getBounds( BoundsTarget rc ) {
		Rectangle r = super.getBounds();
		rc.setBounds(r.x, r.y, r.width, r.height);
	}

	@Override
	public Dimension getPreferredSize( ) {
		Dimension d = super.getPreferredSize();
		if (scale != 100) {
			// At scale 150, a width of 200 becomes 300; adding .5 rounds to the nearest pixel.
			d.width = (int)((double)d.width*scale/100.0 + .5);
			d.height = (int)((double)d.height*scale/100.0 + .5);
		}
		return d;
	}

	private transient int scale = 100;
	private transient int cachedResolution = -1;

	// screen resolution, queried once
	private int getResolution() {
		// -1 means not yet queried, so the toolkit is asked once.
		if (cachedResolution == -1) {
			cachedResolution = getToolkit().getScreenResolution();
		}
		return cachedResolution;
	}

	/**
	 * 1440 twips make an inch: 200 twips at 96 dpi give 13.33, which rounds to 13. With scale 150,
	 * the combined divisor 144000 (1440 × 100) gives 20.
	 */
	private int toPixels(int twips) {
		if (scale != 100) {
			return (int)((double)twips*getResolution()*scale/144000.0 + .5);
		}
		return (int)((double)twips*getResolution()/1440.0 + .5);
	}

	/**
	 * A null font falls back to defaultFont; bold and italic become AWT style bits, and the size
	 * is the pixel height.
	 */
	private Font toFont(CellFont cf) {
		if(cf == null) {
			cf = defaultFont;
		}
		int attr = 0;
		if (cf.getBold() ) {
			attr |= Font.BOLD;
		}
		if (cf.getItalic() ) {
			attr |= Font.ITALIC;
		}
		return new Font(cf.getName(), attr, toPixels(cf.getHeight()));
	}

	/**
	 * A null font falls back to currentFont, then to defaultFont; the color is looked up by
	 * palette index through the adapter.
	 */
	private AttributeSet attributesFor(CellFont fnt) {
		if(fnt == null) {
			fnt = currentFont;
		}
		if(fnt == null) {
			fnt = defaultFont;
		}
		SimpleAttributeSet as = new SimpleAttributeSet();
		StyleConstants.setFontFamily(as, fnt.getName());
		StyleConstants.setFontSize(as, toPixels(fnt.getHeight()));
		StyleConstants.setBold(as, fnt.getBold());
		StyleConstants.setItalic(as, fnt.getItalic());
		StyleConstants.setUnderline(as, fnt.getUnderline());
		StyleConstants.setStrikeThrough(as, fnt.getStrikeout());
		StyleConstants.setForeground(as, 
			adapter.getColor(fnt.getColor().getIndex()));
		return as;
	}

	/**
	 * A length of -1 means to the end of the document; any exception makes this return false.
	 */
	public boolean setFnt(CellFont fnt, int start, int len) {
		boolean ret = true;
		try {
			// Only a change at offset 0 also makes fnt the current font, the input attributes and
			// the pane's font.
			if(start == 0) {
				currentFont = fnt;
				setCharacterAttributes(attributesFor(fnt), true);
				setFont(toFont(fnt));
			}
			StyledDocument doc = getStyledDocument();
			if(len == -1) len = doc.getLength();
			doc.setCharacterAttributes(start, len, attributesFor(fnt),
				true);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	private boolean applyParagraphAttributes() {
		try {
			SimpleAttributeSet as = new SimpleAttributeSet();
			StyleConstants.setSpaceAbove(as, topMargin !=
				-79 ? topMargin : 0);
			// Maps the cell's alignment codes 1, 2, 3 and 5; any other code, for example 4,
			// returns false without touching the document, although the field already holds it.
			if(horzAlign == -79) {
				StyleConstants.setAlignment(as,
					StyleConstants.ALIGN_LEFT);
			} else {
				// alignment codes differ from StyleConstants ones
				switch(horzAlign) {
					case 1:
						StyleConstants.setAlignment(as,
							StyleConstants.ALIGN_LEFT);
						break;
					case 2:
						StyleConstants.setAlignment(as,
							StyleConstants.ALIGN_CENTER
							);
						break;
					case 3:
						StyleConstants.setAlignment(as,
							StyleConstants.ALIGN_RIGHT);
						break;
					case 5:
						StyleConstants.setAlignment(as,
							StyleConstants.ALIGN_JUSTIFIED
							);
						break;
					default:
						return false;
				}
			}
			StyledDocument doc = getStyledDocument();
			// Replaces the paragraph attributes of the whole document, so top margin and alignment
			// always apply together.
			doc.setParagraphAttributes(0, doc.getLength(), as, true);
		} catch (Exception e) {
			return false;
		}
		return true;
	}


	/**
	 * Returns false when the value is unchanged; otherwise returns whether the paragraph
	 * attributes could be applied.
	 */
	public boolean setTopMargin(int pixels) {
		if(topMargin != pixels) {
			topMargin = pixels;
			return applyParagraphAttributes();
		} else {
			return false;
		}
	}
	public boolean setHorzAlign(int alignment) {
		if(alignment != horzAlign) {
			horzAlign = alignment;
			return applyParagraphAttributes();
		} else {
			return false;
		}
	}

	/**
	 * Returns null if the text cannot be read.
	 */
	public String getTxt() {
		String ret = null;
		try {
			ret = getStyledDocument().getText(0,
				getStyledDocument().getLength());
		} catch (Exception e) {}
		return ret;
	}

	public boolean setTxt(String txt, CellFont fnt) {
		boolean ret = true;
		try {
			AttributeSet as = attributesFor(fnt);
			StyledDocument doc = getStyledDocument();
			int old = doc.getLength();
			// The removal and the insertion each fire document events, so listeners see type 3 and
			// then type 2.
			if(old > 0) {
				doc.remove(0, old);
			}
			doc.insertString(0, txt, as);
			setCharacterAttributes(as, true);
			// currentFont is set only after the text is inserted; a null fnt still formats with
			// the fallback font, but currentFont then becomes null.
			currentFont = fnt;
			setFont(toFont(fnt));
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Routes plain text setting through setTxt so that it keeps the current font.
	 */
	@Override
	public void setText(String txt) {
		setTxt(txt, currentFont);
	}

	private CellFont fontFromAttributes(AttributeSet as) {
		CellFont retFont = new CellFont(adapter);
		// use the matching name from the available fonts
		String getFamily = StyleConstants.getFontFamily(as);
                String[] fonts = adapter.getAvailableFonts();
        	for (int i = 0; i < fonts.length; i++) {
                	if(getFamily.equalsIgnoreCase(fonts[i])) {
				getFamily = fonts[i];
                        	break;
                	}
        	}
		retFont.setFontName(getFamily);
		// Reverses toPixels: 13 pixels at 96 dpi give 9.75 points, which round to 10, and then 200
		// twentieths; rounding twice means the round trip need not give back the original height.
		int fontSize = (int)(.5 + StyleConstants.getFontSize(as)*72.0 /
			getResolution());
		fontSize *= 20;
		// Removes the zoom: at scale 150, 200 becomes 133.
		if (scale != 100) {
			fontSize = (int)(.5 + fontSize*100.0/scale);
		}
		retFont.setSize((short)fontSize);
		retFont.m_bBold = StyleConstants.isBold(as);
		retFont.m_bItalic = StyleConstants.isItalic(as);
		retFont.m_bStrikeout = StyleConstants.isStrikeThrough(as);
		retFont.m_bUnderline = StyleConstants.isUnderline(as);
		Color attrClr = StyleConstants.getForeground(as);
		int ind = adapter.getPalette().asPaletteIndex(attrClr.getRGB(),
			0);
		retFont.setColor(new ColorRef(ind));
		return retFont;
	}

	/**
	 * The draw context carries the current zoom percentage.
	 */
	public DrawContext getDC() {
		DrawContext ret = adapter.getDC(this, getGraphics(), true);
		ret.setScale(scale);
		return ret;
	}

	/**
	 * Updates the focus flag before Swing handles the event, so that listeners reacting to the
	 * same event already see the new state.
	 */
	@Override
	protected void processEvent( AWTEvent e ) {
		switch( e.getID() ) {
		case FocusEvent.FOCUS_GAINED:
			focused = true;
			break;
		case FocusEvent.FOCUS_LOST:
			focused = false;
			break;
		}

		super.processEvent(e);
	}

	/**
	 * Returning true keeps Tab and Shift-Tab inside the editor instead of moving focus.
	 */
	@Override
	public boolean isManagingFocus() {
		return true;
	}

	public void setWantsMouseEvents(boolean enable) {
		wantsMouse = enable;
	}
	public boolean wantsMouseEvents() {
		return wantsMouse;
	}
	public void setViewData(Object data) {
		viewData = data;
	}
	public Object getViewData() {
		return viewData;
	}
	public boolean isFocus() {
		return focused;
	}

	/**
	 * Skips equal text, which would otherwise be removed and inserted again and fire events.
	 */
	public void setCheckedText(String text){
		if(!text.equals(getText()))
			setText(text);
	}

	private int indexOfListener(TextChangeListener l) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				// Matches by identity, so a listener added twice is stored once.
				if (l == listeners.elementAt(i)) {
					return i;
				}
			}
		}
		return -1;
	}
	public void addListener(TextChangeListener l) {
		if (indexOfListener(l) < 0) {
			// The first listener hooks document, caret and mouse events; later ones only join the
			// list.
			if (listeners == null) {
				//Add the listener to this Document
				this.getDocument().addDocumentListener(this);
				this.addCaretListener(this);
				this.addMouseListener(this);
				listeners = new Vector();
			}
			listeners.addElement(l);
		}
	}
	public void removeListener(TextChangeListener l) {
		int i = indexOfListener(l);
		if (i >= 0) {
			listeners.removeElement(l);
			// When the last listener goes, the Swing listeners are unhooked and the list is set
			// back to null.
			if (listeners.size() < 1) {
				//Remove the listener from this Document
				this.getDocument().removeDocumentListener(this);
				this.removeCaretListener(this);
				this.removeMouseListener(this);

				listeners = null;
			}
		}
	}

	public void removeAllListeners() {
		if (listeners != null) {
			while (listeners.size() > 0) {
				listeners.removeElementAt(0);
			}
			this.getDocument().removeDocumentListener(this);
			this.removeCaretListener(this);
			this.removeMouseListener(this);
			listeners = null;
		}
	}

	// type: 1 changed, 2 inserted, 3 removed, 4 caret moved
	private void notifyListeners(int type, int pos, int len) {
		if (listeners != null) {
			try {
				// The adapter lock is held for the whole loop; an exception from one listener is
				// printed and skips the listeners after it.
				adapter.getLock();
				for (int i = 0; i < listeners.size(); i++) {
					TextChangeListener l =
					(TextChangeListener)listeners.elementAt(i);
					l.update(this, type, pos, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				adapter.releaseLock();
			}
		}
	}

	//implement DocumentListener
	public void changedUpdate(DocumentEvent e) {
		notifyListeners(1, e.getOffset(),
						e.getLength());
	}
	public void insertUpdate(DocumentEvent e) {
		notifyListeners(2, e.getOffset(),
						e.getLength());
	}
	public void removeUpdate(DocumentEvent e) {
		notifyListeners(3, e.getOffset(),
						e.getLength());
		// When the document has been cleared from the start, the caret goes back to 0 and typing
		// uses the current font again instead of leftover attributes.
		if(e.getOffset() == 0) { //has been cleared:
			String nw = getTxt();
			if(nw == null || nw.length() == 0) {
				setCaretPosition(0);
				setCharacterAttributes(attributesFor(null), true); //reset input attributes to the current font
			}
		}
	}

	//implement CaretListener
	public void caretUpdate(CaretEvent e) {
		// Caret moves are reported only while the pane has focus; the length is mark minus dot, so
		// dot 5 and mark 2 give -3.
		if(isFocus()) {
			notifyListeners(4,
				e.getDot(), e.getMark()- e.getDot());
		}
	}

	//implement MouseListener
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {
		// Right-button releases reach the handler only while listeners are registered; its
		// exceptions are discarded.
		if (listeners != null && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			try {
				adapter.getLock();
				rightClickHandler.rightClick(e.getX(), e.getY()) ;
			} catch (Exception ex) {
			} finally {
				adapter.releaseLock();
			}
		}
	}
	public Margins getBorderMargin() {
		Margins m = new Margins();

		Insets ins = getBorder().getBorderInsets(this);
		// Margins takes the insets in left, top, right, bottom order.
		m.set(ins.left, ins.top, ins.right, ins.bottom);
		return m;
	}

	public void setEmptyBorder() {
		setBorder(BorderFactory.createEmptyBorder());
	}

	public void setEtchedBorder() {
		setBorder(BorderFactory.createEtchedBorder());
	}

	public void setInputFont(CellFont fnt){
		setCharacterAttributes(attributesFor(fnt), true);
	}

	/**
	 * Keeps the typing font steady across replacements: missing input attributes, such as after a
	 * reset, are filled from inputFont, and otherwise inputFont is taken from them.
	 */
	@Override
	public void replaceSelection(String content) {
		if(getInputAttributes().getAttribute(StyleConstants.FontFamily) == null) {
			setInputFont(inputFont);
		} else {
			inputFont = fontFromAttributes(getInputAttributes());
		}
		// Takes the selection bounds before super replaces them.
		int start = Math.min(getCaret().getDot(), getCaret().getMark());
		int end= Math.max(getCaret().getDot(), getCaret().getMark());
		super.replaceSelection(content);
		// If a non-empty selection was replaced and the inserted text did not take inputFont, that
		// text is reformatted with it.
		if(start != end && inputFont != null && !inputFont.equals(fontFromAttributes(getInputAttributes()))) {
		    	setFnt(inputFont, start, content.length());
			setInputFont(inputFont);
		}
		setCaretPosition(getSelectionEnd());
	}

	/**
	 * Swaps reversed bounds and clamps both to the document length, so select(9, 3) on 5
	 * characters selects 3 to 5.
	 */
	@Override
	public void select(int start, int end){
		if(start > end) {
			int tmp = end;
			end = start;
			start = tmp;
		}
		// clamp to the document length
		if(start > getStyledDocument().getLength()) { start = getStyledDocument().getLength(); }
		if(end > getStyledDocument().getLength()) { end = getStyledDocument().getLength(); }

		super.select(start, end);

		// take over the attributes of the character before the selection
		if(start > 0) {
		    StyledDocument doc = getStyledDocument();
		    if(doc != null) {
			// The preceding character's attributes become the input attributes only if they name a
			// font family.
			Element elem = doc.getCharacterElement(start -1);
			if (elem != null) {
			    AttributeSet tempAS = elem.getAttributes();
			    if(tempAS != null && tempAS.getAttribute(StyleConstants.FontFamily) != null ) {
				setCharacterAttributes(tempAS, true);	
		    	    }
			}
		    }
		}
	}

	/**
	 * The argument is ignored; these run the standard clipboard actions.
	 */
	public void cut( Object obj ) {
		cut();
	}
	public void copy( Object obj ) {
		copy();
	}
	public void paste( Object obj ) {
		paste();
	}

}
