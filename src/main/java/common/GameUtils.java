/*
 * Collects static helpers for text wrapping and page drawing, a Mersenne twister random source,
 * settings and a debug log kept in MIDP record stores, and loaders for sprite, animation and grid
 * resources. wrapText() stores lines and page start offsets in static fields that drawPage()
 * reads, so a page can only be drawn after wrapping. The generator keeps its state in a static
 * array that seedRandom() fills and nextRandom() regenerates in blocks of 624 words.
 */
package common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/*
 *
 * Miscellaneous Utilites
 *
 */

public final class GameUtils {

    public static String VERSION = "1.0.0";


    /**
     * Language index used when no saved configuration can be read; language holds the index that
     * was loaded or saved.
     */
    public static int defaultLanguage = 0;
    public static int language;


    /**
     * Wrapped text state written by wrapText() and read by drawPage(); lines is null until
     * wrapping and again after reset().
     */
    private static Vector lines;
    private static int lineSpacing;
    private static int boxHeight;
    private static int boxWidth;
    private static Font font;
    private static int linesPerPage;
    private static int lastPage;
    /**
     * lineOffset[p] is the index into lines of the first line of page p, and lastPage is the index
     * of the final page.
     */
    private static int[] lineOffset;
    private static boolean wrapped;

    /* Mersenne twister PRNG */
    private static final int size = 624;
    /**
     * mtIndex starts one past size to mark the generator as never seeded, which nextRandom()
     * checks.
     */
    private static int[] mtState = new int[size];
    private static int mtIndex = size + 1;

    private final static int m = 327;
    private final static int matrixA = 0x9908b0df;
    private final static int uMask = 0x80000000;
    private final static int lMask = 0x7fffffff;
    private static int[] MAG01 = {0x0, matrixA};

    /**
     * Set when the configuration could not be read; nothing in this class clears it again.
     */
    public static boolean storageFailed = false;
    public static boolean soundOn = false;

    public static int screenWidth;
    public static int screenHeight;
    public static int currentLevel = -1;
    public static int reachedLevel = -1;

    public static int spare = 0;


    /**
     * Records the canvas size and seeds the generator with a fixed value, so the random sequence
     * is the same on every run.
     */
    public static final void initScreen(Canvas parent) {
        screenHeight = parent.getHeight();
        screenWidth = parent.getWidth();
        seedRandom(418);
    }


    /**
     * Example: a box 100 pixels high with a 14-pixel font and 2 pixels of spacing fits 100 / 16 =
     * 6 lines.
     */
    private static final int maxLines() {
        return (boxHeight / (font.getHeight() + lineSpacing));
    }

    /*
     * wrapText() - wrap the specified string as necessary to ensure
     * that no line will exceed the specified width if drawn with the
     * specified font.  The specified string is formatted like so:
     *
     * -> newlines are encoded with |
     * -> pages are encoded with \t
     *
     * e.g:
     *	 "abcd | abcd abcd\t efefef fgfgfg hhh"
     *
     * will be split into 2 pages.
     *
     *
     * NOTE: only calculates page seperations AFTER 1st pass!
     *
     * returns:
     *  the number of pages in the formatted string.
     */
    public static final int wrapText(String str,
                                     int width,
                                     int height,
                                     Font font,
                                     int lineSpacing) {
        char ch;
        StringBuffer tmpBuf = new StringBuffer();
        GameUtils.boxWidth = width;
        GameUtils.boxHeight = height;
        GameUtils.font = font;
        GameUtils.lineSpacing = lineSpacing;
        // Parsing happens only when no lines are cached, so wrapping a different string without
        // reset() returns the earlier result. The return value is the index of the last page, so
        // one page gives 0.
        if (lines == null) {
            // Entry 0 stays 0 as the start of the first page, and at most 40 page starts fit.
            lineOffset = new int[40]; /* should be enough */
            lines = new Vector();
            lastPage = 0;
            linesPerPage = maxLines();
            for (int i = 0; i < str.length(); i++) {
                switch ((ch = str.charAt(i))) {
                    case ('\t'):
                        // A tab ends the current line and makes the following line the first of a
                        // new page: with two lines stored, the new page starts at index 3 because
                        // the line being closed takes index 2.
                        lineOffset[++lastPage] = lines.size() + 1;
                        lines.addElement(tmpBuf.toString());
                        tmpBuf.delete(0, tmpBuf.length());
                        break;
                    case ('|'):
                        lines.addElement(tmpBuf.toString());
                        tmpBuf.delete(0, tmpBuf.length());
                        break;
                    default:
                        /* if the current string construction has gotton too large,
                           break it up at a space and continue */
                        if (font.stringWidth(tmpBuf.toString() + ch) > boxWidth) {
                            // Example: with "hello world" in the buffer and an overflowing
                            // character, the scan stops at the space with delta 6. "hello" is
                            // stored as a line, delta drops to 5, and the buffer keeps "world"
                            // before the new character is appended.
                            int delta = 0;
                            char brkChar;
                            StringBuffer tmp2 = new StringBuffer();
                            while (true) {
                                delta++;
                                brkChar = tmpBuf.charAt(tmpBuf.length() - delta);
                                if (brkChar == ' ' ||
                                    brkChar == '\n' ||
                                    brkChar == '.' ||
                                    brkChar == '\t' ||
                                    brkChar == ',' ||
                                    brkChar == ':' ||
                                    tmpBuf.length() - delta <= 0)
                                    break;
                            }
                            // If fewer than three characters would stay on the line, the split
                            // moves to the end of the buffer instead of the break character.
                            if (tmpBuf.length() - delta < 3) {
                                delta = 1;
                            }
                            // A break character other than a space stays at the end of the emitted
                            // line; a space is dropped from both lines by the later decrement.
                            if (brkChar != ' ') {
                                delta--;
                            }
                            char[] tmp = new char[tmpBuf.length() - delta];
                            tmpBuf.getChars(0, tmpBuf.length() - delta, tmp, 0);
                            tmp2.append(tmp);
                            lines.addElement(tmp2.toString());
                            if (brkChar == ' ') {
                                delta--;
                            }
                            tmpBuf.delete(0, tmpBuf.length() - delta);
                        }
                        tmpBuf.append(ch);
                }
                // After every character, a page that has reached linesPerPage lines is closed by
                // recording the next line index as the start of a new page.
                if (lines.size() - lineOffset[lastPage] >= linesPerPage) {
                    lineOffset[++lastPage] = lines.size();
                }
            }
            // Text left after the final separator becomes the last line, without a page check.
            if (tmpBuf.length() > 0) {
                lines.addElement(tmpBuf.toString());
                tmpBuf.delete(0, tmpBuf.length());
            }
        }
        /* successful wrap. */
        wrapped = true;
        return lastPage;
    }

    /*
     * drawPage() - draw the specified page.
     */
    public static final void drawPage(Graphics g,
                                      int page,
                                      int x,
                                      int y,
                                      int col,
                                      int justify,
                                      boolean hasShadow) {
        int i;
        // Drawing before wrapText() does nothing, while a page index beyond lastPage throws.
        if (!wrapped) {
            return;
        }
        if (page > lastPage) {
            throw new IllegalArgumentException("Page requested exceeds number of pages loaded.");
        }
        int from =
                lineOffset[page];
        int to =
                from + linesPerPage;
        int off;
        // Earlier pages end where the next page starts; the last page ends after linesPerPage
        // lines or at the end of the text, whichever comes first.
        if (page < lastPage) {
            to = lineOffset[page + 1];
        } else if (to > lines.size()) {
            to = lines.size();
        }
        off = 0;
        g.setColor(col);
        for (i = from; i < to; i++) {
            // Each line sits one font height plus lineSpacing below the previous one, starting at
            // y.
            int lineY = y + off * (font.getHeight() + lineSpacing);
            String s = (String) lines.elementAt(i);
            if (hasShadow) {
                drawShadowedString(g, s, x, lineY, col, 0x000000, justify);
            } else {
                g.drawString(s, x, lineY, justify);
            }
            off++;
        }
    }

    /*
     * reset() - reset the cache of lines, any formatted text, etc.
     */
    public static final void reset() {
        wrapped = false;
        lines = null;
        font = null;
        lineOffset = null;
    }

    /*
     * seedRandom() - seed the PRNG.
     */
    public static final void seedRandom(int firstSeed) {
        // Each state word takes the top 16 bits of one step of the sequence x = 69069x + 1 as its
        // high half, and the top 16 bits of the next step as its low half.
        for (int i = 0; i < size; i++) {
            mtState[i] = firstSeed & 0xffff0000;
            firstSeed = 69069 * firstSeed + 1;
            mtState[i] |= (firstSeed & 0xffff0000) >> 16;
            firstSeed = 69069 * firstSeed + 1;
        }
        mtIndex = size;
    }

    /*
     * nextRandom() - get next pseudorandom number in sequence
     */
    private final static int nextRandom() {
        int y;
        if (mtIndex >= size) {
            int kk;
            if (mtIndex == size + 1) /* if seedRandom() was not called */ {
                seedRandom(4357);
            }
            // The state is regenerated in three passes. Words 0 to size-m-1 combine with the word
            // m places ahead. The remaining words except the last wrap round to index kk+m-size.
            // The last word combines with word 0 and word m-1.
            for (kk = 0; kk < size - m; kk++) {
                y = (mtState[kk] & uMask) | (mtState[kk + 1] & lMask);
                mtState[kk] = mtState[kk + m] ^ (y >> 1) ^ MAG01[y & 0x1];
            }

            for (; kk < size - 1; kk++) {
                y = (mtState[kk] & uMask) | (mtState[kk + 1] & lMask);
                mtState[kk] = mtState[kk + (m - size)] ^ (y >> 1) ^ MAG01[y & 0x1];
            }
            y = (mtState[size - 1] & uMask) | (mtState[0] & lMask);
            mtState[size - 1] = mtState[m - 1] ^ (y >> 1) ^ MAG01[y & 0x1];

            mtIndex = 0;
        }

        // The tempering shifts and masks scramble the stored word; the result may be negative,
        // which randomBelow() corrects through positiveMod().
        y = mtState[mtIndex++];
        y ^= y >> 11;
        y ^= y << 7 & 0x9d2c5680;
        y ^= y << 15 & 0xefc60000;
        y ^= y >> 18;

        return y;
    }

    /* 
     * loadConfig() - read the sound flag, language and reached level from the "config" record store.
     */
    public static final void loadConfig() {
        RecordStore rs = null;
        RecordEnumeration re = null;

        try {
            // The store is created if missing; the first enumerated record holds three ints: the
            // sound flag, the language index and the reached level.
            rs = RecordStore.openRecordStore("config", true);
            re = rs.enumerateRecords(null, null, false);
            ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
            DataInputStream in = new DataInputStream(bais);
            try {
                int sndOn = in.readInt();
                language = in.readInt();
                reachedLevel = currentLevel = in.readInt();
                if (sndOn == 0) {
                    soundOn = false;
                } else {
                    soundOn = true;
                }
            } catch (IOException e) {
                storageFailed = true;
            }
        } catch (RecordStoreException re2) {
            // Any record store failure, including an empty store whose first record cannot be
            // fetched, marks storage as failed.
            storageFailed = true;
        }
        try {
            if (re != null) {
                re.destroy();
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            storageFailed = true;
        }
        // On failure, the default language is written as a new record through saveConfig(true),
        // which also sets the current level to -1.
        if (storageFailed) {
            /* couldn't load it, set up config record from scratch. */
            language = defaultLanguage;
            saveConfig(true);
        }
    }

    /* 
     * saveConfig() - write the sound flag, language and reached level to the "config" record store;
     * reset adds a new record instead of overwriting the first one.
     */
    public static final void saveConfig(boolean reset) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("config", true);
            /* set up buffer to hold the sound flag, language and reached level. */
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            int sndOn = soundOn ? 1 : 0;
            try {
                // A reset clears only currentLevel; reachedLevel is still written unchanged.
                if (reset) {
                    currentLevel = -1;
                }
                out.writeInt(sndOn);
                out.writeInt(language);
                out.writeInt(reachedLevel);
                byte bytes[] = baos.toByteArray();
                // A reset appends a new record, while a normal save overwrites record ID 1, so
                // that record must already exist.
                if (reset) {
                    rs.addRecord(bytes, 0, bytes.length);
                } else {
                    rs.setRecord(1, bytes, 0, bytes.length);
                }
            } catch (IOException e) {
                /* couldn't write to buffer?!? */
            }
            rs.closeRecordStore();
        } catch (Exception rse) {
            // Any failure abandons the save without reporting it.
            return;
        }
    }

    /* 
     * logDebug() - prepend a message to the text kept in the "debug" record store.
     */
    public static final void logDebug(String s) {
        RecordStore rs = null;
        boolean first = false;
        String currDebug = "";

        try {
            // The store is opened without creating it. A missing store lands in the not-found
            // branch, which creates it and sets first so the message is added as a new record.
            rs = RecordStore.openRecordStore("debug", false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
            DataInputStream in = new DataInputStream(bais);
            try {
                // The record is an int character count followed by one byte per character.
                int len = in.readInt();
                int i;
                StringBuffer r = new StringBuffer(len);
                for (i = 0; i < len; i++) {
                    r.append((char) in.readByte());
                }
                currDebug = r.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (RecordStoreNotFoundException re3) {
            try {
                rs = RecordStore.openRecordStore("debug", true);
                first = true;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            // The new message is placed before the earlier log, separated by '|', the character
            // that wrapText() treats as a line break.
            StringBuffer out2 = new StringBuffer();
            out2.append(s);
            out2.append("|");
            out2.append(currDebug);
            String out3 = out2.toString();
            byte[] b = new byte[out3.length()];
            for (int i = 0; i < out3.length(); i++) {
                b[i] = (byte) (out3.charAt(i));
            }
            out.writeInt(b.length);
            out.write(b);
            byte bytes[] = baos.toByteArray();
            if (first) {
                rs.addRecord(bytes, 0, bytes.length);
            } else {
                rs.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (RecordStoreException noBytes) {
            System.out.println("err3 " + noBytes);
        } catch (Exception e3) {
            System.out.println("err1 " + e3);
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }


    /*
     * randomBelow() - return a random integer within the range [0, max)
     */
    public static final int randomBelow(int max) {
        return positiveMod(nextRandom(), max);
    }


    /*
     * positiveMod() - return the non-negative remainder of num divided by div.
     */
    public static final int positiveMod(int num, int div) {
        // Example: positiveMod(-7, 3) is ((-1) + 3) % 3 = 2; a zero divisor throws
        // ArithmeticException.
        return ((num % div) + div) % div;
    }


    /*
     * abs() - return the absolute value of an integer.
     */
    public static final int abs(int num) {
        // For Integer.MIN_VALUE the negation overflows and the result stays negative.
        return (num > 0) ? num : -num;
    }


    /* 
     * drawShadowedString() - draw a string over a copy offset by one pixel in the shadow colour.
     */
    public static final void drawShadowedString(Graphics g,
                                                String s,
                                                int x,
                                                int y,
                                                int col,
                                                int shadow,
                                                int alignment) {
        // The shadow copy is drawn first, one pixel right and down, so the main text lands on top;
        // the graphics colour is left at col.
        g.setColor(shadow);
        g.drawString(s, x + 1, y + 1, alignment);
        g.setColor(col);
        g.drawString(s, x, y, alignment);
    }


    /* 
     * loadSprite() - load a sprite and its frame layout from "/<name>.dat".
     */
    public static final DirectionalSprite loadSprite(String spriteName) {
        DirectionalSprite spr = null;

        try {
            StringBuffer sprPathName = new StringBuffer();
            // The resource holds a short name length, that many two-byte chars naming the image, a
            // short frame count, then six shorts per frame: x, y, width, height and the two anchor
            // offsets.
            InputStream is = sprPathName.getClass().getResourceAsStream("/" + spriteName + ".dat");
            DataInputStream in = new DataInputStream(is);
            short nameLength = in.readShort();
            for (int i = 0; i < nameLength; i++) {
                sprPathName.append(in.readChar());
            }
            short numFrames = in.readShort();
            short x, y, width, height, anchorX, anchorY;
            System.gc();
            spr = new DirectionalSprite(sprPathName.toString(), numFrames);
            for (int i = numFrames - 1, index = 0; i >= 0; i--) {
                x = in.readShort();
                y = in.readShort();
                width = in.readShort();
                height = in.readShort();
                anchorX = in.readShort();
                anchorY = in.readShort();
                spr.frames.setFrame(x, y, width, height, anchorX, anchorY, index++);
            }
            in.close();
        } catch (Throwable e) {
        }
        // After an error, spr is null if it failed before construction; otherwise it is a sprite
        // holding only the frames read so far.
        return spr;
    }


    /*
     * loadAnimations() - load the animations stored in "/<name>.anm".
     */
    public static final Animation[] loadAnimations(String animName) {
        Animation anim[] = null;
        StringBuffer animPathName = new StringBuffer();
        InputStream is = animPathName.getClass().getResourceAsStream("/" + animName + ".anm");
        DataInputStream in = new DataInputStream(is);
        try {
            // The file holds a short animation count, then for each animation a short frame count,
            // a short loop flag, a short tick length and the frame values as shorts.
            short numAnims = in.readShort();
            anim = new Animation[numAnims];
            for (int i = 0; i < numAnims; i++) {
                short numFrames = in.readShort();
                short loop = in.readShort();
                short ticks = in.readShort();
                int[] frames = new int[numFrames];
                for (int j = 0; j < numFrames; j++) {
                    frames[j] = in.readShort();
                }

                Animation tmp = new Animation(frames, ticks);
                anim[i] = tmp;
                if (loop != 0) {
                    tmp.setLoop(true);
                }
            }
            in.close();
        } catch (Throwable e) {
        }
        // After a read error, the array keeps null entries for animations not yet read, or is
        // itself null if the count could not be read.
        return anim;
    }

    /* 
     * loadShortGrid() - load a jagged array of shorts from the named resource.
     */
    public static final short[][] loadShortGrid(String dataFile) {
        short grid[][] = null;
        DataInputStream in = null;
        try {
            InputStream is = dataFile.getClass().getResourceAsStream("/" + dataFile);
            in = new DataInputStream(is);
            // The first short gives the row count; each row is a short length followed by that
            // many shorts, so rows can differ in length.
            grid = new short[in.readShort()][];
            for (int i = 0; i < grid.length; i++) {
                int rowLength = in.readShort();
                short[] row = new short[rowLength];
                for (int j = 0; j < row.length; j++) {
                    row[j] = in.readShort();
                }
                grid[i] = row;
            }
        } catch (Exception e) {
        }
        // Rows not reached before a read error stay null, and the grid is null if the count itself
        // could not be read.
        return grid;
    }
}
// eof GameUtils.java
