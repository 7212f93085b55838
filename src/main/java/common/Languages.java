package common;

public interface Languages {

    /**
     * Indexed by language value; each entry names the resource StringTable.loadLanguage() reads.
     */
    public final static String[] languageNames =
            {"lang.ENGLISH", "lang.SPANISH",
             "lang.GERMAN", "lang.FRENCH"};

    /*
    index     language value
    0         English
    1         Spanish
    2         German
    3         French
    */

} // eof Languages.java
