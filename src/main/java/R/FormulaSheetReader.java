/*
 * Declares the callbacks used while reading formulas from a binary workbook. They look up formulas
 * and sheets by index, record external names, supporting books, sheet references and shared names,
 * parse a formula from a byte slice, read consolidation ranges, and finish the global part and
 * each sheet.
 */
package R;

import java.io.IOException;

import core.ReadException;

public interface FormulaSheetReader {

    Formula getFormulaFromIndex(int index, int sheetIndex) throws Exception;

    void readExternName(String name, boolean builtIn, int options);

    Sheet getSheetFromOldIndex(int oldIndex);

    void readExternSheet(Sheet sheet, int index, ExternSheetRef ref);

    void readExternSheet(int supBookIndex, int firstSheet, int lastSheet, int refIndex, int flags);

    /**
     * The formula bytes are the slice of data starting at offset with the given length, read for
     * the given sheet, row and column.
     */
    Formula readFormula(byte[] data, int offset, int length, int type, Sheet sheet, int row, int col, int options);

    void readFormulas(BiffWorkbookReader reader) throws Exception;

    void readSupBook(boolean selfRef, boolean addIn, String fileName, String[] sheetNames);

    void readSharedField(String name);

    void readSharedGrouping(String name);

    void readSharedVName(String name);

    void readSharedVRef(int first, int last);

    ConsolidatedRange readConsolidationRange(BiffWorkbookReader reader, boolean isRef) throws ReadException, IOException;

    void finishGlobals() throws ReadException;

    void finishSheet(Sheet sheet) throws ReadException;
}
