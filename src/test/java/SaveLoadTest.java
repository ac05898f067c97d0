/*
 * The tests run in name order on one launched emulator, each starting where the last stopped. a_
 * needs no save on record, b_ opens the game that c_ saves, and d_ leaves that game and continues
 * from the save. openIdleEntry picks an idle-menu entry by setting the cursor on the event thread
 * and pressing FIRE; entry 3 asks to save and entry 4 to load.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Job 7: save and load in a game, and Continue from the main menu, with and without a save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.launch();
    }

    static void openIdleEntry(int entry) {
        Emu.onUi(() -> Emu.game().cursor = entry);
        Emu.key(Emu.FIRE);
    }

    @Test
    public void a_continueWithNoSaveStaysOnTheMainMenu() {
        MenuTest.openEntry(1);
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
        assertNotNull(Emu.field(Emu.screen, "menuBackground"));
    }

    @Test
    public void b_loadingInAGameWithNoSaveChangesNothing() {
        Emu.newGame();
        Emu.personAt(16, 8, 1);
        openIdleEntry(4);
        assertEquals(GameScreen.PHASE_LOAD_ASK, Emu.game().phase);
        // Loading with no save must end idle, with the position (16, 8) and the 50000 cash
        // untouched.
        Emu.key(Emu.FIRE);
        assertEquals(GameScreen.PHASE_IDLE, Emu.game().phase);
        assertEquals(16, Emu.players()[0].gridX);
        assertEquals(50000, Emu.cash(0));
    }

    @Test
    public void c_aSaveInAGameIsLoadedBackInTheGame() {
        GameScreen game = Emu.game();
        Hero person = Emu.players()[0];
        Emu.personAt(16, 8, 1);
        Emu.onUi(() -> {
            person.setBalance(12345);
            game.board.board[5] = 0x21;
            game.board.board[9] = 0x13;
            game.board.board[12] = 0x23;
            game.market.stake0 = 777;
            for (int seat = 0; seat < 4; seat++) // each count matches the plots the seat owns
                Emu.players()[seat].propertyCount = 0;
            person.propertyCount = 1;
            Emu.players()[2].propertyCount = 2;
        });
        openIdleEntry(3);
        assertEquals(GameScreen.PHASE_SAVE_ASK, game.phase);
        Emu.key(Emu.FIRE);
        assertTrue(RecordStorage.hasSave());
        Emu.onUi(() -> {
            // Every value changed here must come back from the save: cash 1, plot 5 cleared, stake
            // 500 and all seats on their start cells.
            person.setBalance(1);
            game.board.board[5] = 0;
            game.market.stake0 = 500;
            for (int seat = 0; seat < 4; seat++) // everyone on a start cell
                Emu.players()[seat].setGridPos(GameFixture.STARTS[seat][0], GameFixture.STARTS[seat][1]);
        });
        openIdleEntry(4);
        Emu.key(Emu.FIRE);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
        assertEquals(12345, Emu.cash(0));
        assertEquals(16, person.gridX);
        assertEquals(0x21, game.board.board[5]);
        assertEquals(777, game.market.getStake(0));
        for (int seat = 0; seat < 4; seat++)
            assertEquals("plots of seat " + seat, seat == 0 ? 1 : seat == 2 ? 2 : 0, Emu.players()[seat].propertyCount);
    }

    @Test
    public void d_continueFromTheMainMenuLoadsTheSave() {
        // Leaves the game from c_ through the pause menu. The save written there must still exist
        // for Continue.
        Emu.key(Emu.BACK, Emu.LEFT, Emu.FIRE); // pause menu, exit
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
        MenuTest.openEntry(1);
        assertEquals(Emu.GAME, Emu.screen.state);
        assertEquals(12345, Emu.cash(0));
        assertEquals(0x21, Emu.game().board.board[5]);
        assertFalse(Emu.players()[0].isAi());
        assertTrue(Emu.players()[1].isAi());
    }
}
