/*
 * Checks price, rent, share, income and save rules by calling GameScreen and its parts inside
 * Emu.onUi, then asserting on values copied out after the call returns. Share dialogs are still
 * driven by keys, and their choice is read back from game.shares. landing resets only the phase,
 * the busy flag and the person's god, so board entries and the level set in one step stay in force
 * for the following steps of the same test. record gathers the seven saved parts in a fixed order
 * so that a save and a load can be compared part by part.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the turns rest on, run by the game's own code on the host's event thread: prices and
 * rents, share trading, a round's income, and the save record.
 */
public class RulesTest extends GameFixture {
    @Before
    public void personOnCityZero() {
        Emu.personAt(17, 8, 1); // beside plot 0, price step 2
    }

    /** What landing on plot 0 asks for, with the board and the person set up first. */
    int[] landing(Runnable setUp) {
        // A lambda cannot assign the method's locals, so the two results travel out through this
        // array and are read after onUi returns.
        int[] phaseAndPrice = new int[2];
        Emu.onUi(() -> {
            setUp.run();
            game.resolveLanding(players);
            phaseAndPrice[0] = game.phase;
            phaseAndPrice[1] = game.price;
            // Clears what resolveLanding started so the next landing begins idle; the board
            // entries and the level are left as set.
            game.busy = false;
            game.phase = GameScreen.PHASE_IDLE;
            players[0].god = 0;
        });
        return phaseAndPrice;
    }

    void assertLanding(int phase, int price, Runnable setUp) {
        int[] got = landing(setUp);
        assertEquals("phase", phase, got[0]);
        assertEquals("price", price, got[1]);
    }

    @Test
    public void aFreePlotCostsItsStepTimesFiveHundredTimesTheLevelMovedByPriceNewsAndGods() {
        assertLanding(GameScreen.PHASE_BUY_PLOT, 1000, () -> { });
        // Level 3 stays set for the next two steps. 0x8700 gives 1300 × 3 = 3900 and 0x700 gives
        // 700 × 3 = 2100, a 30% rise and fall on the 1000 base.
        assertLanding(GameScreen.PHASE_BUY_PLOT, 3000, () -> game.board.level = 3);
        assertLanding(GameScreen.PHASE_BUY_PLOT, 1300 * 3, () -> game.board.board[0] = 0x8700);
        assertLanding(GameScreen.PHASE_BUY_PLOT, 700 * 3, () -> game.board.board[0] = 0x700);
        // God 2 raises the price by half (1000 → 1500) and god 1 halves it (→ 500). God is cleared
        // after each landing, so the last step at 999 cash faces the plain 1000 and ends idle.
        assertLanding(GameScreen.PHASE_BUY_PLOT, 1500, () -> {
            game.board.board[0] = 0;
            game.board.level = 1;
            players[0].god = 2;
        });
        assertLanding(GameScreen.PHASE_BUY_PLOT, 500, () -> players[0].god = 1);
        assertEquals("too dear", GameScreen.PHASE_IDLE, landing(() -> players[0].setBalance(999))[0]);
    }

    @Test
    public void rentGrowsWithTheHousesTheOwnerHasInTheCity() {
        assertLanding(GameScreen.PHASE_RENT, 200, () -> game.board.board[0] = 0x03);
        // Plots 0 and 1 of one owner give 500 + 1250, and plot 2, with another owner digit, adds
        // nothing. These entries remain in place for the steps after.
        assertLanding(GameScreen.PHASE_RENT, 500 + 1250, () -> {
            game.board.board[0] = 0x13;
            game.board.board[1] = 0x23;
            game.board.board[2] = 0x34; // another owner's
        });
        // The division comes first, so 1750 / 10 * 13 is 175 × 13 = 2275 and the fall below is 175
        // × 7 = 1225.
        assertLanding(GameScreen.PHASE_RENT, 1750 / 10 * 13, () -> game.board.board[0] = 0x8713); // price rise
        assertLanding(GameScreen.PHASE_RENT, 1750 / 10 * 7, () -> game.board.board[0] = 0x713); // price fall
        assertLanding(GameScreen.PHASE_RENT, 875, () -> {
            game.board.board[0] = 0x13;
            players[0].god = 1;
        });
        // Plot 1 still holds 0x23 from above, so the three plots give 6250 + 11250 + 1250 = 18750.
        assertLanding(GameScreen.PHASE_RENT, 6250 + 11250 + 1250, () -> {
            game.board.board[0] = 0x43;
            game.board.board[2] = 0x53;
        });
        assertEquals("the owner is in hospital", GameScreen.PHASE_RENT_SHOW,
                landing(() -> players[2].setTimer(0, 2))[0]);
    }

    @Test
    public void theOwnPlotIsRenovatedUpToLevelFive() {
        // Renovation costs 100 × level, so 200 at level 2. An entry already at 0x51 gets no offer,
        // and the landing stays idle.
        assertLanding(GameScreen.PHASE_RENOVATE, 200, () -> {
            game.board.board[0] = 0x41;
            game.board.level = 2;
        });
        assertEquals(GameScreen.PHASE_IDLE, landing(() -> game.board.board[0] = 0x51)[0]);
    }

    @Test
    public void theStockTradeOffersWhatTheCompanyHasAndThePersonCanPay() {
        Emu.onUi(() -> {
            // At 2500 a lot the 8000 covers three, so two UPs from the proposed 2 stop at 3.
            players[0].setBalance(8000); // three lots at 2500
            game.startAction(players, GameScreen.PHASE_STOCK_TRADE, 0, 500);
        });
        assertEquals(2, game.shares);
        Emu.key(Emu.UP, Emu.UP);
        assertEquals(3, game.shares);
        // A company stock of 2 caps the choice at 2 whatever the cash. Three DOWNs then stop at 0,
        // and confirming 0 ends the trade with the cash untouched.
        Emu.onUi(() -> game.market.cash0 = 2);
        Emu.key(Emu.DOWN, Emu.UP, Emu.UP);
        assertEquals(2, game.shares);
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.DOWN);
        assertEquals(0, game.shares);
        Emu.key(Emu.FIRE);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
        assertEquals(8000, Emu.cash(0));
    }

    @Test
    public void buyingMoreSharesThanTheChairmanMakesThePersonChairman() {
        Emu.onUi(() -> {
            players[1].buyShares(0, 3, 500);
            // A leader value is the seat plus one, as getLeader(0) == 1 for seat 0 below shows, so
            // 2 here makes seat 1, holding 3 lots, the chairman.
            game.market.leader0 = 2;
            game.startAction(players, GameScreen.PHASE_STOCK_TRADE, 0, 500);
        });
        // Two UPs from the proposed 2 choose 4 lots, one more than seat 1 holds. They cost 4 ×
        // 2500 = 10000, which leaves 40000.
        Emu.key(Emu.UP, Emu.UP, Emu.FIRE);
        assertEquals(4, players[0].getShares(0));
        assertEquals(1, game.market.getLeader(0));
        assertEquals(GameScreen.PHASE_BECOME_CHAIRMAN, game.phase);
        assertEquals(40000, Emu.cash(0));
    }

    @Test
    public void sellingEveryShareOfACompanyWithoutAChairmanLeavesItWithoutOne() {
        Emu.onUi(() -> {
            players[0].buyShares(0, 2, 500);
            game.market.leader0 = 0; // its chairman fell
            game.startAction(players, GameScreen.PHASE_STOCK_TRADE, 0, 500);
        });
        // RIGHT picks selling all that is held. With leader0 already 0, no one takes the chair and
        // the phase goes straight back to idle.
        Emu.key(Emu.RIGHT, Emu.FIRE);
        assertEquals(0, players[0].getShares(0));
        assertEquals(0, game.market.getLeader(0));
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
    }

    @Test
    public void aRoundsIncomeCountsCashSharesPlotsAndLandmarksAndTheFallenLoseTheirs() {
        int[] got = new int[8];
        Emu.onUi(() -> {
            players[0].setBalance(10000);
            players[0].buyShares(0, 2, 500);
            game.board.board[0] = 0x221; // level 2, two rounds of a price change left
            game.board.board[3] = 0x01;
            game.board.board[56] = 1;
            game.board.board[6] = 0x33;
            game.board.board[57] = 3;
            // Seat 2's plot 6 and landmark 57 are the holdings the collection should take from a
            // bankrupt seat.
            players[2].markBankrupt();
            game.board.collectIncome(players, game.market);
            got[0] = players[0].getAssets();
            got[1] = Emu.cash(0);
            got[2] = players[0].propertyCount;
            got[3] = game.board.board[0];
            got[4] = game.board.board[6];
            got[5] = game.board.board[57];
            players[2].bankrupt = false;
            players[2].visible = true;
        });
        // The expected sum is 10000 cash + 5000 for two lots + 1200 + 1000 for the two plots +
        // 10000 for the landmark, which makes 27200. The cash itself rises by 1000 / 5 = 200 only.
        assertEquals(10000 + 5000 + (1000 + 200) + 1000 + 10000, got[0]);
        assertEquals(10000 + 1000 / 5, got[1]);
        assertEquals(3, got[2]);
        // 0x221 drops to 0x121, so one round of the price change is used. Plot 6 keeps 0x30 with
        // its owner digit cleared, and landmark 57 goes to 0.
        assertEquals(0x121, got[3]);
        assertEquals(0x30, got[4]);
        assertEquals(0, got[5]);
    }

    @Test
    public void aSavedGameLoadsBackWhole() {
        int[][] saved = new int[7][];
        int[][] loaded = new int[7][];
        Emu.onUi(() -> {
            // Negative cash, shares, a timer, a trend, a chairman, a marked plot, a landmark, the
            // level, the tick count and a placed unit are set, so the comparison covers each kind
            // of saved value.
            players[1].setBalance(-70000);
            players[2].buyShares(1, 3, 900);
            players[3].setTimer(0, 2);
            game.market.setTrend(0, 0);
            game.market.leader1 = 3;
            game.board.board[7] = 0x8723;
            game.board.board[58] = 2;
            game.board.level = 3;
            game.board.tickCount = 9;
            game.deck.placeItem(game.board.grid, 5, 18, 8);
            game.saveGame(players);
            record(saved);
            // resetTurn runs between save and load, so equal records need loadGame to restore what
            // resetTurn changed.
            game.resetTurn(players);
            game.loadGame(players);
            record(loaded);
            players[1].setBalance(50000);
            players[1].pay(0);
        });
        for (int part = 0; part < 7; part++)
            assertArrayEquals("part " + part, saved[part], loaded[part]);
        assertEquals(3, game.board.getPriceLevel());
        assertTrue(game.deck.isUnitAt(18, 8));
    }

    void record(int[][] parts) {
        for (int seat = 0; seat < 4; seat++)
            parts[seat] = players[seat].saveState();
        parts[4] = game.market.serialize();
        parts[5] = game.deck.serialize();
        parts[6] = game.board.saveState();
    }
}
