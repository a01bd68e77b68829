import java.util.TimerTask;

// Task that commits characters after a delay
public final class CommitCharTask extends TimerTask {

    private NameEntryCanvas screen;

    CommitCharTask(NameEntryCanvas entryCanvas) {
        screen = entryCanvas;
    }

    /**
     * Runs on the Timer thread; the canvas decides whether the character is due.
     */
    public final void run() {
        screen.commitPendingChar();
    }

}
