/*
 * Plays a game to its end twice, first lost and then won, in name order, so test b runs on the
 * fresh game that test a ends by starting. Each fall is set off by making a seat pay more than the
 * 50000 it starts with; the game itself then marks the seat bankrupt, shows the result and goes
 * back to the main menu, where a new game starts for the next step.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Job 10: bankruptcy, the loser's fall, the win and loss screens, back to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndOfGameTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.launch();
    }

    static void backAtTheMainMenuAndANewGameStarts() {
        Emu.waitFor("the main menu", () -> Emu.screen.state == Emu.MAIN_MENU);
        // Both of the menu's images must be present once the screen is back on the main menu.
        assertNotNull("the menu's images", Emu.field(Emu.screen, "menuSprite"));
        assertNotNull(Emu.field(Emu.screen, "menuBackground"));
        Emu.newGame();
        assertFalse(Emu.game().finished);
        // A new game gives the person 50000 again.
        assertEquals(50000, Emu.cash(0));
    }

    @Test
    public void a_whenThePersonGoesBrokeItFallsAndTheGameIsLost() {
        Emu.newGame();
        Emu.personAt(16, 8, 1);
        Hero person = Emu.players()[0];
        // 50001 taken from 50000 leaves -1, the first balance that counts as debt.
        Emu.onUi(() -> person.pay(50001));
        assertTrue(person.isInDebt());
        Emu.waitFor("the loss", () -> Emu.game().phase == GameScreen.PHASE_LOSS_SHOW);
        assertTrue(person.isBankrupt()); // out of the game
        backAtTheMainMenuAndANewGameStarts();
    }

    @Test
    public void b_whenTheComputerPlayersGoBrokeTheyFallOneByOneAndTheGameIsWon() {
        Emu.personAt(16, 8, 1);
        Hero[] players = Emu.players();
        Emu.onUi(() -> {
            players[1].pay(50001);
            players[3].pay(50001);
        });
        Emu.waitFor("the first fall", () -> players[1].isBankrupt());
        // Seat 3 falls only after seat 1's fall is done.
        assertFalse(players[3].isBankrupt());
        Emu.waitFor("the second fall", () -> players[3].isBankrupt());
        // Two falls among the three computer seats do not end the game.
        assertEquals(GameScreen.PHASE_IDLE, Emu.game().phase);
        Emu.onUi(() -> players[2].pay(50001));
        Emu.waitFor("the win", () -> Emu.game().phase == GameScreen.PHASE_WIN_SHOW);
        // The fall of the last computer seat wins the game for the person.
        assertTrue(players[2].isBankrupt());
        assertFalse(players[0].isBankrupt());
        backAtTheMainMenuAndANewGameStarts();
    }
}
