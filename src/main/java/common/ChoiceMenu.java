/*
 * Wraps an exclusive ChoiceGroup as the base for game menus, holding the owning display, a
 * three-character code buffer, a description and a tag for subclasses. Choices are appended with
 * numeric labels. The selection moves either directly through setSelection() or through onKey(),
 * which steps it one place at a time within the list bounds. clearChoices() empties the group and
 * resets the code buffer to 'A'.
 */
package common;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import main.GameDisplay;

/*
 *
 * Abstract Menu facade.
 *
 */
public abstract class ChoiceMenu {

    protected GameDisplay owner;
    /* currently selected code values */
    protected char[] codeChars;
    protected ChoiceGroup choices;
    protected String description;
    protected String tag;

    public ChoiceMenu(GameDisplay d) {
        owner = d;
        codeChars = new char[3];
        choices = new ChoiceGroup("", Choice.EXCLUSIVE);
    }


    public final void addChoice(int str, Image i) {
        String c = String.valueOf(str);
        choices.append(c, i);
    }

    /**
     * Indices outside the list are ignored and any exception from the group is swallowed, so
     * callers never see an error.
     */
    public final void setSelection(int which) {
        try {
            if (which >= 0 && choices != null && choices.size() > which) {
                choices.setSelectedIndex(which, true);
            }
        } catch (Exception e) {
        }
    }

    public void clearChoices() {
        // Deletes from the end so the remaining indices don't shift while the loop runs.
        for (int i = choices.size() - 1; i >= 0; i--) {
            choices.delete(i);
        }
        resetCodes();
    }

    public final void setLabel(String s) {
        choices.setLabel(s);
    }

    public final void setDescription(String d) {
        description = d;
    }

    public final void setTag(String s) {
        tag = s;
    }

    public final int getSelection() {
        return choices.getSelectedIndex();
    }

    public void onKey(int key) {
        /* key 254 moves the selection down, key 255 moves it up */
        int cSelection = choices.getSelectedIndex();
        switch (key) {
            case 254:
                if (cSelection < choices.size() - 1) {
                    setSelection(++cSelection);
                }
                break;
            case 255:
                if (cSelection > 0) {
                    setSelection(--cSelection);
                }
                break;
        }
    }

    private final void resetCodes() {
        for (int i = 0; i < 3; i++) {
            codeChars[i] = 'A';
        }
    }
}
// eof ChoiceMenu.java
