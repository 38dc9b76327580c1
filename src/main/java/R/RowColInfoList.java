package R;

import base.LinkedEntryList;

/**
 * The sizes, hidden state and outline levels of a sheet's rows or columns: runs of RowColInfo in
 * ascending order, with the default size for the rows or columns that no run covers.
 */
public class RowColInfoList extends LinkedEntryList {
	public boolean m_summaryBeforeDetail = true;
	public int defaultSize;
	/** Whether the default size follows the contents (automatic row height). */
	public boolean defaultOption;

	RowColInfoList(int defaultSize, boolean defaultOption) {
		setDefaultSize(defaultSize, defaultOption);
	}

	public void setDefaultSize(int size, boolean option) {
		defaultSize = size;
		defaultOption = option;
	}

	public RowColInfo getFirst() {
		return (RowColInfo) m_first;
	}

	/** The run that holds rc, or null. */
	public RowColInfo find(int rc) {
		// Runs are ascending, so the walk stops at the first run past rc; a gap means rc has no
		// run.
		for (RowColInfo i = getFirst(); i != null && i.firstRC <= rc; i = i.next)
			if (rc <= i.lastRC)
				return i;
		return null;
	}

	public int getSize(int rc) {
		RowColInfo i = find(rc);
		return i != null ? i.getSize() : defaultSize;
	}

	public boolean isHidden(int rc) {
		RowColInfo i = find(rc);
		// A row or column with no run is never hidden.
		return i != null && i.isHidden();
	}

	public boolean isAutoSize(int rc) {
		RowColInfo i = find(rc);
		return i != null ? i.isAutoSize() : defaultOption;
	}

	public int getOutlineLevel(int rc) {
		RowColInfo i = find(rc);
		return i != null ? i.getOutlineLevel() : 0;
	}

	/** Sets the size of rc1..rc2; a size of 0 hides them and keeps the size they had. */
	public void setSize(int rc1, int rc2, int size, boolean manual, boolean autoSize) {
		// cover makes rc1..rc2 exactly a chain of runs starting at its return, so only those runs
		// change; merge then rejoins runs that became alike.
		for (RowColInfo i = cover(rc1, rc2); i != null && i.firstRC <= rc2; i = i.next)
			i.update(size, manual, autoSize);
		merge();
	}

	/** Takes the default size and every run of src (a copy of a sheet takes its sizes). */
	public void copyRuns(RowColInfoList src) {
		setDefaultSize(src.defaultSize, src.defaultOption);
		m_summaryBeforeDetail = src.m_summaryBeforeDetail;
		for (RowColInfo i = src.getFirst(); i != null; i = i.getNext()) {
			// Hidden is set last, so the source's flag stands whatever the size update did to it.
			setSize(i.firstRC, i.lastRC, i.size, i.manual, i.autoSize);
			setFormat(i.firstRC, i.lastRC, i.format);
			setOutlineLevel(i.firstRC, i.lastRC, i.outlineLevel, i.collapsed);
			setHiddenRange(i.firstRC, i.lastRC, i.hidden);
		}
	}

	/** Gives rc1..rc2 the format of their cells that have none (null for the default). */
	public void setFormat(int rc1, int rc2, FormatImpl format) {
		for (RowColInfo i = cover(rc1, rc2); i != null && i.firstRC <= rc2; i = i.next)
			i.format = format;
		merge();
	}

	public void setHiddenRange(int rc1, int rc2, boolean hidden) {
		for (RowColInfo i = cover(rc1, rc2); i != null && i.firstRC <= rc2; i = i.next)
			i.hidden = hidden;
		merge();
	}

	public void setOutlineLevel(int rc1, int rc2, int level, boolean collapsed) {
		for (RowColInfo i = cover(rc1, rc2); i != null && i.firstRC <= rc2; i = i.next) {
			i.outlineLevel = (byte) level;
			i.collapsed = collapsed;
		}
		merge();
	}

	/**
	 * Inserts (insert) or deletes the rows or columns rc1..rc2: the runs after them move on or
	 * back, a run across rc1 grows over inserted ones, and what is pushed past max goes.
	 */
	public void shift(int rc1, int rc2, boolean insert, int max) {
		// For a delete n is minus the count: deleting 3..5 gives n = -3 and from = 6, so a run at
		// 8..10 moves to 5..7. Inserting 3..5 gives n = 3 and from = 3, and a run at 2..4 grows to
		// 2..7.
		int n = insert ? rc2 - rc1 + 1 : rc1 - rc2 - 1, from = insert ? rc1 : rc2 + 1;
		if (getFirst() == null)
			return;
		// Splitting at rc1 and rc2 leaves each run wholly inside or wholly outside the deleted
		// span.
		if (!insert)
			cover(rc1, rc2);
		RowColInfo prev = null;
		for (RowColInfo i = getFirst(), next; i != null; i = next) {
			next = i.next;
			boolean deleted = !insert && i.firstRC >= rc1 && i.lastRC <= rc2;
			if (i.firstRC >= from)
				i.firstRC += n;
			if (i.lastRC >= from)
				i.lastRC += n;
			// Runs inside a delete, or pushed wholly past max, are removed; the rest are clipped
			// at max.
			if (deleted || i.firstRC > max) {
				remove(prev, i);
				continue;
			}
			i.lastRC = Math.min(i.lastRC, max);
			// prev moves only past kept runs, since remove needs the run before i.
			prev = i;
		}
		merge();
	}

	// Splits and adds runs so that rc1..rc2 is covered by runs of its own; a new run takes the
	// default settings. Returns the run that starts at rc1.
	private RowColInfo cover(int rc1, int rc2) {
		RowColInfo prev = null, i = getFirst(), start = null;
		while (i != null && i.lastRC < rc1) {
			prev = i;
			i = i.next;
		}
		// Each pass covers rc up to prev.lastRC, so the next pass starts right after it.
		for (int rc = rc1; rc <= rc2; rc = prev.lastRC + 1) {
			if (i == null || i.firstRC > rc) {
				// A gap is filled up to the next run or rc2, whichever comes first, with default
				// settings.
				RowColInfo n = new RowColInfo(i == null ? rc2 : Math.min(rc2, i.firstRC - 1), defaultSize, defaultOption, null);
				n.firstRC = rc;
				n.manual = false;
				insertAfter(prev, n);
				prev = n;
			} else {
				if (i.firstRC < rc)
					i = split(i, rc);
				// Cut at rc2 + 1 so the run ends inside the span.
				if (i.lastRC > rc2)
					split(i, rc2 + 1);
				prev = i;
				i = i.next;
			}
			if (start == null)
				start = prev;
		}
		return start;
	}

	// Cuts i before rc and returns the part from rc on.
	private RowColInfo split(RowColInfo i, int rc) {
		// The new part keeps every setting of i.
		RowColInfo n = (RowColInfo) i.clone(null);
		n.firstRC = rc;
		i.lastRC = rc - 1;
		insertAfter(i, n);
		return n;
	}

	// Joins neighbouring runs that touch and are alike.
	private void merge() {
		for (RowColInfo i = getFirst(); i != null && i.next != null;) {
			RowColInfo n = i.next;
			// i is not advanced after a join, so a chain of alike runs folds into one.
			if (n.firstRC == i.lastRC + 1 && i.compare(n) == 0) {
				i.lastRC = n.lastRC;
				remove(i, n);
			} else
				i = n;
		}
	}
}
