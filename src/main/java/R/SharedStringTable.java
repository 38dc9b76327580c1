/*
 * Sparse table of shared strings by index, with a range copy that repeats a source block.
 */
package R;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.ObjectList;

class SharedStringTable extends ObjectList {

	SharedStringTable() {
		super(SharedString.class);
	}

	@Override
	public Copyable newInstance(CopyContext context) {
		return new SharedStringTable();
	}

	void setString(int i, String s) {
		try {
			if (s != null) {
				growSize(i + 1);
				SharedString entry = (SharedString) getObject(i);
				if (entry == null) {
					setObject(i, entry = new SharedString());
				}
				entry.setValue(s);
			} else {
				clear(i, 1);
				shrink();
			}
		} catch (OutOfMemoryError e) {
			shrink();
		}
	}

	String getString(int i) {
		SharedString entry = (SharedString) getObject(i);
		return entry != null ? entry.value : null;
	}

	void copyStrings(int i, int j, SharedStringTable source, int k, int l) {
		int i1 = j - i + 1;
		int j1 = source.getSize();
		int k1;
		if (k >= j1)
			clear(i, i1);
		else {
			// If the source block runs k1 past the source's end, the last k1 target slots are
			// cleared: i=0, j=4, k=8, l=5, size 10 gives k1=2, clearing slots 3 and 4.
			if (i1 == l && (k1 = k + l - 1 - j1) > 0) {
				clear(j - k1 + 1, k1);
				j -= k1;
				l -= k1;
			}
			// Slot t takes source k + (t - i) % l, copying forward when the source starts inside
			// the target after i, else backward.
			if (this == source && i < k && j >= k)
				for (k1 = i; k1 <= j; k1++)
					setString(k1, source.getString(k + (k1 - i) % l));

			else
				for (k1 = j; k1 >= i; k1--)
					setString(k1, source.getString(k + (k1 - i) % l));
		}
	}
}
