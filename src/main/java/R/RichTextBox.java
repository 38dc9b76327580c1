/*
 * Wraps a RichText as a text component. A new box starts with empty text that wraps by word and by
 * character, while a copy starts with a blank RichText that copyFrom fills. The reading order
 * moves between the text and a property table, and the fonts are remapped through a workbook.
 */
package R;

import text.collation.CopyContext;
import text.collation.ComponentBase;
import text.collation.Copyable;
import text.collation.Registrant;
import text.collation.TextHolder;

import app.graphics.CellFont;
import app.graphics.RichText;
import app.graphics.TextRuns;
import app.props.PropertyTable;

public class RichTextBox extends ComponentBase implements TextHolder {
	RichText richText;
	boolean active;
	int pendingCount;
	/** Whether the text is locked when the sheet is protected. */
	boolean lockText;

	RichTextBox() {
		richText = new RichText();
		active = true;
		richText.setText("");
		richText.setWordWrap(true);
		richText.setCharacterWrap(true);
		richText.setTopLineAdjustment(true);
		richText.getStyle().setInterLineSpacing(20);
	}

	protected RichTextBox(RichTextBox source, CopyContext context) {
		super(source, context);
		richText = new RichText();
	}

	@Override
	protected Copyable createCopy(CopyContext context) {
		return new RichTextBox(this, context);
	}

	@Override
	protected void copyFrom(Registrant other, CopyContext context) {
		RichTextBox source = (RichTextBox) other;
		active = source.active;
		lockText = source.lockText;
		// The active and lock flags and the rich text are copied before the base class state.
		richText.copy(source.richText, context);
		super.copyFrom(other, context);
	}

	public RichText getMFText() {
		return richText;
	}

	public String getText() {
		return richText.getText();
	}

	public void setText(String s) {
		richText.setText(s);
	}

	public void getReadingOrder(PropertyTable props) {
		int i;
		// Maps the text's reading order to property 139: 1 gives 0, 2 gives 1, anything else 2.
		switch (richText.getReadingOrder()) {
		case 1:
			i = 0;
			break;
		case 2:
			i = 1;
			break;
		default:
			i = 2;
			break;
		}
		props.putInt((short) 139, i);
	}

	public void setReadingOrder(PropertyTable props) {
		int i;
		// The inverse of getReadingOrder: 0 gives 1, 1 gives 2, anything else 0, so text order 0
		// round-trips through property value 2.
		switch (props.getInt((short) 139)) {
		case 0:
			i = 1;
			break;
		case 1:
			i = 2;
			break;
		default:
			i = 0;
			break;
		}
		richText.setReadingOrder(i);
	}

	public void setFontsAsUsed() {
		TextRuns runs = richText.getRuns();
		int i = runs.getNumFonts();
		for (int j = 0; j < i; j++)
			runs.getFont(j).setUsed();
	}

	void remapRunFonts(Workbook book) {
		TextRuns runs = richText.getRuns();
		// Each run font is replaced by the font that book.newFont returns for it.
		for (int i = 0; i < runs.getNumFonts(); i++)
			runs.setFont(i, cloneFont(book, runs.getFont(i)));
	}

	void remapDefaultFont(Workbook book) {
		// The box's own font becomes the book's default font, passed through newFont.
		richText.setFont(cloneFont(book, book.getDefaultFont()));
	}

	private CellFont cloneFont(Workbook book, CellFont font) {
		CellFont copy = book.newFont(font);
		return copy;
	}
}
