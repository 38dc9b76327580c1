/*
 * Carries one cell modification raised from a View: the kind of action, a destination range given
 * as a sheet plus two row/column corners, and for moves, fills and drags a source range in the
 * same form. A coordinate of -1 marks a part the action does not use. The CTRL_V, KEYEVENT_DELETE,
 * UNDO and REDO factories set all five source values to -1. Everything but the canceled flag is
 * fixed at construction, so a handler can only read the ranges or flip that flag.
 */
package com.mirafen;

public class CellModifyEvent extends ModifiedEvent {

	/**
	 * A fixed serial version keeps serialized events readable as long as the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = -6450684601033132743L;

	/**
	 * Only the CTRL_X_CTRL_V, FILL_HANDLE, DRAG_AND_DROP and OTHER factories take source
	 * coordinates. CTRL_DRAG_AND_DROP and RECALC have no factory and are built through the public
	 * constructor.
	 */
	public enum ModifyAction {
		CTRL_V, //ctrl v: uses destination Col, Row, Sheet
		CTRL_X_CTRL_V, //ctrl x ctrl v: uses destination Col, Row, Sheet and source Col, Row, Sheet
		KEYEVENT_DELETE, //key event delete: uses Col, Row, Sheet
		FILL_HANDLE, //fillhandle: uses destination Col, Row, Sheet and source Col, Row, Sheet
		DRAG_AND_DROP, //dragAndDrop: uses destination Col, Row, Sheet and source Col, Row, Sheet
		CTRL_DRAG_AND_DROP,
		UNDO, //undo Action: uses Col, Row, Sheet
		REDO, //redo action: uses Col, Row, Sheet
		RECALC,
		OTHER;
	};


	private ModifyAction action;
	//destination
	private int dstSheet = -1; 
	/**
	 * These -1 initial values are always overwritten by the single constructor, so -1 appears only
	 * when a caller or factory passes it.
	 */
	private int dstRow1 = -1; 
	private int dstCol1 = -1;
	private int dstRow2 = -1; 
	private int dstCol2 = -1; 
	//source
	private int srcSheet = -1;
	private int srcRow1 = -1;
	private int srcCol1 = -1; 
	private int srcRow2 = -1;
	private int srcCol2 = -1;


	/**
	 * Starts false; setCanceled is the only way to change it after construction.
	 */
	private boolean canceled;

	/**
	 * Stores all eleven values as given without checking them, so a first corner past the second,
	 * or a source range on an action that ignores it, is kept as passed.
	 */
	public CellModifyEvent(View v, ModifyAction action, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2, int srcSheet, int srcRow1, int srcCol1, int srcRow2, int srcCol2) {
		super(v);
		this.action = action;
		this.dstSheet = dstSheet;
		this.dstRow1 = dstRow1;
		this.dstCol1 = dstCol1;
		this.dstRow2 = dstRow2;
		this.dstCol2 = dstCol2;
		this.srcSheet = srcSheet;
		this.srcRow1 = srcRow1;
		this.srcCol1 = srcCol1;
		this.srcRow2 = srcRow2;
		this.srcCol2 = srcCol2;
	}

	/**
	 * Source sheet, rows and columns are all set to -1, so a paste records only where the cells
	 * land.
	 */
	public static CellModifyEvent createCTRLVModifiedEvent(View view, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2){
		return new CellModifyEvent(view, ModifyAction.CTRL_V, dstSheet, dstRow1, dstCol1, dstRow2, dstCol2, -1, -1, -1, -1, -1);
	}

	public static CellModifyEvent createCTRLXCTRLVModifiedEvent(View view, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2, int srcSheet, int srcRow1, int srcCol1, int srcRow2, int srcCol2) {
		return new CellModifyEvent(view, ModifyAction.CTRL_X_CTRL_V, dstSheet, dstRow1, dstCol1, dstRow2, dstCol2, srcSheet, srcRow1, srcCol1, srcRow2, srcCol2);
	}

	public static CellModifyEvent createKeyeventDeleteModifiedEvent(View view, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2) {
		return new CellModifyEvent(view, ModifyAction.KEYEVENT_DELETE, dstSheet, dstRow1, dstCol1, dstRow2, dstCol2, -1, -1, -1, -1, -1);
	}

	public static CellModifyEvent createFillHandleModifiedEvent(View view, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2, int srcSheet, int srcRow1, int srcCol1, int srcRow2, int srcCol2) {
		return new CellModifyEvent(view, ModifyAction.FILL_HANDLE, dstSheet, dstRow1, dstCol1, dstRow2, dstCol2, srcSheet, srcRow1, srcCol1, srcRow2, srcCol2);
	}

	public static CellModifyEvent createDragAndDropModifiedEvent(View view, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2, int srcSheet, int srcRow1, int srcCol1, int srcRow2, int srcCol2) {
		return new CellModifyEvent(view, ModifyAction.DRAG_AND_DROP, dstSheet, dstRow1, dstCol1, dstRow2, dstCol2, srcSheet, srcRow1, srcCol1, srcRow2, srcCol2);
	}

	public static CellModifyEvent createUndoModifiedEvent(View view, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2)  {
		return new CellModifyEvent(view, ModifyAction.UNDO, dstSheet, dstRow1, dstCol1, dstRow2, dstCol2, -1, -1, -1, -1, -1);
	}

	public static CellModifyEvent createRedoModifiedEvent(View view, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2)  {
		return new CellModifyEvent(view, ModifyAction.REDO, dstSheet, dstRow1, dstCol1, dstRow2, dstCol2, -1, -1, -1, -1, -1);
	}

	/**
	 * Unlike the delete, undo and redo factories, this one accepts a full source range, which the
	 * caller may still fill with -1 when there is none.
	 */
	public static CellModifyEvent createOtherModifiedEvent(View view, int dstSheet, int dstRow1, int dstCol1, int dstRow2, int dstCol2, int srcSheet, int srcRow1, int srcCol1, int srcRow2, int srcCol2) {
		return new CellModifyEvent(view, ModifyAction.OTHER, dstSheet, dstRow1, dstCol1, dstRow2, dstCol2, srcSheet, srcRow1, srcCol1, srcRow2,srcCol2);
	}

	public ModifyAction getModificationAction() {
		return action;
	}

	public int getDstSheet() {
		return dstSheet;
	}

	public int getDstRow1() {
		return dstRow1;

	}
	public int getDstCol1() {
		return dstCol1;

	}
	public int getDstRow2() {
		return dstRow2;

	}
	public int getDstCol2() {
		return dstCol2;

	}
	/**
	 * Returns -1 for events whose factory set no source range, so check the action or this value
	 * before using the source coordinates.
	 */
	public int getSrcSheet(){
		return srcSheet;
	}
	public int getSrcRow1() {
		return srcRow1;

	}
	public int getSrcCol1() {
		return srcCol1;

	}
	public int getSrcRow2() {
		return srcRow2;

	}
	public int getSrcCol2() {
		return srcCol2;

	}

	public boolean isCanceled() {
		return canceled;
	}

	/** 
	 * Marks the action behind this event as canceled.
	 * @param value - whether the event is canceled
	 */
	public void setCanceled(boolean value) {
		canceled = value;
	}
}
