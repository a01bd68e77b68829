/*
 * Lets the player type a name for the high score table with phone-keypad multi-tap input, then
 * hands the name and score to the high score table. keyPressed cycles digit keys through their
 * letters into a single pending character and appends finished characters to the committed name.
 * Each press also schedules a CommitCharTask on splashTimer; a second later, commitPendingChar
 * runs on the timer thread and commits the pending character if no key came since. Both methods
 * change entered and pendingChar under the object's lock, and paint draws from them. A submit key
 * switches state from 1 to 0, after which key presses only repaint.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

//Enter name screen for high score table
//Uses its own key entry mechanism
public final class NameEntryCanvas extends LogoCanvas {

    /**
     * Supplies the score through getValue, shown under the title and submitted with the name.
     */
    private NumberBox game;
    /**
     * Committed characters of the name; every append checks the length first, so it never grows
     * past UiUtils.maxNameLength.
     */
    private String entered = "";
    private ArcticBlueGamesMidlet midlet;
    /**
     * Set when a character key is pressed with the name already full; the next paint shows the
     * limit message once and clears it.
     */
    private boolean limitReached;
    /**
     * 1 while the name is being typed, 0 once submitted; nothing sets it back to 1, so keys are
     * ignored after submission.
     */
    private int state;

    /**
     * One timer whose thread runs every scheduled CommitCharTask; it is cancelled once state
     * becomes 0.
     */
    protected Timer splashTimer;
    /**
     * Time of the last key press in state 1; commitPendingChar commits only once 1000 ms or more
     * have passed since it.
     */
    private long lastKeyTime;
    /**
     * Character still cycling under repeated presses of one key and not yet part of entered; a
     * space means nothing is pending, so a space can never be typed.
     */
    private char pendingChar;

    /**
     * The superclass constructor loads the logo first; typing then starts in state 1 with nothing
     * pending.
     */
    public NameEntryCanvas(ArcticBlueGamesMidlet midlet, Display display, NumberBox game) {
        super(display);
        this.midlet = midlet;
        this.game = game;
        splashTimer = new Timer();
        state = 1;
        pendingChar = ' ';
    }

    protected final void paint(Graphics g) {
        // drawFrame leaves y just below the logo, and the value returned by each drawCenteredText
        // call is taken as the y of the next line, with 4 pixels of extra gap.
        int y = drawFrame(g);
        y = UiUtils.drawCenteredText(g, TextStrings.getString(18), 0, y, UiUtils.screenWidth, 1, true) + 4;
        y = UiUtils.drawCenteredText(g, NumberBox.formatDigits(game.getValue()), 0, y, UiUtils.screenWidth, 1, true) + 4;
        if (state == 0) {
            // After submission the three message lines start at a fixed point 10 pixels below
            // mid-screen instead of following the score.
            y = UiUtils.drawCenteredText(g, TextStrings.getString(24), 0, (UiUtils.screenHeight / 2) + 10, UiUtils.screenWidth, 1, true);
            y = UiUtils.drawCenteredText(g, TextStrings.getString(25), 0, y, UiUtils.screenWidth, 1, true);
            y = UiUtils.drawCenteredText(g, TextStrings.getString(26), 0, y, UiUtils.screenWidth, 1, true);
        } else {
            // Left edge of a field UiUtils.maxNameLength slots wide, each UiUtils.charWidths[0]
            // pixels, centred on screen; e.g. 3 slots of 10 px on a 128 px screen start at x = 49.
            int x = (UiUtils.screenWidth - (UiUtils.maxNameLength * UiUtils.charWidths[0])) / 2;
            // limitReached is cleared while painting, so the message appears only in the paint
            // after the rejected key press; the next repaint, from any key or commit, removes it.
            if (limitReached) {
                limitReached = false;
                // Drawn one line below the name, which sits at y + 2 * lineHeight + 8.
                UiUtils.drawCenteredText(g, TextStrings.getString(21) + " " + UiUtils.maxNameLength, 0, y + 3 * UiUtils.lineHeight + 11, UiUtils.screenWidth, 1, true);
            }
            String drawn;
            // The pending character is drawn after the committed text only while there is room, so
            // the drawn text never exceeds UiUtils.maxNameLength characters.
            if (pendingChar != ' ' && entered.length() < UiUtils.maxNameLength)
                drawn = entered.toLowerCase() + pendingChar;
            else
                drawn = entered.toLowerCase();
            // The name starts at the field's left edge x rather than being centred, so it fills
            // the slots left to right.
            y = UiUtils.drawCenteredText(g, drawn, x, y + 2 * UiUtils.lineHeight + 8, UiUtils.screenWidth, 1, false);
            g.setColor(0xFFFFFF);
            // The underline sits under the pending character, or under the last character once the
            // name is full, and otherwise in the next empty slot; e.g. with a limit of 3, "ab"
            // plus pending 'c' underlines 'c' at the width of "ab", while "ab" alone underlines
            // the slot after it.
            x = x + UiUtils.textWidth((pendingChar != ' ' || drawn.length() == UiUtils.maxNameLength) ? drawn.substring(0, drawn.length() - 1) : drawn, 1);
            // y here is what drawCenteredText returned for the name line; the underline is one
            // UiUtils.charWidths[0] wide.
            g.drawLine(x, y, x + UiUtils.charWidths[0], y);
            // Two labels share the bottom line, one at x = 3 and one placed to end 3 pixels from
            // the right edge.
            y = UiUtils.drawCenteredText(g, TextStrings.getString(23), 3, UiUtils.screenHeight - UiUtils.lineHeight - 2, UiUtils.screenWidth, 1, false);
            y = UiUtils.drawCenteredText(g, TextStrings.getString(22), UiUtils.screenWidth - UiUtils.textWidth(TextStrings.getString(22), 1) - 3, UiUtils.screenHeight - UiUtils.lineHeight - 2, UiUtils.screenWidth, 1, false);
        }
    }

    /**
     * synchronized so a key press and the timer's commitPendingChar never change entered and
     * pendingChar at the same time. In state 0 only the repaint at the end runs.
     */
    protected final synchronized void keyPressed(int key) {
        if (state == 1) {
            // Submitting passes entered only, so a character still pending is dropped; e.g. "ab"
            // with 'c' pending submits "ab".
            if (key == UiUtils.softKeyRight || key == UiUtils.keyHash) {
                submitScore();
            } else
                if (key == UiUtils.softKeyLeft || key == UiUtils.keyStar) {
                    // Delete first discards a pending character and removes a committed one only
                    // when nothing is pending; on an empty name with nothing pending it does
                    // nothing.
                    if (pendingChar == ' ') {
                        if (entered.length() > 0)
                            entered = entered.substring(0, entered.length() - 1);
                    } else
                        pendingChar = ' ';
                } else
                    if (key == UiUtils.key1) {
                        // Key 1 has a single character: a pending character from another key is
                        // committed first, then '1' becomes pending, and pressing 1 again while
                        // '1' is pending changes nothing because the switch handles only ' '. Key
                        // 0 works the same way with '0'.
                        if (entered.length() < UiUtils.maxNameLength) {
                            if (pendingChar != ' ' && pendingChar != '1') {
                                entered += pendingChar;
                                pendingChar = ' ';
                            }
                            switch (pendingChar) {
                                case ' ':
                                    pendingChar = '1';
                                    break;
                            }
                        } else
                            limitReached = true;
                    } else
              if (key == UiUtils.key2) {
                        // Multi-tap for one key: a pending character that belongs to another key
                        // is committed first, then repeated presses cycle ' ' or '2' to 'a', 'b',
                        // 'c', '2' and round again. Keys 3 to 9 follow the same pattern with their
                        // own letters, and keys 7 and 9 cycle through four letters before the
                        // digit.
                        if (entered.length() < UiUtils.maxNameLength) {
                            // The length check above runs before this commit, so committing can
                            // fill the name and still leave a new pending character; e.g. with a
                            // limit of 3, "ab" with 'd' pending and key 2 gives "abd" with 'a'
                            // pending, which paint does not show and commitPendingChar does not
                            // commit.
                            if (pendingChar != ' ' && pendingChar != 'a' && pendingChar != 'b' && pendingChar != 'c' && pendingChar != '2') {
                                entered += pendingChar;
                                pendingChar = ' ';
                            }
                            switch (pendingChar) {
                                case ' ':
                                case '2':
                                    pendingChar = 'a';
                                    break;
                                case 'a':
                                    pendingChar = 'b';
                                    break;
                                case 'b':
                                    pendingChar = 'c';
                                    break;
                                case 'c':
                                    pendingChar = '2';
                                    break;
                            }
                        } else
                            limitReached = true;
                    } else
                        if (key == UiUtils.key3) {
                            if (entered.length() < UiUtils.maxNameLength) {
                                if (pendingChar != ' ' && pendingChar != 'd' && pendingChar != 'e' && pendingChar != 'f' && pendingChar != '3') {
                                    entered += pendingChar;
                                    pendingChar = ' ';
                                }
                                switch (pendingChar) {
                                    case ' ':
                                    case '3':
                                        pendingChar = 'd';
                                        break;
                                    case 'd':
                                        pendingChar = 'e';
                                        break;
                                    case 'e':
                                        pendingChar = 'f';
                                        break;
                                    case 'f':
                                        pendingChar = '3';
                                        break;
                                }
                            } else
                                limitReached = true;
                        } else
                            if (key == UiUtils.key4) {
                                if (entered.length() < UiUtils.maxNameLength) {
                                    if (pendingChar != ' ' && pendingChar != 'g' && pendingChar != 'h' && pendingChar != 'i' && pendingChar != '4') {
                                        entered += pendingChar;
                                        pendingChar = ' ';
                                    }
                                    switch (pendingChar) {
                                        case ' ':
                                        case '4':
                                            pendingChar = 'g';
                                            break;
                                        case 'g':
                                            pendingChar = 'h';
                                            break;
                                        case 'h':
                                            pendingChar = 'i';
                                            break;
                                        case 'i':
                                            pendingChar = '4';
                                            break;
                                    }
                                } else
                                    limitReached = true;
                            } else
                                if (key == UiUtils.key5) {
                                    if (entered.length() < UiUtils.maxNameLength) {
                                        if (pendingChar != ' ' && pendingChar != 'j' && pendingChar != 'k' && pendingChar != 'l' && pendingChar != '5') {
                                            entered += pendingChar;
                                            pendingChar = ' ';
                                        }
                                        switch (pendingChar) {
                                            case ' ':
                                            case '5':
                                                pendingChar = 'j';
                                                break;
                                            case 'j':
                                                pendingChar = 'k';
                                                break;
                                            case 'k':
                                                pendingChar = 'l';
                                                break;
                                            case 'l':
                                                pendingChar = '5';
                                                break;
                                        }
                                    } else
                                        limitReached = true;
                                } else
                                    if (key == UiUtils.key6) {
                                        if (entered.length() < UiUtils.maxNameLength) {
                                            if (pendingChar != ' ' && pendingChar != 'm' && pendingChar != 'n' && pendingChar != 'o' && pendingChar != '6') {
                                                entered += pendingChar;
                                                pendingChar = ' ';
                                            }
                                            switch (pendingChar) {
                                                case ' ':
                                                case '6':
                                                    pendingChar = 'm';
                                                    break;
                                                case 'm':
                                                    pendingChar = 'n';
                                                    break;
                                                case 'n':
                                                    pendingChar = 'o';
                                                    break;
                                                case 'o':
                                                    pendingChar = '6';
                                                    break;
                                            }
                                        } else
                                            limitReached = true;
                                    } else
                                        if (key == UiUtils.key7) {
                                            if (entered.length() < UiUtils.maxNameLength) {
                                                if (pendingChar != ' ' && pendingChar != 'p' && pendingChar != 'q' && pendingChar != 'r' && pendingChar != 's' && pendingChar != '7') {
                                                    entered += pendingChar;
                                                    pendingChar = ' ';
                                                }
                                                switch (pendingChar) {
                                                    case ' ':
                                                    case '7':
                                                        pendingChar = 'p';
                                                        break;
                                                    case 'p':
                                                        pendingChar = 'q';
                                                        break;
                                                    case 'q':
                                                        pendingChar = 'r';
                                                        break;
                                                    case 'r':
                                                        pendingChar = 's';
                                                        break;
                                                    case 's':
                                                        pendingChar = '7';
                                                        break;
                                                }
                                            } else
                                                limitReached = true;
                                        } else
                                            if (key == UiUtils.key8) {
                                                if (entered.length() < UiUtils.maxNameLength) {
                                                    if (pendingChar != ' ' && pendingChar != 't' && pendingChar != 'u' && pendingChar != 'v' && pendingChar != '8') {
                                                        entered += pendingChar;
                                                        pendingChar = ' ';
                                                    }
                                                    switch (pendingChar) {
                                                        case ' ':
                                                        case '8':
                                                            pendingChar = 't';
                                                            break;
                                                        case 't':
                                                            pendingChar = 'u';
                                                            break;
                                                        case 'u':
                                                            pendingChar = 'v';
                                                            break;
                                                        case 'v':
                                                            pendingChar = '8';
                                                            break;
                                                    }
                                                } else
                                                    limitReached = true;
                                            } else
                                                if (key == UiUtils.key9) {
                                                    if (entered.length() < UiUtils.maxNameLength) {
                                                        if (pendingChar != ' ' && pendingChar != 'w' && pendingChar != 'x' && pendingChar != 'y' && pendingChar != 'z' && pendingChar != '9') {
                                                            entered += pendingChar;
                                                            pendingChar = ' ';
                                                        }
                                                        switch (pendingChar) {
                                                            case ' ':
                                                            case '9':
                                                                pendingChar = 'w';
                                                                break;
                                                            case 'w':
                                                                pendingChar = 'x';
                                                                break;
                                                            case 'x':
                                                                pendingChar = 'y';
                                                                break;
                                                            case 'y':
                                                                pendingChar = 'z';
                                                                break;
                                                            case 'z':
                                                                pendingChar = '9';
                                                                break;
                                                        }
                                                    } else
                                                        limitReached = true;
                                                } else
                                                    if (key == UiUtils.key0) {
                                                        if (entered.length() < UiUtils.maxNameLength) {
                                                            if (pendingChar != ' ' && pendingChar != '0') {
                                                                entered += pendingChar;
                                                                pendingChar = ' ';
                                                            }
                                                            switch (pendingChar) {
                                                                case ' ':
                                                                    pendingChar = '0';
                                                                    break;
                                                            }
                                                        } else
                                                            limitReached = true;
                                                    }
            // Every key in state 1, delete and submit included, records its time and schedules a
            // new task, so a pending character commits one second after the last press rather than
            // the first; e.g. with presses at 0 and 600 ms, the task at 1000 ms sees 400 ms and
            // does nothing, and the task at 1600 ms commits.
            lastKeyTime = System.currentTimeMillis();
            // The timer is cancelled only once state is 0, and this block runs only in state 1,
            // which never comes back, so schedule is not called on a cancelled timer.
            try {
                // The task calls commitPendingChar on the timer's thread when it fires.
                splashTimer.schedule(new CommitCharTask(this), 1000L);
            } catch (IllegalArgumentException error) {
                UiUtils.showError(display, "Splash screen timer must be positive. ", error);
            } catch (IllegalStateException error) {
                UiUtils.showError(display, "The time has entered an illegal state. ", error);
            }
            // Once the name is submitted no more keys are taken, so the timer and its thread end.
            if (state == 0) {
                splashTimer.cancel();
            }
        }
        // Runs for every key in either state; serviceRepaints makes the paint finish before this
        // method returns.
        repaint();
        serviceRepaints();
    }

    // Checks for a character pending over 1 second & commit it
    public final void commitPendingChar() {
        // Called from the timer thread. A character left pending while entered is already full is
        // never committed here and stays pending until backspace clears it. The lock keeps
        // keyPressed from changing the name meanwhile; the repaint waits outside it, since
        // serviceRepaints waits for the event thread that runs keyPressed.
        boolean committed = false;
        synchronized (this) {
            // All three must hold: a full second since the last key, something pending, and room
            // left in the name.
            if (System.currentTimeMillis() - lastKeyTime >= 1000L && pendingChar != ' ' && entered.length() < UiUtils.maxNameLength) {
                entered += pendingChar;
                pendingChar = ' ';
                committed = true;
            }
        }
        if (committed) {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * state is set to 0 and painted before addScore, so the after-submission message is on screen
     * while addScore runs; HighScoreTable.addScore may wait up to 30 seconds for a server reply.
     * The menu is shown afterwards even when adding the score threw and the error was shown.
     */
    private void submitScore() {
        state = 0;
        repaint();
        serviceRepaints();
        try {
            // entered goes in as typed and may be empty if nothing was committed; addScore
            // replaces it with the server's message when one is present.
            MenuCanvas.getHighScores().addScore(game.getValue(), entered);
        } catch (Exception error) {
            UiUtils.showError(display, "Could not update high score. ", error);
        }
        midlet.showMenu();
    }
}
