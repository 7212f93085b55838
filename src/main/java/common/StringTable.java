/*
 * Holds up to 161 strings for one language, read from a resource named after that language's entry
 * in languageNames. The constructor fills every slot with an empty string, so unloaded indices
 * return "". loadLanguage() reads the resource one byte at a time and stores each quoted field in
 * order from index 0.
 */
package common;

import java.io.InputStream;

/*
 *
 * String Table - load and parse non-UTF8 language strings from
 * a CSV file.
 *
 */
public final class StringTable implements Languages {

    private String[] strings;
    /* currently selected language */
    private int currentLanguage;


    /*
     * constructor - create an empty string table.
     */

    public StringTable() {
        strings = new String[160 + 1];
        for (int i = strings.length - 1; i >= 0; i--) {
            strings[i] = new String();
        }
    }

    public final String getString(int which) {
        return strings[which];
    }

    public final String getStringById(String which) {
        return getString(Integer.parseInt(which));
    }

    /**
     * Read errors are returned as -1, the same value as end of stream, which ends the loading
     * loop.
     */
    private final int readChar(InputStream in) {
        int rv = -1;
        try {
            rv = in.read();
        } catch (Throwable data) {
        }
        return rv;
    }

    /* 
     * loadLanguage() - read the quoted, comma separated strings of the given language.
     */
    public final void loadLanguage(int which) {
        StringBuffer buf = new StringBuffer();
        char lastCh = ' ';
        int i = 0;
        String str = "/" + languageNames[which];
        try {
            InputStream in = getClass().getResourceAsStream(str);
            int ch;
            char thisCh;
            ch = readChar(in);
            while (ch != -1) {
                thisCh = (char) ch;
                ch = readChar(in);
                // A comma right after a quote closes a field, and quotes themselves are dropped,
                // so the bytes "ab","c", store ab at index 0 and c at index 1.
                if (thisCh == ',' && lastCh == '"') {
                    strings[i] = buf.toString();
                    buf.delete(0, buf.length());
                    i++;
                } else if (thisCh != '"') {
                    buf.append(thisCh);
                }
                lastCh = thisCh;
            }
        } catch (Throwable data) {
        }
        currentLanguage = which;
    }

    public final int getLanguage() {
        return currentLanguage;
    }

} // eof StringTable.java
