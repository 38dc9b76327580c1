package R;

/**
 * The state of one save of a book: the calc engine's formula writer, with the external sheet
 * table it built for the book's formulas.
 */
class SaveContext {
	/**
	 * Fixed for the whole save; every caller gets this same writer.
	 */
	private final FormulaWriter m_formulaWriter;

	SaveContext(FormulaWriter formulaWriter) {
		m_formulaWriter = formulaWriter;
	}

	FormulaWriter getFormulaWriter() {
		return m_formulaWriter;
	}
}
