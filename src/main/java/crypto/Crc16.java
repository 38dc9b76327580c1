/*
 * Computes a table-driven CRC over byte arrays. The 256-entry table is built on the first
 * update_crc call and reused after that.
 */
package crypto;

/**
 * Table-driven CRC; the lookup table is built on first use.
 */
public class Crc16 {

    int[] crcTable = new int[256];
    boolean initialized = false;

    void buildTable() {
        for (int i = 0; i < 256; i++) {
            int fCrc = i << 24;
            for (int j = 0; j < 8; j++) {
                if ((fCrc & 0x80000000) != 0) {
                    fCrc = 0xaf ^ fCrc << 1;
                } else {
                    fCrc <<= 1;
                }
            }
            crcTable[i] = fCrc & 0xFFFF;
        }
        initialized = true;
    }

    /**
     * Each of the first size bytes is XORed with the top byte of the running value to pick a table
     * entry, and the rest of the value shifts left by eight. Pass the previous result back in to
     * continue across chunks.
     */
    public int update_crc(int crc, byte[] bytes, int size) {
        int fCrc = crc;
        if (!initialized) {
            buildTable();
        }
        for (int i = 0; i < size; i++) {
            fCrc = crcTable[(fCrc >> 24 ^ bytes[i]) & 0xFF] ^ fCrc << 8;
        }
        return fCrc;
    }
}
