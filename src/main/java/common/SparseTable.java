package common;

import java.util.Vector;

/**
 * Each row holds packed ints, column in the high 16 bits and value in the low 16, in ascending
 * column order; lookup() and store() rely on that order for binary search.
 */
public final class SparseTable {

    /* data matrix */
    private int rows[][];
    /* default table value */
    private final int defaultValue;
    public final int rowCount;
    public final int columnCount;


    /* 
     * drainVector() - copy the Integers of the vector into an array and empty it.
     */
    private final int[] drainVector(Vector v) {
        int values[] = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            values[i] = (Integer) v.elementAt(i);
        }
        v.removeAllElements();
        return values;
    }


    /**
     * Chunks must come in ascending offsetY order without overlap. offsetY counts cells across
     * rows: with columnCount 10, offsetY 23 is row 2, column 3, and byte 5 with offset 100 packs
     * as (3 << 16) | 105.
     */
    public SparseTable(ChunkData[] data, int defaultValue, int columnCount, int rows, int offset) {
        int offsetX;
        int offsetY;
        int prevRow;
        int length;
        int datum;
        int currChunkRow = 0;
        this.defaultValue = defaultValue;
        prevRow = -1;

        offsetY = 0;
        Vector vData = new Vector();
        this.rows = new int[rows][];
        this.rowCount = rows;
        this.columnCount = columnCount;
        /*
         * translate input chunks into arrays indexed on the row.
         */
        for (int i = 0; i < data.length; i++) {
            ChunkData chunk = data[i];
            length = chunk.bytes.length;
            offsetY = chunk.offsetY;
            currChunkRow = offsetY / columnCount;
            if (prevRow == -1) {
                prevRow = currChunkRow;
            }
            /* column within the row at which this chunk starts */
            offsetX = offsetY - currChunkRow * columnCount;
            /* if this chunk occupies part of a different row, store the
               values collected so far for the previous row. */
            if (prevRow != currChunkRow) {
                this.rows[prevRow] = drainVector(vData);
                prevRow = currChunkRow;
            }
            /* copy buffer chunk and record the offset into this array */
            for (int j = 0; j < length; j++) {
                if (offsetX < columnCount) /* row width */ {
                    datum = (offsetX << 16) |
                            (short) (chunk.bytes[j] + offset);
                    vData.addElement(new Integer(datum));
                    offsetX++;
                } else {
                    // The full row is stored and the chunk continues at column 0 of the next row.
                    this.rows[currChunkRow] = drainVector(vData);
                    currChunkRow++;
                    offsetX = 0;
                    prevRow = currChunkRow;
                    /* this byte starts the next row */
                    j--;
                }
            }

        }
        // Rows that received no chunk stay null and read as the default.
        if (vData.size() > 0) {
            this.rows[currChunkRow] = drainVector(vData);
        }
    }

    /*
     * lookup() - fetch the value stored at column y of row x by searching
     *			  the sorted column indices of that row, while compensating 
     *		      for the packed offset values.
	 *
	 * returns:
	 *  the value or the default if the value does not exist.
     */
    public final int lookup(int x, int y) {
        // x selects the row and y the column; rows out of range, empty rows and missing columns
        // all give defaultValue. A hit XORs away the column bits, e.g. 0x00030069 at column 3
        // gives 0x69.
        if (x < rows.length && x >= 0) {
            /* check that this row has data. */
            if (rows[x] == null) {
                return defaultValue;
            }
            /* fetch data */
            int[] rowData = rows[x];
            int rowIndex;
            if ((rowIndex = binarySearch(rowData, y)) == -1) {
                return defaultValue;
            }
            /* key lookup successful, immediately compensate for the offset */
            return ((rowData[rowIndex]) ^ (y << 16));
        } else {
            return defaultValue;
        }
    }

    /*
     * binarySearch() - perform Binary search on the specified row data.
	 *
	 * returns:
     *  the index of the key if it exists in the specified array,
	 *  otherwise -1.
     */
    private final int binarySearch(int[] keys, int key) {
        int high = 0, low = 0, mid = 0;
        if (keys == null || keys.length <= 0) {
            return -1;
        }
        high = keys.length - 1;
        while (low <= high) {
            mid = (low + high) >> 1;
            int testKey = (keys[mid] >>> 16);
            if (testKey == key) {
                return mid;
            } else if (testKey > key) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        /* not found */
        return -1;
    }

    public final void store(int x, int y, int codePoint) {
        int index;
        int[] row = rows[x];
        index = binarySearch(row, y);
        // The cell must already exist: a missing column gives index -1 and the write throws.
        // codePoint must fit in 16 bits or it spills into the column bits.
        row[index] = (y << 16) | codePoint;
    }

} // eof SparseTable.java
