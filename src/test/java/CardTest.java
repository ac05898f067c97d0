/*
 * Plays each card from the person's hand through the keys and checks what it does to the board,
 * the cash and the hands. Every test starts from the fixture's fresh board with seat 0 on turn at
 * (16,8). play puts exactly one card in the hand and plays it. Tests that need another seat's cash
 * or cards, or a plot in a given state, set these on the UI thread first, because the game reads
 * and writes its state there.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 5, and the card effects: cards from the hand menu, the idle menu's second entry. */
public class CardTest extends GameFixture {
    @Before
    public void personOnTurn() {
        // Column 16, row 8, facing 1; the plot and target tests below count on this cell.
        Emu.personAt(16, 8, 1);
    }

    /** Opens the hand menu holding just this card, and plays it. */
    void play(int card) {
        // The card is added on the UI thread, so no frame reads the hand while it changes.
        Emu.onUi(() -> players[0].enqueue(card));
        // RIGHT moves the idle menu to its second entry and FIRE opens the hand menu; the assert
        // stops the test here if the menu did not open.
        Emu.key(Emu.RIGHT, Emu.FIRE);
        assertEquals(GameScreen.PHASE_HAND_MENU, game.phase);
        // With a single card in hand the menu's cursor is on it, so FIRE plays it.
        Emu.key(Emu.FIRE);
    }

    @Test
    public void withNoCardsTheHandMenuSaysSo() {
        Emu.key(Emu.RIGHT, Emu.FIRE);
        assertEquals(GameScreen.PHASE_NO_CARD, game.phase);
        // The no-card notice closes by itself after its frames.
        Emu.waitFor("the idle menu", () -> game.phase == GameScreen.PHASE_IDLE);
    }

    @Test
    public void aCardThatCannotBeUsedHereGoesBackToTheHandAndTheBackKeyClosesIt() {
        play(3);
        // Card 3 cannot be used from (16,8): the notice goes back to the hand menu by itself and
        // the card is not spent.
        assertEquals(GameScreen.PHASE_CANNOT_USE, game.phase);
        Emu.waitFor("the hand menu", () -> game.phase == GameScreen.PHASE_HAND_MENU);
        assertEquals(1, players[0].getQueueSize());
        Emu.key(Emu.BACK);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
        // Closing the hand menu leaves the idle cursor on the entry that opened it.
        assertEquals(1, game.cursor);
    }

    @Test
    public void theFrameCardAimedAtAPlayerSendsItToPrison() {
        play(0);
        assertEquals(GameScreen.PHASE_TARGET_SELECT, game.phase);
        // RIGHT picks the next player, and FIRE confirms it and starts the drive.
        Emu.key(Emu.RIGHT, Emu.FIRE);
        assertEquals(GameScreen.PHASE_PRISON_DRIVE, game.phase);
        Emu.waitFor("the drive to prison", () -> players[1].prisonDays == 3);
        // The prison cell, where the drive leaves the player with three days to serve.
        assertEquals(33, players[1].gridX);
        assertEquals(23, players[1].gridY);
        assertEquals(0, players[0].getQueueSize());
    }

    @Test
    public void theBlameCardDrivesTheNearbyPlayerToHospitalAndTheTurnGoesOn() {
        Emu.onUi(() -> {
            game.actionCode = 15; // the news that would send the person to hospital
            game.actorIndex = 1;
            // Starts the result directly, as if the news had been drawn; seat 1 is the actor, so
            // seat 1 goes to hospital and the person does not.
            game.startAction(players, GameScreen.PHASE_CARD_RESULT, 0, 14);
        });
        Emu.waitFor("the drive to hospital", () -> players[1].hospitalDays == 3);
        assertEquals(GameScreen.PHASE_EVENT_RESULT, game.phase);
        // busy clears when the turn moves on after the result.
        Emu.waitFor("the turn back", () -> !game.busy);
        assertEquals(0, players[0].hospitalDays);
    }

    @Test
    public void cardsAimedAtAPlayerAverageTaxAndRob() {
        Emu.onUi(() -> players[1].setBalance(30000));
        play(7);
        // Card 7 averages the two balances: 50000 and 30000 give 40000 each.
        Emu.key(Emu.RIGHT, Emu.FIRE);
        assertEquals(40000, Emu.cash(0));
        assertEquals(40000, Emu.cash(1));

        // The turn is reset before each card, because the last card's result left the game outside
        // the idle phase.
        Emu.personAt(16, 8, 1);
        play(9);
        Emu.key(Emu.RIGHT, Emu.FIRE);
        // Card 9 takes a fifth of the target's cash: 40000 less 8000 is 32000.
        assertEquals(32000, Emu.cash(1));

        Emu.personAt(16, 8, 1);
        // The target holds card 11, so the robbery has a card to take.
        Emu.onUi(() -> players[1].enqueue(11));
        play(15);
        Emu.key(Emu.RIGHT, Emu.FIRE);
        assertEquals(0, players[1].getQueueSize());
        // Card 15 moves the target's card into the person's hand.
        assertTrue(players[0].containsQueued(11));
    }

    @Test
    public void theRemoteDiceWalkTheFaceChosen() {
        play(19);
        assertEquals(GameScreen.PHASE_TARGET_SELECT, game.phase);
        // Each RIGHT changes the face picked; here the walk from column 16 ends four cells on, at
        // column 20.
        Emu.key(Emu.RIGHT, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        assertEquals(GameScreen.PHASE_IDLE, game.phase);
        Emu.waitFor("the walk", () -> game.phase == GameScreen.PHASE_CARD_GAIN);
        assertEquals(20, players[0].gridX);
    }

    @Test
    public void aMineIsPlacedOnTheRoadCellChosen() {
        play(20);
        assertEquals(GameScreen.PHASE_TARGET_SELECT, game.phase);
        Emu.key(Emu.FIRE); // the person's own cell is taken
        assertEquals(GameScreen.PHASE_TARGET_SELECT, game.phase);
        Emu.key(Emu.UP, Emu.FIRE); // grass beside the road
        assertEquals(GameScreen.PHASE_TARGET_SELECT, game.phase);
        // Back down to the road row and one cell right, to (17,8), the first cell that takes the
        // mine; the card is spent only then.
        Emu.key(Emu.DOWN, Emu.RIGHT, Emu.FIRE);
        assertTrue(game.deck.isUnitAt(17, 8));
        assertEquals(0, players[0].getQueueSize());
        assertEquals(GameScreen.PHASE_EVENT_RESULT, game.phase);
    }

    @Test
    public void cardsOnAPlotChangeItsCity() {
        // Read against the table: card 2 lowers the high nibble of the plot stood on only, cards 4
        // and 5 raise or lower it on both owned plots but not on free plot 2, card 8 clears it,
        // card 16 adds 0x8700 to all three plots and card 17 leaves 0x700 on all three.
        int[][] cases = { // card, plots 0..2 before, plots 0..2 after
                { 2, 0x33, 0x12, 0, 0x23, 0x12, 0 }, { 4, 0x33, 0x12, 0x50, 0x43, 0x22, 0x50 },
                { 5, 0x33, 0x12, 0, 0x23, 0x02, 0 }, { 8, 0x33, 0x12, 0, 0x03, 0x12, 0 },
                { 16, 0x33, 0x712, 0, 0x8733, 0x8712, 0x8700 }, { 17, 0x33, 0x8712, 0, 0x733, 0x712, 0x700 } };
        for (int[] c : cases) {
            // (17,8) is the cell of plot 0; the turn is reset for each case because every card
            // leaves a result on screen.
            Emu.personAt(17, 8, 1);
            Emu.onUi(() -> {
                for (int i = 0; i < 3; i++)
                    game.board.board[i] = c[1 + i];
            });
            play(c[0]);
            for (int i = 0; i < 3; i++)
                assertEquals("card " + c[0] + " plot " + i, c[4 + i], game.board.board[i]);
            // Each case spends its one card.
            assertEquals(0, players[0].getQueueSize());
        }
    }

    @Test
    public void theBuyCardTakesAnotherPlayersPlotAtItsPrice() {
        Emu.personAt(17, 8, 1);
        Emu.onUi(() -> {
            game.board.board[0] = 0x13;
            // Seat 2 gets a property on record, so its count can drop by one when the plot is
            // taken.
            players[2].addProperty();
        });
        int owned = players[2].propertyCount;
        play(18);
        // The low nibble, the owner's seat plus one, changes from seat 2 to seat 0.
        assertEquals(0x11, game.board.board[0]);
        // The person pays the plot's price, 1000 at level 1.
        assertEquals(49000, Emu.cash(0));
        assertEquals(owned - 1, players[2].propertyCount);
    }
}
