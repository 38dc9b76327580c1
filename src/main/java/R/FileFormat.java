/*
 * Lists the supported save formats as constants that each carry a numeric code and a bit set of
 * traits, and chains every constant into a static list so findByCode can look one up. The flag
 * tests each read single bits of that set.
 */
package R;

public final class FileFormat {
    /**
     * Must stay declared before the constants: static fields initialise in order and each
     * constructor pushes itself onto head, so declaring it lower would reset the list to null.
     */
    private static FileFormat head = null;
    public static final FileFormat EXCEL_97_WORKBOOK = new FileFormat((short) 11, ".xls", 2106);
    public static final FileFormat CURRENT_FORMAT = EXCEL_97_WORKBOOK;
    public static final FileFormat TABBED_TEXT = new FileFormat((short) 3, ".txt", 2112);
    public static final FileFormat TABBED_TEXT_VALUES_ONLY = new FileFormat((short) 6, ".txt", 2368);
    public static final FileFormat UNICODE_TEXT = new FileFormat((short) 15, ".txt", 2240);
    public static final FileFormat UNICODE_TEXT_VALUES_ONLY = new FileFormat((short) 16, ".txt", 2496);
    private final short code;
    private final FileFormat next;
    private final int flags;

    public boolean isSpreadsheet() {
        if ((this.flags & 2) != 0) {
            return true;
        }
        return false;
    }

    public boolean supportsPasswordProtection() {
        if ((this.flags & 8) != 0) {
            return true;
        }
        return false;
    }

    public boolean isExcelSpreadsheet() {
        if (isSpreadsheet() && getBiffVersion() == 8) {
            return true;
        }
        return false;
    }

    int getBiffVersion() {
        // Bit 0x20 selects version 8, otherwise 5; EXCEL_97_WORKBOOK's flags 2106 (0x83A) include
        // it, so it reports 8.
        return ((this.flags & 32) == 0 ? 5 : 8);
    }

    /** Tabbed text (bit 0x40). */
    boolean isText() {
        return hasOptionBit40();
    }

    /** Unicode text (bit 0x80). */
    boolean isUnicode() {
        return hasOptionBit80();
    }

    /** Text of the values only, without formulas (bit 0x100). */
    boolean isValuesOnly() {
        return hasOptionBit100();
    }

    boolean hasOptionBit40() {
        if ((this.flags & 64) != 0) {
            return true;
        }
        return false;
    }

    boolean hasOptionBit80() {
        if ((this.flags & 128) != 0) {
            return true;
        }
        return false;
    }

    boolean hasOptionBit100() {
        if ((this.flags & 256) != 0) {
            return true;
        }
        return false;
    }

    private FileFormat(short code, String extension, int flags) {
        this(code, new String[] { extension }, flags);
    }

    private FileFormat(short code, String[] extensions, int flags) {
        this.code = code;
        this.flags = flags;
        synchronized (FileFormat.class) {
            this.next = head;
            head = this;
        }
    }

    short getCode() {
        return this.code;
    }

    static FileFormat findByCode(short code) {
        FileFormat result = null;
        for (FileFormat entry = head; entry != null; entry = entry.next) {
            // Walks newest to oldest; among several matches the last one with bit 0x800 wins, else
            // the first found. The shown formats have distinct codes, so findByCode(11) yields
            // EXCEL_97_WORKBOOK and an unknown code yields null.
            if (entry.getCode() == code && (result == null || (entry.flags & 0x800) != 0)) {
                result = entry;
            }
        }
        return result;
    }
}
