/*
 * Holds the game's shared static values: screen size, soft key codes, layout and tuning numbers,
 * the app name, version and info strings, and the rules text. It also keeps one random generator
 * with a helper for bounded random numbers. Every member is static, so other classes read them
 * directly without an instance.
 */
import java.util.Random;

public class Game
{
    static final boolean DEBUG = false;

    // 屏幕基本参数	
    static final int SCREEN_WIDTH = 176;
    static final int SCREEN_HEIGHT = 204;
    
    /**
     * The soft keys' codes. Not final, so they can change at runtime.
     */
    static int RIGHT_SOFT_KEY = 22;
    static int LEFT_SOFT_KEY = 21;
    
    static final int FIRST_CHOICE = 0;
    static final int SECOND_CHOICE = 1;
    static final int THIRD_CHOICE = 2;
    
    static final int DEFAULT_LEVEL = 1;

    static final int ROW_HEIGHT = 30;

    static final int START_INDEX = 0;
    
    static final int ITEM_WIDTH = 50;
    static final int ITEM_HEIGHT = 50;

    
    static final int PADDING = 14;

    static final int SMALL_GAP = 9;
    static final int MEDIUM_GAP = 9;
    
    static final int ICON_SIZE = 32;

    static final int LABEL_WIDTH = 46;
    static final int BUTTON_SIZE = 32;
    static final int FONT_SIZE = 16;

    static final int TITLE_HEIGHT = 19;
    static final int BAR_HEIGHT = 38;    
    
    static final int MIN_PLAYERS = 1;
    static final int PLAYER_STEP = 2;


    static final int DICE_SIDES = 6;

    
    static final int CURSOR_HOME = 0;
    static final int CURSOR_STEP = 1;

    
    static final int GRID_SIZE = 8;    
    static final int COLUMNS = 5;
    static final int ROWS = 7;
    static final int SPACING = 4;
    static final int BORDER_WIDTH = 3;
    
    
    static final int MENU_SIZE = 6;    

    static final int LINE_WIDTH = 44;
    
    static final int ASSET_LIMIT = 65;    
                                        
    static final int START_CASH = 100;
        
    static final int PRICE_STEP = 500;
    
    static final int LOAN_LIMIT = 10000;

    static final int MAX_CASH = 50000;

    static final int STARTING_BALANCE = 10000;
        
    static final int BONUS_AMOUNT = 1000;
    
    static final int FINE_AMOUNT = 500;

    // 　AppName
    static final String GAME_TITLE = "飞鱼-财富梦工场";    
    
    // Version
    static final String VERSION = "V1.0";
    
    // 公司名称
    static final String COMPANY_NAME = "飞鱼网络";

    // 公司电话
    static final String SUPPORT_PHONE = "800-555-0100";

    // 支持email地址
    static final String SUPPORT_EMAIL = "support@help.example";

    // 网站
    static final String WEBSITE = "      .feiyu.example";

    // 游戏规则和按键说明
    static final String RULES_TEXT = 
   "[游戏规则]\n" +
   "玩家首先选择一个自己喜欢的角色,然后便可开始游戏.\n" +
   "玩家通过掷骰子来获得角色移动的点数,通过买地,建造房屋,买特殊建筑物,买卖股票等各种投资方式,努力增加自己的资产.\n" +
   "游戏中还可以使用卡片,卡片种类很多,每种都有自己特殊的功能,好好使用可以达到事半功倍的效果.\n" +
   "当玩家产生负债,便宣告倒闭.当只剩一位玩家时,游戏胜利.\n" +
   "[按键说明]\n" +
   "方向键：选择菜单.\n" +
   "右软键或OK键：进入菜单,游戏中确定行动.\n" +
   "左软键：退到上层菜单.游戏中返回主菜单或关闭对话框.";
    
    
    /**
     * Seeded from the clock, so each run gets a different sequence.
     */
    static Random random = new Random(System.currentTimeMillis());

    /**
     * Masking the sign bit makes the value nonnegative before the remainder, so the result runs
     * from 0 to x-1. Example: nextInt() returns -7, which masks to 2147483641, and 2147483641 % 6
     * is 1. x must be positive, since 0 throws ArithmeticException.
     */
    static int randomInt(int x) {  return ((random.nextInt() & 0x7fffffff)%x); }
    
}
