/*
 * Keeps a pivot range's layout choice as an index from 0 to 21 together with the style object
 * built from it, plus display flags and a subtotal label. setLayout is the one place that turns an
 * index into a style: 1 to 10 count as field layouts, 11 to 20 as item layouts, 21 as the copy
 * layout, and 0 or any other value gets the default style. The style queries delegate to the
 * current style object. Copying creates a new instance on the destination copy of the range, then
 * copies the settings into it.
 */
package pivot;

import text.collation.Copyable;
import text.collation.CopyableObject;
import text.collation.CopyContext;
import text.collation.Registrant;

import layouts.DefaultStyle;
import layouts.RangeLayout;
import layouts.Style1;
import layouts.Style10;
import layouts.Style16;
import layouts.Style17;
import layouts.Style19;
import layouts.Style2;
import layouts.Style20;
import layouts.Style21;
import layouts.Style3;
import layouts.Style7;
import layouts.Style8;

public class PivotLayout2 extends CopyableObject {

	private LayoutStyle layout;

	private boolean copyFlag;

	private boolean blankLines;

	private boolean dstCopy;

	private short layoutIndex;

	private boolean classic;

	private String subtotalLabel;

	private final PivotRange range;

	/**
	 * Ends with resetLayout so a style object exists from construction on.
	 */
	PivotLayout2(PivotRange pivotRange) {

		super();

		range = pivotRange;

		copyFlag = false;

		blankLines = false;

		dstCopy = true;

		subtotalLabel = null;

		resetLayout();

	}

	@Override
	public Copyable newInstance(CopyContext copyInfo) {

		// Binds the new object to the copy of the range found through copyInfo; its settings are
		// filled in afterwards by copy.
		return new PivotLayout2((PivotRange) range.getDstCopy(copyInfo));

	}

	@Override
	public void copy(Registrant source, CopyContext copyInfo) {

		PivotLayout2 other = (PivotLayout2) source;

		copyFlag = other.copyFlag;

		blankLines = other.blankLines;

		dstCopy = other.dstCopy;

		// setLayout builds a new style bound to this object instead of sharing the source's and
		// sets classic from the index; the next line then takes classic from the source.
		setLayout(other.layoutIndex);

		classic = other.classic;

		subtotalLabel = other.subtotalLabel;

		super.copy(source, copyInfo);

	}

	public PivotRange getPivotRange() {

		return range;

	}

	public int getFieldCount() {

		return range.getFieldCount();

	}

	public RangeField getField(int i) {

		return range.getField(i);

	}

	public boolean wantAutoShowForField(int i) {

		return range.getField(i).wantsAutoShow();

	}

	/**
	 * These queries read the current style, which every branch of setLayout assigns a newly built
	 * object.
	 */
	protected boolean layoutIndented() {

		return layout.isIndented();

	}

	protected boolean layoutTopSubtotals() {

		return layout.wantTopSubtotals();

	}

	protected LayoutStyle.EBlankLines layoutBlankLines() {

		return layout.getBlankLines();

	}

	protected void setBlankLines(boolean flag) {

		blankLines = flag;

	}

	protected void setDstCopy(boolean flag) {

		dstCopy = flag;

	}

	protected boolean hasBlankLines() {

		return blankLines;

	}

	protected boolean hasDstCopy() {

		return dstCopy;

	}

	protected void setLayout(short index) {

		layoutIndex = index;

		// Only index 0 is classic; an out-of-range index such as 25 still gets the default style
		// but is not classic and counts as neither a field, item nor copy layout.
		classic = layoutIndex == 0;

		switch (layoutIndex) {

		case 1:

			layout = createLayout1();

			break;

		case 2:

			layout = createLayout2();

			break;

		case 3:

			layout = createLayout3();

			break;

		case 4:

			layout = createLayout4();

			break;

		case 5:

			layout = createLayout5();

			break;

		case 6:

			layout = createLayout6();

			break;

		case 7:

			layout = createLayout7();

			break;

		case 8:

			layout = createLayout8();

			break;

		case 9:

			layout = createLayout9();

			break;

		case 10:

			layout = createLayout10();

			break;

		case 11:

			layout = createLayout11();

			break;

		case 12:

			layout = createLayout12();

			break;

		case 13:

			layout = createLayout13();

			break;

		case 14:

			layout = createLayout14();

			break;

		case 15:

			layout = createLayout15();

			break;

		case 16:

			layout = createLayout16();

			break;

		case 17:

			layout = createLayout17();

			break;

		case 18:

			layout = createLayout18();

			break;

		case 19:

			layout = createLayout19();

			break;

		case 20:

			layout = createLayout20();

			break;

		case 21:

			layout = createLayout21();

			break;

		default:

			layout = createNoneLayout();

			break;

		}

	}

	protected short getLayoutIndex() {

		return layoutIndex;

	}

	protected void resetLayout() {

		setLayout((short) 0);

	}

	public boolean isClassic() {

		return classic;

	}

	protected boolean isCopyLayout() {

		return layoutIndex == 21;

	}

	protected boolean isItemLayout() {

		// Item layouts are indexes 11 through 20, e.g. 15; index 21 lies outside and is the copy
		// layout.
		return layoutIndex >= 11

				&& layoutIndex <= 20;

	}

	protected boolean isFieldLayout() {

		return layoutIndex >= 1 && layoutIndex <= 10;

	}

	protected void setSubtotalLabel(String s) {

		subtotalLabel = s;

	}

	protected String getSubtotalLabel() {

		return subtotalLabel;

	}

	protected Layout getLayoutObject() {

		return layout;

	}

	/**
	 * Each call builds a new RangeLayout over the range's start and end at that moment, so later
	 * range changes reach only later calls.
	 */
	protected Layout createRangeLayout() {

		return new RangeLayout(this, range.getRangeStart(), range.getRangeEnd());

	}

	/**
	 * A new field layout on each call, separate from the stored style.
	 */
	protected Layout createFieldLayout() {

		return new layouts.FieldLayout(this);

	}

	/**
	 * Index 0 and every unmatched index end up here.
	 */
	private LayoutStyle createNoneLayout() {

		return new DefaultStyle(this);

	}

	private LayoutStyle createLayout21() {

		return new Style21(this);

	}

	private LayoutStyle createLayout1() {

		return new Style1(this);

	}

	private LayoutStyle createLayout2() {

		return new Style2(this);

	}

	private LayoutStyle createLayout3() {

		return new Style3(this);

	}

	private LayoutStyle createLayout4() {

		return new layouts.Style4(this);

	}

	private LayoutStyle createLayout5() {

		return new layouts.Style5(this);

	}

	private LayoutStyle createLayout6() {

		return new layouts.Style6(this);

	}

	private LayoutStyle createLayout7() {

		return new Style7(this);

	}

	private LayoutStyle createLayout8() {

		return new Style8(this);

	}

	private LayoutStyle createLayout9() {

		return new layouts.Style9(this);

	}

	private LayoutStyle createLayout10() {

		return new Style10(this);

	}

	private LayoutStyle createLayout11() {

		return new layouts.Style11(this);

	}

	private LayoutStyle createLayout12() {

		return new layouts.Style12(this);

	}

	private LayoutStyle createLayout13() {

		return new layouts.Style13(this);

	}

	private LayoutStyle createLayout14() {

		return new layouts.Style14(this);

	}

	private LayoutStyle createLayout15() {

		return new layouts.Style15(this);

	}

	private LayoutStyle createLayout16() {

		return new Style16(this);

	}

	private LayoutStyle createLayout17() {

		return new Style17(this);

	}

	private LayoutStyle createLayout18() {

		return new layouts.Style18(this);

	}

	private LayoutStyle createLayout19() {

		return new Style19(this);

	}

	private LayoutStyle createLayout20() {

		return new Style20(this);

	}

}
