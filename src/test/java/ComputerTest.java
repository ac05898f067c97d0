/*
 * Lets the computer seats play their turns alone and checks each choice they make: buying a plot,
 * buying shares, aiming cards and passing the turn. seatAt hands the turn to a seat, and the
 * game's own frames then roll and act for it. walk sets the dice once the seat is rolling, so the
 * landing cell is known in advance. The last two tests end a round by marking seat 3's turn over,
 * which makes the game settle the round and, at the fifteenth, show the ranking.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 8 and 9: the computer players' turns, and the end of a round and of the fifteenth. */
public class ComputerTest extends GameFixture {
    @Test
    public void computerPlayersRollAndPassTheTurnOnByThemselves() {
        Emu.seatAt(1, 16, 8, 1);
        // A shorter limit than the default, because a computer seat should roll soon after its
        // turn starts.
        Emu.waitFor("seat 1 to roll", () -> players[1].getState() == Hero.stateRolling, 5000);
        Emu.waitFor("seat 2's turn", () -> game.board.getCurrentPlayer() == 2);
        Emu.waitFor("seat 3's turn", () -> game.board.getCurrentPlayer() == 3);
    }

    @Test
    public void aComputerPlayerBuysTheFreePlotItLandsOn() {
        Emu.seatAt(1, 16, 8, 1);
        // One step right from (16,8) reaches plot 0 at (17,8).
        Emu.walk(1, 1);
        // The low nibble of a plot holds its owner's seat plus one, so 2 is seat 1.
        assertEquals(2, game.board.board[0] & 0xf);
        assertEquals(49000, Emu.cash(1));
    }

    @Test
    public void aComputerPlayerWithMoneyBuysTwoLotsOfSharesAndBecomesChairman() {
        // From (21,21) facing 0, one step lands on the share cell of company 0.
        Emu.seatAt(1, 21, 21, 0);
        Emu.walk(1, 1);
        assertEquals(GameScreen.PHASE_STOCK_BUY, game.phase);
        assertEquals(2, players[1].getShares(0));
        // Two lots at 500 times 5 cost 5000, which leaves 45000.
        assertEquals(45000, Emu.cash(1));
        Emu.waitFor("the chairman", () -> game.phase == GameScreen.PHASE_BECOME_CHAIRMAN);
        // Leaders are stored as seat plus one, with 0 meaning none.
        assertEquals(2, game.market.getLeader(0));
    }

    @Test
    public void aComputerPlayerPlaysItsTaxCardOnAPlayerNearby() {
        Emu.onUi(() -> {
            players[1].enqueue(9);
            // The person stands at (17,8), next to the cell seat 1 is put on.
            players[0].setGridPos(17, 8);
        });
        Emu.seatAt(1, 16, 8, 1);
        Emu.waitFor("the card", () -> game.phase == GameScreen.PHASE_CARD_RESULT);
        // The tax card takes a fifth, 10000 of the person's 50000.
        assertEquals(40000, Emu.cash(0));
        assertEquals(0, players[1].getQueueSize());
    }

    @Test
    public void aComputerPlayerWithNothingPlaysItsWealthCardOnARichPlayerNearby() {
        Emu.onUi(() -> {
            players[1].enqueue(7);
            // With no cash of its own the averaging card pays off: 50000 and 0 average to 25000.
            players[1].setBalance(0);
            players[0].setGridPos(17, 8);
        });
        Emu.seatAt(1, 16, 8, 1);
        Emu.waitFor("the card", () -> game.phase == GameScreen.PHASE_CARD_RESULT);
        assertEquals(25000, Emu.cash(0));
        assertEquals(25000, Emu.cash(1));
    }

    @Test
    public void aComputerPlayerPlaysAPriceCardOnTheCityItStandsIn() {
        Emu.onUi(() -> {
            players[1].enqueue(16);
            game.board.board[3] = game.board.board[4] = 0x12; // city 1, seat 1's, with houses
        });
        // (23,8) lies in the city of plots 3 to 5.
        Emu.seatAt(1, 23, 8, 1);
        Emu.waitFor("the card", () -> game.phase == GameScreen.PHASE_CARD_RESULT);
        // Plots 3 and 4 get 0x8700 over their 0x12, free plot 5 gets 0x8700 alone, and plots 0 to
        // 2 stay free.
        assertArrayEquals(new int[] { 0, 0, 0, 0x8712, 0x8712, 0x8700 },
                java.util.Arrays.copyOf(game.board.board, 6));
    }

    @Test
    public void theRoundEndsMovesTheSharePricesPaysIncomePutsUnitsBackAndRaisesTheLevel() {
        // tickCount counts rounds; the test waits for it to rise by one.
        int round = game.board.tickCount;
        Emu.onUi(() -> {
            game.board.board[55] = 1; // the person owns a landmark
            players[0].setBalance(150000);
            for (Companion unit : game.deck.units)
                unit.hide();
        });
        Emu.seatAt(3, 16, 8, 1);
        // Set on the UI thread, so the game notices it at its next frame.
        Emu.onUi(() -> players[3].state = Hero.stateTurnOver); // seat 3's turn is over
        Emu.waitFor("the next round", () -> game.board.tickCount == round + 1);
        assertEquals(0, game.board.getCurrentPlayer());
        // The fixture's price is 500, and the settlement always moves it.
        assertNotEquals(500, game.market.getStake(0));
        assertEquals(game.market.getStake(0) + game.market.getStake(1), game.market.getTotal());
        // The round's income is a fifth of the market total.
        assertEquals(150000 + game.market.getTotal() / 5, Emu.cash(0));
        assertEquals(150000 + 10000, players[0].getAssets());
        assertTrue(game.deck.hasUnitOfType(0) && game.deck.hasUnitOfType(1) && game.deck.hasUnitOfType(3));
        // A new round raises the price level from the fixture's 1.
        assertEquals(2, game.board.getPriceLevel());
    }

    @Test
    public void theFifteenthRoundShowsTheRankingAndFireClosesIt() {
        // With round 14 done, the next end of round is the fifteenth.
        Emu.onUi(() -> game.board.tickCount = 14);
        Emu.seatAt(3, 16, 8, 1);
        Emu.onUi(() -> players[3].state = Hero.stateTurnOver);
        Emu.waitFor("the ranking", () -> game.phase == GameScreen.PHASE_RANKING);
        // The round counter starts over after the ranking.
        assertEquals(0, game.board.tickCount);
        Emu.key(Emu.FIRE);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
        assertFalse(game.busy);
    }
}
