/*
 * Grid cell size in pixels, both 21, kept as mutable statics.
 */
package common;

public final class LayoutConstants {

    public static int cellWidth = 21;
    public static int cellHeight = 21;

} // eof LayoutConstants.java
