package R;

/**
 * A data-validation rule of a sheet: its type, its first formula and the areas it applies to.
 * A list rule (type eList) with its in-cell dropdown on gives the list of a cell; the other
 * rules come with the validation issue.
 */
public class SelectionRequest {
	/** The type of a rule whose first formula lists the allowed values, as files store it. */
	public static final int eList = 3;

	private final Sheet m_sheet;
	private int m_type;
	private String m_formula1 = "";
	private boolean m_bInCellDropdown = true;
	private RangeRef2[] m_areas = new RangeRef2[0];

	public SelectionRequest(Sheet sheet) {
		m_sheet = sheet;
	}

	public int getType() {
		return m_type;
	}

	public void setType(int type) {
		m_type = type;
	}

	public String getFormula1() {
		return m_formula1;
	}

	public void setFormula1(String formula) {
		m_formula1 = formula != null ? formula : "";
	}

	public boolean isInCellDropdown() {
		return m_bInCellDropdown;
	}

	public void setInCellDropdown(boolean b) {
		m_bInCellDropdown = b;
	}

	/** Whether a cell with this rule shows the dropdown button of its list. */
	public boolean hasDropdown() {
		return m_type == eList && m_bInCellDropdown && getListItems().length > 0;
	}

	/**
	 * The values of a list rule: its first formula is a quoted list ("a,b,c") or a reference to
	 * cells of the sheet, whose texts are taken row by row.
	 */
	public String[] getListItems() {
		String f = m_formula1.startsWith("=") ? m_formula1.substring(1) : m_formula1;
		if (f.length() > 1 && f.charAt(0) == '"' && f.endsWith("\""))
			return f.substring(1, f.length() - 1).split(",", -1);
		Area.Array areas = new Area.Array();
		try {
			AreaRegion.textToAreas(f, areas);
		} catch (com.mirafen.CellException e) {
			return f.isEmpty() ? new String[0] : f.split(",", -1);
		}
		java.util.List<String> items = new java.util.ArrayList<>();
		for (int i = 0; i < areas.getSize(); i++) {
			Area a = areas.get(i);
			for (int r = a.getRow1(); r <= a.getRow2() && items.size() < 32767; r++)
				for (int c = a.getCol1(); c <= a.getCol2(); c++)
					items.add(m_sheet.getFormattedText(r, c));
		}
		return items.toArray(new String[0]);
	}

	void setAreas(RangeRef2[] areas) {
		m_areas = areas;
	}

	public boolean contains(int row, int col) {
		for (RangeRef2 a : m_areas)
			if (a.contains(row, col))
				return true;
		return false;
	}
}
