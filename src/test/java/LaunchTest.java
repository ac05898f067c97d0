/*
 * Checks what the MIDlet does at launch and at exit, in name order, because each test builds on
 * the one before. The launch count lives as one byte in record 1 of the trial_launches record
 * store. relaunchWithLaunchesSoFar writes a count there, clears the static flag that marks a
 * launch as already made in this process, and asks the host to start the MIDlet again. Test d ends
 * the MIDlet, so it must run last.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

import static org.junit.Assert.*;

/** Jobs 1 and 13: the launch behind the trial, and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.launch();
    }

    @Test
    public void a_splashGivesWayToTheMainMenuAndTheSoftKeysSendTheCodesTheGameReads() {
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
        // splashTimer counts frames, so more than 40 shows the splash ran before the menu.
        assertTrue("the splash's frames", (Integer) Emu.field(Emu.screen, "splashTimer") > 40);
        Vector buttons = DeviceFactory.getDevice().getButtons();
        int found = 0;
        for (int i = 0; i < buttons.size(); i++) {
            J2SEButton b = (J2SEButton) buttons.elementAt(i);
            if (b.getName().equals("SOFT1")) {
                // The device's soft keys must send the negated codes the game compares against.
                assertEquals(-Game.LEFT_SOFT_KEY, b.getKeyCode());
                found++;
            } else if (b.getName().equals("SOFT2")) {
                assertEquals(-Game.RIGHT_SOFT_KEY, b.getKeyCode());
                found++;
            }
        }
        // Both soft keys have to be found on the device.
        assertEquals(2, found);
    }

    /** The test sets the launch count itself, then starts the MIDlet again as the host does. */
    static MIDlet relaunchWithLaunchesSoFar(int launches) throws Exception {
        RecordStore store = RecordStore.openRecordStore("trial_launches", false);
        // Record 1 holds the count as a single byte.
        store.setRecord(1, new byte[] { (byte) launches }, 0, 1);
        store.closeRecordStore();
        java.lang.reflect.Field once = mainMidLet.class.getDeclaredField("isMasTrialStarted");
        once.setAccessible(true);
        once.set(null, false); // a new process
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void b_anExpiredTrialShowsNoScreen() throws Exception {
        RecordStore store = RecordStore.openRecordStore("trial_launches", false);
        // Only the launch in start has been counted so far.
        assertEquals("this JVM's launch was counted", 1, store.getRecord(1)[0]);
        store.closeRecordStore();
        MIDlet again = relaunchWithLaunchesSoFar(10);
        assertTrue(again instanceof mainMidLet);
        // Gives the MIDlet half a second in which it could have shown a screen.
        Emu.sleep(500);
        assertNull(Display.getDisplay(again).getCurrent());
    }

    @Test
    public void c_aLaunchWithinTheAllowanceShowsTheGameAndIsCounted() throws Exception {
        // 9 is one below the count at which test b showed nothing.
        MIDlet again = relaunchWithLaunchesSoFar(9);
        Emu.showMainMenu(again);
        RecordStore store = RecordStore.openRecordStore("trial_launches", false);
        // The launch raised the count from 9 to 10.
        assertEquals(10, store.getRecord(1)[0]);
        store.closeRecordStore();
    }

    @Test
    public void d_exitFromTheMainMenuEndsTheMidlet() {
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        // Exit is the sixth entry of the main menu, index 5.
        while (Emu.menuIndex() != 5)
            Emu.key(Emu.RIGHT);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emu.FIRE); // its queue ends with it
        // Waits up to 5 seconds for the host to drop the MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game; i++)
            Emu.sleep(50);
        // The screen's running flag is false once the MIDlet has ended.
        assertFalse((Boolean) Emu.field(Emu.screen, "running"));
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
