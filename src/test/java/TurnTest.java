/*
 * Plays single turns of the person with keys and Emu.roll, then checks position, phase, cash and
 * board entries; GameFixture supplies game and players. Board entries and units are planted with
 * Emu.onUi before the roll, and phases that advance without a key are awaited with Emu.waitFor.
 * Each test starts with the person on (16, 8), so a roll of 1 lands on plot 0 and a roll of 2 on
 * plot 1.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Job 4: the person's turn from the idle menu, the roll, the walk and each kind of landing. City 0
 * has its plots (entries 0..2) above the road cells (17..19, 8); (16, 8) is plain road before them.
 */
public class TurnTest extends GameFixture {
    Hero person;

    @Before
    public void personBeforeCityZero() {
        person = players[0];
        Emu.personAt(16, 8, 1);
    }

    @Test
    public void theRollWalksAlongTheRoadAndAFreePlotIsBoughtWithYes() {
        int owned = person.propertyCount;
        Emu.roll(2);
        assertEquals(18, person.gridX);
        assertEquals(8, person.gridY);
        assertEquals(GameScreen.PHASE_BUY_PLOT, game.phase);
        assertEquals(1000, game.price); // price step 2 x 500 x level 1
        Emu.key(Emu.FIRE);
        assertEquals(49000, Emu.cash(0));
        assertEquals(owned + 1, person.propertyCount);
        // The bought plot's low digit becomes 1, the person's mark; the same 1 makes plot 0 the
        // person's own in the renovation test.
        assertEquals(1, game.board.board[1] & 0xf);
        assertEquals(Hero.stateWaiting, person.getState());
    }

    @Test
    public void noDeclinesThePlot() {
        Emu.roll(1);
        // RIGHT moves the choice to No before FIRE confirms it.
        Emu.key(Emu.RIGHT, Emu.FIRE);
        assertEquals(50000, Emu.cash(0));
        assertEquals(0, game.board.board[0]);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
    }

    @Test
    public void aPlotOfAnotherPlayerCostsRentPaidToItsOwner() {
        // Entry 3 makes plot 0 another seat's. The 200 rent then goes to seat 2 without a key, so
        // the test waits for idle.
        Emu.onUi(() -> game.board.board[0] = 3);
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_RENT, game.phase);
        Emu.waitFor("the rent", () -> game.phase == GameScreen.PHASE_IDLE);
        assertEquals(50000 - 200, Emu.cash(0));
        assertEquals(50000 + 200, Emu.cash(2));
    }

    @Test
    public void theOwnPlotIsRenovatedForAHundredTimesTheLevel() {
        Emu.onUi(() -> game.board.board[0] = 1);
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_RENOVATE, game.phase);
        Emu.key(Emu.FIRE);
        assertEquals(50000 - 100, Emu.cash(0));
        // Renovating at level 1 costs 100 and turns the entry 1 into 0x11.
        assertEquals(0x11, game.board.board[0]);
    }

    @Test
    public void aLandmarkIsBoughtForTenThousandTimesTheLevel() {
        // From (32, 8) a roll of 1 reaches the landmark at board entry 55. It costs 10000 at level
        // 1, and an info message follows.
        Emu.personAt(32, 8, 1);
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_BUY_BUILDING, game.phase);
        Emu.key(Emu.FIRE);
        assertEquals(40000, Emu.cash(0));
        assertEquals(1, game.board.board[55]);
        assertEquals(GameScreen.PHASE_INFO_MESSAGE, game.phase);
    }

    @Test
    public void theWaterCompanySellsSharesBuysThemBackAndMakesAChairman() {
        Emu.onUi(() -> game.market.setDefaults());
        Emu.personAt(21, 21, 0);
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_STOCK_TRADE, game.phase);
        // At 2500 a lot, two lots cost 5000 and take the company's stock from 20 to 18. The sale
        // back below at the same price returns both to 50000 and 20.
        Emu.key(Emu.FIRE); // the two lots proposed
        assertEquals(50000 - 5000, Emu.cash(0));
        assertEquals(2, person.getShares(0));
        assertEquals(18, game.market.getCash(0));
        assertEquals(1, game.market.getLeader(0));
        assertEquals(GameScreen.PHASE_BECOME_CHAIRMAN, game.phase);

        Emu.personAt(21, 21, 0);
        Emu.roll(1);
        Emu.key(Emu.RIGHT, Emu.FIRE); // sell all that is held
        assertEquals(0, person.getShares(0));
        assertEquals(50000, Emu.cash(0));
        assertEquals(20, game.market.getCash(0));
    }

    @Test
    public void theChairmanOfAnotherSeatTakesAFeeBeforeTheTrade() {
        Emu.onUi(() -> {
            game.market.setDefaults();
            // leader0 = 3 makes seat 2 the chairman, so 1000 moves from seat 0 to seat 2, and then
            // the trade opens by itself.
            game.market.leader0 = 3;
        });
        Emu.personAt(21, 21, 0);
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_PAY_FEE, game.phase);
        assertEquals(49000, Emu.cash(0));
        assertEquals(51000, Emu.cash(2));
        Emu.waitFor("the trade", () -> game.phase == GameScreen.PHASE_STOCK_TRADE);
    }

    @Test
    public void newsAndCardCellsAct() {
        Emu.personAt(12, 14, 1);
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_MARKET_EVENT, game.phase);
        // The news code is only required to fall in 0..26.
        assertTrue(game.actionCode >= 0 && game.actionCode <= 26);

        Emu.personAt(19, 8, 1);
        int cards = person.getQueueSize();
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_CARD_GAIN, game.phase);
        assertEquals(cards + 1, person.getQueueSize());
    }

    @Test
    public void aMineAtTheEndOfTheWalkSendsThePersonToHospital() {
        // Unit 2 sits on (17, 8), where a roll of 1 ends. The person must then reach (15, 20) with
        // 3 hospital days, and the unit must be gone.
        Emu.onUi(() -> game.deck.placeItem(game.board.grid, 2, 17, 8));
        Emu.roll(1);
        Emu.waitFor("the drive to hospital", () -> person.hospitalDays == 3);
        assertEquals(15, person.gridX);
        assertEquals(20, person.gridY);
        assertFalse(game.deck.isUnitAt(17, 8));
    }

    @Test
    public void aTurnInHospitalPassesWithoutARoll() {
        Emu.onUi(() -> {
            person.setTimer(0, 2);
            person.state = Hero.stateBlocked;
        });
        // With a hospital timer and the blocked state, FIRE passes the turn to seat 1 without
        // moving the person, and the days still read 2 at that point.
        Emu.key(Emu.FIRE);
        Emu.waitFor("the next seat's turn", () -> game.board.getCurrentPlayer() == 1);
        assertEquals(16, person.gridX);
        assertEquals(2, person.hospitalDays);
    }

    @Test
    public void theGodOfWealthAtTheEndOfTheWalkGivesACardAndMoney() {
        // Unit 0 at the end of the walk gives god 1, at least 1000 cash and one card, and then the
        // normal landing on plot 0 follows.
        Emu.onUi(() -> game.deck.placeItem(game.board.grid, 0, 17, 8));
        int cards = person.getQueueSize();
        Emu.roll(1);
        assertEquals(GameScreen.PHASE_GOD_EVENT, game.phase);
        assertEquals(1, person.getGod());
        Emu.waitFor("the gift", () -> game.phase == GameScreen.PHASE_EVENT_RESULT);
        assertTrue(Emu.cash(0) >= 51000);
        assertEquals(cards + 1, person.getQueueSize());
        Emu.waitFor("the landing", () -> game.phase == GameScreen.PHASE_BUY_PLOT);
    }

    @Test
    public void aRoadblockStopsTheWalkWhereItStands() {
        Emu.onUi(() -> game.deck.placeItem(game.board.grid, 4, 18, 8));
        // A roll of 3 would end at (19, 8). Unit 4 on (18, 8) stops the walk there and is removed,
        // and the landing is on plot 1.
        Emu.roll(3);
        assertEquals(18, person.gridX);
        assertFalse(game.deck.isUnitAt(18, 8));
        Emu.waitFor("the landing", () -> game.phase == GameScreen.PHASE_BUY_PLOT);
        assertEquals(1, game.targetSlot);
    }
}
