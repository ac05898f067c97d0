/*
 * Checks the board against its data file, then drives a hero along the roads. The first test
 * compares every grid cell with the file's little-endian ints and then reads fields out of each
 * cell: bits 8 to 15 give 0 for the hospital and 1 for the prison, and a low byte of 6 marks a
 * plot whose index sits in the top byte. The second test builds a board of its own on the UI
 * thread and walks a hero from each start cell for thousands of frames. Both tests rely on the
 * game launched once in start.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The board data as GameBoard loads it from the class path, and walks on it. */
public class BoardTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.launch();
        Emu.newGame();
    }

    @Test
    public void theBoardHoldsTheFileWithOneHospitalOnePrisonAndEveryPlotPriced() throws Exception {
        GameBoard board = Emu.game().board;
        // DataInputStream reads big-endian, so each int is byte-reversed before the compare; 50 by
        // 50 cells take 10000 bytes.
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/map/map.dat"));
        for (int row = 0; row < 50; row++)
            for (int col = 0; col < 50; col++)
                assertEquals(Integer.reverseBytes(in.readInt()), board.grid[row][col]);
        // The file must end right after the grid, because read returns -1 only at the end of the
        // stream.
        assertEquals(-1, in.read());
        board.findHomeAndGoal();
        assertEquals(0, (board.grid[board.getHome(2)][board.getHome(1)] >> 8) & 0xff);
        assertEquals(1, (board.grid[board.getGoal(2)][board.getGoal(1)] >> 8) & 0xff);
        int hospitals = 0, prisons = 0;
        // One flag per plot index 0..53, so a plot missing from the grid fails the check below
        // under its own number.
        boolean[] plotOnBoard = new boolean[54];
        for (int[] row : board.grid)
            for (int cell : row) {
                hospitals += ((cell >> 8) & 0xff) == 0 ? 1 : 0;
                prisons += ((cell >> 8) & 0xff) == 1 ? 1 : 0;
                if ((cell & 0xff) == 6)
                    plotOnBoard[cell >>> 24] = true;
            }
        assertEquals(1, hospitals);
        assertEquals(1, prisons);
        for (int entry = 0; entry < 54; entry++) {
            assertTrue("plot " + entry, plotOnBoard[entry]);
            assertTrue("price of plot " + entry, board.prices[entry] > 0);
        }
    }

    @Test
    public void aHeroWalkedFromEachStartCellStaysOnTheRoads() {
        // Image and Graphics are made on the host's event thread, between the game's frames.
        Emu.onUi(() -> {
            Hero[] heroes = new Hero[4];
            GameBoard board = new GameBoard(Image.createImage(176, 204).getGraphics());
            // A manager with no units, so nothing on the road can stop the walk.
            UnitManager noUnits = new UnitManager(board.graphics);
            for (int seat = 0; seat < 4; seat++)
                heroes[seat] = new Hero(board.graphics);
            for (int[] start : GameFixture.STARTS) {
                heroes[0].setGridPos(start[0], start[1]);
                board.setCursor(start[0], start[1]);
                // Far more steps than 3000 frames can use, so the walk never ends inside the loop.
                board.setStepsLeft(1000000);
                for (int frame = 0; frame < 3000; frame++) {
                    // Each frame must return -1 while the walk goes on, and a cell that
                    // getTileType reports as -1 means the cursor has left the road.
                    assertEquals(-1, board.movePlayer(heroes, noUnits));
                    assertNotEquals("off the road at " + board.cursorCol + "," + board.cursorRow, -1,
                            board.getTileType(0));
                    // The cursor must stay at least two cells inside each edge of the 50-cell
                    // grid.
                    assertTrue(board.cursorCol >= 2 && board.cursorCol <= 47);
                    assertTrue(board.cursorRow >= 2 && board.cursorRow <= 47);
                }
            }
        });
    }
}
