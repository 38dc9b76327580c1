package R;

import doc.BookOptions;
import storage.Storage;
import doc.ReaderSink;

import style.AlignmentUtil;
import style.CellAreaList;
import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.graphics.ColorRef;
import app.graphics.PatternBrush;
import app.graphics.RichText;
import app.graphics.RichTextRuns;
import app.graphics.ThemeColor;

import app.props.AutoShape;
import app.props.ButtonControl;
import app.props.ClientAnchor;
import app.props.ClientDataReader;
import app.props.ObjectStore;
import app.props.ShapeContainer;
import app.props.ShapeClient;
import app.props.DocumentContext;
import drawing.DrawingFormatUtil;
import drawing.DrawingReader;
import app.props.Picture;
import app.props.MsoColors;
import app.props.ShapeBase;


import control.EditHandler;

import pivot.DrawingSubReader;

import records.RecordSubReader;

import numeric.DoubleMath;

import text.collation.TextConverters;
import text.CorruptFileException;
import text.collation.LocaleInfo;
import text.collation.TextBuffer;
import text.collation.TextConverter;
import text.collation.ValueFormat;

import com.mirafen.CellException;
import com.mirafen.GRObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

public class BiffWorkbookReader
        extends BaseReader
        implements ReaderSink, ClientDataReader, SheetStyle {

    FormulaSheetReader formulaReader;
    CalcEngine calcEngine;

    protected StringResources stringResources;

    final SubReaders subReaders;

    FormatTable formatTable;
    Sheet currentSheet;
    RowImpl currentRow;
    int rowSize;
    int currentRowIndex;

    Storage rootStorage;
    private final InputStream dataCacheStream;

    boolean headerFooterMode = false;
    short suffixLength = 2;
    short prefixLength = 2;

    ShapeBase lastShape;

    DrawingReader objectReader, textReader;

    protected BiffWorkbookReader(Workbook book, BookOptions options,
                                 InputStream dataCacheStream,
                                 boolean bStream,
                                 ReaderCallback cb,
                                 Storage rootStorage,
                                 Object notifyObj) {
        super(book, options, bStream, cb, notifyObj);

        stringResources = StringResources.getResources(book.getGroup());

        this.rootStorage = rootStorage;
        this.dataCacheStream = dataCacheStream;

        subReaders = new SubReaders(new SubReader[]{
                new RecordSubReader(book, this),
                new DrawingSubReader(book, this),
        });
    }

    final CalcEngine getCalcEngine() {
        return calcEngine;
    }

    public final FormulaSheetReader getCalcReader() {
        FormulaSheetReader r = formulaReader;
        if (r == null) {
            formulaReader = r = getCalcEngine().getReader(workbook, (short) 5, false);
        }
        return r;
    }

    public Storage getRootStorage() {
        return rootStorage;
    }

    public final Sheet getSheet() {
        return currentSheet;
    }

    void readZoom(final Sheet sheet) throws Exception {
        short num = getShort();
        short denum = getShort();
        sheet.getHeadlessSheetViewInfo().setZoom(
                (short) ((num * 100L + denum / 2) / denum), this);
    }

    void readSheetView(final Workbook book,
                       final Sheet sheet) throws Exception {
        SheetViewInfo hsvi =
                sheet.getHeadlessSheetViewInfo();

        int flags = getWord();
        int topRow = readRow();
        int leftCol = getWord();

        if (leftCol > maxCol) {
            if (sheet.isChartSheet()) {
                leftCol = 0;
            } else {
                throwCorruptFile();
            }
        }

        boolean showFormulas = (flags & 0x0001) != 0;
        boolean showGrid = (flags & 0x0002) != 0;
        boolean showHeadings = (flags & 0x0004) != 0;
        boolean frozen = (flags & 0x0008) != 0;
        boolean showZeros = (flags & 0x0010) != 0;
        boolean defaultGridColor = (flags & 0x0020) != 0;
        boolean rightToLeft = (flags & 0x0040) != 0;
        boolean showOutline = (flags & 0x0080) != 0;
        boolean frozenNoSplit = (flags & 0x0100) != 0;
        boolean selected = (flags & 0x0200) != 0;

        if (headerFooterMode) {
            // the extended view record already delivered the headings flag
            hsvi.setViewFlagsCompat(showFormulas, showGrid, frozen, showZeros,
                    defaultGridColor, rightToLeft, showOutline, frozenNoSplit,
                    selected, topRow, leftCol, this);
        } else {
            hsvi.setViewFlags(showFormulas, showGrid, showHeadings, frozen,
                    showZeros, defaultGridColor, rightToLeft, showOutline,
                    frozenNoSplit, selected, topRow, leftCol, this);
        }
    }

    private int readOptionFlags() throws Exception {
        int flags = get();

        if (flags == 255) {
            flags = 0x400000;
        } else {
            if ((flags & 0x4) != 0) flags |= 0x100;
        }
        return flags;
    }

    FileFormat readWorkbook() throws Exception {
        int fontIndex = 0;
        Workbook book = workbook;
        EntryMover cell = null;

        LocaleInfo usLocale =
                book.getGroup().getBasicLocaleInfo(1073741825);

        int recindex = 0;
        formatTable = book.m_formats;
        Sheet sheet = currentSheet = book.initSheet(0, this);
        SheetViewInfo hsvi = sheet.getHeadlessSheetViewInfo();

        int sheetIndex = -1;
        int cacheIndex = -1;
        int boundSheetIndex = 0;
        int nameIndex = 0;
        boolean uncalced = false;

        byte strArrayMask[] = null;
        TextBuffer strArray[] = null;
        TextBuffer formatText = new TextBuffer();
        ColorPalette palette = book.getPalette();

        ConditionalFormatCollection previousCF = null;

        // needed for cross-sheet and external references
        workbook.prepareReading();

        workbook.getGroup().beginReadingFile();

        calcEngine = workbook.m_cache.getCalcEngine();
        workbook.autoCalc = false;

        workbook.m_lastReadInfo.savePasswordKey = 0;
        workbook.m_lastReadInfo.savePasswordUser = null;

        workbook.macAny = workbook.winAny = false;
        workbook.riscAny = workbook.betaAny = false;
        workbook.compatFlag3 = workbook.compatFlag2 = workbook.compatFlag1 = false;
        workbook.compatFlag5 = workbook.compatFlag4 = false;

        // copy of a formula result that is overwritten by a following record
        byte globalFormulaData[] = null;

        readLoop:
        for (; ; ) {
            readRecord();

            recindex++;

            // undocumented BOF variant that maps onto older record ids
            if (recordType == 63454) {
                short expectedBofLen = getShort();

                if (expectedBofLen < s_OldReportRecMap.length)
                    recordType = s_OldReportRecMap[expectedBofLen];
            }

            if (subReaders.readWithLastSubReader(recordType, sheet)) {
                continue;
            }

            switch (recordType) {
            case 5: // BOOLERR (BIFF2)
            case 517: // BOOLERR
            {
                EntryMover boolCell = addCell(readRow(), readCol(), readFormatIndex());
                int value = get();
                if (get() != 0) {
                    boolCell.setExcelError(value);
                    break;
                }
                boolCell.setValue(value != 0);
            }
            break;

            case 6: // FORMULA
            {
                int formulaRow = readRow();
                int formulaCol = readCol();
                FormatImpl xfIndex = formatTable.getFormatAt(getWord());
                int values = pos;
                byte value[] = m_buf;

                skip(8);

                int flags = getWord();
                skip(4);

                Formula sharedFormula = null;
                int nGlobalLen = getWord();
                int globalLen = bytesLeft();
                if (globalLen < nGlobalLen) throwCorruptFile();
                int startPos = pos;

                ensureRow(formulaRow, formulaCol);

                boolean isArray = false;
                int firstRow = 0;
                int firstCol = 0;
                int lastRow = 0;
                int lastCol = 0;

                // tExp token: the formula lives in a following ARRAY or SHRFMLA record
                if (m_buf[startPos] == 1) {
                    if ((flags & 8) == 0) {
                        isArray = true;
                    }
                    firstRow = getWord(startPos + 1);
                    firstCol = getWord(startPos + 3);
                    lastRow = firstRow;
                    lastCol = firstCol;

                    if (firstRow == formulaRow && firstCol == formulaCol) {
                        // keep the result before the record buffer is reused
                        if (globalFormulaData == null) {
                            globalFormulaData = new byte[8];
                        }
                        System.arraycopy(value, values, globalFormulaData, 0, 8);
                        value = globalFormulaData;
                        values = 0;

                        readRecord();
                        if (recordType != 1212 && recordType != 545) {
                            throwCorruptFile();
                        } else {
                            firstRow = getWord();
                            lastRow = getWord();
                            firstCol = get();
                            lastCol = get();
                            getWord();
                            if (isArray) {
                                skip(4);
                            }
                            nGlobalLen = getWord();
                            globalLen = bytesLeft();
                            if (globalLen < nGlobalLen) throwCorruptFile();
                            startPos = pos;
                        }
                    } else {
                        sharedFormula = sheet.getUncheckedRow(firstRow).m_cells[firstCol].getFormula();
                    }
                }

                if (sharedFormula == null) {
                    Formula formula = readFormula(sheet, formulaRow, formulaCol, startPos, nGlobalLen,
                            globalLen, isArray ? 24576 : 8192);
                    cell = getCalcEngine().getFormulaCell(
                            sheet,
                            xfIndex, formulaRow, formulaCol, formula);
                    if (isArray && formula != null && formula.isArrayFormula()) {
                        formula.setArrayRange(getCalcEngine(), firstRow, firstCol, lastRow, lastCol);
                    }
                } else {
                    cell = getCalcEngine().getFormulaCell(sheet,
                            xfIndex, formulaRow, formulaCol, sharedFormula);
                }

                currentRow.m_cells[formulaCol] = cell;

                if (value[values + 6] == -1 &&
                        value[values + 7] == -1) {
                    switch (value[values]) {
                    case 1:
                        cell.setValue(value[values + 2] != 0);
                        continue;

                    case 2:
                        cell.setExcelError(value[values + 2]);
                        continue;

                    default:
                        continue;
                    }
                }
                cell.m_nNumber = DoubleMath.bytesToDouble(value, values);
                cell.m_eType = 1;
            }
            break;

            case 10: // EOF
            {
                if (m_nRecordLength != 0) {
                    throwCorruptFile();
                }
                boolean continueReading = false;

                while (true) {
                    if (sheetIndex < 0) {
                        getCalcReader().finishGlobals();
                    } else {
                        getCalcReader().finishSheet(sheet);
                    }

                    int cacheCount = book.cacheSheets.getSize();
                    if (++cacheIndex < cacheCount) {
                        sheet = currentSheet = book.getCacheSheetViewInfo(cacheIndex).getSheet();
                        hsvi = sheet.getHeadlessSheetViewInfo();
                    } else {
                        if (cacheIndex == cacheCount && cacheCount > 0) {
                            sheet = currentSheet = book.getSheetImpl(0);
                            hsvi = sheet.getHeadlessSheetViewInfo();
                            continueReading = true;
                            break;
                        }
                        sheetIndex++;
                        if (sheetIndex == book.getSheetCount()) {
                            break;
                        }
                        sheet = currentSheet = book.getSheetImpl(sheetIndex);
                        hsvi = sheet.getHeadlessSheetViewInfo();
                    }

                    currentRowIndex = -1;
                    sheet.getPrintInfo().setPrintArea("");
                    sheet.getPrintInfo().setPrintTitles("");

                    if (sheet.streamPosition != 0) {
                        try {
                            if (encrypted) {
                                decryptor.cycle(sheet.streamPosition - (int) stream.getPosition());
                            }
                            stream.seek(sheet.streamPosition);
                        } catch (Exception e) {
                        }
                    }

                    readRecord();  // should be the BOF
                    if (recordType != 2057) throwCorruptFile();

                    if (getWord() == 0) {
                        getWord();
                        skip(2);
                    }

                    int substreamType = getWord();

                    // worksheet or macro sheet: read its records
                    if (substreamType == 16 || substreamType == 64) {
                        continueReading = true;
                        break;
                    }

                    if (substreamType == 32) {
                        if (getCalcReader() == null) {
                            continue;
                        }
                        // its page setup is read as a worksheet's, its chart from CHART on
                        continueReading = true;
                        break;
                    }

                    // unsupported sheets get a placeholder text
                    String cache_dummy = stringResources.getString(1073741882);

                    switch (substreamType) {
                    case 6:
                        cache_dummy = stringResources.getString(1073741883);
                        break;
                    case 64:
                        cache_dummy = stringResources.getString(1073741884);
                        break;
                    default:
                        break;
                    }

                    sheet.setText(0, 0, cache_dummy);

                    hsvi.resetView(this);

                    sheet.setColWidth(0, 0, 10240, false);
                }

                if (!continueReading) {
                    for (int index = book.getGroup().getExtendedLocaleInfo().m_valueFormats.length;
                         index < book.m_valFormats.getSize(); index++) {
                        ValueFormat valueFormat = book.makeValueFormat(index, 0, true);
                        if (valueFormat.getType() == 9) {
                            formatText.init(stringResources.formatString(1073741885, Integer.toString(index)));
                            valueFormat.parse(book.getGroup(), formatText, null, usLocale);
                        }
                    }

                    if (workbook.window.getActiveSheetIndex() >= workbook.getSheetCount()) {
                        workbook.window.setActiveSheet(0, this);
                    }
                    workbook.propagateViewInfo(workbook.window);

                    // resolve the parent style of every format
                    int formatIndex = book.getFormatCount();
                    while (formatIndex-- > 0) {
                        FormatImpl format = book.safeGetFormat(formatIndex);
                        if (format.parentIndex != 4095 && format.parentIndex >= 0
                                && format.parentIndex < book.getFormatCount()) {
                            format.parent = book.safeGetFormat(format.parentIndex);
                        }
                    }

                    workbook.shrink();
                    workbook.getGroup().endReadingFile();
                    workbook.onNewBook();

                    if (uncalced) {
                        book.invalidateRecalc();
                    }

                    // compatibility flags stored in a hidden defined name
                    DefinedName flagsName = workbook.findDefinedName("?F1?");
                    if (flagsName != null) {
                        String formula = flagsName.getFormula(workbook, 0, 0,
                                workbook.getGroup().getBasicLocaleInfo(536870912));
                        if (formula.length() >= 9) {
                            if (formula.charAt(1) == '1') workbook.compatFlag1 = true;
                            if (formula.charAt(2) == '1') workbook.compatFlag2 = true;
                            if (formula.charAt(3) == '1') workbook.compatFlag3 = true;
                            if (formula.charAt(4) == '1') workbook.compatFlag4 = true;
                            if (formula.charAt(5) == '1') workbook.compatFlag5 = true;
                        }
                        workbook.deleteDefinedName("?F1?");
                    }

                    subReaders.onBookFinished();

                    fillMergedCells();
                    for (int i = 0; i < workbook.getSheetCount(); i++) {
                        if (workbook.getSheetImpl(i).hasDataFilter()) {
                            workbook.getSheetImpl(i).getDataFilter().initDataRange();
                        }
                    }

                    return FileFormat.EXCEL_97_WORKBOOK;
                }
            }
            break;

            case 12: // CALCCOUNT
                book.m_nMaxIterations = getWord();
                break;

            case 13: // CALCMODE
                book.autoCalc |= getShortBoolean();
                break;

            case 14: // PRECISION
                book.m_bPrecisionAsDisplayed = !getShortBoolean();
                break;

            case 16: // DELTA
                book.m_nMaxChange = getDouble();
                break;

            case 17: // ITERATION
                book.m_bIteration = getShortBoolean();
                break;

            case 18: // PROTECT
                if (sheetIndex < 0) {
                    if (getWord() != 0) {
                        if (!book.protectionSet) book.protectionFlags = 0;
                        book.protectionFlags |= 0x80000000;
                        book.protectionSet = true;
                    }
                } else {
                    sheet.isProtected = (getWord() != 0);
                }
                break;

            case 19: // PASSWORD
                if (sheetIndex < 0) {
                    book.passwordHash = (short) getWord();
                } else {
                    sheet.passwordHash = (short) getWord();
                }
                break;

            case 20: // HEADER
                if (m_nRecordLength > 0)
                    sheet.getPrintInfo().setHeader(readString());
                break;

            case 21: // FOOTER
                if (m_nRecordLength > 0)
                    sheet.getPrintInfo().setFooter(readString());
                break;

            case 23: // EXTERNSHEET
            {
                FormulaSheetReader calcReader = getCalcReader();
                if (calcReader != null) {
                    int refCount = getWord();

                    for (int r = 0; r < refCount; r++) {
                        int bookIndex = getWord();
                        short externFirstSheet = getShort();
                        short externLastSheet = getShort();

                        calcReader.readExternSheet(bookIndex, externFirstSheet, externLastSheet,
                                r, 0);
                    }
                }
            }
            break;

            case 24: // NAME
            {
                int flags = getWord();

                /*int keyboardShortcut = */
                get();

                int len = get();
                Formula formula = null;
                int formulaLen = getWord();

                getWord();

                int externalSheet = getWord();

                get();
                get();
                get();
                get();

                DefinedName wd =
                        book.makeDefinedName(nameIndex++);
                wd.hidden = (flags & 0x0001) != 0;
                wd.function = (flags & 0x0002) != 0;
                wd.vbProcedure = (flags & 0x0004) != 0;
                wd.proc = (flags & 0x0008) != 0;
                wd.complex = (flags & 0x0010) != 0;
                wd.builtIn = (flags & 0x0020) != 0;
                wd.functionGroup = (flags & 0x0fc0) >> 6;

                wd.setNameDirect(readString(len));

                wd.m_formula = formula == null
                        ? readFormula(sheet, 0, 0, pos, formulaLen, bytesLeft(), 32768)
                        : formula;

                if (externalSheet > 0) {
                    wd.m_sheet =
                            book.initSheet(externalSheet - 1, this);
                }
            }
            break;

            case 25: // WINDOWPROTECT
                if (getWord() != 0) {
                    if (!book.protectionSet) book.protectionFlags = 0;
                    book.protectionFlags |= 0x40000000;
                    book.protectionSet = true;
                }
                break;

            case 26: // VERTICALPAGEBREAKS
                readPageBreaks(sheet.getPrintInfo().getColBreaks(), maxRow);
                break;

            case 27: // HORIZONTALPAGEBREAKS
                readPageBreaks(sheet.getPrintInfo().getRowBreaks(), maxCol);
                break;

            case 28: // NOTE
                readNote();
                break;

            case 29: // SELECTION
            {
                int paneIndex = get();
                int activeRow = readRow();
                int activeCol = readCol();
                int activeRef = getWord();
                int refCount = getWord();

                Selection selection = hsvi.getSelection(paneIndex);
                if (selection.getAreaCount() > 0) {
                    selection.clear();
                }

                while (refCount-- > 0) {
                    int firstRow = getWord();
                    int lastRow = getWord();
                    selection.addArea(firstRow, get(), lastRow, get(), this);
                }

                selection.setActiveCell(activeRow, activeCol, activeRef, this);
            }
            break;

            case 35: // EXTERNNAME
            {
                FormulaSheetReader calcReader = getCalcReader();
                if (calcReader != null) {
                    int flags = getWord();
                    int sheetRef = getShort() - 1;
                    getShort();
                    calcReader.readExternName(readString(get()), (flags & 1) != 0, sheetRef);
                }
            }
            break;

            case 38: // LEFTMARGIN
                sheet.getPrintInfo().setLeftMargin(getDouble());
                break;
            case 39: // RIGHTMARGIN
                sheet.getPrintInfo().setRightMargin(getDouble());
                break;
            case 40: // TOPMARGIN
                sheet.getPrintInfo().setTopMargin(getDouble());
                break;
            case 41: // BOTTOMMARGIN
                sheet.getPrintInfo().setBottomMargin(getDouble());
                break;

            case 42: // PRINTHEADERS
                if (!headerFooterMode) {
                    boolean headings = getShortBoolean();
                    sheet.getPrintInfo().setShowRowHeading(headings);
                    sheet.getPrintInfo().setShowColHeading(headings);
                }
                break;

            case 43: // PRINTGRIDLINES
                sheet.getPrintInfo().setShowGridLines(getShortBoolean());
                break;

            case 47: // FILEPASS
            {
                int start = pos;
                int encryptionType = getWord();
                getWord();
                int encryptionSubType = getWord();
                pos = start;

                if (encryptionType == 1 && encryptionSubType == 2) {
                    decryptor = new Excel97Encryption((int) stream.getPosition() - bytesLeft(),
                            m_buf, pos, bytesLeft(), options.getOpenPassword());
                } else if (encryptionType == 1 && encryptionSubType == 1) {
                    decryptor = new EncryptionBase(workbook.getGroup(), (int) stream.getPosition() - bytesLeft(),
                            m_buf, pos, bytesLeft(), options);
                }

                short cipher = decryptor.m_eCipher;
                workbook.m_lastReadInfo.encryption = decryptor.m_eCipher;
                workbook.m_lastReadInfo.openPassword = decryptor.m_strPassword;
                encrypted = true;
            }
            break;

            case 49: // FONT
            {
                short height = getShort();
                int attributes = getWord();
                int colorIndex = getWord();
                int bold = getWord();
                int superSubScript = getWord();
                int underLineType = get();

                /*int family = */
                get();
                int characterSet = get();

                if (get() == 165) workbook.compatFlag3 = true;

                String fontName = readString(get());

                if (fontIndex == 4) fontIndex++;  // index 4 is not used in BIFF

                CellFont font =
                        book.makeFont(fontIndex++);
                font.setFont(height,
                        bold >= 700,
                        (attributes & 0x02) != 0,
                        underLineType,
                        (attributes & 0x8) != 0,
                        (attributes & 0x10) != 0,
                        (attributes & 0x20) != 0,
                        fixClr(colorIndex, 0),
                        fontName,
                        characterSet);

                if ((superSubScript & 0x0001) != 0) font.m_bSuperscript = true;
                if ((superSubScript & 0x0002) != 0) font.m_bSubscript = true;
            }
            break;

            case 60:
            case 134:
            case 353:
            case 429:
            case 1212:
            case 61882:
            case 63429:
            case 63432:
            case 63441:
            case 63443:
            case 63462:
            case 63473:
            case 63476:
            case 63480:
            case 63482:
                break;

            case 61: // WINDOW1
            {
                BookWindow az = book.window;
                short xWindow = getShort();
                short yWindow = getShort();

                int right = xWindow + getWord();
                int bottom = yWindow + getWord();
                int flags = getWord();
                int activeTab = getWord();
                int firstTab = getWord();
                int selectedTabs = getWord();
                double tabRatio = getWord() / 1000.0;

                boolean displayHorizontalScrollbar = (flags & 0x0008) != 0;
                boolean displayVerticalScrollbar = (flags & 0x0010) != 0;

                prefixLength = (flags & 0x0010) == 0 ? (short) 0 : (short) 2;
                suffixLength = (flags & 0x0008) == 0 ? (short) 0 : (short) 2;

                az.setWindow(
                        xWindow, yWindow,
                        right, bottom,
                        activeTab, firstTab, selectedTabs,
                        tabRatio,
                        displayHorizontalScrollbar,
                        displayVerticalScrollbar,
                        headerFooterMode ? az.getShowTabs() : (short) ((flags & 0x0020) == 0 ? 0 : 1),
                        this);
            }
            break;

            case 65: // PANE
                hsvi.setPane(getWord(), getWord(), readRow(), readCol(), getWord(), this);
                break;

            case 91: // FILESHARING
                skip(2);
                workbook.m_lastReadInfo.savePasswordKey = (short) getWord();
                if (workbook.m_lastReadInfo.savePasswordKey != 0) {
                    workbook.m_lastReadInfo.savePasswordUser = readString();
                }
                break;

            case 93: // OBJ
                if (lastDrawingRecord != 236) {
                    readDrawingObject();
                    break;
                }
                readObjRecord(getObjectReader().m_sp);
                break;

            case 94: // UNCALCED
                uncalced = true;
                break;

            case 95: // SAVERECALC
                book.saveRecalc = getShortBoolean();
                break;

            case 125: // COLINFO
            {
                int minCol = getWord();
                int maxColumn = getWord();
                int width = getWord();
                int formatIndex = getWord();
                int flags = getWord();

                if (maxColumn == maxCol + 1) maxColumn = maxCol;
                if (maxColumn < minCol) throwCorruptFile();

                sheet.setColInfo(minCol, maxColumn, false,
                        width, book.safeGetFormat(formatIndex),
                        (flags & 0x0700) >> 8,
                        (flags & 0x1000) != 0,
                        (flags & 1) != 0);
            }
            break;

            case 127: // IMDATA
                if (lastShape != null && lastShape.getType() == 3) {
                    Picture picture = (Picture) lastShape;
                    short imageFormat = getShort();
                    getShort();
                    int size = getInt();
                    byte[] imageData = new byte[size];
                    get(imageData, 0, size);

                    // the record only holds the path of a linked picture, which is read from the folder
                    // of the book's file or below it (a book read from bytes has no folder: none is read)
                    if (imageFormat == 129 || imageFormat == 130) {
                        try {
                            Path folder = Paths.get(workbook.getReadingFile()).toAbsolutePath().getParent();
                            Path path = folder.resolve(new String(imageData)).normalize();
                            if (!path.startsWith(folder))
                                throw new IOException("a linked picture outside the book's folder");
                            try (FileInputStream in = new FileInputStream(path.toFile())) {
                                int available = in.available();
                                imageData = new byte[available];
                                if (in.read(imageData) != available) {
                                    imageData = null;
                                }
                            }
                        } catch (Exception e) {
                            imageData = null;
                        }
                    }
                    picture.initFromOldObj(imageData);
                }
                break;

            case 129: // WSBOOL
            {
                int flags = getWord();
                sheet.getPrintInfo().setFitToPage(
                        (flags & 0x0100) != 0);
                sheet.m_bLotusEvaluation =
                        (flags & 0x4000) != 0;
                sheet.m_rowInfo.m_summaryBeforeDetail =
                        (flags & 0x0040) == 0;
                sheet.m_colInfo.m_summaryBeforeDetail =
                        (flags & 0x0080) == 0;
            }
            break;

            case 131: // HCENTER
                sheet.getPrintInfo().setHCenter(getShortBoolean());
                break;
            case 132: // VCENTER
                sheet.getPrintInfo().setVCenter(getShortBoolean());
                break;

            case 133: // BOUNDSHEET
            {
                int streamPos = noStream ? 0 : getInt();
                if (encrypted) {
                    decryptor.cycle(pos);
                    decryptor.decrypt(m_buf, pos, m_nRecordLength);
                }
                int visibility = get();
                int type = get();
                String name = readString(get());

                Sheet boundSheet = book.initSheet(boundSheetIndex, this);
                boundSheet.initName(name, false, false);
                boundSheet.streamPosition = streamPos;
                boundSheet.visibility = (short) (visibility & 3);

                switch (type) {
                case 1:
                    boundSheet.m_eSheetType = 2;
                    break;
                case 2:
                    if (getCalcReader() != null) {
                        boundSheet.initChartSheet();
                    }
                    break;
                default:
                    break;
                }
                boundSheetIndex++;
            }
            break;

            case 146: // PALETTE
            {
                int count = getWord();
                for (int i = 0; i < count; i++) {
                    int red = get();
                    int green = get();
                    int blue = get();
                    skip(1);
                    palette.setRGB(i + 8, red, green, blue);
                }
            }
            break;

            case 153: // STANDARDWIDTH
                sheet.m_colInfo.setDefaultSize(getWord(), false);
                break;

            case 155: // FILTERMODE
                sheet.getDataFilter().setHidingData(true);
                break;

            case 157: // AUTOFILTERINFO
                sheet.getDataFilter().createAutoFilters(getShort());
                break;

            case 158: // AUTOFILTER
                sheet.getDataFilter().read(this);
                break;

            case 160: // SCL
                readZoom(sheet);
                break;

            case 161: // SETUP
            {
                short cPaperSize = getShort();
                short cScale = getShort();

                sheet.getPrintInfo().setStartPageNumber(getWord());
                sheet.getPrintInfo().setFitWidth(getWord());
                sheet.getPrintInfo().setFitHeight(getWord());

                int flags = getWord();

                short cRes = getShort();
                short cVRes = getShort();
                sheet.getPrintInfo().setHeaderMargin(getDouble());
                sheet.getPrintInfo().setFooterMargin(getDouble());
                int cNumCopies = getWord();

                boolean noPrinterData = (flags & 0x0004) != 0;
                sheet.getPrintInfo().setNoColor((flags & 0x0008) != 0);

                if (!noPrinterData) {
                    sheet.getPrintInfo().setPaperSize(cPaperSize);
                    sheet.getPrintInfo().setScale(cScale);
                    sheet.getPrintInfo().setLeftToRight((flags & 0x0001) != 0);
                    sheet.getPrintInfo().setLandscape((flags & 0x0002) == 0);
                    sheet.getPrintInfo().setResolution(cRes, cVRes);
                    sheet.getPrintInfo().setCopies(cNumCopies);
                    sheet.getPrintInfo().setAutoPageNumbering(
                            (flags & 0x0080) == 0);
                }
            }
            break;

            case 189: // MULRK
            {
                int row = readRow();
                int col = readCol();
                int lastCol = col + bytesLeft() / 6 - 1;
                ensureRow(row, lastCol);
                EntryMover[] cells = currentRow.m_cells;
                while (col <= lastCol) {
                    (cells[col++] = new EntryMover(sheet, readFormatIndex())).setValue(getRK());
                }
            }
            break;

            case 190: // MULBLANK
            {
                int row = readRow();
                int col = readCol();
                int lastCol = col + (bytesLeft() - 1) / 2 - 1;
                ensureRow(row, lastCol);
                EntryMover[] cells = currentRow.m_cells;
                while (col <= lastCol) {
                    cells[col++] = new EntryMover(sheet, readFormatIndex());
                }
            }
            break;

            case 211:
                book.m_bHadVbaModuleDeleted = false;
                break;

            case 214: // RSTRING
            case 253: // LABELSST
            case 516: // LABEL
            {
                EntryMover labelCell = addCell(readRow(), readCol(), readFormatIndex());

                if (recordType != 253) {
                    readString(m_cb, getWord());
                    RichText buf = m_cb;
                    RichTextRuns run = m_cb.m_textRuns;
                    if (run == null) {
                        labelCell.makeEmptyText(buf.m_nLength).init(buf);
                        break;
                    }
                    if (run.getFont(0) == null) {
                        run.setFont(0, labelCell.m_format.m_font);
                    }
                    labelCell.setMFCharBuffer(new RichText(buf, run));
                    break;
                }

                int sstIndex = getInt();
                TextBuffer buf = strArray[sstIndex];
                RichTextRuns run = RichText.getTextRuns(buf);
                int sIndex = sstIndex / 8;
                int maskBit = 1 << sstIndex % 8;

                // a shared string that is used a second time gets its own copy
                if ((strArrayMask[sIndex] & maskBit) != 0) {
                    if (run == null) {
                        labelCell.makeEmptyText(buf.m_nLength).init(buf);
                        break;
                    }
                    if (run.getFont(0) == null) {
                        run.setFont(0, labelCell.m_format.m_font);
                    }
                    labelCell.setMFCharBuffer(new RichText(buf, run));
                    break;
                }
                strArrayMask[sIndex] |= maskBit;

                labelCell.m_text = buf;
                labelCell.m_eType = 2;

                if (run != null) {
                    if (run.getFont(0) == null) {
                        run.setFont(0, labelCell.m_format.m_font);
                    }
                    labelCell.m_nBits |= 0x800;
                }
            }
            break;

            case 221: // SCENPROTECT
                getShort();
                break;

            case 224: // XF
            {
                int fontIndex2 = getWord();
                int dataFormat = getWord();
                int protectionFlags = getWord();
                int alignmentFlag = getWord();
                int textFlags = getWord();
                int borderStyles = getWord();
                int borderColor1 = getWord();
                int borderLow = getWord();

                FormatImpl xf = new FormatImpl();

                int borderColor2 = borderLow | getWord() << 16;
                int patternColors = getWord();
                int foreground = patternColors & 0x7f;
                int background = (patternColors & 0x3f80) >> 7;

                if (PatternBrush.isPattern((borderColor2 & 0xfc000000) >> 26)) {
                    int nStore = foreground;
                    foreground = background;
                    background = nStore;
                }

                short rotation = (short) convertRotation((alignmentFlag & 0xff00) >> 8);

                xf.init(book.makeFont(fontIndex2),
                        book.makeValueFormat(dataFormat, 0, true),
                        book.makeValidationRule(0),
                        (protectionFlags & 0x0001) != 0,
                        (protectionFlags & 0x0002) != 0,
                        (protectionFlags & 0x0004) != 0,
                        (protectionFlags & 0x0008) != 0,
                        (protectionFlags & 0xfff0) >> 4,
                        null,
                        (short) (alignmentFlag & 0x0007),
                        textFlags & 0x000f,
                        (alignmentFlag & 0x0008) != 0,
                        (short) ((alignmentFlag & 0x0070) >> 4),
                        rotation,
                        false,
                        (short) ((textFlags & 0x00c0) >> 6),
                        (textFlags & 0x0400) != 0,
                        (textFlags & 0x0800) != 0,
                        (textFlags & 0x1000) != 0,
                        (textFlags & 0x2000) != 0,
                        (textFlags & 0x4000) != 0,
                        (textFlags & 0x8000) != 0,
                        (borderColor2 & 0xfc000000) >> 26,
                        fixClr(foreground, 1),
                        fixClr(background, 0),
                        (patternColors & 0x4000) != 0);

                if ((textFlags & 0x0010) != 0) {
                    xf.m_bShrinkToFit = (textFlags & 0x0010) != 0;
                }

                xf.m_border.set(
                        borderStyles & 0x000f,
                        (borderStyles & 0x0f00) >> 8,
                        (borderStyles & 0x00f0) >> 4,
                        (borderStyles & 0xf000) >> 12,
                        (borderColor2 & 0x01e00000) >> 21,
                        fixClr(borderColor1 & 0x7f, 0),
                        fixClr(borderColor2 & 0x7f, 0),
                        fixClr((borderColor1 & 0x3f80) >> 7, 0),
                        fixClr((borderColor2 & 0x3f80) >> 7, 0),
                        fixClr((borderColor2 & 0x1fc000) >> 14, 0),
                        (borderColor1 & 0x8000) != 0,
                        (borderColor1 & 0x4000) != 0);

                book.m_formats.add(xf);
            }
            break;

            case 229: // MERGEDCELLS
            {
                int count = getWord();
                for (int i = 0; i < count; i++) {
                    int firstRow = readRow();
                    int lastRow = readRow();
                    int firstCol = readCol();
                    int lastCol = readCol();

                    MergeArea area = new MergeArea(sheet, firstRow, firstCol, lastRow, lastCol);
                    if (!(area.isWholeRows() | area.isWholeCols())) {
                        area.insertAnchor(sheet, false);
                        AreaCellIterator it = new AreaCellIterator(sheet, firstRow, firstCol, lastRow, lastCol);
                        if (it.getFirst()) {
                            do {
                                it.m_cell.m_format.m_bMergeCells = true;
                            } while (it.getNext());
                        }
                    }
                }
            }
            break;

            case 235: // MSODRAWINGGROUP
            {
                int start = pos;
                pos = m_nRecordLength;
                getObjectReader().read(book.getDrawingGroupImpl(), book, m_buf, start,
                        m_nRecordLength);
            }
            break;

            case 4098: // CHART of a chart sheet
            {
                ChartObject chart = new ChartObject(sheet, new CellAnchor());
                sheet.getDrawingImpl().addShape(chart);

                new ChartReader(chart, this, true).read();

                chart.putString((short) 896, sheet.getName());
            }
            break;

            case 236: // MSODRAWING
            {
                int start = pos;
                pos = m_nRecordLength;
                currentSheet.setDrawing(getObjectReader()
                        .readDrawing(currentSheet, currentSheet.getDrawingClient(), m_buf,
                                start, m_nRecordLength), this);
                lastDrawingRecord = 236;
            }
            break;

            case 237: // MSODRAWINGSELECTION
            {
                int start = pos;
                pos = m_nRecordLength;
                getObjectReader().readSelection(hsvi.getSelection().getDrawingSelection(), currentSheet,
                        m_buf, start, m_nRecordLength);
            }
            break;

            case 252: // SST
            {
                skip(4);
                int count = getInt();
                strArray = new TextBuffer[count];
                strArrayMask = new byte[(count + 7) / 8];
                for (int i = 0; i < count; i++) {
                    strArray[i] = readString(null, getWord());
                }
            }
            break;

            case 421:
                throwNotSupported();
                break;

            case 430: // SUPBOOK
            {
                FormulaSheetReader calcReader = getCalcReader();
                if (calcReader != null) {
                    boolean selfReference = false;
                    boolean addIn = false;
                    int sheetCount = getWord();
                    String bookName = null;
                    String[] sheetNames = null;

                    if (bytesLeft() == 2 && m_buf[2] == 1) {
                        if (m_buf[3] == 4) {
                            selfReference = true;
                        } else if (m_buf[3] == 58) {
                            addIn = true;
                        }
                    }

                    if (!selfReference && !addIn) {
                        readString(m_cb, getWord());

                        // an encoded path starts with 0x01
                        if (m_cb.charAt(0) == '\u0001') {
                            if (m_cb.charAt(1) == '\u0005') {
                                m_cb.delete(0, 3);
                            } else {
                                m_cb.delete(0, 1);
                                int i = m_cb.m_nLength;
                                while (i-- > 0) {
                                    switch (m_cb.charAt(i)) {
                                    case '\u0001':
                                        if (m_cb.charAt(i + 1) == '@') {
                                            m_cb.m_chars[i] = m_cb.m_chars[i + 1] = File.separatorChar;
                                            continue;
                                        }
                                        // drive letter
                                        m_cb.m_chars[i] = m_cb.m_chars[i + 1];
                                        m_cb.m_chars[i + 1] = ':';
                                        m_cb.insert('\\', i + 2);
                                        continue;
                                    case '\u0002':
                                    case '\u0003':
                                        m_cb.m_chars[i] = File.separatorChar;
                                        continue;
                                    case '\u0004':
                                        // parent directory
                                        m_cb.m_chars[i + 1] = '.';
                                        m_cb.m_chars[i] = '.';
                                        m_cb.insert(File.separatorChar, i + 2);
                                        continue;
                                    case '\u0005':
                                    case '\u0006':
                                    case '\u0007':
                                    case '\b':
                                        m_cb.delete(i, 1);
                                        continue;
                                    default:
                                        continue;
                                    }
                                }
                            }
                        }

                        bookName = m_cb.toString();
                        sheetNames = new String[sheetCount];
                        for (int i = 0; i < sheetCount; i++) {
                            sheetNames[i] = readString();
                        }
                    }
                    calcReader.readSupBook(selfReference, addIn, bookName, sheetNames);
                }
            }
            break;

            case 432: // CONDFMT
            {
                ConditionalFormatCollection cf = ConditionalFormatCollection.create(sheet);
                getWord();
                cf.setToughRecalc((getWord() & 1) != 0);
                readRow();
                readRow();
                readCol();
                readCol();

                AreaRegion ranges = new AreaRegion();
                int rangeCount = getWord();
                if (rangeCount == 0) {
                    previousCF = null;
                    break;
                }
                for (int i = 0; i < rangeCount; i++) {
                    int firstRow = readRow();
                    int lastRow = readRow();
                    ranges.add(firstRow, readCol(), lastRow, readCol());
                }
                cf.setRanges(ranges);
                previousCF = cf;
                sheet.addConditionalFormatInfo(cf);
            }
            break;

            case 433: // CF
                if (previousCF != null) {
                    ConditionalFormat rule = new ConditionalFormat(sheet);
                    rule.setType((short) get());
                    rule.setOperator((short) get());
                    int formula1Len = getWord();
                    int formula2Len = getWord();
                    CellFormatData format = new CellFormatData(sheet);
                    readCustomFormat(format);
                    rule.setFormat(format);
                    if (formula1Len > 0) {
                        rule.m_formula1 = new ConditionalFormat.CalcFormulaContainerImpl(
                                readFormula(sheet, 0, 0, pos, formula1Len, formula1Len, 0));
                    }
                    if (formula2Len > 0) {
                        rule.m_formula2 = new ConditionalFormat.CalcFormulaContainerImpl(
                                readFormula(sheet, 0, 0, pos + formula1Len, formula2Len, formula2Len, 0));
                    }
                    previousCF.add(rule);
                }
                break;

            case 434: // DVAL
                new DataValidationList().ParseStructure(this);
                break;

            case 442: // CODENAME
                if (sheetIndex < 0) {
                    book.codeName = readString();
                } else {
                    sheet.codeName = readString();
                }
                break;

            case 445:
                book.m_bHadVbaModuleDeleted = true;
                break;

            case 446: // DV
            {
                SelectionRequest validation = new SelectionRequest(sheet);
                validation.ParseStructure(this);
                sheet.addValidation(validation);
            }
            break;

            case 512: // DIMENSIONS
            {
                getInt();
                int lastRow = getInt();
                if (lastRow > 0) {
                    sheet.initRow(lastRow - 1);
                }
            }
            break;

            case 513: // BLANK
                addCell(readRow(), readCol(), readFormatIndex());
                break;

            case 515: // NUMBER
                addCell(readRow(), readCol(), readFormatIndex()).setValue(getDouble());
                break;

            case 519: // STRING
            {
                int len = getWord();
                if (cell == null) {
                    throwCorruptFile();
                }
                readString(m_cb, len);
                cell.makeEmptyText(len).init(m_cb);
            }
            break;

            case 520: // ROW
            {
                int row = readRow();
                int minCellIndex = getWord();
                int maxCellIndex = getWord();
                int height = getWord();
                getWord();
                getWord();
                int formatted = getWord();
                int xfIndex = getWord() & 0xfff;

                if (minCellIndex < 0 || minCellIndex > maxCellIndex || maxCellIndex > 16384)
                    throwCorruptFile();

                if (maxCellIndex > 0) {
                    sheet.initRow(row).growCells(maxCellIndex - 1);
                }

                boolean defaultHeight = (formatted & 0x40) == 0;
                int twipsHeight = height & 0x7fff;

                sheet.setRowInfo(row, row,
                        isDefaultSize(sheet.m_rowInfo.defaultOption, sheet.m_rowInfo.defaultSize, defaultHeight,
                                twipsHeight),
                        (formatted & 0x40) == 0,
                        twipsHeight,
                        (formatted & 0x80) == 0 ? book.getDefaultFormat() : book.safeGetFormat(xfIndex),
                        formatted & 7,
                        (formatted & 0x10) != 0,
                        (formatted & 0x20) != 0);
            }
            break;

            case 549: // DEFAULTROWHEIGHT
            {
                int flags = getWord();
                int height = getWord();
                sheet.m_rowInfo.setDefaultSize(height, (flags & 1) == 0);
                if ((flags & 2) != 0) {
                    sheet.m_rowInfo.setHiddenRange(0, 1048575, true);
                }
            }
            break;

            case 574: // WINDOW2
                readSheetView(book, sheet);
                break;

            case 638: // RK
                addCell(readRow(), readCol(), readFormatIndex()).setValue(getRK());
                break;

            case 1054: // FORMAT
            {
                int index = getWord();
                readFormatString();
                ValueFormat format = book.makeValueFormat(index, index, false);
                if (!format.parse(book.getGroup(), formatParser, null, usLocale)) {
                    formatParser.restart();
                    format.m_cbBadFormat = new TextBuffer(formatParser.toString());
                }
            }
            break;

            case 2057: // BOF
                if (recindex <= 2) {
                    if (!noStream && bytesLeft() >= 12) {
                        skip(8);
                        int history = getInt();
                        workbook.winAny = (history & 8) != 0;
                        workbook.macAny = (history & 0x10) != 0;
                        workbook.betaAny = (history & 0x20) != 0;
                        workbook.riscAny = (history & 0x100) != 0;
                    }
                    break;
                }
                // skip embedded substreams
                do {
                    readRecord();
                } while (recordType != 10);
                break;

            case 2146: // SHEETEXT
            {
                byte[] layoutData = new byte[m_nRecordLength];
                System.arraycopy(m_buf, pos - 2, layoutData, 0, m_nRecordLength);
                getShort();
                getInt();
                getInt();
                getInt();
                short tabColor = getShort();
                sheet.setSheetLayoutData(layoutData);
                sheet.setSheetTabColor(tabColor);
            }
            break;

            case 2150: // HFPICTURE
            {
                int drawingStart = 14;
                getWord();
                skip(8);
                int flags = get();
                if ((flags & 1) != 0) {
                    try {
                        readHeaderFooterDrawing();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if ((flags & 2) != 0) {
                    DocumentContext hfGroup = book.getHFGroupImpl();
                    hfGroup.bHeaderFooter = true;
                    getTextReader().read(hfGroup, book, m_buf, drawingStart, m_nRecordLength);
                }
            }
            break;

            case 2151:
                skip(17);
                if (bytesLeft() >= 4) {
                    sheet.protectionOptions = getInt();
                    sheet.hasProtectionOptions = true;
                }
                break;

            case 2172:
            {
                getShort();
                getInt();
                getInt();
                getShort();
                getShort();
                long checksum = getInt();
            }
            break;

            case 2173: // XFEXT
            {
                byte[] extData = new byte[m_nRecordLength];
                System.arraycopy(m_buf, pos - 2, extData, 0, m_nRecordLength);
                getShort();
                getInt();
                getInt();
                getShort();
                short xfIndex = getShort();
                if (xfIndex >= book.getFormatCount()) {
                    break;
                }
                FormatImpl format = book.getFormat(xfIndex);
                if (format != null) {
                    format.m_extData = extData;
                }
                getShort();
                short propertyCount = getShort();
                for (int i = 0; i < propertyCount; i++) {
                    readExtProperty(format);
                }
            }
            break;

            case 2204: // HEADERFOOTER
            {
                PrintInfo.OOHeaderFooter headerFooter = sheet.getPrintInfo().getHeaderFooter();
                getShort();
                skip(8);
                skip(16);
                short flags = getShort();
                boolean differentOddEven = (flags & 1) != 0;
                boolean differentFirst = (flags & 2) != 0;
                boolean scaleWithDoc = (flags & 4) != 0;
                boolean alignWithMargins = (flags & 8) != 0;
                short evenHeaderLen = getShort();
                short evenFooterLen = getShort();
                short firstHeaderLen = getShort();
                short firstFooterLen = getShort();
                if (evenHeaderLen > 0) headerFooter.evenHeader = readString();
                if (evenFooterLen > 0) headerFooter.evenFooter = readString();
                if (firstHeaderLen > 0) headerFooter.firstHeader = readString();
                if (firstFooterLen > 0) headerFooter.firstFooter = readString();
                headerFooter.differentOddEven = differentOddEven;
                headerFooter.differentFirst = differentFirst;
                headerFooter.scaleWithDoc = scaleWithDoc;
                headerFooter.alignWithMargins = alignWithMargins;
            }
            break;

            case 63442:
                readOptionalStrings();
                break;

            case 63450:
            {
                short count = getShort();
                if (count > 0) {
                    workbook.initCacheSheets(count);
                    if (++cacheIndex != 0) {
                        throwCorruptFile();
                    }
                    sheet = currentSheet = workbook.getCacheSheetViewInfo(cacheIndex).getSheet();
                    hsvi = sheet.getHeadlessSheetViewInfo();
                    currentRowIndex = -1;
                    sheet.getPrintInfo().setPrintArea("");
                    sheet.getPrintInfo().setPrintTitles("");
                    readRecord();
                    if (recordType != 2057) {
                        throwCorruptFile();
                    }
                }
            }
            break;

            case 63453:
                getInt();
                break;

            case 63456:
            {
                short first = getShort();
                short second = getShort();
                getCalcReader().readSharedVRef(first, second);
            }
            break;

            case 63457:
                getCalcReader().readSharedVName(readString());
                getCalcReader().readSharedGrouping(readString());
                getCalcReader().readSharedField(readString());
                break;

            case 63466:
            {
                headerFooterMode = true;
                short[] values = new short[14];
                for (int i = 0; i < 10; i++) {
                    values[i] = getShort();
                }
                BookWindow az = book.window;
                short tabMode = (short) (values[9] >> 1 & 7);
                if (tabMode > 2) {
                    tabMode = 1;
                }
                az.setOptions((values[9] & 1) != 0, tabMode, (values[9] & 0x10) != 0, (values[9] & 0x20) != 0,
                        (values[9] & 0x40) != 0, (values[9] & 0x80) != 0, (values[4] & 2) != 0,
                        (values[4] & 4) != 0, this);
                book.windowOption = (values[4] & 1) != 0;
                if (bytesLeft() >= 8) {
                    for (int i = 10; i < 14; i++) {
                        values[i] = getShort();
                    }
                    double ratio = values[12] / 500.0;
                    az.setTabSettings(values[10], values[11], ratio, values[13], this);
                }
            }
            break;

            case 63467:
            {
                int first = getWord();
                int second = getWord();
                getWord();
                hsvi.setScrollPosition(first, second, this);
                if (bytesLeft() != 0) {
                    getWord();
                    getWord();
                    getWord();
                    int headingColors = getWord();
                    int displayFlags = getWord();
                    if ((headingColors & 0x8000) != 0) {
                        hsvi.setHeaderColors(fixClr((headingColors & 0x7f00) >> 8, 1),
                                fixClr(headingColors & 0x7f, 2), this);
                    }
                    hsvi.setDisplayOptions((displayFlags & 1) != 0, (displayFlags & 2) != 0,
                            (displayFlags & 4) != 0, this);
                }
            }
            break;

            case 63468:
                sheet.setColText(readCol(), readString());
                break;

            case 63469:
                sheet.setRowText(readRow(), readString());
                break;

            case 63470:
                sheet.setTopLeftText(readString());
                break;

            case 63471:
                sheet.rowHeadingFormat = book.safeGetFormat(getWord());
                sheet.colHeadingFormat = book.safeGetFormat(getWord());
                sheet.cornerFormat = book.safeGetFormat(getWord());
                sheet.setRowHeadingWidth(getWord(), false);
                sheet.setColHeadingHeight(getWord(), false);
                break;

            case 63472:
            {
                int styles = getWord();
                int flags = getWord();
                int rgb = getRGB();
                int rgb1 = getRGB();
                int col = readCol();
                int row = readRow();
                short style1 = (short) (styles & 7);
                short style2 = (short) (styles >> 3 & 7);
                short style3 = (short) (styles >> 6 & 7);
                boolean flag0 = (flags & 1) != 0;
                boolean flag1 = (flags & 2) != 0;
                boolean flag2 = (flags & 4) != 0;
                boolean flag3 = (flags & 8) != 0;
                boolean flag4 = (flags & 0x10) != 0;
                boolean flag5 = (flags & 0x20) != 0;
                boolean flag6 = (flags & 0x40) != 0;
                boolean flag7 = (flags & 0x80) != 0;
                boolean printFlag1 = (flags & 0x100) != 0;
                boolean printFlag2 = (flags & 0x200) != 0;
                boolean flag10 = (flags & 0x400) != 0;
                boolean flag11 = (flags & 0x800) != 0;
                boolean flag12 = (flags & 0x1000) != 0;
                boolean sheetFlag = (flags & 0x2000) != 0;
                hsvi.setExtendedView(rgb, rgb1, col, row, style1, style2, style3, flag0, flag1, flag2, flag3,
                        flag4, flag5, flag6, flag7, flag10, flag11, flag12, (flags & 0x4000) != 0,
                        (flags & 0x8000) != 0, this);
                sheet.setViewFlag(sheetFlag, this);
                sheet.getPrintInfo().setShowRowHeading(printFlag1);
                sheet.getPrintInfo().setShowColHeading(printFlag2);
            }
            break;

            case 63474:
            {
                // compressed block of cells, values carry over from the previous cell
                short type = 1;
                FormatImpl format = book.getDefaultFormat();
                double number = 0.0;
                RichText text = new RichText();
                Formula formula = null;
                int row = -1;
                int col = -1;
                EntryMover[] cells = null;

                while (true) {
                    int flags = readOptionFlags();
                    if ((flags & 0x400000) != 0) {
                        continue readLoop;
                    }
                    if ((flags & 1) != 0) {
                        type = (short) get();
                    }
                    if ((flags & 2) != 0) {
                        number = getDouble();
                    }
                    if ((flags & 0x100) != 0) {
                        readRichText(text);
                    }
                    if ((flags & 8) != 0) {
                        format = readFormatIndex();
                    }
                    if ((flags & 0x10) != 0) {
                        formula = readFormulaFromIndex(0);
                    }
                    if ((flags & 0x200) != 0) {
                        readString();
                    }
                    int newRow = (flags & 0x20) == 0 ? (flags & 0x80) == 0 ? row : row - 1 : readRow();
                    col = (flags & 0x40) == 0 ? col - 1 : readCol();

                    if (newRow != row) {
                        row = newRow;
                        RowImpl rowImpl = sheet.initRow(newRow);
                        rowImpl.growCells(col, true);
                        cells = rowImpl.m_cells;
                    }

                    EntryMover blockCell = cells[col] = formula == null
                            ? new EntryMover(sheet, format)
                            : getCalcEngine().getFormulaCell(sheet, format, row, col, formula);

                    if ((blockCell.m_eType = (byte) type) == 2) {
                        RichTextRuns runs = text.getTextRuns();
                        if (runs == null) {
                            blockCell.m_text = new TextBuffer(text);
                            continue;
                        }
                        blockCell.m_text = new RichText(text, runs);
                        blockCell.m_nBits |= 0x800;
                        continue;
                    }
                    if (type != 0) {
                        blockCell.m_nNumber = number;
                    }
                }
            }

            case 63475:
            {
                FormulaSheetReader calcReader = getCalcReader();
                if (calcReader != null) {
                    calcReader.readFormulas(this);
                }
            }
            break;

            case 63486:
                readDrawingObject();
                break;

            case 63487:
                if (lastShape != null) {
                    lastShape.putString((short) 896, readString());
                }
                break;

            default:
                subReaders.read(recordType, sheet);
                break;
            }
        }
    }

    void fillMergedCells() {
        int sheetCount = workbook.getSheetCount();

        for (int i = 0; i < sheetCount; i++) {
            Sheet cacheSheet = workbook.getSheet(i);
            CellAreaList.Iterator it = cacheSheet.getMergedCellsIterator();

            while (it.next()) {
                Area ca = it.get();

                int minRow = ca.getRow1();
                int minCol = ca.getCol1();

                int maxRow = ca.getRow2();
                int maxCol = ca.getCol2();

                // every cell of a merged area needs a cell object
                for (int row = minRow; row <= maxRow; row++) {
                    for (int col = minCol; col <= maxCol; col++) {
                        if (cacheSheet.getCell(row, col) == null) {
                            EntryMover cell = cacheSheet.newCell(row, col, false, true, false);
                            cell.m_format = workbook.m_formats.deriveFormat(cell.m_format, true);
                        }
                    }
                }
            }
        }
    }

    void readPageBreaks(PrintInfo.Breaks holder, int maxPages) throws Exception {
        int numpages = holder.count = getWord();
        int j = 0;

        int pageBreaks[] = new int[numpages];

        // BIFF8 stores the range of each break as well
        boolean withRange = bytesLeft() == 6 * numpages;

        for (int i = 0; i < numpages; i++) {
            int rw = getWord();

            if (withRange) {
                int rcStart = getWord();
                int rcBreak = getWord();
                if (rcStart != 0 || rcBreak != maxPages) {
                    System.out.println("partial page break found:rc1 " + rcStart + " rc2 " + rcBreak);
                }
            }

            pageBreaks[j++] = rw;
        }

        holder.positions = pageBreaks;
        holder.count = j;
    }

    final FormatImpl readFormatIndex() throws Exception {
        return formatTable.getFormatAt(getWord());
    }

    final void readFormatString() throws CorruptFileException, IOException {
        readString(m_cb, getWord());

        formatParser.init(m_cb);
    }

    public static int fixClr(int index, int def) {
        return (index <= 0x3f ? index : (index <= 0x41 ? index - 0x40 : def));
    }

    final void ensureRow(int row, int col) {
        if (row != currentRowIndex) {
            Sheet sheet = currentSheet;
            currentRow = sheet.initRow(currentRowIndex = row);
            rowSize = currentRow.getSize();
        }
        if (col >= rowSize) {
            currentRow.setSize(rowSize = col + 1, true);
        }
    }

    final EntryMover addCell(
            int row,
            int col,
            FormatImpl fmt) throws CellException {
        ensureRow(row, col);
        return currentRow.m_cells[col] = new EntryMover(currentSheet, fmt);
    }

    final Formula readFormulaFromIndex(int formulaFlags) throws Exception {
        int formulaIndex = getInt();

        if (formulaIndex == -1) {
            return null;
        } else {
            FormulaSheetReader calcReader = getCalcReader();

            if (calcReader == null) return null;

            return calcReader.getFormulaFromIndex(formulaIndex, formulaFlags);
        }
    }

    final Formula readFormula(Sheet sheet, int row, int col, int offset,
                              int formulaLen, int length, int mask) throws Exception {
        if (length > 0) {
            if (length < formulaLen ||
                    offset + length > m_nRecordLength)
                throwCorruptFile();

            FormulaSheetReader calcReader = getCalcReader();

            if (calcReader != null)
                return calcReader.readFormula(m_buf, offset, formulaLen, length,
                        sheet, row, col, mask);
        }
        return null;
    }

    private void readOptionalStrings() throws Exception {
        if (getDocumentOpenCallback().isEnabled() || (getDataCacheStream() != null)) {
            readString();
            readString();
        }
    }

    void readDrawingObject() throws Exception {
        ShapeBase shape = null;

        CellAnchor anchor = new CellAnchor();

        ShapeClientData clientData = new ShapeClientData();

        skip(4);
        clientData.objectType = getShort();
        clientData.m_nID = getWord();

        int flags = getWord();

        anchor.m_bDontSize = (flags & 0x0002) == 0;
        anchor.m_bDontMove = (flags & 0x0006) == 0;

        anchor.setCol1(getWord());
        anchor.m_nC1 = getShort();

        anchor.setRow1(getWord());
        anchor.m_nR1 = getShort();

        anchor.setCol2(getWord());
        anchor.m_nC2 = getShort();

        anchor.setRow2(getWord());
        anchor.m_nR2 = getShort();

        int macroLength = getWord();

        skip(2);

        int nameLength = get();

        skip(3);

        switch (clientData.objectType) {
        case 1: {
            AutoShape autoshape = new AutoShape(currentSheet.getDrawingImpl(), anchor, (short) 2);
            autoshape.initProperties();
            shape = autoshape;

            readShapeLine(shape, clientData);
            readShapeFlags(shape);

            switch (get()) {
            case 0:
                shape.m_bFlipV = false;
                shape.m_bFlipH = false;
                break;

            case 1:
                shape.m_bFlipH = true;
                shape.m_bFlipV = false;
                break;

            case 2:
                shape.m_bFlipV = true;
                shape.m_bFlipH = true;
                break;

            case 3:
                shape.m_bFlipH = false;
                shape.m_bFlipV = true;
                break;

            default:
                break;
            }

            skip(1);
            readShapeName(shape, macroLength, nameLength);
            break;
        }

        case 2: {
            AutoShape rect = new AutoShape(currentSheet.getDrawingImpl(), anchor, (short) 0);
            rect.initProperties();
            shape = rect;

            readShapeFill(shape, clientData);
            readShapeName(shape, macroLength, nameLength);
            break;
        }

        case 3: {
            AutoShape oval = new AutoShape(currentSheet.getDrawingImpl(), anchor, (short) 1);
            oval.initProperties();
            shape = oval;

            readShapeFill(shape, clientData);
            readShapeName(shape, macroLength, nameLength);
            break;
        }

        case 5: {
            ChartObject chart = new ChartObject(currentSheet, anchor);
            chart.initProperties();
            shape = chart;

            readShapeFill(shape, clientData);

            skip(2);
            skip(16);
            readShapeName(shape, macroLength, nameLength);
            new ChartReader(chart, this, false).read();
            break;
        }

        case 6: {
            AutoShape textBox = new AutoShape(currentSheet.getDrawingImpl(), anchor, (short) 3);
            textBox.initProperties();
            shape = textBox;

            readShapeFill(shape, clientData);
            short textLength = getShort();
            skip(2);

            short runsLength = getShort();
            skip(4);

            RichTextBox text = shape.m_ct;
            readTextFormat(text);

            skip(12);

            readShapeName(shape, macroLength, nameLength);

            TextConverter old = enterTextMode();
            String s = readString(textLength);

            exitTextMode(old);
            if (pos % 2 != 0) skip(1); // odd text lengths are padded

            readTextRuns(text.getMFText(), s, runsLength);

            break;
        }

        case 8: {
            Picture picture = new Picture(currentSheet.getDrawingImpl(), anchor);
            picture.initProperties();
            shape = picture;

            readShapeFill(shape, clientData);

            skip(16);

            readShapeName(shape, macroLength, nameLength);
            skip(4);
            break;
        }

        default:
            break;
        }

        if (shape != null) {
            clientData.setShape(shape);
            shape.m_cd = clientData;
            currentSheet.getDrawingImpl().addShape(shape);

            clientData.setPrint((flags & 0x0400) != 0);
        }

        lastShape = shape;
    }

    void readShapeName(ShapeBase shape, int macroLength, int nameLength) throws Exception {
        if (nameLength > 0) {
            short length = getShort();

            TextConverter old =
                    enterTextMode();

            shape.putString((short) 896,
                    readString(length));
            exitTextMode(old);
            if (pos % 2 != 0) skip(1); // odd text lengths are padded
        }
        skip(macroLength);
    }

    void readShapeFill(
            ShapeBase properties,
            ShapeClientData note) throws Exception {
        readShapePattern(properties, note);
        readShapeLine(properties, note);
        getWord();
    }

    void readShapePattern(
            ShapeBase properties,
            final ShapeClientData cd) throws Exception {
        byte foreground = getByte();
        byte background = getByte();
        byte backgroundMode = getByte();

        boolean automatic = (get() & 1) != 0;

        if (automatic) {
            properties.putBool((short) 443, true);
            properties.putInt((short) 384, 0);
            properties.putInt((short) 385, MsoColors.getMsoColor(workbook.getPalette(), 1));
            properties.putInt((short) 387, MsoColors.getMsoColor(workbook.getPalette(), 1));
        } else {
            properties.putInt((short) 385, MsoColors.getMsoColor(workbook.getPalette(),
                    fixClr(backgroundMode != 1 ? (int) foreground : (int) background, 0)));
            properties.putInt((short) 387, MsoColors.getMsoColor(workbook.getPalette(),
                    fixClr(backgroundMode != 1 ? (int) background : (int) foreground, 0)));

            DrawingFormatUtil.setDrawingPattern(properties,
                    (short) backgroundMode);
        }

        cd.autoFill = automatic;
    }

    void readShapeLine(
            ShapeBase properties,
            final ShapeClientData cd) throws Exception {
        int bordercolor = fixClr(get(), 0);
        properties.putInt((short) 448,
                MsoColors.getMsoColor(workbook.getPalette(), bordercolor));

        int dash = get();

        if (dash != 5 && dash != 255) {
            int style;

            switch (dash) {
            case 1:
                style = 6;
                break;

            case 2:
                style = 2;
                break;

            case 3:
                style = 8;
                break;

            case 4:
                style = 10;
                break;

            case 6:
            case 7:
            case 8:
                style = 2;
                break;

            default:
                style = 0;
                break;
            }

            properties.putInt((short) 462, style);
        } else {
            properties.putBool((short) 508, false);
        }

        int width;

        switch (get()) {
        case 1:
            width = 12700;
            break;

        case 2:
            width = 25400;
            break;

        case 3:
            width = 38100;
            break;

        default:
            width = 0;
            break;
        }
        properties.putInt((short) 459, width);

        cd.autoLine = (get() & 1) != 0;
    }

    void readShapeFlags(
            final ShapeBase properties) throws Exception {
        int shapeFlags = getWord();

        int cl1 = (shapeFlags & 0x0f);
        int cl2 = (shapeFlags & 0xf0) >> 4;
        int cl3 = (shapeFlags & 0xf00) >> 8;

        int startArrow = 0;
        int endArrow = 0;

        switch (cl1) {
        case 1:
            endArrow = 5;
            break;

        case 2:
            endArrow = 1;
            break;

        case 3:
            endArrow = 5;
            startArrow = 5;
            break;

        case 4:
            endArrow = 1;
            startArrow = 1;
            break;

        case 5:
            endArrow = 2;
            break;

        case 6:
            endArrow = 3;
            break;

        case 7:
            endArrow = 4;
            break;

        case 8:
            startArrow = 5;
            break;

        case 9:
            startArrow = 1;
            break;

        case 10:
            startArrow = 2;
            break;

        case 11:
            startArrow = 3;
            break;

        case 12:
            startArrow = 4;
            break;

        case 13:
            endArrow = 2;
            startArrow = 2;
            break;

        case 14:
            endArrow = 3;
            startArrow = 3;
            break;

        case 15:
            endArrow = 4;
            startArrow = 4;
            break;

        default:
            break;
        }

        if (startArrow != 0) {
            properties.putInt((short) 464, startArrow);
            properties.putInt((short) 466, cl2);
            properties.putInt((short) 467, cl3);
        }

        if (endArrow != 0) {
            properties.putInt((short) 465, endArrow);
            properties.putInt((short) 468, cl2);
            properties.putInt((short) 469, cl3);
        }
    }

    // every enterTextMode must be followed by exitTextMode with the returned converter
    protected TextConverter enterTextMode() {
        unicodeText = false;
        TextConverter result = textConverter;

        if (textConverter == null) {
            textConverter =
                    TextConverters.getTextConverter(
                            currentSheet.getBook().getGroup().getCodePage());
        }

        if (byteBuffer == null) {
            byteBuffer = new byte[64];
        }

        return result;
    }

    protected void exitTextMode(TextConverter savedConverter) {
        unicodeText = true;
        textConverter = savedConverter;
    }

    private void readNote() throws Exception {
        short row = getShort();
        short col = getShort();

        getShort();

        short id = getShort();

        String author = readString(getShort());

        for (GRObject obj = currentSheet.getFirstGRObject(); obj != null;
             obj = obj.getNextObject()) {
            ShapeBase shape = obj.getShapeImpl();

            if (obj.getID() == id) {
                ((AutoShape) shape).setRow(row);
                ((AutoShape) shape).setCol(col);

                ((AutoShape) shape).setAuthor(author);

                ((AutoShape) shape).m_eShape = 4;

                return;
            }
        }
    }

    // reads the sub records of an OBJ record
    ShapeBase readObjRecord(ShapeBase shape) throws Exception {
        if (shape == null) return null;

        ShapeClientData cd = null;

        short options = 0;
        read:
        while (bytesLeft() >= 4) {
            short nOpcode = getShort();

            int len = getWord();

            if (len == 0) continue;

            if (len > bytesLeft()) len = bytesLeft();

            len += pos;
            switch (nOpcode) {
            case 0x0000:
                break read;

            case 4:
                if (cd != null) {
                    byte formulaDescription[] = new byte[4];

                    System.arraycopy(m_buf, pos + 2, formulaDescription, 0, 4);

                    short nFormulaLen = getShort();

                    pos += 4;
                    getByte();
                    getShort();
                    getShort();
                    pos -= 5;

                    cd.setMacroFormula(
                            formulaDescription,
                            readFormula(currentSheet, 0, 0, pos, nFormulaLen, nFormulaLen, 32768));
                }
                break;

            case 8:
                options = getShort();
                break;

            case 9: {
                boolean MXC = (options & 0x0002) != 0;
                boolean PMP = (options & 0x0010) != 0;

                int objRecordEnd = len - pos;
                short lenPayload = getShort();

                if (MXC) {
                    skip(7);
                    getShort();
                    getShort();
                    break;
                }

                if (lenPayload + 2 < objRecordEnd) {
                    String focus = null;
                    int start = pos;

                    short inputFieldInfo = getShort();
                    ControlModel model = null;

                    if (cd.control != null)
                        model = (ControlModel) cd.control.getModel();

                    if (shape instanceof Picture) {
                        ((Picture) shape).setControlModel(model = new ControlModel(
                                new ComboBoxSupport(currentSheet,
                                        new CellAnchor())));
                    }

                    if (inputFieldInfo + 4 <= lenPayload) {
                        skip(inputFieldInfo + 4);

                        if (getByte() == 3) {
                            short focusLen = getShort();

                            if (focusLen > 0) {
                                focus = readString(focusLen);
                                model.setProgId(focus);
                            }
                        }
                    }

                    pos = start + lenPayload;

                    int streamStart = getInt();
                    model.setStreamStart(streamStart);

                    if (PMP) {
                        if (focus.equalsIgnoreCase("Forms.HTML:Hidden.1") || bytesLeft() <= 8) {
                            break;
                        }

                        skip(8);

                        short linkedCellLen = getShort();
                        if (linkedCellLen > 0) {
                            int linkStart = pos;
                            int formulaLen = getShort();
                            if (formulaLen > 0) {
                                Formula formula = readFormula(currentSheet, 0, 0, pos + 4, formulaLen, formulaLen, 32768);

                                if (formula != null)
                                    model.setLinkedCell(formula, false);

                                formulaLen++;
                            }

                            pos = linkStart;
                            skip(linkedCellLen);
                        }

                        short listRangeLen = getShort();
                        if (listRangeLen > 0) {
                            int linkStart = pos;
                            int formulaLen = getShort();
                            if (formulaLen > 0) {
                                Formula formula = readFormula(currentSheet, 0, 0, pos + 4, formulaLen, formulaLen, 32768);
                                if (formula != null)
                                    model.setListFillRange(formula, false);
                                formulaLen++;
                            }
                            pos = linkStart;
                            skip(listRangeLen);
                        }
                    }
                }
            }
            break;

            case 12: {
                ControlModel model = null;

                if (cd.control != null)
                    model = (ControlModel) cd.control.getModel();

                getInt();
                short scrollbarValue = getShort();

                short scrollbarMinValue = getShort();
                short scrollbarMaxValue = getShort();
                short scrollbarIncrement = getShort();

                short scrollbarPage = getShort();
                short scrollbarHorizontal = getShort();

                short scrollbarWidth = getShort();
                getShort();

                model.m_scrollbarValue = scrollbarValue;
                model.m_scrollbarMinValue = scrollbarMinValue;
                model.m_scrollbarMaxValue = scrollbarMaxValue;
                model.m_scrollbarIncrement = scrollbarIncrement;
                model.m_scrollbarPage = scrollbarPage;
                model.m_scrollbarHorizontal = scrollbarHorizontal;
                model.m_scrollbarWidth = scrollbarWidth;
            }
            break;

            case 14:
                if (cd != null && cd.control != null && cd.control.getModel() instanceof ControlModel) {
                    ControlModel model = (ControlModel) cd.control.getModel();
                    int linkedCellLen = getShort();
                    if (linkedCellLen > 0) {
                        Formula formula = readFormula(currentSheet, 0, 0, pos + 4, linkedCellLen, linkedCellLen, 32768);
                        if (formula != null)
                            model.setLinkedCell(formula, false);
                        linkedCellLen++;
                    }
                }
                break;

            case 18: {
                byte checkState = getByte();
                getByte();
                getInt();
                short accel = getShort();

                boolean pushLike = accel != 3;

                if (shape instanceof ButtonControl) {
                    ((ButtonControl) shape).setCheckedValue(checkState == 1);
                    break;
                }
                ControlModel model = null;

                if (cd.control != null)
                    model = (ControlModel) cd.control.getModel();

                model.setCheckState(checkState);
                model.setUse3dShading(pushLike);
            }
            break;

            case 19:
                if (cd != null && cd.control != null && cd.control.getModel() instanceof ControlModel) {
                    ControlModel model = (ControlModel) cd.control.getModel();

                    short contentlen = getShort();

                    if (contentlen > 0) {
                        Formula formula = readFormula(currentSheet, 0, 0, pos + 6, contentlen - 8, contentlen - 8, 32768);

                        if (formula != null)
                            model.setListFillRange(formula, false);

                        pos += contentlen;
                    }

                    short dropDownLines = getShort();
                    short selectedIndex = getShort();
                    short flags = getShort();

                    model.setUse3dShading((flags & 0x0008) == 0);

                    switch (cd.objectType) {
                    case 20: {
                        boolean editMulti = (flags & 0x0001) != 0;

                        ComboBoxSupport.Model editbox = (ComboBoxSupport.Model) model;
                        getShort();

                        short fla = getShort();

                        editbox.setType(fla & 0x03);
                        // an autofilter's dropdown: the view draws the filter's own buttons over its headings
                        if ((fla & 0x03) == 2)
                            shape.m_visible = false;
                        editbox.setUseSpecialColor((fla & 0x0008) != 0);

                        editbox.setMaxLines(getShort());
                        editbox.setMinWidth(getShort());

                        if (editMulti) {
                            switch ((short) ((flags & 0x0f00) >> 8)) {
                            case 1:
                                editbox.getHandler().setType((short) 1);
                                break;
                            case 3:
                                editbox.setHandler(new EditHandler(editbox));
                                break;
                            default:
                                return null;
                            }
                            break;
                        }
                        shape.m_cd = cd;
                        break;
                    }
                    default:
                        break;
                    }

                    model.setDropDownLines(dropDownLines);
                    model.setSelection(selectedIndex, true);
                    if ((flags & 0x0002) != 0) { // the list's own items (after a drop-down's text)
                        if (cd.objectType == 20) {
                            readString(getWord());
                            pos += pos & 1;
                        } else
                            getShort();
                        for (int i = 0; i < dropDownLines; i++)
                            model.addItem(readString(getWord()));
                    }
                }
                break;

            case 20:
                if (shape instanceof ButtonControl) { // a check box's or option button's linked cell
                    int n = getWord();
                    Formula formula = readFormula(currentSheet, 0, 0, pos + 4, n, n, 32768);
                    Area a = new Area();
                    if (formula != null && formula.getRange(a))
                        ((ButtonControl) shape).setCell((short) 1, a.getRow1(), a.getCol1());
                }
                if (cd != null && cd.control != null && cd.control.getModel() instanceof ControlModel) {
                    ControlModel model = (ControlModel) cd.control.getModel();
                    short contentlen = getShort();

                    if (contentlen > 0) {
                        Formula formula = readFormula(currentSheet, 0, 0, pos + 4, contentlen, contentlen, 32768);
                        if (formula != null)
                            model.setLinkedCell(formula, false);

                        pos += contentlen;
                    }
                }
                break;

            case 21: {
                cd = new ShapeClientData(shape);

                cd.objectType = getShort();
                cd.m_nID = getWord();
                int flags = getWord();

                cd.locked = (flags & 1) != 0;

                cd.setPrint((flags & 0x0010) != 0);
                cd.disabled = (flags & 0x0100) != 0;

                cd.autoFill = (flags & 0x2000) != 0;
                cd.autoLine = (flags & 0x4000) != 0;

                currentSheet.maxShapeId = Math.max(currentSheet.maxShapeId, cd.m_nID);
                switch (cd.objectType) {
                case 5:
                    if (!(shape instanceof ObjectStore.Stub)) {
                        if (shape instanceof Picture) {
                            ObjectStore.Stub stub = new ObjectStore.Stub(
                                    shape.m_dg,
                                    shape.getID(),
                                    shape.getParentGroupShape(),
                                    this);

                            shape.m_eType = 2;
                            stub.sharedCopy(shape, new CopyContext());
                            shape = stub;
                        } else {
                            throwCorruptFile();
                        }
                    }
                    cd.setShape(shape = new ChartObject(currentSheet, (ObjectStore.Stub) shape));
                    break;

                case 7:
                case 11:
                case 12: // a button, check box or option button
                    if (!(shape instanceof ObjectStore.Stub)) throwCorruptFile();
                    cd.setShape(shape = new ButtonControl((ObjectStore.Stub) shape, (short) (cd.objectType == 7 ? 6 : cd.objectType == 11 ? 10 : 13)));
                    break;

                case 8:
                    if (shape instanceof Picture) break;
                    if (!(shape instanceof ObjectStore.Stub)) throwCorruptFile();
                    shape = new ComboBoxSupport(currentSheet, (ObjectStore.Stub) shape);
                    ((ComboBoxSupport) shape).m_eControl = 8;
                    cd.setShape(shape);
                    break;

                case 16:
                    if (!(shape instanceof ObjectStore.Stub)) throwCorruptFile();
                    shape = new ComboBoxSupport(currentSheet, (ObjectStore.Stub) shape);
                    ((ComboBoxSupport) shape).m_eControl = 16;
                    cd.setShape(shape);
                    break;

                case 18:
                    if (!(shape instanceof ObjectStore.Stub)) throwCorruptFile();
                    shape = new ComboBoxSupport(currentSheet, (ObjectStore.Stub) shape);
                    ((ComboBoxSupport) shape).m_eControl = 18;
                    cd.setShape(shape);
                    break;

                case 19:
                    if (!(shape instanceof ObjectStore.Stub)) throwCorruptFile();
                    shape = new ComboBoxSupport(currentSheet, (ObjectStore.Stub) shape);
                    ((ComboBoxSupport) shape).m_eControl = 19;
                    cd.setShape(shape);
                    break;

                case 20:
                    if (!(shape instanceof ObjectStore.Stub)) throwCorruptFile();
                    cd.setShape(shape = new ComboBoxSupport(currentSheet, (ObjectStore.Stub) shape));
                    break;

                default:
                    break;
                }
            }
            break;

            default:
                break;
            }
            if (pos > len) throwCorruptFile();

            pos = len;
        }

        shape.m_cd = cd;

        switch (cd.objectType) {
        case 5: {
            ChartObject chart = (ChartObject) shape;
            new ChartReader(chart, this, false).read();
            break;
        }
        default:
            break;
        }

        return shape;
    }

    DrawingReader getObjectReader() {
        if (objectReader == null)
            objectReader = new DrawingReader(this);

        return objectReader;
    }

    DrawingReader getTextReader() {
        if (textReader == null) {
            textReader = new DrawingReader(this);
        }
        return textReader;
    }

    public int getMoreBytes(Object arg) throws Exception {
        readRecord();
        if (recordType == 93) {
            readRecord();
        }
        if (recordType == 438) {
            skip(10);

            if (getWord() != 0) {
                readRecord();

                if (recordType != 60)
                    throwCorruptFile();

                readRecord();

                if (recordType != 60) throwCorruptFile();
            }

            readRecord();
        }

        if (recordType == 127) {
            getWord();
            getWord();

            skip(getInt());

            readRecord();
        }

        if (recordType == 2057) {
            skipSheetRecords();

            readRecord();
        }

        if (recordType != 236 && recordType != 235 && recordType != 4198 &&
                recordType != 60 && recordType != 2150) {
            throwCorruptFile();
        }
        return pos = m_nRecordLength;
    }

    private void skipSheetRecords() throws Exception {
        while (recordType != 10) {
            readRecord();
            if (recordType == 2057) skipSheetRecords();
        }
    }

    public final int getInt(byte[] buffer, int offset, int count) {
        int val = 0;

        for (int i = 0; i < count; i++, offset++) {
            val = val | ((buffer[offset] & 0xff) << (i * 8));
        }
        return val;
    }

    public void initDrawingClient(ShapeClient client, ShapeContainer root) {
        Sheet.fromDrawingClient(client).setDrawing(root, this);
    }

    public ClientAnchor readClientAnchor(Object client, byte[] data, int offset, int length) throws Exception {
        boolean drawingBug = (length == 8);

        CellAnchor anchor;

        if (drawingBug) {
            anchor = new CellAnchor();
            anchor.setCol1(getInt(data, offset + 0, 2));
            anchor.m_nC1 = (short) getInt(data, offset + 2, 2);
            anchor.setRow1(getInt(data, offset + 4, 2));
            anchor.m_nR1 = (short) getInt(data, offset + 6, 2);
        } else {
            if (length < 18) {
                throwCorruptFile();
            }

            anchor = new CellAnchor();
            int flags = getInt(data, offset + 0, 2);

            anchor.m_bDontMove = (flags & 0x01) != 0;
            anchor.m_bDontSize = (flags & 0x02) != 0;

            anchor.setCol1(getInt(data, offset + 2, 2));
            anchor.m_nC1 = (short) getInt(data, offset + 4, 2);
            anchor.setRow1(getInt(data, offset + 6, 2));
            anchor.m_nR1 = (short) getInt(data, offset + 8, 2);
            anchor.setCol2(getInt(data, offset + 10, 2));
            anchor.m_nC2 = (short) getInt(data, offset + 12, 2);
            anchor.setRow2(getInt(data, offset + 14, 2));
            anchor.m_nR2 = (short) getInt(data, offset + 16, 2);
        }
        return anchor;
    }

    public ShapeBase readClientData(Object client, ShapeBase curr, byte[] data,
                                    int offset, int length)
            throws Exception {
        if (client == currentSheet) {
            if (bytesLeft() != 0) throwCorruptFile();

            readRecord();
            if (recordType != 93) throwCorruptFile();

            curr = readObjRecord(curr);

            pos = m_nRecordLength;
        }
        return curr;
    }

    public void readClientTextbox(Object client, ShapeBase shape, byte[] data,
                                  int offset, int length)
            throws Exception {
        if (client == currentSheet) {
            if (bytesLeft() != 0) throwCorruptFile();

            readRecord();
            if (recordType != 438) throwCorruptFile();

            RichTextBox cb = new RichTextBox();
            readTextFormat(cb);
            skip(6);
            short txLen = getShort();
            short cbRuns = getShort();

            getShort();
            short fmlaSize = getShort();

            if (fmlaSize != 0) {
                byte fmlaBuf[] = new byte[fmlaSize];

                System.arraycopy(m_buf, pos, fmlaBuf, 0, fmlaSize);

                short fmlaLen = getShort();

                shape.setLinkedFormulaBuffer(fmlaBuf, readFormula(currentSheet, 0, 0, pos + 4, fmlaLen, fmlaLen, 32768));
            }
            if (txLen > 0) {
                readRecord();
                if (recordType != 60) throwCorruptFile();
                String s = readString(txLen);
                readRecord();
                if (recordType != 60) throwCorruptFile();
                readTextRuns(cb.getMFText(), s, cbRuns);
            }
            if (shape instanceof ButtonControl) // a button's text is its caption
                ((ButtonControl) shape).setCheckBoxLabel(cb.getText());
            else
                shape.m_ct = cb;
            pos = m_nRecordLength;
        }
    }

    private void readTextFormat(final RichTextBox text) throws Exception {
        RichText richText = text.getMFText();

        short flags = getShort();
        short horiAlignment = (short) ((flags & 0x000E) >> 1);
        short vertAlignment = (short) ((flags & 0x0070) >> 4);

        richText.setHorizontalAlignment(AlignmentUtil.fixHorzAlignment(horiAlignment));
        richText.setVerticalAlignment(AlignmentUtil.fixVertAlignment(vertAlignment));

        text.lockText = (flags & 0x0200) != 0;

        richText.setOrientationType(getShort());
    }

    private void readTextRuns(RichText text, String txt, int cbRuns) throws Exception {
        int iRun;

        if (cbRuns <= 0) {
            iRun = 0;
        } else {
            iRun = cbRuns / 8 - 1;
        }

        CellFont pFont[] = new CellFont[iRun];
        int iPos[] = new int[iRun];

        for (int i = 0; i < iRun; i++) {
            iPos[i] = getWord();

            pFont[i] = workbook.makeFont(getWord());

            skip(4);
        }
        skip(8);

        text.setText(txt, pFont, iPos);
    }

    public void readCustomFormat(final CellFormatData attr) throws CorruptFileException, IOException {
        // the "defined" bits are stored inverted
        {
            boolean f[] = new boolean[7];
            int flags = get();

            for (int i = 0; i < f.length; i++, flags >>= 1)
                f[i] = (flags & 1) == 0;

            attr.setIsHAlignDefined(f[0]);
            attr.setIsVAlignDefined(f[1]);
            attr.setIsWrapDefined(f[2]);
            attr.setIsRotateDefined(f[3]);
            attr.setIsJustifyDefined(f[4]);
            attr.setIsIndentDefined(f[5]);
            attr.setIsShrinkToFitDefined(f[6]);
        }

        {
            boolean f[] = new boolean[6];
            int flags = get();
            for (int i = 0; i < f.length; i++, flags >>= 1)
                f[i] = (flags & 1) == 0;

            attr.setIsLockedDefined(f[0]);
            attr.setIsHiddenDefined(f[1]);
            attr.setIsLeftBorderDefined(f[2]);
            attr.setIsRightBorderDefined(f[3]);
            attr.setIsTopBorderDefined(f[4]);
            attr.setIsBottomBorderDefined(f[5]);
        }

        {
            boolean f[] = new boolean[3];
            int flags = get();

            for (int i = 0; i < f.length; i++, flags >>= 1)
                f[i] = (flags & 1) == 0;

            attr.setIsFillPatternDefined(f[0]);
            attr.setIsPatternBGDefined(f[1]);
            attr.setIsPatternFGDefined(f[2]);
        }

        // the block flags start at bit 1
        {
            boolean[] f = new boolean[6];
            int flags = get();
            for (int i = 0; i < f.length; i++, flags >>= 1)
                f[i] = ((flags >> 1) & 1) != 0;

            attr.setIsValueFormatDefined(f[0]);
            attr.setIsFontDefined(f[1]);
            attr.setIsAlignDefined(f[2]);
            attr.setIsBorderDefined(f[3]);
            attr.setIsPatternDefined(f[4]);
            attr.setIsProtectDefined(f[5]);
        }

        attr.setIsCustomValueFormat((getShort() & 1) != 0);

        if (attr.isValueFormatDefined()) {
            ValueFormat format;

            if (attr.isCustomValueFormat()) {
                skip(2); // stored size of the format string

                readFormatString();

                ValueFormat format0 = new ValueFormat(0, false);
                LocaleInfo locale =
                        workbook.getGroup().getBasicLocaleInfo(1073741825);

                if (!format0.parse(workbook.getGroup(), formatParser, null,
                        locale)) {
                    formatParser.restart();

                    format0.m_cbBadFormat = new TextBuffer(
                            formatParser.toString());
                }
                format = workbook.newValueFormat(format0);
            } else {
                skip(1);
                int val = get();
                format = workbook.makeValueFormat(val, 0, true);
            }

            attr.setValueFormat(format);
        }

        if (attr.isFontDefined()) {
            skip(64);

            int i = getInt();
            attr.setIsFontSizeDefined(i != -1);

            if (attr.isFontSizeDefined()) {
                attr.setFontSizeTwips(i);
            }

            i = get();
            attr.setIsFontItalic((i & 0x02) != 0);
            attr.setIsFontStrikeout((i & 0x80) != 0);

            skip(3);

            attr.setIsFontBold((getWord() > 0x190));

            skip(2);

            attr.setFontUnderline((short) (get() & 0xff));
            skip(3);

            i = getInt();
            attr.setIsFontColorDefined(i >= 0);

            if (attr.isFontColorDefined()) {
                attr.setFontColor(new ColorRef(fixClr((short) i, 0)));
            }

            skip(4);

            short flags = getShort();
            attr.setIsFontItalicDefined((flags & 0x02) == 0);
            attr.setIsFontStrikeoutDefined((flags & 0x80) == 0);

            skip(6);

            attr.setIsFontUnderlineDefined(getWord() == 0);
            skip(2);

            attr.setIsFontBoldDefined(getWord() == 0);
            skip(16);

            attr.setIsFontStyleDefined(
                    attr.isFontBoldDefined() | attr.isFontItalicDefined());
        }

        if (attr.isAlignDefined()) {
            short align = getShort();

            attr.setHAlignment(align & 0x0007);
            attr.setIsWrap((align & 0x0008) != 0);
            attr.setVAlignment((align & 0x0070) >> 4);
            attr.setRotation(convertRotation((align & 0xff00) >> 8));

            align = getShort();
            attr.setIndent(align & 0x000F);
            attr.setIsShrinkToFit((align & 0x0010) != 0);

            skip(4);
        } else {
            attr.setIsHAlignDefined(false);
            attr.setIsVAlignDefined(false);
            attr.setIsWrapDefined(false);
            attr.setIsRotateDefined(false);
            attr.setIsJustifyDefined(false);
            attr.setIsIndentDefined(false);
            attr.setIsShrinkToFitDefined(false);
        }

        if (attr.isBorderDefined()) {
            int style1 = getWord();
            int style2 = getWord();
            int color = getInt();
            attr.getBorder().set(
                    style1 & 0x00000F,
                    (style1 & 0x000F00) >> 8,
                    (style1 & 0x0000F0) >> 4,
                    (style1 & 0x00F000) >> 12,
                    (color & 0x01e00000) >> 21,
                    fixClr(style2 & 0x00007F, 0),
                    fixClr(color & 0x00007F, 0),
                    fixClr((style2 & 0x003F80) >> 7, 0),
                    fixClr((color & 0x003F80) >> 7, 0),
                    fixClr((color & 0x1FC000) >> 14, 0),
                    (style2 & 0x008000) != 0,
                    (style2 & 0x004000) != 0
            );
        } else {
            attr.setIsTopBorderDefined(false);
            attr.setIsLeftBorderDefined(false);
            attr.setIsBottomBorderDefined(false);
            attr.setIsRightBorderDefined(false);
        }

        if (attr.isPatternDefined()) {
            attr.setFillPattern((byte) ((getWord() & 0xFC00) >> 10));
            int fgcolor = getWord();

            attr.setFGColor(new ColorRef((byte) fixClr((fgcolor & 0x003f80) >> 7, 0))
            );

            attr.setBGColor(new ColorRef((byte) fixClr(fgcolor & 0x007f, 1))
            );

            if (attr.isPatternFGDefined() && !attr.isFillPatternDefined()) { // default value
                attr.setFillPattern((byte) 0x01);
            }

            attr.setIsFillPatternDefined(true);
        } else {
            attr.setIsFillPatternDefined(false);
            attr.setIsPatternFGDefined(false);
            attr.setIsPatternBGDefined(false);
        }

        if (attr.isProtectDefined()) {
            short protect = getShort();

            attr.setIsLocked((protect & 0x0001) != 0);
            attr.setIsHidden((protect & 0x0002) != 0);
        } else {
            attr.setIsLocked(false);
            attr.setIsHidden(false);
        }
    }

    // maps the stored text rotation; 255 means vertical text
    static int convertRotation(int rot) {
        if (rot > 90) {
            if (rot > 180)
                rot = rot == 0xFF ? 91 : 0;
            else
                rot = 90 - rot;
        }
        return rot;
    }

    private void readHeaderFooterDrawing() throws Exception {
        int oldPos = 14;

        pos = m_nRecordLength;

        // keep the regular drawing of the sheet
        ShapeContainer body = currentSheet.getDrawingImpl();

        if (body != null && body.getShapeCount() == 0) body = null;

        ShapeContainer hfDrawing =
                getTextReader().readDrawing(currentSheet,
                        currentSheet.getDrawingClient(), m_buf,
                        oldPos, m_nRecordLength);

        currentSheet.setHFDrawing(hfDrawing, this);

        for (int i = hfDrawing.getShapeCount() - 1; i >= 0; i--) {
            ShapeBase p = hfDrawing.getShapeImpl(i);

            if (p instanceof Picture) {
                Picture picture = (Picture) p;
                picture.m_cd = null;
                String txt = picture.getName(new TextBuffer()).toString();
                picture.getImage();
                picture.getImageObj().getFormat();

                if (txt.equalsIgnoreCase("LH"))
                    currentSheet.getPrintInfo().setHeader(0, "&G");

                if (txt.equalsIgnoreCase("CH"))
                    currentSheet.getPrintInfo().setHeader(1, "&G");

                if (txt.equalsIgnoreCase("RH"))
                    currentSheet.getPrintInfo().setHeader(2, "&G");

                if (txt.equalsIgnoreCase("LF"))
                    currentSheet.getPrintInfo().setFooter(0, "&G");

                if (txt.equalsIgnoreCase("CF"))
                    currentSheet.getPrintInfo().setFooter(1, "&G");

                if (txt.equalsIgnoreCase("RF"))
                    currentSheet.getPrintInfo().setFooter(2, "&G");
            }
        }
        if (body != null)
            currentSheet.setDrawing(body, this);
        lastDrawingRecord = 236;
    }

    private static class SubReaders {
        final SubReader[] readers;
        private SubReader lastReader = null;
        private SubReader previousReader = null;

        public boolean readWithLastSubReader(int recordType, Sheet sheet) throws Exception {
            this.previousReader = this.lastReader;

            boolean result = false;

            if (this.lastReader != null) {
                result = this.lastReader.read(recordType, sheet);

                if (!result)
                    this.lastReader = null;
            }

            return result;
        }

        public boolean read(int recordType, Sheet sheet) throws Exception {
            boolean result = false;

            for (int i = 0; !result && i < readers.length; i++) {
                SubReader reader_to_test = readers[i];

                if (previousReader != reader_to_test) {
                    if ((result = reader_to_test.read(recordType, sheet))) {
                        lastReader = reader_to_test;
                    }
                }
            }

            return result;
        }

        public void onBookFinished()
                throws CellException {
            for (int i = 0; i < readers.length; i++) {
                readers[i].onBookFinished();
            }
        }

        protected SubReaders(SubReader[] readers) {
            this.readers = readers;
        }
    }

    public InputStream getDataCacheStream() {
        return dataCacheStream;
    }

    private int readExtProperty(FormatImpl fmt) throws Exception {
        short type = getShort();
        short size = getShort();
        switch (type) {
        case 0x0004: {
            ColorRef scr = fmt.m_nFGColor;
            ColorRef color = readColor();

            if (!(color instanceof ThemeColor) && color.getIndex() != scr.getIndex()) {
                scr.setRGB(color.getRGB());
                scr.setIndex(color.getIndex());
            }
            break;
        }
        case 0x0005: {
            ColorRef dcr = fmt.m_nBGColor;
            ColorRef color = readColor();

            if (!(color instanceof ThemeColor) && color.getIndex() != dcr.getIndex()) {
                dcr.setRGB(color.getRGB());
                dcr.setIndex(color.getIndex());
            }
            break;
        }
        case 0x0006: {
            readGradientFill(fmt);
            break;
        }

        case 0x0007:
            readColor();
            break;
        case 0x0008:
            readColor();
            break;

        case 0x0009:
            readColor();
            break;

        case 0x000A:
            readColor();
            break;

        case 0x000B:
            readColor();
            break;

        case 0x000D: {
            ColorRef org_color = fmt.getFont().getColor();
            ColorRef dest_color = readColor();

            if (!(dest_color instanceof ThemeColor) && dest_color.getIndex() != org_color.getIndex()) {
                org_color.setRGB(dest_color.getRGB());
                org_color.setIndex(dest_color.getIndex());
            }
            break;
        }

        case 0x000E:
            getByte();
            break;

        case 0x000F:
            getShort();
            break;

        default:
            skip(size - 4);

            break;
        }

        return 0;
    }

    private ColorRef readColor() throws Exception {
        short type = getShort();
        short tint = getShort();

        int value = getInt();
        getInt();
        getInt();

        if (type == 1) {
            return new ColorRef(value);
        }
        if (type == 2) {
            int rgb = reverseBytes(value);
            int index = workbook.getPalette().asPaletteIndex(rgb);
            if (tint != 0) {
                int tintValue = tint + 0;
            }
            return new ColorRef(rgb, index);
        }
        if (type == 3) {
            int rgb = ThemeColor.getDefaultThemeColor(value).getRGB();
            int index = workbook.getPalette().asPaletteIndex(rgb);
            if (tint != 0) {
                int tint_rgb = ColorPalette.tint(rgb, tint / 32767.0);
                int index_tint_rbg = workbook.getPalette().asPaletteIndex(tint_rgb);
                return new ThemeColor(new ColorRef(tint_rgb, index_tint_rbg), value, tint);
            }
            return new ThemeColor(new ColorRef(rgb, index), value, tint);
        }
        return new ColorRef(0);
    }

    private ColorRef readColorRef() throws Exception {
        short type = getShort();
        int value = getInt();
        /*double mod_pos =*/
        getDouble();
        /*double mod_value =*/
        getDouble();

        if (type == 1) {
            return new ColorRef(value);
        }
        if (type == 2) {
            int rgb = reverseBytes(value);
            int index = workbook.getPalette().asPaletteIndex(rgb);
            return new ColorRef(rgb, index);
        }
        if (type == 3) {
            int rgb = ThemeColor.getDefaultThemeColor(value).getRGB();
            int index = workbook.getPalette().asPaletteIndex(rgb);
            return new ColorRef(rgb, index);
        }
        return new ColorRef(0);
    }

    private int readGradientFill(FormatImpl fmt) throws Exception {
        int c_eFillType = getInt();
        double c_dAngle = getDouble();
        double c_dLeftPos = getDouble();
        double c_dTopPos = getDouble();
        double c_dRightPos = getDouble();
        double c_dBottomPos = getDouble();

        int nCount = getInt();

        ArrayList<ColorRef> colors = new ArrayList<>();
        for (int i = 0; i < nCount; i++) {
            colors.add(readColorRef());
        }

        if (colors.size() > 1) {
            fmt.setPattern(51, colors.get(0), colors.get(1));
        }

        if (c_eFillType == 0) {
            switch ((int) c_dAngle) {
            case 0:
                fmt.gradientStyle = 1;
                fmt.gradientVar = 1;
                break;
            case 45:
                fmt.gradientStyle = 2;
                fmt.gradientVar = 1;
                break;
            case 90:
                fmt.gradientStyle = 0;
                fmt.gradientVar = 1;
                break;
            case 135:
                fmt.gradientStyle = 3;
                fmt.gradientVar = 1;
                break;
            case 180:
                fmt.gradientStyle = 1;
                fmt.gradientVar = 2;
                break;
            case 225:
                fmt.gradientStyle = 2;
                fmt.gradientVar = 2;
                break;
            case 270:
                fmt.gradientStyle = 0;
                fmt.gradientVar = 2;
                break;
            case 315:
                fmt.gradientStyle = 3;
                fmt.gradientVar = 2;
                break;
            default:
                break;
            }
            return 0;
        }
        if (c_eFillType == 1) {
            if (c_dLeftPos == 0.5 && c_dTopPos == 0.5 && c_dRightPos == 0.5 && c_dBottomPos == 0.5) {
                fmt.gradientStyle = 5;
                fmt.gradientVar = 1;
            } else if (c_dLeftPos == 1.0 && c_dTopPos == 1.0 && c_dRightPos == 1.0 && c_dBottomPos == 1.0) {
                fmt.gradientStyle = 4;
                fmt.gradientVar = 4;
            } else if (c_dLeftPos == 1.0 && c_dTopPos == 1.0) {
                fmt.gradientStyle = 4;
                fmt.gradientVar = 3;
            } else if (c_dRightPos == 1.0 && c_dBottomPos == 1.0) {
                fmt.gradientStyle = 4;
                fmt.gradientVar = 2;
            } else if (c_dLeftPos == 0.0 && c_dTopPos == 0.0 && c_dRightPos == 0.0 && c_dBottomPos == 0.0) {
                fmt.gradientStyle = 4;
                fmt.gradientVar = 1;
            }
            return 0;
        }
        return 0;
    }

    // swaps the red and blue bytes of a color value
    private int reverseBytes(int argb) {
        int flip3 = (byte) (argb >> 16 & 0xff) & 0xff;
        int flip2 = (byte) (argb >> 8 & 0xff) << 8 & 0xff00;
        int flip1 = (byte) (argb & 0xff) << 16 & 0xff0000;
        int flip0 = (byte) (argb >> 24 & 0xff) << 24 & ~0xffffff;
        return (flip0 | flip1 | flip2 | flip3);
    }
}
