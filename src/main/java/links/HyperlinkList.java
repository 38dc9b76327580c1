package links;

import text.collation.ObjectList;

/**
 * The hyperlinks of a sheet, or some of them.
 */
public class HyperlinkList extends ObjectList {
	public HyperlinkList() {
		// Typed with Hyperlink.class; getHyperlink casts each item to Hyperlink.
		super(Hyperlink.class);
	}

	public int getHyperlinkCount() {
		return getSize();
	}

	public Hyperlink getHyperlink(int i) {
		return (Hyperlink) getObject(i);
	}
}
