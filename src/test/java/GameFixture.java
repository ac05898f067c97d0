/*
 * Base for tests that share one game per class: startGame launches it once, and freshBoard puts it
 * back into a known state on the UI thread before every test.
 */
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * A game started in this JVM's host; before each test every plot is free, the level 1, the
 * market new, and each player has 50000, no cards, no shares, no timer, on a start cell.
 */
public abstract class GameFixture {
    /**
     * Start cell of each seat, column then row, indexed by seat.
     */
    static final int[][] STARTS = { { 41, 18 }, { 27, 8 }, { 33, 14 }, { 15, 36 } };
    GameScreen game;
    Hero[] players;

    @BeforeClass
    public static void startGame() throws Exception {
        Emu.launch();
        Emu.newGame();
    }

    @Before
    public void freshBoard() {
        game = Emu.game();
        players = Emu.players();
        Emu.onUi(() -> {
            Arrays.fill(game.board.board, 0);
            game.board.level = 1;
            game.market.setDefaults();
            for (int seat = 0; seat < 4; seat++) {
                Hero hero = players[seat];
                hero.setBalance(50000);
                // pay(0) after setBalance makes the hero check its cash again, so a debt left by
                // an earlier test is cleared.
                hero.pay(0);
                hero.resetCards();
                hero.resetStocks();
                hero.hospitalDays = hero.prisonDays = 0;
                // Each seat goes back to its own start cell.
                hero.setGridPos(STARTS[seat][0], STARTS[seat][1]);
            }
        });
    }
}
