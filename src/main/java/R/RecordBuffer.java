/*
 * Holds one record's bytes in m_buf with a read position and a record length, and decodes
 * little-endian values from that buffer. It also keeps the workbook, its code page and the row and
 * column limits for the reader.
 */
package R;

import app.graphics.RichText;

import com.mirafen.CellException;

import text.collation.TextConverters;
import text.collation.TextConverter;

public class RecordBuffer implements RecordSource {

   public final RichText m_cb = new RichText();
   byte[] bytes;
   Workbook book;
   boolean compressed;
   short codePage;
   public byte[] m_buf;
   int pos;
   public int m_nRecordLength;
   boolean wasReset;
   int maxRow;
   int maxCol;
   byte[] header = new byte[8];
   byte[] scratch;
   TextConverter converter;
   int bufferCapacity;
   boolean hidden;
   EncryptionBase decryptor;
   public int[] m_oldRecords;
   public int[] m_oldLengths;
   public static final int[] s_OldReportRecMap = new int[]{63453, 63459, 63458, 63457, 63456, 63452, 63451, 63455, 63450, 63449};


   public static int b2i(boolean b) {
      return b?1:0;
   }

   /**
    * True when the default flag matches the expected one and, if it is not default, the size
    * matches too; isDefault false with size 10, against expected false and 10, gives true.
    */
   public static boolean isDefaultSize(boolean expectedDefault, int expectedSize, boolean isDefault, int size) {
      return isDefault == expectedDefault && (isDefault || size == expectedSize);
   }

   public final short getShort(int index) throws Exception {
      // Little-endian: bytes 0x34 then 0x12 give 0x1234, and 0xFF, 0xFF gives -1 after the cast to
      // short.
      return (short)(this.m_buf[index] & 255 | (this.m_buf[index + 1] & 255) << 8);
   }


   public final int getInt(int nOffset) throws Exception {
      // Reads four little-endian bytes; neither read checks bounds, so an index past the buffer
      // end throws ArrayIndexOutOfBoundsException.
      return this.m_buf[nOffset] & 255 | (this.m_buf[nOffset + 1] & 255) << 8 | (this.m_buf[nOffset + 2] & 255) << 16 | (this.m_buf[nOffset + 3] & 255) << 24;
   }

    public final int position() {
        return this.pos;
    }

   public final void position(int newPosition) {
      this.pos = newPosition;
   }

    /**
     * Reports the current record's length, not the buffer capacity.
     */
    public final int limit() {
        return this.m_nRecordLength;
    }

    public final int capacity() {
        return this.bufferCapacity;
    }

   public static void throwNotSupported() throws Exception {
      throw new CellException((short)45);
   }

   public static void throwInvalidPassword() throws Exception {
      throw new CellException((short)64);
   }

   public Workbook getBook() {
      return this.book;
   }

   public int getMaxRow() {
      return this.maxRow;
   }

   public int getMaxCol() {
      return this.maxCol;
   }

   final void reset() {
      this.wasReset = true;
      this.compressed = false;
   }

   public final boolean isCompressed() {
      return this.compressed;
   }

   RecordBuffer(Workbook book, boolean compressed) {
      this.book = book;
      this.compressed = compressed;
      this.reset();
      this.hidden = false;
      this.codePage = this.book.getGroup().getCodePage();
      if(!this.wasReset) {
         this.scratch = new byte[64];
         this.converter = TextConverters.getTextConverter(this.codePage);
      }

      // The record buffer and its recorded capacity are both 8228 bytes.
      this.bufferCapacity = 8228;
      this.m_buf = new byte[8228];
      this.maxRow = 1048575;
      this.maxCol = 16383;
      this.maxCol = 255;
      this.maxRow = '\uffff';
   }

   final void ensureBufferCapacity(int len) {
      // Grows scratch only when it is missing or too small, and the new array does not keep the
      // old contents.
      if(this.scratch == null || this.scratch.length < len) {
         this.scratch = new byte[len];
      }
   }

  
}
