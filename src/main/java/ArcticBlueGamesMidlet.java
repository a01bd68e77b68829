/*
 * Runs the MIDlet's one-time setup on the first startApp call: it loads strings and images, builds
 * the menu canvas and shows a chain of two splash screens that ends on the menu. Later startApp
 * calls go straight back to the menu through showMenu. The display and menu fields are set only
 * during that first run, so getDisplay and getMenu return null until it has happened.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ArcticBlueGamesMidlet extends MIDlet {
    private Display display;
    private MenuCanvas menu;
    private boolean firstRun = true;
    
    protected void startApp() {
        // The firstRun flag keeps this setup to one run, because startApp is called again each
        // time the MIDlet resumes.
        if (firstRun) { 
            firstRun = false;
            
            display = Display.getDisplay(this);
            TextStrings.loadStrings();
            
            try {
                ImageLoader.loadImages();
            } catch (Exception e) {
                UiUtils.showError(display, "Could not load the selection icon. or main menu image. ", e);
            }

            menu = new MenuCanvas(this);
            UiUtils.updateScreenSize(menu);
            menu = new MenuCanvas(this);
            UiUtils.loadFonts();

            // Smaller screens get the smaller splash image
            Image splash = UiUtils.screenWidth < 176 ? ImageLoader.getImage(32) : ImageLoader.getImage(31);

            try {
                SplashCanvas splashScreen = new SplashCanvas(display, menu, splash, UiUtils.pauseMillis, UiUtils.colorLight, false, false, true);
                // This splash is made current first. When it is dismissed, it hands over to the
                // splash built on the previous line, and that one then hands over to the menu.
                splashScreen = new SplashCanvas(display, splashScreen, ImageLoader.getImage(0), UiUtils.messageDelay, UiUtils.colorWhite, true, true, false);
                display.setCurrent(splashScreen);
            } catch (Exception e) {
                UiUtils.showError(display, "Failed to find the image files. ", e);
            }

            UiUtils.initFonts();            
            UiUtils.readKeyCodes(menu);
        } else {  
            showMenu();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public final Display getDisplay() {
        return display;
    }

    public final MenuCanvas getMenu() {
        return menu;
    }

    public final void showMenu() {
        menu.resetMenu();
        display.setCurrent(menu);
    }
}
