package common;

/*
 *
 * ChunkData - encapsulates a chunk of data.
 *
 */
public final class ChunkData {

    public short offsetX;
    /* linear offset at which the data begins */
    public short offsetY;
    /**
     * Cell values; SparseTable reads them as signed bytes, one per cell.
     */
    public byte[] bytes;
} // eof ChunkData.java
