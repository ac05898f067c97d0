/*
 * Drives the in-game menus by keys alone. Before each test seat 0 stands idle at (16,8) with plot
 * 0 free, a new market and 50000 in cash. A new game is started only if an earlier test left the
 * screen elsewhere, since the pause test ends on the main menu. The positions and menu cursors in
 * the asserts all follow from that start cell.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 6, 11 and 12: the view menu, the pause menu, the three-card sequence and the back key. */
public class KeysInGameTest {
    GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Emu.launch();
    }

    @Before
    public void personOnTurn() {
        // The pause test exits to the main menu, so the next test needs a game again.
        if (Emu.screen.state != Emu.GAME)
            Emu.newGame();
        game = Emu.game();
        Emu.onUi(() -> {
            game.board.board[0] = 0;
            game.market.setDefaults();
            Emu.players()[0].setBalance(50000);
        });
        Emu.personAt(16, 8, 1);
    }

    @Test
    public void theKeySequenceGrantsThreeCards() {
        Hero person = Emu.players()[0];
        int cards = person.getQueueSize();
        Emu.key(Emu.UP, Emu.UP, Emu.DOWN, Emu.DOWN, Emu.LEFT, Emu.RIGHT, Emu.LEFT);
        // Seven keys of the sequence give nothing yet.
        assertEquals(cards, person.getQueueSize());
        Emu.key(Emu.RIGHT);
        // The eighth key completes the sequence and adds three cards.
        assertEquals(cards + 3, person.getQueueSize());
        Emu.key(Emu.UP, Emu.UP, Emu.DOWN, Emu.UP, Emu.DOWN, Emu.LEFT, Emu.RIGHT, Emu.LEFT, Emu.RIGHT);
        // The fourth key breaks the sequence, and the keys after it do not complete it from the
        // start.
        assertEquals("a wrong key starts over", cards + 3, person.getQueueSize());
    }

    @Test
    public void theBackKeyDeclinesAPurchase() {
        // One step from (16,8) lands on plot 0, which is free, so the game offers it for sale.
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_BUY_PLOT, game.phase);
        Emu.key(Emu.BACK);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
        assertEquals(0, game.board.board[0]);
        assertEquals(50000, Emu.cash(0));
        // The declined purchase leaves the person waiting.
        assertEquals(Hero.stateWaiting, Emu.players()[0].getState());
    }

    @Test
    public void theBackKeyClosesTheSaveQuestion() {
        // DOWN moves the idle menu to its save entry, and FIRE asks the question.
        Emu.key(Emu.DOWN, Emu.FIRE);
        assertEquals(GameScreen.PHASE_SAVE_ASK, game.phase);
        Emu.key(Emu.BACK);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
        assertEquals(3, game.cursor);
        // Declining the question writes no save.
        assertFalse(RecordStorage.hasSave());
    }

    @Test
    public void theViewMenuBrowsesTheMapAndShowsTheSharePrices() {
        // Opens the third entry of the idle menu.
        Emu.key(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        assertEquals(GameScreen.PHASE_VIEW_MENU, game.phase);
        Emu.key(Emu.FIRE);
        assertEquals(GameScreen.PHASE_BROWSE_MAP, game.phase);
        Emu.key(Emu.LEFT, Emu.LEFT, Emu.UP);
        Emu.sleep(100); // frames go by and the view stays where it was moved
        // Two cells left and one up from (16,8).
        assertEquals(14, game.board.cursorCol);
        assertEquals(7, game.board.cursorRow);
        Emu.key(Emu.FIRE, Emu.DOWN, Emu.FIRE);
        assertEquals(GameScreen.PHASE_STOCK_INFO, game.phase);
        // Both share prices, as the game formats them.
        assertEquals("水力公司5元/股\n电力公司5元/股", game.messageBox.text);
        Emu.key(Emu.BACK, Emu.BACK);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
        Emu.sleep(100);
        // Leaving the view menu brings the view back to the person's column.
        assertEquals(16, game.board.cursorCol);
    }

    @Test
    public void thePauseMenuContinuesShowsHelpAndSettingsAndExitsToTheMainMenu() {
        Emu.key(Emu.BACK);
        assertEquals(Emu.PAUSE, Emu.screen.state);
        Emu.key(Emu.FIRE);
        assertEquals(Emu.GAME, Emu.screen.state);
        // BACK opens the pause menu again, RIGHT moves to its second entry and FIRE opens the
        // rules.
        Emu.key(Emu.BACK, Emu.RIGHT, Emu.FIRE);
        assertEquals(Emu.RULES, Emu.screen.state);
        Emu.key(Emu.FIRE);
        assertEquals(Emu.PAUSE, Emu.screen.state);
        // The settings open on OK, a key code of their own.
        Emu.key(Emu.RIGHT, Emu.RIGHT, Emu.OK);
        assertEquals(Emu.SETTINGS, Emu.screen.state);
        Emu.key(Emu.BACK);
        assertEquals(Emu.PAUSE, Emu.screen.state);
        // LEFT then FIRE exits to the main menu and drops the game.
        Emu.key(Emu.LEFT, Emu.FIRE);
        assertEquals(Emu.MAIN_MENU, Emu.screen.state);
        assertNull(Emu.game());
        // Starts a game again for the tests that follow in this JVM.
        Emu.newGame();
    }
}
