/*
 * Runs the main game screen of a four-seat property board game: it draws each frame and moves the
 * turn through a chain of numbered phases. runFrame is the per-frame entry point. It lets computer
 * seats play cards and roll, takes the next event from the GameBoard and passes it to handleEvent
 * and resolveLanding, and calls drawPhase while busy is set. startAction enters a phase and builds
 * its notice, applying money or board changes at once for computer seats; drawPhase shows the
 * phase and, usually after 555 ms, starts the next phase or returns to PHASE_IDLE. Keys reach
 * routeInput, which picks a handler by phase, and all steps share the phase, cursor, target, price
 * and flag fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 定义了主界面中绘图的UI部分程序
class GameScreen {
    /**
     * Phase codes.
     */
    static final int PHASE_IDLE = 1;
    static final int PHASE_BUY_PLOT = 2;
    static final int PHASE_BUY_BUILDING = 3;
    static final int PHASE_SHORT_MESSAGE = 4;
    static final int PHASE_INFO_MESSAGE = 5;
    static final int PHASE_PAY_FEE = 6;
    static final int PHASE_STOCK_TRADE = 7;
    static final int PHASE_STOCK_BUY = 8;
    static final int PHASE_STOCK_SELL = 9;
    static final int PHASE_BECOME_CHAIRMAN = 10;
    static final int PHASE_RENOVATE = 20;
    static final int PHASE_RENT = 30;
    static final int PHASE_BANKRUPT = 40;
    static final int PHASE_LOSS_SHOW = 50;
    static final int PHASE_WIN_SHOW = 60;
    static final int PHASE_GOD_EVENT = 70;
    static final int PHASE_GOD_RESULT = 80;
    static final int PHASE_MARKET_EVENT = 90;
    static final int PHASE_HOSPITAL_DRIVE = 110;
    static final int PHASE_PRISON_DRIVE = 220;
    static final int PHASE_BLAST = 330;
    static final int PHASE_CARD_GAIN = 440;
    static final int PHASE_FOG = 550;
    static final int PHASE_RENT_SHOW = 660;
    static final int PHASE_NO_CARD = 770;
    static final int PHASE_HAND_MENU = 880;
    static final int PHASE_CANNOT_USE = 990;
    static final int PHASE_TARGET_SELECT = 1110;
    static final int PHASE_USE_CARD_SHOW = 2220;
    static final int PHASE_CARD_RESULT = 3330;
    static final int PHASE_EVENT_RESULT = 4440;
    static final int PHASE_RANKING = 5550;
    static final int PHASE_SAVE_ASK = 6660;
    static final int PHASE_LOAD_ASK = 7770;
    static final int PHASE_NO_SAVE = 8880;
    static final int PHASE_VIEW_MENU = 9990;
    static final int PHASE_STOCK_INFO = 6661;
    static final int PHASE_BROWSE_MAP = 6662;
    static final int FLAG_ON = 1;
    static final int FLAG_SET = 1;
    static final int STEP_ONE = 1;
    static final int FLAG_ACTIVE = 1;
    static final int UNIT_ONE = 1;
    static final int UNIT_STEP = 1;
    static final int NONE = 0;
    static final int INDEX_ONE = 1;
    static final int COUNT_ONE = 1;
    static final int LEVEL_ONE = 1;
    static final int COLOR_WHITE = 0xffffff;
    static final int SPEED_ONE = 1;
    static final int KIND_ONE = 1;

    /**
     * Holds one of the PHASE_ codes. drawPhase, routeInput and handleCancel all switch on it, and
     * most paths end by setting it back to PHASE_IDLE. The hand menu, target selection and the
     * view-menu screens are entered by assigning it directly, without startAction, so those
     * entries keep the previous startTime and message.
     */
    int phase;
    /**
     * While true, runFrame calls drawPhase every frame. startAction sets it, and each phase clears
     * it when the turn goes back to the menu. A phase whose busy flag has been cleared is no
     * longer drawn or advanced by runFrame, even if phase still names it.
     */
    boolean busy;
    /**
     * now is refreshed by drawPhase each frame, and startTime is stamped by startAction. When the
     * difference reaches 555 ms, a timed notice ends and chains on, so every chained startAction
     * restarts that timer.
     */
    long now;
    long startTime;
    /**
     * Event code chosen by rollEvent, which indexes eventTexts (0..26). The value 255 marks a chain
     * started by a character reaction. While it is 255, PHASE_HOSPITAL_DRIVE skips the card 6 check and
     * reactions 2 and 3 skip the card 14 check.
     */
    int actionCode;
    /**
     * Meaning depends on the phase. It is a board entry for buying, renovating and rent, and a
     * company index 0 or 1 in the stock phases. It is a seat index for car drives and
     * PHASE_BANKRUPT, and a character index in PHASE_EVENT_RESULT.
     */
    int targetSlot;
    /**
     * Holds a different value in each phase: a purchase, renovation or rent amount; the stake on
     * entry to PHASE_STOCK_TRADE; the card kind in PHASE_CARD_RESULT; the reaction index into a
     * dialogueLines row in PHASE_EVENT_RESULT. In PHASE_USE_CARD_SHOW it is either a rent above
     * 3000 or the marker 1 (hospital drive) or 2 (prison drive). Those markers never clash with
     * rents, because rents reach that phase only when they are over 3000.
     */
    int price;
    /**
     * Text of the current notice. startAction sets it for each phase. rollEvent may first put a
     * city name in it, which the market-event text is then appended to.
     */
    String message;
    String subtitle;
    String caption;
    /**
     * Selection index whose range depends on the phase: 0 or 1 on yes/no prompts, where 0 carries
     * out the offer; 0..4 on the idle menu; 0..1 on the view menu; 0..5 over the dice faces of
     * card 19; and the buy (0) or sell (1) side in PHASE_STOCK_TRADE. handleCancel and
     * handleConfirmKey leave it on the menu entry that opened the closed screen.
     */
    int cursor;
    /**
     * Animation counter, reset to 0 by startAction. The car drives add 12 px per frame and the
     * loser sprite adds 4 px per frame.
     */
    int frame;
    /**
     * Set by resolveLanding and handleEvent, so phases reached from a landing or move event know
     * to call startWait on the current player when they end. It is cleared at that point. Card and
     * reaction chains test it before handing the turn back.
     */
    boolean returnToMenu;
    /**
     * Number of 500-share lots chosen in PHASE_STOCK_TRADE. The screen multiplies it by 500 when
     * showing it, and the notices receive lots times 500 as their amount.
     */
    int shares;
    /**
     * canBuy and canSell mark the buy or sell side of the stock screen. LEFT sets canBuy, RIGHT
     * sets canSell, and FIRE acts on whichever is set. The button frames in drawPhase also read
     * them.
     */
    boolean canSell;
    boolean canBuy;
    /**
     * Index into the current player's card queue that is highlighted in PHASE_HAND_MENU.
     * handleActionKey moves it, and FIRE plays the card at that index.
     */
    int menuIndex;
    /**
     * While true, runFrame leaves the board cursor where a phase put it (a card target, a broke
     * seat, a deck unit, or the browsed map) instead of snapping it back to the current player.
     * Some chains also use it to tell a drive or blast started by a card or reaction from one
     * started by a landing.
     */
    boolean awaitingReply;
    /**
     * Marks the chain that handleEvent starts for character 0 on event code 2. PHASE_GOD_RESULT
     * and PHASE_FOG read it to choose their follow-up, and the closing reaction 28 clears it.
     */
    boolean fromPoor;
    /**
     * Once set, runFrame returns true. The win and loss screens set it after their 555 ms, and
     * handleCancel sets it for computer seats and for phases that have no other cancel meaning.
     */
    boolean finished;
    /**
     * Progress from 0 to 8 through the key sequence watched by trackCombo. It is reset to 0
     * whenever the sequence completes.
     */
    int combo;
    /**
     * Card type being played. It comes from the queue in handleActionKey, or is set directly to 3
     * or 14 by the rent and reaction paths. drawTargets, handleMapKey, handleConfirmKey and
     * handleCancel all switch on it.
     */
    int cardKind;
    /**
     * targetCol and targetRow form the board cell aimed at by a card. They are also written
     * whenever the board cursor is moved to a seat, a broke player or a deck unit, and then passed
     * to setCursor.
     */
    int targetCol;
    int targetRow;
    /**
     * Supplies card types through rollCardType and releaseCardType, and holds the board units and
     * placed items that the blast, fog and god steps show or remove. createPanels creates it.
     */
    UnitManager deck;
    /**
     * Board model. board holds one int per plot or building: the owner as seat + 1 in the low 4
     * bits, the house level in bits 4..7, and a price mark in bits 8..15 that scales costs. grid
     * holds the map cells, and the model also reports the current player and tileSlot.
     */
    GameBoard board;
    /**
     * Stock market for companies 0 and 1. It tracks free lots (getCash), price (getStake),
     * chairman as seat + 1 with 0 for none (getLeader), and trend (setTrend).
     */
    Economy market;
    /**
     * imgYesNo is a horizontal strip of 19 x 15 frames. Frames 0..3 form the yes/no pair of the
     * prompts and frames 4..7 the buy/sell pair of the stock screen, all drawn through
     * drawClipped.
     */
    Image imgYesNo;
    Image imgUpDown;
    Image imgCarA;
    Image imgCarB;
    Image imgDice;
    Image imgHead;
    Image imgFace;
    /**
     * drawTargets draws index 1 when the current aim satisfies the card's test and index 0
     * otherwise, including while a seat card still points at the player's own seat.
     */
    Image[] fingerImages = new Image[2];
    Image imgWinner;
    Image imgLoser;
    Image imgMenu;
    /**
     * Index 0 holds the four 16 x 16 corner frames used by drawFrame; index 1 is drawn whole in
     * the centre of that frame.
     */
    Image[] borderImages = new Image[2];
    String blank = "";

    /**
     * Canvas graphics shared by every draw helper here. The same object is handed to GameBoard and
     * UnitManager when they are created, so all parts draw to one surface.
     */
    Graphics graphics = null;
    Image unusedImage;
    int unusedA;
    int unusedB;
    int unusedC;
    int unusedD;
    /**
     * Dice value from randomInt(6) + 1 for a computer player. diceRolled stops
     * runFrame from drawing it again every frame until handleAction reports an event.
     */
    int diceValue = 1;
    boolean diceRolled = false;
    /**
     * Seat index 0..3 of the card target or of the player being handled. In PHASE_BLAST the
     * values 5 and 6 stand for deck units 0 and 1.
     */
    int actorIndex;
    /**
     * Full-screen box shared by PHASE_STOCK_TRADE and drawRanking. Each of them sets its own title
     * on every draw, so the two never show each other's heading.
     */
    MessageBox stockBox;
    /**
     * Holds 18 cities. A plot's board index divided by 3 selects its city, so board entries 0..53
     * come in groups of three plots per city, e.g. plot 7 is in city 2.
     */
    private static final String[] cityNames = new String[] { "\u54c8\u5c14\u6ee8", "\u6c88\u9633", "\u5317\u4eac", "\u5170\u5dde", "\u897f\u5b89",
            "\u5929\u6d25", "\u5357\u4eac", "\u4e0a\u6d77", "\u957f\u6c99", "\u6210\u90fd", "\u5927\u7406", "\u62c9\u8428", "\u6606\u660e",
            "\u676d\u5dde", "\u798f\u5dde", "\u5e7f\u5dde", "\u9999\u6e2f", "\u53f0\u5317" };
    /**
     * Indexed by card type 0..22. cardDescs is parallel to it and supplies the text wrapped under
     * the hand menu for the highlighted card.
     */
    private static final String[] cardNames = new String[] { "\u9677\u5bb3\u5361", "\u8f6c\u5411\u5361", "\u62c6\u9664\u5361",
            "\u514d\u8d39\u5361", "\u5929\u4f7f\u5361", "\u6076\u9b54\u5361", "\u514d\u7f6a\u5361", "\u5747\u5bcc\u5361", "\u602a\u517d\u5361",
            "\u67e5\u7a0e\u5361", "\u7ea2\u5361", "\u9ed1\u5361", "\u505c\u7559\u5361", "\u6362\u5730\u5361", "\u5ac1\u7978\u5361",
            "\u62a2\u593a\u5361", "\u6da8\u4ef7\u5361", "\u964d\u4ef7\u5361", "\u8d2d\u5730\u5361", "\u6447\u63a7\u5361", "\u5730\u96f7\u5361",
            "\u72d7\u72d7\u5361", "\u8def\u969c\u5361" };
    private static final String[] cardDescs = new String[] {
            "\u65e9\u5c31\u770b\u4f60\u4e0d\u987a\u773c\u4e86\uff01\uff01",
            "\u6362\u4e2a\u65b9\u5411\uff0c\u6362\u4e2a\u65b9\u5411\uff01",
            "\u62c6\u5c4b\u4e86\uff5e",
            "\u54fc\uff01\u5c31\u4e0d\u7ed9\u4f60\uff01",
            "\u53ef\u4ee5\u76d6\u6574\u6761\u8857\u7684\u623f\u5b50\u54e6\uff01",
            "\u6211\u8981\u628a\u8fd9\u6761\u8857\u7684\u623f\u5b50\u90fd\u62c6\u4e86\uff01",
            "\u60f3\u9677\u5bb3\u6211\uff1f\u6ca1\u90a3\u4e48\u5bb9\u6613\uff01\uff01",
            "\u6211\u4eec\u63d0\u524d\u5b9e\u73b0\u5171\u4ea7\u4e3b\u4e49\u5427\uff01",
            "\u5927\u62c6\u8fc1\u4e86\uff01",
            "\u8981\u4f9d\u6cd5\u7eb3\u7a0e\uff01",
            "\u6211\u559c\u6b22\u725b\u5e02\uff01",
            "\u6211\u559c\u6b22\u718a\u5e02\uff01",
            "\u6211\u8fd8\u4e0d\u60f3\u8d70\uff01",
            "\u6211\u770b\u4e2d\u8fd9\u5757\u5730\u4e86\uff0c\u6362\u4e00\u4e0b\u5982\u4f55\uff1f",
            "\u60f3\u5751\u6211\uff1f\u6ca1\u95e8\uff01",
            "\u6211\u62a2\uff01",
            "\u4e70\u8def\u94b1\u6da8\u4ef7\u55bd\uff01",
            "\u4e70\u8def\u94b1\u964d\u4ef7\u55bd\uff01",
            "\u8fd9\u5757\u5730\u6211\u8981\u5b9a\u4e86\uff01",
            "\u7ec8\u4e8e\u53ef\u4ee5\u53bb\u60f3\u53bb\u7684\u5730\u65b9\u4e86",
            "\u6ce8\u610f\uff0c\u5730\u96f7\u53ef\u4e0d\u8ba4\u4e3b\u4eba\u54e6\u3002",
            "\u5c0f\u5fc3\u4e0d\u8981\u88ab\u81ea\u5df1\u7684\u72d7\u72d7\u54ac\u4e86\u54e6\u3002",
            "\u7981\u6b62\u901a\u884c\uff01" };
    /**
     * Indexed by the actionCode that rollEvent returns. There are 27 entries, for codes 0..26.
     */
    private static final String[] eventTexts = new String[] {
            "\u5728\u8def\u8fb9\u6361\u5230\u4e861000\u5143",
            "\u5f69\u7968\u4e2d\u5956\u5f97 \u4e861000\u5143",
            "\u62fe\u91d1\u4e0d\u6627\u5956\u52b11000\u5143",
            "\u751f\u65e5\u5411\u6bcf\u4eba\u6536\u4e86500\u5143",
            "\u9886\u53d6\u4e86\u4fdd\u9669\u91d13000\u5143",
            "\u5f97\u5230\u4e86\u9057\u4ea75000\u5143",
            "\u8868\u5f70\u4e86\u5730\u4ea7\u5927\u62375000\u5143",
            "\u5728\u8def\u8fb9\u6361\u5230\u5361\u7247\u4e00\u5f20",
            "\u751f\u65e5\u5411\u6bcf\u4eba\u6536\u5361\u7247\u4e00\u5f20",
            "\u968f\u5730\u5410\u75f0\u7f5a\u6b3e1000\u5143",
            "\u4e22\u5931\u94b1\u5305\u9057\u59311000\u5143",
            "\u4ed8\u51fa\u4e86\u4fdd\u9669\u91d13000\u5143",
            "\u5f00\u8f66\u95ef\u7ea2\u706f\u7f5a\u6b3e3000\u5143",
            "\u5f00\u5e97\u5931\u8d25\u4e8f\u635f5000\u5143",
            "\u5012\u4e70\u5012\u5356\u7f5a\u6b3e5000\u5143",
            "\u60a3\u6d41\u611f\u4f4f\u9662\u4e863\u5929",
            "\u51fa\u8f66\u7978\u4f4f\u9662\u4e863\u5929",
            "\u5f97\u4f20\u67d3\u75c5\u5f3a\u5236\u9694\u79bb3\u5929",
            "\u9152\u540e\u9a7e\u8f66\u5165\u72f13\u5929",
            "\u8650\u5f85\u52a8\u7269\u5165\u72f13\u5929",
            "\u643a\u5e26\u6447\u5934\u4e38\u5165\u72f13\u5929",
            "\u4e22\u5931\u5361\u7247\u4e00\u5f20",
            "\u5730\u4ef7\u88ab\u7206\u7092\u4ef7\u683c\u4e0a\u6da8",
            "\u65e0\u4eba\u95ee\u6d25,\u4ef7\u683c\u4e0b\u8dcc",
            "\u8d44\u91d1\u77ed\u7f3a\u53d8\u5356\u6240\u6709\u80a1\u7968",
            "\u8d44\u91d1\u77ed\u7f3a\u53d8\u5356\u6240\u6709\u5361\u7247",
            "\u8c6a\u96e8\u571f\u5730\u6d41\u5931" };
    /**
     * Indexed by the owner's getBlockingSide() value, 0 or 1, when PHASE_RENT_SHOW replaces a rent
     * notice.
     */
    private static final String[] statusNames = new String[] { "\u4f4f\u9662\u4e2d",
            "\u5165\u72f1\u4e2d" };
    /**
     * Company 0 and 1. This is the same index used by Economy and by each player's shares.
     */
    private static final String[] companyNames = new String[] { "\u6c34\u529b",
            "\u7535\u529b" };
    /**
     * Indexed by character (getCharacterId() - 1), not by seat. There are five characters for four
     * seats.
     */
    private static final String[] playerNames = new String[] { "\u821e", "\u4e56\u4e56",
            "\u5510\u50e7", "\u5c0f\u65b0", "\u5c0f\u8d1d" };
    /**
     * Indexed by building, 0..4. Building board entries 55..59 map to these names by subtracting
     * 55.
     */
    private static final String[] buildingNames = new String[] { "\u957f\u57ce", "\u897f\u6e56",
            "\u79e6\u7687\u9675", "\u6566\u714c", "\u5e03\u8fbe\u62c9\u5bab" };
    /**
     * Rows are characters 0..3 and columns are reaction numbers, so
     * dialogueLines[character][reaction] is the line a PHASE_EVENT_RESULT shows beside that
     * character's head.
     */
    private static final String[][] dialogueLines = new String[][] {
            {
                    // player 1
                    "\u9662\u957f\uff01\u6211\u8981\u6362\u533b\u751f\uff01",
                    "\u7b49\u51fa\u6765\u4e86\u770b\u6211\u600e\u4e48\u6536\u62fe\u4f60\uff01",
                    "\u51ed\u4ec0\u4e48\u662f\u6211\u554a\uff01",
                    "\u8fd9\u662f\u8bec\u9677\uff0c\u6211\u8981\u4e0a\u8bc9\uff01",
                    "\u544a\u8bc9\u4f60\uff01\u6211\u53ef\u4e0d\u662f\u597d\u60f9\u7684\uff01",
                    "\u54fc\u54fc\uff0c\u77e5\u9053\u6211\u7684\u5389\u5bb3\u4e86\u5427\uff1f\uff01",
                    "\u544a\u8bc9\u4f60\uff01\u6211\u706b\u5927\u4e86\uff01",
                    "\u563b\u563b\uff0c\u8fd9\u662f\u6211\u7684\uff01",
                    "\u54fc\uff0c\u6211\u8bf4\u4e86\u7b97\uff01",
                    "\u54c8\u54c8\uff0c\u770b\u8c01\u6700\u5012\u9709\uff01",
                    "\u54fc\uff0c\u53eb\u4f60\u6562\u6b3a\u8d1f\u6211\uff01",
                    "\u5bf9\u4ed8\u6211\uff1f\u4f60\u8fd8\u5ae9\u70b9\u513f\uff01",
                    "\u8bf4\u8fc7\u4e86\uff1a\u4e0d\u8981\u60f9\u6211\uff01",
                    "\u4e07\u4e08\u9ad8\u697c\u5e73\u5730\u8d77\uff0c\u54c8\u54c8",
                    "\u8ba9\u4f60\u5c1d\u5c1d\u6211\u7684\u5389\u5bb3\uff01",
                    "\u6362\u65b9\u5411\u4e86\uff01",
                    "\u6211\u8bf4\u6da8\u5c31\u5f97\u6da8\uff01",
                    "\u6211\u8bf4\u964d\u5c31\u5f97\u964d\uff01",
                    "\u5e72\u561b\u4e0d\u65e9\u70b9\u6765\uff1f",
                    "\u54a6\uff1f\u8fd9\u662f\u4ec0\u4e48\u4e1c\u897f\uff1f",
                    "\u79bb\u6211\u8fdc\u70b9\uff01",
                    "\u8c01\u653e\u7684\u554a\uff01\u54fc\uff01\u4f60\u7b49\u7740",
                    "\u5509\uff0c\u771f\u662f\u90c1\u95f7\uff01",
                    "\u522b\u62e6\u6211\uff01",
                    "\u8fd9\u4e0d\u53ef\u80fd\uff01",
                    "\u600e\u4e48\u6837\uff1f\u670d\u4e86\u5427\uff1f",
                    "\u4f60\u60f3\u6b7b\u5440\uff01",
                    "\u771f\u662f\u89c1\u9b3c\uff01" },
            {
                    // player 2
                    "\u533b\u751f\u54e5\u54e5\u773c\u795e\u597d\u6e29\u67d4\u54e6\uff01",
                    "\u771f\u662f\u65e0\u804a\u54e6\uff5e\uff5e",
                    "\u4eba\u5bb6\u5bb3\u6015\u6253\u9488\u5566\uff01",
                    "\u545c\u545c\uff5e\u51a4\u6789\u554a\uff01\uff01",
                    "\u4e3a\u4ec0\u4e48\u662f\u6211\u554a\uff1f",
                    "\u8fd9\u4e48\u8d70\u8fd0\uff0c\u597d\u5f00\u5fc3\u54e6\uff01",
                    "\u597d\u5fc3\u75db\uff01",
                    "\u597d\u559c\u6b22\u8fd9\u4e2a\u5730\u65b9\uff5e",
                    "\u8ba9\u6211\u591a\u8d5a\u70b9\u513f\u561b\uff01",
                    "\u4e0d\u662f\u6545\u610f\u7684\u5566\u3002",
                    "\u5509\uff0c\u6211\u4e5f\u4e0d\u60f3\u7684\uff01",
                    "\u4eba\u5bb6\u4e5f\u662f\u4e0d\u5f97\u5df2\u561b\uff01",
                    "\u4e0d\u597d\u610f\u601d\uff0c\u5c31\u8fd9\u4e00\u6b21\u54e6",
                    "\u771f\u662f\u65b9\u4fbf\u3002",
                    "\u4f60\u5efa\u7684\u623f\u5b50\u597d\u96be\u770b\uff5e",
                    "\u6211\u60f3\u6362\u4e2a\u65b9\u5411\uff01",
                    "\u73b0\u5728\u4ec0\u4e48\u90fd\u6da8\u4ef7\uff01",
                    "\u8fd9\u91cc\u592a\u8d35\u4e86\u5566\uff01",
                    "\u55ef\uff5e\u6211\u597d\u5f00\u5fc3\u54e6\uff01",
                    "\u545c\uff5e\u597d\u5012\u9709\u54e6\uff01",
                    "\u603b\u7b97\u8d70\u4e86\u3002",
                    "\u8ba8\u538c\uff0c\u628a\u4eba\u5bb6\u7684\u978b\u5b50\u5f04\u810f\u4e86\u3002",
                    "\u522b\u8fc7\u6765\uff0c\u597d\u6015\u6015\uff5e",
                    "\u554a\uff1f\u4eba\u5bb6\u7684\u8863\u670d\u7834\u4e86\uff5e",
                    "\u4eba\u751f\u6700\u96be\u9884\u6599\u4e86\uff01",
                    "\u4eba\u5bb6\u672c\u6765\u5c31\u5f88\u884c\u7684\u561b\uff01",
                    "\u662f\u8d22\u795e\u5417\uff1f\u6211\u597d\u4ef0\u6155\u4f60\u5440\uff01",
                    "\u771f\u662f\u89c1\u9b3c\uff01" },
            {
                    // player 3
                    "\u5973\u65bd\u4e3b\u4f60\u957f\u5f97\u597d\u6f02\u4eae\u5440",
                    "\u4f60\u6709\u591a\u5c11\u5144\u5f1f\u59d0\u59b9\uff1f\u4f60\u7236\u6bcd\u5728\u5417",
                    "\u522b\u62c9\u6211\uff01\u5c0f\u50e7\u8fd8\u6709\u996d\u5c40\u3002",
                    "\u609f\u7a7a\uff0c\u6551\u547d\u554a\uff01",
                    "\u89c2\u97f3\u59d0\u59d0\u6551\u547d\u554a\uff5e\uff5e",
                    "\u5584\u54c9\u5584\u54c9\uff01",
                    "\u6b64\u4e43\u5929\u610f\uff0c\u963f\u5f25\u9640\u4f5b\u3002",
                    "\u83ab\u6c14\uff0c\u5c0f\u50e7\u53ea\u662f\u5316\u7f18\u800c\u5df2",
                    "\u51fa\u5bb6\u4eba\u8981\u4e50\u5584\u597d\u65bd\u3002",
                    "\u4e0e\u5404\u4f4d\u65bd\u4e3b\u7ed3\u4e2a\u5584\u7f18\u3002",
                    "\u963f\u5f25\u9640\u4f5b\uff0c\u6211\u4f5b\u6148\u60b2\u3002",
                    "\u4f60\u53c8\u5413\u6211\uff01",
                    "\u963f\u5f25\u9640\u4f5b\u3002",
                    "\u4e0e\u4eba\u65b9\u4fbf\uff0c\u81ea\u5df1\u65b9\u4fbf\u3002",
                    "\u8272\u65e2\u662f\u7a7a\uff0c\u5c4b\u4e5f\u662f\u7a7a\u3002",
                    "\u82e6\u6d77\u65e0\u8fb9\uff0c\u56de\u5934\u662f\u5cb8\u3002",
                    "\u6211\u4f5b\u6148\u60b2\uff0c\u666e\u6e21\u4f17\u751f\u3002",
                    "\u597d\uff01\u5c31\u8fd9\u4e48\u51b3\u5b9a\uff01",
                    "\u8fd9\u4e0b\u8d2b\u50e7\u7684\u9999\u706b\u94b1\u53ef\u6709\u7740\u843d\u4e86\u3002",
                    "\u5c0f\u8872\u56db\u5927\u7686\u7a7a\uff0c\u522b\u6765\u627e\u6211\uff01",
                    "\u591a\u8c22\u4f5b\u7956\uff01\u963f\u5f25\u9640\u4f5b\u3002",
                    "\u89c2\u97f3\u59d0\u59d0\u6551\u547d\u554a\uff01",
                    "\u591a\u53ef\u7231\u7684\u72d7\u72d7\u554a\uff01\u4f60\u7684\u5bb6\u4eba\u5462\uff5e",
                    "\u609f\u7a7a\uff0c\u4f60\u53c8\u4e71\u6254\u4e1c\u897f\u4e86\u2026\u2026",
                    "\u51fa\u5bb6\u4eba\u56db\u5927\u7686\u7a7a\u3002\u963f\u5f25\u9640\u4f5b\u3002",
                    "\u6211\u4f5b\u6148\u60b2\uff0c\u666e\u6e21\u4f17\u751f\u3002",
                    "\u559c\u6b22\u5417\uff1f\u9001\u7ed9\u4f60\uff01",
                    "\u53eb\u4f60\u4e0d\u8981\u73a9\u706b\u7684\uff01" },
            {
                    // player 4
                    "\u5988\u5988\uff0c\u751f\u75c5\u4e86\u53ef\u4ee5\u5403\u4ec0\u4e48\uff1f",
                    "\u8fd9\u4e2a\u76d1\u72f1\u597d\u58ee\u89c2\u554a\uff01",
                    "\u62a5\u544a\uff0c\u6709\u8f86\u8f66\u8fdd\u53cd\u4ea4\u901a\u89c4\u5219\u3002",
                    "\u5165\u72f1\uff1f\u4ec0\u4e48\u662f\u5165\u72f1\uff1f",
                    "\u5509\uff0c\u5c0f\u9898\u5927\u505a\u4f24\u8111\u7b4b\uff01",
                    "\u771f\u60f3\u4e0d\u5230\uff01\u771f\u662f\u592a\u7a81\u7136\u4e86",
                    "\u554a\uff1f\u4f60\u4eec\u592a\u5978\u8bc8\u4e86\uff01",
                    "\u53ea\u662f\u4e2a\u5c0f\u73a9\u7b11\u3002",
                    "\u55ef\uff0c\u5c0f\u65b0\u559c\u6b22\u3002",
                    "\u6211\u4ec0\u4e48\u90fd\u6ca1\u505a\uff0c\u4f60\u4eec\u7ee7\u7eed\u3002",
                    "\u522b\u9a82\u6211\uff0c\u4ed6\u4eec\u90fd\u8fd9\u6837\u505a\u7684\u554a\uff01",
                    "\u771f\u662f\u5929\u771f\uff0c\u8fd9\u79cd\u4e8b\u4e5f\u6765\u627e\u6211\u3002",
                    "\u8fd9\u662f\u6700\u65b0\u7684\u73a9\u5177\u5417\uff1f",
                    "\u542c\u8bf4\u5929\u4f7f\u7684\u8eab\u6750\u90fd\u5f88\u96be\u770b\u3002",
                    "\u4e0d\u5173\u5c0f\u65b0\u7684\u4e8b\uff0c\u662f\u5c0f\u767d\u5e72\u7684\u3002",
                    "\u56de\u4e2a\u5934\uff0c\u770b\u770b\u55bd\u3002",
                    "\u6da8\u4ef7\uff0c\u6211\u559c\u6b22\u6211\u559c\u6b22\uff01",
                    "\u597d\uff01\u5c31\u8fd9\u4e48\u51b3\u5b9a\uff01",
                    "\u554a\uff0c\u4f60\u662f\u4e0d\u662f\u8981\u9001\u793c\u7269\u7ed9\u5c0f\u65b0\uff1f",
                    "\u8fd9\u4e48\u8001\u4e86\u8fd8\u505a\u8fd9\u79cd\u4e8b\uff0c\u5f88\u597d\u73a9\u54e6\uff1f",
                    "\u4e0d\u8981\u8d70\u5440\uff0c\u518d\u73a9\u4f1a\u513f\u3002",
                    "\u54e6\uff5e\u771f\u62ff\u5b83\u6ca1\u529e\u6cd5\uff01",
                    "\u72d7\u72d7\uff1f\u4f60\u4f1a\u54ac\u6211\u5417\uff1f",
                    "\u54e6\uff0c\u4ec0\u4e48\u65f6\u5019\u7792\u7740\u6211\u88c5\u7684\uff1f",
                    "\u4e0d\u662f\u8bf4\u8c01\u7684\u94b1\u6700\u5c11\u8c01\u8d62\u5417\uff1f",
                    "\u54e6\u54e6\u54e6\uff0c\u5feb\u770b\u6211\u7684\u5c41\u5c41\u821e\u3002",
                    "\u6211\u53ef\u662f\u4ec0\u4e48\u90fd\u4e0d\u77e5\u9053\u7684\u54e6\u3002",
                    "\u5c0f\u65b0\u4f7f\u7528\u4e86\u8d56\u5e10\u5fc5\u6740\u6280",
                    "\u6709\u8c01\u8bf4\u6211\u505a\u5f97\u4e0d\u5bf9\u5417\uff1f" } };

    /**
     * Shared notice box. showNotice, showStockInfo or handleHostKey creates it on first use, and
     * all of them write into the same instance.
     */
    MessageBox messageBox;

    private void drawLabel(String text, int x, int y) {
        String str = "";
    }

    /**
     * Walks the array from its end and writes 0 into every element.
     */
    private void clearArray(int[] arr, int offset, int value) {
        for (int i = arr.length - 1; i >= 0; i += -1) {
            arr[i] = 0;
        }
    }

    private int textLength(String s) {
        return s.length();
    }

    private int arrayLength(int[] arr) {
        return arr.length;
    }

    /**
     * Loads every sprite strip from the application resources in one try block. Any failure is
     * swallowed, so the image that failed and every field after it stay null.
     */
    void loadImages() {
        try {
            imgYesNo = Image.createImage("/res/pics/YesNo.png");
            imgUpDown = Image.createImage("/res/pics/UpDown.png");
            imgCarA = Image.createImage("/res/npc/car_two.png");
            imgCarB = Image.createImage("/res/npc/car_one.png");
            imgDice = Image.createImage("/res/pics/shaizhi.png");
            imgHead = Image.createImage("/res/character/head.png");
            imgFace = Image.createImage("/res/character/wc_face.png");
            fingerImages[0] = Image.createImage("/res/pics/unchoise.png");
            fingerImages[1] = Image.createImage("/res/pics/finger.png");
            imgWinner = Image.createImage("/res/pics/winner.png");
            imgLoser = Image.createImage("/res/pics/loser.png");
            imgMenu = Image.createImage("/res/pics/menu_3.png");
            borderImages[0] = Image.createImage("/res/pics/border_1.png");
            borderImages[1] = Image.createImage("/res/pics/border_2.png");
        } catch (Exception e) {
        }
    }

    private int charArrayLength(char[] arr) {
        return arr.length;
    }

    /**
     * Draws frame col of a horizontal sprite strip. It clips to the w x h box at (x, y) and shifts
     * the image left by col * w, e.g. col 2 with w 19 draws the strip at x - 38, so only its third
     * frame shows. The previous clip is saved first and restored afterwards so later drawing is
     * not cut off.
     */
    void drawClipped(Image img, int col, int x, int y, int w, int h) {
        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipW = this.graphics.getClipWidth();
        int clipH = this.graphics.getClipHeight();
        this.graphics.setClip(x, y, w, h);
        this.graphics.drawImage(img, x - col * w, y, Graphics.TOP | Graphics.LEFT);
        this.graphics.setClip(clipX, clipY, clipW, clipH);
    }

    private void drawSprite(Image img, int x, int y) {
        this.graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Starts in PHASE_IDLE with empty trade state, then loads the sprites and creates the market,
     * board and deck bound to g. resetTurn is the method that places the players and deals the
     * opening cards.
     */
    public GameScreen(Graphics g) {
        this.graphics = g;
        this.phase = PHASE_IDLE;
        this.actionCode = 0;
        this.busy = false;
        this.targetSlot = 0;
        this.price = 0;
        this.shares = 0;
        this.canBuy = false;
        this.canSell = false;
        this.returnToMenu = false;
        this.fromPoor = false;
        this.finished = false;
        this.cursor = 0;
        this.frame = 0;
        this.combo = 0;
        this.board = null;
        this.deck = null;
        this.market = null;
        loadImages();
        createPanels();
    }

    /**
     * Builds the three shared models. The board and the deck draw through the same graphics as
     * this screen.
     */
    void createPanels() {
        this.market = new Economy();
        this.board = new GameBoard(this.graphics);
        this.deck = new UnitManager(this.graphics);
    }

    /**
     * Clears every phase field and rebuilds a fresh game. The board is reset and its home and goal
     * cells are found before each Hero.reset, which receives the grid. Units are spawned after the
     * players are reset. Each seat then gets five draws from the deck; a negative draw gives
     * nothing, so a seat can start with fewer than five cards.
     */
    void resetTurn(Hero[] players) {
        this.phase = PHASE_IDLE;
        this.actionCode = 0;
        this.busy = false;
        this.targetSlot = 0;
        this.price = 0;
        this.shares = 0;
        this.canBuy = false;
        this.canSell = false;
        this.returnToMenu = false;
        this.finished = false;
        this.fromPoor = false;
        this.awaitingReply = false;
        this.cursor = 0;
        this.frame = 0;
        this.combo = 0;
        this.deck.clearUnits();
        this.market.setDefaults();
        this.board.resetState();
        this.board.findHomeAndGoal();
        for (int i = 0; i < 4; i++) {
            players[i].reset(this.board.grid, players);
        }
        // Called once all four players have been reset, and it receives the players array as well
        // as the grid.
        this.deck.spawnInitialUnits(this.board.grid, players);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                int t = this.deck.rollCardType();
                if (t >= 0) {
                    players[i].enqueue(t);
                }
            }
        }
    }

    /**
     * Draws text in the shared message box at 4,4 with size 172 x 200. Title, button and text are
     * reset on every call, so whatever showStockInfo or handleHostKey left in the box is replaced.
     */
    private void showNotice(String text) {
        if (this.messageBox == null) {
            this.messageBox = new MessageBox();
        }
        this.messageBox.setBounds(4, 4, 172, 200);
        this.messageBox.setTitle("公告");
        this.messageBox.setShowButton(false);
        this.messageBox.setText(text);
        this.messageBox.draw(this.graphics);
    }

    /**
     * Enters newPhase and builds its message. Every call resets cursor, shares, buy/sell mode,
     * frame and the start time. For a computer player, several phases act at once
     * and then return to idle or chain onward instead of waiting for keys. What slot and amount
     * mean depends on the phase.
     */
    void startAction(Hero[] players, int newPhase, int slot, int amount) {
        // Read before phase changes. Every branch below acts for this seat unless slot or amount
        // names another one.
        int curPlayer = this.board.getCurrentPlayer();
        this.phase = newPhase;
        this.busy = true;
        this.cursor = 0;
        // The 555 ms checks in drawPhase measure from this stamp, so chaining into a new phase
        // always restarts its wait.
        this.startTime = now();
        this.shares = 0;
        this.canBuy = false;
        this.canSell = false;
        this.frame = 0;
        switch (this.phase) {
            case PHASE_BUY_PLOT:
                this.targetSlot = slot;
                this.price = amount;
                // slot / 3 picks the city name, e.g. plot 7 shows cityNames[2].
                this.message = cityNames[slot / 3] + "\n";
                this.message = this.message + "\u8d2d\u4e70\u9700\u8981\n" + amount + "\u5143";
                // A computer player buys at once. resolveLanding only offers the plot when the
                // balance covers the cost, so the payment fits.
                if (players[curPlayer].isAi()) {
                    players[curPlayer].pay(this.price);
                    players[curPlayer].addProperty();
                    // Masking with 0xfff0 keeps bits 4..15 (houses and price mark) and clears the
                    // old owner. The new owner is written as seat + 1, e.g. seat 2 stores 3.
                    this.board.board[this.targetSlot] &= 0xfff0;
                    this.board.board[this.targetSlot] |= (curPlayer + 1) & 15;
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                    return;
                }
                break;
            case PHASE_BUY_BUILDING:// buy place stage
                this.targetSlot = slot;
                this.price = amount;
                // The building's board entry minus 55 indexes buildingNames, e.g. entry 57 gives
                // index 2.
                this.message = buildingNames[slot + 5 - 60];
                this.message = this.message + "\n\u8d2d\u4e70\u9700\u8981\n" + amount + "\u5143";
                if (players[curPlayer].isAi()) {
                    players[curPlayer].pay(this.price);
                    players[curPlayer].addProperty();
                    // A building entry holds only the owner as seat + 1, so the whole entry is
                    // overwritten rather than masked.
                    this.board.board[this.targetSlot] = curPlayer + 1;
                    // A computer purchase goes on to the short notice that names the buyer and the
                    // building, passing the entry as slot.
                    startAction(players, PHASE_SHORT_MESSAGE, this.targetSlot, 0);
                    return;
                }
                break;
            case PHASE_SHORT_MESSAGE:
                // slot is the building's board entry, so slot - 55 picks its name. Character id 0
                // is clamped to character 0.
                int charIndex = players[curPlayer].getCharacterId() - 1;
                if (charIndex < 0)
                    charIndex = 0;
                // slot - 55 turns the building entry into its buildingNames index, as in
                // PHASE_BUY_BUILDING.
                this.message = playerNames[charIndex] + "\n\u8d2d\u4e70" + buildingNames[slot - 55];
                break;
            case PHASE_INFO_MESSAGE:
                this.message = "\u8be5\u666f\u89c2\u6536\u5165\u6bcf\u5929\u81ea\u52a8\u5f52\u5165\u60a8\u7684\u5e10\u6237";
                break;
            case PHASE_PAY_FEE:
                this.targetSlot = slot;
                // getLeader returns the chairman as seat + 1. resolveLanding enters this phase
                // only when that value is non-zero and not the current player, so owner is another
                // seat.
                int owner = this.market.getLeader(slot) - 1;
                int ownerChar = players[owner].getCharacterId() - 1;
                if (owner < 0)
                    owner = 0;
                if (ownerChar < 0)
                    ownerChar = 0;
                this.message = companyNames[slot];
                this.message = this.message + "\u516c\u53f8\u5f52" + playerNames[ownerChar] + "\u62e5\u6709.";
                this.message = this.message + "\u652f\u4ed8\u4f63\u91d1\n" + amount + "\u5143";
                // The fee moves at once, from the current player to the chairman. After 555 ms
                // drawPhase opens the stock trade for the same company.
                players[owner].earn(amount);
                players[curPlayer].pay(amount);
                break;
            case PHASE_STOCK_TRADE:// stock access stage
                this.targetSlot = slot;
                this.price = amount;
                this.canBuy = true;
                // Preselects the largest of 2, 1 or 0 lots that both the company's free lots and
                // the balance allow, e.g. with one free lot only 1 is possible. UP and DOWN adjust
                // from there.
                if (this.market.getCash(slot) >= 2
                        && players[curPlayer].getBalance() >= this.market
                                .shareValue(slot, 2))
                    this.shares = 2;
                else if (this.market.getCash(slot) >= 1
                        && players[curPlayer].getBalance() >= this.market
                                .shareValue(slot, 1))
                    this.shares = 1;
                else
                    this.shares = 0;
                // Free lots and held lots are shown multiplied by 500 as share counts, and the
                // stake is shown divided by 100 as the price.
                this.message = companyNames[slot] + "\u516c\u53f8\n\u5269\u4f59"
                        + (this.market.getCash(slot) * 500) + "\u80a1\n";
                this.message = this.message + "\u80a1\u4ef7:"
                        + (this.market.getStake(slot) / 100) + "\u5143/\u80a1\n";
                this.message = this.message + "\u6301\u6709"
                        + (players[curPlayer].getShares(slot) * 500)
                        + "\u80a1";
                // A computer player trades at once. It sells every lot it holds
                // if the rule below matches. Otherwise it buys up to 2 lots when it has at least
                // 25000, and otherwise it leaves.
                if (players[curPlayer].isAi()) {
                    // sell when cash runs low or the price is at least 1.3 times the average buy price
                    if ((players[curPlayer].getShares(slot) > 0 && players[curPlayer]
                            .getBalance() < 12500)
                            || (players[curPlayer].getShares(slot) > 0 && this.market
                                    .getStake(slot) * 10
                                    / players[curPlayer]
                                            .getAverageCost(slot) >= 13)) {
                        // Reached when the sell rule matched. Each clause tests getShares > 0
                        // before dividing, so getAverageCost is used as a divisor only when shares
                        // are held. Example: a stake of 13000 against an average cost of 10000
                        // gives 130000 / 10000 = 13, which sells.
                        int held = players[curPlayer].getShares(slot);
                        // The sale is credited at shareValue for all held lots. sellShares updates
                        // the holding, and the lots return to the company's free cash so others
                        // can buy them.
                        players[curPlayer].earn(this.market.shareValue(slot,
                                held));
                        players[curPlayer].sellShares(slot, held,
                                this.market.getStake(slot));
                        this.market.addCash(slot, held);
                        // held * 500 is the share count the sell notice shows. After 555 ms
                        // drawPhase rechecks the chairman, since the sale may change who holds the
                        // most.
                        startAction(players, PHASE_STOCK_SELL, slot, held * 500);
                        return;
                    } else if (players[curPlayer].getBalance() >= 25000) {
                        // Buys 2 lots when they are free and affordable, otherwise 1. The notice
                        // then shows 1000 or 500 shares, and its follow-up rechecks the chairman.
                        if (this.market.getCash(slot) >= 2
                                && players[curPlayer].getBalance() >= this.market
                                        .shareValue(slot, 2)) {
                            players[curPlayer].pay(this.market.shareValue(
                                    slot, 2));
                            players[curPlayer].buyShares(slot, 2,
                                    this.market.getStake(slot));
                            this.market.deductCash(slot, 2);
                            startAction(players, PHASE_STOCK_BUY, slot, 1000);
                            return;
                        } else if (this.market.getCash(slot) >= 1
                                && players[curPlayer].getBalance() >= this.market
                                        .shareValue(slot, 1)) {
                            players[curPlayer].pay(this.market.shareValue(
                                    slot, 1));
                            players[curPlayer].buyShares(slot, 1,
                                    this.market.getStake(slot));
                            this.market.deductCash(slot, 1);
                            startAction(players, PHASE_STOCK_BUY, slot, 500);
                            return;
                        }
                    }
                    // No trade matched, so the computer player's turn goes back to waiting without
                    // any notice.
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                    return;
                }
                break;
            case PHASE_STOCK_BUY:
                this.targetSlot = slot;
                this.message = "\n\u4e70\u5165\u80a1\u7968\n" + amount + "\u80a1";
                break;
            case PHASE_STOCK_SELL:
                this.message = "\u5356\u51fa\u80a1\u7968\n" + amount + "\u80a1";
                break;
            case PHASE_BECOME_CHAIRMAN:
                // In this phase amount is the seat index of the new chairman, turned into a
                // character for the name, and slot is the company.
                int chairman = players[amount].getCharacterId() - 1;
                if (chairman < 0)
                    chairman = 0;
                this.message = playerNames[chairman] + "\n\u6210\u4e3a"
                        + companyNames[slot] + "\u516c\u53f8\u8463\u4e8b\u957f";
                break;
            case PHASE_RENOVATE:
                this.targetSlot = slot;
                this.price = amount;
                this.message = "\u4fee\u5efa\u623f\u5b50\u82b1\u8d39\n";
                this.message = this.message + amount + "\u5143";
                if (players[curPlayer].isAi()) {
                    players[curPlayer].pay(this.price);
                    // Adding 16 raises the house level in bits 4..7 by one. resolveLanding only
                    // offers renovation below level 5, so the field stays in range.
                    this.board.board[this.targetSlot] += 16;
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                    return;
                }
                break;
            case PHASE_RENT:// rent stage
                this.targetSlot = slot;
                this.price = amount;
                // The owner seat comes from the plot's low 4 bits. resolveLanding only sends plots
                // owned by another seat here.
                owner = (this.board.board[slot] & 15) - 1;
                ownerChar = players[owner].getCharacterId() - 1;
                this.message = cityNames[slot / 3];
                this.message = this.message + "\n\u5411" + playerNames[ownerChar] + "\u652f\u4ed8\u79df\u91d1\n";
                this.message += amount + "\u5143";
                // An owner whose getBlockingSide is 0 or 1 leads to PHASE_RENT_SHOW instead,
                // naming that owner with statusNames[0] or [1]. That phase only waits and returns
                // to idle, so no rent moves on this path. Any other value leaves PHASE_RENT to
                // collect the rent in drawPhase after 555 ms.
                if (players[owner].getBlockingSide() == 0) {
                    startAction(players, PHASE_RENT_SHOW, ownerChar, 0);
                    return;
                } else if (players[owner].getBlockingSide() == 1) {
                    startAction(players, PHASE_RENT_SHOW, ownerChar, 1);
                    return;
                }
                break;
            case PHASE_BANKRUPT:
                // targetSlot is the seat that the loser animation in drawPhase marks bankrupt when
                // it ends.
                this.targetSlot = slot;
                break;
            case PHASE_GOD_EVENT:
                this.targetSlot = slot;
                // 0 and 1 pick the two gods. The same value goes to attachGod and is carried to
                // PHASE_GOD_RESULT as its slot.
                if (this.targetSlot == 0)
                    this.message = "\u8d22\u795e\u9644\u8eab.";
                else if (this.targetSlot == 1)
                    this.message = "\u7a77\u795e\u9644\u8eab.";
                else
                    this.message = "\u6ca1\u6709\u5904\u7406\u7684\u8bed\u53e5.";
                if (this.targetSlot == 0)
                    this.message = this.message + "\u4f7f\u4f60\u6295\u8d44\u52a0\u500d\u514d\u53d7\u60e9\u7f5a";
                else if (this.targetSlot == 1)
                    this.message = this.message + "\u8ba9\u4f60\u6295\u8d44\u5931\u8d25\u60e9\u7f5a\u52a0\u500d";
                // attachGod returns the deck unit to show for the god, or a negative value when no
                // unit is placed.
                int unit = players[curPlayer].attachGod(this.targetSlot);
                if (unit >= 0)
                    this.deck.placeUnit(this.board.grid, players, unit);
                break;
            case PHASE_GOD_RESULT:
                this.targetSlot = slot;
                if (this.fromPoor)
                    this.message = " \u4ece\u7a77\u795e\u90a3\u91cc";
                else
                    this.message = "\u8d22\u795e\u663e\u7075.";
                int roll;
                String droppedName;
                // Slot 0 gives one card plus randomInt(41) + 10 hundreds, e.g. a roll of 25 adds
                // 3500. Slot 1 takes an amount computed the same way and the front card. Any other
                // slot only keeps the message.
                if (slot == 0) {
                    this.message = this.message + "\u83b7\u5f97";
                    int cardType = this.deck.rollCardType();
                    droppedName = cardNames[cardType];
                    // A result of 0 or more is a card type pushed out of the full queue. It goes
                    // back to the deck through releaseCardType.
                    int returned = players[curPlayer].enqueue(cardType);
                    if (returned >= 0) {
                        this.deck.releaseCardType(returned);
                    }
                    roll = Game.randomInt(41) + 10;
                    players[curPlayer].earn(roll * 100);
                    this.message = this.message + (roll * 100) + "\u5143";
                    break;
                } else if (slot != 1) {
                    break;
                }
                // Reached only for slot 1. The payment and the card loss are applied together with
                // the notice text.
                droppedName = "\u4e22\u5931\u4e00\u5f20\u5361\u7247\u548c";
                roll = Game.randomInt(41) + 10;
                players[curPlayer].pay(roll * 100);
                this.message = this.message + droppedName + (roll * 100)
                        + "\u5143";
                // A negative result from dequeue returns nothing to the deck.
                int lost = players[curPlayer].dequeue();
                if (lost >= 0) {
                    this.deck.releaseCardType(lost);
                }
                break;
            case PHASE_MARKET_EVENT:
                // rollEvent picks actionCode and applies its money and card effects immediately.
                // The notice only reports what already happened.
                this.rollEvent(players);
                // For codes 22, 23 and 26, rollEvent has already put a city name in message, so the
                // event text is appended to it.
                if (this.actionCode == 22 || this.actionCode == 23 || this.actionCode == 26) {
                    this.message = this.message + eventTexts[this.actionCode];
                    break;
                }
                this.message = eventTexts[this.actionCode];
                break;
            // slot is the seat to drive and amount is kept in price. The card 6 check and the
            // animation both run in drawPhase.
            case PHASE_HOSPITAL_DRIVE:
            case PHASE_PRISON_DRIVE:
                this.targetSlot = slot;
                this.price = amount;
                break;
            case PHASE_CARD_GAIN:
                // In this phase slot is the card type that resolveLanding just drew.
                this.message = "\u83b7\u5f97\u5361\u7247\u4e00\u5f20\n" + cardNames[slot];
                break;
            case PHASE_RENT_SHOW:
                // slot is the owner's character index and amount is the statusNames index taken
                // from getBlockingSide.
                this.message = playerNames[slot] + " " + statusNames[amount];
                break;
            case PHASE_NO_CARD:
                this.message = "\u65e0\u5361\u7247\u53ef\u4f7f\u7528";
                break;
            case PHASE_CANNOT_USE:
                this.message = "\u8be5\u5361\u7247\u5728\u5f53\u524d\u65e0\u6cd5\u4f7f\u7528";
                break;
            case PHASE_USE_CARD_SHOW:
                this.targetSlot = slot;
                this.price = amount;
                // cardKind has to be set before entering. The rent path and reactions 2 and 3 set
                // it to 3 or 14.
                this.message = "\u4f7f\u7528\n" + cardNames[this.cardKind];
                break;
            case PHASE_CARD_RESULT:
                this.targetSlot = slot;
                this.price = amount;
                // slot is the card user's seat and amount is the card type, which is stored in
                // price for drawPhase.
                int userChar = players[slot].getCharacterId() - 1;
                // Cards 0, 7, 9, 14 and 15 are aimed at another seat, so the text also names
                // actorIndex's character. Other cards name only the user.
                if (this.price == 0 || this.price == 7 || this.price == 9
                        || this.price == 14 || this.price == 15) {
                    this.message = playerNames[userChar] + " \u5bf9 ";
                    int targetChar = players[this.actorIndex].getCharacterId() - 1;
                    if (targetChar < 0)
                        targetChar = 0;
                    this.message = this.message + playerNames[targetChar];
                    this.message = this.message + "\u4f7f\u7528\u4e86\n" + cardNames[this.price];
                    break;
                }
                this.message = playerNames[userChar] + "\u4f7f\u7528\u4e86\n";
                this.message = this.message + cardNames[amount];
                break;
            case PHASE_EVENT_RESULT:
                this.targetSlot = slot;
                this.price = amount;
                // An amount past the row's end, or a character without a row, leaves message
                // holding its previous text.
                if (slot < 4 && amount < dialogueLines[slot].length)
                    this.message = dialogueLines[slot][amount];
                break;
            case PHASE_RANKING:
                this.message = "\u8d44\u4ea7\u6392\u540d";
                break;
            case PHASE_SAVE_ASK:
                this.message = "\u8981\u4fdd\u5b58\u5417\uff1f";
                break;
            case PHASE_LOAD_ASK:
                this.message = "\u8981\u8bfb\u6863\u5417\uff1f";
                break;
            case PHASE_NO_SAVE:
                this.message = "\u65e0\u5b58\u6863\u53ef\u8bfb";
                break;
            default:
                break;
        }
    }

    /**
     * Fills a 22 x 21 box in the current seat's colour and draws that character's head frame over
     * it, at 204 - head height - 15 from the top. Character id 0 is clamped to frame 0.
     */
    void drawCurrentHead(Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int character = players[curPlayer].getCharacterId() - 1;
        if (character < 0)
            character = 0;
        switch (curPlayer) {
        case 0:
            this.graphics.setColor(0xb15cfc);
            break;
        case 1:
            this.graphics.setColor(0x3aed32);
            break;
        case 2:
            this.graphics.setColor(0xcb8c07);
            break;
        case 3:
            this.graphics.setColor(0xff6833);
            break;
        default: break;
        }
        // The coloured box is filled first so the head frame is drawn on top of it.
        this.graphics.fillRect(6, 204 - this.imgHead.getHeight() - 2 - 13,
                22, 21);
        drawClipped(this.imgHead, character, 6, 204 - this.imgHead.getHeight()
                - 2 - 13, 22, 21);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Draws the active phase once per frame and performs its follow-up. Most notice phases show
     * message and, once now - startTime reaches 555 ms, either return to PHASE_IDLE with startWait
     * or start the next phase. Yes/no and menu phases only draw and wait for routeInput, and the
     * animation phases advance frame until they finish.
     */
    void drawPhase(Hero[] players, Toggle toggle) {
        int curPlayer = this.board.getCurrentPlayer();
        // character is not clamped here. The reaction chains below pass it as the dialogue row of
        // the current player.
        int character = players[curPlayer].getCharacterId() - 1;
        this.now = now();
        switch (this.phase) {
            // On yes/no prompts, cursor 0 shows frames 0 and 3 and cursor 1 shows frames 1 and 2,
            // so the highlight swaps between the two buttons.
            case PHASE_BUY_PLOT:
            case PHASE_BUY_BUILDING:
            case PHASE_RENOVATE:
                showNotice(this.message);
                drawClipped(this.imgYesNo, this.cursor, 55, 159, 19, 15);
                drawClipped(this.imgYesNo, 3 - this.cursor, 99, 159, 19, 15);
                return;
            case PHASE_SHORT_MESSAGE:
                showNotice(this.message);
                // A timed notice: it ends after 555 ms and hands the turn back with startWait.
                if (this.now - this.startTime >= 555L) {
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                }
                return;
            case PHASE_INFO_MESSAGE:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                }
                return;
            case PHASE_PAY_FEE:// pay operator fee stage
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    // After the fee the same company's trade opens, using its current stake as
                    // price.
                    startAction(players, PHASE_STOCK_TRADE, this.targetSlot,
                            this.market.getStake(this.targetSlot));
                }
                return;
            case PHASE_STOCK_TRADE:// stock funds stage
                // The box is created once with no button. Title and text are set on every frame
                // because drawRanking shares it.
                if (this.stockBox == null) {
                    this.stockBox = new MessageBox();
                    this.stockBox.setBounds(0, 0, 176, 204);
                    this.stockBox.setShowButton(false);
                }
                this.stockBox.setTitle("\u80a1  \u5e02");
                this.stockBox.setText(this.message);
                this.stockBox.draw(this.graphics);
                // On the buy side (cursor 0, canBuy) the buttons show frames 4 and 7. On the sell
                // side (cursor 1, canSell) they show frames 5 and 6, so the active side looks
                // different.
                int frameIndex = this.cursor != 0 && !this.canBuy ? 5 : 4;
                drawClipped(this.imgYesNo, frameIndex, 30, 204 - this.imgYesNo
                        .getHeight() * 2, 19, 15);
                frameIndex = this.cursor != 1 && !this.canSell ? 7 : 6;
                drawClipped(this.imgYesNo, frameIndex, 52, 204 - this.imgYesNo
                        .getHeight() * 2, 19, 15);
                // White box showing the selected lots times 500, next to the up/down arrows.
                this.graphics.setColor(0xffffff);
                this.graphics.fillRect(75, 204 - this.imgYesNo.getHeight() * 2
                        - 2, 50, 20);
                drawSprite(this.imgUpDown, 127,
                        204 - this.imgYesNo.getHeight() * 2);
                this.graphics.setColor(0);
                this.graphics.drawString(this.shares * 500 + "", 80, 204
                        - this.imgYesNo.getHeight() * 2 + 2, Graphics.TOP | Graphics.LEFT);
                return;
            case PHASE_STOCK_BUY:
            case PHASE_STOCK_SELL:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    // updateLeader reports whether the chairman changed after the trade. A change
                    // is announced before the turn returns; otherwise the turn goes straight back
                    // to waiting.
                    if (this.market.updateLeader(this.targetSlot, players)) {
                        int leader = this.market.getLeader(this.targetSlot) - 1;
                        if (leader < 0)
                            leader = 0;
                        startAction(players, PHASE_BECOME_CHAIRMAN, this.targetSlot, leader);
                        return;
                    }
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                }
                return;
            case PHASE_BECOME_CHAIRMAN:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                }
                return;
            case PHASE_RENT:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    // A rent of 5000 or more paid by character 3 starts that character's reaction
                    // 26 chain when randomInt(10) == 1. That chain returns before the transfer
                    // below is reached.
                    if (this.price >= 5000) {
                        int payerChar = players[curPlayer].getCharacterId() - 1;
                        if (Game.randomInt(10) == 1 && payerChar == 3) {
                            startAction(players, PHASE_EVENT_RESULT, payerChar, 26);
                            return;
                        }
                    }
                    // The owner is read again from the plot, because the card paths below need it
                    // as the receiver of the rent.
                    int owner = (this.board.board[this.targetSlot] & 15) - 1;
                    // Rents over 3000 can be avoided with card 3 first, then card 14. Card 14 is
                    // offered only if another player can take the rent. A computer player
                    // plays the card at once; any other player is asked in
                    // PHASE_USE_CARD_SHOW.
                    if (this.price > 3000) {
                        if (players[curPlayer].containsQueued(3)) {
                            if (players[curPlayer].isAi()) {
                                players[curPlayer].removeFromQueue(3);
                                // A computer player cancels the rent with card 3.
                                // PHASE_CARD_RESULT then ends the turn without any transfer.
                                startAction(players, PHASE_CARD_RESULT, curPlayer, 3);
                                return;
                            }
                            this.cardKind = 3;
                            // A human is asked first. targetSlot becomes the owner and price the
                            // rent, which handleConfirmKey or handleCancel use to pay if the card
                            // is declined.
                            startAction(players, PHASE_USE_CARD_SHOW, owner, this.price);
                            return;
                        }
                        if (players[curPlayer].containsQueued(14)) {
                            if (players[curPlayer].isAi()) {
                                players[curPlayer].removeFromQueue(14);
                                // With card 14, findNearbyOpponent accepts any in-range seat that
                                // is neither blocked nor bankrupt, and that seat pays the owner
                                // instead. With nobody in range the card is still removed, and
                                // PHASE_RENT runs again on the next frame without it.
                                this.actorIndex = findNearbyOpponent(players, 14);
                                if (this.actorIndex >= 0) {
                                    players[owner].earn(this.price);
                                    players[this.actorIndex].pay(this.price);
                                    startAction(players, PHASE_CARD_RESULT, curPlayer, 14);
                                }
                                return;
                            }
                            // A human may pick any other open seat, not just one in range, because
                            // hasOpenNeighbour does not check distance.
                            if (hasOpenNeighbour(players)) {
                                this.cardKind = 14;
                                this.actorIndex = curPlayer;
                                startAction(players, PHASE_USE_CARD_SHOW, owner, this.price);
                                return;
                            }
                        }
                    }
                    // Plain transfer. A rent over 3000 also plays reaction 6 of the payer before
                    // the turn resumes.
                    players[owner].earn(this.price);
                    players[curPlayer].pay(this.price);
                    if (this.price > 3000) {
                        startAction(players, PHASE_EVENT_RESULT, players[curPlayer].getCharacterId() - 1, 6);
                        return;
                    }
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                }
                return;
            case PHASE_BANKRUPT:
                // The loser sprite moves down 4 px per frame. Once frame passes 56, on the 15th
                // frame, the seat in targetSlot is marked bankrupt.
                drawSprite(this.imgLoser, 45, this.frame);
                this.frame += 4;
                if (this.frame > 56) {
                    this.frame = 0;
                    // markBankrupt runs only once the animation has finished, so the sprite is
                    // shown in full first.
                    players[this.targetSlot].markBankrupt();
                    this.busy = false;
                    this.returnToMenu = false;
                    this.awaitingReply = false;
                    this.phase = PHASE_IDLE;
                    this.actionCode = 0;
                    // If every seat that is not bankrupt is a computer player, the loss screen
                    // follows. Otherwise, if at most one seat is left and it is not a computer
                    // player, it gets reaction 25, which leads to the win screen.
                    if (allPlayersDone(players)) {
                        this.awaitingReply = true;
                        // Grid coordinate 1 is the column and 2 is the row, the same order
                        // setCursor takes everywhere in this class.
                        this.targetCol = players[this.targetSlot].getGridCoord(1);
                        this.targetRow = players[this.targetSlot].getGridCoord(2);
                        players[this.targetSlot].setVisible(true);
                        this.board.setCursor(this.targetCol, this.targetRow);
                        startAction(players, PHASE_LOSS_SHOW, 0, 0);
                        return;
                    }
                    int activePlayerIndex = findLoneActivePlayer(players);
                    if (activePlayerIndex >= 0) {
                        this.awaitingReply = true;
                        players[activePlayerIndex].setVisible(true);
                        this.targetCol = players[activePlayerIndex]
                                .getGridCoord(1);
                        this.targetRow = players[activePlayerIndex]
                                .getGridCoord(2);
                        this.board.setCursor(this.targetCol, this.targetRow);
                        startAction(players, PHASE_EVENT_RESULT,
                                players[activePlayerIndex].getCharacterId() - 1, 25);
                        return;
                    }
                    // More than one seat still plays, so the current player's state is advanced
                    // and the turn goes on.
                    players[curPlayer].updateState();
                }
                return;
            case PHASE_LOSS_SHOW:// lose
                // Centred on the 176 x 204 screen. After 555 ms finished is set, which makes
                // runFrame return true.
                drawSprite(this.imgLoser, (176 - this.imgLoser.getWidth()) / 2,
                        (204 - this.imgLoser.getHeight()) / 2);
                if (now() - this.startTime >= 555L) {
                    this.finished = true;
                }
                return;
            case PHASE_WIN_SHOW:
                drawSprite(this.imgWinner, (176 - this.imgWinner.getWidth()) / 2,
                        (204 - this.imgWinner.getHeight()) / 2);
                if (now() - this.startTime >= 555L) {
                    this.finished = true;
                }
                return;
            case PHASE_GOD_EVENT:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    // The god notice is followed by its result with the same god index.
                    startAction(players, PHASE_GOD_RESULT, this.targetSlot, 0);
                }
                return;
            case PHASE_GOD_RESULT:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    // fromPoor sends character 0's chain on to reaction 27. Otherwise god 0 gives
                    // reaction 18 and god 1 gives reaction 19.
                    if (this.fromPoor) {
                        startAction(players, PHASE_EVENT_RESULT, character, 27);
                        return;
                    }
                    if (this.targetSlot == 0) {
                        startAction(players, PHASE_EVENT_RESULT, character, 18);
                        return;
                    }
                    if (this.targetSlot == 1) {
                        startAction(players, PHASE_EVENT_RESULT, character, 19);
                        return;
                    }
                }
                return;
            case PHASE_MARKET_EVENT:
                if (this.actionCode != 22 && this.actionCode != 23
                        && this.actionCode != 26)
                    showNotice(this.message);
                else
                    showNotice(this.message);
                // After 555 ms the event code picks a reaction. Code 5, and code 6 when the
                // current player was the one paid, give reaction 5. Codes 13/14 give 4, codes
                // 15..17 give 2 (hospital drive) and codes 18..20 give 3 (prison drive).
                if (this.now - this.startTime >= 555L) {
                    if (this.actionCode == 5
                            || (this.actionCode == 6 && this.targetSlot == curPlayer)) {
                        startAction(players, PHASE_EVENT_RESULT, character, 5);
                        return;
                    }
                    if (this.actionCode == 13 || this.actionCode == 14) {
                        startAction(players, PHASE_EVENT_RESULT, character, 4);
                        return;
                    }
                    if (this.actionCode == 15 || this.actionCode == 16
                            || this.actionCode == 17) {
                        startAction(players, PHASE_EVENT_RESULT, character, 2);
                        return;
                    }
                    if (this.actionCode == 18 || this.actionCode == 19
                            || this.actionCode == 20) {
                        startAction(players, PHASE_EVENT_RESULT, character, 3);
                        return;
                    }
                    // Code 24 sells every share of both companies at the market price unless
                    // god is 1, then recomputes both leaders.
                    if (this.actionCode == 24
                            && players[curPlayer].getGod() != 1) {
                        int waterShares = players[curPlayer].getShares(0);
                        if (waterShares != 0) {
                            players[curPlayer].earn(this.market
                                    .shareValue(0, waterShares));
                            players[curPlayer].sellShares(0, waterShares,
                                    this.market.getStake(0));
                            this.market.addCash(0, waterShares);
                        }
                        int powerShares = players[curPlayer].getShares(1);
                        if (powerShares != 0) {
                            players[curPlayer].earn(this.market
                                    .shareValue(1, powerShares));
                            players[curPlayer].sellShares(1, powerShares,
                                    this.market.getStake(1));
                            this.market.addCash(1, powerShares);
                        }
                        // Both leaders are recomputed, since the forced sale may change who holds
                        // the most of either company.
                        this.market.updateLeader(0, players);
                        this.market.updateLeader(1, players);
                    }
                    // Every other code just ends the notice here, because rollEvent already
                    // applied its money or card effect.
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                }
                return;
            case PHASE_HOSPITAL_DRIVE:
                // A target holding card 6 spends it, and PHASE_CARD_RESULT replaces the drive, so
                // nobody moves.
                if (players[this.targetSlot].containsQueued(6)
                        && this.actionCode != 255) {
                    players[this.targetSlot].removeFromQueue(6);
                    startAction(players, PHASE_CARD_RESULT, this.targetSlot, 6);
                    return;
                }
                // The car enters at x 176 and moves 12 px left per frame. The drive ends once 176
                // - frame + 46 drops to 0 or below, i.e. when frame reaches 222, which happens on
                // the 19th frame.
                drawSprite(this.imgCarA, 176 - this.frame, 50);
                this.frame += 12;
                if (176 - this.frame + 46 <= 0) {
                    // Timer kind 0 is set to 3, then the seat is put on the board's home cell.
                    players[this.targetSlot].setTimer(0, 3);
                    this.busy = false;
                    int homeCol = this.board.getHome(1);
                    int homeRow = this.board.getHome(2);
                    players[this.targetSlot].setGridPos(homeCol, homeRow);
                    // awaitingReply means a card or reaction chain started the drive. The blast
                    // chain (actionCode 255) goes on with reaction 27 and the others with reaction
                    // 11, both for the current player's character.
                    if (this.awaitingReply) {
                        this.awaitingReply = false;
                        if (this.actionCode == 255)
                            startAction(players, PHASE_EVENT_RESULT, character, 27);
                        else
                            startAction(players, PHASE_EVENT_RESULT, character, 11);
                        return;
                    } else if (this.returnToMenu) {
                        this.returnToMenu = false;
                        this.actionCode = 0;
                        players[curPlayer].startWait();
                    }
                    this.phase = PHASE_IDLE;
                }
                return;
            case PHASE_PRISON_DRIVE:
                // Unlike the hospital drive, card 6 is checked here whatever actionCode holds.
                if (players[this.targetSlot].containsQueued(6)) {
                    players[this.targetSlot].removeFromQueue(6);
                    startAction(players, PHASE_CARD_RESULT, this.targetSlot, 6);
                    return;
                }
                drawSprite(this.imgCarB, 176 - this.frame, 55);
                this.frame += 12;
                if (176 - this.frame + 46 <= 0) {
                    // Same timing as PHASE_HOSPITAL_DRIVE, but with timer kind 1 and the board's goal
                    // cell.
                    players[this.targetSlot].setTimer(1, 3);
                    this.busy = false;
                    int goalCol = this.board.getGoal(1);
                    int goalRow = this.board.getGoal(2);
                    players[this.targetSlot].setGridPos(goalCol, goalRow);
                    // Drives started by a chain close with reaction 10 for the current player's
                    // character.
                    if (this.awaitingReply) {
                        this.awaitingReply = false;
                        startAction(players, PHASE_EVENT_RESULT, character, 10);
                        return;
                    }
                    if (this.returnToMenu) {
                        this.returnToMenu = false;
                        this.actionCode = 0;
                        players[curPlayer].startWait();
                        this.phase = PHASE_IDLE;
                        return;
                    }
                }
                return;
            case PHASE_BLAST:
                // animateBoom draws one step of the explosion each frame and returns true once it
                // has finished.
                if (this.deck.animateBoom(this.graphics)) {
                    players[curPlayer].setVisible(true);
                    if (this.awaitingReply) {
                        // With awaitingReply set by handleEvent code 3, actorIndex is either a
                        // seat, which is shown and driven to hospital, or 5 or 6, which removes
                        // deck unit 0 or 1 and ends with reaction 27. Without awaitingReply
                        // (reaction 21), the current player goes to hospital through reaction 2.
                        if (this.actorIndex < 4) {
                            players[this.actorIndex].setVisible(true);
                            startAction(players, PHASE_HOSPITAL_DRIVE, this.actorIndex, 0);
                        } else {
                            this.awaitingReply = false;
                            if (this.actorIndex == 5) {
                                this.deck.dismissUnits(0);
                                startAction(players, PHASE_EVENT_RESULT, character, 27);
                            } else if (this.actorIndex == 6) {
                                this.deck.dismissUnits(1);
                                startAction(players, PHASE_EVENT_RESULT, character, 27);
                            }
                        }
                    } else
                        startAction(players, PHASE_EVENT_RESULT, character, 2);
                }
                return;
            case PHASE_CARD_GAIN:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                }
                return;
            case PHASE_FOG:
                // animateFog returns true once done. For character 0's fromPoor chain, unit 1 is
                // then dismissed and placed again and a god 0 result follows. Character 4 ends
                // with reaction 27, and everyone else goes to hospital through reaction 2.
                if (this.deck.animateFog(this.graphics)) {
                    players[curPlayer].setVisible(true);
                    if (this.fromPoor) {
                        this.deck.dismissUnits(1);
                        this.deck.placeUnit(this.board.grid, players, 1);
                        startAction(players, PHASE_GOD_RESULT, 0, 0);
                        return;
                    }
                    if (character == 4) {
                        startAction(players, PHASE_EVENT_RESULT, character, 27);
                        return;
                    }
                    startAction(players, PHASE_EVENT_RESULT, character, 2);
                }
                return;
            case PHASE_RENT_SHOW:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                }
                return;
            case PHASE_NO_CARD:
                showNotice(this.message);
                // This phase comes from the idle menu without moving, so it only clears busy and
                // the player stays at the menu.
                if (this.now - this.startTime >= 555L) {
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                }
                return;
            case PHASE_HAND_MENU:
                // Two blue panels with white borders. The upper one lists up to three card names,
                // and the lower one wraps the highlighted card's description.
                this.graphics.setColor(0, 0, 255);
                this.graphics.fillRect(5, 45, 56, 65);
                this.graphics.fillRect(5, 115, 140, 70);
                this.graphics.setColor(255, 255, 255);
                this.graphics.drawRect(5, 45, 56, 65);
                this.graphics.drawRect(5, 115, 140, 70);
                String cn = "init";
                int count = players[curPlayer].getQueueSize();
                // With three or more cards and menuIndex above 0, the window shows cards menuIndex
                // - 1 to menuIndex + 1, with the highlighted card in the middle row at y 70.
                // Otherwise the first three are shown from the top. E.g. menuIndex 4 of 6 lists
                // cards 3, 4 and 5.
                if (count >= 3 && this.menuIndex != 0)
                    for (int i = this.menuIndex - 1; (i < count && i <= this.menuIndex + 1); i += 1) {
                        cn = cardNames[players[curPlayer].getQueued(i)];
                        this.graphics.drawString(cn, 9, 50 + ((i - this.menuIndex) + 1) * 20, Graphics.TOP | Graphics.LEFT);
                    }
                else for (int i = 0; (i < count && i < 3); i += 1) {
                    cn = cardNames[players[curPlayer].getQueued(i)];
                    this.graphics.drawString(cn, 9, 50 + i * 20, Graphics.TOP | Graphics.LEFT);
                }
                String desc = cardDescs[players[curPlayer].getQueued(this.menuIndex)];
                this.graphics.setColor(255, 255, 255);
                drawWrappedText(desc, 9, 117, 130);
                this.graphics.setColor(255, 0, 0);
                // The red box sits on the top row only when menuIndex is 0, which matches the
                // windowing above.
                if (this.menuIndex == 0)
                    this.graphics.drawRect(7, 49, 51, 21);
                else
                    this.graphics.drawRect(7, 68, 51, 21);
                return;
            case PHASE_CANNOT_USE:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    // Goes back to the hand menu after the notice. busy stays set, so the menu
                    // keeps being drawn.
                    this.phase = PHASE_HAND_MENU;
                }
                return;
            case PHASE_TARGET_SELECT:
                drawTargets(players);
                return;
            case PHASE_USE_CARD_SHOW:
                showNotice(this.message);
                drawClipped(this.imgYesNo, this.cursor, 55, 159, 19, 15);
                drawClipped(this.imgYesNo, 3 - this.cursor, 99, 159, 19, 15);
                return;
            case PHASE_CARD_RESULT:
                showNotice(this.message);
                if (this.now - this.startTime >= 555L) {
                    // Card 0 sends its target on the prison drive. The board cursor is moved to
                    // the target and awaitingReply keeps it there.
                    if (this.price == 0) {
                        this.awaitingReply = true;
                        this.board.setCursor(this.targetCol, this.targetRow);
                        startAction(players, PHASE_PRISON_DRIVE, this.actorIndex, 1);
                        return;
                    }
                    // Card 12 replays the landing on the current tile through resolveLanding.
                    if (this.price == 12) {
                        this.busy = false;
                        this.phase = PHASE_IDLE;
                        this.actionCode = 0;
                        resolveLanding(players);
                        return;
                    }
                    // Card 14 moves the forced trip to another player. Event codes 15..17 drive
                    // with PHASE_HOSPITAL_DRIVE, codes 18..20 drive with PHASE_PRISON_DRIVE, and any
                    // other code just resumes the turn.
                    if (this.price == 14) {
                        if (this.actionCode == 15 || this.actionCode == 16
                                || this.actionCode == 17) {
                            this.awaitingReply = true;
                            this.board.setCursor(this.targetCol, this.targetRow);
                            startAction(players, PHASE_HOSPITAL_DRIVE, this.actorIndex, 1);
                            return;
                        }
                        if (this.actionCode == 18 || this.actionCode == 19
                                || this.actionCode == 20) {
                            this.awaitingReply = true;
                            this.board.setCursor(this.targetCol, this.targetRow);
                            startAction(players, PHASE_PRISON_DRIVE, this.actorIndex, 1);
                            return;
                        }
                        // Card 14 redirected no drive here, so the turn ends the same way as for
                        // any other card.
                        this.busy = false;
                        this.phase = PHASE_IDLE;
                        this.actionCode = 0;
                        players[curPlayer].updateState();
                        if (this.returnToMenu) {
                            this.returnToMenu = false;
                            players[curPlayer].startWait();
                        }
                        return;
                    }
                    // Any other card ends the turn here: the state is advanced, and a turn started
                    // by a landing returns to waiting.
                    this.awaitingReply = false;
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.actionCode = 0;
                    players[curPlayer].updateState();
                    if (this.returnToMenu) {
                        this.returnToMenu = false;
                        players[curPlayer].startWait();
                    }
                }
                return;
            case PHASE_EVENT_RESULT:
                // Characters 0..3 show their line with their head frame, except that character 1
                // at reaction 27 and character 0 at reaction 28 show a portrait instead. Character
                // 4 has no lines and gets only a portrait row chosen by reaction number.
                if (this.targetSlot < 4) {
                    if (this.targetSlot == 1 && this.price == 27)
                        drawPortrait(40, 14, 7);
                    else if (this.targetSlot == 0 && this.price == 28)
                        drawPortrait(40, 14, 5);
                    else {
                        showNotice(this.message);
                        // The head frame index is the character, drawn at the right of the notice.
                        drawClipped(this.imgHead, this.targetSlot, 99, 118, 22, 21);
                    }
                } else switch (this.price) {
                    case 0:
                    case 2:
                    case 6:
                    case 19:
                    case 21:
                    case 23:
                    case 24:
                        drawPortrait(40, 14, 6);
                        break;
                    case 1:
                    case 18:
                    case 20:
                        drawPortrait(40, 14, 3);
                        break;
                    case 3:
                    case 4:
                        drawPortrait(40, 14, 5);
                        break;
                    case 5:
                    case 13:
                    case 25:
                    case 27:
                        drawPortrait(40, 14, 4);
                        break;
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 17:
                    case 22:
                    case 26:
                        drawPortrait(40, 14, 2);
                        break;
                    case 8:
                    case 16:
                        drawPortrait(40, 14, 1);
                        break;
                    case 15:
                        drawPortrait(40, 14, 0);
                        break;
                    default:
                        break;
                }
                if (this.now - this.startTime >= 555L) {
                    // Reactions 0, 1, 4, 5 and 6 only close the line. A turn started by a landing
                    // then goes back to waiting.
                    if (this.price == 0 || this.price == 1 || this.price == 4
                            || this.price == 5 || this.price == 6) {
                        this.busy = false;
                        this.phase = PHASE_IDLE;
                        if (this.returnToMenu) {
                            this.returnToMenu = false;
                            this.actionCode = 0;
                            players[curPlayer].startWait();
                        }
                        return;
                    }
                    // Reaction 3 starts the prison drive to the goal cell for the current
                    // player. A held card 14 may pass the drive to another player instead; amount
                    // 2 in PHASE_USE_CARD_SHOW records this case.
                    if (this.price == 3) {
                        if (players[curPlayer].containsQueued(14)
                                && this.actionCode != 255) {
                            if (players[curPlayer].isAi()) {
                                this.actorIndex = findNearbyOpponent(players, 14);
                                if (this.actorIndex >= 0) {
                                    this.targetCol = players[this.actorIndex]
                                            .getGridCoord(1);
                                    this.targetRow = players[this.actorIndex]
                                            .getGridCoord(2);
                                    players[curPlayer].removeFromQueue(14);
                                    players[curPlayer].seek();
                                    startAction(players, PHASE_CARD_RESULT,
                                            curPlayer, 14);
                                    return;
                                }
                            } else if (hasOpenNeighbour(players)) {
                                this.cardKind = 14;
                                this.actorIndex = curPlayer;
                                startAction(players, PHASE_USE_CARD_SHOW, 0, 2);
                                return;
                            }
                        }
                        // Without a card 14 redirect, the current player is driven to prison with
                        // amount 0.
                        startAction(players, PHASE_PRISON_DRIVE, curPlayer, 0);
                        return;
                    }
                    // Reaction 2 does the same with PHASE_HOSPITAL_DRIVE to the home cell. Amount 1
                    // records this case.
                    if (this.price == 2) {
                        if (players[curPlayer].containsQueued(14)
                                && this.actionCode != 255) {
                            if (players[curPlayer].isAi()) {
                                this.actorIndex = findNearbyOpponent(players, 14);
                                if (this.actorIndex >= 0) {
                                    this.targetCol = players[this.actorIndex]
                                            .getGridCoord(1);
                                    this.targetRow = players[this.actorIndex]
                                            .getGridCoord(2);
                                    players[curPlayer].removeFromQueue(14);
                                    players[curPlayer].seek();
                                    startAction(players, PHASE_CARD_RESULT,
                                            curPlayer, 14);
                                    return;
                                }
                            } else if (hasOpenNeighbour(players)) {
                                this.cardKind = 14;
                                this.actorIndex = curPlayer;
                                startAction(players, PHASE_USE_CARD_SHOW, 0, 1);
                                return;
                            }
                        }
                        // Without a card 14 redirect, the current player is driven to hospital
                        // with amount 0.
                        startAction(players, PHASE_HOSPITAL_DRIVE, curPlayer, 0);
                        return;
                    }
                    // Reactions 18, 19 and 23 follow the god results and event code 5. With
                    // returnToMenu set they go on to resolve the landing tile; otherwise only the
                    // state is advanced.
                    if (this.price == 18 || this.price == 19
                            || this.price == 23) {
                        this.busy = false;
                        this.phase = PHASE_IDLE;
                        if (this.returnToMenu)
                            resolveLanding(players);
                        else
                            players[curPlayer].updateState();
                        return;
                    }
                    // Reactions 7..17 follow a card play or a drive. The state is advanced, and a
                    // turn started by a landing waits again.
                    if (this.price >= 7 && this.price <= 17) {
                        this.busy = false;
                        this.phase = PHASE_IDLE;
                        players[curPlayer].updateState();
                        if (this.returnToMenu) {
                            this.returnToMenu = false;
                            this.actionCode = 0;
                            players[curPlayer].startWait();
                        }
                        return;
                    }
                    // Reactions 21 and 22 hide the current player and mark the chain with 255
                    // before the blast or fog animation.
                    if (this.price == 21) {
                        players[curPlayer].setVisible(false);
                        this.actionCode = 255;
                        startAction(players, PHASE_BLAST, 0, 0);
                        return;
                    }
                    if (this.price == 22) {
                        players[curPlayer].setVisible(false);
                        this.actionCode = 255;
                        startAction(players, PHASE_FOG, 0, 0);
                        return;
                    }
                    // Reaction 24 is the warning raised by checkBankrupt, and actorIndex still
                    // holds the broke seat for PHASE_BANKRUPT.
                    if (this.price == 24) {
                        startAction(players, PHASE_BANKRUPT, this.actorIndex, 0);
                        return;
                    }
                    if (this.price == 25) {
                        startAction(players, PHASE_WIN_SHOW, 0, 0);
                        return;
                    }
                    // Reaction 26 opens each character's own chain. Character 3 speaks again as
                    // 27, 2 gets the blast, 0 hides and gets the fog, and 1 moves the board cursor
                    // to deck unit 0 and speaks as 27.
                    if (this.price == 26) {
                        if (this.targetSlot == 3) {
                            startAction(players, PHASE_EVENT_RESULT, this.targetSlot, 27);
                            return;
                        }
                        if (this.targetSlot == 2) {
                            startAction(players, PHASE_BLAST, 0, 0);
                            return;
                        }
                        if (this.targetSlot == 0) {
                            players[curPlayer].setVisible(false);
                            startAction(players, PHASE_FOG, 0, 0);
                            return;
                        }
                        if (this.targetSlot == 1) {
                            this.awaitingReply = true;
                            this.targetCol = this.deck.getUnitX(0);
                            this.targetRow = this.deck.getUnitY(0);
                            this.board.setCursor(this.targetCol, this.targetRow);
                            startAction(players, PHASE_EVENT_RESULT, this.targetSlot, 27);
                            return;
                        }
                        return;
                    }
                    // Reaction 27 continues the chains. Character 3 goes on to 28; 1 removes deck
                    // unit 0 and starts the god event for god 0; 0 moves the cursor to deck unit 1
                    // and goes on to 28; 4 or 2 resolve the landing.
                    if (this.price == 27) {
                        if (this.targetSlot == 3) {
                            startAction(players, PHASE_EVENT_RESULT, this.targetSlot, 28);
                            return;
                        }
                        if (this.targetSlot == 1) {
                            this.deck.dismissUnits(0);
                            this.awaitingReply = false;
                            startAction(players, PHASE_GOD_EVENT, 0, 0);
                            return;
                        }
                        if (this.targetSlot == 0) {
                            this.targetCol = this.deck.getUnitX(1);
                            this.targetRow = this.deck.getUnitY(1);
                            this.awaitingReply = true;
                            this.board.setCursor(this.targetCol, this.targetRow);
                            startAction(players, PHASE_EVENT_RESULT, this.targetSlot, 28);
                            return;
                        }
                        if (this.targetSlot == 4 || this.targetSlot == 2)
                            resolveLanding(players);
                        return;
                    }
                    // Reaction 28 closes the chains by clearing fromPoor, awaitingReply and
                    // actionCode. Character 0 then snaps the board cursor back and resolves the
                    // landing; the others return to waiting.
                    if (this.price == 28) {
                        this.busy = false;
                        this.phase = PHASE_IDLE;
                        this.fromPoor = false;
                        this.awaitingReply = false;
                        this.actionCode = 0;
                        if (this.targetSlot == 0) {
                            this.board.syncCursorToPlayer(players);
                            resolveLanding(players);
                            return;
                        }
                        this.returnToMenu = false;
                        players[curPlayer].startWait();
                        return;
                    }
                }
                return;
            case PHASE_RANKING:
                // The ranking stays on screen until handleBack sees FIRE or a soft key.
                drawRanking(players);
                return;
            case PHASE_SAVE_ASK:
            case PHASE_LOAD_ASK:
                showNotice(this.message);
                drawClipped(this.imgYesNo, this.cursor, 55, 159, 19, 15);
                drawClipped(this.imgYesNo, 3 - this.cursor, 99, 159, 19, 15);
                return;
            case PHASE_STOCK_INFO:
                // Draws whatever handleHostKey last put into the shared box.
                showStockInfo(players);
                break;
            case PHASE_BROWSE_MAP:
                drawFrame();
                break;
            case PHASE_NO_SAVE:
                showNotice("没有存档数据");
                if (this.now - this.startTime >= 555L) {
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.actionCode = 0;
                }
                return;
            case PHASE_VIEW_MENU:
                // drawButtons reads the cursor that handleHostKey moves between 0 and 1.
                drawButtons(toggle);
                break;
            default:
                break;
        }
    }

    /**
     * Draws frame row of the 27 x 21 portrait strip at (x, y).
     */
    void drawPortrait(int x, int y, int row) {
        drawClipped(this.imgFace, row, x, y, 27, 21);
    }

    /**
     * Cancel key for the current phase; it always reports the key as handled. When the current
     * player is a computer player, the screen is simply marked finished.
     */
    boolean handleCancel(Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int character = players[curPlayer].getCharacterId() - 1;
        if (character < 0)
            character = 0;
        if (players[curPlayer].isAi()) {
            // A computer player's cancel just ends the screen, whatever phase is active.
            this.finished = true;
            this.busy = false;
            this.phase = PHASE_IDLE;
            this.returnToMenu = false;
            return true;
        }
        if (this.phase != PHASE_STOCK_TRADE && this.phase != PHASE_BUY_PLOT
                && this.phase != PHASE_BUY_BUILDING && this.phase != PHASE_RENOVATE) {
            if (this.phase != PHASE_TARGET_SELECT && this.phase != PHASE_USE_CARD_SHOW) {
                // The view menu goes back to the idle menu with entry 2 selected.
                if (this.phase == PHASE_VIEW_MENU) {
                    this.cursor = 2;
                    this.busy = false;
                    this.returnToMenu = false;
                    this.phase = PHASE_IDLE;
                    return true;
                }
                if (this.phase != PHASE_BROWSE_MAP && this.phase != PHASE_STOCK_INFO) {
                    if (this.phase != PHASE_HAND_MENU && this.phase != PHASE_SAVE_ASK
                            && this.phase != PHASE_LOAD_ASK && this.phase != PHASE_RANKING) {
                        // Every phase without a specific cancel meaning sets finished, which makes
                        // runFrame return true and ends the screen.
                        this.cursor = 0;
                        this.finished = true;
                        this.busy = false;
                        this.phase = PHASE_IDLE;
                        this.returnToMenu = false;
                        return true;
                    }
                    // return to the idle menu with the matching entry selected
                    if (this.phase == PHASE_HAND_MENU)
                        this.cursor = 1;
                    else if (this.phase == PHASE_SAVE_ASK)
                        this.cursor = 3;
                    else if (this.phase == PHASE_LOAD_ASK)
                        this.cursor = 4;
                    else
                        this.cursor = 0;
                    this.busy = false;
                    this.returnToMenu = false;
                    this.phase = PHASE_IDLE;
                    return true;
                }
                // Map browsing and stock info step back to the view menu, and the board cursor is
                // released.
                this.phase = PHASE_VIEW_MENU;
                this.awaitingReply = false;
                return true;
            }
            // Target select or card prompt. Declining card 14 settles what it would have
            // redirected: a rent of 3000 or more paid to targetSlot, or the hospital (1) or prison
            // (2) drive for the current player. Declining card 3 pays the rent with reaction 6.
            // Any other card returns to the hand menu.
            this.awaitingReply = false;
            if (this.cardKind == 14) {
                if (this.price >= 3000) {
                    players[this.targetSlot].earn(this.price);
                    players[curPlayer].pay(this.price);
                    this.cursor = 0;
                    this.phase = PHASE_IDLE;
                    this.busy = false;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                    return true;
                }
                if (this.price == 1) {
                    startAction(players, PHASE_HOSPITAL_DRIVE, curPlayer, 1);
                    return true;
                }
                if (this.price == 2) {
                    startAction(players, PHASE_PRISON_DRIVE, curPlayer, 1);
                    return true;
                }
            } else if (this.cardKind == 3) {
                players[this.targetSlot].earn(this.price);
                players[curPlayer].pay(this.price);
                startAction(players, PHASE_EVENT_RESULT, character, 6);
                return true;
            }
            this.cursor = 0;
            this.phase = PHASE_HAND_MENU;
            return true;
        }
        // Purchase, renovation and stock-trade phases land here. The offer is declined and the
        // turn goes back to waiting.
        this.cursor = 0;
        this.busy = false;
        this.phase = PHASE_IDLE;
        this.returnToMenu = false;
        this.actionCode = 0;
        players[curPlayer].startWait();
        return true;
    }

    boolean hasSave() {
        int[] data = new int[392];
        clearArray(data, 255, arrayLength(data));
        return true;
    }

    // 画界面边框
    void drawFrame() {
        // Four 16 x 16 corner frames 0..3 are placed at x 4 or 156 and y 34 or 130, framing the
        // area from 4 to 172 across and 34 to 146 down.
        drawClipped(this.borderImages[0], 0, 4, 34, 16, 16);
        drawClipped(this.borderImages[0], 1, 156, 34, 16, 16);
        drawClipped(this.borderImages[0], 2, 4, 130, 16, 16);
        drawClipped(this.borderImages[0], 3, 156, 130, 16, 16);
        drawSprite(this.borderImages[1], 52, 82);
    }

    /**
     * Picks an event code 0..26 from randomInt(38) and applies its money, card or land effect at
     * once. The code is kept in actionCode and also returned. drawPhase later shows
     * eventTexts[actionCode] and, for some codes, chains a reaction or the share sale.
     */
    int rollEvent(Hero[] players) {
        int roll = Game.randomInt(38);
        int curPlayer = this.board.getCurrentPlayer();
        if (roll <= 8) {
            // The roll maps to a code in stages. Rolls 0..8 give codes 0..2, three rolls each; 9
            // gives 3; 10..17 give roll / 2 - 1, e.g. 14 gives 6; 18..30 give roll - 10; 31 and 32
            // give 21; 33..37 give roll - 11.
            this.actionCode = roll / 3;
        } else if (roll == 9) {
            this.actionCode = 3;
        } else if (roll <= 17) {
            this.actionCode = roll / 2 - 1;
        } else if (roll <= 30) {
            this.actionCode = roll - 10;
        } else if (roll <= 32) {
            this.actionCode = 21;
        } else {
            if (roll > 38) {
                return -1;
            }
            if (roll == 33 || roll == 34 || roll == 37) {
                // land price events hit all three plots of a random city
                int city = Game.randomInt(18);
                this.message = cityNames[city];
                // Code 22 ORs in 0x8700, the price mark with the 0x8000 raise bit. Code 23 ORs in
                // 0x700 without it. Code 26 clears the house level of all three plots. Costs and
                // rent later read these bits.
                if (roll == 33) {
                    this.board.board[city * 3 + 0] |= 0x8700;
                    this.board.board[city * 3 + 1] |= 0x8700;
                    this.board.board[city * 3 + 2] |= 0x8700;
                } else if (roll == 34) {
                    this.board.board[city * 3 + 0] |= 0x700;
                    this.board.board[city * 3 + 1] |= 0x700;
                    this.board.board[city * 3 + 2] |= 0x700;
                } else {
                    this.board.board[city * 3 + 0] &= 0xff0f;
                    this.board.board[city * 3 + 1] &= 0xff0f;
                    this.board.board[city * 3 + 2] &= 0xff0f;
                }
            }
            this.actionCode = roll - 11;
        }
        // The god of wealth (1) doubles gains and skips losses, the god of poverty (2)
        // doubles losses and skips gains. With no god (0) the base amount applies.
        switch (this.actionCode) {
            case 0:
            case 1:
            case 2:
                if (players[curPlayer].getGod() == 1) {
                    players[curPlayer].earn(2000);
                    break;
                }
                if (players[curPlayer].getGod() == 0) {
                    players[curPlayer].earn(1000);
                }
                break;
            case 3:
                // Collects 500 from each other seat (curPlayer + 1 to + 3, mod 4) that is not
                // isBankrupt, e.g. +1500 with three such seats.
                for (int i = curPlayer + 1; i < curPlayer + 4; i++) {
                    if (!players[i % 4].isBankrupt()) {
                        players[curPlayer].earn(500);
                        players[i % 4].pay(500);
                    }
                }
                break;
            case 4:
                if (players[curPlayer].getGod() == 1) {
                    players[curPlayer].earn(6000);
                    break;
                }
                if (players[curPlayer].getGod() == 0) {
                    players[curPlayer].earn(3000);
                }
                break;
            case 5:
                if (players[curPlayer].getGod() == 1) {
                    players[curPlayer].earn(10000);
                    break;
                }
                if (players[curPlayer].getGod() == 0) {
                    players[curPlayer].earn(5000);
                }
                break;
            case 6: {
                // The seat owning the most board entries receives 5000, or 10000 with god
                // 1. targetSlot keeps that seat so drawPhase can tell whether it was the current
                // player.
                int richest = pickMajority(this.board.board, curPlayer);
                this.targetSlot = richest;
                // The bonus goes to the majority seat, using that seat's god, not the current
                // player's.
                if (players[richest].getGod() == 1) {
                    players[richest].earn(10000);
                    break;
                }
                if (players[richest].getGod() == 0) {
                    players[richest].earn(5000);
                }
                break;
            }
            // Code 7 draws one card. A card pushed out of a full queue goes back to the deck.
            case 7: {
                int cardType = this.deck.rollCardType();
                int returned = players[curPlayer].enqueue(cardType);
                if (returned >= 0) {
                    this.deck.releaseCardType(returned);
                }
                break;
            }
            case 8:
                // Takes one card from each other seat that is not bankrupt. A card pushed out of
                // the current player's full queue goes back to the deck.
                for (int i = curPlayer + 1; i < curPlayer + 4; i++) {
                    if (!players[i % 4].isBankrupt()) {
                        int gift = players[i % 4].dequeue();
                        int returned = players[curPlayer].enqueue(gift);
                        if (returned >= 0) {
                            this.deck.releaseCardType(returned);
                        }
                    }
                }
                break;
            case 9:
            case 10:
                // Losses mirror the gains: god 2 pays double, god 0 pays the base amount, and god
                // 1 pays nothing.
                if (players[curPlayer].getGod() == 2) {
                    players[curPlayer].pay(2000);
                    break;
                }
                if (players[curPlayer].getGod() == 0) {
                    players[curPlayer].pay(1000);
                }
                break;
            case 11:
            case 12:
                if (players[curPlayer].getGod() == 2) {
                    players[curPlayer].pay(6000);
                    break;
                }
                if (players[curPlayer].getGod() == 0) {
                    players[curPlayer].pay(3000);
                }
                break;
            case 13:
            case 14:
                if (players[curPlayer].getGod() == 2) {
                    players[curPlayer].pay(10000);
                    break;
                }
                if (players[curPlayer].getGod() == 0) {
                    players[curPlayer].pay(5000);
                }
                break;
            // Code 21 drops the front card of the queue back into the deck.
            case 21: {
                int lost = players[curPlayer].dequeue();
                this.deck.releaseCardType(lost);
                break;
            }
            case 25:
                if (players[curPlayer].getGod() != 1) {
                    // Sells every queued card for 1000 each unless god is 1, e.g. 4 cards
                    // give +4000. The count is read first because each dequeue shrinks the queue.
                    int count = players[curPlayer].getQueueSize();
                    for (int i = 0; i < count; i++) {
                        int sold = players[curPlayer].dequeue();
                        this.deck.releaseCardType(sold);
                        players[curPlayer].earn(1000);
                    }
                }
                break;
            default:
                break;
        }
        return this.actionCode;
    }

    /**
     * Shows every seat that is not bankrupt with its assets, richest first, in the shared
     * stockBox, then draws each head frame at x 126 beside the text.
     */
    void drawRanking(Hero[] players) {
        if (this.stockBox == null) {
            this.stockBox = new MessageBox();
            this.stockBox.setBounds(0, 0, 176, 204);
            this.stockBox.setShowButton(false);
        }
        this.stockBox.setTitle("\u8d44\u4ea7\u6392\u884c\u699c");
        // Exchange sort over seat indexes by getAssets. E.g. assets 5000, 9000, 9000 and 1000 for
        // seats 0..3 give the order 1, 2, 0, 3.
        int[] order = { 0, 1, 2, 3 };
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                // Sorts seats by assets, highest first. Bankrupt seats are left out of the
                // text.
                if (players[order[j]].getAssets() > players[order[i]].getAssets()) {
                    int tmp = order[i];
                    order[i] = order[j];
                    order[j] = tmp;
                }
            }
        }
        // Each line is the character name, two spaces and the assets. Bankrupt seats add no line.
        String text = "";
        for (int i = 0; i < 4; i++) {
            if (!players[order[i]].isBankrupt()) {
                String withName = text + playerNames[players[order[i]].getCharacterId() - 1];
                String withGap = withName + "  ";
                text = withGap + players[order[i]].getAssets() + "\u5143\n";
            }
        }
        this.stockBox.setText(text);
        this.stockBox.draw(this.graphics);
        for (int i = 0; i < 4; i++) {
            if (!players[order[i]].isBankrupt()) {
                // Head y starts 2.5 font lines below the box top and steps one font line per
                // sorted position.
                drawClipped(this.imgHead, players[order[i]].getCharacterId() - 1, 126,
                        this.stockBox.y + 5 * this.graphics.getFont().getHeight() / 2
                                + i * this.graphics.getFont().getHeight(), 22, 21);
            }
        }
    }

    /**
     * Draws the shared message box. Its own title and text are set only when the box does not
     * exist yet; otherwise it shows what handleHostKey last put in.
     */
    void showStockInfo(Hero[] players) {
        if (this.messageBox == null) {
            this.messageBox = new MessageBox();
            this.messageBox.setBounds(4, 4, 172, 200);
            this.messageBox.setTitle("\u80a1\u5e02\u4fe1\u606f");
            this.messageBox.setText("\u80a1\u5e02\u6682\u65f6\u5173\u95ed");
            this.messageBox.setShowButton(false);
        }
        this.messageBox.draw(this.graphics);
    }

    /**
     * Draws the aiming marker for the card being played. Cells are placed around the player's
     * screen spot: each column step moves 16 px right and 8 px down, and each row step 16 px left
     * and 8 px down. E.g. a target one column right shows marker 1 at x 44 + 16 - 9 = 51, y 65 + 8
     * - 3 = 70.
     */
    void drawTargets(Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int curCol = players[curPlayer].getGridCoord(1);
        int curRow = players[curPlayer].getGridCoord(2);
        switch (this.cardKind) {
            case 0:
            case 7:
            case 9:
            case 14:
            case 15:
                // Seat-targeted cards use a fixed marker: index 1 once another seat is chosen,
                // index 0 while actorIndex is still the player.
                if (curPlayer != this.actorIndex) {
                    drawSprite(this.fingerImages[1], 35, 62);
                    break;
                }
                drawSprite(this.fingerImages[0], 53, 55);
                break;
            case 13:
                // Card 13 needs a type 6 cell whose board entry, taken from the cell's top byte,
                // has an owner that is neither 0 nor the player.
                if ((this.board.grid[this.targetRow][this.targetCol] & 0xff) == 6
                        && (this.board.board[(this.board.grid[this.targetRow][this.targetCol] & ~0xffffff) >> 24] & 0xf) != curPlayer + 1
                        && (this.board.board[(this.board.grid[this.targetRow][this.targetCol] & ~0xffffff) >> 24] & 0xf) > 0) {
                    drawSprite(this.fingerImages[1], 44 + (this.targetCol - curCol) * 16 - (this.targetRow - curRow) * 16 + 0 - 9,
                            65 + (this.targetRow - curRow) * 8 + (this.targetCol - curCol) * 8 + 15 - 18);
                    break;
                }
                drawSprite(this.fingerImages[0], 44 + (this.targetCol - curCol) * 16 - (this.targetRow - curRow) * 16 + 0 + 9,
                        65 + (this.targetRow - curRow) * 8 + (this.targetCol - curCol) * 8 + 15 - 13);
                break;
            case 19:
                // Card 19 lays the six dice faces out three per row, 20 px apart, and outlines the
                // cursor's face in red, e.g. cursor 4 outlines x 49, y 69.
                for (int i = 0; i < 6; i++) {
                    drawClipped(this.imgDice, i, i % 3 * 20 + 0 + 30, i / 3 * 20 + 50, 19, 19);
                }
                this.graphics.setColor(255, 0, 0);
                this.graphics.drawRect(this.cursor % 3 * 20 + 30 + 0 - 1, this.cursor / 3 * 20 + 50 - 1, 20, 20);
                break;
            case 20:
            case 21:
            case 22:
                // Cards 20..22 need a free cell: a type 1 cell with a type 6 cell above, a type 2
                // cell with a type 6 cell to its left, or a cell whose second byte is below 9. No
                // player or unit may stand on it.
                if ((this.board.grid[this.targetRow][this.targetCol] & 0xff) == 1
                        && (this.board.grid[this.targetRow - 1][this.targetCol] & 0xff) == 6
                        || (this.board.grid[this.targetRow][this.targetCol] & 0xff) == 2
                        && (this.board.grid[this.targetRow][this.targetCol - 1] & 0xff) == 6
                        || (this.board.grid[this.targetRow][this.targetCol] & 0xff00) >> 8 < 9) {
                    if (!this.deck.isOccupiedByPlayer(this.targetCol, this.targetRow, players)
                            && !this.deck.isUnitAt(this.targetCol, this.targetRow)) {
                        drawSprite(this.fingerImages[1], 44 + (this.targetCol - curCol) * 16 - (this.targetRow - curRow) * 16 + 0 - 9,
                                65 + (this.targetRow - curRow) * 8 + (this.targetCol - curCol) * 8 + 15 - 18);
                        break;
                    }
                    drawSprite(this.fingerImages[0], 44 + (this.targetCol - curCol) * 16 - (this.targetRow - curRow) * 16 + 0 + 9,
                            65 + (this.targetRow - curRow) * 8 + (this.targetCol - curCol) * 8 + 15 - 13);
                    break;
                }
                drawSprite(this.fingerImages[0], 44 + (this.targetCol - curCol) * 16 - (this.targetRow - curRow) * 16 + 0 + 9,
                        65 + (this.targetRow - curRow) * 8 + (this.targetCol - curCol) * 8 + 15 - 13);
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the tile at tileSlot. returnToMenu is set first so that chained phases hand
     * control back. Tile -1 returns with the phase untouched.
     */
    void resolveLanding(Hero[] players) {
        // tileSlot is read only after getTileType has been called, the same order handleActionKey
        // keeps.
        int query = 0;
        int level = this.board.getPriceLevel();
        int curPlayer = this.board.getCurrentPlayer();
        this.returnToMenu = true;
        int tileType = this.board.getTileType(query);
        int slot = this.board.tileSlot;
        switch (tileType) {
            case -1:
                return;
            // Types 3 and 4 serve companies 1 and 0. When another seat chairs the company, a 1000
            // fee is charged first; otherwise the stock trade opens with the current stake.
            case 3:
                if (this.market.getLeader(1) != 0 && this.market.getLeader(1) - 1 != curPlayer) {
                    startAction(players, PHASE_PAY_FEE, 1, 1000);
                } else {
                    startAction(players, PHASE_STOCK_TRADE, 1, this.market.getStake(1));
                }
                return;
            case 4:
                if (this.market.getLeader(0) != 0 && this.market.getLeader(0) - 1 != curPlayer) {
                    startAction(players, PHASE_PAY_FEE, 0, 1000);
                } else {
                    startAction(players, PHASE_STOCK_TRADE, 0, this.market.getStake(0));
                }
                return;
            // Type 5 rolls a market event, type 6 gives a card, type 10 is a plot and type 11 a
            // building. Any other type ends the move.
            case 5:
                startAction(players, PHASE_MARKET_EVENT, 0, 0);
                return;
            // The notice names the drawn card even when enqueue pushed a different one out to the
            // deck.
            case 6: {
                int cardType = this.deck.rollCardType();
                int returned = players[curPlayer].enqueue(cardType);
                if (returned >= 0) {
                    this.deck.releaseCardType(returned);
                }
                startAction(players, PHASE_CARD_GAIN, cardType, 0);
                return;
            }
            case 10:
                // Unowned plot. The cost is prices[slot] * 500 * level, scaled by the price mark
                // and the god: e.g. price 3 at level 2 is 3000, the plain mark makes it 2100, and
                // god 1 halves that to 1050. The plot is offered only when the balance covers it.
                if ((this.board.board[slot] & 0xf) == 0) {
                    int cost = this.board.prices[slot] * 500 * level;
                    if ((this.board.board[slot] & 0xf00) != 0) {
                        if ((this.board.board[slot] & 0x8000) != 0) {
                            cost = cost / 10 * 13;
                        } else {
                            cost = cost / 10 * 7;
                        }
                    }
                    if (players[curPlayer].getGod() == 1) {
                        cost /= 2;
                    } else if (players[curPlayer].getGod() == 2) {
                        cost = cost / 2 * 3;
                    }
                    if (players[curPlayer].getBalance() >= cost) {
                        startAction(players, PHASE_BUY_PLOT, slot, cost);
                        return;
                    }
                } else {
                    if ((this.board.board[slot] & 0xf) != curPlayer + 1) {
                        // rent grows with the house level of every plot the owner holds in this city
                        int base = this.board.prices[slot] * 500 * level / 5;
                        int rent = 0;
                        // Each plot of the city with the same owner adds base times a factor by
                        // house level: 1, 2.5, 6.25, 15.625, 31.25 or 56.25. E.g. base 200 with
                        // this plot at level 1 and another at level 0 gives 500 + 200 = 700. A
                        // raise mark makes that 910, and god 2 makes it 1365.
                        for (int i = 0; i < 3; i++) {
                            if ((this.board.board[slot / 3 * 3 + i] & 0xf) == (this.board.board[slot] & 0xf)) {
                                switch ((this.board.board[slot / 3 * 3 + i] & 0xf0) >> 4) {
                                    case 0:
                                        rent += base;
                                        break;
                                    case 1:
                                        rent += base / 2 * 5;
                                        break;
                                    case 2:
                                        rent += base / 4 * 25;
                                        break;
                                    case 3:
                                        rent += base / 8 * 125;
                                        break;
                                    case 4:
                                        rent += base / 4 * 125;
                                        break;
                                    case 5:
                                        rent += base / 4 * 225;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // The modifier is applied before the god adjustment, which halves
                        // (1) or multiplies by 3/2 (2).
                        if ((this.board.board[slot] & 0xf00) != 0) {
                            if ((this.board.board[slot] & 0x8000) != 0) {
                                rent = rent / 10 * 13;
                            } else {
                                rent = rent / 10 * 7;
                            }
                        }
                        if (players[curPlayer].getGod() == 1) {
                            rent /= 2;
                        } else if (players[curPlayer].getGod() == 2) {
                            rent = rent / 2 * 3;
                        }
                        startAction(players, PHASE_RENT, slot, rent);
                        return;
                    }
                    // Own plot below level 5. Renovation costs 100 * level before the god
                    // adjustment and is offered only when affordable.
                    if ((this.board.board[slot] & 0xf0) >> 4 < 5) {
                        int cost = 100 * level;
                        if (players[curPlayer].getGod() == 1) {
                            cost /= 2;
                        } else if (players[curPlayer].getGod() == 2) {
                            cost = cost / 2 * 3;
                        }
                        if (players[curPlayer].getBalance() >= cost) {
                            startAction(players, PHASE_RENOVATE, slot, cost);
                            return;
                        }
                    }
                }
                // Nothing can be bought, paid or afforded here, so the turn returns to waiting.
                this.busy = false;
                this.returnToMenu = false;
                this.actionCode = 0;
                players[curPlayer].startWait();
                this.phase = PHASE_IDLE;
                return;
            case 11:
                // The tile's slot minus 5 is the building's board entry, and 0 there means it has
                // no owner yet.
                if (this.board.board[slot - 5] == 0) {
                    int cost = 10000 * level;
                    // A computer player buys only with at least 30000, whatever
                    // the level. Others need just the cost.
                    if (players[curPlayer].getBalance() >= cost && !players[curPlayer].isAi()
                            || players[curPlayer].getBalance() >= 30000 && players[curPlayer].isAi()) {
                        startAction(players, PHASE_BUY_BUILDING, slot - 5, cost);
                        return;
                    }
                }
                this.busy = false;
                this.returnToMenu = false;
                this.actionCode = 0;
                players[curPlayer].startWait();
                this.phase = PHASE_IDLE;
                return;
            default:
                this.busy = false;
                this.phase = PHASE_IDLE;
                this.returnToMenu = false;
                this.actionCode = 0;
                players[curPlayer].startWait();
                return;
        }
    }

    /**
     * The card type selects the extra test applied to each in-range seat, and the first seat
     * passing it in the search order is returned.
     */
    int findNearbyOpponent(Hero[] players, int cardType) {
        int curPlayer = this.board.getCurrentPlayer();
        int curCol = players[curPlayer].getGridCoord(1);
        int curRow = players[curPlayer].getGridCoord(2);
        // Checks the other seats starting with the one before curPlayer (curPlayer + 3, + 2, + 1,
        // mod 4). Only seats within 3 cells on both axes count, which is a 7 x 7 box. Seats that
        // are blocked or bankrupt are skipped. Returns -1 when nobody fits.
        for (int i = curPlayer + 3; i > curPlayer; i += -1) {
            int col = players[i % 4].getGridCoord(1);
            int row = players[i % 4].getGridCoord(2);
            if (Math.abs(col - curCol) <= 3) {
                if (Math.abs(row - curRow) <= 3) {
                    if (!players[i % 4].isBlocked()) {
                        if (!players[i % 4].isBankrupt()) {
                            if (cardType == 0 || cardType == 14)
                                return i % 4;
                            if (cardType == 9 && players[i % 4].getBalance() > 5000)
                                return i % 4;
                            // The ratio uses integer division, e.g. 9000 against 5000 gives 1 and
                            // does not qualify. A holder with nothing always qualifies.
                            if (cardType == 7
                                    && players[i % 4].getBalance() > 8000
                                    && (players[curPlayer].getBalance() == 0
                                            || (players[i % 4].getBalance() / players[curPlayer]
                                            .getBalance()) >= 2))
                                return i % 4;
                            if (cardType == 15
                                    && players[i % 4].getQueueSize() > 0)
                                return i % 4;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Counts owners over board entries 0..59 and returns the seat owning the most. Ties keep
     * start, because later seats in the order start+1..start+3 win only with a strictly larger
     * count. E.g. counts 3, 5, 5, 0 with start 2 return seat 2.
     */
    int pickMajority(int[] counts, int start) {
        int[] tmp = new int[4];
        clearArray(tmp, 0, arrayLength(tmp));
        for (int i = 0; i < 60; i += 1) {
            if ((counts[i] & 15) != 0) {
                tmp[(counts[i] & 15) - 1] += 1;
            }
        }
        int best = start;
        for (int i = start + 1; i < start + 4; i += 1) {
            if (tmp[i % 4] > tmp[best]) {
                best = i % 4;
            }
        }
        return best;
    }

    /**
     * True when any other seat is neither bankrupt nor blocked. Distance is not checked, unlike
     * findNearbyOpponent.
     */
    boolean hasOpenNeighbour(Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        for (int i = curPlayer + 1; i < curPlayer + 4; i++) {
            if (!players[i % 4].isBankrupt() && !players[i % 4].isBlocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two menu entries on a blue panel, 15 px apart. Entry i uses frame 2i, or 2i + 1 when the
     * cursor is on it.
     */
    void drawButtons(Toggle toggle) {
        this.graphics.setColor(0, 0, 255);
        this.graphics.fillRect(77, 68, 43, 52);
        for (int i = 0; i < 2; i += 1) {
            if (i == 2 && !toggle.isSet()) {
                if (this.cursor == i)
                    drawClipped(this.imgMenu, 7, 80, i * 15 + 73, 37, 13);
                else
                    drawClipped(this.imgMenu, 6, 80, i * 15 + 73, 37, 13);
                continue;
            }
            if (this.cursor == i)
                drawClipped(this.imgMenu, i * 2 + 1, 80, i * 15 + 73, 37, 13);
            else
                drawClipped(this.imgMenu, i * 2, 80, i * 15 + 73, 37, 13);
        }
    }

    /**
     * One frame of the game screen. It returns true once finished is set, and false otherwise,
     * including on the frame where nextTurn opens the ranking.
     */
    boolean runFrame(Hero[] players, Toggle toggle) {
        int curPlayer = this.board.getCurrentPlayer();
        // aiTurn runs on every frame that a computer seat spends idle, so a seat may play several
        // cards over successive frames before its roll moves it.
        players[curPlayer].updateWait();
        if (players[curPlayer].isAi()
                && players[curPlayer].getState() == Hero.stateIdle) {
            aiTurn(players);
        }
        checkPrompt(players);
        // The dice are drawn once per turn. diceRolled is cleared only when handleAction reports an
        // event.
        if (players[curPlayer].isAi()
                && players[curPlayer].getState() == Hero.stateIdle
                && !this.diceRolled) {
            this.diceValue = Game.randomInt(Game.DICE_SIDES) + 1;
            this.board.setStepsLeft(this.diceValue);
            this.diceRolled = true;
        }
        players[curPlayer].checkAutoRoll(this.diceValue);
        // When nextTurn returns true the ranking opens, and the rest of this frame's drawing and
        // event handling is skipped.
        if (this.board.nextTurn(players, this.market, this.deck)) {
            startAction(players, PHASE_RANKING, 0, 0);
            return false;
        }
        checkBankrupt(players);
        if (!this.awaitingReply) {
            this.board.syncCursorToPlayer(players);
        }
        this.board.redrawAll(players, this.deck);
        drawCurrentHead(players);
        // handleAction returns an event code, or a negative value when nothing happened this
        // frame. Only a real event clears diceRolled.
        int event = this.board.handleAction(this.imgDice, players, this.deck);
        if (event >= 0) {
            this.diceRolled = false;
            handleEvent(event, players);
        }
        if (this.busy) {
            drawPhase(players, toggle);
        }
        // The idle menu is drawn only on seat 0's turn.
        if (this.phase == GameScreen.PHASE_IDLE && curPlayer == 0) {
            this.board.drawMenu(players, this.cursor);
        }
        if (this.finished) {
            return true;
        }
        return false;
    }

    /**
     * When character 1 stands idle on deck unit 0's cell, its reaction 26 chain starts, and that
     * chain ends in a god event for god 0.
     */
    void checkPrompt(Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int character = players[curPlayer].getCharacterId() - 1;
        if (character < 0)
            character = 0;
        if (character == 1 && players[curPlayer].getState() == Hero.stateIdle) {
            int col = players[curPlayer].getGridCoord(1);
            int row = players[curPlayer].getGridCoord(2);
            if (this.deck.isUnitAt(col, row, 0)) {
                players[curPlayer].seek();
                startAction(players, PHASE_EVENT_RESULT, character, 26);
                return;
            }
        }
    }

    /**
     * Lets a computer seat play a card. Only the first branch whose card is held is entered, in
     * the order 0, 7, 9, 15, 1, 20, 21, 22, then the plot cards on a type 10 tile, then 10 and 11.
     * When that branch's condition fails, nothing else is tried in this call.
     */
    void aiTurn(Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int character = players[curPlayer].getCharacterId() - 1;
        int slot = 0;
        if (players[curPlayer].containsQueued(0)) {
            // Card 0 goes to the first in-range open seat. PHASE_CARD_RESULT then moves the cursor
            // there and starts the prison drive.
            this.actorIndex = findNearbyOpponent(players, 0);
            if (this.actorIndex >= 0) {
                this.targetCol = players[this.actorIndex].getGridCoord(1);
                this.targetRow = players[this.actorIndex].getGridCoord(2);
                players[curPlayer].seek();
                players[curPlayer].removeFromQueue(0);
                startAction(players, PHASE_CARD_RESULT, curPlayer, 0);
                return;
            }
        } else if (players[curPlayer].containsQueued(7)) {
            this.actorIndex = findNearbyOpponent(players, 7);
            if (this.actorIndex >= 0) {
                // Card 7 sets both balances to their integer average, e.g. 9001 and 1000 both
                // become 5000.
                int average = (players[this.actorIndex].getBalance() + players[curPlayer].getBalance()) / 2;
                players[curPlayer].setBalance(average);
                players[this.actorIndex].setBalance(average);
                players[curPlayer].seek();
                players[curPlayer].removeFromQueue(7);
                startAction(players, PHASE_CARD_RESULT, curPlayer, 7);
                return;
            }
        } else if (players[curPlayer].containsQueued(9)) {
            this.actorIndex = findNearbyOpponent(players, 9);
            if (this.actorIndex >= 0) {
                // Card 9 takes a fifth of the target's balance, with tens dropped first, e.g.
                // 12345 loses 1234 * 2 = 2468.
                int tax = players[this.actorIndex].getBalance() / 10 * 2;
                players[this.actorIndex].pay(tax);
                players[curPlayer].seek();
                players[curPlayer].removeFromQueue(9);
                startAction(players, PHASE_CARD_RESULT, curPlayer, 9);
                return;
            }
        } else if (players[curPlayer].containsQueued(15)) {
            this.actorIndex = findNearbyOpponent(players, 15);
            if (this.actorIndex >= 0) {
                // Card 15 moves the target's front card into this queue, returning any overflow to
                // the deck.
                int stolen = players[this.actorIndex].dequeue();
                if (stolen >= 0) {
                    int returned = players[curPlayer].enqueue(stolen);
                    if (returned >= 0) {
                        this.deck.releaseCardType(returned);
                    }
                }
                players[curPlayer].seek();
                players[curPlayer].removeFromQueue(15);
                startAction(players, PHASE_CARD_RESULT, curPlayer, 15);
                return;
            }
        } else if (players[curPlayer].containsQueued(1)) {
            // Card 1 is played only when randomInt(100) == 1 on a given call.
            if (Game.randomInt(100) == 1) {
                players[curPlayer].removeFromQueue(1);
                players[curPlayer].turnAround();
                players[curPlayer].seek();
                startAction(players, PHASE_CARD_RESULT, curPlayer, 1);
                return;
            }
        } else if (players[curPlayer].containsQueued(20)) {
            int col = players[curPlayer].getGridCoord(1);
            int row = players[curPlayer].getGridCoord(2);
            // Card 20 goes on the next cell in the facing direction: 0 uses row - 1, 1 col - 1, 2
            // row + 1 and 3 col + 1. The cell must pass a test like the one in drawTargets, and
            // item kind 2 is placed.
            switch (players[curPlayer].getDirection()) {
                case 0:
                    if (((this.board.grid[row - 1][col] & 0xff) == 2 && (this.board.grid[row - 1][col - 1] & 0xff) == 6
                            || (this.board.grid[row - 1][col] & 0xff00) >> 8 < 9) && !this.deck.isOccupiedByPlayer(col, row - 1, players)
                            && !this.deck.isUnitAt(col, row - 1)) {
                        this.deck.placeItem(this.board.grid, 2, col, row - 1);
                        players[curPlayer].removeFromQueue(20);
                        players[curPlayer].seek();
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 20);
                        return;
                    }
                    break;
                case 1:
                    if (((this.board.grid[row][col - 1] & 0xff) == 1 && (this.board.grid[row - 1][col - 1] & 0xff) == 6
                            || (this.board.grid[row][col - 1] & 0xff00) >> 8 < 9) && !this.deck.isOccupiedByPlayer(col - 1, row, players)
                            && !this.deck.isUnitAt(col - 1, row)) {
                        this.deck.placeItem(this.board.grid, 2, col - 1, row);
                        players[curPlayer].removeFromQueue(20);
                        players[curPlayer].seek();
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 20);
                        return;
                    }
                    break;
                case 2:
                    if (((this.board.grid[row + 1][col] & 0xff) == 2 && (this.board.grid[row + 1][col - 1] & 0xff) == 6
                            || (this.board.grid[row + 1][col] & 0xff00) >> 8 < 9) && !this.deck.isOccupiedByPlayer(col, row + 1, players)
                            && !this.deck.isUnitAt(col, row + 1)) {
                        this.deck.placeItem(this.board.grid, 2, col, row + 1);
                        players[curPlayer].removeFromQueue(20);
                        players[curPlayer].seek();
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 20);
                        return;
                    }
                    break;
                case 3:
                    if (((this.board.grid[row][col + 1] & 0xff) == 1 && (this.board.grid[row - 1][col + 1] & 0xff) == 6
                            || (this.board.grid[row][col + 1] & 0xff00) >> 8 < 9) && !this.deck.isOccupiedByPlayer(col + 1, row, players)
                            && !this.deck.isUnitAt(col + 1, row)) {
                        this.deck.placeItem(this.board.grid, 2, col + 1, row);
                        players[curPlayer].removeFromQueue(20);
                        players[curPlayer].seek();
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 20);
                        return;
                    }
                    break;
                default:
                    break;
            }
        } else if (players[curPlayer].containsQueued(21)) {
            // Card 21 uses the same neighbour test per direction and places item kind 3.
            int col = players[curPlayer].getGridCoord(1);
            int row = players[curPlayer].getGridCoord(2);
            switch (players[curPlayer].getDirection()) {
                case 0:
                    if (((this.board.grid[row - 1][col] & 0xff) == 2 && (this.board.grid[row - 1][col - 1] & 0xff) == 6
                            || (this.board.grid[row - 1][col] & 0xff00) >> 8 < 9) && !this.deck.isOccupiedByPlayer(col, row - 1, players)
                            && !this.deck.isUnitAt(col, row - 1)) {
                        this.deck.placeItem(this.board.grid, 3, col, row - 1);
                        players[curPlayer].removeFromQueue(21);
                        players[curPlayer].seek();
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 21);
                        return;
                    }
                    break;
                case 1:
                    if (((this.board.grid[row][col - 1] & 0xff) == 1 && (this.board.grid[row - 1][col - 1] & 0xff) == 6
                            || (this.board.grid[row][col - 1] & 0xff00) >> 8 < 9) && !this.deck.isOccupiedByPlayer(col - 1, row, players)
                            && !this.deck.isUnitAt(col - 1, row)) {
                        this.deck.placeItem(this.board.grid, 3, col - 1, row);
                        players[curPlayer].removeFromQueue(21);
                        players[curPlayer].seek();
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 21);
                        return;
                    }
                    break;
                case 2:
                    if (((this.board.grid[row + 1][col] & 0xff) == 2 && (this.board.grid[row + 1][col - 1] & 0xff) == 6
                            || (this.board.grid[row + 1][col] & 0xff00) >> 8 < 9) && !this.deck.isOccupiedByPlayer(col, row + 1, players)
                            && !this.deck.isUnitAt(col, row + 1)) {
                        this.deck.placeItem(this.board.grid, 3, col, row + 1);
                        players[curPlayer].removeFromQueue(21);
                        players[curPlayer].seek();
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 21);
                        return;
                    }
                    break;
                case 3:
                    if (((this.board.grid[row][col + 1] & 0xff) == 1 && (this.board.grid[row - 1][col + 1] & 0xff) == 6
                            || (this.board.grid[row][col + 1] & 0xff00) >> 8 < 9) && !this.deck.isOccupiedByPlayer(col + 1, row, players)
                            && !this.deck.isUnitAt(col + 1, row)) {
                        this.deck.placeItem(this.board.grid, 3, col + 1, row);
                        players[curPlayer].removeFromQueue(21);
                        players[curPlayer].seek();
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 21);
                        return;
                    }
                    break;
                default:
                    break;
            }
        } else if (players[curPlayer].containsQueued(22)) {
            // Card 22 scans up to three cells in the direction opposite to the facing one, for a
            // cell beside one of the player's own plots below level 5 (0xf0 field under 80). Kind
            // 4 goes on type 2 cells and kind 5 on type 1 cells.
            int col = players[curPlayer].getGridCoord(1);
            int row = players[curPlayer].getGridCoord(2);
            switch (players[curPlayer].getDirection()) {
                case 0:
                    for (int step = 1; step <= 3; step++) {
                        if ((this.board.grid[row + step][col] & 0xff) == 2 && (this.board.grid[row + step][col - 1] & 0xff) == 6) {
                            int plot = (this.board.grid[row + step][col - 1] & ~0xffffff) >> 24;
                            if (!this.deck.isOccupiedByPlayer(col, row + step, players) && !this.deck.isUnitAt(col, row + step)
                                    && (this.board.board[plot] & 0xf) == curPlayer + 1 && (this.board.board[plot] & 0xf0) < 80) {
                                this.deck.placeItem(this.board.grid, 4, col, row + step);
                                players[curPlayer].removeFromQueue(22);
                                players[curPlayer].seek();
                                startAction(players, PHASE_CARD_RESULT, curPlayer, 22);
                                return;
                            }
                        }
                    }
                    break;
                case 1:
                    for (int step = 1; step <= 3; step++) {
                        if ((this.board.grid[row][col + step] & 0xff) == 1 && (this.board.grid[row - 1][col + step] & 0xff) == 6) {
                            int plot = (this.board.grid[row - 1][col + step] & ~0xffffff) >> 24;
                            if (!this.deck.isOccupiedByPlayer(col + step, row, players) && !this.deck.isUnitAt(col + step, row)
                                    && (this.board.board[plot] & 0xf) == curPlayer + 1 && (this.board.board[plot] & 0xf0) < 80) {
                                this.deck.placeItem(this.board.grid, 5, col + step, row);
                                players[curPlayer].removeFromQueue(22);
                                players[curPlayer].seek();
                                startAction(players, PHASE_CARD_RESULT, curPlayer, 22);
                                return;
                            }
                        }
                    }
                    break;
                case 2:
                    for (int step = -1; step >= -3; step--) {
                        if ((this.board.grid[row + step][col] & 0xff) == 2 && (this.board.grid[row + step][col - 1] & 0xff) == 6) {
                            int plot = (this.board.grid[row + step][col - 1] & ~0xffffff) >> 24;
                            if (!this.deck.isOccupiedByPlayer(col, row + step, players) && !this.deck.isUnitAt(col, row + step)
                                    && (this.board.board[plot] & 0xf) == curPlayer + 1 && (this.board.board[plot] & 0xf0) < 80) {
                                this.deck.placeItem(this.board.grid, 4, col, row + step);
                                players[curPlayer].removeFromQueue(22);
                                players[curPlayer].seek();
                                startAction(players, PHASE_CARD_RESULT, curPlayer, 22);
                                return;
                            }
                        }
                    }
                    break;
                case 3:
                    for (int step = -1; step >= -3; step--) {
                        if ((this.board.grid[row][col + step] & 0xff) == 1 && (this.board.grid[row - 1][col + step] & 0xff) == 6) {
                            int plot = (this.board.grid[row - 1][col + step] & ~0xffffff) >> 24;
                            if (!this.deck.isOccupiedByPlayer(col + step, row, players) && !this.deck.isUnitAt(col + step, row)
                                    && (this.board.board[plot] & 0xf) == curPlayer + 1 && (this.board.board[plot] & 0xf0) < 80) {
                                this.deck.placeItem(this.board.grid, 5, col + step, row);
                                players[curPlayer].removeFromQueue(22);
                                players[curPlayer].seek();
                                startAction(players, PHASE_CARD_RESULT, curPlayer, 22);
                                return;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (this.board.getTileType(slot) == 10) {
            slot = this.board.tileSlot;
            // Card 2 lowers a housed plot of another owner by one level.
            if (players[curPlayer].containsQueued(2) && (this.board.board[slot] & 0xf) != curPlayer + 1
                    && (this.board.board[slot] & 0xf0) != 0) {
                this.board.board[slot] -= 16;
                startAction(players, PHASE_CARD_RESULT, curPlayer, 2);
                players[curPlayer].removeFromQueue(2);
                players[curPlayer].seek();
                return;
            }
            // Card 4 needs at least two of the player's own plots below level 5 in this city. It
            // then raises every plot of the city that is below level 5, whoever owns it. If the
            // condition is not met, no later card is tried.
            if (players[curPlayer].containsQueued(4)) {
                int owned = 0;
                for (int i = slot / 3 * 3; i < slot / 3 * 3 + 3; i++) {
                    if ((this.board.board[i] & 0xf) == curPlayer + 1 && (this.board.board[i] & 0xf0) < 80) {
                        owned++;
                    }
                }
                if (owned >= 2) {
                    for (int i = slot / 3 * 3; i < slot / 3 * 3 + 3; i++) {
                        if ((this.board.board[i] & 0xf0) < 80) {
                            this.board.board[i] += 16;
                        }
                    }
                    startAction(players, PHASE_CARD_RESULT, curPlayer, 4);
                    players[curPlayer].removeFromQueue(4);
                    players[curPlayer].seek();
                    return;
                }
                return;
            }
            // Card 5 needs at least two housed plots held by others, and then lowers every housed
            // plot of the city by one level.
            if (players[curPlayer].containsQueued(5)) {
                int foreign = 0;
                for (int i = slot / 3 * 3; i < slot / 3 * 3 + 3; i++) {
                    if ((this.board.board[i] & 0xf) != curPlayer + 1 && (this.board.board[i] & 0xf0) != 0) {
                        foreign++;
                    }
                }
                if (foreign >= 2) {
                    for (int i = slot / 3 * 3; i < slot / 3 * 3 + 3; i++) {
                        if ((this.board.board[i] & 0xf0) != 0) {
                            this.board.board[i] -= 16;
                        }
                    }
                    startAction(players, PHASE_CARD_RESULT, curPlayer, 5);
                    players[curPlayer].removeFromQueue(5);
                    players[curPlayer].seek();
                    return;
                }
                return;
            }
            // Card 8 clears the houses of another owner's plot at level 2 or more; 32 in the 0xf0
            // field is level 2.
            if (players[curPlayer].containsQueued(8) && (this.board.board[slot] & 0xf) != curPlayer + 1
                    && (this.board.board[slot] & 0xf0) >= 32) {
                this.board.board[slot] &= 0xff0f;
                startAction(players, PHASE_CARD_RESULT, curPlayer, 8);
                players[curPlayer].removeFromQueue(8);
                players[curPlayer].seek();
                return;
            }
            // Card 13 swaps owners with a plot of the same city that the player does not hold and
            // that stands at least two levels higher than this one.
            if (players[curPlayer].containsQueued(13) && (this.board.board[slot] & 0xf) == curPlayer + 1) {
                for (int i = 0; i < 3; i++) {
                    if ((this.board.board[slot / 3 * 3 + i] & 0xf) != curPlayer + 1
                            && (this.board.board[slot / 3 * 3 + i] & 0xf0) - (this.board.board[slot] & 0xf0) >= 32) {
                        int otherOwner = this.board.board[slot / 3 * 3 + i] & 0xf;
                        this.board.board[slot] &= 0xfff0;
                        this.board.board[slot] |= otherOwner & 0xf;
                        this.board.board[slot / 3 * 3 + i] &= 0xfff0;
                        this.board.board[slot / 3 * 3 + i] |= curPlayer + 1 & 0xf;
                        startAction(players, PHASE_CARD_RESULT, curPlayer, 13);
                        players[curPlayer].removeFromQueue(13);
                        players[curPlayer].seek();
                        return;
                    }
                }
                return;
            }
            // Card 16 needs two of the player's own housed plots in the city and gives all three
            // plots the 0x8700 mark. Masking with 0xff first clears bits 8..15 and keeps owner and
            // houses.
            if (players[curPlayer].containsQueued(16)) {
                int owned = 0;
                for (int i = 0; i < 3; i++) {
                    if ((this.board.board[slot / 3 * 3 + i] & 0xf) == curPlayer + 1 && (this.board.board[slot / 3 * 3 + i] & 0xf0) != 0) {
                        owned++;
                    }
                }
                if (owned >= 2) {
                    for (int i = 0; i < 3; i++) {
                        this.board.board[slot / 3 * 3 + i] &= 0xff;
                        this.board.board[slot / 3 * 3 + i] |= 0x8700;
                    }
                    startAction(players, PHASE_CARD_RESULT, curPlayer, 16);
                    players[curPlayer].removeFromQueue(16);
                    players[curPlayer].seek();
                    return;
                }
                return;
            }
            // Card 17 mirrors card 16 for plots of other owners and sets the 0x700 mark without
            // the raise bit.
            if (players[curPlayer].containsQueued(17)) {
                int foreign = 0;
                for (int i = 0; i < 3; i++) {
                    if ((this.board.board[slot / 3 * 3 + i] & 0xf) != curPlayer + 1 && (this.board.board[slot / 3 * 3 + i] & 0xf0) != 0) {
                        foreign++;
                    }
                }
                if (foreign >= 2) {
                    for (int i = 0; i < 3; i++) {
                        this.board.board[slot / 3 * 3 + i] &= 0xff;
                        this.board.board[slot / 3 * 3 + i] |= 0x700;
                    }
                    startAction(players, PHASE_CARD_RESULT, curPlayer, 17);
                    players[curPlayer].removeFromQueue(17);
                    players[curPlayer].seek();
                    return;
                }
                return;
            }
            // Card 18 buys another owner's plot of level 2 or more at the plot's purchase cost,
            // and the former owner loses one property count.
            if (players[curPlayer].containsQueued(18) && (this.board.board[slot] & 0xf) != curPlayer + 1
                    && (this.board.board[slot] & 0xf0) >= 32) {
                int cost = this.board.prices[slot] * 500 * this.board.getPriceLevel();
                if ((this.board.board[slot] & 0xf00) != 0) {
                    if ((this.board.board[slot] & 0x8000) != 0) {
                        cost = cost / 10 * 13;
                    } else {
                        cost = cost / 10 * 7;
                    }
                }
                if (players[curPlayer].getGod() == 1) {
                    cost /= 2;
                } else if (players[curPlayer].getGod() == 2) {
                    cost = cost / 2 * 3;
                }
                if (players[curPlayer].getBalance() >= cost) {
                    players[(this.board.board[slot] & 0xf) - 1].loseProperty();
                    this.board.board[slot] &= 0xfff0;
                    this.board.board[slot] |= curPlayer + 1 & 0xf;
                    players[curPlayer].pay(cost);
                    players[curPlayer].removeFromQueue(18);
                    players[curPlayer].seek();
                    players[curPlayer].addProperty();
                    startAction(players, PHASE_CARD_RESULT, curPlayer, 18);
                    return;
                }
            } else if (players[curPlayer].containsQueued(12) && (this.board.board[slot] & 0xf) == curPlayer + 1
                    && (this.board.board[slot] & 0xf0) < 80
                    && players[curPlayer].getBalance() >= 100 * this.board.getPriceLevel()) {
                // Card 12 replays the landing on one of the player's own plots below level 5 when
                // a renovation at 100 * level is affordable.
                players[curPlayer].removeFromQueue(12);
                players[curPlayer].seek();
                startAction(players, PHASE_CARD_RESULT, curPlayer, 12);
                return;
            }
        } else if (players[curPlayer].containsQueued(10)) {
            // Played when held shares are worth at least 30% of the balance. E.g. 3000 against
            // 10000 gives 30000 / 10000 = 3. The getBalance() > 0 test keeps the division defined.
            int stockValue = this.market.shareValue(0, players[curPlayer].getShares(0))
                    + this.market.shareValue(1, players[curPlayer].getShares(1));
            if (players[curPlayer].getBalance() > 0 && stockValue * 10 / players[curPlayer].getBalance() >= 3) {
                this.market.setTrend(0, 0);
                this.market.setTrend(1, 0);
                players[curPlayer].removeFromQueue(10);
                players[curPlayer].seek();
                startAction(players, PHASE_CARD_RESULT, curPlayer, 10);
                return;
            }
        } else if (players[curPlayer].containsQueued(11) && players[curPlayer].getShares(0) == 0
                && players[curPlayer].getShares(1) == 0) {
            // Card 11 is played only when no shares are held, and it sets both trends to 1.
            this.market.setTrend(0, 1);
            this.market.setTrend(1, 1);
            players[curPlayer].removeFromQueue(11);
            players[curPlayer].seek();
            startAction(players, PHASE_CARD_RESULT, curPlayer, 11);
            return;
        }
    }

    /**
     * Dispatches the event code from GameBoard.handleAction. 0 resolves the landing, 1 and 2 start
     * god events 0 and 1, and 3..7 start reactions 21, 22, 23, 0 and 1; code 3 first tries
     * character 2's special. actionCode is cleared and returnToMenu set first, so each chain hands
     * the turn back at its end.
     */
    void handleEvent(int code, Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int character = players[curPlayer].getCharacterId() - 1;
        this.actionCode = 0;
        this.returnToMenu = true;
        switch (code) {
            case 0:
                resolveLanding(players);
                return;
            case 1:
            case 2:
                // Character 0 meeting god 1 gets its own chain instead. fromPoor is set, and
                // reaction 26 leads through the fog to a god 0 result.
                if (code == 2 && character == 0) {
                    this.fromPoor = true;
                    startAction(players, PHASE_EVENT_RESULT, character, 26);
                    return;
                }
                startAction(players, PHASE_GOD_EVENT, code - 1, 0);
                return;
            case 3:
                // Character 2 first looks for an opponent within range to lock and mark with 255.
                // Failing that, it looks for deck unit 0 or 1 on its own cell, recorded as
                // actorIndex 5 or 6 for PHASE_BLAST.
                if (character == 2) {
                    // With card type 0, findNearbyOpponent takes the first open seat in range;
                    // that seat is hidden until the blast ends.
                    this.actorIndex = findNearbyOpponent(players, 0);
                    if (this.actorIndex >= 0) {
                        players[this.actorIndex].setVisible(false);
                        this.awaitingReply = true;
                        this.actionCode = 255;
                        this.targetCol = players[this.actorIndex].getGridCoord(1);
                        this.targetRow = players[this.actorIndex].getGridCoord(2);
                        this.board.setCursor(this.targetCol, this.targetRow);
                        startAction(players, PHASE_EVENT_RESULT, character, 26);
                        return;
                    }
                    int col = players[curPlayer].getGridCoord(1);
                    int row = players[curPlayer].getGridCoord(2);
                    if (this.deck.isUnitAt(col, row, 0)) {
                        this.awaitingReply = true;
                        this.targetCol = this.deck.getUnitX(0);
                        this.targetRow = this.deck.getUnitY(0);
                        this.board.setCursor(this.targetCol, this.targetRow);
                        this.actorIndex = 5;
                        startAction(players, PHASE_EVENT_RESULT, character, 26);
                        return;
                    }
                    if (this.deck.isUnitAt(col, row, 1)) {
                        this.awaitingReply = true;
                        this.targetCol = this.deck.getUnitX(1);
                        this.targetRow = this.deck.getUnitY(1);
                        this.board.setCursor(this.targetCol, this.targetRow);
                        this.actorIndex = 6;
                        startAction(players, PHASE_EVENT_RESULT, character, 26);
                        return;
                    }
                }
                // Any other character, or character 2 with nothing to hit, gets reaction 21, which
                // blasts and then sends the current player to hospital.
                startAction(players, PHASE_EVENT_RESULT, character, 21);
                return;
            case 4:
                startAction(players, PHASE_EVENT_RESULT, character, 22);
                return;
            case 5:
                startAction(players, PHASE_EVENT_RESULT, character, 23);
                return;
            case 6:
                startAction(players, PHASE_EVENT_RESULT, character, 0);
                return;
            case 7:
                startAction(players, PHASE_EVENT_RESULT, character, 1);
                return;
            default:
                return;
        }
    }

    void checkBankrupt(Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        // Checked only while the current player is idle or moving. The first broke seat not yet
        // bankrupt pauses the turn and gets reaction 24, which leads to PHASE_BANKRUPT.
        if (players[curPlayer].getState() == Hero.stateIdle || players[curPlayer].getState() == Hero.stateMoving) {
            for (int i = 0; i < 4; i++) {
                if (players[i].isInDebt() && !players[i].isBankrupt()) {
                    this.targetCol = players[i].getGridCoord(1);
                    this.targetRow = players[i].getGridCoord(2);
                    this.board.setCursor(this.targetCol, this.targetRow);
                    this.awaitingReply = true;
                    players[curPlayer].retreat();
                    players[i].setVisible(true);
                    // actorIndex carries the broke seat through reaction 24 to PHASE_BANKRUPT.
                    this.actorIndex = i;
                    startAction(players, PHASE_EVENT_RESULT, players[i].getCharacterId() - 1, 24);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Fire or either soft key leaves the ranking. Every key is reported as handled.
     */
    boolean handleBack(int key) {
        if (key == Canvas.FIRE || key == Game.LEFT_SOFT_KEY || key == Game.RIGHT_SOFT_KEY) {
            this.busy = false;
            this.phase = PHASE_IDLE;
            this.cursor = 0;
            this.returnToMenu = false;
        }
        return true;
    }

    /**
     * Keys for the view menu, map browsing and stock info. Arrows move the board view while
     * browsing, and FIRE steps back from the map or stock info to the view menu.
     */
    boolean handleHostKey(int key, Toggle toggle) {
        String str = "";
        switch (key) {
            case Canvas.UP:
                // UP and DOWN that change the entry break to the final return true. Other handled
                // keys return true at once, and unknown keys return false.
                if (this.cursor > 0 && this.phase == PHASE_VIEW_MENU) {
                    this.cursor += -1;
                    break;
                }
                if (this.phase == PHASE_BROWSE_MAP) {
                    this.board.moveUp();
                }
                return true;
            case Canvas.LEFT:
                if (this.phase == PHASE_BROWSE_MAP) {
                    this.board.moveLeft();
                }
                return true;
            case Canvas.RIGHT:
                if (this.phase == PHASE_BROWSE_MAP) {
                    this.board.moveRight();
                }
                return true;
            case Canvas.DOWN:
                if (this.cursor < 1 && this.phase == PHASE_VIEW_MENU) {
                    this.cursor += 1;
                    break;
                }
                if (this.phase == PHASE_BROWSE_MAP) {
                    this.board.moveDown();
                }
                return true;
            case Canvas.FIRE:
                if (this.phase == PHASE_VIEW_MENU) {
                    if (this.cursor == 0) {
                        this.phase = PHASE_BROWSE_MAP;
                        // awaitingReply stops runFrame from pulling the board cursor back to the
                        // player while the map is browsed.
                        this.awaitingReply = true;
                    } else if (this.cursor == 1) {
                        this.phase = PHASE_STOCK_INFO;
                        // The shared box is filled here with both stakes divided by 100, and
                        // showStockInfo only draws it.
                        str = "水力公司" + (this.market.getStake(0) / 100) + "元/股\n";
                        str += "电力公司" + (this.market.getStake(1) / 100) + "元/股";
                        if (this.messageBox == null) {
                            this.messageBox = new MessageBox();
                        }
                        this.messageBox.setTitle("股市信息");
                        this.messageBox.setBounds(4, 4, 172, 200);
                        this.messageBox.setShowButton(false);
                        this.messageBox.setText(str);
                    } else if (this.cursor == 2) {
                        toggle.toggle();
                    }
                } else if (this.phase == PHASE_BROWSE_MAP
                        || this.phase == PHASE_STOCK_INFO) {
                    this.phase = PHASE_VIEW_MENU;
                    this.awaitingReply = false;
                }
                return true;
            default: return false;
        }
        return true;
    }

    /**
     * The idle menu is two rows: 0 1 2 over 3 4.
     */
    boolean handleMenuKey(int key, Hero[] players) {
        // LEFT and RIGHT step through 0..4 in order, so RIGHT from 2 reaches 3. A move that cannot
        // happen returns false.
        int curPlayer = this.board.getCurrentPlayer();
        switch (key) {
            case Canvas.UP:
                if (this.cursor > 2) {
                    this.cursor -= 3;
                    return true;
                }
                break;
            case Canvas.LEFT:
                if (this.cursor > 0) {
                    this.cursor--;
                    return true;
                }
                break;
            case Canvas.RIGHT:
                if (this.cursor < 4) {
                    this.cursor++;
                    return true;
                }
                break;
            case Canvas.DOWN:
                if (this.cursor <= 1) {
                    this.cursor += 3;
                    return true;
                }
                break;
            case Canvas.FIRE:
                if (this.cursor == 0) {
                    // Human roll: the board's step count and the player's move start together with
                    // the same value.
                    int steps = Game.randomInt(Game.DICE_SIDES) + 1;
                    this.board.setStepsLeft(steps);
                    players[curPlayer].startRoll(steps);
                    return true;
                }
                if (this.cursor == 1) {
                    if (players[curPlayer].getQueueSize() == 0) {
                        startAction(players, PHASE_NO_CARD, 0, 0);
                        return true;
                    }
                    // With three or more cards the highlight starts on the second one, which sits
                    // in the middle row of the three-card window.
                    if (players[curPlayer].getQueueSize() >= 3) {
                        this.menuIndex = 1;
                    } else {
                        this.menuIndex = 0;
                    }
                    this.busy = true;
                    this.phase = PHASE_HAND_MENU;
                    return true;
                }
                if (this.cursor == 2) {
                    startAction(players, PHASE_VIEW_MENU, 0, 0);
                    return true;
                }
                if (this.cursor == 3) {
                    startAction(players, PHASE_SAVE_ASK, 0, 0);
                    return true;
                }
                if (this.cursor == 4) {
                    if (hasSave()) {
                        startAction(players, PHASE_LOAD_ASK, 0, 0);
                        return true;
                    }
                    startAction(players, PHASE_NO_SAVE, 0, 0);
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * trackCombo sees every key before the phase handler, so the sequence counts keys pressed in
     * any phase.
     */
    boolean routeInput(int key, Hero[] players, Toggle toggle) {
        int curPlayer = this.board.getCurrentPlayer();
        // No key input is taken while the current player is a computer player.
        if (players[curPlayer].isAi()) {
            return false;
        }
        trackCombo(players, key);
        switch (this.phase) {
            case PHASE_IDLE:
                if (players[curPlayer].getState() == Hero.stateIdle) {
                    return handleMenuKey(key, players);
                }
                return false;
            case PHASE_BUY_PLOT:
            case PHASE_BUY_BUILDING:
            case PHASE_RENOVATE:
            case PHASE_USE_CARD_SHOW:
            case PHASE_SAVE_ASK:
            case PHASE_LOAD_ASK:
                return handleConfirmKey(key, players);
            case PHASE_STOCK_TRADE:
                return handleStockMenu(key, players);
            case PHASE_HAND_MENU:
                return handleActionKey(key, players);
            case PHASE_TARGET_SELECT:
                return handleMapKey(key, players);
            case PHASE_RANKING:
                return handleBack(key);
            case PHASE_STOCK_INFO:
            case PHASE_BROWSE_MAP:
            case PHASE_VIEW_MENU:
                return handleHostKey(key, toggle);
            default:
                return false;
        }
    }

    /**
     * UP adds a lot while buying only if the company still has it free and the balance covers the
     * new total, and while selling only up to the lots held. FIRE buys or sells at the price saved
     * on entry, then checks the chairman.
     */
    boolean handleStockMenu(int key, Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        switch (key) {
            case Canvas.UP:
                if (this.canBuy && this.shares + 1 <= this.market.getCash(this.targetSlot)
                        && this.market.shareValue(this.targetSlot, this.shares + 1) <= players[curPlayer].getBalance()) {
                    this.shares++;
                } else if (this.canSell && players[curPlayer].getShares(this.targetSlot) >= this.shares + 1) {
                    this.shares++;
                }
                return true;
            case Canvas.LEFT:
                this.cursor = 0;
                this.canBuy = true;
                this.canSell = false;
                this.canBuy = true;
                // LEFT repeats startAction's preselection of 2, 1 or 0 lots.
                if (this.market.getCash(this.targetSlot) >= 2
                        && players[curPlayer].getBalance() >= this.market.shareValue(this.targetSlot, 2)) {
                    this.shares = 2;
                } else if (this.market.getCash(this.targetSlot) >= 1
                        && players[curPlayer].getBalance() >= this.market.shareValue(this.targetSlot, 1)) {
                    this.shares = 1;
                } else {
                    this.shares = 0;
                }
                return true;
            case Canvas.RIGHT:
                this.cursor = 1;
                this.canBuy = false;
                this.canSell = true;
                // RIGHT preselects every held lot for sale.
                this.shares = players[curPlayer].getShares(this.targetSlot);
                return true;
            case Canvas.DOWN:
                if (this.shares > 0) {
                    this.shares--;
                }
                return true;
            case Canvas.FIRE:
                // A buy of 0 lots falls through to closing the screen, while a sell is carried out
                // even with 0 lots.
                if (this.canBuy && this.shares > 0) {
                    players[curPlayer].pay(this.market.shareValue(this.targetSlot, this.shares));
                    players[curPlayer].buyShares(this.targetSlot, this.shares, this.price);
                    this.market.deductCash(this.targetSlot, this.shares);
                    this.cursor = 0;
                    if (this.market.updateLeader(this.targetSlot, players)) {
                        int leader = this.market.getLeader(this.targetSlot) - 1;
                        if (leader < 0) {
                            leader = 0;
                        }
                        startAction(players, PHASE_BECOME_CHAIRMAN, this.targetSlot, leader);
                        return true;
                    }
                } else if (this.canSell) {
                    players[curPlayer].earn(this.market.shareValue(this.targetSlot, this.shares));
                    players[curPlayer].sellShares(this.targetSlot, this.shares, this.price);
                    this.market.addCash(this.targetSlot, this.shares);
                    this.cursor = 0;
                    if (this.market.updateLeader(this.targetSlot, players)) {
                        startAction(players, PHASE_BECOME_CHAIRMAN, this.targetSlot, this.market.getLeader(this.targetSlot) - 1);
                        return true;
                    }
                }
                this.cursor = 0;
                this.busy = false;
                this.phase = PHASE_IDLE;
                this.returnToMenu = false;
                this.actionCode = 0;
                players[curPlayer].startWait();
                return true;
            default:
                return false;
        }
    }

    /**
     * Aiming keys for PHASE_TARGET_SELECT. Card 19 moves over the six dice faces, and seat cards
     * cycle through seats. Other cards move the target one cell while it is within 3 cells before
     * the step, so it can reach 4 away; e.g. from row 10, UP stops at row 6.
     */
    boolean handleMapKey(int key, Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int character = players[curPlayer].getCharacterId() - 1;
        int curCol = players[curPlayer].getGridCoord(1);
        int curRow = players[curPlayer].getGridCoord(2);
        switch (key) {
            case Canvas.UP:
                if (this.cardKind == 19) {
                    if (this.cursor > 2) {
                        this.cursor -= 3;
                    }
                } else {
                    if (this.cardKind == 0 || this.cardKind == 7 || this.cardKind == 9
                            || this.cardKind == 14 || this.cardKind == 15) {
                        return true;
                    }
                    if (curRow - this.targetRow <= 3) {
                        this.targetRow--;
                    }
                }
                return true;
            case Canvas.LEFT:
                if (this.cardKind == 19) {
                    if (this.cursor > 0) {
                        this.cursor--;
                    }
                } else {
                    if (this.cardKind == 0 || this.cardKind == 7 || this.cardKind == 9
                            || this.cardKind == 14 || this.cardKind == 15) {
                        // For cards aimed at a player, left and right cycle through the other
                        // seats that are neither bankrupt nor blocked. Up and down do nothing for
                        // these cards.
                        for (int i = this.actorIndex + 3; i > this.actorIndex; i--) {
                            if (!players[i % 4].isBankrupt() && !players[i % 4].isBlocked()) {
                                this.actorIndex = i % 4;
                                this.targetCol = players[this.actorIndex].getGridCoord(1);
                                this.targetRow = players[this.actorIndex].getGridCoord(2);
                                this.board.setCursor(this.targetCol, this.targetRow);
                                return true;
                            }
                        }
                        return true;
                    }
                    if (curCol - this.targetCol <= 3) {
                        this.targetCol--;
                    }
                }
                return true;
            case Canvas.RIGHT:
                if (this.cardKind == 19) {
                    if (this.cursor < 5) {
                        this.cursor++;
                    }
                } else {
                    if (this.cardKind == 0 || this.cardKind == 7 || this.cardKind == 9
                            || this.cardKind == 14 || this.cardKind == 15) {
                        // RIGHT searches forward from actorIndex + 1 and LEFT backward from
                        // actorIndex + 3, so both skip the seat chosen now.
                        for (int i = this.actorIndex + 1; i < this.actorIndex + 4; i++) {
                            if (!players[i % 4].isBankrupt() && !players[i % 4].isBlocked()) {
                                this.actorIndex = i % 4;
                                this.targetCol = players[this.actorIndex].getGridCoord(1);
                                this.targetRow = players[this.actorIndex].getGridCoord(2);
                                this.board.setCursor(this.targetCol, this.targetRow);
                                return true;
                            }
                        }
                        return true;
                    }
                    if (this.targetCol - curCol <= 3) {
                        this.targetCol++;
                    }
                }
                return true;
            case Canvas.DOWN:
                if (this.cardKind == 19) {
                    if (this.cursor < 3) {
                        this.cursor += 3;
                    }
                } else {
                    if (this.cardKind == 0 || this.cardKind == 7 || this.cardKind == 9
                            || this.cardKind == 14 || this.cardKind == 15) {
                        return true;
                    }
                    if (this.targetRow - curRow <= 3) {
                        this.targetRow++;
                    }
                }
                return true;
            case Canvas.FIRE:
                switch (this.cardKind) {
                    // For seat cards, FIRE does nothing while actorIndex is still the player's own
                    // seat.
                    case 0:
                        if (this.actorIndex != curPlayer) {
                            players[curPlayer].removeFromQueue(0);
                            // Card 0 sends the chosen seat on the prison drive with amount 1.
                            startAction(players, PHASE_PRISON_DRIVE, this.actorIndex, 1);
                        }
                        break;
                    case 7:
                        if (this.actorIndex != curPlayer) {
                            this.awaitingReply = false;
                            // Same integer averaging of the two balances as in aiTurn.
                            int average = (players[curPlayer].getBalance() + players[this.actorIndex].getBalance()) / 2;
                            players[curPlayer].setBalance(average);
                            players[this.actorIndex].setBalance(average);
                            players[curPlayer].removeFromQueue(7);
                            startAction(players, PHASE_EVENT_RESULT, character, 10);
                        }
                        break;
                    case 9:
                        if (this.actorIndex != curPlayer) {
                            this.awaitingReply = false;
                            // Same fifth-with-tens-dropped tax as in aiTurn.
                            int tax = players[this.actorIndex].getBalance() / 10 * 2;
                            players[this.actorIndex].pay(tax);
                            players[curPlayer].removeFromQueue(9);
                            startAction(players, PHASE_EVENT_RESULT, character, 10);
                        }
                        break;
                    case 13:
                        // Card 13 takes the plot behind the target cell from its owner and gives
                        // that owner the plot beside the player's cell: the one above a type 1
                        // cell or left of a type 2 cell.
                        if ((this.board.grid[this.targetRow][this.targetCol] & 0xff) == 6) {
                            int plot = (this.board.grid[this.targetRow][this.targetCol] & ~0xffffff) >> 24;
                            if ((this.board.board[plot] & 0xf) != curPlayer + 1 && (this.board.board[plot] & 0xf) > 0) {
                                int otherOwner = this.board.board[plot] & 0xf;
                                this.board.board[plot] &= 0xfff0;
                                this.board.board[plot] |= curPlayer + 1 & 0xf;
                                if ((this.board.grid[curRow][curCol] & 0xff) == 1) {
                                    plot = (this.board.grid[curRow - 1][curCol] & ~0xffffff) >> 24;
                                } else if ((this.board.grid[curRow][curCol] & 0xff) == 2) {
                                    plot = (this.board.grid[curRow][curCol - 1] & ~0xffffff) >> 24;
                                }
                                this.board.board[plot] &= 0xfff0;
                                this.board.board[plot] |= otherOwner & 0xf;
                                players[curPlayer].removeFromQueue(13);
                                startAction(players, PHASE_EVENT_RESULT, character, 7);
                            }
                        }
                        break;
                    case 14:
                        if (this.actorIndex != curPlayer) {
                            players[curPlayer].removeFromQueue(14);
                            // price was set by PHASE_USE_CARD_SHOW. A rent is paid by the chosen
                            // seat to targetSlot, while 1 or 2 send the chosen seat on the
                            // hospital or prison drive in place of the player.
                            if (this.price >= 3000) {
                                players[this.targetSlot].earn(this.price);
                                players[this.actorIndex].pay(this.price);
                                this.cursor = 0;
                                this.phase = PHASE_IDLE;
                                this.busy = false;
                                this.returnToMenu = false;
                                this.actionCode = 0;
                                this.awaitingReply = false;
                                players[curPlayer].startWait();
                                break;
                            }
                            if (this.price == 1) {
                                startAction(players, PHASE_HOSPITAL_DRIVE, this.actorIndex, 1);
                                break;
                            }
                            if (this.price == 2) {
                                startAction(players, PHASE_PRISON_DRIVE, this.actorIndex, 1);
                            }
                        }
                        break;
                    case 15:
                        if (this.actorIndex != curPlayer) {
                            players[curPlayer].removeFromQueue(15);
                            int stolen = players[this.actorIndex].dequeue();
                            if (stolen >= 0) {
                                players[curPlayer].enqueue(stolen);
                            }
                            this.awaitingReply = false;
                            startAction(players, PHASE_EVENT_RESULT, character, 10);
                        }
                        break;
                    case 19:
                        // Card 19 fixes the next move to the chosen face, with cursor 0..5 meaning
                        // 1..6 steps.
                        players[curPlayer].removeFromQueue(19);
                        players[curPlayer].startRemoteRoll();
                        this.board.setStepsLeft(this.cursor + 1);
                        this.cursor = 0;
                        this.phase = PHASE_IDLE;
                        this.busy = false;
                        break;
                    case 20:
                    case 21:
                        if (((this.board.grid[this.targetRow][this.targetCol] & 0xff) == 1
                                && (this.board.grid[this.targetRow - 1][this.targetCol] & 0xff) == 6
                                || (this.board.grid[this.targetRow][this.targetCol] & 0xff) == 2
                                && (this.board.grid[this.targetRow][this.targetCol - 1] & 0xff) == 6
                                || (this.board.grid[this.targetRow][this.targetCol] & 0xff00) >> 8 < 9)
                                && !this.deck.isOccupiedByPlayer(this.targetCol, this.targetRow, players)
                                && !this.deck.isUnitAt(this.targetCol, this.targetRow)) {
                            // cardKind - 18 turns cards 20 and 21 into item kinds 2 and 3.
                            this.deck.placeItem(this.board.grid, this.cardKind - 18, this.targetCol, this.targetRow);
                            players[curPlayer].removeFromQueue(this.cardKind);
                            startAction(players, PHASE_EVENT_RESULT, character, 12);
                        }
                        break;
                    case 22:
                        if (!this.deck.isOccupiedByPlayer(this.targetCol, this.targetRow, players)
                                && !this.deck.isUnitAt(this.targetCol, this.targetRow)) {
                            // On a cell whose second byte is below 9, the cells two rows away
                            // decide. If both have a second byte of 9 or more, kind 5 is placed,
                            // unless the cells two columns away do too, and then nothing is
                            // placed. Otherwise kind 4 is placed.
                            if ((this.board.grid[this.targetRow][this.targetCol] & 0xff00) >> 8 < 9) {
                                if ((this.board.grid[this.targetRow - 2][this.targetCol] & 0xff00) >> 8 >= 9
                                        && (this.board.grid[this.targetRow + 2][this.targetCol] & 0xff00) >> 8 >= 9) {
                                    if ((this.board.grid[this.targetRow][this.targetCol - 2] & 0xff00) >> 8 >= 9
                                            && (this.board.grid[this.targetRow][this.targetCol + 2] & 0xff00) >> 8 >= 9) {
                                        break;
                                    }
                                    this.deck.placeItem(this.board.grid, 5, this.targetCol, this.targetRow);
                                    players[curPlayer].removeFromQueue(22);
                                    this.busy = false;
                                    this.phase = PHASE_IDLE;
                                    break;
                                }
                                this.deck.placeItem(this.board.grid, 4, this.targetCol, this.targetRow);
                                players[curPlayer].removeFromQueue(22);
                                this.busy = false;
                                this.phase = PHASE_IDLE;
                                break;
                            }
                            // Beside a plot, kind 4 goes on a type 2 cell and kind 5 on a type 1
                            // cell, as in aiTurn.
                            if ((this.board.grid[this.targetRow][this.targetCol] & 0xff) == 2
                                    && (this.board.grid[this.targetRow][this.targetCol - 1] & 0xff) == 6) {
                                this.deck.placeItem(this.board.grid, 4, this.targetCol, this.targetRow);
                                players[curPlayer].removeFromQueue(22);
                                this.busy = false;
                                this.phase = PHASE_IDLE;
                                break;
                            }
                            if ((this.board.grid[this.targetRow][this.targetCol] & 0xff) == 1
                                    && (this.board.grid[this.targetRow - 1][this.targetCol] & 0xff) == 6) {
                                this.deck.placeItem(this.board.grid, 5, this.targetCol, this.targetRow);
                                players[curPlayer].removeFromQueue(22);
                                this.busy = false;
                                this.phase = PHASE_IDLE;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Answers to the yes/no prompts. LEFT selects 0, which carries out the offer, and RIGHT
     * selects 1, which declines it.
     */
    boolean handleConfirmKey(int key, Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int character = players[curPlayer].getCharacterId() - 1;
        switch (key) {
            case Canvas.LEFT:
                this.cursor = 0;
                return true;
            case Canvas.RIGHT:
                this.cursor = 1;
                return true;
            case Canvas.FIRE:
                if (this.phase == PHASE_SAVE_ASK) {
                    if (this.cursor == 0) {
                        saveGame(players);
                    }
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    // The idle menu comes back with entry 3 selected, the entry that opened the
                    // prompt; load does the same with entry 4.
                    this.cursor = 3;
                } else if (this.phase == PHASE_LOAD_ASK) {
                    if (this.cursor == 0) {
                        // Loading is abandoned with nothing changed when RecordStorage holds no save.
                        if (!RecordStorage.hasSave()) {
                            this.busy = false;
                            this.phase = PHASE_IDLE;
                            this.returnToMenu = false;
                            this.cursor = 4;
                            return true;
                        }
                        // Cards, stocks and plot counts are cleared and a new game is set up
                        // before the saved data is applied.
                        for (int i = 0; i < 4; i++) {
                            players[i].resetCards();
                            players[i].resetStocks();
                            players[i].resetProperties();
                        }
                        // resetTurn rebuilds the board and deals new cards before loadGame
                        // overwrites them with the saved values.
                        resetTurn(players);
                        loadGame(players);
                    }
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.cursor = 4;
                } else if (this.phase == PHASE_BUY_PLOT) {
                    if (this.cursor == 0) {
                        players[curPlayer].pay(this.price);
                        players[curPlayer].addProperty();
                        this.board.board[this.targetSlot] &= 0xfff0;
                        this.board.board[this.targetSlot] |= curPlayer + 1 & 0xf;
                    }
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                } else if (this.phase == PHASE_RENOVATE) {
                    if (this.cursor == 0) {
                        players[curPlayer].pay(this.price);
                        this.board.board[this.targetSlot] += 16;
                    }
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                } else if (this.phase == PHASE_BUY_BUILDING) {
                    if (this.cursor == 0) {
                        players[curPlayer].pay(this.price);
                        players[curPlayer].addProperty();
                        // A human building purchase shows PHASE_INFO_MESSAGE, while a computer
                        // purchase shows PHASE_SHORT_MESSAGE.
                        this.board.board[this.targetSlot] = curPlayer + 1;
                        startAction(players, PHASE_INFO_MESSAGE, 0, 0);
                        return true;
                    }
                    this.busy = false;
                    this.phase = PHASE_IDLE;
                    this.returnToMenu = false;
                    this.actionCode = 0;
                    players[curPlayer].startWait();
                } else if (this.phase == PHASE_USE_CARD_SHOW) {
                    switch (this.cardKind) {
                        case 3:
                            // Accepting card 3 skips the rent entirely. Declining pays it to
                            // targetSlot and shows reaction 6.
                            if (this.cursor == 0) {
                                players[curPlayer].removeFromQueue(3);
                                startAction(players, PHASE_EVENT_RESULT, character, 11);
                                return true;
                            }
                            players[this.targetSlot].earn(this.price);
                            players[curPlayer].pay(this.price);
                            startAction(players, PHASE_EVENT_RESULT, character, 6);
                            return true;
                        case 14:
                            // Accepting card 14 starts aiming from the player's own cell. The
                            // caller has already set actorIndex to the player.
                            if (this.cursor == 0) {
                                this.targetCol = players[curPlayer].getGridCoord(1);
                                this.targetRow = players[curPlayer].getGridCoord(2);
                                this.phase = PHASE_TARGET_SELECT;
                                this.awaitingReply = true;
                                return true;
                            }
                            if (this.price > 3000) {
                                players[this.targetSlot].earn(this.price);
                                players[curPlayer].pay(this.price);
                                startAction(players, PHASE_EVENT_RESULT, character, 6);
                                return true;
                            }
                            if (this.price == 1) {
                                startAction(players, PHASE_HOSPITAL_DRIVE, curPlayer, 0);
                                return true;
                            }
                            if (this.price == 2) {
                                startAction(players, PHASE_PRISON_DRIVE, curPlayer, 0);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Hand menu keys. UP and DOWN move menuIndex within the queue. FIRE plays the highlighted card
     * at once, switches to PHASE_TARGET_SELECT, or shows PHASE_CANNOT_USE when the tile or the
     * other seats don't allow it.
     */
    boolean handleActionKey(int key, Hero[] players) {
        int curPlayer = this.board.getCurrentPlayer();
        int character = players[curPlayer].getCharacterId() - 1;
        if (character < 0) {
            character = 0;
        }
        int count = players[curPlayer].getQueueSize();
        // The call stays ahead of the tileSlot read, in the same order resolveLanding uses.
        this.board.getTileType(0);
        int slot = this.board.tileSlot;
        switch (key) {
            case Canvas.UP:
                if (this.menuIndex > 0) {
                    this.menuIndex--;
                }
                return true;
            case Canvas.DOWN:
                if (this.menuIndex < count - 1) {
                    this.menuIndex++;
                }
                return true;
            case Canvas.FIRE:
                this.cardKind = players[curPlayer].getQueued(this.menuIndex);
                switch (this.cardKind) {
                    case 0:
                    case 7:
                    case 9:
                    case 15:
                        // Seat cards need at least one other open seat. Aiming starts on the
                        // player, with the board cursor moved there.
                        if (!hasOpenNeighbour(players)) {
                            startAction(players, PHASE_CANNOT_USE, 0, 0);
                            break;
                        }
                        this.phase = PHASE_TARGET_SELECT;
                        this.awaitingReply = true;
                        this.targetCol = players[curPlayer].getGridCoord(1);
                        this.targetRow = players[curPlayer].getGridCoord(2);
                        this.board.setCursor(this.targetCol, this.targetRow);
                        this.actorIndex = curPlayer;
                        break;
                    case 1:
                        players[curPlayer].turnAround();
                        players[curPlayer].removeFromQueue(1);
                        startAction(players, PHASE_EVENT_RESULT, character, 15);
                        break;
                    case 2:
                        if (this.board.getTileType(slot) == 10 && (this.board.board[slot] & 0xf0) != 0) {
                            this.board.board[slot] -= 16;
                            players[curPlayer].removeFromQueue(2);
                            startAction(players, PHASE_EVENT_RESULT, character, 14);
                            break;
                        }
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 3:
                    // Cards 3, 6 and 14 are played from the rent, drive and reaction paths
                    // instead, never from this menu.
                    case 6:
                    case 14:
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 4:
                        if (this.board.getTileType(slot) == 10) {
                            // Unlike the computer version, card 4 here raises the city's plots
                            // below level 5 without requiring any of the player's own plots.
                            for (int i = slot / 3 * 3; i < slot / 3 * 3 + 3; i++) {
                                if ((this.board.board[i] & 0xf0) >> 4 < 5) {
                                    this.board.board[i] += 16;
                                }
                            }
                            players[curPlayer].removeFromQueue(4);
                            startAction(players, PHASE_EVENT_RESULT, character, 13);
                            break;
                        }
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 5:
                        if (this.board.getTileType(slot) == 10) {
                            for (int i = slot / 3 * 3; i < slot / 3 * 3 + 3; i++) {
                                if ((this.board.board[i] & 0xf0) != 0) {
                                    this.board.board[i] -= 16;
                                }
                            }
                            players[curPlayer].removeFromQueue(5);
                            startAction(players, PHASE_EVENT_RESULT, character, 14);
                            break;
                        }
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 8:
                        if (this.board.getTileType(slot) == 10) {
                            this.board.board[slot] &= 0xff0f;
                            players[curPlayer].removeFromQueue(8);
                            startAction(players, PHASE_EVENT_RESULT, character, 14);
                            break;
                        }
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 10:
                        this.market.setTrend(0, 0);
                        this.market.setTrend(1, 0);
                        players[curPlayer].removeFromQueue(10);
                        startAction(players, PHASE_EVENT_RESULT, character, 8);
                        break;
                    case 11:
                        this.market.setTrend(0, 1);
                        this.market.setTrend(1, 1);
                        players[curPlayer].removeFromQueue(11);
                        startAction(players, PHASE_EVENT_RESULT, character, 9);
                        break;
                    case 12:
                        this.busy = false;
                        this.phase = PHASE_IDLE;
                        this.returnToMenu = true;
                        players[curPlayer].removeFromQueue(12);
                        // Card 12 replays the current landing at once, with returnToMenu set so
                        // the chain hands the turn back.
                        resolveLanding(players);
                        break;
                    case 13:
                        if (this.board.getTileType(slot) == 10 && (this.board.board[slot] & 0xf) == curPlayer + 1) {
                            this.phase = PHASE_TARGET_SELECT;
                            this.targetCol = players[curPlayer].getGridCoord(1);
                            this.targetRow = players[curPlayer].getGridCoord(2);
                            break;
                        }
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 16:
                        if (this.board.getTileType(slot) == 10) {
                            // All three plots get the raise mark 0x8700, with owner and houses
                            // kept.
                            for (int i = slot / 3 * 3; i < slot / 3 * 3 + 3; i++) {
                                this.board.board[i] &= 0xff;
                                this.board.board[i] |= 0x8700;
                            }
                            players[curPlayer].removeFromQueue(16);
                            startAction(players, PHASE_EVENT_RESULT, character, 16);
                            break;
                        }
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 17:
                        if (this.board.getTileType(slot) == 10) {
                            for (int i = slot / 3 * 3; i < slot / 3 * 3 + 3; i++) {
                                this.board.board[i] &= 0xff;
                                this.board.board[i] |= 0x700;
                            }
                            players[curPlayer].removeFromQueue(17);
                            startAction(players, PHASE_EVENT_RESULT, character, 17);
                            break;
                        }
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 18:
                        if (this.board.getTileType(slot) == 10 && (this.board.board[slot] & 0xf) != curPlayer + 1) {
                            // Same cost rule as buying an unowned plot. The previous owner, if
                            // any, loses one property count.
                            int cost = this.board.prices[slot] * 500 * this.board.getPriceLevel();
                            if ((this.board.board[slot] & 0xf00) != 0) {
                                if ((this.board.board[slot] & 0x8000) != 0) {
                                    cost = cost / 10 * 13;
                                } else {
                                    cost = cost / 10 * 7;
                                }
                            }
                            if (players[curPlayer].getGod() == 1) {
                                cost /= 2;
                            } else if (players[curPlayer].getGod() == 2) {
                                cost = cost / 2 * 3;
                            }
                            if (players[curPlayer].getBalance() >= cost) {
                                int previousOwner = (this.board.board[slot] & 0xf) - 1;
                                if (previousOwner >= 0) {
                                    players[previousOwner].loseProperty();
                                }
                                this.board.board[slot] &= 0xfff0;
                                this.board.board[slot] |= curPlayer + 1 & 0xf;
                                players[curPlayer].pay(cost);
                                players[curPlayer].removeFromQueue(18);
                                players[curPlayer].addProperty();
                                startAction(players, PHASE_EVENT_RESULT, character, 7);
                                break;
                            }
                            startAction(players, PHASE_CANNOT_USE, 0, 0);
                            break;
                        }
                        startAction(players, PHASE_CANNOT_USE, 0, 0);
                        break;
                    case 19:
                        // Aiming over the dice faces starts at face 0.
                        this.phase = PHASE_TARGET_SELECT;
                        this.cursor = 0;
                        break;
                    case 20:
                    case 21:
                    case 22:
                        this.phase = PHASE_TARGET_SELECT;
                        this.targetCol = players[curPlayer].getGridCoord(1);
                        this.targetRow = players[curPlayer].getGridCoord(2);
                        break;
                    default:
                        break;
                }
                return true;
            default:
                return false;
        }
    }

    // a fixed key sequence grants three extra cards
    void trackCombo(Hero[] players, int key) {
        // The sequence is UP UP DOWN DOWN LEFT RIGHT LEFT RIGHT. A wrong
        // key among these four resets to 0, even when that key would start the sequence again.
        // Other keys leave the progress as it is.
        switch (key) {
            case Canvas.UP:
                if (this.combo != 0 && this.combo != 1) {
                    this.combo = 0;
                    break;
                }
                this.combo++;
                break;
            case Canvas.LEFT:
                if (this.combo != 4 && this.combo != 6) {
                    this.combo = 0;
                    break;
                }
                this.combo++;
                break;
            case Canvas.RIGHT:
                if (this.combo != 5 && this.combo != 7) {
                    this.combo = 0;
                    break;
                }
                this.combo++;
                break;
            case Canvas.DOWN:
                if (this.combo != 2 && this.combo != 3) {
                    this.combo = 0;
                    break;
                }
                this.combo++;
                break;
            default:
                break;
        }
        // On completion three draws go to the current player. Overflow goes back to the deck and
        // negative draws are skipped.
        if (this.combo == 8) {
            int curPlayer = this.board.getCurrentPlayer();
            for (int i = 0; i < 3; i++) {
                int cardType = this.deck.rollCardType();
                if (cardType >= 0) {
                    int returned = players[curPlayer].enqueue(cardType);
                    if (returned >= 0) {
                        this.deck.releaseCardType(returned);
                    }
                }
            }
            this.combo = 0;
            return;
        }
    }

    int findLoneActivePlayer(Hero[] players) {
        // Returns a seat only when at most one seat is not bankrupt and that seat is not a
        // computer player. Otherwise returns -1.
        int found = -1;
        int alive = 0;
        for (int i = 0; i < 4; i++) {
            if (!players[i].isBankrupt()) {
                alive++;
            }
        }
        if (alive > 1) {
            return -1;
        }
        for (int i = 0; i < 4; i++) {
            if (!players[i].isAi() && !players[i].isBankrupt()) {
                if (found != -1) {
                    return -1;
                }
                found = i;
            }
        }
        return found;
    }

    boolean allPlayersDone(Hero[] players) {
        // True when every seat that is not bankrupt is a computer player.
        for (int i = 0; i < 4; i += 1) {
            if (!players[i].isAi() && !players[i].isBankrupt()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Packs the game into 392 ints: seat i's 36 values at 36i, the market's 18 at 144, the deck's
     * 105 at 162 and the board's 125 at 267, ending at 391. loadGame reads the same array back, so
     * these offsets and sizes must agree with the restore methods.
     */
    void saveGame(Hero[] players) {
        int[] data = new int[392];
        for (int i = 0; i < 4; i++) {
            int[] playerData = players[i].saveState();
            for (int j = 0; j < 36; j++) {
                data[j + i * 36] = playerData[j];
            }
        }
        int[] marketData = this.market.serialize();
        for (int i = 0; i < 18; i++) {
            data[i + 144] = marketData[i];
        }
        int[] deckData = this.deck.serialize();
        for (int i = 0; i < 105; i++) {
            data[i + 162] = deckData[i];
        }
        int[] boardData = this.board.saveState();
        for (int i = 0; i < 125; i++) {
            data[i + 267] = boardData[i];
        }
        try {
            // A storage failure is swallowed, so a failed save leaves no trace on screen.
            RecordStorage.saveData(data);
        } catch (Exception e) {
        }
    }

    void loadGame(Hero[] players) {
        int[] data = new int[392];
        try {
            data = RecordStorage.loadData();
        } catch (Exception e) {
        }
        // If RecordStorage.loadData throws, the zero-filled 392-int array is applied instead.
        for (int i = 0; i < 4; i++) {
            // Each seat finds its own block from i, and the market, deck and board read their
            // parts from the same array.
            players[i].loadState(data, i);
        }
        this.market.restoreState(data);
        this.deck.restoreState(data);
        this.board.loadState(data, players);
    }

    void drawWrappedText(String text, int x, int y, int width) {
        // At most three lines are drawn.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Lines are measured with the small plain system font and spaced by its height.
        String[] lines = wrapText(text, width, 3, font);
        for (int i = 0; i < lines.length; i++) {
            this.graphics.drawString(lines[i], x, y + i * font.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Breaks text greedily by character width. Each line takes characters while their summed width
     * stays within width, e.g. 12 px characters in 130 px give 10 per line, since 11 would need
     * 132. A limit outside 0..64 becomes 64, null text or limit 0 gives an empty array, and text
     * past limit lines is dropped.
     */
    public String[] wrapText(String text, int width, int limit, Font font) {
        if ((limit > 64) || (limit < 0))
            limit = 64;
        String[] pieces = new String[limit];
        int pieceCount = 0;
        if (text != null) {
            int cursor = 0;
            int textLen = text.length();
            int cursorB = 0;
            int pos = 0;
            while (pieceCount < limit) {
                cursor = 0;
                cursorB = pos;
                while (pos < textLen) {
                    // Each character is measured separately and added to the running width of the
                    // current line.
                    cursor += font.stringWidth("" + text.charAt(pos));
                    if (cursor > width)
                        break;
                    pos += 1;
                }
                pieces[pieceCount] = text.substring(cursorB, pos);
                if (pos >= textLen) {
                    pieceCount += 1;
                    break;
                }
                pieceCount += 1;
            }
        }
        // Copies only the lines produced into an array of the exact size.
        String wrapped[] = new String[pieceCount];
        System.arraycopy(pieces, 0, wrapped, 0, pieceCount);
        return wrapped;
    }
}
