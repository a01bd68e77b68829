/*
 * Shows one full-screen splash image until a key press or a timer ends it, then makes the parent
 * screen current. The timer is scheduled whenever the canvas becomes visible. hideSplash cancels
 * that timer and switches to the parent, and it runs on key presses and through the static
 * dismiss. Because the parent can itself be a splash, splashes can be chained. Painting centers a
 * screen-sized area on larger canvases and fills it with a color or a blue gradient; it can also
 * add a prompt with two soft-key icons.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    protected Display display;
    protected Displayable parent;
    protected Image splashImage;
    protected int delay;
    protected int backgroundColor;
    protected boolean inputBlocked;
    /**
     * Each canvas has its own Timer. Once hideSplash cancels it, it cannot schedule again, so
     * showing the canvas a second time ends in the IllegalStateException branch of showNotify.
     */
    protected Timer timer = new Timer();
    private boolean fillBackground;
    private boolean showSoftKeys;
    private Image leftKey;
    private Image rightKey;

    public SplashCanvas(Display display, Displayable parent, Image splashImage,
            int delay, int backgroundColor, boolean inputBlocked,
            boolean fillBackground, boolean showSoftKeys) {
        this.display = display;
        this.parent = parent;
        this.splashImage = splashImage;
        this.delay = delay;

        ScreenMode.setFullScreen(this, true);

        this.backgroundColor = backgroundColor;
        this.inputBlocked = inputBlocked;
        this.fillBackground = fillBackground;
        this.showSoftKeys = showSoftKeys;
        leftKey = UiUtils.screenWidth < 176 ?
                ImageLoader.getImage(30) : ImageLoader.getImage(29);

        rightKey = UiUtils.screenWidth < 176 ?
                ImageLoader.getImage(26) : ImageLoader.getImage(25);
    }

    public static void dismiss(SplashCanvas splashCanvas) {
        splashCanvas.hideSplash();
    }

    protected final void keyPressed(int keyCode) {
        // While input is blocked, key presses are ignored, and only the timer or dismiss can end
        // the splash.
        if (!inputBlocked) {
            if (showSoftKeys) {
                // With soft keys shown, parent must be a MenuCanvas or the casts fail. The right
                // soft key or '#' passes 0 as the middle argument of setState, the left soft key
                // or '*' passes 1, and the level and sound flag are kept as they are. Any other
                // key just leaves the splash.
                if (keyCode == UiUtils.softKeyRight || keyCode == UiUtils.keyHash) {
                    ((MenuCanvas) parent).getSettings().setState(((MenuCanvas)
                            parent).getSettings().getLevel(), 0,
                            ((MenuCanvas) parent).getSettings().getSoundFlag());
                } else if (keyCode == UiUtils.softKeyLeft || keyCode == UiUtils.keyStar) {
                    ((MenuCanvas) parent).getSettings().setState(((MenuCanvas)
                            parent).getSettings().getLevel(), 1,
                            ((MenuCanvas) parent).getSettings().getSoundFlag());
                }
            }

            hideSplash();
        }
    }

    protected final void paint(Graphics g) {
        UiUtils.updateScreenSize(this);
        g.setColor(0, 0, 0);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());

        // Center the game area on larger displays and frame it
        if (getWidth() > UiUtils.screenWidth || getHeight() > UiUtils.screenHeight) {
            // Each check skips the translate when the Graphics already carries the offset. A
            // 240-wide canvas showing a 176-wide screen is shifted right by 32.
            if (g.getTranslateX() != (getWidth() - UiUtils.screenWidth) / 2) {
                g.translate((getWidth() - UiUtils.screenWidth) / 2, 0);
            }
            if (g.getTranslateY() != (getHeight() - UiUtils.screenHeight) / 2) {
                g.translate(0, (getHeight() - UiUtils.screenHeight) / 2);
            }

            g.setColor(255, 255, 255);
            // The frame is drawn one pixel outside the game area, just before the clip is narrowed
            // to that area.
            g.drawRect(-1, -1, UiUtils.screenWidth + 1, UiUtils.screenHeight + 1);
        }

        g.setClip(0, 0, UiUtils.screenWidth, UiUtils.screenHeight);

        if (fillBackground) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, UiUtils.screenWidth, UiUtils.screenHeight);
            // With a filled background the image is centered both ways; otherwise it sits at the
            // top over the gradient.
            g.drawImage(splashImage, UiUtils.screenWidth / 2,
                    UiUtils.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            drawGradient(g);
            g.drawImage(splashImage, UiUtils.screenWidth / 2, 0, Graphics.TOP |
                    Graphics.HCENTER);
        }

        if (showSoftKeys) {
            UiUtils.drawCenteredText(g, TextStrings.getString(7),
                    0, UiUtils.screenHeight - 15, UiUtils.screenWidth, 2, true);

            g.drawImage(leftKey, 2, UiUtils.screenHeight - 2,
                    Graphics.BOTTOM | Graphics.LEFT);

            g.drawImage(rightKey, UiUtils.screenWidth - 2,
                    UiUtils.screenHeight - 2, Graphics.BOTTOM
                    | Graphics.RIGHT);
        }
    }

    protected final void showNotify() {
        try {
            // A new timeout is scheduled each time the canvas becomes visible. A negative delay
            // lands in the first catch, and a timer already cancelled lands in the second.
            timer.schedule(new SplashTimeoutTask(this), delay);
        } catch (IllegalArgumentException e) {
            UiUtils.showError(display, "Splash screen timer must be positive. ", e);
        } catch (IllegalStateException e) {
            UiUtils.showError(display, "The time has entered an illegal state. ", e);
        }
    }

    private void hideSplash() {
        timer.cancel();
        display.setCurrent(parent);
    }

    // Vertical gradient from dark blue at the top to light blue at the bottom
    private static void drawGradient(Graphics g) {
        // Each row is a linear blend from (3, 48, 215) at the top toward (179, 218, 248). With
        // height 100, row 50 gets (91, 133, 231).
        for (int y = 0; y < UiUtils.screenHeight; ++y) {
            g.setColor(
                (3 * (UiUtils.screenHeight - y) + 179 * y) / UiUtils.screenHeight,
                (48 * (UiUtils.screenHeight - y) + 218 * y) / UiUtils.screenHeight,
                (215 * (UiUtils.screenHeight - y) + 248 * y) / UiUtils.screenHeight
            );

            g.drawRect(0, y, UiUtils.screenWidth, 1);
        }
    }
}
