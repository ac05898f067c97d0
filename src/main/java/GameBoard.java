/*
 * Runs a four-seat property game on a 50x50 isometric map, keeping the current seat, the cursor
 * cell, the screen origin and the per-slot ownership table shared across all methods. The
 * constructor resets state, reads the packed map cells and slot prices from resources, and then
 * loads the image strips. handleAction and movePlayer advance the current player one cell per
 * call. nextTurn passes the turn to the next seat and runs the end-of-round settlement when play
 * wraps back to seat 0. redrawAll paints the floors and buildings, then units, then players, then
 * the ranking panel, in that order.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 代表游戏地图，负责游戏逻辑
 */
class GameBoard {
    public int getCurrentPlayer() { return currentPlayer; }
    public int getPriceLevel() { return level; }

    GameBoard(Graphics graphics) {
        this.graphics = graphics;
        // Resets state before loading the map, because loadMapData fills grid and prices but not
        // board.
        resetState();
        loadMapData();
        loadImages();
    }

	// 状态常量
	static final int MODE_IDLE = 1;

	static final int WHITE = 0xffffff; 
	
	// 模式常量
	static final int MODE_ROLL = 1;
	static final int MODE_MOVE = 1;
	static final int MODE_BUY = 1;
	static final int MODE_END = 1;
	static final int MODE_ACTION = 1;
	static final int MODE_PAUSE = 1;
	
	int currentPlayer; // 当前玩家seat
	int stepsLeft; // 剩余几步
	/**
	 * The screen point where the cursor's cell is drawn. 44,65 is the rest position, and
	 * movePlayer and drawPlayers treat that value as "standing on a cell".
	 */
	int originX, originY; // 地图绘制原点
	int cursorCol, cursorRow; // 光标坐标(row, col)
	int homeRow, homeCol; // 起点行列
	int goalRow, goalCol; // 终点
	int level; // 游戏级别
	
    /**
     * Counts completed rounds of all four seats. nextTurn reports the game finished and resets
     * this to 0 when it reaches 15.
     */
    int tickCount; // 记录过了几轮，当tickCount达到15时，重新开始新一轮 
   
    long startTime; // 记录本局开始的时间
    
    /**
     * drawWorld takes shop and plain floors from strip 0, 46x19 terrain frames from strip 1, and
     * 32x38 building and level frames from strip 2.
     */
    Image backgroundImage, tileImages[] = new Image[3], headImage, menuImage, titleImage; 
    
    String label = "";
    
    // 地图
    public int grid[][] = new int[50][50];
    /**
     * Filled from map.hos one signed byte per slot. collectIncome credits prices[j] * 500 to the
     * owner of slot j.
     */
    public int prices[] = new int[54]; // 位置奖励：位于低字节
    /**
     * collectIncome reads slots 55 and above as a plain seat-plus-one value rather than through
     * these bit fields.
     */
    public int board[] = new int[60]; // 位置属性：低4位为所属玩家，4-7位为等级，8-11位为计数
    
    /**
     * 从字节数组中读取整数
     */
    static int bytesToInt(byte[] b) {
        int l = 0;
        for (int i = 0; i < 4; i++) {
            l <<= 8;
            l |= (b[i] & 0xff);
        }
        return l;
    }

    /**
     * 将整数转为字节数组
     */
    static byte[] intToBytes(int l) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (l >>> (24 - i * 8));
        }
        return b;
    }

    /**
     * 从文件中读取地图信息
     */
    private void loadMapData() {
        int len = 0, i = 0;
        byte bf[] = new byte[4];
        int k = 0, h = 0;
        int temp = 0;
        InputStream in = null;
        int limit = 0;
        // Room for 2500 cells of 4 bytes each, plus one extra chunk for the final read.
        byte[] binData = new byte[10004];
        byte[] orgData = new byte[60];

        try {
            in = getClass().getResourceAsStream("/res/map/map.dat");
        } catch (Exception e) {
        }
        // Keeps reading 4-byte chunks until read returns -1 at the end of the stream.
        while (len >= 0) {
            try {
                len = in.read(binData, limit, 4);
            } catch (IOException e) {
            }
            limit += 4;
        }
        try {
            in.close();
        } catch (IOException e) {
        }

        // h is the row and i the column, so the cell at row h, column i starts at byte 4*(i +
        // 50h).
        for (h = 0; h < 50; h++) {
            for (i = 0; i < 50; i++) {
                for (k = 0; k < 4; k++) {
                    bf[3 - k] = binData[4 * (i + 50 * h) + k];
                }
                temp = bytesToInt(bf);
                grid[h][i] = temp;
            }
        }

        // 读奖励
        len = 0;
        try {
            in = getClass().getResourceAsStream("/res/map/map.hos");
        } catch (Exception e) {
        }
        limit = 0;
        while (len >= 0) {
            try {
                len = in.read(orgData, limit, 1);
            } catch (IOException e) {
            }
            limit++;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        for (i = 0; i < 54; i++) {
            // The byte cast keeps the sign, so stored bytes above 0x7f become negative prices.
            prices[i] = (int) orgData[i];
        }
    }

	private void drawBadge(Image tmpImage, int imgId) {
    }

	private void drawCaption(Image tmpImage, int imgId, int qLen, String tmpStr) {
    }
	
	/**
     * 设置可以前进步数
     */
    void setStepsLeft(int value) {
        stepsLeft = value;
    }

	/**
	 * The first failing load stops the rest, and those images stay null. drawWorld returns early
	 * if any tile strip is null, and drawRanking returns early if the background is null.
	 */
	void loadImages() {
		try {
            backgroundImage = Image.createImage("/res/pics/buttom_bg.png");
            titleImage = Image.createImage("/res/pics/buttom_title.png");
            headImage = Image.createImage("/res/character/head.png");
			tileImages[0] = Image.createImage("/res/map/1.png");
			tileImages[1] = Image.createImage("/res/map/2.png");
			tileImages[2] = Image.createImage("/res/map/3.png");
            menuImage = Image.createImage("/res/pics/buttom_menu.png");
		} catch (Exception _ex) {
            
        } 
    }
	
	// 绘制背景图片
	private void drawBackdrop(Image tmpImage) { 
	}
	
	void refresh() {
	}
	
	/**
     * 绘制一个图片
     */
    private void drawImageAt(Image img, int x, int y) {
        graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 绘制游戏排名
     */
	void drawRanking(Hero[] heroes) {
		if (backgroundImage == null)
			return;

        // 绘制背景
        // 顶部
        for (int i = 0; i < (176 / backgroundImage.getWidth()) + 1; i++) {
            drawImageAt(backgroundImage, i * backgroundImage.getWidth(), 0);
        }
        // 第二行
        for (int j = 0; j < (176 / backgroundImage.getWidth()) + 2; j++) {
            // Starting at x = -w/2 staggers this row by half a tile, and one extra tile fills the
            // right edge.
            drawImageAt(backgroundImage, (2 * j - 1) * backgroundImage.getWidth() / 2,
                    backgroundImage.getHeight());
        }
        graphics.setColor(0);
        graphics.drawString("排名", 4, backgroundImage.getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);
        int id2[] = {0, 1, 2, 3};
        int k = 0;
        int l;
        // Selection sort, highest assets first. id2 holds seat numbers, not asset values.
        for (k = 0; k < 4; k++) { // 排序
            for (l = k + 1; l < 4; l++) {
                // Example: assets 5, 9, 7, 3 for seats 0-3 end with id2 = {1, 2, 0, 3}.
                if (heroes[id2[l]].getAssets() > heroes[id2[k]].getAssets()) { // 交换
                    int tmp = id2[k];
                    id2[k] = id2[l];
                    id2[l] = tmp;
                }
            }
        }
        // Rank k is drawn at x 46 + 24k, so first place is leftmost.
        for (k = 0; k < 4; k++) {
            // 如果没有破产
            if (heroes[id2[k]].isBankrupt() == false) {
            	// The head strip has one 22 px frame per character; character 1 is at x 0.
            	drawClipped(headImage, (heroes[id2[k]].getCharacterId() - 1) * 22, 0, 46 + k * 24, 2, 22,
                        21);
            }
        }
        // 绘制底部背景
        for (k = 0; k < 4; k++) {
            // Even rows are aligned and odd rows are staggered by half a tile with one extra tile.
            // Each row sits one tile height above the last, starting from y 204.
            for (int j = 0; j < (176 / backgroundImage.getWidth()) + 1 + (k % 2); j++) {
                if (k % 2 == 0)
                    drawImageAt(backgroundImage, j * backgroundImage.getWidth(), 204 - (k + 1)
                            * backgroundImage.getHeight());
                else
                	drawImageAt(backgroundImage, (2 * j - 1) * backgroundImage.getWidth() / 2,
                            204 - (k + 1) * backgroundImage.getHeight());
            }
        }
        
        // The title strip holds 26x13 frames: frame 0 is drawn at y 180 and frame 1 at y 164.
        drawClipped(titleImage, 0, 0, 70 - titleImage.getWidth() / 2 - 2, 180, 26, 13);
        drawClipped(titleImage, 26, 0, 70 - titleImage.getWidth() / 2 - 2, 164, 26, 13);

        // 显示生命值
        heroes[currentPlayer].drawBalance();
        heroes[currentPlayer].drawPropertyCount();
    }
	
	/**
	 * Seats are visited starting after the current one and wrapping mod 4, so the current player
	 * is drawn last, on top. For example, seat 2 gives the order 3, 0, 1, 2. Only the current
	 * player is pinned to the rest point; the others follow the map origin.
	 */
	void drawPlayers(Hero[] heroes) {
		int hC, hR, l;
        for (l = currentPlayer + 1; l < currentPlayer + 5; l++) {
            hC = heroes[l % 4].getGridCoord(1); 
            hR = heroes[l % 4].getGridCoord(2);
            if ((l % 4) == currentPlayer)
            	heroes[l % 4].drawPlayer(44, 65, hC - cursorCol, hR - cursorRow);
            else
            	heroes[l % 4].drawPlayer(originX, originY, hC - cursorCol, hR - cursorRow);
        }
    }

	/**
	 * Hands the current origin and cursor to unitManager so units line up with the drawn tiles.
	 */
	void paintMap(UnitManager unitManager) {
		unitManager.renderUnits(originX, originY, cursorCol, cursorRow); 
    }

	/**
     * 设置用户位置
     */
    void setCursor(int cursorX, int cursorY) {
        cursorCol = cursorX;
        cursorRow = cursorY;
    }
    
	/**
	 * Coordinate 1 is the column and coordinate 2 is the row, matching getHome and getGoal.
	 */
	void syncCursorToPlayer(Hero[] heroes) {
        // 设置用户位置
        cursorCol = heroes[currentPlayer].getGridCoord(1);
        cursorRow = heroes[currentPlayer].getGridCoord(2);
    }
	
	/**
     * 刷新屏幕
     */
    void redrawAll(Hero[] heroes, UnitManager unitManager) {
        drawWorld(cursorCol, cursorRow, heroes);
        paintMap(unitManager);
        drawPlayers(heroes);
        drawRanking(heroes);
    }
    
	/**
     * 控制角色行动
     * @return 一个事件，可能是数字，或者函数
     */
    int handleAction(Image diceImage, Hero[] heroes, UnitManager unitManager) {
        if (diceImage == null)
            return -1;
        // 已停止骰子
        if (heroes[currentPlayer].getState() == Hero.stateRolling) {
            heroes[currentPlayer].drawDice(diceImage, stepsLeft);
            return -1;
        }

        // 移动
        if (heroes[currentPlayer].getState() == Hero.stateMoving && stepsLeft > 0) {
            // 移动一步
            return movePlayer(heroes, unitManager);
        }
        // 结束移动
        // 当前位置为自己的商店
        if (heroes[currentPlayer].getState() == Hero.stateBlocked) {
        	int t = heroes[currentPlayer].getBlockingSide();
            if (t == 0) {
                heroes[currentPlayer].hide();
                return 6; // 问建房子
            } else if (t == 1) {
                heroes[currentPlayer].hide();
                return 7; // 问升级
            }
        }
        return -1;
    }
	
	/**
	 * Clears board, but grid and prices are left alone because loadMapData fills them. The origin
	 * goes back to its rest point and the level starts at 1.
	 */
	void resetState() {
		// 初始化地图相关变量
		currentPlayer = 0;
		stepsLeft = 0;
		originX = 44;
		originY = 65;
		cursorCol = 0;
		cursorRow = 0;
		homeRow = 0; 
		homeCol = 0;
		goalRow = 0;
		goalCol = 0;
        level = 1;
        tickCount = 0;
        startTime = currentTime();
        clearArray(board);
	}
	
	// 2维数组清零
	private void clearGrid(int temp[][]) {
		int u, v;
		for (u = 49; u >= 0; u--) {
			for (v = 49; v >= 0; v--)
				temp[u][v] = 0;
		} 
	}
	
	// 一维数组清零
	private void clearArray(int a[]) {
		int u;
		for (u = a.length-1; u >= 0; u--) {
			a[u] = 0;
        }
    }
	
	// 根据地形确定某些点的位置 
    void findHomeAndGoal() {
        for (int i = 0; i < 50; i++) {
            for (int j = 0; j < 50; j++) {
                int markId = (grid[j][i] & 0xff00) >> 8;
                if (markId == 0) { 
                    homeCol = i; 
                    homeRow = j;
                } else if (markId == 1) { 
                    goalCol = i;
                    goalRow = j;
                }
            } 
        }
    }
    
	/**
     * 移动人物
     * @return 事件编号，-1表示仍在移动
     */
	int movePlayer(Hero[] heroes, UnitManager unitManager) {
		int oldDir;
        if (((grid[cursorRow][cursorCol] & 0xff00) >> 8) < 9 && originX == 44) {
            oldDir = heroes[currentPlayer].getDirection();
        	heroes[currentPlayer].pickDirection(grid);
        	// 不允许掉头
        	while (Math.abs(heroes[currentPlayer].getDirection() - oldDir) == 2) {
            	heroes[currentPlayer].pickDirection(grid);
            }
        }
        // 沿着当前方向走
        switch (heroes[currentPlayer].getDirection()) {
        case 0:
            originX += 16;
            originY -= 8;
            break;
        case 1:
            originX -= 16;
            originY -= 8;
            break;
        case 2: 
            originX -= 16;
            originY += 8;
            break;
        case 3:
            originX += 16;
            originY += 8;
            break;
        }
        // Starting from 44, every shift is a multiple of 16, so the origin snaps back to 44,65 and
        // the cursor steps one cell in the grid.
        if (((originX - 44) % 16) == 0) {
            originX = 44;
            originY = 65;
            switch (heroes[currentPlayer].getDirection()) {
            case 0:
                cursorRow++;
                break;
            case 1:
                cursorCol++;
                break;
            case 2:
                cursorRow--;
                break;
            case 3:
                cursorCol--;
                break;
            }
            heroes[currentPlayer].setGridPos(cursorCol, cursorRow);
            // A step is counted on a cell whose terrain code is below 9, or on floor 1 with a shop
            // above it, or on floor 2 with a shop to its left. These are the same neighbours
            // getTileType reports as 10.
            if (((grid[cursorRow][cursorCol] & 0xff00) >> 8) < 9
            		||((grid[cursorRow][cursorCol] & 0xff) == 1 && (grid[cursorRow - 1][cursorCol] & 0xff) == 6)
                    || ((grid[cursorRow][cursorCol] & 0xff) == 2 && (grid[cursorRow][cursorCol - 1] & 0xff) == 6)) {
                // 到了平地
                stepsLeft--;
                // 移动随机事件
                int t = unitManager.useUnit(heroes[currentPlayer], stepsLeft);
                // 去医院
                if (t >= 4) {
                    // A unit result of 4 or more ends the move at once and reports event 5.
                    stepsLeft = 0;
                    heroes[currentPlayer].stopWalking();
                    return 5;
                }
                // 步数到
                if (stepsLeft == 0) {
                    // On the last step, unit results 0-3 map to events 1-4 (t = 2 gives 3), and a
                    // negative result gives 0.
                    heroes[currentPlayer].stopWalking();
                    if (t >= 0 && t < 4)
                        return t + 1;
                    else if (t >= 4)
                        return 5;
                    else
                        return 0;
                }
            }
        }
        return -1;
    }
        
	private long currentTime() {
        return System.currentTimeMillis();
    }
    
    /*
     * 裁剪后绘制图片
     */
    void drawClipped(Image img, int sx, int sy, int dx, int dy, int w, int h) {
    	int tx = graphics.getClipX();
        int ty = graphics.getClipY();
        int tw = graphics.getClipWidth();
        int th = graphics.getClipHeight();
        graphics.setClip(dx, dy, w, h); // 裁剪
        graphics.drawImage(img, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(tx, ty, tw, th); // 重设裁剪
    }
    
    Graphics graphics = null;
	
	int shadowX, shadowY;
    int spareFlag, spareCount; 
    /**
     * Set by getTileType to the board index of the shop at or next to the cursor.
     */
    int tileSlot;
    /**
     * drawWorld visits a 23x23 block of cells centred on the cursor.
     */
    int rangeX = 11, rangeY = 11; //画图半径范围
    /**
     * Culling bounds: a cell is skipped when its screen offset falls outside these, with a 33x17
     * margin for the tile size.
     */
    int viewRight = 176, viewBottom = 152;
    int viewLeft = 0, viewTop = 26;

	/**
	 * Paints all floors in a first pass and all terrain and buildings in a second, so buildings
	 * overlap floors. Cell (ix,iy) relative to the cursor is drawn at originX + (ix - iy)*16,
	 * originY + (ix + iy)*8; ix = 1, iy = 0 lands at (60,73).
	 */
	void drawWorld(int cx, int cy, Hero[] heroes) {
		if (tileImages[0] == null || tileImages[1] == null || tileImages[2] == null)
			return;

		int ix, iy, h;
		int paintX = 0, index2 = 0;
		int tileIdx = 0, shopLevel = 0, index = 0, offsetX = 0, offsetY = 0;
		// 画地板
		for (ix = 0 - rangeX; ix <= rangeX; ix++) {
			if ((cx + ix) < 0 || (cx + ix) >= 50) {
				continue;
			}
			for (iy = 0 - rangeY; iy <= rangeY; iy++) {
				if ((cy + iy) < 0 || (cy + iy) >= 50) {
					continue;
				}
				h = (grid[cy + iy][cx + ix] & 0xff);
				offsetX = originX + (ix - iy) * 32 / 2 - paintX;
				offsetY = originY + (ix + iy) * 16 / 2;

				if (offsetX < -33 + viewLeft || offsetY < -17 + viewTop
						|| offsetX > viewRight || offsetY > viewBottom) {
					continue;
				}

				if (h == 6) { // 商店地板
					// The top byte of a cell is the index into board for the shop it belongs to.
					index = (grid[cy + iy][cx + ix] & 0xff000000) >> 24; // 商店主人
					// The frame becomes 6 plus the owner nibble, so a shop owned by seat-plus-one
					// 2 shows frame 8, and an unowned shop shows frame 6.
					h += (board[index] & 0xf);
					drawClipped(tileImages[index2], h * 32, 0, originX + (ix - iy) * 32 / 2
							- paintX, originY + (ix + iy) * 16 / 2, 32, 15);

				} else if (h != 255) {
					drawClipped(tileImages[index2], h * 32, 0, originX + (ix - iy) * 32 / 2
							- paintX, originY + (ix + iy) * 16 / 2, 32, 15);
				}
			}
		}

		// 画房子
		for (ix = 0 - rangeX; ix <= rangeX; ix++) {
			if ((cx + ix) < 0 || (cx + ix) >= 50) {
				continue;
			}
			for (iy = 0 - rangeY; iy <= rangeY; iy++) {
				if ((cy + iy) < 0 || (cy + iy) >= 50) {
					continue;
				}
				tileIdx = ((grid[cy + iy][cx + ix] & 0xff00) >> 8); // 地形代号
				offsetX = originX + (ix - iy) * 32 / 2 - 7 - paintX;
				offsetY = originY + (ix + iy) * 16 / 2 - 1;

				if (offsetX < -33 + viewLeft || offsetY < -17 + viewTop
						|| offsetX > viewRight || offsetY > viewBottom) {
					continue;
				}

				// Terrain codes below 50 are 46x19 frames. Codes 50 and up pick 32x38 building
				// frame code - 50, raised 22 pixels.
				if (tileIdx < 50) {// 画地板
					drawClipped(tileImages[1], tileIdx * 46, 0,
							originX + (ix - iy) * 32 / 2 - 7 - paintX,
							originY + (ix + iy) * 16 / 2 - 1, 46,
							19);
				} else if (tileIdx != 255) { // 画房子
					// 建筑物本身
					drawClipped(tileImages[2], 32 * (tileIdx - 50), 0, originX + (ix - iy)
							* 32 / 2 - 0 - paintX, originY + (ix + iy) * 16 / 2 - 22,
							32, 38);
				}
				// 升级标志
				offsetX = originX + (ix - iy) * 32 / 2 - 0 - paintX;
				offsetY = originY + (ix + iy) * 16 / 2 - 22;

				if (offsetX < -33 + viewLeft || offsetY < -17 + viewTop
						|| offsetX > viewRight || offsetY > viewBottom) {
					continue;
				}

				if ((grid[cy + iy][cx + ix] & 0xff) == 6) {
					shopLevel = ((board[(grid[cy + iy][cx + ix] & 0xff000000) >> 24])
							& 0xf0);

					if (shopLevel != 0) {
						// Level 1-4 picks building frame 5 - level, so level 2 draws frame 3.
						shopLevel = (shopLevel & 0xf0) >> 4;
						drawClipped(tileImages[2], 32 * (5 - shopLevel), 0, originX + (ix - iy)
								* 32 / 2 - 0 - paintX, originY + (ix + iy) * 16 / 2
								- 22, 32, 38);
					}

				}
			}

		}
	}

	/*
	 * 返回属性值
	 */
	int getTileType(int op) {
		// Code 7 returns 11 and cells next to a shop return 10; both set tileSlot as a side
		// effect. Any other code below 9 is returned as is, and anything else gives -1.
		if (((grid[cursorRow][cursorCol] & 0xff00) >> 8) < 9) {
			if (((grid[cursorRow][cursorCol] & 0xff00) >> 8) == 7) {
				tileSlot = (grid[cursorRow][cursorCol] & 0xff000000) >> 24;
				return 11;
			}
			return ((grid[cursorRow][cursorCol] & 0xff00) >> 8);
		}
		if ((grid[cursorRow][cursorCol] & 0xff) == 1) {
			tileSlot = (grid[cursorRow - 1][cursorCol] & 0xff000000) >> 24;
			return 10;
		}
		if ((grid[cursorRow][cursorCol] & 0xff) == 2) {
			tileSlot = (grid[cursorRow][cursorCol - 1] & 0xff000000) >> 24;
			return 10;
		}
		return -1;
	}


	/*
	 * 清除死人
	 */
	void clearDeadSlots(Hero[] heroes) {
		int j = 0, k = 0;
		for (j = 0; j < 60; j++) {
			k = (board[j] & 0xf);
			if (k != 0 && heroes[k - 1].isBankrupt()== true) {
				board[j] = (board[j] & 0xfff0);
			}
		}
	}
	
	/*
	 * 过路费，投资等等
	 */
	void collectIncome(Hero[] heroes, Economy economy) {
		int j;
        for (j = 0; j < 4; j++) {
            heroes[j].resetProperties();
            heroes[j].resetAssetsToBalance();
            // 如果没有破产
            if (heroes[j].isBankrupt() == false) {
                // 过路费
                if (heroes[j].getShares(0) != 0) {
                    heroes[j].addAssets(economy.shareValue(0, (heroes[j].getShares(0))));
                }
                if (heroes[j].getShares(1) != 0) {
                    heroes[j].addAssets(economy.shareValue(1, (heroes[j].getShares(1))));
                }
            }
        }
        for (j = 0; j < 60; j++) {
            // 医院
            if (j >= 55 && board[j] > 0) {
                int playerId = board[j] - 1;
                // 如果没有破产
                if (heroes[playerId].isBankrupt() == false) {
                    // 加钱
                    int delta = economy.getTotal() / 5;
                    heroes[playerId].addProperty();
                    heroes[playerId].earn(delta);
                    heroes[playerId].addAssets(10000);
                } else { // 产权丧失
                    board[j] = 0;
                }
            } else {
                int playerId = (board[j] & 0xf);
                if ((board[j] & 0xf00) != 0) {
                    // The counter in bits 8-11 drops by 1 (256) each round until it reaches zero.
                    board[j] -= 256;
                }
                if (playerId != 0) {
                    // 如果没有破产
                    if (heroes[playerId - 1].isBankrupt() == false) {
                        heroes[playerId - 1].addProperty();
                        // 信用
                        heroes[playerId - 1].addAssets(prices[j] * 500);
                        // 房价
                        heroes[playerId - 1].addAssets((((board[j] & 0xf0) >> 4) * 100));

                    } else { // 产权丧失
                        board[j] = (board[j] & 0xfff0);
                    }
                }
            }
        }
    }
	
	 // 如果轮到下一个人则设置当前标号，检查是否破产，如果是进入下一局
    boolean nextTurn(Hero[] heroes, Economy economy, UnitManager unitManager) {
        boolean finished = false;
        if (heroes[currentPlayer].getState() == Hero.stateTurnOver) {
            clearDeadSlots(heroes);
            do {
                currentPlayer++;
                currentPlayer %= 4;
                if (currentPlayer == 0) {
                    tickCount++; // 增加标记
                    // 一局结束
                    if (tickCount >= 15) { 
                        tickCount = 0;
                        finished = true;
                    }
                    // 产权变动
                    economy.settleRound(heroes);
                    // 放怪物
                    unitManager.spawnForPlayers(grid, heroes);
                    // 收入
                    collectIncome(heroes, economy); 
                    int j;
                    for (j = 0; j < 4; j++) {
                        // Each hero can raise the level by one, checked in seat order: at level 1,
                        // a balance of 250000 makes it 2, and a following balance of 120000 (1 <
                        // 2) does not.
                        if ((heroes[j].getBalance() / 100000) >= level) {
                            level++;
                        }
                        if (heroes[j].isBankrupt() == false) {
                            heroes[j].tickTimers();
                        }
                    }
                }
                heroes[currentPlayer].updateState();
                // 如果破产，继续
            } while (heroes[currentPlayer].isBankrupt() == true);
        }
        return finished;
    }
    
    /**
     * Draws only when the current hero is idle. Menu frames 5-9 are the normal icons: two at y 164
     * from x 128 and three at y 184 from x 115. For a human player, the selected icon is redrawn
     * with frame menuSelect, so selecting 3 draws frame 3 at x 133, y 184.
     */
    void drawMenu(Hero[] heroes, int menuSelect) {
    	if (heroes[currentPlayer].getState() != Hero.stateIdle)
			return;
    	int i;
		for (i = 0; i < 5; i++) {
			if (i < 2) {
				drawClipped(menuImage, (i + 5) * 18, 0, 128 + i * 18 + 0, 164, 18, 18);
			} else {
				drawClipped(menuImage, (i + 5) * 18, 0, 115 + (i - 2) * 18 + 0, 184, 18, 18);
			}
		}
		// 如果当前位置有多出来的的事件
		if (heroes[currentPlayer].isAi() == false) {
			if (menuSelect < 2) {
				drawClipped(menuImage, menuSelect * 18, 0, 128 + menuSelect * 18 + 0, 164, 18, 18);
			} else {
				drawClipped(menuImage, menuSelect * 18, 0, 115 + (menuSelect - 2) * 18 + 0, 184,
						18, 18);
			}
		}
    }
    
    /*
     * 保存游戏中的位置等信息，用以退出时能够提供数据
     */
    int[] saveState() {
        int data[] = new int[125];
        data[0] = currentPlayer;
        data[1] = cursorCol;
        data[2] = cursorRow;
        data[3] = level;
        data[4] = tickCount;
        int k = 0;
        for (k = 0; k < 60; k++) {
            data[5 + k * 2] = ((board[k] & 0xff00) >> 8);
            data[5 + k * 2 + 1] = (board[k] & 0xff);
        }
        return data;
    }

    /*
     * 装载slots[]
     */
    void loadState(int data[], Hero[] heroes) {
        // Reads this board's block starting at index 267, so the array must hold the scalars at
        // 267-271 and the slot pairs at 272-391.
        currentPlayer = data[267];
        cursorCol = data[268];
        cursorRow = data[269];
        level = data[270];
        tickCount = data[271];
        int k;
        for (k = 0; k < 60; k++) {
            // A pair (2, 0x23) rebuilds to 0x223: counter 2, level 2, owner seat-plus-one 3.
            board[k] = ((data[272 + k * 2] << 8) + data[272 + k * 2 + 1]);
            if ((board[k] & 0xf) != 0) {
                // Every owned slot calls addProperty on its owner once, matching what collectIncome
                // does for each owned slot.
                heroes[(board[k] & 0xf) - 1].addProperty();
            }
        }
    }


	/**
	 * The cursor is kept within columns and rows 4-40 by these four moves.
	 */
	void moveLeft() {
		if (cursorCol > 4) {
			cursorCol--;
		}
	}

	void moveRight() {
		if (cursorCol < 40) {
			cursorCol++;
		}
	}

	void moveUp() {
		if (cursorRow > 4) {
			cursorRow--;
		}
	}

	void moveDown() {
		if (cursorRow < 40) {
			cursorRow++;
		}
	}
	
	/**
	 * Index 1 gives the column, index 2 the row, and any other index -1.
	 */
	public int getHome(int index) {
		if (index == 1)
			return this.homeCol;
		else if (index == 2)
			return this.homeRow;
			
		return -1;
	}
	
	public int getGoal(int index) {
		if (index == 1)
			return this.goalCol;
		else if (index == 2)
			return this.goalRow;
			
		return -1;
	}
}
