/*
 * Drives the running game through its main menu by key presses and checks the results through
 * Emu's reads of the screen's state and private fields. The emulator is launched once for the
 * class, so each test inherits the screen the previous one left. The @Before step brings it back
 * to the main menu, leaving a game through the pause menu if a role was confirmed. openEntry is
 * the shared way into a menu entry, and SaveLoadTest uses it too.
 */
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 2 and 3: the main menu and its screens, role select and the start of a game. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.launch();
    }

    /**
     * Only the GAME state is undone here. Any other screen left open fails the assertion below, so
     * each test closes its own dialogs with FIRE, OK or BACK.
     */
    @Before
    public void atTheMainMenu() {
        if (Emu.screen.state == Emu.GAME) {
            Emu.personAt(16, 8, 1);
            Emu.key(Emu.BACK, Emu.LEFT, Emu.FIRE); // pause menu, exit
        }
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
    }

    /**
     * Presses RIGHT until the wanted entry is highlighted, then FIRE. The entry must be one of
     * 0..5 or the loop never ends. For example, from entry 4, opening entry 1 takes RIGHT to 5,
     * RIGHT to 0 and RIGHT to 1.
     */
    static void openEntry(int entry) {
        while (Emu.menuIndex() != entry)
            Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
    }

    @Test
    public void leftAndRightGoRoundTheSixEntriesWithTheirPicture() {
        Sprite entries = (Sprite) Emu.field(Emu.screen, "menuSprite");
        while (Emu.menuIndex() != 0)
            Emu.key(Emu.LEFT);
        // From 0, one LEFT wraps to 5, and two RIGHTs from 5 pass 0 to reach 1; the sprite frame
        // must follow the index at each stop.
        Emu.key(Emu.LEFT);
        assertEquals(5, Emu.menuIndex());
        assertEquals(5, entries.getFrame());
        Emu.key(Emu.RIGHT, Emu.RIGHT);
        assertEquals(1, Emu.menuIndex());
        assertEquals(1, entries.getFrame());
    }

    @Test
    public void aboutAndHelpOpenAndScrollAndCloseWithFireOrTheSoftKeys() {
        openEntry(2);
        assertEquals(Emu.ABOUT, Emu.screen.state);
        Emu.key(Emu.FIRE);
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
        openEntry(3);
        assertEquals(Emu.RULES, Emu.screen.state);
        MessageBox help = (MessageBox) Emu.field(Emu.screen, "dialog");
        assertTrue(help.scrollable);
        // Two DOWNs give firstLine 3 and one UP gives 2, so each press scrolls one line.
        Emu.key(Emu.DOWN, Emu.DOWN);
        assertEquals(3, help.firstLine);
        Emu.key(Emu.UP);
        assertEquals(2, help.firstLine);
        Emu.key(Emu.BACK);
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
        openEntry(2);
        Emu.key(Emu.OK);
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
    }

    @Test
    public void theSoundSwitchPlaysTheMusicAndStopsIt() {
        openEntry(4);
        assertEquals(Emu.SETTINGS, Emu.screen.state);
        Emu.key(Emu.RIGHT);
        MidiPlayer sound = Emu.screen.sound;
        assertEquals("/res/sound.mid", sound.resourcePath);
        assertEquals(Player.STARTED, sound.getState());
        Emu.key(Emu.LEFT);
        assertFalse(Emu.screen.soundOn);
        // After switching off, the player is only required not to be STARTED, so any stopped or
        // closed state passes.
        assertNotEquals(Player.STARTED, sound.getState());
        Emu.key(Emu.RIGHT);
        assertTrue(Emu.screen.soundOn);
        assertEquals(Player.STARTED, sound.getState());
        // The final LEFT leaves the sound off before OK returns to the menu.
        Emu.key(Emu.LEFT, Emu.OK);
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
    }

    @Test
    public void roleSelectChangesTheRoleAndItsLineAndTheLeftSoftKeyGoesBack() {
        openEntry(0);
        assertEquals(Emu.SELECT, Emu.screen.state);
        MessageBox line = (MessageBox) Emu.field(Emu.screen, "dialog");
        String first = line.text;
        Emu.key(Emu.DOWN);
        assertEquals(1, Emu.field(Emu.screen, "selectedRole"));
        assertNotEquals(first, line.text);
        Emu.key(Emu.UP, Emu.UP);
        assertEquals(0, Emu.field(Emu.screen, "selectedRole"));
        assertEquals(first, line.text);
        Emu.key(Emu.BACK);
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
        assertNotNull(Emu.field(Emu.screen, "menuBackground"));
    }

    @Test
    public void confirmingARoleStartsAGameOfOnePersonAndThreeComputerPlayers() {
        openEntry(0);
        // Two DOWNs from role 0 are confirmed with OK, and the person's role then reads as
        // character id 3.
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.OK);
        assertEquals(Emu.GAME, Emu.screen.state);
        Hero[] players = Emu.players();
        Set<String> cells = new HashSet<>(), roles = new HashSet<>();
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(seat != 0, players[seat].isAi());
            assertEquals(5, players[seat].getQueueSize());
            assertEquals(50000, players[seat].getBalance());
            // Cells go into a set as "x,y" strings and roles as strings, so the checks ignore seat
            // order and require four distinct roles on the four listed start cells.
            cells.add(players[seat].gridX + "," + players[seat].gridY);
            roles.add("" + players[seat].getCharacterId());
        }
        assertEquals(3, players[0].getCharacterId());
        assertEquals(4, roles.size());
        assertEquals(new HashSet<>(java.util.Arrays.asList("41,18", "27,8", "33,14", "15,36")), cells);
    }
}
