package pivot;

import java.util.ArrayList;
import java.util.List;

import R.BaseReader;
import R.RangeRef2;
import R.Sheet;
import R.SubReader;
import R.Workbook;
import com.mirafen.CellException;
import text.collation.TextBuffer;

/**
 * Reads the pivot table records of a sheet (the view, its fields, items and data fields, and
 * their extensions) into the book's pivot tables, over the sheet range that the book's pivot
 * cache records (SXSTREAMID, SXVS, DCONREF) name as the source. The tables are made when the
 * book is read, after the cells of all sheets.
 */
public class DrawingSubReader implements SubReader {
	private static final int[] s_records = { 176, 177, 178, 180, 181, 182, 197, 198, 199, 200, 201, 241, 256, 2064, 2148 };
	private static final int eStreamId = 213, eSourceType = 227, eSourceRange = 81;

	private final Workbook m_book;
	private final BaseReader m_reader;
	/** The source of each cache of the book: sheet name (empty: the table's sheet) and range. */
	private final List<Object[]> m_caches = new ArrayList<>();
	private final List<View> m_views = new ArrayList<>();

	/** An item of a field (SXVI): its cache item, hidden flag and name. */
	private static final class Item {
		int m_cache;
		boolean m_bHidden;
		String m_name;
	}

	/** A field of a view (SXVD): its name and items. */
	private static final class Field {
		String m_name;
		final List<Item> m_items = new ArrayList<>();
	}

	/** A pivot table as its records give it. */
	private static final class View {
		Sheet m_sheet;
		int m_row, m_col, m_cache, m_rowFields, m_ivds;
		String m_name;
		final List<Field> m_fields = new ArrayList<>();
		final List<Integer> m_rows = new ArrayList<>(), m_cols = new ArrayList<>();
		/** Page fields: field, item of the field (0x7FFD all); data fields: field, function, name. */
		final List<int[]> m_pages = new ArrayList<>();
		final List<Object[]> m_data = new ArrayList<>();
	}

	public DrawingSubReader(Workbook book, BaseReader reader) {
		m_book = book;
		m_reader = reader;
	}

	// a name whose count 0xFFFF stands for none
	private String name(int cch) throws Exception {
		return cch == 0xFFFF ? null : m_reader.readString(cch);
	}

	public boolean read(int recordType, Sheet sheet) throws Exception {
		BaseReader r = m_reader;
		View v = m_views.isEmpty() ? null : m_views.get(m_views.size() - 1);
		switch (recordType) {
		case eStreamId:
			m_caches.add(new Object[] { "", null });
			return true;
		case eSourceType:
			return true;
		case eSourceRange:
			// only the source of a cache (a sheet's DCONREF belongs to its consolidation)
			if (m_caches.isEmpty() || m_caches.get(m_caches.size() - 1)[1] != null)
				return false;
			int row1 = r.getWord(), row2 = r.getWord(), col1 = r.get(), col2 = r.get(), cch = r.getWord();
			// the sheet's name follows a mark of the same book (a character below 32)
			String file = cch > 0 ? r.readString(cch) : "";
			int mark = 0;
			for (int i = 0; i < file.length(); i++)
				if (file.charAt(i) < 32)
					mark = i + 1;
			m_caches.set(m_caches.size() - 1, new Object[] { file.substring(mark), new RangeRef2(row1, col1, row2, col2) });
			return true;
		case 176:
			v = new View();
			v.m_sheet = sheet;
			v.m_row = r.getWord();
			r.skip(2);
			v.m_col = r.getWord();
			r.skip(8);
			v.m_cache = r.getWord();
			r.skip(8);
			v.m_rowFields = r.getWord();
			r.skip(14);
			int cchName = r.getWord();
			r.skip(2);
			v.m_name = r.readString(cchName);
			m_views.add(v);
			return true;
		case 177:
			Field f = new Field();
			r.skip(8);
			f.m_name = name(r.getWord());
			v.m_fields.add(f);
			return true;
		case 178:
			Item item = new Item();
			r.skip(2);
			item.m_bHidden = (r.getWord() & 1) != 0;
			item.m_cache = r.getShort();
			item.m_name = name(r.getWord());
			v.m_fields.get(v.m_fields.size() - 1).m_items.add(item);
			return true;
		case 180:
			// the row fields' order comes first when the table has row fields, then the columns'
			List<Integer> order = v.m_ivds++ == 0 && v.m_rowFields > 0 ? v.m_rows : v.m_cols;
			while (r.bytesLeft() >= 2)
				order.add((int) r.getShort());
			return true;
		case 182:
			while (r.bytesLeft() >= 6) {
				int isxvi = r.getWord(), isxvd = r.getWord();
				r.skip(2);
				v.m_pages.add(new int[] { isxvd, isxvi });
			}
			return true;
		case 197:
			int field = r.getWord(), function = r.getWord();
			r.skip(8);
			v.m_data.add(new Object[] { field, function, name(r.getWord()) });
			return true;
		}
		for (int t : s_records)
			if (t == recordType)
				return true;
		return false;
	}

	/** Makes the tables read: a table that cannot be made leaves the cells the file gave. */
	public void onBookFinished() {
		for (View v : m_views)
			try {
				make(v);
			} catch (CellException | RuntimeException e) {
				// the table is not made; the sheet keeps its cells
			}
	}

	private void make(View v) throws CellException {
		Object[] cache = m_caches.get(v.m_cache);
		Sheet source = ((String) cache[0]).isEmpty() ? v.m_sheet : m_book.findSheet((String) cache[0]);
		PivotRange pr = PivotWorkbook.create(source, (RangeRef2) cache[1], v.m_sheet, v.m_row, v.m_col);
		try {
			pr.setName(v.m_name);
			int[][] items = new int[v.m_fields.size()][];
			for (int i = 0; i < v.m_fields.size(); i++) {
				Field f = v.m_fields.get(i);
				RangeField pf = pr.getField(i);
				items[i] = fileOrder(pr.getCache(), pf.getCacheField());
				if (f.m_name != null)
					pf.setName(new TextBuffer(f.m_name));
				for (Item item : f.m_items)
					if (item.m_cache >= 0) {
						pf.setItemVisible(items[i][item.m_cache], !item.m_bHidden);
						if (item.m_name != null)
							pf.getItemData(items[i][item.m_cache]).setName(new TextBuffer(item.m_name));
					}
			}
			// -2 is the data fields' place among the row or column fields
			for (int i : v.m_rows)
				if (i >= 0)
					pr.getField(i).setArea(pr.getRowArea(), -1);
			for (int i : v.m_cols)
				if (i >= 0)
					pr.getField(i).setArea(pr.getColumnArea(), -1);
			for (int[] p : v.m_pages) {
				pr.getField(p[0]).setArea(pr.getPageArea(), -1);
				pr.getField(p[0]).setPageItem(p[1] == 0x7FFD ? -1 : items[p[0]][v.m_fields.get(p[0]).m_items.get(p[1]).m_cache]);
			}
			for (Object[] d : v.m_data) {
				PivotItem data = pr.addDataField(pr.getField((Integer) d[0]), PivotFunctions.EFunctionType.fromValue((Integer) d[1]));
				if (d[2] != null)
					data.setName(new TextBuffer((String) d[2]));
			}
			pr.update();
		} catch (CellException | RuntimeException e) {
			pr.die(false);
			throw e;
		}
	}

	/**
	 * The items of a cache field in the order the file's cache numbers them: the order in which
	 * the source's records first meet them (the table's own items are sorted).
	 */
	private static int[] fileOrder(PivotCache cache, CacheField field) {
		int[] order = new int[field.getItemCount()];
		boolean[] seen = new boolean[order.length];
		int n = 0;
		for (int r = 0; r < cache.getRecordCount(); r++) {
			int i = field.getItemIndex(r);
			if (!seen[i]) {
				seen[i] = true;
				order[n++] = i;
			}
		}
		return order;
	}
}
