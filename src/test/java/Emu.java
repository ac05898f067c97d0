/*
 * Runs the game inside MicroEmulator's headless host in the test JVM and drives it as a user
 * would, with key codes fed to the display. Every read or write of game state goes through onUi,
 * which queues the work on the host's event thread with callSerially and blocks until it has run,
 * so tests never race the game's frames; key and waitFor are built on it. launch and showMainMenu
 * set the static screen that field, game and players read by reflection, so launch must run before
 * any of them.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and drives it with key codes
 * through the host's own event queue, where the game also paints and runs its frames.
 */
class Emu {
    /**
     * MIDP game-key codes as the host delivers them, all negative.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -21, OK = -22;
    /**
     * Values of the screen's state field, one for each screen.
     */
    static final int MAIN_MENU = 0x63, SELECT = 0x01, GAME = 0x02, PAUSE = 0x85, RULES = 0x1e, ABOUT = 0x1f,
            SETTINGS = 0x20;
    /**
     * The screen shown after the last launch, set by showMainMenu.
     */
    static GameScreen2 screen;

    static GameScreen2 launch() throws Exception {
        // Starts the host with the default handset, loads classes from the system class loader and
        // runs mainMidLet as the MIDlet.
        org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/default/handset.xml",
                "--appclassloader", "system", "mainMidLet" });
        return showMainMenu(MIDletBridge.getCurrentMIDlet());
    }

    static GameScreen2 showMainMenu(javax.microedition.midlet.MIDlet midlet) {
        screen = null;
        // Polls every 20 ms, up to 500 times (10 seconds), until the MIDlet shows its screen.
        for (int i = 0; i < 500 && screen == null; i++) {
            sleep(20);
            screen = (GameScreen2) Display.getDisplay(midlet).getCurrent();
        }
        waitFor("the main menu", () -> screen.state == MAIN_MENU);
        return screen;
    }

    static void key(int... codes) {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            // An empty job queued after the key returns only once the key has been handled, so the
            // caller's next line sees its effect.
            onUi(() -> { });
        }
    }

    /** Runs r on the host's event thread, between the game's frames, and waits for it. */
    static void onUi(Runnable r) {
        final Object lock = new Object();
        final boolean[] done = { false };
        final Throwable[] thrown = { null };
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown[0] = t; // handed to the test: the host's event thread must live on
            } finally {
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });
        synchronized (lock) {
            // done is checked under the lock every 100 ms for at most 10 seconds, so a job that
            // finished before the wait began is not missed.
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        assertTrue("the event queue stalled", done[0]);
        // Errors, assertion failures among them, are thrown as they are, so a failed assert inside
        // r fails the test with its own message.
        if (thrown[0] instanceof Error)
            throw (Error) thrown[0];
        if (thrown[0] != null)
            throw new RuntimeException(thrown[0]);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Twenty seconds by default.
        waitFor(what, condition, 20000);
    }

    static void waitFor(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        final boolean[] met = { false };
        while (System.currentTimeMillis() < end) {
            // The condition is read on the event thread, like any other game state.
            onUi(() -> met[0] = condition.getAsBoolean());
            if (met[0])
                return;
            sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField finds fields of the object's own class only, private ones included;
            // a field declared in a superclass ends in the RuntimeException below.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int menuIndex() {
        return (Integer) field(screen, "menuIndex");
    }

    static GameScreen game() {
        // The screen's field named board holds the GameScreen.
        return (GameScreen) field(screen, "board");
    }

    static Hero[] players() {
        return (Hero[]) field(screen, "players");
    }

    static void personAt(int col, int row, int dir) {
        seatAt(0, col, row, dir);
    }

    /** Puts a seat on turn, idle at (col,row) facing dir, with no unit on the board. */
    static void seatAt(int seat, int col, int row, int dir) {
        onUi(() -> {
            GameScreen g = game();
            Hero person = players()[seat];
            // Clears everything an earlier step could have left behind, so the seat starts an idle
            // turn with no steps, no pending dialog and the cursor on the first menu entry.
            g.board.currentPlayer = seat;
            g.board.setStepsLeft(0);
            g.phase = GameScreen.PHASE_IDLE;
            g.busy = g.awaitingReply = g.returnToMenu = g.diceRolled = g.fromPoor = false;
            g.cursor = g.actionCode = 0;
            person.setGridPos(col, row);
            person.dir = dir;
            person.state = Hero.stateIdle;
            person.walking = false;
            person.hospitalDays = person.prisonDays = person.god = person.godDays = 0;
            person.visible = true;
            // Hidden units can neither stop nor set off anything on the walks the tests arrange.
            for (Companion unit : g.deck.units)
                unit.hide();
        });
        // The game moves its view to the seat over its frames, and this wait makes sure the view
        // has got there.
        waitFor("the view on the seat", () -> game().board.cursorCol == col && game().board.cursorRow == row);
    }

    /** Fire on the idle menu's first entry rolls; the roll is then set to steps. */
    static void roll(int steps) {
        key(FIRE);
        walk(0, steps);
    }

    /** Once the seat's dice roll, sets them to steps and waits for the walk to end. */
    static void walk(int seat, int steps) {
        Hero person = players()[seat];
        waitFor("the roll", () -> person.getState() == Hero.stateRolling);
        onUi(() -> game().board.setStepsLeft(steps));
        // The walk is over when no steps are left, the hero stands still and has stopped rolling,
        // and either the game is busy with what the landing cell set off or the hero has left the
        // moving state.
        waitFor("the end of the walk", () -> game().board.stepsLeft == 0 && !person.walking
                && person.getState() != Hero.stateRolling
                && (game().busy || person.getState() != Hero.stateMoving));
    }

    static int cash(int seat) {
        return players()[seat].getBalance();
    }

    /** From the main menu: New game, the first role, confirm. */
    static void newGame() {
        // Presses LEFT until the first entry is selected; menuIndex is read from the screen by
        // reflection.
        while (menuIndex() != 0)
            key(LEFT);
        // Two FIREs: one for New game, then one for the first role.
        key(FIRE, FIRE);
        waitFor("a game", () -> screen.state == GAME);
    }
}
