/*
 * Exercises the share market on its own, using heroes built without graphics, so no emulator runs.
 * A market from market() has both prices at 500. setTrend moves one price by 30 percent at once,
 * and settleRound then moves each price at random by up to 10 percent, takes shares back from
 * fallen players and clears the trends. The loops repeat each random case 200 times so that both
 * directions of the random step come up.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules of the two companies' shares: price moves, the round's settlement and the chairman. */
public class EconomyTest {
    static Hero[] fourPlayers() {
        // Four seats, matching the board's four players.
        Hero[] heroes = new Hero[4];
        for (int i = 0; i < 4; i++)
            heroes[i] = new Hero(null);
        return heroes;
    }

    static Economy market() {
        Economy market = new Economy();
        market.setDefaults();
        return market;
    }

    @Test
    public void trendCardsMoveAPriceThirtyPercentAndTheRoundDoesNotMoveItFurtherThatWay() {
        for (int i = 0; i < 200; i++) {
            Economy market = market();
            // Trend 0 raises company 0's price from 500 to 650, and trend 1 lowers company 1's
            // price to 350.
            market.setTrend(0, 0);
            market.setTrend(1, 1);
            assertEquals(650, market.getStake(0));
            assertEquals(350, market.getStake(1));
            market.settleRound(fourPlayers());
            // 650 less 10 percent gives a floor of 585, and the price cannot rise past 650 in the
            // same round.
            assertTrue(market.getStake(0) <= 650 && market.getStake(0) >= 650 * 90 / 100);
            assertTrue(market.getStake(1) >= 350 && market.getStake(1) <= 350 * 110 / 100);
            // The settlement clears the trend.
            assertEquals(0, market.trend0);
            assertEquals(market.getStake(0) + market.getStake(1), market.getTotal());
        }
    }

    @Test
    public void aRoundMovesPricesAtMostTenPercentOnlyDownAboveAThousandAndOnlyUpBelowOneHundredFifty() {
        for (int i = 0; i < 200; i++) {
            Economy market = market();
            // The prices are set straight in the fields, one above 1000 and one below 150.
            market.stake0 = 1200;
            market.stake1 = 100;
            market.settleRound(fourPlayers());
            assertTrue(market.getStake(0) < 1200 && market.getStake(0) >= 1080);
            assertTrue(market.getStake(1) > 100 && market.getStake(1) <= 110);
            market = market();
            market.settleRound(fourPlayers());
            // A round always moves a middle price; 500 plus or minus 10 percent is 450..550.
            assertNotEquals(500, market.getStake(0));
            assertTrue(market.getStake(0) >= 450 && market.getStake(0) <= 550);
        }
    }

    @Test
    public void theRoundGivesTheSharesOfAFallenPlayerBackToTheCompany() {
        Economy market = market();
        Hero[] heroes = fourPlayers();
        heroes[2].buyShares(0, 3, 500);
        // The company's count drops by the 3 lots sold, so the settlement has to give them back.
        market.deductCash(0, 3);
        // Leaders are stored as seat plus one, so 3 is heroes[2].
        market.leader0 = 3;
        heroes[2].markBankrupt();
        market.settleRound(heroes);
        // The company's count reads 20 once the 3 lots come back.
        assertEquals(20, market.getCash(0));
        assertEquals(0, heroes[2].getShares(0));
        assertEquals(0, market.getLeader(0));
    }

    @Test
    public void theChairmanIsTheSeatWithTheMostSharesAndKeepsATie() {
        Economy market = market();
        Hero[] heroes = fourPlayers();
        // With no holder the leader stays 0, and updateLeader returns false for no change.
        assertFalse("nobody holds shares", market.updateLeader(0, heroes));
        assertEquals(0, market.getLeader(0));
        heroes[1].buyShares(0, 2, 500);
        assertTrue(market.updateLeader(0, heroes));
        assertEquals(2, market.getLeader(0));
        heroes[0].buyShares(0, 2, 500);
        // A tie keeps the first holder: heroes[0] with 2 lots does not unseat heroes[1].
        assertFalse(market.updateLeader(0, heroes));
        assertEquals(2, market.getLeader(0));
        heroes[3].buyShares(0, 3, 500);
        assertTrue(market.updateLeader(0, heroes));
        assertEquals(4, market.getLeader(0));
        heroes[3].buyShares(1, 1, 500);
        assertTrue(market.updateLeader(1, heroes));
        // Each company keeps its own leader.
        assertEquals(4, market.getLeader(1));
    }

    @Test
    public void sharesCostTheirPriceTimesFiveTimesTheLots() {
        Economy market = market();
        // 500 times 5 times 2 lots is 5000.
        assertEquals(5000, market.shareValue(0, 2));
        market.setTrend(1, 0);
        // 650 times 5 times 3 lots is 9750.
        assertEquals(650 * 5 * 3, market.shareValue(1, 3));
    }
}
