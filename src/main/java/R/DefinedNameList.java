/*
 * A list of DefinedName objects whose copies never share storage, plus the step that carries a
 * book's sheet-scoped names onto a copied sheet.
 */
package R;

import text.collation.ArrayContainer;
import text.collation.Container;
import text.collation.Copyable;
import text.collation.ObjectArray;

class DefinedNameList extends ObjectArray {

	public static class CustomArrayStrategy extends ArrayContainer.ArrayStrategy implements ObjectArray.Strategy {

		@Override
		public Container.Strategy getInstanceCopy() {
			return new CustomArrayStrategy();
		}

		@Override
		protected boolean isSharedCopy() {
			return false;
		}
	}

	/**
	 * One strategy instance serves every list; getInstanceCopy hands each copy a new one.
	 */
	private static CustomArrayStrategy strategy = new CustomArrayStrategy();

	public DefinedNameList(int i) {
		super(DefinedName.class, i, strategy);
	}

	public DefinedNameList() {
		super(DefinedName.class, strategy);
	}

	DefinedName getDefinedName(int i) {
		return (DefinedName) getObject(i);
	}

	@Override
	protected Copyable createEmpty(text.collation.CopyContext context) {
		return new DefinedNameList();
	}

	// Names of otherSheet take the formula of the matching name in sheet or are
	// dropped; then copies of the book's names that belong to sheet are added.
	void copyNamesToSheet(Sheet sheet, Sheet otherSheet, CopyContext copyContext) {
		if (copyContext == null) {
			copyContext = new CopyContext(otherSheet, sheet);
		}
		// Walking from the end keeps delete(i, 1) from shifting names not yet visited.
		for (int i = getSize(); i-- > 0;) {
			DefinedName name = getDefinedName(i);
			name.dirty = false;
			if (name.m_sheet == otherSheet) {
				DefinedName match = sheet.m_book.findDefinedName(name.getName(), sheet);
				if (match == null) {
					// A name with no match in sheet is marked dirty before it is removed and
					// before references to it are fixed up through the calc engine.
					name.dirty = true;
					delete(i, 1);
					otherSheet.m_book.getCalcEngine().fixupRefsTo(name);
				} else {
					Formula formula = match.getFormula();
					// The matching formula is cloned so the two names do not share one instance; a
					// null formula stays null.
					formula = formula != null ? formula.clone(copyContext) : null;
					name.setFormula(formula);
				}
			}
		}

		// Book names scoped to sheet are cloned and appended, in reverse order of the book's list.
		for (int j = sheet.m_book.definedNames.getSize(); j-- > 0;) {
			DefinedName bookName = sheet.m_book.definedNames.getDefinedName(j);
			if (bookName.m_sheet == sheet) {
				add(bookName.clone(copyContext));
			}
		}

	}

}
