/*
 * MIDlet entry point that builds one GameScreen2 when constructed and shows it on start. The first
 * startApp in the process runs the TrialOnLaunches launch check and returns without showing
 * anything when it reports expiry. The static flag then skips the check on later resumes.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class mainMidLet extends MIDlet {
    public mainMidLet() {
        gameScreen = new GameScreen2(this);
    }

    protected void startApp() throws MIDletStateChangeException {
        if (!isMasTrialStarted) {
            if (TrialOnLaunches.expirationOnLaunches(this)) {
                return;
            }

            isMasTrialStarted = true;
            TrialOnLaunches.aptxsCheckedExpiration();
        }

        showMainScreen();
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void showMainScreen() throws MIDletStateChangeException {
        // After the first show, a resume only asks for a repaint and restarts sound when it is on,
        // without calling setCurrent again.
        if ((!this.firstShow)) {
            this.gameScreen.needsRepaint = true;
            if (this.gameScreen.soundOn) {
                this.gameScreen.sound.start();
            }
            return;
        }

        Display.getDisplay(this).setCurrent(this.gameScreen);
        this.firstShow = false;
    }

    private GameScreen2 gameScreen;
    private boolean firstShow = true;

    private static boolean isMasTrialStarted = false;
}
