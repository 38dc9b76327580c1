package R;

import text.collation.ChartElement;
import text.collation.ClipboardException;
import text.collation.CollationSpec;
import text.collation.FileUtil;
import text.collation.FormatBuffer;
import text.collation.FormulaText;
import text.collation.LocaleInfo;
import text.collation.OperationException;
import text.collation.PrintException;
import text.collation.ResourceBundles;
import text.collation.ShapeException;
import text.collation.SheetRangeException;
import text.collation.UnsupportedFeatureException;
import text.collation.UrlUpload;
import text.collation.ValueFormat;

import app.graphics.Margins;
import app.props.DrawingModelImpl;
import app.props.ShapeBase;
import app.props.ShapeContainer;
import app.props.ShapeSelection;

import cfb.CompoundFile;

import crypto.AgileDecryptor;
import crypto.BinaryIo;
import crypto.StandardDecryptor;
import crypto.StandardEncryptor;

import filter.AutoFilter;

import links.Hyperlink;
import links.HyperlinkList;

import ooxml.OpcPackage;

import storage.ByteStorage;
import storage.ResourceLocator;
import storage.Storage;
import storage.StorageFile;
import storage.StorageInputStream;
import storage.StorageOutputStream;

import ui.ClipFlavor;
import ui.TextClipData;

import com.mirafen.CellException;
import com.mirafen.CellModifyEvent;
import com.mirafen.CellRef;
import com.mirafen.FindReplaceInfo;
import com.mirafen.GRObject;
import com.mirafen.NumberFormatter;
import com.mirafen.RangeRef;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The Workbook2 class is the public API for working with spreadsheet documents.
 * It gives access to methods for creating and editing cells, formatting and formulas,
 * and for reading and writing the supported file formats.
 * <p>
 * Each method takes the view's re-entrant lock through {@link #getLock()} and gives it back
 * through {@link #releaseLock()}.
 */
public class Workbook2
        implements RecordSource, SpreadsheetModel {

    /**
     * The transient fields are not serialized. sheetView also supplies the re-entrant lock that
     * every public method takes.
     */
    transient SheetView sheetView;
    transient SheetController viewController;
    /**
     * This is set by setFileName and compared by attachToFileName.
     */
    transient String fileName;
    /**
     * This is the scratch buffer handed out by getAPICharBuffer, and it is cleared on every
     * hand-out.
     */
    transient FormatBuffer charBuffer;
    /**
     * This is the scratch range reused by cellRange, rangeOnSheet and rangeFromFormula; each call
     * resets it.
     */
    transient RangeImpl selectionRange;
    /**
     * This is created lazily by getDrawingModelImpl and dropped by clearDrawingModel.
     */
    transient DrawingModelImpl drawingModel;

    private int lastEditIndex = -1;
    private int lastSheetIndex = -1;

    /**
     * This chooses the XLSX reader variant and changes only through setXMLStaxMode.
     */
    private boolean staxMode = true;
    private boolean initialized = false;

    /**
     * Creates a new default spreadsheet model.
     */
    public Workbook2() {
        this(null);
    }

    /**
     * Creates a new API model.
     *
     * @param book null = default.
     */
    public Workbook2(Workbook book) {
        this(book, null);
    }

    /**
     * The book's own lock is used here because getLock() goes through sheetView, which stays null
     * until initViews runs. A null book is replaced by a new Workbook built from collationSpec,
     * which may itself be null.
     */
    public Workbook2(Workbook book, final CollationSpec collationSpec) {
        charBuffer = new FormatBuffer();
        if (book == null) {
            book = new Workbook(collationSpec);
        }
        book.getLock();
        try {
            // The view and the controller are linked in both directions before initViews registers
            // this model with the view.
            SheetView view = new SheetView(book, null);
            SheetController controller = new SheetController(view);
            view.setController(controller);
            initViews(view, controller);
        } finally {
            book.releaseLock();
        }
    }

    /**
     * No lock is taken; the caller's view and controller are used as given.
     */
    public Workbook2(final SheetView view, final SheetController controller) {
        charBuffer = new FormatBuffer();
        initViews(view, controller);
    }

    /**
     * Every constructor ends here. The view receives this model through setBookModel, and the
     * scratch range is created for the view's group.
     */
    protected void initViews(final SheetView view, final SheetController controller) {
        this.sheetView = view;
        this.sheetView.setBookModel(this);
        this.viewController = controller;
        charBuffer = new FormatBuffer();
        selectionRange = new RangeImpl(view.getGroup());
    }


    /**
     * Adds a page break after the specified column.
     *
     * @param col Column for the manual page break range.
     * @throws CellException Invalid arguments.
     */
    public void addColPageBreak(int col) throws CellException {
        CellRefUtil.checkCol(col);
        getLock();
        try {
            sheet().addColPageBreak(col);
        } finally {
            releaseLock();
        }
    }

    /**
     * Adds a graphic object of the given type to the current sheet and returns it.
     *
     * @param iType  Object type
     * @param left   pts
     * @param top    pts
     * @param right  pts
     * @param bottom pts
     * @return A newly created graphic object
     * @throws CellException improper type specified.
     */
    public GRObject addObject(short iType, final double left, final double top, final double right, final double bottom)
            throws CellException {
        getLock();
        try {
            // Types rejected by isValidObjectType, and type 8, give error 37. Type 9 is created as
            // type 20.
            if (!GRObject.isValidObjectType(iType) || iType == GRObject.ePolygon) {
                throwException((short) 37);
            }
            if (iType == GRObject.eDropDown) {
                iType = 20;
            }
            return sheet().addGRObject(iType, left, top, right, bottom);
        } finally {
            releaseLock();
        }
    }

    /**
     * Adds a page break at the currently active cell.
     *
     * @throws CellException There is no selection.
     */
    public void addPageBreak()
            throws CellException {
        getLock();
        try {
            checkSelectionNotEmpty();
            // no break is added before the first row or column
            if (this.getActiveRow() > 0) {
                this.addRowPageBreak(this.getActiveRow());
            }
            // For example, an active cell in row 0, column 3 adds only a column break at 3.
            if (this.getActiveCol() > 0) {
                this.addColPageBreak(this.getActiveCol());
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Adds the specified picture to the spreadsheet model.
     *
     * @param left   pts
     * @param top    pts
     * @param right  pts
     * @param bottom pts
     * @param img    Image bytes.
     * @return A GRObject to the newly added image.
     * @throws CellException improper type specified.
     */
    public GRObject addPicture(final double left, final double top, final double right, final double bottom, final byte[] img)
            throws CellException {
        getLock();
        try {
            // Type 7 is used for every picture overload.
            final GRObject object = sheet().addGRObject(GRObject.ePicture, left, top, right, bottom);
            object.setImage(img);
            return object;
        } finally {
            releaseLock();
        }
    }

    /**
     * Adds the specified picture to the spreadsheet model.
     *
     * @param left   pts
     * @param top    pts
     * @param right  pts
     * @param bottom pts
     * @param url    URL of the picture.
     * @return A GRObject to the newly added image.
     * @throws CellException improper type specified.
     */
    public GRObject addPicture(final double left, final double top, final double right, final double bottom, final URL url)
            throws CellException {
        getLock();
        GRObject object;
        try {
            object = sheet().addGRObject(GRObject.ePicture, left, top, right, bottom);
            object.setImageURL(url.toString());
        } finally {
            releaseLock();
        }
        return object;
    }

    /**
     * Not supported; always throws.
     */
    public GRObject addPolygon(final double left, final double top, final double right, final double bottom, final Point[] points, final boolean closed)
            throws UnsupportedFeatureException {
        throw new UnsupportedFeatureException();
    }

    /**
     * Adds the specified picture to the spreadsheet model.
     *
     * @param left     pts
     * @param top      pts
     * @param right    pts
     * @param bottom   pts
     * @param fileName Picture filename
     * @return A GRObject to the newly added image.
     * @throws CellException improper type specified.
     */
    public GRObject addPicture(final double left, final double top, final double right, final double bottom, final String fileName)
            throws CellException {
        getLock();
        GRObject object;
        try {
            object = sheet().addGRObject(GRObject.ePicture, left, top, right, bottom);
            object.setImageFileName(fileName);
        } finally {
            this.releaseLock();
        }
        return object;
    }

    /**
     * Adds a page break after the specified row for the current sheet only
     *
     * @param row Row for the page break
     * @throws CellException Invalid row arguments
     */
    public void addRowPageBreak(int row)
            throws CellException {
        CellRefUtil.checkRow(row);
        getLock();
        try {
            sheet().addRowPageBreak(row);
        } finally {
            releaseLock();
        }
    }

    /**
     * Adds a selected range.
     *
     * @param row1 Row 1
     * @param col1 Column 1
     * @param row2 Row 2
     * @param col2 Column 2
     * @throws CellException Invalid row or col arguments
     */
    public void addSelection(int row1, int col1, int row2, int col2)
            throws CellException {
        CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);

        getLock();
        try {
            selection().add(row1, col1, row2, col2);
        } finally {
            releaseLock();
        }
    }

    /**
     * Adds the specified object to the collection of currently selected objects.
     *
     * @param object Object to add as a selection.
     */
    public void addSelection(final GRObject object) {
        getLock();
        try {
            ShapeSelection shapes = shapeSelection();
            // A ShapeException is dropped silently, and the current selection type is reused for
            // the added shape.
            shapes.addSelection(object.getShapeImpl(), shapes.getSelectionType());
        } catch (ShapeException ignored) {
        } finally {
            releaseLock();
        }
    }


    /**
     * Attaches this spreadsheet model to the book passed in.
     *
     * @param book Book to attach to.
     */
    public void attach(final Workbook book) {
        getLock();
        try {
            sheetView.saveViewInfo();
            sheetView.attach(book);
        } finally {
            releaseLock();
        }
    }

    /**
     * Attaches the view to the book of the model that is passed in.
     *
     * @param modelTo Model to attach to.
     */
    public void attach(final Workbook2 modelTo) {
        getLock();
        try {
            sheetView.saveViewInfo();
            sheetView.attach(modelTo.getBook());
        } finally {
            releaseLock();
        }
    }

    /**
     * Attaches this spreadsheet model to the named book.
     *
     * @param fileName Name of spreadsheet
     * @throws CellException Couldn't perform the attach.
     */
    public void attach(final String fileName)
            throws CellException {
        getLock();
        try {
            sheetView.attach(fileName);
        } finally {
            releaseLock();
        }
    }

    /**
     * Cancels the edit of the current cell.
     */
    public void cancelEdit() {
        this.getLock();
        try {
            controller().cancelEdit();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Converts a char width column width value to TWIPS
     *
     * @param chars width
     * @return TWIPS
     */
    public int charWidthToTwips(final int chars) {
        // The flag true converts from characters to twips, and twipsToCharWidth passes false for
        // the reverse. Neither conversion takes the lock.
        return this.sheetView.getPainter(this.sheetView.getActivePane(), 32).m_units.convertColWidth(chars, true);
    }


    /**
     * Checks for recalculations and updates the modified cells.
     */
    public void checkRecalc() {
        getLock();
        try {
            book().checkRecalc();
        } finally {
            releaseLock();
        }
    }

    /**
     * Clears a range.
     *
     * @param row1      Row 1
     * @param col1      Col 1
     * @param row2      Row 2
     * @param col2      Col 2
     * @param iClearFlg Clear flags; only the three lowest bits may be set and at least one of them
     * @throws CellException Couldn't perform the operation.
     */
    public void clearRange(int row1, int col1, int row2, int col2, short iClearFlg)
            throws CellException {
        CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);

        getLock();
        try {
            // For example, 1, 5 and 7 pass. 0 throws ChartElement, and so do 8 and 9, because the
            // bit for 8 is set.
            if ((iClearFlg & 7) == 0 ||
                    (iClearFlg & ~7) != 0) {
                throw new ChartElement();
            }
            action().clearRange(row1, col1, row2, col2, false, (short) 6, iClearFlg, true);
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }

    /**
     * Copies everything from this model to another book.
     *
     * @param modelTo Book to copy to.
     * @throws CellException Couldn't perform the operation.
     */
    public void copyAllToBook(Workbook modelTo)
            throws CellException {
        getLock();
        try {
            modelTo.copyAll(book());
            modelTo.propagateViewInfo(this.getBookViewInfo());
        } finally {
            releaseLock();
        }
    }

    /**
     * Copies data from a 2D array to a range.
     *
     * @param iSheet Index of the sheet to write to.
     * @param iRow1  The first row of the range
     * @param iCol1  The first column of the range
     * @param iRow2  The last row of the range
     * @param iCol2  The last column of the range
     * @param xData  Array of data to be copied
     * @throws CellException bounds not valid
     */
    public void copyDataFromArray(int iSheet, int iRow1, int iCol1, int iRow2, int iCol2, double[][] xData)
            throws CellException {
        CellRefUtil.checkRowsAndCols(iRow1, iCol1, iRow2, iCol2);
        getLock();
        try {
            final Sheet sheet = checkSheet(iSheet);
            SheetCells.checkUnlocked(sheet, iRow1, iCol1, iRow2, iCol2);
            for (int r = 0; r <= iRow2 - iRow1; r++)
                if (r >= xData.length || xData[r].length <= iCol2 - iCol1)
                    throwException((short) 7);
            sheet.copyDataFromArray(iRow1, iCol1, iRow2, iCol2, xData);
        } finally {
            releaseLock();
        }
    }

    /**
     * Copies data from a range to a 2D array
     *
     * @param iSheet Index of the sheet from which to get values.
     * @param iRow1  The first row of the range
     * @param iCol1  The first column of the range
     * @param iRow2  The last row of the range
     * @param iCol2  The last column of the range
     * @param xData  Array to receive the data
     * @throws CellException bounds not valid
     */
    public void copyDataToArray(int iSheet, int iRow1, int iCol1, int iRow2, int iCol2, double xData[][])
            throws CellException {
        CellRefUtil.checkRowsAndCols(iRow1, iCol1, iRow2, iCol2);
        getLock();
        try {
            final Sheet sheet = checkSheet(iSheet);
            sheet.copyDataToArray(iRow1, iCol1, iRow2, iCol2, xData);
        } finally {
            releaseLock();
        }
    }

    /**
     * Copies a range of the current sheet to the current sheet of another model.
     *
     * @param iRow1    Row 1
     * @param iCol1    Column 1
     * @param iRow2    Row 2
     * @param iCol2    Column 2
     * @param dest     Destination workbook
     * @param iRowDst1 Row 1 Dst
     * @param iColDst1 Column 1 Dst
     * @param iRowDst2 Row 2 Dst
     * @param iColDst2 Column 2 Dst
     * @param iCopyFlg Copy flags
     * @throws CellException Invalid bounds
     */
    public void copyRange(int iRow1, int iCol1, int iRow2, int iCol2,
                          Workbook2 dest,
                          int iRowDst1, int iColDst1, int iRowDst2, int iColDst2,
                          short iCopyFlg)
            throws CellException {
        getLock();
        try {
            CellRefUtil.checkRowsAndCols(iRow1, iCol1, iRow2, iCol2);
            CellRefUtil.checkRowsAndCols(iRowDst1, iColDst1, iRowDst2, iColDst2);
            Area vSrcRng = new Area(iRow1, iCol1, iRow2, iCol2);
            Area vDstRng = new Area(iRowDst1, iColDst1, iRowDst2, iColDst2);
            // A copy within one model goes through the cell action. A copy into another model goes
            // straight from sheet to sheet.
            if (this == dest) {
                action().copyRange(vSrcRng, vDstRng, (short) 6, false, iCopyFlg);
            } else {
                // The destination's lock is taken while this model's lock is held, and it is
                // released first.
                dest.getLock();
                try {
                    Sheet dstSheet = dest.getBook().getSheet(dest.getSheet());
                    // The destination book is recalculated first only when the two low copy-flag
                    // bits equal 2 and the book recalculates automatically. For example, flags 6
                    // (6 & 3 = 2) recalculate, while flags 3 or 7 do not.
                    if ((iCopyFlg & 3) == 2) {
                        Workbook dstBook = dstSheet.getBook();
                        if (dstBook.isAutoRecalc()) {
                            dstBook.checkRecalc();
                        }
                    }
                    sheet().copyRange(vSrcRng, dstSheet, vDstRng, null, (short) 15,
                                      false, iCopyFlg, false);
                } finally {
                    dest.releaseLock();
                }
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Copies a range between sheets of this and another model.
     *
     * @param iSheetSrc Sheet number source
     * @param iRow1     Row 1
     * @param iCol1     Column 1
     * @param iRow2     Row 2
     * @param iCol2     Column 2
     * @param dest      Destination workbook
     * @param iSheetDst Sheet number destination
     * @param iRowDst1  Row 1 Dst
     * @param iColDst1  Column 1 Dst
     * @param iRowDst2  Row 2 Dst
     * @param iColDst2  Column 2 Dst
     * @param iCopyFlg  Copy flags
     * @throws CellException Invalid bounds
     */
    public void copyRange(int iSheetSrc, int iRow1, int iCol1, int iRow2, int iCol2,
                          Workbook2 dest, int iSheetDst,
                          int iRowDst1, int iColDst1, int iRowDst2, int iColDst2,
                          short iCopyFlg)
            throws CellException {
        getLock();
        // Both locks are held for the whole copy and released in reverse order.
        dest.getLock();
        try {
            Sheet sheetSrc = checkSheet(iSheetSrc);
            Sheet sheetDst = dest.checkSheet(iSheetDst);
            CellRefUtil.checkRowsAndCols(iRow1, iCol1, iRow2, iCol2);
            CellRefUtil.checkRowsAndCols(iRowDst1, iColDst1, iRowDst2, iColDst2);
            Area vSrcRng = new Area(iRow1, iCol1, iRow2, iCol2);
            Area vDstRng = new Area(iRowDst1, iColDst1, iRowDst2, iColDst2);

            // This uses the same flag rule as the other copyRange overload.
            if ((iCopyFlg & 3) == 2) {
                Workbook bookDst = sheetDst.getBook();
                if (bookDst.isAutoRecalc()) {
                    bookDst.checkRecalc();
                }
            }

            sheetSrc.copyRange(vSrcRng, sheetDst, vDstRng, null, (short) 6,
                               false, iCopyFlg, false);
        } finally {
            dest.releaseLock();
            releaseLock();
        }
    }

    /**
     * Deletes the AutoFill Items.
     *
     * @param index Index
     * @throws CellException Invalid index argument
     */
    public void deleteAutoFillItems(int index)
            throws CellException {
        getLock();
        try {
            checkAutoFillIndex(index);
            book().getAutoFiller().deleteItems(index);
        } finally {
            releaseLock();
        }
    }

    /**
     * Deletes a defined name.
     *
     * @param sName Name of the defined name
     * @throws CellException Name didn't exist.
     */
    public void deleteDefinedName(final String sName)
            throws CellException {
        getLock();
        try {
            book().deleteDefinedName(sName);
        } finally {
            releaseLock();
        }
    }


    /**
     * Deletes a range.
     *
     * @param row1let   Min-row.
     * @param col1let   Min-column.
     * @param row2let   Max-row.
     * @param col2let   Max-column.
     * @param shiftType Shift type
     * @throws CellException Invalid args.
     */
    public void deleteRange(int row1let, int col1let, int row2let, int col2let, short shiftType)
            throws CellException {
        CellRefUtil.checkRowsAndCols(row1let, col1let, row2let, col2let);
        CellRefUtil.checkShiftType(shiftType);

        getLock();
        try {
            Area area = new Area(row1let, col1let, row2let, col2let);
            final RangeRef2[] ranges = action().fixRange4Filter(area, sheet());
            // When fixRange4Filter returns null, the area is deleted as given; otherwise each
            // returned range is deleted separately.
            if (null == ranges) {
                action().deleteRange(row1let, col1let, row2let, col2let, shiftType);
            } else {
                // The array is walked from the end. If the ranges are in ascending order, each
                // deletion then comes after those that follow it, so its shift cannot move a range
                // still waiting to be deleted.
                for (int iRange = ranges.length; iRange > 0; iRange--) {
                    final RangeRef2 range = ranges[iRange - 1];
                    action().deleteRange(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), shiftType);
                }
            }
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }

    /**
     * Deletes sheets.
     *
     * @param sheetIndex Index of the starting sheet
     * @param count      How many to delete
     * @throws CellException Invalid sheet argument.
     */
    public void deleteSheets(int sheetIndex, int count)
            throws CellException {
        getLock();
        try {
            // The last sheet is sheetIndex + count - 1. For example, deleteSheets(2, 3) checks and
            // removes sheets 2, 3 and 4. A count of 0 or less throws SheetRangeException.
            checkSheets(sheetIndex, sheetIndex + count - 1);
            // The prohibition check runs after the index check and before the deletion, so if it
            // throws, no sheet has been removed.
            book().checkProhibited(Integer.MIN_VALUE);
            book().deleteSheets(sheetIndex, count);
        } finally {
            releaseLock();
        }
    }


    /**
     * Copies the top line of the active area into all other lines.
     *
     * @throws CellException Error copying down.
     */
    public void editCopyDown()
            throws CellException {
        getLock();
        try {
            action().copyDown();
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }


    /**
     * Copies the left column of the active area into all other columns.
     *
     * @throws CellException Couldn't copy.
     */
    public void editCopyRight()
            throws CellException {
        getLock();
        try {
            action().copyRight();
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }


    /**
     * Deletes the selected range with a shift argument.
     *
     * @param shiftType Shift type
     * @throws CellException Invalid arguments.
     */
    public void editDelete(short shiftType)
            throws CellException {
        CellRefUtil.checkShiftType(shiftType);
        getLock();

        // Shift types 1 and 4 need permission 256, and all others need 512. If the action is not
        // allowed, error 30 is raised; if the selection is not exactly one area, error 14 is
        // raised.
        boolean rowDelete = (shiftType == 1 || shiftType == 4);
        try {
            if (!controller().isAllowedSheetAction(rowDelete ? 256 : 512)) {
                throwException((short) 30);
            } else if (selection().getAreaCount() != 1) {
                throwException((short) 14);
            } else {
                RangeRef2 rng = selection().getAreaConst(0);
                action().deleteRange(rng.getRow1(), rng.getCol1(), rng.getRow2(),
                                     rng.getCol2(), shiftType);
            }
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }


    /**
     * Deletes selected worksheet(s).
     * @throws CellException ill-conditions for deleting sheets
     */
    public void editDeleteSheets() throws CellException {
        getLock();
        try {
            int iSheet[] = new int[2];
            controller().getSingleSheetSelection(iSheet);
            // The selection gives the first and last selected sheet indexes, both inclusive, so
            // the count passed on is last - first + 1.
            deleteSheets(iSheet[0], iSheet[1] - iSheet[0] + 1);
        } finally {
            releaseLock();
        }
    }

    /**
     * Inserts cells at the current selection.
     *
     * @param nShiftType Shift type
     * @throws CellException Invalid arguments.
     */
    public void editInsert(short nShiftType)
            throws CellException {
        // Bits 0x30 are masked off before the shift type is validated. The full value, including
        // those bits, still goes to insertRange. For example, 0x11 is checked as 1 and passed on
        // as 0x11.
        CellRefUtil.checkShiftType((short)(nShiftType & ~0x30));
        getLock();

        // Permission 32 is requested for shift types 1 and 4, and permission 64 for all others.
        boolean rowInsert = ((nShiftType & ~0x30) == 1 || (nShiftType & ~0x30) == 4);
        try {
            if (!controller().isAllowedSheetAction(rowInsert ? 32 : 64)) {
                throwException((short) 30);
            } else if (selection().getAreaCount() != 1) {
                throwException((short) 14);
            } else {
                RangeRef2 rng = selection().getAreaConst(0);
                action().insertRange(rng.getRow1(), rng.getCol1(), rng.getRow2(),
                                     rng.getCol2(), nShiftType);
            }
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }

    /**
     * Inserts sheets at the selected sheets.
     *
     * @throws CellException Invalid Sheet arguments
     */
    public void editInsertSheets() throws CellException {
        this.getLock();
        try {
            int iSheet[] = new int[2];
            this.controller().getSingleSheetSelection(iSheet);
            // This uses the same inclusive count as editDeleteSheets. Afterwards, the sheet now at
            // the first index becomes current.
            this.book().insertSheets(iSheet[0], iSheet[1] - iSheet[0] + 1);
            setSheet(iSheet[0]);
        } finally {
            this.releaseLock();
        }
    }

    public void endEdit() throws CellException {
        this.getLock();
        try {
            this.controller().endEdit(true, false);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets an error message for a numeric value.
     *
     * @param idErr Error number
     * @param msg   Error message
     * @throws CellException Invalid Error number
     */
    public void setErrorText(int idErr, String msg)
            throws CellException {
        // This is checked before any lock is taken. The text is stored for the group's UI locale.
        if (idErr < 0 || idErr > 50) {
            throw new ChartElement();
        }
        CellException.setMessage(idErr, getBook().getGroup(), getBook().getGroup().getUILocale(), msg);
    }


    /**
     * Returns the error text given the error number.
     *
     * @param idErr Error number
     * @return Error text
     * @throws CellException Invalid Error number
     */
    public String errorNumberToText(int idErr)
            throws CellException {
        return errorNumberToText(idErr, getBook().getGroup().getUILocale());
    }


    /**
     * Returns the error text given the error number.
     *
     * @param idErr  Error number
     * @param locale Text locale.
     * @return Error text
     * @throws CellException Invalid Error number
     */
    public String errorNumberToText(int idErr, int locale)
            throws CellException {
        if (idErr < 0 || idErr > 106) {
            throw new ChartElement();
        }
        return CellException.getMessage((short)idErr, getBook().getGroup(), locale);
    }


    /**
     * Prints the current sheet, or the chart of a chart sheet.
     *
     * @param showDlg  if true then show a printer dialog
     * @param mediaset a PageFormat or PrintRequest
     * @throws CellException printing failed
     */
    public void filePrint(boolean showDlg, Object mediaset)
            throws CellException {
        final Sheet sheet = this.sheetImpl();
        // a chart sheet prints through its page setup as a worksheet does
        if (sheet.isChartSheet() && sheet.getChartSheetFcChartImpl() == null) {
            throw new CellException((short) 21);
        } else {
            PrintHandler ph;
            try {
                ph = new PrintHandler(this.sheetView, false, mediaset);
                ph.filePrint(showDlg);
            } catch (PrintException e) {
                throw new CellException(e);
            }
        }
    }


    /**
     * Finds the first matching cell in the specified sheets and range.
     *
     * @param sheet1  The starting sheet index
     * @param row1    Rows start
     * @param col1    Column start
     * @param sheet2  The ending sheet
     * @param row2    Rows end
     * @param col2    Column end
     * @param sQuery  String to search
     * @param options Match options
     * @return FindReplaceInfo for the cell.
     * @throws CellException Arguments are not valid.
     */
    public FindReplaceInfo findFirst(
            final int sheet1, final int row1, final int col1, final int sheet2, final int row2, final int col2, final String sQuery, final int options)
            throws CellException {
        CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);
        getLock();
        try {
            checkSheets(sheet1, sheet2);
            // First searches pass (true, false), and continued searches pass (false, true).
            return new FindReplaceInfo(bookImpl(), sheet1, row1, col1, sheet2, row2, col2).find(sQuery, options, true, false);

        } finally {
            releaseLock();
        }
    }


    /**
     * Finds the first instance in the selection that the query matches.
     *
     * @param sQuery  The string to search for
     * @param options Match options
     * @return FindReplaceInfo for the cell.
     * @throws CellException There is no selection
     */
    public FindReplaceInfo findFirst(final String sQuery, final int options)
            throws CellException {
        getLock();
        try {
            checkHasSelection();
            // A new FindReplaceInfo is built from the selection each time, so no state carries
            // over from an earlier search.
            return new FindReplaceInfo(selection()).find(sQuery, options, true, false);
        } finally {
            releaseLock();
        }
    }


    /**
     * Finds the first cell within the given range of the current sheet that matches the query.
     *
     * @param row1    Starting row number
     * @param col1    Starting column number
     * @param row2    Ending row number
     * @param col2    Ending column number
     * @param sQuery  The string to search for
     * @param options Match options
     * @return FindReplaceInfo for the cell.
     * @throws CellException Arguments are not valid.
     */
    public FindReplaceInfo findFirst(
            final int row1, final int col1, final int row2, final int col2, String sQuery, final int options)
            throws CellException {
        getLock();
        try {
            // The current sheet is used as both the first and the last sheet.
            return findFirst(getSheet(), row1, col1, getSheet(), row2, col2, sQuery, options);
        } finally {
            releaseLock();
        }
    }

    /**
     * Continues a search started with findFirst.
     *
     * @param sQuery  The string to search for
     * @param options Match options
     * @param info    State of the search
     * @return the given info if another match was found, else null.
     */
    public FindReplaceInfo findNext(final String sQuery, final int options, final FindReplaceInfo info) {
        getLock();
        try {
            // On a match, the same info object is returned, as updated by find. null means there
            // is no further match.
            FindReplaceInfo fri = info.find(sQuery, options, false, true);
            return fri != null ?
                    info : null;
        } finally {
            releaseLock();
        }
    }

    /**
     * Finds the next instance in the selection that the query matches.
     *
     * @param sQuery  The string to search for
     * @param options Match options
     * @return FindReplaceInfo for the cell.
     */
    public FindReplaceInfo findNext(final String sQuery, final int options)
            throws CellException {
        getLock();
        try {
            this.checkHasSelection();
            // This is built fresh from the selection, like findFirst, but with the two flags
            // reversed.
            return new FindReplaceInfo(this.selection()).find(sQuery, options, false, true);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Fires any queued cell updates events.
     */
    public void flushModifiedEvents() {
        getLock();
        try {
            sheetView.flushModifiedEvents();
        } finally {
            releaseLock();
        }
    }


    /**
     * Formats a cell reference.
     *
     * @param row         Row
     * @param col         Column
     * @param absNotation whether the row and column are absolute
     * @return The reference text
     * @throws CellException Invalid row or column.
     */
    public String formatRCNr(int row, int col, boolean absNotation)
            throws CellException {
        CellRefUtil.checkRowAndCol(row, col);
        getLock();
        try {
            // The same flag makes both the row and the column absolute. This method cannot make
            // only one of them absolute.
            FormatBuffer sb = getAPICharBuffer();
            CellRefUtil.formatRCNr(row, col, absNotation, absNotation, sb);
            return sb.toString();
        } finally {
            releaseLock();
        }
    }


    /**
     * Converts the string formula to a range reference.
     *
     * @param sFormula The formula to convert to a range reference.
     * @return A range reference that contains the range referenced.
     * @throws CellException The formula does not give a range.
     */
    public RangeRef formulaToRangeRef(final String sFormula)
            throws CellException {
        getLock();
        try {
            Workbook book = bookImpl();
            // The formula is evaluated at the active cell, so relative references resolve from
            // there. A null result throws OperationException, and a result that is not a range
            // gives error 7.
            CalcResult result = book.m_cache.getCalcEngine().evaluate(sFormula, sheetImpl(),
                                                      getActiveRow(), getActiveCol(), false, book.getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
            if (result != null) {
                RangeRef rng = result.getRangeRef();
                if (rng != null) {
                    return rng;
                } else {
                    throw new CellException((short) 7);
                }
            } else {
                throw new OperationException();
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Converts the string formula in local format to a range reference.
     *
     * @param sFormula The formula to convert to a range reference.
     * @return A range reference that contains the range referenced.
     * @throws CellException The formula does not give a range.
     */
    public RangeRef formulaToRangeRefLocal(final String sFormula)
            throws CellException {
        getLock();
        try {
            Workbook book = bookImpl();
            CalcResult result = book.m_cache.getCalcEngine().evaluate(sFormula, sheetImpl(),
                                                        getActiveRow(), getActiveCol(), false,
                                                        book.getGroup().getBasicLocaleInfo());
            if (result != null) {
                RangeRef rng = result.getRangeRef();
                if (rng != null) {
                    return rng;
                } else {
                    throw new CellException((short) 7);
                }
            } else {
                throw new OperationException();
            }
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the reference of the currently active cell.
     *
     * @return Currently active cell.
     */
    public CellRef getActiveCell()
            throws SelectionException {
        getLock();
        try {
            this.checkSelectionNotEmpty();
            return new CellRef(this.getActivePane(), this.getActiveRow(), this.getActiveCol());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the current active column
     *
     * @return Active column
     */
    public int getActiveCol() {
        getLock();
        try {
            return sheetView.getActiveCol();
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the active pane.
     *
     * @return Active pane
     */
    public int getActivePane() {
        getLock();
        try {
            return sheetView.getActivePane();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the current active row.
     *
     * @return Active row
     */
    public int getActiveRow() {
        getLock();
        try {
            return sheetView.getActiveRow();
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the AutoFill Items.
     *
     * @param index Index
     * @return AutoFill items
     * @throws CellException Invalid index argument
     */
    public String getAutoFillItems(int index)
            throws CellException {
        getLock();
        try {
            checkAutoFillIndex(index);
            return book().getAutoFiller().getItems(index);
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the AutoFill Items Count.
     *
     * @return AutoFill items count
     */
    public int getAutoFillItemsCount() {
        getLock();
        try {
            return book().getAutoFiller().getSize();
        } finally {
            releaseLock();
        }
    }

    /**
     * Gets the Workbook of the view.
     *
     * @return Workbook Model
     */
    public Workbook getBook() {
        return sheetView.getBook();
    }

    public        Workbook2 getBookModelImpl()                                       { return this; }

    /**
     * Gets the Workbook view info. Controls info such as selected sheet.
     *
     * @return Workbook view information
     */
    public BookWindow getBookViewInfo() {
        getLock();
        try {
            return sheetView.getBookViewInfo();
        } finally {
            releaseLock();
        }
    }


    public void getCellFormat(final ModelBounds  af) {
        getLock();
        try {
            // A CellException is not reported; af is left as filled up to that point.
            af.getCellFormats(action());
        } catch (CellException ignored) {
        } finally {
            releaseLock();
        }
    }


    /**
     * Fills the format object with the formats of a range on the current sheet.
     *
     * @param af      Format object
     * @param row1let Rows 1
     * @param col1let Column 1
     * @param row2let Rows 2
     * @param col2let Column 2
     * @throws CellException Parameters bad
     */
    public void getCellFormat(
            final ModelBounds  af, final int row1let, final int col1let, final int row2let, final int col2let)
            throws CellException {
        getLock();
        try {
            af.getCellFormats(sheetImpl(), row1let, col1let, row2let, col2let);
        } finally {
            releaseLock();
        }
    }


    /**
     * Fills the format object with the formats of a range across sheets.
     *
     * @param af          Format object
     * @param sheetIndex1 Sheet number of the first sheet
     * @param row1let     Rows 1
     * @param col1let     Column 1
     * @param sheetIndex2 Sheet number of the second sheet
     * @param row2let     Rows 2
     * @param col2let     Column 2
     * @throws CellException parameters bad.
     */
    public void getCellFormat(
            final ModelBounds  af,
            final int sheetIndex1, final int row1let, final int col1let,
            final int sheetIndex2, final int row2let, final int col2let)
            throws CellException {
        getLock();
        try {
            af.getCellFormats(this.book(), sheetIndex1, row1let, col1let, sheetIndex2, row2let, col2let);
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the formatting information of the current selection.
     *
     * @return the format, or null if it could not be read
     */
    public ModelBounds getCellFormat() {
        // When the action cannot read the format, null is returned instead of an exception.
        try {
            getLock();
            return new ModelBounds(action());
        } catch (CellException iExc) {
            return null;
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the cell's formatting information for a range of cells.
     *
     * @param sheetIndex1 Sheet number of the first sheet
     * @param row1let     The first row of the range
     * @param col1let     The first column of the range
     * @param sheetIndex2 Sheet number of the second sheet
     * @param row2let     The last row of the range
     * @param col2let     The last column of the range
     * @return Format
     * @throws CellException Invalid arguments
     */
    public ModelBounds getCellFormat(
            final int sheetIndex1, final int row1let, final int col1let,
            final int sheetIndex2, final int row2let, final int col2let)
            throws CellException {
        return this.book().getCellFormat(sheetIndex1, row1let, col1let, sheetIndex2, row2let, col2let);
    }


    /**
     * Returns the cell's formatting information for a range of cells on the current sheet.
     *
     * @param row1 The first row of the range
     * @param col1 The first column of the range
     * @param row2 The last row of the range
     * @param col2 The last column of the range
     * @return Format
     * @throws CellException Invalid arguments
     */
    public ModelBounds getCellFormat(final int row1, final int col1, final int row2, final int col2)
            throws CellException {
        getLock();
        try {
            final int sheetNumber = this.sheet()
                                        .getSheetNumber();
            // The same sheet number is used at both ends, so only the current sheet is read.
            return book().getCellFormat(sheetNumber, row1, col1, sheetNumber, row2, col2);
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the first area of the selection as tabbed text.
     * @return The tabbed text.
     * @throws CellException
     */
    public String getClip()
            throws CellException {
        return clipText(false);
    }

    /**
     * Returns the values of the first area of the selection as tabbed text.
     * @return The tabbed text.
     * @throws CellException
     */
    public String getClipValues()
            throws CellException {
        return clipText(true);
    }


    /**
     * Returns the currently active column.
     */
    public int getCol()
            throws CellException {
        getLock();
        try {
            checkSelectionNotEmpty();
            return this.getActiveCol();
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the outline level of the specified column.
     *
     * @param col Column
     * @return Column Outline level
     * @throws CellException Invalid column argument
     */
    public int getColOutlineLevel(int col)
            throws CellException {
        CellRefUtil.checkCol(col);
        getLock();
        try {
            return sheet().getColOutlineLevel(col);
        } finally {
            releaseLock();
        }
    }

    /**
     * Get the text associated with this column.
     *
     * @param col Column index
     * @return String Text
     * @throws CellException
     */
    public String getColText(int col)
            throws CellException {
        CellRefUtil.checkCol(col);
        getLock();
        try {
            return sheet().getColText(col);
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the column width in the current column width units.
     *
     * @return The column width.
     * @throws CellException Invalid column argument
     */
    public int getColWidth(final int col)
            throws CellException {
        CellRefUtil.checkCol(col);
        getLock();
        try {
            return sheet().getColWidth(col);
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the column width in TWIPS.
     *
     * @return The column width in TWIPS.
     * @throws CellException Invalid column argument
     */
    public int getColWidthTwips(int col)
            throws CellException {
        CellRefUtil.checkCol(col);
        getLock();
        try {
            int width = sheet().getColWidth(col);
            // Widths are kept in twips or in characters, depending on the book. Character widths
            // are converted with charWidthToTwips.
            if (!this.book().isColWidthInTwips()) {
                width = charWidthToTwips(width);
            }
            return width;
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the measurement units used for column width.
     *
     * @return Column width units
     */
    public short getColWidthUnits() {
        getLock();
        try {
            return book().getColWidthUnits();
        } finally {
            releaseLock();
        }
    }

    private RangeRef2[] copyAreas(final Area.Array a) {
        final int n = a.getSize();
        final RangeRef2[] copy = new RangeRef2[n];
        // Only the first n references are copied from the backing array. The RangeRef2 objects
        // themselves are still shared with the selection.
        System.arraycopy(a.getObjects(), 0, copy, 0, n);
        return copy;
    }

    public ConditionalFormat[] getConditionalFormats()
            throws CellException {
        getLock();
        try {
            checkHasSelection();

            return sheet().getConditionalFormats(copyAreas(selection().getAreas()));
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the default column width.
     *
     * @return The default column width.
     */
    public int getDefaultColWidth() {
        getLock();
        try {
            return sheet().getDefaultColWidth();
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the default font name for the entire workbook.
     *
     * @return font name
     */
    public String getDefaultFontName() {
        getLock();
        try {
            return book().getDefaultFont().m_name;
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the default font size for the entire workbook.
     *
     * @return font size
     */
    public int getDefaultFontSize() {
        getLock();
        try {
            return book().getDefaultFont().m_nHeight;
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the default font character set for the entire workbook.
     *
     * @return font character set.
     */
    public int getDefaultFontCharSet() {
        getLock();
        try {
            return book().getDefaultFont().m_iCharSet;
        } finally {
            releaseLock();
        }
    }

    public int getDefaultRowHeight() {
        getLock();
        try {
            return sheet().getDefaultRowHeight();
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the formula of a defined name.
     *
     * @param sDefinedName Defined name
     * @return formula
     * @throws CellException Invalid name
     */
    public String getDefinedName(final String sDefinedName)
            throws CellException {
        getLock();
        try {
            // The formula is rendered relative to the active cell.
            return book().getDefinedName(sDefinedName, getActiveRow(), getActiveCol());
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the defined name at a 1-based index, prefixed with its sheet name for sheet-level names.
     */
    public String getDefinedName(int index)
            throws CellException {
        getLock();
        try {
            // Indexes are 1-based, from 1 to getDefinedNameCount(). A name bound to a sheet is
            // returned as "SheetName!Name". An out-of-range index throws ChartElement after the
            // lock has been released.
            if (index > 0 && index <= book().getDefinedNameCount()) {
                DefinedName dn = this.bookImpl().getDefinedName(index - 1);
                String name = dn.getName();
                Sheet sheet = dn.m_sheet;
                if (sheet != null) {
                    name = sheet.getName() + "!" + name;
                }
                return name;
            }
        } finally {
            releaseLock();
        }
        throw new ChartElement();
    }


    /**
     * Returns the number of defined names in this workbook.
     */
    public int getDefinedNameCount() {
        getLock();
        try {
            return book().getDefinedNameCount();
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the formula of a defined name in the local format.
     *
     * @param sDefinedName Defined name
     * @return formula
     * @throws CellException Invalid defined name
     */
    public String getDefinedNameLocal(final String sDefinedName)
            throws CellException {
        getLock();
        try {
            DefinedName dn = bookImpl().findDefinedName(sDefinedName);
            if (dn != null) {
                // The formula is rendered relative to the active cell; an unknown name gives error
                // 6.
                return dn.getFormula(bookImpl(), getActiveRow(), getActiveCol(),
                                     bookImpl().getGroup().getBasicLocaleInfo());
            } else {
                throw new CellException((short) 6);
            }
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the drawing API object.
     */
    public DrawingModelImpl.API getDrawing() {
        getLock();
        try {
            return getDrawingModelImpl().getAPI();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the editable entry of a cell on the current sheet.
     * @param row1let Row
     * @param col1let Column
     * @return The entry of the cell.
     * @throws CellException if the cell is invalid.
     */
    public String getEntry(final int row1let, final int col1let)
            throws CellException {
        getLock();
        try {
            return entryOf(sheet(), row1let, col1let);
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the editable entry of a cell.
     * @param iSheet Sheet index
     * @param row1let Row
     * @param col1let Column
     * @return The entry of the cell.
     * @throws CellException Invalid cell.
     */
    public String getEntry(final int iSheet, final int row1let, final int col1let)
            throws CellException {
        getLock();
        try {
            Sheet sheet = this.checkSheet(iSheet);
            return this.entryOf(sheet, row1let, col1let);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the editable entry of the range given by a formula.
     * @param sRange The range
     * @return The entry.
     * @throws CellException Invalid range.
     */
    public String getEntry(final String sRange)
            throws CellException {
        getLock();
        try {
            return rangeFromFormula(sRange).getEntry();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the file name set with setFileName.
     * @return the file name, or null
     */
    public String getFileName() {
        return this.fileName;
    }


    /**
     * Returns the first visible number format of the workbook.
     */
    public NumberFormatter getFirstNumberFormat()
            throws CellException {
        return getNextNumberFormat(new NumberFormatter(sheetView));
    }

    /**
     * Returns the first graphic object on the current sheet.
     * @return A graphic object instance.
     */
    public GRObject getFirstObject() {
        getLock();
        try
        {
            return this.sheet().getFirstGRObject();
        }
        finally
        {
            this.releaseLock();
        }
    }


    /**
     * Returns the first fixed column.
     */
    public int getFixedCol() {
        getLock();
        try {
            return sheetViewInfo().getFixedCol1();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the number of fixed columns.
     */
    public int getFixedCols() {
        getLock();
        try {
            return sheetViewInfo().getFixedCols();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the first fixed row.
     */
    public int getFixedRow() {
        getLock();
        try {
            return sheetViewInfo().getFixedRow1();
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the number of fixed rows.
     */
    public int getFixedRows() {
        getLock();
        try {
            return sheetViewInfo().getFixedRows();
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the formatted text of a cell on the current sheet.
     *
     * @param idRow Row
     * @param idCol Column
     */
    public String getFormattedText(final int idRow, final int idCol)
            throws CellException {
        getLock();
        try {
            return formattedTextOf(sheet(), idRow, idCol);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the formatted text of a cell.
     *
     * @param iSheet The sheet index
     * @param idRow Row
     * @param idCol Column
     */
    public String getFormattedText(final int iSheet, final int idRow, final int idCol)
            throws CellException {
        getLock();
        try {
            Sheet sheet = this.checkSheet(iSheet);
            return this.formattedTextOf(sheet, idRow, idCol);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the formula of a cell on the current sheet.
     *
     * @param row1let Row value
     * @param col1let Column value
     * @return The formula text
     * @throws CellException Invalid row or column argument.
     */
    public String getFormula(final int row1let, final int col1let)
            throws CellException {
        getLock();
        try {
            return formulaTextOf(sheet(), row1let, col1let,
                                 this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the formula of a cell.
     *
     * @param iSheet The sheet index
     * @param row1let Row value
     * @param col1let Column value
     * @return The formula text
     * @throws CellException Invalid row or column argument.
     */
    public String getFormula(final int iSheet, final int row1let, final int col1let)
            throws CellException {
        getLock();
        try {
            Sheet sheet = this.checkSheet(iSheet);
            return this.formulaTextOf(sheet, row1let, col1let,
                                      this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the formula of a cell on the current sheet in the local format.
     *
     * @param row1let Row value
     * @param col1let Column value
     * @return The formula text
     * @throws CellException Invalid row or column argument.
     */
    public String getFormulaLocal(final int row1let, final int col1let)
            throws CellException {
        getLock();
        try {
            return formulaTextOf(sheet(), row1let, col1let,
                                  this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the formula of a cell in the local format.
     *
     * @param iSheet The sheet index
     * @param row1let Row value
     * @param col1let Column value
     * @return The formula text
     * @throws CellException Invalid row or column argument.
     */
    public String getFormulaLocal(final int iSheet, final int row1let, final int col1let)
            throws CellException {
        getLock();
        try {
            Sheet sheet = this.checkSheet(iSheet);
            return this.formulaTextOf(sheet, row1let, col1let,
                                      this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the name of the group.
     *
     * @return The name of the group.
     */
    public String getGroup() {
        getLock();
        try {
            return book().getGroupName();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the height of the column header.
     */
    public int getHeaderHeight() {
        getLock();
        try {
            return sheet().getHeaderHeight();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the width of the row header.
     */
    public int getHeaderWidth() {
        getLock();
        try {
            return sheet().getHeaderWidth();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * For circular reference processing, gets the maximum number of iterations.
     */
    public int getIterationMax() {
        getLock();
        try {
            return book().getIterationMax();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * For circular reference processing, gets the maximum change above which iteration will continue.
     */
    public double getIterationMaxChange() {
        getLock();
        try {
            return book().getIterationMaxChange();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the last column of the current sheet.
     */
    public int getLastCol() {
        getLock();
        try {
            return sheet().getLastCol();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the last column in the specified row.
     * @param row The row
     * @return The last column in the row.
     * @throws CellException Invalid row arguments
     */
    public int getLastColForRow(int row)
            throws CellException {
        CellRefUtil.checkRow(row);
        getLock();
        try {
            return sheet().getLastColForRow(row);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the last row of the current sheet.
     */
    public int getLastRow() {
        getLock();
        try {
            return sheet().getLastRow();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the first visible column.
     */
    public int getLeftCol()
            throws CellException {
        getLock();
        try {
            return sheetView.getLeftCol();
        } finally {
            releaseLock();
        }
    }


    /**
     * Takes the re-entrant lock of the view, so that the model does not change in another thread
     * while this thread reads or changes it.
     *
     * @see #releaseLock
     */
    public void getLock() {
        // Every getLock must be matched by exactly one releaseLock, which is why the methods
        // release in a finally block. Because the lock is re-entrant, a public method may call
        // others while holding it.
        sheetView.getLock();
    }


    /**
     * Returns the maximum column boundary of the current view.
     */
    public int getMaxCol() {
        getLock();
        try {
            return this.sheetViewInfo().getMaxCol();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the maximum row boundary of the current view.
     */
    public int getMaxRow() {
        getLock();
        try {
            return this.sheetViewInfo().getMaxRow();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the minimum column boundary of the current view.
     */
    public int getMinCol() {
        getLock();
        try {
            return this.sheetViewInfo().getMinCol();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the minimum row boundary of the current view.
     */
    public int getMinRow() {
        getLock();
        try {
            return this.sheetViewInfo().getMinRow();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the editing mode; 0 when not in a drawing mode.
     */
    public short getMode() {
        getLock();
        try {
            if (!hasDrawing()
                    || !this.getDrawingModelImpl().isDrawingMode())
            {
                return 0;
            } else
            {
                // The drawing shape is mapped back to a mode: shape 0 gives 2, 1 gives 3, 2 gives
                // 1, and 3 gives 6, the inverse of setMode. Any other shape leaves the switch, and
                // 0 is returned after the lock is released.
                switch (this.getDrawingModelImpl().getDrawingModeShape()) {
                    case 0:
                        return 2;
                    case 1:
                        return 3;
                    case 2:
                        return 1;
                    case 3:
                        return 6;
                }
            }
        } finally {
            releaseLock();
        }
        return 0;
    }


    /**
     * Returns the next column page break
     *
     * @param col Start looking from this column.
     * @return the next column page break
     * @throws CellException Invalid column
     */
    public int getNextColPageBreak(int col)
            throws CellException {
        CellRefUtil.checkCol(col);
        getLock();
        try {
            return printInfo().getColBreaks().getNextBreak(col);
        } finally {
            releaseLock();
        }
    }


    /**
     * Moves the formatter to the next visible number format.
     *
     * @param formatter Formatter object.
     * @return the formatter, or <code>null</code> if none is left.
     */
    public NumberFormatter getNextNumberFormat(NumberFormatter formatter)
            throws CellException {
        // The index is advanced before each test, so the call always moves past the current
        // format, and hidden formats are skipped. The same formatter object is returned. When no
        // format is left, the result is null and m_nIndex stays at the format count.
        while (++formatter.m_nIndex < bookImpl().getValueFormatCount()) {
            ValueFormat vf = bookImpl().getValueFormat(formatter.m_nIndex);
            if (!bookImpl().getValueFormat(formatter.m_nIndex).isHidden()) {
                formatter.m_eType = vf.getType();
                return formatter;
            }
        }
        return null;
    }


    /**
     * Returns the next row page break
     *
     * @param row Start looking from this row.
     * @return the next row page break
     * @throws CellException Invalid row
     */
    public int getNextRowPageBreak(int row)
            throws CellException {
        CellRefUtil.checkRow(row);
        getLock();
        try {
            return printInfo().getRowBreaks().getNextBreak(row);
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns the number of a cell.
     *
     * @param sheetIndex The sheet index
     * @param row        Row value
     * @param col        Column value
     * @return number
     * @throws CellException Invalid arguments
     */
    public double getNumber(final int sheetIndex, final int row, final int col)
            throws CellException {
        CellRefUtil.checkRowAndCol(row, col);
        getLock();
        try {
            return checkSheet(sheetIndex).getNumber(row, col, true);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the number of a cell on the current sheet.
     *
     * @param row Row value
     * @param col Column value
     * @return number
     * @throws CellException Invalid arguments
     */
    public double getNumber(final int row, final int col)
            throws CellException {
        CellRefUtil.checkRowAndCol(row, col);
        getLock();
        try {
            return sheetImpl().getNumber(row, col, true);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the number of the currently active cell.
     *
     * @return number
     * @throws CellException There's no selection.
     */
    public double getNumber()
            throws CellException {
        getLock();
        try {
            checkSelectionNotEmpty();
            return sheetImpl().getNumber(this.getActiveRow(), this.getActiveCol(), true);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the number of sheets.
     */
    public int getNumSheets() {
        getLock();
        try {
            return book().getSheetCount();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the graphic object with the given name from the current sheet.
     * @param name Name of the object to retrieve.
     */
    public GRObject getObject(String name)
    {
        getLock();
        try
        {
            return sheet().getGRObject(name);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the graphic object at the specified index from the current sheet.
     * @param index Index
     */
    public GRObject getObject(int index)
    {
        getLock();
        try
        {
            return sheet().getGRObject(index);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Not supported; always returns 0.
     */
    public short getPolyEditMode()
    {
        // The lock is taken and released without a try block, because nothing between the two
        // calls can throw.
        getLock();
        int mode = 0;
        releaseLock();
        return (short) mode;
    }



    /**
     * Gets the print area for the current sheet.
     *
     * @throws CellException
     */
    public String getPrintArea()
            throws CellException {
        getLock();
        try {
            return bookImpl().getPrintArea(sheetImpl(),
                                           this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the print area for the current sheet in the local format.
     *
     * @throws CellException
     */
    public String getPrintAreaLocal()
            throws CellException {
        getLock();
        try {
            return bookImpl().getPrintArea(sheetImpl(),
                                           this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the bottom margin for printing.
     */
    public double getPrintBottomMargin() {
        getLock();
        try {
            return printInfo().getBottomMargin();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the footer for printing.
     */
    public String getPrintFooter() {
        getLock();
        try {
            return printInfo().getFooter();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the footer margin for printing.
     */
    public double getPrintFooterMargin() {
        getLock();
        try {
            return printInfo().getFooterMargin();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the header for printing.
     */
    public String getPrintHeader() {
        getLock();
        try {
            return printInfo().getHeader();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the header margin for printing.
     */
    public double getPrintHeaderMargin() {
        getLock();
        try {
            return printInfo().getHeaderMargin();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the left margin for printing.
     */
    public double getPrintLeftMargin() {
        getLock();
        try {
            return printInfo().getLeftMargin();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the paper size for printing.
     */
    public short getPrintPaperSize() {
        getLock();
        try {
            return printInfo().getPaperSize();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the right margin for printing.
     */
    public double getPrintRightMargin() {
        getLock();
        try {
            return printInfo().getRightMargin();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the print scale.
     */
    public int getPrintScale() {
        getLock();
        try {
            return printInfo().getScale();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets how many horizontal pages to fit the print onto.
     */
    public int getPrintScaleFitHPages() {
        getLock();
        try {
            return printInfo().getFitWidth();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets how many vertical pages to fit the print onto.
     */
    public int getPrintScaleFitVPages() {
        getLock();
        try {
            return printInfo().getFitHeight();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the page number to start printing from.
     */
    public int getPrintStartPageNumber() {
        getLock();
        try {
            return printInfo().getStartPageNumber();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the page number to start printing from.
     *
     * @param p Page number
     * @throws CellException
     */
    public void setPrintStartPageNumber(int p)
            throws CellException {
        getLock();
        try {
            printInfo().setStartPageNumber(p);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the print titles for the current sheet.
     *
     * @throws CellException
     */
    public String getPrintTitles()
            throws CellException {
        getLock();
        try {
            return bookImpl().getPrintTitles(sheetImpl(),
                                             this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the print titles for the current sheet in the local format.
     *
     * @throws CellException
     */
    public String getPrintTitlesLocal()
            throws CellException {
        getLock();
        try {
            return bookImpl().getPrintTitles(sheetImpl(),
                                             this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the top margin for printing.
     */
    public double getPrintTopMargin() {
        getLock();
        try {
            return printInfo().getTopMargin();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the currently active row.
     */
    public int getRow()
            throws CellException {
        getLock();
        try {
            checkSelectionNotEmpty();
            return this.getActiveRow();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the height of the specified row.
     *
     * @param row The row
     * @return The row height.
     * @throws CellException Invalid row arguments
     */
    public int getRowHeight(int row)
            throws CellException {
        CellRefUtil.checkRow(row);
        getLock();
        try {
            final Sheet sheet = sheetImpl();
            // For rows inside the sheet's cached window, the active pane's painter is fetched
            // first; its result is not used.
            if (row >= sheet.m_firstCachedRow && row <= sheet.m_lastCachedRow) {
                sheetView.getPainter(sheetView.getActivePane(), 40);
            }
            return sheet().getRowHeight(row);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the outline level of the specified row.
     *
     * @param row Row
     * @return Row outline level
     * @throws CellException Invalid row argument
     */
    public int getRowOutlineLevel(int row)
            throws CellException {
        CellRefUtil.checkRow(row);
        getLock();
        try {
            return sheet().getRowOutlineLevel(row);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the text for the row.
     *
     * @param row Row
     * @return Row text
     * @throws CellException Invalid row argument
     */
    public String getRowText(int row)
            throws CellException {
        CellRefUtil.checkRow(row);
        getLock();
        try {
            return sheet().getRowText(row);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets a selected graphic object.
     *
     * @param counter Index among the selected shapes.
     * @return Selected GR object.
     * @throws CellException No such selected object
     */
    public GRObject getSelectedObject(int counter)
            throws CellException {
        getLock();
        try {
            ShapeBase shape = shapeSelection().getSelection(counter);
            // When no shape is selected at counter, error 38 is raised.
            if (shape == null) {
                throw new CellException((short) 38);
            }
            return shape.m_cd.getGRObject();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the number of graphic objects currently selected.
     */
    public int getSelectedObjectCount() {
        getLock();
        try {
            return getDrawingModelImpl().m_view.getSelection().getSelectionCount();
        } finally {
            this.releaseLock();
        }
    }


    public RangeImpl getSelectedRangeImpl() {
        return getSelectedRangeImpl(null);
    }

    /**
     * Returns a range set to the current selection.
     *
     * @param rangeRef If not null, then this range will be set to the selected range.
     * @return the range
     */
    public RangeImpl getSelectedRangeImpl(final RangeImpl rangeRef) {
        getLock();
        try {
            RangeImpl rng;
            if (rangeRef != null) {
                rng = rangeRef;
            } else {
                rng = new RangeImpl(sheetView.getGroup());
            }
            // A range supplied by the caller loses its old content. It is refilled from the view's
            // selection and attached to the view.
            rng.clear();
            rng.copy(sheetView.getSelection(), this.getBook().getNullCopyInfo());
            sheetView.attachRange(rng);
            return rng;
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the specified selection area.
     * @param iRng The index of the area.
     * @return The selection area as a range reference.
     * @throws CellException Invalid range index
     */
    public RangeRef getSelection(final int iRng)
            throws CellException {
        getLock();
        try {
            Selection vSel = this.selection();
            // Valid area indexes run from 0 to count - 1.
            if ((iRng < 0) || (iRng >= vSel.getAreaCount())) {
                throw new ChartElement();
            }
            return new RangeRef(vSel.getAreaConst(iRng), sheetView.getSheet());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets a string representing the selection area.
     */
    public String getSelection() {
        getLock();
        try {
            return this.selection().areasToText(
                        bookImpl().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant)).toString();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the number of selected areas.
     */
    public int getSelectionCount() {
        getLock();
        try {
            return this.selection().getAreaCount();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets a string representing the selection area in local format.
     */
    public String getSelectionLocal() {
        getLock();
        try {
            return this.selection().areasToText(
                        bookImpl().getGroup().getBasicLocaleInfo()).toString();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the end column of the first selected area.
     */
    public int getSelEndCol()
            throws CellException {
        getLock();
        try {
            checkHasSelection();
            return this.selection().getAreaConst(0).getCol2();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the end row of the first selected area.
     */
    public int getSelEndRow()
            throws CellException {
        getLock();
        try {
            checkHasSelection();
            return this.selection().getAreaConst(0).getRow2();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the starting column of the first selected area.
     */
    public int getSelStartCol()
            throws CellException {
        getLock();
        try {
            checkHasSelection();
            return this.selection().getAreaConst(0).getCol1();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the starting row of the first selected area.
     */
    public int getSelStartRow()
            throws CellException {
        getLock();
        try {
            checkHasSelection();
            return this.selection().getAreaConst(0).getRow1();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the sheet number of the current sheet.
     */
    public int getSheet() {
        getLock();
        try {
            return this.sheet().getSheetNumber();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the sheet name given the sheet number.
     * @param iSheet Sheet number.
     * @return The sheet name
     * @throws CellException The sheet is invalid.
     */
    public String getSheetName(int iSheet)
            throws CellException {
        getLock();
        try {
            return checkSheet(iSheet).getName();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the sheet view info, which controls info such as fixed rows/cols.
     *
     * @return View information
     */
    public SheetViewInfo getSheetViewInfo() {
        getLock();
        try {
            return sheetView.getSheetViewInfo();
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the horizontal scroll bar setting.
     */
    public short getShowHScrollBar() {
        getLock();
        try {
            return sheetViewInfo().getShowHScrollbar();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the show selections setting.
     */
    public short getShowSelections() {
        getLock();
        try {
            return sheetViewInfo().getShowSelections();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the show tabs setting.
     */
    public short getShowTabs() {
        getLock();
        try {
            return bookWindow().getShowTabs();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the vertical scroll bar setting.
     */
    public short getShowVScrollBar() {
        getLock();
        try {
            return sheetViewInfo().getShowVScrollbar();
        } finally {
            this.releaseLock();
        }
    }


    /**
     Gets the spreadsheet controller for this spreadsheet document.

     @return core controller
     */
    public SheetController getSSController() {
        return viewController;
    }


    /**
     Gets the spreadsheet view for this spreadsheet document.

     @return spreadsheet view
     */
    public SheetView getSSView() {
        return sheetView;
    }

    /**
     * Returns the text of a range of the current sheet, with tabs between the columns.
     *
     * @return the tabbed text
     * @throws CellException Invalid range.
     */
    public String getTabbedText(int row1, int col1, int row2, int col2, boolean includeFormlas)
            throws CellException {
        getLock();
        try {
            CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);
            // The book is recalculated first, so the text shows current values.
            book().checkRecalc();
            return sheetImpl().getClipText(row1, col1, row2, col2, includeFormlas);
        } finally {
            this.releaseLock();
        }
    }



    /**
     * Returns the text of a cell on the current sheet.
     *
     * @param row Row
     * @param col Column
     * @return The cell text
     * @throws CellException Invalid row and column args.
     */
    public String getText(int row, int col)
            throws CellException {
        CellRefUtil.checkRowAndCol(row, col);
        getLock();
        try {
            FormatBuffer sb = getAPICharBuffer();
            sheetImpl().getText(row, col, true, sb);
            return sb.toString();
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the text of a cell.
     *
     * @param sheetIndex The sheet index.
     * @param row Row
     * @param col Column
     * @return The cell text
     * @throws CellException Invalid arguments.
     */
    public String getText(final int sheetIndex, final int row, final int col)
            throws CellException {
        CellRefUtil.checkRowAndCol(row, col);
        getLock();
        try {
            FormatBuffer sb = getAPICharBuffer();
            this.checkSheet(sheetIndex)
                .getText(row, col, true, sb);
            return sb.toString();
        } finally {
            releaseLock();
        }
    }

    /**
     * Gets the top left text of the sheet.
     *
     * @return The top left text or null if not set.
     */
    public String getTopLeftText() {
        getLock();
        try {
            return sheet().getTopLeftText();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the top visible row.
     *
     * @throws CellException
     */
    public int getTopRow()
            throws CellException {
        getLock();
        try {
            return sheetView.getTopRow();
        } finally {
            releaseLock();
        }
    }


    /**
     * Gets the data type of a cell.
     *
     * @param iSheet The sheet index.
     * @param row Row
     * @param col Column
     * @return The cell data type
     * @throws CellException
     */
    public short getType(final int iSheet, final int row, final int col)
            throws CellException {
        getLock();
        try {
            return this.checkSheet(iSheet).getType(row, col);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the data type of the active cell.
     */
    public short getType()
            throws CellException {
        getLock();
        try {
            checkSelectionNotEmpty();
            return sheet().getType(this.getActiveRow(), this.getActiveCol());
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the data type of a cell on the current sheet.
     * @param row Row number
     * @param col Column number
     * @throws CellException
     */
    public short getType(final int row, final int col)
            throws CellException {
        CellRefUtil.checkRowAndCol(row, col);
        getLock();
        try {
            return sheet().getType(row, col);
        } finally {
            releaseLock();
        }
    }

    /**
     * Gets the view's scale percent.
     */
    public int getViewScale() {
        getLock();
        try {
            return sheetViewInfo().getScale();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Gets the name of the workbook.
     */
    public String getWorkbookName() {
        getLock();
        try {
            return this.book().getName();
        } finally {
            this.releaseLock();
        }
    }

    public boolean hasDrawing() {
        getLock();
        try {
            // This checks the book's drawing group, not whether a drawing model has been created.
            return getSSView().getBook().hasDrawingGroup();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Makes an empty workbook.
     * @throws CellException
     * @throws OutOfMemoryError
     */
    public void initWorkbook()
        throws CellException, OutOfMemoryError
    {
        getLock();
        try
        {
            book().reset();
            book().initBook();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Inserts a range of cells.
     * @param rngRowFst First row
     * @param rngColFst First column
     * @param rngRowLst Last row
     * @param rngColLst Last column
     * @param nShiftType Shift type
     * @throws CellException
     */
    public void insertRange(int rngRowFst, int rngColFst, int rngRowLst, int rngColLst, short nShiftType)
        throws CellException
    {
        CellRefUtil.checkRowsAndCols(rngRowFst, rngColFst, rngRowLst, rngColLst);
        // This masks 0x30 as editInsert does: only the low bits are validated, and the full value
        // is passed on.
        CellRefUtil.checkShiftType((short)(nShiftType & ~0x30));
        getLock();
        try
        {
            action().insertRange(rngRowFst, rngColFst, rngRowLst, rngColLst, nShiftType);
        }
        catch (RuntimeException e)
        {
            throw new CellException(e);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Inserts sheets at the given sheet index.
     *
     * @param sheetIndex Index of 1st sheet
     * @param count      Number of sheets to be inserted
     * @throws CellException Invalid arguments
     */
    public void insertSheets(final int sheetIndex, final int count)
            throws CellException {
        getLock();
        try {
            book().checkProhibited(Integer.MIN_VALUE);
            book().insertSheets(sheetIndex, count);
            // The sheet now at sheetIndex becomes current.
            setSheet(sheetIndex);
        } finally {
            releaseLock();
        }
    }


    public boolean isAllowArrows() {
        getLock();
        try {
            return sheetViewInfo().isAllowArrows();
        } finally {
            this.releaseLock();
        }
    }


    public boolean isAllowAutoFill() {
        getLock();
        try {
            return sheetViewInfo().isAllowAutoFill();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowCellTextDlg() {
        getLock();
        try {
            return sheetViewInfo().isAllowCellTextDlg();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowDelete() {
        getLock();
        try {
            return sheetViewInfo().isAllowDelete();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowEditHeaders() {
        getLock();
        try {
            return sheetViewInfo().isAllowEditHeaders();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowFillRange() {
        getLock();
        try {
            return sheetViewInfo().isAllowFillRange();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowFormulas() {
        getLock();
        try {
            return sheetViewInfo().isAllowFormulas();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowInCellEditing() {
        getLock();
        try {
            return sheetViewInfo().isAllowInCellEditing();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowMoveRange() {
        getLock();
        try {
            return sheetViewInfo().isAllowMoveRange();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowObjSelections() {
        getLock();
        try {
            return sheetViewInfo().isAllowObjectSelections();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowResize() {
        getLock();
        try {
            return sheetViewInfo().isAllowResize();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowSelections() {
        getLock();
        try {
            return sheetViewInfo().isAllowSelections();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowShortcutMenus() {
        getLock();
        try {
            return bookWindow().isAllowShortcutMenus();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAllowTabs() {
        getLock();
        try {
            return sheetViewInfo().isAllowTabs();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isAutoRecalc() {
        getLock();
        try {
            return book().isAutoRecalc();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isBorder() {
        getLock();
        try {
            return bookWindow().isBorder();
        } finally {
            this.releaseLock();
        }
    }


    public boolean isColHeaderSelected() {
        getLock();
        try {
            return selection().isColHeaderSelected();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Determines if the column is hidden.
     *
     * @param startCol column
     * @return TRUE if the column is hidden.
     */
    public boolean isColHidden(int startCol)
            throws CellException {
        CellRefUtil.checkCol(startCol);
        getLock();
        try {
            return sheetImpl().isColHidden(startCol);
        } finally {
            this.releaseLock();
        }
    }


    public boolean isColSummaryBeforeDetail() {
        getLock();
        try {
            return sheetImpl().m_colInfo.m_summaryBeforeDetail;
        } finally {
            this.releaseLock();
        }
    }


    public boolean isDefaultRowHeightAutomatic() {
        getLock();
        try {
            return sheetImpl().isDefaultRowHeightAutomatic();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns whether the current sheet is protected.
     */
    public boolean isEnableProtection() {
        getLock();
        try {
            return sheet().isProtected();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Returns whether the specified sheet is protected.
     *
     * @param iSheet The sheet index.
     * @throws ChartElement Invalid sheet index
     */
    public boolean isSheetProtected(int iSheet)
            throws ChartElement {
        getLock();
        try {
            return checkSheet(iSheet).isProtected();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isEnterMovesDown() {
        getLock();
        try {
            return sheetViewInfo().isEnterMovesDown();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isFormatPaintMode()
    {
        getLock();
        try
        {
            return controller().isFormatPaintMode();
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isIterationEnabled() {
        getLock();
        try {
            return book().isIterationEnabled();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Returns the boolean value of a cell on the current sheet.
     *
     * @param row Row
     * @param col Column
     * @throws CellException Invalid row or column arguments.
     */
    public boolean isLogical(int row, int col)
            throws CellException {
        CellRefUtil.checkRowAndCol(row, col);
        getLock();
        try {
            return sheetImpl().getLogical(row, col, true);
        } finally {
            releaseLock();
        }
    }


    /**
     * Returns the boolean value of a cell.
     *
     * @param sheetIndex The sheet index.
     * @param rowIndex Row
     * @param colIndex Column
     * @throws CellException
     */
    public boolean isLogical(final int sheetIndex, final int rowIndex, final int colIndex)
            throws CellException {
        getLock();
        try {
            // sheetForCell validates the sheet, row and column before the value is read.
            return this.sheetForCell(sheetIndex, rowIndex, colIndex)
                       .getLogical(rowIndex, colIndex, true);
        } finally {
            releaseLock();
        }
    }


    public boolean isPrecisionAsDisplayed() {
        this.getLock();
        try {
            return book().isPrecisionAsDisplayed();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintAutoPageNumbering() {
        getLock();
        try {
            return printInfo().isAutoPageNumbering();
        } finally {
            this.releaseLock();
        }
    }

    public void setPrintAutoPageNumbering(boolean b) {
        getLock();
        try {
            printInfo().setAutoPageNumbering(b);
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintColHeading() {
        getLock();
        try {
            return printInfo().isShowColHeading();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintGridLines() {
        getLock();
        try {
            return printInfo().isShowGridLines();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintHCenter() {
        getLock();
        try {
            return printInfo().isHCenter();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintLandscape() {
        getLock();
        try {
            return printInfo().isLandscape();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintLeftToRight() {
        getLock();
        try {
            return printInfo().isLeftToRight();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintNoColor() {
        getLock();
        try {
            return printInfo().isNoColor();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintRowHeading() {
        getLock();
        try {
            return printInfo().isShowRowHeading();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintScaleFitToPage() {
        getLock();
        try {
            return printInfo().isFitToPage();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isPrintVCenter() {
        getLock();
        try {
            return  printInfo().isVCenter();
        } finally {
            this.releaseLock();
        }
    }


    public boolean isRepaint() {
        getLock();
        try {
            return sheetView.isRepaint();
        } finally {
            this.releaseLock();
        }
    }


    public boolean isRowHeaderSelected() {
        getLock();
        try {
            return selection().isRowHeaderSelected();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isRowHeightAutomatic(int row)
            throws CellException {
        CellRefUtil.checkRow(row);
        getLock();
        try {
            return sheetImpl().isRowHeightAutomatic(row);
        } finally {
            releaseLock();
        }
    }

    public boolean isRowHidden(int row)
            throws CellException {
        CellRefUtil.checkRow(row);
        getLock();
        try {
            return sheetImpl().isRowHidden(row);
        } finally {
            this.releaseLock();
        }
    }


    public boolean isRowMode() {
        getLock();
        try {
            return sheetViewInfo().isRowMode();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isRowSummaryBeforeDetail() {
        getLock();
        try {
            return sheetImpl().m_rowInfo.m_summaryBeforeDetail;
        } finally {
            this.releaseLock();
        }
    }

    public boolean isScrollToLastRC() {
        getLock();
        try {
            return bookWindow().isScrollToLastRC();
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Determines whether a sheet is selected.
     *
     * @param sheet Sheet number
     * @throws CellException bad sheet index
     */
    public boolean isSheetSelected(int sheet)
            throws CellException {
        getLock();
        try {
            checkSheet(sheet);
            return bookWindow().isSheetSelected(sheet);
        } finally {
            this.releaseLock();
        }
    }

    public boolean isShowColHeading() {
        getLock();
        try {
            return sheetViewInfo().isShowColHeading();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isShowEditBar() {
        getLock();
        try {
            return bookWindow().isShowEditBar();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isShowEditBarCellRef() {
        getLock();
        try {
            return bookWindow().isShowEditBarCellRef();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isShowFormulas() {
        getLock();
        try {
            return sheetViewInfo().isShowFormulas();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isShowGridLines() {
        getLock();
        try {
            return sheetViewInfo().isShowGridLines();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isShowRowHeading() {
        getLock();
        try {
            return sheetViewInfo().isShowRowHeading();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isShowTypeMarkers() {
        getLock();
        try {
            return bookWindow().isShowTypeMarkers();
        } finally {
            this.releaseLock();
        }
    }

    public boolean isShowZeroValues() {
        this.getLock();
        try {
            return sheetViewInfo().isShowZeroValues();
        } finally {
            this.releaseLock();
        }
    }


    public boolean isTopLeftHeaderSelected() {
        getLock();
        try {
            return selection().isTopLeftHeaderSelected();
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Moves a range by the given offsets.
     * @param rangeRow1 First row
     * @param rangeCol1 First column
     * @param rangeRow2 Last row
     * @param rangeCol2 Last column
     * @param offsetRow Row offset
     * @param offsetCol Column offset
     * @throws CellException If an offset pushes the range outside the sheet.
     */
    public void moveRange(int rangeRow1, int rangeCol1, int rangeRow2, int rangeCol2,
                          int offsetRow, int offsetCol)
            throws CellException {
        CellRefUtil.checkRowsAndCols(rangeRow1, rangeCol1, rangeRow2, rangeCol2);

        // The moved range is checked before the lock. Rows must stay within 0 to 1048575 and
        // columns within 0 to 16383. For example, rows 10 to 20 moved by -11 would start at row -1
        // and throw ChartElement.
        if (rangeRow1 + offsetRow < 0 ||
                rangeRow2 + offsetRow > RangeRef2.MAX_ROW ||
                rangeCol1 + offsetCol < 0 ||
                rangeCol2 + offsetCol > RangeRef2.MAX_COL) {
            throw new ChartElement();
        }

        getLock();
        try {
            action().moveRange(rangeRow1, rangeCol1, rangeRow2, rangeCol2,
                               offsetRow, offsetCol, false, false, 0);
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }


    /**
     * Moves a chart to a new or other sheet.
     *
     * @param chart      Chart to move.
     * @param sheetIndex Target sheet when not moving to a new sheet
     * @param newSheet   true if to be moved into a new chart sheet
     * @param sheetName  If newSheet == true this will be the new sheet's name
     * @throws CellException .
     */
    public void setChartLocation(ChartObject chart, int sheetIndex, boolean newSheet, String sheetName)
            throws CellException {
        ChartObject chartNew;

        Sheet sheetOld = chart.m_sheet;
        // There are four cases. A chart sheet sent to a new sheet is only renamed. A chart sheet
        // moved to another sheet has its old chart sheet deleted. A chart moved from a worksheet
        // to a new sheet gets a chart sheet inserted at the current index. A chart moved from a
        // worksheet to another sheet gets the default anchor.
        if (sheetOld.isChartSheet()) {
            if (newSheet) {
                sheetOld.setName(sheetName);
            } else {
                chartNew = relocateChart(chart, sheetIndex);
                // a chart sheet's chart "moved" to its own sheet stays where it is
                if (chartNew != null) {
                    this.deleteSheets(sheetOld.getSheetNumber(), 1);
                    chartNew.setClientAnchor(sheetView.getDefaultFCChartClientAnchor());
                }
            }
        } else {
            if (newSheet) {
                int si = this.getSheet();
                this.insertSheets(si, 1);
                // The sheet just inserted at si is the one turned into a chart sheet.
                Sheet sheet = sheetOld.m_book.getSheetImpl(si);
                sheet.initChartSheet();

                chartNew = relocateChart(chart, si);
                sheet.setName(sheetName);
                chartNew.initChartSheet();
            } else {
                chartNew = relocateChart(chart, sheetIndex);
                if (chartNew != null) {
                    chartNew.setClientAnchor(
                            sheetView.getDefaultFCChartClientAnchor());
                }
            }
        }
        // The undo history is cleared after every call, even a plain rename.
        controller().getUndoAdapter().clearUndoableEdits();
    }

    /**
     * Copies the chart to the given sheet, deletes the original and returns the copy;
     * null when the chart is already on that sheet.
     */
    private ChartObject relocateChart(ChartObject chart, int sheetIndex)
            throws CellException {
        ChartObject chartNew;
        Sheet sheetOld = chart.m_sheet;
        // When the chart is already on the target sheet, nothing is copied, null is returned, and
        // the view stays where it is.
        if (sheetIndex != sheetOld.m_sheetIndex) {
            Sheet sheetNew = checkSheet(sheetIndex);
            ShapeContainer dw = sheetNew.getDrawingImpl();
            chartNew = new ChartObject(sheetNew, dw.getPatriarchGroupShape());
            // The copy is made and added to the target drawing before the original is deleted. The
            // original is deleted only when m_cd is set.
            chartNew.copy(chart, CellRefUtil.getCopyInfoForDrawing(sheetOld, sheetNew));
            dw.addShape(chartNew);

            if (chart.m_cd != null) {
                chart.delete();
            }
            // The target sheet becomes the current one.
            setSheet(sheetIndex);
            return chartNew;
        }
        return null;
    }

    /**
     * Brings the selected shapes to the front.
     */
    public void objectBringToFront() {
        getLock();
        try {
            // Nothing happens when the book has no drawing group, and a CellException from the
            // drawing is ignored.
            if (this.hasDrawing()) {
                this.getDrawing().getSelectedShapes().bringToFront();
            }
        } catch (CellException ignored) {
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Converts the object position (in points) to pixels.
     *
     * @param left   points
     * @param top    points
     * @param right  points
     * @param bottom points
     * @param pixels Receives the pixel values
     * @return Position flags
     * @throws CellException parameters inappropriate
     */
    public short objectPosToPixels(
            final double left, final double top, final double right, final double bottom, final Rectangle pixels)
            throws CellException {
        getLock();
        try {
            Margins pixs = new Margins();
            // The margins are copied into the rectangle as x, y, width and height, and the
            // returned flags are cast to short.
            final int flgs = sheetView.objectPosToPixels(left, top, right, bottom, pixs);
            pixels.setBounds(
                    pixs.left, pixs.top,
                    pixs.getWidth(), pixs.getHeight()
            );
            return (short)flgs;
        } finally {
            releaseLock();
        }
    }


    /**
     * Converts the object position (in points) to TWIPS.
     *
     * @param left   points
     * @param top    points
     * @param right  points
     * @param bottom points
     * @param twips  Receives the TWIPS values
     * @return Position flags
     * @throws CellException parameters inappropriate
     */
    public short objectPosToTwips(
            final double left, final double top, final double right, final double bottom, final Rectangle twips)
            throws CellException {
        getLock();
        try {
            Margins margins = new Margins();
            final int flags = sheetView.objectPosToTwips(left, top, right, bottom, margins);
            twips.setBounds(
                    margins.left, margins.top,
                    margins.getWidth(), margins.getHeight()
            );
            return (short)flags;
        } finally {
            releaseLock();
        }
    }


    /**
     * Sends the selected shapes to the back.
     */
    public void objectSendToBack() {
        getLock();
        try {
            // Nothing happens when the book has no drawing group, and a CellException from the
            // drawing is ignored.
            if (this.hasDrawing()) {
                this.getDrawing().getSelectedShapes().sendToBack();
            }
        } catch (CellException ignored) {
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Converts a range to pixel values.
     *
     * @param rangeRow1 First row
     * @param rangeCol1 First column
     * @param rangeRow2 Last row
     * @param rangeCol2 Last column
     * @param pixels    Receives the pixel values
     * @return Position flags
     * @throws CellException If the rows and columns are invalid.
     */
    public short rangeToPixels(
            final int rangeRow1, final int rangeCol1, final int rangeRow2, final int rangeCol2, final Rectangle pixels)
            throws CellException {
        getLock();
        try {
            Margins pixs = new Margins();
            final int flgs = sheetView.rangeToPixels(rangeRow1, rangeCol1, rangeRow2, rangeCol2, pixs);
            pixels.setBounds(
                    pixs.left, pixs.top,
                    pixs.getWidth(), pixs.getHeight()
            );
            return (short)flgs;
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Converts a range to twips values.
     *
     * @param rangeRow1 First row
     * @param rangeCol1 First column
     * @param rangeRow2 Last row
     * @param rangeCol2 Last column
     * @param twips     Receives the twips values
     * @return Position flags
     * @throws CellException If the rows and columns are invalid.
     */
    public short rangeToTwips(
            final int rangeRow1, final int rangeCol1, final int rangeRow2, final int rangeCol2, final Rectangle twips)
            throws CellException {
        getLock();
        try {
            Margins margins = new Margins();
            final int flags = sheetView.rangeToTwips(rangeRow1, rangeCol1, rangeRow2, rangeCol2, margins);
            twips.setBounds(
                    margins.left, margins.top,
                    margins.getWidth(), margins.getHeight()
            );
            return (short)flags;
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Reads a document from a stream.
     *
     * @param is the stream with the document.
     * @return The file type read.
     * @throws IOException not a recognized format.
     */
    public short read(InputStream is) throws IOException, CellException {
        getLock();
        try {
            return book().read(is);
        } finally {
            releaseLock();
        }
    }


    /**
     * Reads a document from a stream with read options.
     *
     * @param is      the stream with the document.
     * @param options read options
     * @return Read results
     */
    public FileOptions read(final InputStream is, final ReadOptions options)
           throws IOException, CellException {
       // No locator is given for the document.
       return read(is, null, options);
    }

    /**
     * Reads a document from a stream with read options.
     *
     * @param is      the stream with the document.
     * @param locator optional locator for the same document
     * @param options read options
     * @return Read results
     */
    public FileOptions read(final InputStream is, final ResourceLocator locator, final ReadOptions options)
           throws IOException, CellException
    {
        this.getLock();
        try
        {
            return book().read(is, locator, options);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reads a document from a file, or from a URL for http:, https: and file: names.
     *
     * @param file file name or URL
     * @return The file type read.
     * @throws IOException not a recognized format.
     */
    public short read(String file) throws IOException, CellException {
        getLock();
        try {
            // The prefixes are matched with startsWith, so they are case sensitive. A name
            // starting with "HTTP:" is read as a file path, and so is one starting with "ftp:".
            if (file.startsWith("http:") ||
                    file.startsWith("https:") ||
                    file.startsWith("file:")) {
                return readURL(file);
            } else {
                return book().read(file);
            }
        } finally {
            releaseLock();
        }
    }


    /**
     * Reads a document from a file, or from a URL for http:, https: and file: names.
     *
     * @param file    file name or URL
     * @param options read options
     * @return Read results
     */
    public FileOptions read(final String file, final ReadOptions options)
           throws IOException, CellException
    {
        getLock();
        try
        {
            if (file.startsWith("http:") ||
                    file.startsWith("https:") ||
                    file.startsWith("file:"))
            {

                // This goes through readURL(String, ReadOptions), which throws on a failed
                // download or parse.
                return readURL(file, options);
            }
            else
            {
                // RuntimeExceptions from reading are wrapped in CellException here. read(String)
                // without options lets them through unchanged.
                return book().read(file, options);
            }
        }
        catch (RuntimeException e)
        {
            throw new CellException(e);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Reads a document from a byte array, as written by writeToBlob.
     *
     * @param blob raw bytes of document
     * @return The file type read.
     * @throws CellException
     * @throws IOException Not a recognized format.
     */
    public short readFromBlob(final byte[] blob)
            throws CellException, IOException {
        getLock();
        try {
            return book().readFromBlob(blob);
        } finally {
            releaseLock();
        }
    }

    /**
     * Reads a document from a URL.
     *
     * @param doc URL of the document.
     * @return The file type read.
     * @throws IOException   The URL is malformed.
     * @throws CellException
     */
    public short readURL(final String doc) throws IOException, CellException {
        URL url = new URL(doc);
        ReadOptions options = new ReadOptions();
        try {
            // A malformed URL, a failed download or a failed parse throws here.
            return readURL(url, options).getFileType();
        } finally {
            url = null;
        }
    }


    /**
     * Reads a document from a URL.
     *
     * @param doc     absolute url of document
     * @param options read options
     * @return Read results
     * @throws IOException   The URL is malformed.
     * @throws CellException
     */
    public FileOptions readURL(final String doc, final ReadOptions options)
            throws IOException, CellException
    {
        URL url = new URL(doc);
        return readURL(url, options);
    }

    /**
     * Reads a document from an http URL built from host, port and file.
     *
     * @param host        Host name
     * @param defaultPort Port number
     * @param file        File on the host
     * @return The file type read.
     * @throws IOException   The URL is malformed.
     * @throws CellException
     */
    public short readURL(final String host, final int defaultPort, final String file)
            throws IOException, CellException {
        // The URL is always built with the http scheme.
        URL url = new URL("http", host, defaultPort, file);
        ReadOptions options = new ReadOptions();
        return readURL(url, options).getFileType();
    }


    /**
     * Reads a document from a URL. Download and read errors are thrown to the caller.
     *
     * @param doc     URL of document
     * @param options read options
     * @return Read results
     */
    public FileOptions readURL(final URL doc, final ReadOptions options)
            throws IOException, CellException
    {
        // IOException and CellException from downloading or reading reach the caller, and a
        // RuntimeException is wrapped in CellException. Errors such as OutOfMemoryError are not
        // caught and still propagate.
        getLock();
        try
        {
            // The whole document is downloaded while the lock is held, so other threads using this
            // view wait through the transfer.
            byte[] bf = readURLToBuffer(doc);
            return getBook().read(bf, options);
        }
        catch (RuntimeException e)
        {
            throw new CellException(e);
        }
        finally
        {
            releaseLock();
        }
    }

    public byte[] readURLToBuffer(final URL doc)
            throws IOException
    {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream(4096);
        // The stream is read in 4096-byte chunks until read returns -1. Zero-length reads are
        // skipped and do not end the loop. The input stream is closed when the end of the stream
        // is reached.
        final InputStream in = doc.openStream();
        final byte[] buf = new byte[4096];
        while (true)
        {
            int len = in.read(buf);
            if (len < 0)
            {
                in.close();
                bo.close();
                return bo.toByteArray();
            }
            if (len > 0)
            {
                bo.write(buf, 0, len);
            }
        }
    }

    /**
     * Recalculates the workbook.
     *
     * @throws CellException Could not recalculate the model.
     */
    public void recalc()
            throws CellException {
        getLock();
        try {
            book().recalc();
        } finally {
            releaseLock();
        }
    }


    /**
     * Releases the re-entrant lock.
     * @see #getLock()
     */
    public void releaseLock() {
        // This releases one hold. The lock is free again only once every nested getLock made by
        // this thread has been released.
        sheetView.releaseLock();
    }

    /**
     * Removes a column page break.
     * @param iCol Column of the page break.
     * @throws CellException Invalid column argument.
     */
    public void removeColPageBreak(int iCol)
            throws CellException {
        CellRefUtil.checkCol(iCol);
        getLock();
        try {
            this.printInfo().getColBreaks()
                .remove(iCol);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Removes the specified graphic object from the current sheet.
     *
     * @param gro GR object instance.
     * @throws CellException
     */
    public void removeObject(final GRObject gro)
            throws CellException {
        getLock();
        try {
            sheet().removeGRObject(gro);
        } finally {
            releaseLock();
        }
    }


    /**
     * Removes the page breaks at the currently active cell.
     *
     * @throws CellException There is no selection
     */
    public void removePageBreak()
            throws CellException {
        getLock();
        try {
            this.checkSelectionNotEmpty();
            // Both the column break and the row break at the active cell are removed.
            this.printInfo().getColBreaks()
                .remove(this.getActiveCol());
            this.printInfo().getRowBreaks()
                .remove(this.getActiveRow());
        } finally {
            releaseLock();
        }
    }


    /**
     * Removes a row page break.
     *
     * @param iRow Row of the page break.
     * @throws CellException Invalid row argument.
     */
    public void removeRowPageBreak(int iRow)
            throws CellException {
        CellRefUtil.checkRow(iRow);
        getLock();
        try {
            printInfo().getRowBreaks()
                .remove(iRow);
        } finally {
            releaseLock();
        }
    }


    /**
     * Replaces text using the state of a <code>FindReplaceInfo</code>.
     *
     * @param sQuery   The text to search for
     * @param sReplace The replacement text
     * @param options  Match options
     * @param replacer State of the search
     * @return TRUE if text has been replaced
     * @throws CellException
     */
    public boolean replace(String sQuery, String sReplace,
                           int options, final FindReplaceInfo replacer)
            throws CellException {
        getLock();
        try {
            RegionEdit edit = createUndoEdit(null);
            boolean replaced = replacer.replace(sQuery, sReplace, options);
            if (replaced)
                getSSController().fireUndoableEdit(edit);
            return replaced;
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }


    /**
     * Saves the viewing information to the model.
     */
    public void saveViewInfo() {
        getLock();
        try {
            sheetView.saveViewInfo();
        } finally {
            releaseLock();
        }
    }


    /**
     * Sets the active cell of the current sheet.
     *
     * @param iRow Row
     * @param iCol Column
     * @throws CellException
     */
    public void setActiveCell(final int iRow, final int iCol)
            throws CellException {
        getLock();
        try {
            // The cell is validated inside the lock, before the selection changes.
            CellRefUtil.checkRowAndCol(iRow, iCol);
            this.selection()
                .setActiveCell(iRow, iCol);
        } finally {
            this.releaseLock();
        }
    }


    public void setAllowArrows(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowArrows(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowAutoFill(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowAutoFill(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowCellTextDlg(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowCellTextDlg(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowDelete(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowDelete(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowEditHeaders(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowEditHeaders(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowFillRange(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowFillRange(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowFormulas(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowFormulas(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowInCellEditing(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowInCellEditing(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowMoveRange(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowMoveRange(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowObjectSelections(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowObjectSelections(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowResize(boolean setting) {
        getLock();
        try {
            sheetViewInfo().setAllowResize(setting);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowSelections(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowSelections(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowShortcutMenus(boolean flag) {
        getLock();
        try {
            bookWindow().setAllowShortcutMenus(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setAllowTabs(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setAllowTabs(flag);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the AutoFill items.
     * @param index The index
     * @param items The new items string
     * @throws CellException Invalid index argument
     */
    public void setAutoFillItems(int index, final String items)
            throws CellException {
        getLock();
        try {
            // The index may equal the current count, one past the last item, unlike
            // checkAutoFillIndex, which needs index < count. For example, with 3 items, index 3
            // passes here but fails in getAutoFillItems.
            if (index < 0 || index > getAutoFillItemsCount()) {
                throw new ChartElement();
            }
            book().getAutoFiller()
                       .setItems(index, items);
        } finally {
            this.releaseLock();
        }
    }

    public void setAutoRecalc(boolean flag) {
        getLock();
        try {
            book().setAutoRecalc(flag);
        } finally {
            this.releaseLock();
        }
    }

    public void setBorder(boolean border) {
        getLock();
        try {
            bookWindow().setBorder(border);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the cell format of a range on the current sheet.
     *
     * @param af      The format to apply.
     * @param row1let The first row of the range
     * @param col1let The first column of the range
     * @param row2let The last row of the range
     * @param col2let The last column of the range
     * @throws CellException Invalid row or column args
     */
    public void setCellFormat(
            final ModelBounds  af,
            final int row1let, final int col1let, final int row2let, final int col2let)
            throws CellException {
        getLock();
        try {
            CellRefUtil.checkRowAndCol(row1let, col1let);
            CellRefUtil.checkRowAndCol(row2let, col2let);
            RegionEdit edit = createUndoEdit(null, new RangeRef2(row1let, col1let, row2let, col2let));
            af.setCellFormats(this.sheetImpl(), row1let, col1let, row2let, col2let);
            getSSController().fireUndoableEdit(edit);
        } finally {
            releaseLock();
        }
    }


    /**
     * Sets the cell format of a range across sheets.
     *
     * @param af          The format to apply.
     * @param sheetIndex1 Sheet number of the first sheet
     * @param row1let     The first row of the range
     * @param col1let     The first column of the range
     * @param sheetIndex2 Sheet number of the second sheet
     * @param row2let     The last row of the range
     * @param col2let     The last column of the range
     * @throws CellException Invalid row or column args
     */
    public void setCellFormat(
            final ModelBounds  af,
            final int sheetIndex1, final int row1let, final int col1let,
            final int sheetIndex2, final int row2let, final int col2let)
            throws CellException {
        getLock();
        try {
            CellRefUtil.checkRowAndCol(row1let, col1let);
            CellRefUtil.checkRowAndCol(row2let, col2let);
            RegionEdit edit = createUndoEdit(null, new RangeRef2(row1let, col1let, row2let, col2let));
            af.setCellFormats(book(), sheetIndex1, row1let, col1let, sheetIndex2, row2let, col2let);
            getSSController().fireUndoableEdit(edit);
        } finally {
            releaseLock();
        }
    }

    /**
     * Sets the cell format of the current selection.
     *
     * @param af The format to apply.
     */
    public void setCellFormat(final ModelBounds  af) throws CellException {
        getLock();
        try {
            RegionEdit edit = createUndoEdit(null);
            af.setCellFormats(action());
            getSSController().fireUndoableEdit(edit);
        } finally {
            releaseLock();
        }
    }


    /**
     * Pastes tabbed text at the active cell and selects the pasted range.
     *
     * @param text A string containing tabbed text.
     * @throws CellException Invalid text.
     */
    public void setClip(String text)
            throws CellException {
        pasteTabbedText(text, false);
    }

    /**
     * Pastes tabbed text at the active cell as values and selects the pasted range.
     *
     * @param text A string containing tabbed text.
     * @throws CellException Invalid text.
     */
    public void setClipValues(String text)
            throws CellException {
        pasteTabbedText(text, true);
    }


    /**
     * Selects the specified column of the active row.
     *
     * @param iCol Column; -1 selects the whole rows of the first selected area.
     * @throws CellException
     */
    public void setCol(int iCol)
            throws CellException {
        getLock();
        try {
            this.checkSelectionNotEmpty();
            if (iCol == -1) {
                RangeRef2 rgTmp = this.selection()
                                       .getAreaConst(0);
                // -1 selects the rows of the first area across all 16384 columns, with the active
                // cell in column 0 of the area's first row.
                this.selectRange(rgTmp.getRow1(), 0,
                                 rgTmp.getRow2(), RangeRef2.MAX_COL,
                                 rgTmp.getRow1(), 0, true);
            } else {
                CellRefUtil.checkCol(iCol);
                this.setActiveCell(this.getActiveRow(), iCol);
            }
        } finally {
            this.releaseLock();
        }
    }


    public void setColHeaderSelected(boolean selected) {
        getLock();
        try {
            selection().setColHeaderSelected(selected);
        } finally {
            releaseLock();
        }
    }


    /**
     * Hides or unhides the specified range of columns.
     *
     * @param col_start the first column
     * @param col_end   the last column
     * @param hide      the visibility flag
     * @throws CellException Invalid column settings.
     */
    public void setColHidden(int col_start, int col_end, boolean hide)
            throws CellException {
        CellRefUtil.checkCols(col_start, col_end);
        getLock();
        try {
            action().setColHidden(col_start, col_end, hide);
        } finally {
            releaseLock();
        }
    }


    /**
     * Hides or unhides the specified column.
     *
     * @param col_hi the column
     * @param hide   the visibility flag
     * @throws CellException bad col
     */
    public void setColHidden(int col_hi, boolean hide)
            throws CellException {
        setColHidden(col_hi, col_hi, hide);
    }


    /**
     * Sets the outline level for a range of columns.
     *
     * @param start_col the first column
     * @param col_end   the last column
     * @param level     outline level
     * @param collapsed if true then collapse
     * @throws CellException bad col parameter.
     */
    public void setColOutlineLevel(int start_col, int col_end, int level, boolean collapsed)
            throws CellException {
        CellRefUtil.checkCols(start_col, col_end);
        CellRefUtil.checkOutlineLevel(level, collapsed);
        getLock();
        try {
            sheet().setColOutlineLevel(start_col, col_end, level, collapsed);
        } finally {
            this.releaseLock();
        }
    }


    public void setColSummaryBeforeDetail(boolean summaryBeforeDetail) {
        getLock();
        try {
            sheetImpl().setColSummaryBeforeDetail(summaryBeforeDetail);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the text associated with a column; at most 255 characters.
     *
     * @param col  Column index
     * @param text Column text
     * @throws CellException column bad or text too long
     */
    public void setColText(int col, String text)
            throws CellException {
        CellRefUtil.checkCol(col);
        // This is checked before the lock. null passes, exactly 255 characters pass, and 256 give
        // error 25.
        if (text != null && text.length() > 255) {
            throwException((short) 25);
        }
        getLock();
        try {
            action().setColText(col, text);
        } finally {
            releaseLock();
        }
    }

    /**
     * Sets the width of a range of columns in the column width units.
     *
     * @param col_start the first column
     * @param col_end   the last column
     * @param width     The new column width
     * @param equal     passed on to the action
     * @throws CellException Invalid columns
     */
    public void setColWidth(int col_start, int col_end, int width, boolean equal)
            throws CellException {
        CellRefUtil.checkCols(col_start, col_end);
        getLock();
        try {
            action().setColWidth(col_start, col_end, width, equal);
        } finally {
            releaseLock();
        }
    }


    /**
     * Sets the width of a column in the column width units.
     *
     * @param col_hi The column number
     * @param width  The new column width
     * @throws CellException Invalid column
     */
    public void setColWidth(int col_hi, int width)
            throws CellException {
        setColWidth(col_hi, col_hi, width, false);
    }


    /**
     * Sets the column width for the specified range to the best fit.
     *
     * @param rnStartRow   start row
     * @param rcStartCol   start column
     * @param rnEndRow     end row
     * @param rcEndCol     end column
     * @param setting_type passed on to the view
     * @throws CellException improper row or column args
     */
    public void setColWidthAuto(int rnStartRow, int rcStartCol, int rnEndRow, int rcEndCol,
                                boolean setting_type)
            throws CellException {
        try {
            getLock();
            this.sheetView.setColWidthAuto(rnStartRow,
                                           rcStartCol,
                                           rnEndRow,
                                           rcEndCol,
                                           setting_type);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the column width in twips.
     *
     * @param col_start The first column
     * @param col_end   The last column
     * @param width     Width in twips
     * @param equal     passed on to the action
     * @throws CellException Invalid columns
     */
    public void setColWidthTwips(int col_start, int col_end, int width, boolean equal)
            throws CellException {
        CellRefUtil.checkCols(col_start, col_end);
        getLock();
        try {
            // This is the reverse of getColWidthTwips: twips are converted to characters unless
            // the book keeps widths in twips.
            if (!this.book().isColWidthInTwips()) {
                width = twipsToCharWidth(width);
            }
            action().setColWidth(col_start, col_end, width, equal);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the specified column width in twips.
     *
     * @param col_hi The column number
     * @param width  Column width in twips
     * @throws CellException Invalid column
     */
    public void setColWidthTwips(int col_hi, int width)
            throws CellException {
        setColWidthTwips(col_hi, col_hi, width, false);
    }

    /**
     * Sets the measurement units used for column width; 1 means twips.
     *
     * @param nColWidthUnits units
     * @throws CellException invalid setting
     */
    public void setColWidthUnits(short nColWidthUnits)
            throws CellException {
        this.getLock();
        try {
            // 1 switches to twips, and every other value switches to character units; nothing here
            // throws.
            this.bookImpl()
                .setColWidthInTwips(nColWidthUnits == 1);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the conditional formats for the currently selected cells.
     *
     * @param conditionalFormats The new conditional formats.
     * @throws CellException there is no selection
     */
    public void setConditionalFormats(ConditionalFormat[] conditionalFormats)
            throws CellException {
        getLock();
        try {
            checkHasSelection();
            sheet().setConditionalFormats(conditionalFormats, copyAreas(selection().getAreas()));
        } finally {
            releaseLock();
        }
    }


    /**
     * Sets the default column width of the current sheet.
     *
     * @param width The default column width.
     * @throws CellException
     */
    public void setDefaultColWidth(int width)
            throws CellException {
        getLock();
        try {
            action().setDefaultColWidth(width);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the default font for the entire workbook.
     *
     * @param szFont  font name.
     * @param nHeight font size
     */
    public void setDefaultFont(String szFont, int nHeight) {
        // Character set 0 is used.
        setDefaultFont(szFont, nHeight, 0);
    }

    /**
     * Sets the default font for the entire workbook.
     *
     * @param szFont   font name.
     * @param nHeight  font size
     * @param iCharSet character set of the font
     */
    public void setDefaultFont(final String szFont, final int nHeight, final int iCharSet) {
        getLock();
        try {
            bookImpl().setDefaultFont(szFont, nHeight, iCharSet);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the default font name for the entire workbook.
     *
     * @param fontName font name.
     */
    public void setDefaultFontName(String fontName) {
        getLock();
        try {
            // The current size and character set are kept. The nested getters take the lock again,
            // which works because it is re-entrant.
            setDefaultFont(fontName, getDefaultFontSize(), getDefaultFontCharSet());
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the default font size for the entire workbook.
     *
     * @param fontSize font size
     */
    public void setDefaultFontSize(int fontSize) {
        getLock();
        try {
            // The current name and character set are kept.
            setDefaultFont(getDefaultFontName(), fontSize, getDefaultFontCharSet());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the default row height of the current sheet.
     *
     * @param value The default row height
     * @throws CellException
     */
    public void setDefaultRowHeight(int value)
            throws CellException {
        getLock();
        try {
            action().setDefaultRowHeight(value, false);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets whether the default row height is automatic.
     *
     * @param b TRUE for automatic row heights.
     */
    public void setDefaultRowHeightAutomatic(boolean b)
            throws CellException {
        getLock();
        try {
            // Height -1 is passed together with the flag, as setRowHeightAutomatic does for a
            // single row.
            action().setDefaultRowHeight(-1, b);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets a defined name, creating it or replacing its formula.
     *
     * @param sDefinedName The name
     * @param sFormula     The formula that the defined name should contain
     * @throws CellException Invalid name or formula.
     */
    public void setDefinedName(String sDefinedName, String sFormula)
            throws CellException {
        getLock();
        try {
            book().setDefinedName(sDefinedName, sFormula, sheet(),
                                  getActiveRow(), getActiveCol());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets a defined name with a formula in local format.
     *
     * @param sDefinedName defined name
     * @param sFormula     local formula
     * @throws CellException Invalid Argument given.
     */
    public void setDefinedNameLocal(String sDefinedName, String sFormula)
            throws CellException {
        getLock();
        try {
            bookImpl().setDefinedName(null, sheetImpl(), getActiveRow(), getActiveCol(),
                                      sDefinedName, sFormula, this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Turns protection of the current sheet on or off.
     *
     * @param flag wants to protect the sheet
     */
    public void setEnableProtection(boolean flag) {
        getLock();
        try {
            action().setEnableProtection(flag);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Turns protection on or off for a particular sheet.
     * @param iSheet    The sheet index.
     * @param elock     whether to protect
     * @param sPassword password
     * @param flags     protection flags
     * @throws CellException
     */
    public void setSheetProtection(int iSheet, boolean elock, String sPassword, int flags)
       throws CellException
    {
        getLock();
        try
        {
            checkSheet(iSheet).setProtection(elock, sPassword, flags);
            // After the protection change, the selection is checked against it and redrawn.
            this.sheetView.getSelection().checkProtection();
            this.sheetView.invalidateSelection();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets whether the Enter key moves the active cell down.
     *
     * @param flag <code>true</code> to move down.
     */
    public void setEnterMovesDown(boolean flag) {
        getLock();
        try {
            sheetViewInfo().setEnterMovesDown(flag);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the entry of a cell on the current sheet.
     *
     * @param idRow Row
     * @param idCol Column
     * @param elen  The entry
     * @throws CellException
     */
    public void setEntry(final int idRow, final int idCol, String elen)
            throws CellException {
        getLock();
        try {
            CellRefUtil.checkRowAndCol(idRow, idCol);
            cellRange(idRow, idCol).setEntry(elen);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the entry of a cell.
     *
     * @param iSheet The sheet index.
     * @param idRow  Row
     * @param idCol  Column
     * @param elen   The entry
     * @throws CellException
     */
    public void setEntry(final int iSheet, final int idRow, final int idCol, String elen)
            throws CellException {
        getLock();
        try {
            // This call only validates the sheet and cell; its result is not used, and the range
            // comes from rangeAt.
            this.sheetForCell(iSheet, idRow, idCol);
            this.rangeAt(iSheet, idRow, idCol)
                .setEntry(elen);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the entry of the range given by a formula.
     *
     * @param sFormula The range formula.
     * @param elen     The entry
     * @throws CellException Invalid formula argument.
     */
    public void setEntry(String sFormula, String elen)
            throws CellException {
        getLock();
        try {
            rangeFromFormula(sFormula).setEntry(elen);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the file name. A non-empty name is attached to another loaded book with the same
     * file name, or else read.
     * @param sFile New filename.
     * @throws IOException
     */
    public void setFileName(String sFile)
            throws IOException {
        getLock();
        try {
            fileName = sFile;

            // The name is stored before attaching because attachToFileName compares this.fileName,
            // not its argument. A null or empty name is only stored. A CellException from
            // attaching or reading is swallowed, while an IOException reaches the caller.
            if (sFile != null && sFile.length() > 0) {
                if (!attachToFileName(sFile)) {
                    this.read(sFile);
                }
            }
        } catch (CellException e) {
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the first fixed column.
     *
     * @param val The first fixed column.
     * @throws CellException invalid col
     */
    public void setFixedCol(int val)
            throws CellException {
        getLock();
        try {
            // The current count of fixed columns is kept; only the first fixed column moves.
            this.setFixedCols(val, this.sheetViewInfo()
                                        .getFixedCols());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the fixed columns.
     *
     * @param iFirstCol First fixed column
     * @param fixedCols The number of columns that are fixed
     * @throws CellException Invalid column
     */
    public void setFixedCols(int iFirstCol, int fixedCols)
            throws CellException {
        getLock();
        try {
            // The sum may reach 16384, one past the last column index 16383. For example, first
            // column 16380 with 4 fixed columns passes, while 5 fixed columns throw error 7.
            if (iFirstCol < 0 || fixedCols < 0 || iFirstCol + fixedCols > 16384) {
                throwException((short) 7);
            }

            // The fixed-column fields are stored before the panes change, even when fixedCols is
            // 0.
            SheetViewInfo svi = sheetViewInfo();
            svi.setFixedCol1(iFirstCol);
            svi.setFixedCols(fixedCols);
            // When panes are already frozen, the current row split is kept: the top row of the
            // upper pane and the split height. Otherwise both stay 0, and only the columns decide
            // the freeze.
            int nTopRowInUpperPane = 0, nSplitY = 0;
            {
                if (this.sheetViewInfo()
                        .isFrozenPanes()) {
                    nTopRowInUpperPane = this.sheetViewInfo()
                                             .getTopRowInUpperPane();
                    nSplitY = this.sheetViewInfo()
                                  .getSplitY();
                }
            }
            // For example, rows frozen with top row 2 and split height 3, followed by
            // setFixedCols(1, 2), gives setFrozen(2, 1, 5, 3, false). With no row split and
            // fixedCols 0, the panes are unfrozen.
            if (nSplitY > 0 || fixedCols > 0) {
                this.sheetView.setFrozen(nSplitY != 0 ? nTopRowInUpperPane : svi.getTopRowInActivePane(),
                                         fixedCols != 0 ? iFirstCol : svi.getLeftColInActivePane(),
                                         nSplitY != 0 ? nTopRowInUpperPane + nSplitY : 0,
                                         fixedCols != 0 ? iFirstCol + fixedCols : 0,
                                         false);
            } else {
                this.sheetView.unfreeze();
            }
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the number of fixed columns.
     *
     * @param fixedCols The number of columns that are fixed.
     * @throws CellException invalid fixed column
     */
    public void setFixedCols(int fixedCols)
            throws CellException {
        getLock();
        try {
            // The first fixed column is kept; only the count changes.
            setFixedCols(this.sheetViewInfo()
                             .getFixedCol1(), fixedCols);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the first fixed row.
     *
     * @param val The first fixed row
     * @throws CellException Invalid fixed rows
     */
    public void setFixedRow(int val)
            throws CellException {
        getLock();
        try {
            // The current count of fixed rows is kept; only the first fixed row moves.
            this.setFixedRows(val, this.sheetViewInfo()
                                        .getFixedRows());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the fixed rows.
     *
     * @param iFirstRow The index of the first row that will be fixed.
     * @param fixedRows The number of rows that are fixed.
     * @throws CellException Invalid fixed rows.
     */
    public void setFixedRows(int iFirstRow, int fixedRows)
            throws CellException {
        getLock();
        try {
            // This follows the same rule as columns, with 1048576 rows: the sum may equal the row
            // count, since 1048575 is the last index.
            if (iFirstRow < 0 || fixedRows < 0 || iFirstRow + fixedRows > 1048576) {
                throwException((short) 7);
            }

            SheetViewInfo svi = this.sheetViewInfo();
            svi.setFixedRow1(iFirstRow);
            svi.setFixedRows(fixedRows);
            // This mirrors setFixedCols: an existing frozen column split is kept, and the rows
            // come from the arguments.
            int nLeftColInLeftPane = 0, nSplitX = 0;
            {
                if (this.sheetViewInfo()
                        .isFrozenPanes()) {
                    nLeftColInLeftPane = this.sheetViewInfo()
                                             .getLeftColInLeftPane();
                    nSplitX = this.sheetViewInfo()
                                  .getSplitX();
                }
            }
            // For example, columns frozen with left column 1 and split width 2, followed by
            // setFixedRows(0, 3), gives setFrozen(0, 1, 3, 3, false).
            if (fixedRows > 0 || nSplitX > 0) {
                this.sheetView.setFrozen(fixedRows != 0 ? iFirstRow : svi.getTopRowInActivePane(),
                                         nSplitX != 0 ? nLeftColInLeftPane : svi.getLeftColInActivePane(),
                                         fixedRows != 0 ? iFirstRow + fixedRows : 0,
                                         nSplitX != 0 ? nLeftColInLeftPane + nSplitX : 0,
                                         false);
            } else {
                this.sheetView.unfreeze();
            }
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the number of fixed rows.
     *
     * @param fixedRows The number of rows that are fixed.
     * @throws CellException Invalid fixed rows.
     */
    public void setFixedRows(int fixedRows)
            throws CellException {
        getLock();
        try {
            this.setFixedRows(this.sheetViewInfo()
                                     .getFixedRow1(), fixedRows);
        } finally {
            this.releaseLock();
        }
    }

    /**
     Starts or cancels format painting.

     @param   value true to start, false to cancel
     @throws  CellException if controller's state is wrong
     @see     #isFormatPaintMode()
     */
    public void setFormatPaintMode( boolean value) throws CellException {
        getLock();
        try {
            if ( value) {
                viewController.startFormatPaint();
            }
            else {
                viewController.cancelFormatPaint();
            }
        }
        finally {
           releaseLock();
        }
    }


    /**
     * Sets the formula of a cell on the current sheet.
     *
     * @param iRow     Row
     * @param iCol     Column
     * @param sFormula A formula string.
     * @throws CellException
     */
    public void setFormula(int iRow, int iCol, String sFormula)
            throws CellException {
        CellRefUtil.checkRowAndCol(iRow, iCol);
        getLock();
        try {
            this.action()
                .setFormula(iRow, iCol, false, sFormula,
                            this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the formula of a cell.
     *
     * @param iSheet   The sheet index.
     * @param iRow     Row
     * @param iCol     Column
     * @param sFormula A formula string.
     * @throws CellException
     */
    public void setFormula(int iSheet, int iRow, int iCol, String sFormula)
            throws CellException {
        CellRefUtil.checkRowAndCol(iRow, iCol);
        getLock();
        try {
            this.unlockedSheet(iSheet, iRow, iCol)
                .setFormula(iRow, iCol, sFormula,
                            this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the formula of the active cell.
     *
     * @param sFormula A formula string.
     * @throws CellException
     */
    public void setFormula(final String sFormula)
            throws CellException {
        getLock();
        try {
            checkSelectionNotEmpty();
            action().setFormula(this.getActiveRow(), this.getActiveCol(),
                                false, sFormula, this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the formula of a cell on the current sheet in the local format.
     *
     * @param row1let       Row
     * @param col1let       Column
     * @param sLocalFormula A formula string in the local format.
     * @throws CellException
     */
    public void setFormulaLocal(int row1let, int col1let, String sLocalFormula)
            throws CellException {
        CellRefUtil.checkRowAndCol(row1let, col1let);
        getLock();
        try {
            action().setFormula(row1let, col1let, false, sLocalFormula, this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the formula of a cell in the local format.
     *
     * @param iSheet        The sheet index.
     * @param row1let       Row
     * @param col1let       Column
     * @param sLocalFormula A formula string in the local format.
     * @throws CellException
     */
    public void setFormulaLocal(int iSheet, int row1let, int col1let, String sLocalFormula)
            throws CellException {
        CellRefUtil.checkRowAndCol(row1let, col1let);
        getLock();
        try {
            this.checkSheet(iSheet)
                .setFormula(row1let, col1let, sLocalFormula, this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the formula of the active cell in the local format.
     *
     * @param sLocalFormula A formula string in the local format.
     * @throws CellException
     */
    public void setFormulaLocal(final String sLocalFormula)
            throws CellException {
        getLock();
        try {
            checkSelectionNotEmpty();
            action().setFormula(this.getActiveRow(), this.getActiveCol(),
                                false, sLocalFormula, this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the group name.
     *
     * @param sGroupName The group name.
     * @throws CellException exception validating group name
     */
    public void setGroup(String sGroupName)
            throws CellException {
        getLock();
        try {
            book().setGroupName(sGroupName);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the height of the column header.
     *
     * @param height The new height.
     * @throws CellException
     */
    public void setHeaderHeight(int height)
            throws CellException {
        getLock();
        try {
            action().setHeaderHeight(height);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets header selection.
     *
     * @param rowHeader     Whether row header is selected
     * @param colHeader     Whether column header is selected
     * @param topLeftHeader whether the top left header is selected
     */
    public void setHeaderSelection(boolean rowHeader, boolean colHeader, boolean topLeftHeader) {
        getLock();
        try {
            selection().setHeadersSelected(
                    topLeftHeader,
                    rowHeader,
                    colHeader
            );
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the width of the row header.
     *
     * @param width The new width.
     * @throws CellException
     */
    public void setHeaderWidth(int width)
            throws CellException {
        getLock();
        try {
            action().setHeaderWidth(width);
        } finally {
            this.releaseLock();
        }
    }


    public void setIterationEnabled(boolean b) {
        getLock();
        try {
            book().setIterationEnabled(b);
        } finally {
            this.releaseLock();
        }
    }


    public void setIterationMax(int i) {
        getLock();
        try {
            book().setIterationMax(i);
        } finally {
            this.releaseLock();
        }
    }


    public void setIterationMaxChange(double f) {
        getLock();
        try {
            book().setIterationMaxChange(f);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the first visible column.
     *
     * @param leftCol The first visible column
     */
    public void setLeftCol(int leftCol)
            throws CellException {
        CellRefUtil.checkCol(leftCol);
        getLock();
        try {
            sheetView.setLeftCol(leftCol);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets a boolean value into a cell on the current sheet.
     *
     * @param iRow    Row
     * @param iCol    Column
     * @param is_true the value
     * @throws CellException
     */
    public void setLogical(final int iRow, final int iCol, boolean is_true)
            throws CellException {
        CellRefUtil.checkRowAndCol(iRow, iCol);
        getLock();
        try {
            this.action()
                .setLogical(iRow, iCol, is_true);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets a boolean value into a cell.
     *
     * @param iSheet  the sheet index.
     * @param iRow    Row
     * @param iCol    Column
     * @param is_true the value
     * @throws CellException
     */
    public void setLogical(final int iSheet, final int iRow, final int iCol, boolean is_true)
            throws CellException {
        getLock();
        try {
            // sheetForCell validates the sheet, row and column before the value is written.
            this.unlockedSheet(iSheet, iRow, iCol)
                .setLogical(iRow, iCol, is_true);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the maximum column boundary of the current view.
     *
     * @param maxCol Not less than the minimum column.
     * @throws CellException value out of range
     */
    public void setMaxCol(int maxCol)
            throws CellException {
        // getMinCol takes and releases the lock itself, so this check runs before this method
        // holds the lock. For example, with minimum column 5, values 5 to 16383 pass.
        if (maxCol < getMinCol() || maxCol > RangeRef2.MAX_COL) {
            throw new ChartElement();
        }
        getLock();
        try {
            sheetViewInfo().setMaxCol(maxCol);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the maximum row boundary of the current view.
     *
     * @param maxRow Not less than the minimum row.
     * @throws CellException value out of range
     */
    public void setMaxRow(int maxRow)
            throws CellException {
        // Valid values run from the current minimum row up to 1048575.
        if (maxRow < getMinRow() || maxRow > RangeRef2.MAX_ROW) {
            throw new ChartElement();
        }
        getLock();
        try {
            sheetViewInfo().setMaxRow(maxRow);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the minimum column boundary of the current view.
     *
     * @param minCol Minimum column boundary
     * @throws CellException Invalid column
     */
    public void setMinCol(int minCol)
            throws CellException {
        CellRefUtil.checkCol(minCol);
        getLock();
        try {
            sheetViewInfo().setMinCol(minCol);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the minimum row boundary of the current view.
     *
     * @param minRow Minimum row boundary
     * @throws CellException
     */
    public void setMinRow(int minRow)
            throws CellException {
        CellRefUtil.checkRow(minRow);
        getLock();
        try {
            sheetViewInfo().setMinRow(minRow);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the editing mode.
     *
     * @param mode The mode to set.
     */
    public void setMode(short mode) throws ChartElement, UnsupportedFeatureException {
        getLock();
        try {
            // isValidMode accepts more values than the switch handles. For example, mode 4 passes
            // validation and then throws UnsupportedFeatureException, while mode 10 fails
            // validation with ChartElement.
            if (!isValidMode(mode)) {
                throw new ChartElement();
            }
            // The shape codes here must stay the inverse of the mapping in getMode: mode 1 gives
            // shape 2, 2 gives 0, 3 gives 1, and 6 gives 3. Modes 5 and 20 start form controls and
            // have no case in getMode.
            switch (mode) {
                case 0:
                {
                    // getDrawingModelImpl creates the drawing model if it does not exist yet, even
                    // when the mode only cancels drawing.
                    getDrawingModelImpl().m_dgController.cancelDrawingMode();
                    break;
                }
                case 1:
                {
                    getDrawingModelImpl().m_dgController.drawShape((short) 2);
                    break;
                }
                case 2:
                {
                    getDrawingModelImpl().m_dgController.drawShape((short) 0);
                    break;
                }
                case 3:
                {
                    getDrawingModelImpl().m_dgController.drawShape((short) 1);
                    break;
                }
                case 5:
                {
                    getDrawingModelImpl().m_dgController.drawFormControl(
                                    new FormControlSpec(
                                            SheetView.fromClientView(getDrawingModelImpl().m_clientView),
                                            (short) 5));
                    break;
                }
                case 6:
                {
                    getDrawingModelImpl().m_dgController.drawShape((short) 3);
                    break;
                }
                case 20:
                {
                    getDrawingModelImpl().m_dgController.drawFormControl(
                                    new FormControlSpec(
                                            SheetView.fromClientView(getDrawingModelImpl().m_clientView),
                                            (short) 20));
                    break;
                }
                default:
                {
                    throw new UnsupportedFeatureException();
                }
            }
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets a number into a cell on the current sheet.
     *
     * @param idRow  Row
     * @param idCol  Column
     * @param number A numeric value.
     * @throws CellException
     */
    public void setNumber(final int idRow, final int idCol, double number)
            throws CellException {
        CellRefUtil.checkRowAndCol(idRow, idCol);
        getLock();
        try {
            this.action()
                .setNumber(idRow, idCol, number);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets a number into a cell.
     *
     * @param iSheet The sheet index.
     * @param idRow  Row
     * @param idCol  Column
     * @param number A numeric value.
     * @throws CellException
     */
    public void setNumber(final int iSheet, final int idRow, final int idCol, double number)
            throws CellException {
        getLock();
        try {
            this.unlockedSheet(iSheet, idRow, idCol)
                .setNumber(idRow, idCol, number);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the number of sheets.
     *
     * @param newNumSheets The new sheet count
     */
    public void setNumSheets(int newNumSheets)
            throws CellException {
        this.getLock();
        try {
            book().checkProhibited(Integer.MIN_VALUE);
            book().setNumSheets(newNumSheets);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Not supported; only mode 0 is accepted.
     */
    public void setPolyEditMode(short mode) throws UnsupportedFeatureException {
        if (mode != 0) {
            throw new UnsupportedFeatureException();
        }
    }


    public void setPrecisionAsDisplayed(boolean b) {
        this.getLock();
        try {
            this.book()
                .setPrecisionAsDisplayed(b);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the print area for the current sheet.
     *
     * @param sArea The print area
     * @throws CellException
     */
    public void setPrintArea(String sArea)
            throws CellException {
        getLock();
        try {
            bookImpl().setPrintArea(this.sheetImpl(), sArea,
                                     this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the print area for the current sheet in the local format.
     *
     * @param sArea The print area
     * @throws CellException
     */
    public void setPrintAreaLocal(String sArea)
            throws CellException {
        getLock();
        try {
            bookImpl().setPrintArea(this.sheetImpl(), sArea,
                                     this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            releaseLock();
        }
    }


    /**
     * Sets the print area of the current sheet to the selected areas, skipping whole-sheet areas.
     *
     * @throws CellException
     */
    public void setPrintArea()
            throws CellException {
        getLock();
        try {
            // Whole-sheet areas are skipped. Areas are separated by commas, and each one is
            // written as two absolute cell references joined by ':'. If every area covers the
            // whole sheet, an empty string is passed on.
            final FormatBuffer sb = getAPICharBuffer();
            for (int i = 0; i < selection().getAreaCount(); ++i) {
                RangeRef2 rng = selection().getAreaConst(i);
                if (!rng.isWholeSheet()) {
                    if (sb.m_nLength > 0) {
                        sb.append(',');
                    }
                    CellRefUtil.formatRCNr(rng.getRow1(), rng.getCol1(), true, true, sb);
                    sb.append(':');
                    CellRefUtil.formatRCNr(rng.getRow2(), rng.getCol2(), true, true, sb);
                }
            }
            setPrintArea(sb.toString());
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintBottomMargin(double percent) {
        getLock();
        try {
            printInfo().setBottomMargin(percent);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintColHeading(boolean b) {
        getLock();
        try {
            printInfo().setShowColHeading(b);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the footer for printing.
     *
     * @param text The footer text.
     */
    public void setPrintFooter(String text) {
        getLock();
        try {
            printInfo().setFooter(text);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintFooterMargin(double percent) {
        getLock();
        try {
            printInfo().setFooterMargin(percent);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintGridLines(boolean b) {
        getLock();
        try {
            this.printInfo()
                .setShowGridLines(b);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintHCenter(final boolean center) {
        getLock();
        try {
            this.printInfo()
                .setHCenter(center);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the header for printing.
     *
     * @param text The header text.
     */
    public void setPrintHeader(String text) {
        getLock();
        try {
            printInfo().setHeader(text);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintHeaderMargin(double percent) {
        getLock();
        try {
            printInfo().setHeaderMargin(percent);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintLandscape(boolean b) {
        getLock();
        try {
            this.printInfo()
                .setLandscape(b);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintLeftMargin(double percent) {
        getLock();
        try {
            this.printInfo()
                .setLeftMargin(percent);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintLeftToRight(boolean b) {
        getLock();
        try {
            this.printInfo()
                .setLeftToRight(b);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintNoColor(boolean noColor) {
        getLock();
        try {
            this.printInfo()
                .setNoColor(noColor);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintPaperSize(short paperSize)
            throws CellException {
        getLock();
        try {
            this.printInfo()
                .setPaperSize(paperSize);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets a custom paper size for printing.
     *
     * @param width  Paper width.
     * @param height Paper height.
     * @throws CellException Illegal paper sizes.
     */
    public void setPrintPaperSize(int width, int height)
            throws CellException {
        this.getLock();
        try {
            this.printInfo()
                .setPaperSize(width, height);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintRightMargin(double percent) {
        getLock();
        try {
            printInfo().setRightMargin(percent);
        } finally {
            this.releaseLock();
        }
    }


    public void setPrintRowHeading(boolean b) {
        getLock();
        try {
            this.printInfo()
                .setShowRowHeading(b);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the print scale.
     *
     * @param percent Between 10 and 400.
     * @throws CellException Out of range
     */
    public void setPrintScale(int percent)
            throws CellException {
        // The scale must be 10 to 400 percent. This is checked before the lock.
        if (percent < 10 || percent > 400) {
            throw new ChartElement();
        }
        getLock();
        try {
            this.printInfo()
                .setScale(percent);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the print scale and fit-to-page settings.
     *
     * @param percent            Between 10 and 400.
     * @param fitWorksheetToPage Whether to fit the worksheet to the page
     * @param newFitHPages       Passed on as the fit height
     * @param newFitVPages       Passed on as the fit width
     */
    public void setPrintScale(int percent, boolean fitWorksheetToPage, int newFitHPages, int newFitVPages)
            throws CellException {
        // The page counts must be at least 1 only when fitting is on; with fitting off, they are
        // stored as given. Example: scale 100, fitting off, counts 0 and 0 passes.
        if (percent < 10 || percent > 400 || (fitWorksheetToPage && (newFitHPages < 1 || newFitVPages < 1))) {
            throw new ChartElement();
        }
        getLock();
        try {
            this.printInfo()
                .setScale(percent);
            this.printInfo()
                .setFitToPage(fitWorksheetToPage);
            this.printInfo()
                .setFitWidth(newFitHPages);
            this.printInfo()
                .setFitHeight(newFitVPages);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets how many horizontal pages to fit the print onto.
     *
     * @param newFitHPages The number of horizontal pages.
     * @throws CellException Less than zero.
     */
    public void setPrintScaleFitHPages(int newFitHPages)
            throws CellException {
        // 0 is allowed here, unlike the four-argument setPrintScale, which needs at least 1 when
        // fitting is on.
        if (newFitHPages < 0) {
            throw new ChartElement();
        }
        getLock();
        try {
            printInfo().setFitWidth(newFitHPages);
        } finally {
            releaseLock();
        }
    }


    public void setPrintScaleFitToPage(boolean fitWorksheetToPage) {
        getLock();
        try {
            printInfo().setFitToPage(fitWorksheetToPage);
        } finally {
            releaseLock();
        }
    }

    /**
     * Sets how many vertical pages to fit the print onto.
     *
     * @param newFitVPages The number of vertical pages.
     * @throws CellException Less than zero.
     */
    public void setPrintScaleFitVPages(int newFitVPages)
            throws CellException {
        // 0 is allowed here, as in setPrintScaleFitHPages.
        if (newFitVPages < 0) {
            throw new ChartElement();
        }
        getLock();
        try {
            printInfo().setFitHeight(newFitVPages);
        } finally {
            releaseLock();
        }
    }


    /**
     * Sets the print titles for the current sheet.
     *
     * @param sPrintTitles The print titles
     * @throws CellException
     */
    public void setPrintTitles(String sPrintTitles)
            throws CellException {
        getLock();
        try {
            bookImpl().setPrintTitles(this.sheetImpl(), sPrintTitles,
                                       this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            releaseLock();
        }
    }


    /**
     * Sets the print titles in the local format.
     *
     * @param sPrintTitles The print titles
     * @throws CellException
     */
    public void setPrintTitlesLocal(String sPrintTitles)
            throws CellException {
        getLock();
        try {
            bookImpl().setPrintTitles(this.sheetImpl(), sPrintTitles,
                                       this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the print titles to the selected whole rows or whole columns.
     *
     * @throws CellException
     */
    public void setPrintTitles() throws CellException {
        this.getLock();
        try {
            final FormatBuffer sb = this.getAPICharBuffer();
            for (int i = 0; i < this.selection()
                                    .getAreaCount(); ++i) {
                RangeRef2 rng = this.selection()
                                    .getAreaConst(i);
                boolean wholeCols = rng.isWholeCols();
                boolean wholeRows = rng.isWholeRows();
                // Only areas of whole rows or whole columns, but not both, become titles. A
                // whole-sheet area is both and is skipped, and so is an ordinary block.
                if (wholeCols || wholeRows) {
                    if (wholeCols != wholeRows) {
                        if (sb.m_nLength > 0) {
                            sb.append(',');
                        }
                        CellRefUtil.formatRCNr(rng.getRow1(), rng.getCol1(), true, true, sb);
                        sb.append(':');
                        CellRefUtil.formatRCNr(rng.getRow2(), rng.getCol2(), true, true, sb);
                    }
                }
            }
            this.setPrintTitles(sb.toString());
        } finally {
            this.releaseLock();
        }
    }

    public void setPrintTopMargin(double percent) {
        getLock();
        try {
            this.printInfo()
                .setTopMargin(percent);
        } finally {
            this.releaseLock();
        }
    }

    public void setPrintVCenter(boolean center) {
        getLock();
        try {
            this.printInfo()
                .setVCenter(center);
        } finally {
            this.releaseLock();
        }
    }

    public void setRepaint(boolean immediateRepaint) {
        getLock();
        try {
            sheetView.setRepaint(immediateRepaint);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Selects the specified row of the active column.
     *
     * @param Row Row; -1 selects the whole columns of the first selected area.
     * @throws CellException
     */
    public void setRow(int Row)
            throws CellException {
        getLock();
        try {
            this.checkSelectionNotEmpty();
            if (Row == -1) {
                RangeRef2 rgTmp = this.selection()
                                       .getAreaConst(0);
                // -1 selects the columns of the first area over all 1048576 rows, with the active
                // cell in row 0 of the area's first column.
                this.selectRange(0, rgTmp.getCol1(),
                                 RangeRef2.MAX_ROW, rgTmp.getCol2(),
                                 0, rgTmp.getCol1(), true);
            } else {
                CellRefUtil.checkRow(Row);
                this.setActiveCell(Row, this.getActiveCol());
            }
        } finally {
            this.releaseLock();
        }
    }


    public void setRowHeaderSelected(boolean selected) {
        getLock();
        try {
            selection().setRowHeaderSelected(selected);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the height of a range of rows.
     *
     * @param row1      Row 1
     * @param row2      Row 2
     * @param height    Row height
     * @param equalizes passed on to the action
     * @param isAuto    Set automatic row height
     * @throws CellException Invalid rows
     */
    public void setRowHeight(int row1, int row2, int height, boolean equalizes, boolean isAuto)
            throws CellException {
        CellRefUtil.checkRows(row1, row2);
        getLock();
        try {
            action().setRowHeight(row1, row2, height, equalizes, isAuto);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the height of a row.
     *
     * @param iRow   Row
     * @param height Row height
     * @throws CellException Invalid row
     */
    public void setRowHeight(int iRow, int height)
            throws CellException {
        this.setRowHeight(iRow, iRow, height, false, false);
    }

    public void setRowHeightAuto(
            int rnStartRow, int rcStartCol,
            int rnEndRow, int rcEndCol, boolean setting_type)
            throws CellException
    {
        getLock();
        try
        {
            // Pending recalculation runs before the row heights are measured.
            bookImpl().checkRecalc(true);
            this.sheetView.setRowHeightAuto(rnStartRow, rcStartCol,
                                            rnEndRow, rcEndCol, setting_type, false);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets whether a row has an automatic height.
     *
     * @param iRow Row
     * @param b    automatic height
     * @throws CellException
     */
    public void setRowHeightAutomatic(int iRow, boolean b)
            throws CellException {
        setRowHeight(iRow, iRow, -1, false, b);
    }

    /**
     * Hides or unhides a range of rows.
     *
     * @param row1 Row start
     * @param row2 Row end
     * @throws CellException bad range
     */
    public void setRowHidden(final int row1, final int row2, boolean hide)
            throws CellException {
        CellRefUtil.checkRows(row1, row2);
        getLock();
        try {
            action().setRowHidden(row1, row2, hide);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Hides or unhides the specified row.
     *
     * @param iRow Row
     * @param hide Whether to hide
     */
    public void setRowHidden(int iRow, boolean hide)
            throws CellException {
        setRowHidden(iRow, iRow, hide);
    }

    public void setRowMode(boolean rowMode) {
        getLock();
        try {
            sheetViewInfo().setRowMode(rowMode);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the outline level for a range of rows.
     *
     * @param start_row The first row
     * @param row_end   The last row
     * @param level     Level
     * @param collapsed Flag indicating whether to collapse
     * @throws CellException Invalid rows
     */
    public void setRowOutlineLevel(int start_row, int row_end, int level, boolean collapsed)
            throws CellException {
        CellRefUtil.checkRows(start_row, row_end);
        CellRefUtil.checkOutlineLevel(level, collapsed);
        getLock();
        try {
            sheet().setRowOutlineLevel(start_row, row_end, level, collapsed);
        } finally {
            this.releaseLock();
        }
    }

    public void setRowSummaryBeforeDetail(boolean summaryBeforeDetail) {
        getLock();
        try {
            sheetImpl().setRowSummaryBeforeDetail(summaryBeforeDetail);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the text of a row; at most 255 characters.
     *
     * @param iRow Row
     * @param text Text
     * @throws CellException invalid row number or text too long
     */
    public void setRowText(int iRow, String text)
            throws CellException {
        CellRefUtil.checkRow(iRow);
        // This is the same length rule as setColText.
        if (text != null && text.length() > 255) {
            throwException((short) 25);
        }
        getLock();
        try {
            action().setRowText(iRow, text);
        } finally {
            releaseLock();
        }
    }


    public void setScrollToLastRC(boolean scrollToLastRC) {
        getLock();
        try {
            bookWindow().setScrollToLastRC(scrollToLastRC);
        } finally {
            this.releaseLock();
        }
    }

    public void setSelection(RangeRef ref) throws CellException {
        getLock();
        try {
            setSelection(
                ref.getRow1(), ref.getCol1(),
                ref.getRow2(), ref.getCol2()
            );
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the selection from a range string.
     *
     * @param range the selection range
     * @see #getSelection()
     */
    public void setSelection(String range)
            throws CellException {
        getLock();
        try {
            this.sheetView.setSelection(range,
                                         this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
        } finally {
            releaseLock();
        }
    }


    /**
     * Selects a range.
     *
     * @param row1 Row 1
     * @param col1 Column 1
     * @param row2 Row 2
     * @param col2 Column 2
     * @throws CellException Invalid range
     */
    public void setSelection(int row1, int col1, int row2, int col2) throws CellException {
        getLock();
        try {
            CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);
            this.selectRange(row1, col1, row2, col2,
                             row1, col1, true);
        } finally {
            releaseLock();
        }
    }

    /**
     * Sets the specified graphic object as the current selection.
     * @param object Object to select.
     */
    public void setSelection(GRObject object)
    {
        getLock();
        try
        {
            ShapeSelection shapes = this.shapeSelection();
            // A ShapeException is dropped silently, and the current selection type is kept.
            shapes.setSelection(object.getShapeImpl(), shapes.getSelectionType());
        }
        catch (ShapeException e)
        {
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Sets the selection from a range string in the local format.
     *
     * @param sRange the selection range
     * @see #getSelectionLocal()
     */
    public void setSelectionLocal(String sRange)
            throws CellException {
        getLock();
        try {
            this.sheetView.setSelection(sRange,
                                         this.getBook().getGroup().getBasicLocaleInfo());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the end column of the first selected area.
     *
     * @param endCol The column
     * @throws CellException
     */
    public void setSelEndCol(int endCol)
            throws CellException {
        CellRefUtil.checkCol(endCol);
        getLock();
        try {
            checkHasSelection();
            RangeRef2 rng = selection().getAreaConst(0);
            int col_start = rng.getCol1();
            // If the new end is left of the start, the start moves with it, leaving one column.
            // For example, columns 5 to 9 with end 3 become 3 to 3.
            if (col_start > endCol) {
                col_start = endCol;
            }
            setSelection(rng.getRow1(), col_start, rng.getRow2(), endCol);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the end row of the first selected area.
     *
     * @param EndRow The row
     * @throws CellException
     */
    public void setSelEndRow(int EndRow)
            throws CellException {
        CellRefUtil.checkRow(EndRow);
        getLock();
        try {
            checkHasSelection();
            RangeRef2 rng = selection().getAreaConst(0);
            int nSelStartRow = rng.getRow1();
            // This works like setSelEndCol, but for rows: an end above the start pulls the start
            // along.
            if (nSelStartRow > EndRow) {
                nSelStartRow = EndRow;
            }
            setSelection(nSelStartRow, rng.getCol1(), EndRow, rng.getCol2());
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the start column of the first selected area.
     *
     * @param startCol The column
     * @throws CellException
     */
    public void setSelStartCol(int startCol)
            throws CellException {
        CellRefUtil.checkCol(startCol);
        getLock();
        try {
            this.checkHasSelection();
            final RangeRef2 rng = selection().getAreaConst(0);
            int col2 = rng.getCol2();
            // A start past the end pushes the end along. For example, columns 5 to 9 with start 12
            // become 12 to 12.
            if (col2 < startCol) {
                col2 = startCol;
            }
            this.setSelection(rng.getRow1(), startCol,
                              rng.getRow2(), col2);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the start row of the first selected area.
     *
     * @param startRow The row
     * @throws CellException
     */
    public void setSelStartRow(int startRow)
            throws CellException {
        CellRefUtil.checkRow(startRow);
        getLock();
        try {
            this.checkHasSelection();
            final RangeRef2 rng = selection().getAreaConst(0);
            int nEndRow = rng.getRow2();
            // This works like setSelStartCol, but for rows.
            if (nEndRow < startRow) {
                nEndRow = startRow;
            }
            this.setSelection(startRow, rng.getCol1(),
                              nEndRow, rng.getCol2());
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the current sheet.
     *
     * @param iSheet The sheet index.
     * @throws CellException Invalid sheet.
     */
    public void setSheet(int iSheet)
            throws CellException {
        getLock();
        try {
            this.sheetView.setSheet(checkSheet(iSheet));
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the name of a sheet.
     *
     * @param iSheet    The sheet number
     * @param sheetName New name of the sheet
     * @throws CellException
     */
    public void setSheetName(final int iSheet, String sheetName)
            throws CellException {
        this.getLock();
        try {
            this.book().checkProhibited(Integer.MIN_VALUE);
            this.checkSheet(iSheet).setName(sheetName);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets sheet selection.
     *
     * @param iSheet        Sheet number
     * @param sheetSelected <code>true</code> if sheet selected
     * @throws CellException invalid arguments
     */
    public void setSheetSelected(int iSheet, boolean sheetSelected)
            throws CellException {
        getLock();
        try {
            bookWindow().setSheetSelected(iSheet, sheetSelected);
        } finally {
            this.releaseLock();
        }
    }

    public void setShowColHeading(boolean b) {
        getLock();
        try {
            sheetViewInfo().setShowColHeading(b);
        } finally {
            this.releaseLock();
        }
    }

    public void setShowEditBar(boolean b) {
        getLock();
        try {
            bookWindow().setShowEditBar(b);
        } finally {
            this.releaseLock();
        }
    }

    public void setShowEditBarCellRef(boolean b) {
        getLock();
        try {
            bookWindow().setShowEditBarCellRef(b);
        } finally {
            this.releaseLock();
        }
    }


    public void setShowFormulas(boolean showform) {
        getLock();
        try {
            sheetViewInfo().setShowFormulas(showform);
        } finally {
            this.releaseLock();
        }
    }


    public void setShowGridLines(boolean nShowLines) {
        getLock();
        try {
            this.sheetViewInfo()
                .setShowGridLines(nShowLines);
        } finally {
            this.releaseLock();
        }
    }


    public void setShowHScrollBar(short value)
            throws CellException {
        CellRefUtil.checkOffOnAuto(value);
        getLock();
        try {
            sheetViewInfo().setShowHScrollbar(value);
        } finally {
            this.releaseLock();
        }
    }

    public void setShowRowHeading(boolean showRowHeadings) {
        getLock();
        try {
            sheetViewInfo().setShowRowHeading(showRowHeadings);
        } finally {
            this.releaseLock();
        }
    }

    public void setShowSelections(short value)
            throws CellException {
        CellRefUtil.checkOffOnAuto(value);
        getLock();
        try {
            sheetViewInfo().setShowSelections(value);
        } finally {
            this.releaseLock();
        }
    }

    public void setShowTabs(short value)
            throws CellException {
        CellRefUtil.checkOffOnAuto(value);
        getLock();
        try {
            bookWindow().setShowTabs(value);
        } finally {
            this.releaseLock();
        }
    }

    public void setShowTypeMarkers(boolean b) {
        getLock();
        try {
            bookWindow().setShowTypeMarkers(b);
        } finally {
            this.releaseLock();
        }
    }


    public void setShowVScrollBar(short value)
            throws CellException {
        CellRefUtil.checkOffOnAuto(value);
        getLock();
        try {
            this.sheetViewInfo()
                .setShowVScrollbar(value);
        } finally {
            this.releaseLock();
        }
    }

    public void setShowZeroValues(boolean zeroflag) {
       getLock();
       try
       {
           sheetViewInfo().setShowZeroValues(zeroflag);
       }
       finally
       {
           releaseLock();
       }
    }

    /**
     * Pastes tabbed text into the current sheet starting at the given cell.
     *
     * @param start_row  Row
     * @param start_col  Column
     * @param bRich      passed on as the rich flag; its negation is passed as well
     * @param tabbedData Text with tab-delimited fields and newline-delimited rows
     * @return the range that was pasted into.
     * @throws CellException There was an error parsing the tabbed data string.
     */
    public RangeRef setTabbedText(
            final int start_row, final int start_col, final boolean bRich, final String tabbedData)
            throws CellException {
        CellRefUtil.checkRowAndCol(start_row, start_col);

        getLock();
        try {
            final Sheet sheet = sheetImpl();
            // The RangeRef starts as the single start cell and is returned in whatever state
            // setClipText leaves it.
            final RangeRef range = new RangeRef(start_row, start_col, sheet);
            // Both bRich and its negation are passed on.
            sheet.setClipText(
                    tabbedData, range, bRich, !bRich
            );
            return range;
        } finally {
            this.releaseLock();
        }
    }


    // turns on word wrap for a cell whose text contains a line break
    private void applyWordWrap(int sheetIndex, int row, int col, String text) throws CellException {
        // Only text containing "\n" turns on word wrap. The cell's existing format is read, given
        // word wrap, and written back; other text leaves the format alone.
        if (text != null && text.indexOf("\n") >= 0) {
            ModelBounds cellbounds = sheetForCell(sheetIndex, row, col).getCellFormat(row, col, row, col);
            cellbounds.getAlignFormat().setWordWrap(true);
            setCellFormat(cellbounds, sheetIndex, row, col, sheetIndex, row, col);
        }
    }

    /**
     * Sets the text of a cell.
     *
     * @param sheetIndex The sheet index
     * @param rowIndex   Row
     * @param colIndex   Column
     * @param iText      The text
     * @throws CellException Invalid Range Parameters.
     */
    public void setText(
            final int sheetIndex, final int rowIndex, final int colIndex, final String iText)
            throws CellException {
        getLock();
        try {
            unlockedSheet(sheetIndex, rowIndex, colIndex).setText(rowIndex, colIndex, iText);
            // This runs after the text is set, and it validates the sheet and cell again through
            // sheetForCell.
            applyWordWrap(sheetIndex, rowIndex, colIndex, iText);
        } finally {
            this.releaseLock();
        }
    }

    public void setText(
            final int rowIndex, final int colIndex, final String iText)
            throws CellException {
        CellRefUtil.checkRowAndCol(rowIndex, colIndex);
        getLock();
        try {
            this.action().setText(rowIndex, colIndex, iText);
            // The index of the current sheet is passed to applyWordWrap.
            applyWordWrap(getSheet(), rowIndex, colIndex, iText);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Sets the text selection in the view.
     */
    public void setTextSelection(int row, int col) throws CellException {
        getLock();
        try {
            sheetView.setTextSelection(row, col);
        } finally {
            releaseLock();
        }
    }


    public void setTopLeftHeaderSelected(boolean selected) {
        getLock();
        try {
            selection().setTopLeftHeaderSelected(selected);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the top left text of the sheet; at most 255 characters.
     *
     * @param topLeftText The top left text or null.
     * @throws CellException text too long
     */
    public void setTopLeftText(String topLeftText)
            throws CellException {
        // This is the same length rule as setColText.
        if (topLeftText != null && topLeftText.length() > 255) {
            throwException((short) 25);
        }
        getLock();
        try {
            action().setTopLeftText(topLeftText);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the top visible row.
     *
     * @param note_row top row.
     * @throws CellException Invalid row
     */
    public void setTopRow(final int note_row)
            throws CellException {
        CellRefUtil.checkRow(note_row);
        getLock();
        try {
            sheetView.setTopRow(note_row);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the view's scale percent on the current sheet and the other sheets of the action.
     *
     * @param iScalePercent Between 10 and 400.
     * @throws CellException Out of range
     */
    public void setViewScale(int iScalePercent)
            throws CellException {
        if (iScalePercent < 10 || iScalePercent > 400) {
            throw new ChartElement();
        }
        getLock();
        try {
            sheetViewInfo().setScale(iScalePercent);

            CellAction vAction = this.action();
            final Sheet sheetCurrent = this.sheet();
            // The current sheet already got the scale through sheetViewInfo above. The loop sets
            // it on every other sheet the action covers, through that sheet's own view info.
            vAction.start();
            while (vAction.getNext()) {
                if (vAction.m_sheet != sheetCurrent) {
                    vAction.m_sheet.getViewInfo(bookWindow())
                         .setScale(iScalePercent);
                }
            }
        } finally {
            this.releaseLock();
        }
    }


    public void setWorkbookName(String name) {
        getLock();
        try {
            book().setName(name);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Scrolls the current sheet to show the active cell.
     *
     * @throws CellException There is no selection
     */
    public void showActiveCell()
            throws CellException {
        // getRow and getCol throw SelectionException when the selection is empty.
        getLock();
        try {
            sheetView.showCell(
                    this.getRow(),
                    this.getCol()
            );
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sorts a range.
     *
     * @param rnBeg      first row
     * @param rcBeg      first column
     * @param rnEnd      last row
     * @param rcEnd      last column
     * @param descending passed on to the sheet
     * @param byCols     sort keys
     * @throws CellException Invalid sort parameters.
     */
    public void sort(int rnBeg, int rcBeg, int rnEnd, int rcEnd, boolean descending, int[] byCols)
            throws CellException {
        CellRefUtil.checkRowsAndCols(rnBeg, rcBeg, rnEnd, rcEnd);
        getLock();
        try {
            RegionEdit edit = createUndoEdit(null, new RangeRef2(rnBeg, rcBeg, rnEnd, rcEnd));
            this.sheet()
                .sort(rnBeg, rcBeg, rnEnd, rcEnd, descending, byCols);
            getSSController().fireUndoableEdit(edit);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sorts a range by up to three keys; the keys up to the first 0 are used.
     *
     * @param rnBeg      first row
     * @param rcBeg      first column
     * @param rnEnd      last row
     * @param rcEnd      last column
     * @param descending passed on to the sheet
     * @param Col1       Sort key 1
     * @param Col2       Sort key 2
     * @param Col3       Sort key 3
     * @throws CellException Invalid sort parameters.
     */
    public void sort3(int rnBeg, int rcBeg, int rnEnd, int rcEnd, boolean descending,
                      int Col1, int Col2, int Col3)
            throws CellException {
        CellRefUtil.checkRowsAndCols(rnBeg, rcBeg, rnEnd, rcEnd);
        getLock();
        try {
            // Keys are used up to the first 0. For example, (2, 0, 5) sorts by key 2 only, and (0,
            // 3, 4) sorts with no keys. The array always has length 3, and nCols says how many
            // entries count.
            int[] byCols = new int[3];
            byCols[0] = Col1;
            byCols[1] = Col2;
            byCols[2] = Col3;
            int nCols = 0;
            for (; nCols < 3; ++nCols) {
                if (byCols[nCols] == 0) {
                    break;
                }
            }
            RegionEdit edit = createUndoEdit(null, new RangeRef2(rnBeg, rcBeg, rnEnd, rcEnd));
            this.sheetImpl()
                .sort(rnBeg, rcBeg, rnEnd, rcEnd, descending, byCols, nCols);
            getSSController().fireUndoableEdit(edit);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Starts editing the active cell.
     */
    public void startEdit(boolean nCursorAtStart, boolean bClearContents, boolean bUseBuiltInFormula)
    {
        getLock();
        try
        {
            viewController.startEdit(nCursorAtStart, bClearContents, bUseBuiltInFormula,
                                               0, null);
        }
        finally
        {
            this.releaseLock();
        }
    }


    /**
     Converts a Twips column width value to characters.

     @param twips twips
     @return char width
     */
    public int twipsToCharWidth( int twips) {
        return sheetView.getPainter( sheetView.getActivePane(), 32).m_units.convertColWidth(
            twips,
            false
        );
    }

    /**
     * Converts a point given in twips to a cell reference.
     *
     * @param twips_x X twips
     * @param twips_y Y twips
     * @return The cell at the point.
     */
    public CellRef twipsToRC(int twips_x, int twips_y) {
        getLock();
        try {
            CellPosition position = new CellPosition();
            sheetView.twipsToRC(twips_x, twips_y, position);
            // The reference is built with the active pane.
            return new CellRef(
                    this.getActivePane(),
                    position.getRow(),
                    position.getCol()
            );
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Writes a range as tabbed text to a file.
     */
    public void write(String filename, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short docFormat)
            throws IOException, CellException {
        write(filename, sheet1, row1, col1, sheet2, row2, col2, new WriteOptions(docFormat));
    }

    /**
     * Writes a range as tabbed text to a file; the file is deleted when writing fails.
     */
    public void write(String filename, int sheet1, int row1, int col1, int sheet2, int row2, int col2, WriteOptions iOpt)
            throws IOException, CellException {
        // The file is created, or truncated, before anything is validated. A bad type or range
        // therefore also ends with the file deleted by the finally block.
        FileOutputStream stream = new FileOutputStream(filename);
        try {
            write(stream, sheet1, row1, col1, sheet2, row2, col2, iOpt);
            stream.close();
            // Nulling the stream after a successful close tells the finally block that the file is
            // complete. A throw before this point leaves it non-null, so the file is closed and
            // deleted.
            stream = null;
        } finally {
            if (stream != null) {
                stream.close();
                FileUtil.deleteFile(filename);
            }
        }
    }

    /**
     * Saves the document to a file; type 15 is written as XLSX.
     *
     * @param filename  Name of the file to save to.
     * @param docFormat The file type.
     * @throws IOException The file could not be written.
     * @throws CellException
     */
    public void write(final String filename, final short docFormat)
            throws IOException, CellException {
        // Only the overloads taking a short type send type 15 to writeXLSX. A WriteOptions with
        // type 15 passes checkWriteFormat and goes to book().write instead.
        if (docFormat == 15) {
            this.writeXLSX(filename);
        } else {
            write(filename, new WriteOptions(docFormat));
        }
    }

    /**
     * Writes the workbook to the specified file.
     *
     * @param filename Name of the file to write to.
     * @param iOpt     Write options
     * @throws CellException Unsupported file type
     * @throws IOException   The file could not be written.
     */
    public void write(final String filename, WriteOptions iOpt)
            throws IOException, CellException {
        // The type is checked before the lock, so an unsupported type fails without touching the
        // book.
        checkWriteFormat(iOpt.m_fileType);
        getLock();
        try {
            book().write(sheet(), filename, iOpt);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Saves the document to a stream; type 15 is written as XLSX.
     *
     * @param out       Stream to write to.
     * @param docFormat The file type.
     * @throws IOException
     * @throws CellException
     */
    public void write(final OutputStream out, final short docFormat)
            throws IOException, CellException
    {
        if (docFormat == 15)
        {
            this.writeXLSX(out);
        }
        else
        {
            write(out, new WriteOptions(docFormat));
        }
    }

    /**
     * Writes the workbook to the specified stream.
     *
     * @param out  Stream to write to.
     * @param iOpt Write options
     * @throws CellException Unsupported file type
     * @throws IOException
     */
    public void write(OutputStream out, WriteOptions iOpt)
            throws IOException, CellException {
        // As with the file overload, the type is checked before the lock is taken.
        checkWriteFormat(iOpt.m_fileType);
        getLock();
        try {
            book().write(sheet(), out, iOpt);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Writes a range as tabbed text to a stream.
     */
    public void write(OutputStream out, int sheet1, int row1, int col1, int sheet2, int row2, int col2, short docFormat)
            throws IOException, CellException {
        write(out, sheet1, row1, col1, sheet2, row2, col2, new WriteOptions(docFormat));
    }

    /**
     * Writes a range of one or more sheets as tabbed text to a stream.
     * Only the file types 3, 6, 15 and 16 are accepted; 6 and 16 write values only, and 15 and 16
     * take the code page 1200 (default) or 1201.
     *
     * @throws IOException   Writing failed.
     * @throws CellException Invalid arguments.
     */
    public void write(OutputStream out, int sheet1, int row1, int col1, int sheet2, int row2, int col2, WriteOptions iOpt)
            throws IOException, CellException {
        // Only plain-text types 3, 6, 15 and 16 reach this range writer, and any other type throws
        // before output starts. For example, type 16 with code page 0 writes unicode text with
        // code page 1200. Type 15 with code page 1252 is rejected. Type 3 keeps whatever code page
        // it was given.
        if (iOpt.m_fileType != 3 && iOpt.m_fileType != 6 && iOpt.m_fileType != 15 && iOpt.m_fileType != 16) {
            throw new ChartElement();
        }
        boolean valuesOnly = iOpt.m_fileType == 6 || iOpt.m_fileType == 16;
        int nCodePage = iOpt.m_codePage;
        if (iOpt.m_fileType == 15 || iOpt.m_fileType == 16) {
            if (nCodePage == 0) {
                nCodePage = 1200;
            } else if (nCodePage != 1200 && nCodePage != 1201) {
                throw new ChartElement();
            }
        }

        // Cell bounds are checked after the type and before the lock; the sheet range is checked
        // under the lock.
        CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);
        getLock();
        try {
            checkSheets(sheet1, sheet2);
            try {
                StorageOutputStream stream = new StorageOutputStream(out);
                // sheet1 itself is the loop counter. Every sheet from sheet1 through sheet2 is
                // written, one after another, into the same stream with the same cell range.
                for (; sheet1 <= sheet2; ++sheet1) {
                    this.book()
                        .getSheet(sheet1)
                        .writeTabbedText(row1, col1, row2, col2, valuesOnly, stream, null, (short) nCodePage);
                }
                // The wrapper is released only after every sheet has been written.
                stream.release();
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        } finally {
            this.releaseLock();
        }
    }



    /**
     * Writes the workbook to a byte array with file type 11.
     *
     * @return the bytes, which can be read with readFromBlob.
     * @throws CellException
     * @throws IOException
     */
    public byte[] writeToBlob()
            throws IOException, CellException {
        return writeToBlob(new WriteOptions(
                (short) 11));
    }

    /**
     * Writes the workbook to a byte array.
     *
     * @param iOpt Write options
     * @return the bytes, which can be read with readFromBlob.
     * @throws CellException
     * @throws IOException
     */
    public byte[] writeToBlob(final WriteOptions iOpt)
            throws IOException, CellException {
        getLock();
        try {
            return book().writeToBlob(sheet(), iOpt);
        } finally {
            this.releaseLock();
        }
    }

    /**
     * Writes the document to the specified URL.
     * @param url       URL to write to.
     * @param docFormat The file type; 15 is written as XLSX.
     * @throws IOException
     * @throws CellException
     */
    public void writeURL(String url, short docFormat)
            throws IOException, CellException {
        // The URL is parsed before the type is looked at, so a malformed URL throws for every
        // type.
        final URL urlDest = new URL(url);
        if (docFormat == 15) {
            this.writeXLSXURL(urlDest);
        } else {
            writeURL(urlDest, docFormat);
        }
    }

    /**
     * Writes the document to the specified URL.
     * @param url       URL to write to.
     * @param docFormat The file type; 15 is written as XLSX.
     * @throws IOException
     * @throws CellException
     */
    public void writeURL(final URL url, final short docFormat)
            throws IOException, CellException {
        if (docFormat == 15) {
            this.writeXLSXURL(url);
        } else {
            this.writeURL(url, new WriteOptions(docFormat));
        }
    }

    public void writeURL(final URL url, WriteOptions iOpt)
            throws IOException, CellException {
        checkWriteFormat(iOpt.m_fileType);
        getLock();
        try {
            this.bookImpl().writeURL(sheet(), url, iOpt);
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Sets the protection of the workbook.
     *
     * @param bProtect TRUE to turn on the protection
     * @param passwd   password
     * @param flags    protection flags
     * @throws CellException
     */
    public void setBookProtection(boolean bProtect, String passwd, int flags)
            throws CellException {
        getLock();
        try {
            book().setProtection(bProtect, passwd, flags);
        } finally {
            this.releaseLock();
        }
    }


    void selectRange(int rn_start_sel, int rc_start_sel,
                     int rn_end_sel, int rc_end_sel, int rn_norm, int rc_norm, boolean showCellSelection) {
        this.selection().setSelection(rn_start_sel, rc_start_sel,
                                      rn_end_sel, rc_end_sel, rn_norm, rc_norm,
                                      rn_norm, rc_norm);
        this.sheetView.clearShapeSelection();
        if (!showCellSelection) {
            // scroll the active cell into view
            this.sheetView.showCell(this.getActiveRow(), this.getActiveCol());
        }
    }

    String clipText(final boolean values)
            throws CellException {
        getLock();
        try {
            checkHasSelection();
            final RangeRef2 rng = this.selection()
                                      .getAreaConst(0);
            // The flag is passed on as getTabbedText's last argument.
            return getTabbedText(rng.getRow1(), rng.getCol1(), rng.getRow2(), rng.getCol2(), values);
        } finally {
            this.releaseLock();
        }
    }

    String entryOf(final Sheet sheet, final int rowIndex, final int colIndex) throws SelectionException, CellException {
        return rangeOnSheet(sheet, rowIndex, colIndex).getEntry();
    }

    /**
     * sheet() and sheetImpl() return the same object, as do book() and bookImpl(). None of these
     * helpers takes the lock.
     */
    public final Sheet sheet() {
        return this.sheetView.getSheet();
    }

    public final Sheet sheetImpl() {
        return this.sheetView.getSheet();
    }

    public final SheetController controller() {
        return this.viewController;
    }

    public final Selection selection() {
        return this.sheetView.getSelection();
    }

    public final CellAction action() {
        return this.viewController.getAction();
    }

    public final Workbook book() {
        return this.sheetView.getBook();
    }

    public final Workbook bookImpl() {
        return this.sheetView.getBook();
    }

    public final SheetViewInfo sheetViewInfo() {
        return this.sheetView.getSheetViewInfo();
    }

    final BookWindow bookWindow() {
        return this.sheetView.getBookViewInfo();
    }

    /**
     * Print settings belong to the current sheet, so every print getter and setter acts on that
     * sheet only.
     */
    public final PrintInfo printInfo() {
        return this.sheetImpl()
                   .getPrintInfo();
    }


    void checkSelectionNotEmpty() throws SelectionException {
        if (this.selection()
                .getAreaCount() == 0) {
            throw new SelectionException();
        }
    }

    void checkHasSelection() throws SelectionException {
        if (this.selection()
                .getAreaCount() == 0) {
            throw new SelectionException();
        }
    }

    void checkAutoFillIndex(int index) throws CellException {
        // Valid indexes run from 0 to count - 1.
        if (index < 0 || index >= getAutoFillItemsCount()) {
            throw new ChartElement();
        }
    }


    /**
         Checks that exactly one area is selected.

         @throws SelectionException Only one area required.
         */
    void checkSingleArea() throws SelectionException {
        if (this.selection().getAreaCount() != 1) {
            throw new SelectionException(SelectionException.eOnlyOneArea);
        }
    }

    /**
         Validates a sheet index.

         @param idSheet Sheet index.

         @return the sheet for the 0 based index.

         @throws ChartElement Invalid sheet.
         */
    public Sheet checkSheet(int idSheet) throws ChartElement {
        // Indexes are 0-based, so an index equal to the sheet count throws.
        if (idSheet < 0 || idSheet >= book().getSheetCount()) {
            throw new ChartElement();
        }
        return book().getSheet(idSheet);
    }

    /** The sheet of a cell to be changed, as sheetForCell; a locked cell of a protected sheet is refused (code 1). */
    Sheet unlockedSheet(final int iSheet, final int rowIndex, final int colIndex) throws CellException {
        final Sheet sheet = sheetForCell(iSheet, rowIndex, colIndex);
        SheetCells.checkUnlocked(sheet, rowIndex, colIndex, rowIndex, colIndex);
        return sheet;
    }

    /**
     * Validates a sheet index and a cell position and returns the sheet.
     */
    Sheet sheetForCell(final int iSheet, final int rowIndex, final int colIndex) throws CellException {
        // A bad sheet index throws ChartElement, while a row outside 0 to 1048575 or a column
        // outside 0 to 16383 gives error 7.
        if (iSheet < 0 || iSheet >= book().getSheetCount()) {
            throw new ChartElement();
        }
        if (rowIndex < 0 || rowIndex > RangeRef2.MAX_ROW || colIndex < 0 || colIndex > RangeRef2.MAX_COL) {
            throwException((short) 7);
        }
        return book().getSheet(iSheet);
    }


    /**
         Validates that the sheets are correctly specified as a range.

         @param sheet1 First sheet index.
         @param sheet2 Last sheet index.

         @throws SheetRangeException Invalid sheet range.
         */
    public void checkSheets(int sheet1, int sheet2) throws SheetRangeException {
        // An empty range also throws, since sheet1 > sheet2, as happens with deleteSheets and a
        // count of 0.
        if (sheet1 < 0 || sheet2 >= book().getSheetCount() || sheet1 > sheet2) {
            throw new SheetRangeException();
        }
    }


    /**
         Returns the shared char buffer of this object, cleared.

         @return the cleared buffer
         */
    public final FormatBuffer getAPICharBuffer() {
        // Callers must copy the text out with toString before any other call that uses this
        // buffer, because a nested use clears it.
        charBuffer.clear();
        return charBuffer;
    }

    /**
     * The third prepareRange flag is true here, and the prepared sheets are kept, so the cell lies
     * on the view's current sheet. The result comes from the shared selectionRange, so use it
     * before the next call to cellRange, rangeOnSheet or rangeFromFormula.
     */
    final RangeApi cellRange(int idRow, int idCol) {
        sheetView.prepareRange(selectionRange, false, true, false, false);

        selectionRange.clearAreas();
        selectionRange.add(idRow, idCol);
        return selectionRange.getRangeAPI();
    }

    final RangeApi rangeAt(final int iSheet, final int idRow, final int idCol) {
        return rangeOnSheet(getBook().getSheet(iSheet), idRow, idCol);
    }


    final RangeApi rangeOnSheet(
            final Sheet sheet, final int idRow, final int idCol) {

        // The sheet list is replaced with the given sheet, so the range no longer points at the
        // view's current sheet.
        sheetView.prepareRange(selectionRange, false, false, false, false);

        selectionRange.clearSheets();
        selectionRange.add(Sheet.fromAPI(sheet));

        selectionRange.clearAreas();
        selectionRange.add(idRow, idCol);

        return selectionRange.getRangeAPI();
    }

    final RangeApi rangeFromFormula(final String formula) throws ReferenceException {

        // The whole range is cleared before prepareRange here. The other two helpers clear only
        // areas or sheets, and only after preparing.
        selectionRange.clear();
        sheetView.prepareRange(selectionRange, false, false, false, false);

        final Workbook book = getBook();
        final Sheet sheet = sheetView.getSheet();
        // The formula is evaluated at row 0, column 0 of the current sheet, using local locale
        // info. Relative references are therefore not offset by the active cell. A false result
        // from getRange throws ReferenceException.
        if (!book.getCalcEngine()
               .evaluate(formula, sheet, 0, 0, false, book.getGroup().getBasicLocaleInfo())
               .getRange(selectionRange)) {
            throw new ReferenceException(ChartElement.eGeneric);
        }
        // When the evaluated reference names no sheet, the view's current sheet is added.
        if (selectionRange.getSheetCount() == 0) {
            selectionRange.add(sheet);
        }

        return selectionRange.getRangeAPI();
    }

    String formattedTextOf(final Sheet sheet, final int rowIndex, final int colIndex) throws CellException {
        CellRefUtil.checkRowAndCol(rowIndex, colIndex);
        return sheet.getFormattedText(rowIndex, colIndex);
    }

    String formulaTextOf(final Sheet sheet, final int rowIndex, final int colIndex, final LocaleInfo locale) throws CellException {
        CellRefUtil.checkRowAndCol(rowIndex, colIndex);
        return sheet.getFormula(rowIndex, colIndex, locale);
    }

    /**
     * Pastes tabbed text at the active cell and selects the pasted range.
     */
    void pasteTabbedText(String text, boolean values)
            throws CellException {
        getLock();
        try {

            checkSelectionNotEmpty();

            // The range returned by setTabbedText becomes the new selection.
            setSelection(
                    setTabbedText(
                            this.getActiveRow(), this.getActiveCol(),
                            values,
                            text
                    )
            );
        } finally {
            this.releaseLock();
        }
    }

    public static void throwException(short e) throws CellException {
        throw new CellException(e);
    }


    // accepts only the file types that the workbook writers support
    void checkWriteFormat(final short fileType) throws CellException {
        // The accepted types are 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 17 and 18; any other value
        // throws ChartElement.
        if (fileType != 5 && fileType != 12 && fileType != 13 && fileType != 17 && fileType != 18 && fileType != 4
                && fileType != 11 && fileType != 14 && fileType != 3 && fileType != 6
                && fileType != 15 && fileType != 16) {
            throw new ChartElement();
        }
    }

    boolean isValidMode(final short mode) {
        // The valid modes are 0 to 9, 11, 13, 20, 101 and 102.
        return mode >= 0 && mode <= 9 || mode == 102 || mode == 101 || mode == 11 || mode == 13 || mode == 20;
    }


    /**
     * Attaches to another loaded book whose model has this model's file name.
     *
     * @return true if attached
     */
    public boolean attachToFileName(final String fileName) throws CellException {
        // This compares this.fileName, not the parameter, with the file name of every model
        // listening to another loaded book, and attaches to the first match. Each listener's model
        // is cast to Workbook2, so it must be a Workbook2 or null.
        final Workbook book = bookImpl();
        for (int iBook = 0; iBook < book.m_cache.getBookCount(); iBook++) {
            final Workbook other = book.m_cache.getBook(iBook);
            // This model's own book is skipped, so a model never attaches to itself.
            if (other != book) {
                for (int iListener = 0; iListener < other.getBookListenerCount(); iListener++) {
                    final Workbook2 model = (Workbook2)other.getBookListener(iListener)
                                                                          .getBookModel();
                    if (model != null &&
                            model.getFileName() != null &&
                            model.getFileName().equals(this.fileName)) {
                        attach(model);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds a hyperlink to a sheet.
     * @param iSheet     The sheet index.
     * @param iRow_First First row
     * @param iCol_First First column
     * @param iRow_Last  Last row
     * @param iCol_Last  Last column
     */
    public void addHyperlink(final int iSheet,
                             final int iRow_First, final int iCol_First, final int iRow_Last, final int iCol_Last, final String sDescription, final int iType, final String sAddress)
            throws CellException {
        getLock();
        try {
            checkSheet(iSheet)
                .addHyperlink(iRow_First, iCol_First, iRow_Last, iCol_Last, sDescription, iType, sAddress);
        } finally {
            this.releaseLock();
        }
    }



    /**
     * Gets the hyperlinks of the specified sheet.
     */
    public HyperlinkInfo[] getHyperlinks(final int iSheet) throws CellException {
        getLock();
        try {
            return checkSheet(iSheet).getHyperlinks();
        }
        finally {
            this.releaseLock();
        }
    }


    /**
     * Gets the hyperlinks of the current sheet within the range, or null if there are none.
     */
    public HyperlinkInfo[] getHyperlinks(final int iRow_First, final int iCol_First, final int iRow_Last, final int iCol_Last) {
        getLock();
        try {
            final HyperlinkList hyperlinks = getSSView().getSheet().getHyperlinks(iRow_First, iCol_First, iRow_Last, iCol_Last);
            if (hyperlinks == null) {
                return null;
            }
            final HyperlinkInfo[] info = new HyperlinkInfo[hyperlinks.getHyperlinkCount()];

            for (int iHyperlink = 0; iHyperlink < info.length; iHyperlink++) {
                info[iHyperlink] = hyperlinks.getHyperlink(iHyperlink).getAPI();
            }
            return info;
        } finally {
            this.releaseLock();
        }
    }


    /**
     * Removes the specified hyperlink.
     */
    public void removeHyperlink(HyperlinkInfo hyperlinkInfo) throws CellException {
        getLock();
        try {
            Hyperlink hyperlink = Hyperlink.fromAPI(hyperlinkInfo);
            hyperlink.getSheet().removeHyperlink(hyperlink);
        }
        finally {
            this.releaseLock();
        }
    }

    public void clearDrawingModel() {
        drawingModel = null;
    }

    public DrawingModelImpl getDrawingModelImpl() {
        // The model is created on first use; after clearDrawingModel, the next call builds a new
        // one.
        if (drawingModel == null) {
            drawingModel = new DrawingModelImpl(getSSView().getClientView());
        }
        return drawingModel;
    }

    /**
     * This creates the drawing model if it does not exist yet.
     */
    private ShapeSelection shapeSelection() {
        return getDrawingModelImpl().m_view.getSelection();
    }

    /**
     * Gets the API object for an implementation object.
     */
    public Object getAPIObject(Object impl) {
        Object objAPI = null;
        // The controller maps to this model. Other objects are looked up in the drawing only when
        // a drawing group exists; otherwise the result is null.
        if (impl == viewController) {
            objAPI = this;
        }
        else if (hasDrawing()) {
            objAPI = getDrawing().getDrawingModelImpl().getAPIObject(impl);
        }
        return objAPI;
    }

    public boolean canEditPaste() {
        getLock();
        try
        {
            // && binds tighter than ||. Paste is possible if the cell action allows it; or if the
            // sheet allows action 1 and the drawing clipboard can paste; or if the clipboard data
            // can be pasted. drawingModel is passed as it is and may still be null.
            return action().canEditPaste() ||
                   this.sheet().isAllowed(1) &&
                   DrawingModelImpl.canEditPaste(drawingModel, getSSView().getAdapter().getClipboardAdapter()) ||
                   ClipboardData.canEditPaste(getSSView());
        }
        finally
        {
            this.releaseLock();
        }
    }

    public boolean canEditPasteSpecial() {
        getLock();
        try {
            return action().canEditPasteSpecial();
        } finally {
            this.releaseLock();
        }
    }

    public void editCopy() throws CellException {
        getLock();
        try
        {
            // A cell copy needs exactly one selected area, or it throws SelectionException
            // eOnlyOneArea. The drawing is copied when shapes are selected or the cell action
            // refuses, and eGeneric is thrown when neither can copy.
            if (action().canEditCopy() && !shapesSelected())
            {
                checkSingleArea();
                final RangeRef2 areaSrc = this.selection().getAreaConst(0);
                this.sheet().editCopy(areaSrc.getRow1(), areaSrc.getCol1(), areaSrc.getRow2(), areaSrc.getCol2());
                ClipboardData clip = new ClipboardData();
                clip.copy(getSSView());
                getSSView().getAdapter().getClipboardAdapter().setContents(clip);
            }
            else if (hasDrawing() && getDrawing().canEditCopy())
            {
                getDrawing().editCopy();
            }
            else {
                throw new SelectionException(SelectionException.eGeneric);
            }
        }
        finally
        {
            this.releaseLock();
        }
    }

    // whether drawing objects are selected: cut and copy then take them rather than the cells
    private boolean shapesSelected() {
        return hasDrawing() && getSelectedObjectCount() > 0;
    }

    public void editCut() throws CellException {
        getLock();
        try
        {
            if (action().canEditCut() && !shapesSelected())
            {
                checkSingleArea();
                // The clipboard contents are captured from the view before the sheet's editCut
                // runs. The view is then marked as the cut source.
                ClipboardData clip = new ClipboardData();
                clip.cut(getSSView());
                getSSView().getAdapter().getClipboardAdapter().setContents(clip);
                final RangeRef2 areaSrc = this.selection().getAreaConst(0);
                this.sheet().editCut(areaSrc.getRow1(), areaSrc.getCol1(), areaSrc.getRow2(), areaSrc.getCol2());
                bookImpl().m_cache.m_cutTracker.markCut(getSSView());
            }
            else if (hasDrawing() && getDrawing().canEditCut())
            {
                getDrawing().editCut();
            }
            else {
                throw new SelectionException(SelectionException.eGeneric);
            }
        }
        finally
        {
            this.releaseLock();
        }
    }

    // pastes the clipboard text into the first selected area as one undoable edit
    private void pasteClipboardText() throws OperationException {
        final Workbook book = bookImpl();
        final Sheet sheet = this.sheet();
        final RangeRef2 areaSrc = this.selection().getAreaConst(0);

        // A true result from notifyStartRichModified cancels the paste: nothing is pasted and no
        // end notice is sent. Both notices cover only the first selected area.
        if (book.notifyStartRichModified(CellModifyEvent.ModifyAction.CTRL_V, sheet.m_sheetIndex,
                areaSrc.getRow1(), areaSrc.getCol1(), areaSrc.getRow2(), areaSrc.getCol2(), -1, -1, -1, -1, -1)) {
            return;
        }
        // The undo edit is created before the text goes in and fired afterwards. It is null when
        // the controller wants no undoable edits.
        RegionEdit edit = createUndoEdit(
                ResourceBundles.getResources(this.getBook().getGroup()).getString(1073741932));
        // The clipboard content is cast to TextClipData; both callers reach this only after
        // isTextOnly returned true.
        TextClipData content = (TextClipData)getSSView().getAdapter().getClipboardAdapter().getContents(ClipFlavor.eStringFlavor);
        ClipboardData.paste(getSSView(), content.getText());
        getSSController().fireUndoableEdit(edit);
        book.notifyEndRichModified(CellModifyEvent.ModifyAction.CTRL_V, sheet.m_sheetIndex,
                areaSrc.getRow1(), areaSrc.getCol1(), areaSrc.getRow2(), areaSrc.getCol2(), -1, -1, -1, -1, -1);
    }

    public void editPaste() throws CellException {
        editPaste(false);
    }

    public void editPaste(boolean ignoreSrc) throws CellException {
        getLock();
        try
        {
            // The attempts run in this order: a text-only clipboard, then a cell paste, then a
            // drawing paste. ClipboardException is thrown when none applies.
            if (ClipboardData.isTextOnly(getSSView()))
            {
                pasteClipboardText();
            }
            else if (action().canPaste())
            {
                action().editPaste(ignoreSrc);
            }
            else if (DrawingModelImpl.isValidClipboardForEditPaste(drawingModel, getSSView().getAdapter().getClipboardAdapter()))
            {
                getDrawing().editPaste();
            }
            else {
                throw new ClipboardException();
            }
        }
        finally
        {
            this.releaseLock();
        }
    }

    public void editPaste(short paste) throws CellException, IllegalStateException {
        getLock();
        try
        {
            if (ClipboardData.isTextOnly(getSSView()))
            {
                pasteClipboardText();
            }
            else if (action().canPasteSpecial())
            {
                // Paste special is wrapped in its own undo edit, created before the paste and
                // fired after it.
                RegionEdit edit = createUndoEdit(ResourceBundles.getResources(this.getBook().getGroup()).getString(1073741933));
                action().editPasteSpecial(paste);
                getSSController().fireUndoableEdit(edit);
            }
            else if (action().canPaste())
            {
                // When only a plain paste is possible, it is allowed only for paste value 7, done
                // as editPaste(true). Any other value throws OperationException.
                if (paste == 7)
                {
                    editPaste(true);
                }
                else {
                  throw new OperationException();
                }
            }
            else {
                throw new ClipboardException();
            }
        }
        finally
        {
            this.releaseLock();
        }
    }

    private RegionEdit createUndoEdit(String commandName) {
        // When undo is off, this returns null, and callers pass that null on to fireUndoableEdit.
        if (getSSController().wantsUndoableEdit()) {
            return RegionEdit.getRegionEdit(getSSView(), commandName);
        } else {
            return null;
        }
    }

    // as createUndoEdit, for an edit that changes no cells outside area: it keeps only those
    private RegionEdit createUndoEdit(String commandName, RangeRef2 area) {
        return getSSController().wantsUndoableEdit() ? RegionEdit.getRegionEdit(getSSView(), commandName, area) : null;
    }

    public AutoFilter getAutoFilter() {
        getLock();
        try {
            return sheetImpl().getAutoFilter();
        } finally {
            this.releaseLock();
        }
    }

    public void moveSheet(int to) throws ChartElement {
        getLock();
        try
        {
            bookImpl().moveSheet(to, getBookView());
        }
        finally
        {
            this.releaseLock();
        }
    }

    public void copySheet(int to)
        throws ChartElement {
        getLock();
        try {
            bookImpl().copySheet(to, getBookView());
        } finally {
            this.releaseLock();
        }
    }

    public Color2 getBookView() {
        return getBookViewInfo().getAPI();
    }

    /**
     * Adds the data validation to the selected areas.
     *
     * @param validation The validation
     */
    public void setDataValidation(SelectionRequest validation) throws CellException {
        getLock();
        try
        {
            checkHasSelection();
            // The validation is applied to a copy of the area list as it is now.
            sheetImpl().addValidation(validation, copyAreas(selection().getAreas()));
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The new validation applies to no cells until it is passed to setDataValidation.
     */
    public SelectionRequest CreateDataValidation() {
        return new SelectionRequest(sheetImpl());
    }

    public SelectionRequest getValidation(int row, int col) {
        return sheetImpl().getValidation(row, col);
    }

    public void setXMLStaxMode(boolean mode) {
        staxMode = mode;
    }

    /**
     * Reads an XLSX file.
     */
    public void readXLSX(String file) throws IOException, CellException {
        getLock();
        try {
            // The package is opened before initWorkbook. If opening throws, the current book has
            // not been reset.
            OpcPackage pkg = new OpcPackage(file);
            initWorkbook();
            // staxMode picks the argument passed to the read director: 2 when true, which is the
            // default, and 0 after setXMLStaxMode(false).
            XlsxReader.getReadDirector(pkg, this, staxMode ? 2 : 0).Construct();
            Workbook book = bookImpl();
            book.setExcelTemplate(ResourceLocator.getARL(file));
            book.setWorkingFile(file);
            book.finishLoad();
            book.getCalcEngine().getReader(book, (short) 5, false).finishGlobals();
        } finally {
            releaseLock();
        }
    }

    /**
     * Reads an encrypted XLSX file; a null password means the default one.
     */
    public void readXLSX(String file, String password) throws IOException, CellException {
        // The file is opened as compound storage with mode "r" before the lock is taken. The
        // decrypted package then goes to readXLSX(InputStream), which takes the same re-entrant
        // lock again and resets the book before reading.
        StorageFile storageFile = StorageFile.create(new File(file), "r");
        getLock();
        try {
            Storage storage = CompoundFile.openStorage(storageFile, 16);
            // The first four bytes of the EncryptionInfo stream choose the decryptor. The
            // Excel2007 result gets StandardDecryptor and anything else gets AgileDecryptor. Both
            // are held in a StandardDecryptor variable, so AgileDecryptor has to stay assignable
            // to it.
            StandardDecryptor decryptor = getEncryptionVersion(storage) == AgileDecryptor.ExcelVersion.Excel2007
                    ? new StandardDecryptor() : new AgileDecryptor();
            decryptor.Initialize(storage);
            // A null password is replaced with a fixed built-in default before the check, so a
            // file encrypted with that default opens without a password. Any other password that
            // fails the check gives CellException 64.
            if (password == null) {
                password = "VelvetSweatshop";
            }
            if (!decryptor.CheckPassword(password)) {
                throw new CellException((short) 64, "Invalid Password");
            }
            // Decrypt returns the whole plaintext package in memory, and toByteArray copies it
            // again. Memory use is therefore about twice the package size while the read runs.
            ByteArrayOutputStream stream = decryptor.Decrypt();
            readXLSX(new ByteArrayInputStream(stream.toByteArray()));
            if (storage != null) {
                storage.release();
            }
        } finally {
            releaseLock();
            if (storageFile != null) {
                storageFile.release();
            }
        }
    }

    public void readXLSX(InputStream stream) throws IOException, CellException {
        readXLSXStream(stream, null, false);
    }

    public void readXLSX(InputStream stream, String password) throws IOException, CellException {
        readXLSXStream(stream, password, true);
    }

    // reads an XLSX stream; it is decrypted first when asked to or when it is a compound file
    private void readXLSXStream(InputStream stream, String password, boolean encrypted) throws IOException, CellException {
        getLock();
        try {
            // The caller's stream is wrapped in a locator, and its Java stream is cast to
            // ByteArrayInputStream. getARL must keep returning that type, or this line fails with
            // ClassCastException.
            ResourceLocator arl = ResourceLocator.getARL(stream);
            ByteArrayInputStream javaInputStream = (ByteArrayInputStream) arl.getJavaInputStream();
            StorageInputStream inputStream = arl.getInputStream();
            // Decryption runs when the caller asked for it through readXLSX(stream, password), or
            // when the bytes start with the compound file signature. So an encrypted package
            // passed to readXLSX(stream) is still decrypted, using the default password.
            if (encrypted || CompoundFile.CheckSignature(inputStream)) {
                Storage storage = null;
                try {
                    storage = CompoundFile.openStorage(new ByteStorage(javaInputStream), 16);
                    StandardDecryptor decryptor = getEncryptionVersion(storage) == AgileDecryptor.ExcelVersion.Excel2007
                            ? new StandardDecryptor() : new AgileDecryptor();
                    decryptor.Initialize(storage);
                    if (password == null) {
                        password = "VelvetSweatshop";
                    }
                    if (!decryptor.CheckPassword(password)) {
                        throw new CellException((short) 64, "Invalid Password");
                    }
                    ByteArrayOutputStream decrypted = decryptor.Decrypt();
                    // The locator and the Java stream are replaced with ones over the decrypted
                    // bytes. The package reader and setExcelTemplate below therefore see the
                    // plaintext package, not the encrypted container.
                    arl = ResourceLocator.getARL(new ByteArrayInputStream(decrypted.toByteArray()));
                    javaInputStream = (ByteArrayInputStream) arl.getJavaInputStream();
                } finally {
                    if (storage != null) {
                        storage.release();
                    }
                }
            }
            // If decryption or opening the package throws, initWorkbook has not run yet and the
            // current book is left as it was. After that, the book is reset, the read director
            // constructs into this model, and only then do finishLoad and finishGlobals run.
            OpcPackage pkg = new OpcPackage(javaInputStream);
            initWorkbook();
            XlsxReader.getReadDirector(pkg, this, staxMode ? 2 : 0).Construct();
            pkg.close();
            Workbook book = bookImpl();
            book.setExcelTemplate(arl);
            // A stream has no file name, so the working file is set to null.
            book.setWorkingFile(null);
            book.finishLoad();
            book.getCalcEngine().getReader(book, (short) 5, false).finishGlobals();
        } finally {
            releaseLock();
        }
    }

    // the encryption info version 262148 marks agile (Excel 2010) encryption
    private AgileDecryptor.ExcelVersion getEncryptionVersion(Storage storage) throws IOException {
        // Only the first four bytes are read, and the stream is released straight away. Every
        // version value other than 262148 is treated as Excel2007.
        StorageInputStream info = storage.openStream("EncryptionInfo", 16);
        int version = BinaryIo.ReadInt32(info, new byte[4]);
        info.release();
        if (version == 262148) {
            return AgileDecryptor.ExcelVersion.Excel2010;
        }
        return AgileDecryptor.ExcelVersion.Excel2007;
    }

    /**
     * Writes the workbook as XLSX to a file.
     */
    public void writeXLSX(String file) throws IOException, CellException {
        getLock();
        try {
            // While the writer runs, the read results report type 15. Once it finishes they report
            // type 11, whatever the value was before the call.
            bookImpl().getReadResults().fileType = 15;
            bookImpl().prepareForWrite();
            // The steps run in this order. First prepareForWrite and compact. Then the five tables
            // get identity index maps and the pivot indexes are reset. Then the tables are
            // prepared, and only then does the writer run.
            bookImpl().compact();
            bookImpl().m_cellStyles.setNewIndexToIdentity();
            bookImpl().m_formats.setNewIndexToIdentity();
            bookImpl().m_fonts.setNewIndexToIdentity();
            bookImpl().m_valFormats.setNewIndexToIdentity();
            bookImpl().m_validationRules.setNewIndexToIdentity();
            if (bookImpl().hasPivotGroup()) {
                bookImpl().getPivotGroupImpl().resetIndexes();
            }
            bookImpl().getCalcEngine().getWriter(bookImpl(), (short) 5, false).prepareAllTablesForWrite();
            OpcPackage pkg = new OpcPackage(new FileOutputStream(file));
            new XlsxWriter(pkg, this).Construct();
            pkg.Dispose();
            bookImpl().getReadResults().fileType = 11;
            bookImpl().setWorkingFile(file);
        } finally {
            releaseLock();
        }
    }

    /**
     * Writes the workbook as XLSX to a stream.
     */
    public void writeXLSX(OutputStream stream) throws IOException, CellException {
        // These are the same steps as the file overload, in the same order, so the two overloads
        // must change together.
        getLock();
        try {
            bookImpl().getReadResults().fileType = 15;
            bookImpl().prepareForWrite();
            bookImpl().compact();
            bookImpl().m_cellStyles.setNewIndexToIdentity();
            bookImpl().m_formats.setNewIndexToIdentity();
            bookImpl().m_fonts.setNewIndexToIdentity();
            bookImpl().m_valFormats.setNewIndexToIdentity();
            bookImpl().m_validationRules.setNewIndexToIdentity();
            if (bookImpl().hasPivotGroup()) {
                bookImpl().getPivotGroupImpl().resetIndexes();
            }
            bookImpl().getCalcEngine().getWriter(bookImpl(), (short) 5, false).prepareAllTablesForWrite();
            OpcPackage pkg = new OpcPackage(stream);
            new XlsxWriter(pkg, this).Construct();
            pkg.Dispose();
            bookImpl().getReadResults().fileType = 11;
        } finally {
            releaseLock();
        }
    }

    /**
     * Writes the workbook as an encrypted XLSX file.
     */
    public void writeXLSX(String file, String password) throws IOException, CellException {
        // The plain XLSX is built in memory through writeXLSX(OutputStream), which takes the lock
        // itself. It is then encrypted into a compound file created with mode 18. The package is
        // held twice: in the buffer and in the copied array.
        StorageFile storageFile = StorageFile.create(file, "rw");
        Storage storage = CompoundFile.createStorage(storageFile, 18);
        StandardEncryptor encryptor = new StandardEncryptor();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeXLSX(stream);
        ByteStorage plain = new ByteStorage(stream.toByteArray());
        // Writing always uses StandardEncryptor, while reading accepts both the standard and the
        // agile decryptor.
        encryptor.Encrypt(plain, password, storage);
        plain.release();
        storage.release();
        storageFile.release();
        bookImpl().setWorkingFile(file);
    }

    /**
     * Writes the workbook as an encrypted XLSX stream.
     */
    public void writeXLSX(OutputStream stream, String password) throws IOException, CellException {
        // The compound file is built on a ByteStorage over the caller's stream. After encryption,
        // the storage, the target and the stream wrapper are released in that order.
        StorageOutputStream out = new StorageOutputStream(stream);
        ByteStorage target = new ByteStorage(out);
        Storage storage = CompoundFile.createStorage(target, 18);
        StandardEncryptor encryptor = new StandardEncryptor();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        writeXLSX(buffer);
        encryptor.Encrypt(new ByteStorage(buffer.toByteArray()), password, storage);
        storage.release();
        target.release();
        out.release();
    }

    /**
     * Writes the workbook as XLSX to a URL.
     */
    public void writeXLSXURL(URL url) throws IOException, CellException {
        // The package is written straight into the upload's output stream; disconnect follows the
        // write.
        UrlUpload upload = new UrlUpload(url);
        writeXLSX(upload.getOutputStream());
        upload.disconnect();
    }

    public void enterArrayFormula(int row1, int col1, int row2, int col2, String formula) throws CellException {
        CellRefUtil.checkRowsAndCols(row1, col1, row2, col2);
        getLock();
        try {
            action().enterArrayFormula(null, row1, col1, row2, col2, new FormulaText(formula));
        } catch (RuntimeException e) {
            throw new CellException(e);
        } finally {
            releaseLock();
        }
    }

    /**
     * Empties a cell of the current sheet, if it exists.
     */
    public void clearCell(int row, int col) throws CellException {
        CellRefUtil.checkRowAndCol(row, col);
        getLock();
        try {
            // No cell is created; when no cell exists, nothing changes. After the cell is emptied,
            // the related books are told to look at stable cells and recalculation is invalidated.
            SheetCells.checkUnlocked(sheetImpl(), row, col, row, col);
            Cell cell = sheetImpl().getCell(row, col);
            if (cell == null) {
                return;
            }
            cell.setEmpty();
            bookImpl().m_relatedBooks.setLookAtStableCells();
            bookImpl().invalidateRecalc();
        } finally {
            releaseLock();
        }
    }

    /**
     * Sets one of the custom messages of the workbook.
     */
    public void setCustomMessage(int index, String message) throws CellException {
        // Indexes 0, 1 and 2 map to message ids 29, 71 and 50; for example, index 1 stores the
        // text under id 71. Any other index throws ReferenceException. No lock is taken.
        int[] messageIds = {29, 71, 50};
        if (index >= 0 && index < messageIds.length) {
            bookImpl().customMsgs.put(messageIds[index], message);
            return;
        }
        throw new ReferenceException(ReferenceException.eBadRC);
    }

    /**
     * The private constructor means the class cannot be created from outside.
     */
    public static class Factory
    {
        private Factory()
        {
        }
    }
}
