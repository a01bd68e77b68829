import org.junit.Test;

/** Job 12: the menu's last entry ends the MIDlet. */
public class ExitTest {
    @Test
    public void lastEntryEndsTheMidlet() {
        Phone.start(UiUtils.softKeyLeft);
        Phone.press(UiUtils.keyUp, UiUtils.keyFire);
        Phone.waitFor("the MIDlet to end", 3000, Phone::exited);
    }
}
