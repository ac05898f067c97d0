/*
 * Tests Hero on its own, built with no graphics: debt, the hand of cards, the share records and
 * the round trip through the save record.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** A player's rules: going broke, the hand of cards, the share records and the save record. */
public class HeroTest {
    @Test
    public void onlyCashBelowZeroIsBankrupt() {
        Hero hero = new Hero(null);
        // Paying exactly the 50000 it starts with leaves 0, which is not yet debt.
        hero.pay(50000);
        assertFalse(hero.isInDebt());
        hero.pay(1);
        assertTrue(hero.isInDebt());
        hero.earn(1);
        // pay(0) after earn checks the balance again, now 0, so the debt is gone.
        hero.pay(0);
        assertFalse(hero.isInDebt());
    }

    @Test
    public void theHandHoldsFifteenCardsAndAFullHandDropsOneForANewCard() {
        Hero hero = new Hero(null);
        for (int card = 0; card < 15; card++)
            assertEquals(-1, hero.enqueue(card));
        // The sixteenth card goes in, and the return value is the dropped card, one of the first
        // fifteen.
        int dropped = hero.enqueue(22);
        assertTrue(dropped >= 0 && dropped < 15);
        assertEquals(15, hero.getQueueSize());
        assertFalse(hero.containsQueued(dropped));
        assertTrue(hero.containsQueued(22));
        hero.removeFromQueue(22);
        assertEquals(14, hero.getQueueSize());
        // After a removal the last slot reads -1, meaning empty.
        assertEquals(-1, hero.getQueued(14));
        hero.resetCards();
        assertEquals(-1, hero.dequeue());
    }

    @Test
    public void sharesKeepTheirWeightedMeanPriceUntilAllAreSold() {
        Hero hero = new Hero(null);
        hero.buyShares(0, 2, 300);
        hero.buyShares(0, 1, 600);
        assertEquals(3, hero.getShares(0));
        // (2 × 300 + 600) / 3 = 400.
        assertEquals(400, hero.getAverageCost(0));
        hero.sellShares(0, 1, 600);
        // Selling one lot at 600 leaves 1200 − 600 = 600 over two lots, so 300 each.
        assertEquals(300, hero.getAverageCost(0));
        hero.sellShares(0, 2, 500);
        // Selling every lot resets the mean to 0.
        assertEquals(0, hero.getAverageCost(0));
        hero.buyShares(1, 1, 100);
        hero.resetStocks();
        assertEquals(0, hero.getShares(1));
    }

    @Test
    public void theSaveRecordRestoresAPlayer() {
        Hero hero = new Hero(null);
        hero.setCharacterId(3);
        hero.setGridPos(27, 31);
        // Paying 173456 from 50000 leaves -123456.
        hero.pay(123456 + 50000);
        hero.enqueue(19);
        hero.enqueue(4);
        hero.buyShares(1, 2, 1234);
        hero.setTimer(1, 3);
        hero.enableAi();
        int[] record = new int[72];
        // The record goes into the second 36-int slot of a 72-int array, the slot that loadState
        // reads when given index 1.
        System.arraycopy(hero.saveState(), 0, record, 36, 36);
        Hero back = new Hero(null);
        back.loadState(record, 1);
        assertEquals(-123456, back.getBalance());
        // A loaded hero keeps its debt and its computer control, and comes back hidden.
        assertTrue(back.isInDebt() && back.isAi() && !back.visible);
        assertEquals(3, back.getCharacterId());
        assertEquals(27, back.gridX);
        assertEquals(31, back.gridY);
        assertEquals(2, back.getQueueSize());
        assertEquals(4, back.getQueued(1));
        assertEquals(1234, back.getAverageCost(1));
        // The timer set for side 1 comes back as the blocking side.
        assertEquals(1, back.getBlockingSide());
    }
}
