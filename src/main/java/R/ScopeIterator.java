/*
 * Walks every formula holder in a workbook in a fixed order. It takes cell formulas sheet by sheet
 * through a FormulaIterator, then each defined name, then each validation rule; the last two
 * stages run only when first() was given false. Call first() before next(), since it captures the
 * sheet, name and rule counts at that moment. The accessors report the current position: while
 * currentSheet is set they read from the FormulaIterator, and otherwise from currentRule.
 */
package R;

public final class ScopeIterator
{
    private Workbook workbook;
    private boolean first;
    private int sheetCount;
    private int sheetIndex;
    private Sheet currentSheet;
    private int nameCount;
    private int nameIndex;
    private DefinedName currentName;
    private int ruleCount;
    private int ruleIndex;
    /**
     * Holds the current defined name or validation rule once the sheet stage is done.
     */
    FormulaContainer currentRule;
    private FormulaIterator formulaIterator;
    
    /**
     * The -1 counts make next() return false if it is called before first(): every index check
     * then fails.
     */
    public ScopeIterator() {
        this.sheetCount = -1;
        this.nameCount = -1;
        this.ruleCount = -1;
        this.formulaIterator = new FormulaIterator();
    }
    
    public Sheet getSheet() {
        return (this.currentSheet != null) ? this.currentSheet : ((this.currentName != null) ? this.currentName.m_sheet : null);
    }
    
    public EntryMover getCell() {
        return (this.currentSheet != null) ? this.formulaIterator.getCell() : null;
    }
    
    public int getRow() {
        return (this.currentSheet != null) ? this.formulaIterator.getRow() : -1;
    }
    
    public int getCol() {
        return (this.currentSheet != null) ? this.formulaIterator.getCol() : -1;
    }
    
    public FormulaContainer getFormulaContainer() {
        return (this.currentSheet != null) ? this.formulaIterator.getFormulaContainer() : this.currentRule;
    }
    
    /**
     * The flag b is passed to FormulaIterator.first for each sheet, and when true it also skips
     * the name and rule stages.
     */
    public boolean first(final Workbook w, final boolean b) {
        this.workbook = w;
        this.first = b;
        this.sheetCount = w.getSheetCount();
        this.sheetIndex = -1;
        this.nameCount = w.getDefinedNameCount();
        this.nameIndex = -1;
        this.ruleCount = w.getValidationRuleCount();
        this.ruleIndex = -1;
        return this.next();
    }
    
    public boolean next() {
        // The cell stage is finished once sheetIndex reaches sheetCount, so later calls go
        // straight to names and rules.
        if (this.sheetIndex < this.sheetCount) {
            if (this.formulaIterator.next()) {
                return true;
            }
            while (++this.sheetIndex < this.sheetCount) {
                this.currentSheet = this.workbook.getSheetImpl(this.sheetIndex);
                if (this.formulaIterator.first(this.currentSheet, this.first)) {
                    return true;
                }
            }
        }
        // Clearing currentSheet switches the accessors from the cell iterator to currentRule, and
        // getRow/getCol then return -1.
        this.currentSheet = null;
        if (!this.first) {
            while (++this.nameIndex < this.nameCount) {
                this.currentRule = (this.currentName = this.workbook.getDefinedName(this.nameIndex));
                // Null slots from getDefinedName or getValidationRule are skipped, not returned.
                if (this.currentRule != null) {
                    return true;
                }
            }
            // currentName is cleared so getSheet returns null while rules are visited.
            this.currentName = null;
            while (++this.ruleIndex < this.ruleCount) {
                this.currentRule = this.workbook.getValidationRule(this.ruleIndex);
                if (this.currentRule != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
