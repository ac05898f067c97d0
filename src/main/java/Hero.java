/*
 * Keeps one player's piece and runs its turn: it chooses spawn cell and walking direction from the
 * tile grid, moves through timed states, draws the piece with its god icon and the dice, and
 * tracks money, cards and shares. A turn starts idle; startRoll or startRemoteRoll begins rolling,
 * drawDice switches to moving after 2000 ms, and startWait followed by updateWait ends in
 * stateTurnOver. tickTimers counts hospital, prison and god days down once per tick. The Graphics
 * given to the constructor serves every draw method.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One board character: grid cell, facing, sprite strip, god, hospital and prison days, a queue
 * of up to 15 card ids, balance, property count and shares. All of it round-trips through a
 * 36-int save record.
 */
public class Hero {

	Image image;
	Image[] godImages = new Image[2];
	
	static int stateSpare = 10; 

	/**
	 * Time of the last drawDice call, measured against stateTimestamp.
	 */
	long frameTime;
	/**
	 * Start time of the current timed step, set by updateState for a computer player, by
	 * startRoll, startRemoteRoll and startWait.
	 */
	long stateTimestamp;
	/**
	 * Facing 0 to 3; pickDirection steps y+1 for 0, x+1 for 1, y-1 for 2 and x-1 for 3. Each strip
	 * holds three frames per facing, so a frame index is dir*3 plus 0 to 2.
	 */
	int dir;
	int animFrame; 
	/**
	 * Frame index into the sprite strip, passed to drawClippedFixed.
	 */
	int spriteRow;
	int characterId;
	int spriteWidth;
	int spriteHeight;
	int gridX;
	int gridY;	
	int hospitalDays;
	int prisonDays;
	int god;
	int godDays;
	
	/**
	 * Card ids stored as id+1 so that 0 marks an empty slot; the first queueLength slots are
	 * filled and the rest hold 0.
	 */
	int[] queue = new int[15];
	int queueLength;
	
	int balance;
	/**
	 * Index 0 and 1 are the two companies; shareCosts holds the mean price per lot for each.
	 */
	int[] shares = new int[2];
	int[] shareCosts = new int[2];
	/**
	 * Returned by startRemoteRoll; reset sets it to 1.
	 */
	int walkInterval;
	int propertyCount;
	int assets;
	boolean walking;
	boolean ai;
	boolean inDebt;
	boolean bankrupt;
	boolean visible;
	boolean rolling;
	
	/**
	 * One of the state constants below; reset sets stateIdle.
	 */
	int state;
	static int stateRolling = 1;
	static int stateIdle = 2;
	static int stateMoving = 3;
	static int stateTurnOver = 4;
	static int stateWaiting = 5;
	static int stateBlocked = 6;
	static int statePursuing = 7;
	static int stateFleeing = 8;
	static int stateLost = 9;
	
	Graphics graphics = null;
    
    /**
     * Reads only cs[0] to cs[3], so cs needs four non-null heroes. The calling hero counts as well
     * if it is among them.
     */
    boolean isOccupied(Hero[] cs, int x, int y) {
		for (int i = 0; i < 4; i++) {
			if (x == cs[i].gridX && y == cs[i].gridY) return true;
		}
		return false;
	}	
    
	/**
	 * Starting balance is 50000. The image, the god icons, rolling and the timestamps are left as
	 * they were.
	 */
	public void reset() {
		walking = false;
		ai = false;
		bankrupt = false;
		
		visible = true;
		inDebt = false;
		state = stateIdle;
		
		dir = 0;
		animFrame = 0;
		spriteRow = 0;
		characterId = 0;
		spriteWidth = 0;
		spriteHeight = 0;
		gridX = 0;
		gridY = 0;
		hospitalDays = 0;
		god = 0;
		godDays = 0;
		prisonDays = 0;
		
		walkInterval = 1;
		balance = 50000;
		characterId = 0;
		queueLength = 0;
		propertyCount = 0;
		assets = 0;
		
		clearArray(queue);
		clearArray(shares);
		clearArray(shareCosts);
	}
	
	/**
	 * Leaves the old cell first, so spawnAt does not count this hero's own cell as taken.
	 */
	public void reset(int[][] tiles, Hero[] cs) {
		setGridPos(0, 0);
		spawnAt(tiles, cs);
	}
	
	public void resetCards() {
		queueLength = 0;
		clearArray(queue);
	}
	
	public void resetStocks() {
		clearArray(shares);
		clearArray(shareCosts);
	}
	
	private void clearArray(int[] values) {
		for (int i = values.length - 1; i >= 0; i--) {
			values[i] = 0;
		}
	}
	
    public void onUpdate() {
	}
    
    /**
     * reset() has already given every attribute its starting value.
     */
    public void initAttributes() {
	}
    
    /**
     * Ids 0 to 4 set the frame size and load one strip; any other id keeps the previous image and
     * sizes. A failed load is swallowed, so image keeps its old value, and drawPlayer skips
     * drawing while it is null.
     */
    public void loadSprite(int id) {
        int frameCount;
        
        switch (id) {
        case 0:
            spriteWidth = 35;
            spriteHeight = 36;
            frameCount = 12;
            try {
                image = Image.createImage("/res/character/wu.png");
            } catch (Exception e) { }
            break;
            
        case 1:
            spriteWidth = 20;
            spriteHeight = 32;
            frameCount = 12;
            try {
                image = Image.createImage("/res/character/guaiguai.png");
            } catch (Exception e) { }
            break;
            
        case 2:
            spriteWidth = 22;
            spriteHeight = 42;
            frameCount = 12;
            try {
                image = Image.createImage("/res/character/tangsheng.png");
            } catch (Exception e) { }
            break;
            
        case 3:
            spriteWidth = 25;
            spriteHeight = 30;
            frameCount = 12;
            try {
                image = Image.createImage("/res/character/xiaoxin.png");
            } catch (Exception e) {
            }
            break;
            
        case 4:
            spriteWidth = 29;
            spriteHeight = 24;
            frameCount = 12;
            try {
                image = Image.createImage("/res/character/wangcai.png");
            } catch (Exception e) { }
            break;
            
        default:
            break;
            
        }
        
        try {
            // Reloaded on every call; index 0 is shown for god 1 and index 1 for god 2. If the
            // second load fails, godImages[1] stays null and drawPlayer draws nothing.
            godImages[0] = Image.createImage("/res/character/yuanbao.png");
            godImages[1] = Image.createImage("/res/character/wan.png");
        } catch (Exception e) {
        }
	}
    
    /**
     * Axis 1 gives x, axis 2 gives y, any other value -1.
     */
    public int getGridCoord(int axis) {
        if (axis == 1) return gridX;
        if (axis == 2) return gridY;
        return -1;
    }
    
    private void drawAt(Image image, int x, int y) {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
	/**
	 * Clips to width by height at x,y and shifts the strip left by index*width so one frame shows,
	 * then restores the old clip. With the 19x19 dice frames, index 2 puts the strip at x-38.
	 */
	void drawScaled(Image pixels, int index, int x, int y, int width, int height) {   
       int clipX= graphics.getClipX();
       int clipY= graphics.getClipY();
       int clipWidth= graphics.getClipWidth();
       int clipHeight= graphics.getClipHeight();
       graphics.setClip(x, y, width, height);
       graphics.drawImage(pixels, x-index*width, y, Graphics.TOP | Graphics.LEFT);
       graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Same as drawScaled with the frame size taken from loadSprite's spriteWidth and spriteHeight.
     */
    void drawClippedFixed(Image pixels, int index, int x, int y) {    	
       int clipX= graphics.getClipX();
       int clipY= graphics.getClipY();
       int clipWidth= graphics.getClipWidth();
       int clipHeight= graphics.getClipHeight();
       graphics.setClip(x, y, spriteWidth, spriteHeight);
       graphics.drawImage(pixels, x-index*spriteWidth, y, Graphics.TOP | Graphics.LEFT);
       graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
	/**
	 * offsetX and offsetY are cell offsets from the screen anchor x,y: each offsetX adds 16 px
	 * right and 8 down, each offsetY 16 left and 8 down. While walking, every call advances the
	 * animation by one step.
	 */
	public void drawPlayer(int x, int y, int offsetX, int offsetY) {
        
        // Until a sprite and both god icons are loaded, nothing is drawn and the animation does
        // not advance.
        if(image==null || godImages[0]==null || godImages[1]==null)return;
        
		if (!walking) {
			// Standing shows the middle frame of the facing, or the third for character 5; facing
			// 2 gives row 7, or 8 for character 5.
			if (characterId == 5) spriteRow = dir*3+2;
			else spriteRow = dir*3+1;
		} else {
			// animFrame cycles 0 to 3. With character 5 the frames run 0,1,2,0; otherwise even
			// steps pick frame 0 or 2 and odd steps the middle one, giving 0,1,2,1.
			animFrame++;
			if (animFrame >= 4) animFrame = 0;
            
			if (characterId == 5) {
				spriteRow = dir*3+animFrame%3;
			} else {
				if (animFrame%2 == 0) spriteRow = dir*3+animFrame%3;
				else spriteRow = dir*3+1;
			}
		}
        
		// the god is drawn behind the sprite when facing 0 or 1, in front when facing 2 or 3
		if (visible) {
			if (godDays > 0) {
				// god must be 1 or 2 while godDays is above 0, since it indexes
				// godImages.
				if (dir == 0) drawAt(godImages[god-1], x+20+offsetX*16-offsetY*16,y+15-4-18+offsetY*8+offsetX*8);
                else if (dir == 1) drawAt(godImages[god-1], x-5+offsetX*16-offsetY*16,y+15-4-18+offsetY*8+offsetX*8);
			}
            
            // The sprite is centred in a 32-pixel cell with its bottom 11 px below y: a 20 by 32
            // frame at offset 0,0 lands at x+6, y-21.
            drawClippedFixed(image, spriteRow, x+(32-spriteWidth)/2+offsetX*16-offsetY*16, y+15-4-spriteHeight+offsetY*8+offsetX*8);
            
			if (godDays > 0) {
				if (dir == 3) drawAt(godImages[god-1], x+12+offsetX*16-offsetY*16,y+15-4-18+offsetY*8+offsetX*8);
                else if (dir == 2) drawAt(godImages[god-1], x+2+offsetX*16-offsetY*16,y+15-4-18+offsetY*8+offsetX*8);
			}
		}

	}
    
    /**
     * face is 1-based and maps to strip index face-1. A rolled random face takes the same
     * decrement.
     */
    public void drawDice(Image image, int face) {
        // Both timer checks below compare against this one reading.
        frameTime= System.currentTimeMillis();
        
        int index= face;
        
        // while rolling, show a random face other than the given one
        if(rolling){
            // With DICE_SIDES below 2 no other face exists and this loop does not end.
            while (index == face) {
                index= Game.randomInt(Game.DICE_SIDES) + 1;
            }
            index--;
        }
        if(rolling==false){
            index--;
        }
        // Dice frames are 19x19 at a fixed screen spot.
        drawScaled(image, index, 78, 102, 19, 19);
        
        // The roll image stops after 500 ms. At 2000 ms the character starts walking in the
        // moving state.
        if(frameTime-stateTimestamp >= 500){
            rolling= false;
            if(frameTime-stateTimestamp >= 2000){
                state= stateMoving;
                walking= true;
            }
        }
    }
    
	/**
	 * Draws in black at a fixed position and leaves the colour set to black.
	 */
	public void drawBalance() {
        String text= balance+"";
        
        graphics.setColor(0x000000);
        graphics.drawString(text, 70, 164, Graphics.TOP | Graphics.LEFT);
	}
    
	public void drawPropertyCount() {
        String text= propertyCount+"";
        
        graphics.setColor(0x000000);
        graphics.drawString(text, 80, 180, Graphics.TOP | Graphics.LEFT);
	}
    
	/**
	 * A direction is taken when the next cell's low byte is 2 for y moves or 1 for x moves, or
	 * when the high byte of the next or second cell is below 9. Cells two steps ahead are read, so
	 * the hero must be at least two cells from every grid edge; if no direction passes, the loop
	 * does not return.
	 */
	public void pickDirection(int[][] tiles) {
		// pick random directions until one is open
        new_dir: while (true) {
            dir = Game.randomInt(4);
            switch (dir) {
            case 0:
                // Next cell 0x0A01 has low byte 1 and high byte 10, so the first two tests fail
                // and the choice rests on the cell after it.
                if ((tiles[gridY+1][gridX]&0xff) == 2 || (tiles[gridY+1][gridX]&0xff00)>>8 < 9 || (tiles[gridY+2][gridX]&0xff00)>>8 < 9) break new_dir;
                break;
            case 1:
                if ((tiles[gridY][gridX+1]&0xff) == 1 || (tiles[gridY][gridX+1]&0xff00)>>8 < 9 || (tiles[gridY][gridX+2]&0xff00)>>8 < 9) break new_dir;
                break;
            case 2:
                if ((tiles[gridY-1][gridX]&0xff) == 2 || (tiles[gridY-1][gridX]&0xff00)>>8 < 9 || (tiles[gridY-2][gridX]&0xff00)>>8 < 9) break new_dir;
                break;
            case 3:
                if ((tiles[gridY][gridX-1]&0xff) == 1 || (tiles[gridY][gridX-1]&0xff00)>>8 < 9 || (tiles[gridY][gridX-2]&0xff00)>>8 < 9) break new_dir;
                break;
            }
        }
	}

	/**
	 * Picks one of four fixed cells at random and retries while one of the first four heroes
	 * stands there; if all four cells are taken the loop does not end.
	 */
	public void spawnAt(int[][] tiles, Hero[] cs) {
		int x = 41, y = 18;
        
        int[] spawnX= new int[4];
        int[] spawnY= new int[4];
        spawnX[0]= 41;
        spawnX[1]= 27;
        spawnX[2]= 33;
        spawnX[3]= 15;
        spawnY[0]= 18;
        spawnY[1]= 8;
        spawnY[2]= 14;
        spawnY[3]= 36;
		do {
			int i= Game.randomInt(4);
			x= spawnX[i];
			y= spawnY[i];
		} while (isOccupied(cs, x, y));
		gridX = x;
		gridY = y;
	}
	
	/**
	 * Swaps 0 with 2 and 1 with 3: dir 3 gives (3+2)%4 = 1.
	 */
	public void turnAround() {
		dir = (dir+2)%4;
	}

	public int getDirection() {
		return dir;
	}
    
	public void setGridPos(int x, int y) {
		gridX = x;
		gridY = y;
	}
    
	/**
	 * Same mapping as getGridCoord.
	 */
	public int getGridCoordValue(int axis) {
		if (axis == 1) return gridX;
		if (axis == 2) return gridY;
		return -1;
	}
    
	public int getState() {
		return state;
	}
    
	/**
	 * characterId 0 means no character has been chosen.
	 */
	public boolean hasCharacter() {
		return characterId > 0;
	}
    
	public void setCharacterId(int id) {
		characterId = id;
	}
    
	public void enableAi() {
		ai = true;
	}
    
	public int getCharacterId() {
		return characterId;
	}
    
	public boolean isAi() {
		return ai;
	}
	
	boolean isWalking() {
		return walking;
	}

	/**
	 * animFrame restarts at 0, so the first step drawPlayer shows uses animFrame 1 and the middle
	 * frame.
	 */
	public void startWalking() {
		if (!walking) {
			walking = true;
			animFrame = 0;
			state = stateMoving;
		}
	}

	public void stopWalking() {
		if (walking) {
			walking = false;
		}
	}

    /**
     * A computer player always becomes idle with a fresh timestamp that checkAutoRoll waits on,
     * even in hospital or prison; a human player with either timer running is blocked instead.
     */
    public void updateState() {
        if(ai){
            state= stateIdle;
            stateTimestamp= System.currentTimeMillis();
        }else if(hospitalDays>0 || prisonDays>0){
            state= stateBlocked;
        }else{
            state= stateIdle;
        }
	}
    
	/**
	 * Only an idle hero starts a roll, so a repeated call does not move the timestamp drawDice
	 * measures from.
	 */
	public void startRoll(int steps) {
		if (state == stateIdle) {
            rolling= true;
			state = stateRolling;
			stateTimestamp= System.currentTimeMillis();
		}
	}
	
	public void startWait() {
		stateTimestamp= System.currentTimeMillis();
		state = stateWaiting;
	}
	
	/**
	 * A wait started by startWait becomes stateTurnOver once 1000 ms have passed.
	 */
	public void updateWait() {
		// Ending the wait needs a startWait first, since only stateWaiting reaches the 1000 ms
		// check.
		if (state == stateWaiting) {
			if (System.currentTimeMillis()-stateTimestamp >= 1000) {
				state = stateTurnOver;
			}
		} else if (state == stateIdle && (hospitalDays > 0 || prisonDays > 0)) {
			state = stateBlocked;
		}
	}
	
	/**
	 * Same as startRoll, and also returns walkInterval.
	 */
	public int startRemoteRoll() {
		if (state == stateIdle) {
            rolling= true;
			state = stateRolling;
			stateTimestamp= System.currentTimeMillis();
		}
		return walkInterval;
	}
    
    /**
     * stateTimestamp here is the one set by updateState for a computer player, so the roll starts 1000
     * ms later.
     */
    public void checkAutoRoll(int steps) {
        // Human players and heroes in any other state are left alone.
        if(state==stateIdle && ai==true){
            if(System.currentTimeMillis()-stateTimestamp >= 1000){
                startRoll(steps);
            }
        }
	}
	
	/**
	 * Call once per tick. Visibility returns when both timers reach 0, and the god
	 * leaves when godDays runs out.
	 */
	public void tickTimers() {
		if (prisonDays > 0) prisonDays--;
		if (hospitalDays > 0) hospitalDays--;
		if (godDays > 0) {
			godDays--;
			if (godDays == 0) god = 0;
		}
		// Runs whenever both counts are 0, so it also undoes setVisible(false) and the hide done
		// by markBankrupt.
		if (hospitalDays == 0 && prisonDays == 0) visible = true;
	}

	public boolean isBlocked() {
		if (hospitalDays > 0) return true;
		if (prisonDays > 0) return true;
		return false;
	}
	
	/**
	 * t 0 sets hospitalDays and t 1 sets prisonDays. Any t still hides the character.
	 */
	public void setTimer(int t, int s) {
		if (t == 0) hospitalDays = s;
		else if (t == 1) prisonDays = s;
		visible = false;
	}
	
	/**
	 * Returns the god held before (0 wealth, 1 poverty), or -1 if none. who must be 0 or 1.
	 */
	public int attachGod(int who) {
		// Holding god 2 and attaching who 0 returns 1, then sets god 1 for 7 days.
		int j = -1;
		if (god == 1) j = 0;
		else if (god == 2) j = 1;
		god = who+1;
		godDays = 7; // rounds the god stays
		return j;
	}
	
	public int getGod() {
		return god;
	}

	/**
	 * Hospital is reported when both timers run; 0 and 1 match the t values setTimer takes.
	 */
	public int getBlockingSide() {
		if (hospitalDays > 0) return 0;
		if (prisonDays > 0) return 1;
		return -1;
	}

	/**
	 * Only the state changes; visible keeps its value.
	 */
	public void hide() {
		state = stateLost;
	}

	public void seek() {
		state = statePursuing;
	}
	
	public void retreat() {
		state = stateFleeing;
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	/**
	 * When all 15 slots are full, dequeue first drops a random card, frees queue[14] by shifting,
	 * and that card's id is returned; otherwise -1. The new id always goes to the end.
	 */
	public int enqueue(int id) {
		int old = -1;
		if (queueLength == 15) {
			old = dequeue();
		}
		queue[queueLength] = id+1;
		queueLength++;
		return old;
	}
	
	/**
	 * Removes a random entry, shifts later ones down one place and clears the last slot. Returns
	 * the card id, or -1 when the queue is empty.
	 */
	public int dequeue() {
		if (queueLength == 0) return -1;
		int rand = Game.randomInt(queueLength);
		int value = queue[rand];
		for (int i=rand; i<14; i++) queue[i] = queue[i+1];
		queue[14] = 0;
		queueLength--;
		return value-1;
	}

	/**
	 * Removes only the first match; an id not in the queue leaves everything unchanged.
	 */
	public void removeFromQueue(int id) {
		for (int i=0; i<15; i++) {
			if (queue[i] == id+1) {
				queueLength--;
				// The last slot has nothing after it to shift.
				if (i == 14) {
					queue[14] = 0;
					return;
				}
				for (int j=i; j<14; j++) queue[j] = queue[j+1];
				queue[14] = 0;
				return;
			}
		}
	}
	
	public int getQueueSize() {
		return queueLength;
	}
	
	/**
	 * i must be 0 to 14; an empty slot gives -1.
	 */
	public int getQueued(int i) {
		return queue[i]-1;
	}

	/**
	 * Empty slots hold 0, which never equals id+1 for an id of 0 or more.
	 */
	public boolean containsQueued(int id) {
		for (int i=0; i<15; i++) {
			if (queue[i] == id+1) {
				return true;
			}
		}
		return false;
	}

	public boolean isInDebt() {
		return inDebt;
	}
    
	public boolean isBankrupt() {
		return bankrupt;
	}
	
	/**
	 * Marks the hero bankrupt, clears inDebt and hides the piece.
	 */
	public void markBankrupt() {
		bankrupt = true;	
		inDebt = false;	
		visible = false;	
	}
    
	public void addProperty() {
		propertyCount++;
	}
    
	public void loseProperty() {
		propertyCount--;
	}
    
	public void resetProperties() {
		propertyCount = 0;
	}
	
	/**
	 * Restarts assets from the cash balance; addAssets adds to it afterwards.
	 */
	public void resetAssetsToBalance() {
		assets = balance;
	}

	public void addAssets(int value) {
		assets += value;
	}
	
	public int getAssets() {
		return assets;
	}
	
	/**
	 * A balance of zero is not yet debt; only a value below 0 sets inDebt.
	 */
	public void pay(int amount) {
		// Balance 300 paying 500 leaves -200 and sets inDebt. earn never touches the flag, so only
		// a later pay that leaves 0 or more clears it.
		balance -= amount;
		if (balance < 0) inDebt = true;
		else inDebt = false;
	}
	
	public void earn(int amount) {
		balance += amount;
	}
	
	public int getBalance() {
		return balance;
	}

	public void setBalance(int amount) {
		balance = amount;
	}
	
	/**
	 * Keeps the average price paid per lot, a running mean truncated by integer division. Count
	 * 2, mean 3, adding 1 lot at price 6 gives (6+6)/3 = 4. count+lots must not be 0.
	 */
	public void buyShares(int company, int lots, int price) {
		shareCosts[company] = (shares[company]*shareCosts[company]+lots*price)/(shares[company]+lots);
		shares[company] += lots;
	}
	
	/**
	 * Takes the sale value out of the cost basis: count 4, mean 5, selling 2 at 6 gives (20-12)/2
	 * = 4. Selling every lot sets the mean to 0 and does not divide by the zero count.
	 */
	public void sellShares(int company, int lots, int price) {
		if (shares[company]-lots == 0) shareCosts[company] = 0;
		else shareCosts[company] = (shares[company]*shareCosts[company]-lots*price)/(shares[company]-lots);
		shares[company] -= lots;
	}
	
	public int getAverageCost(int company) {
		return shareCosts[company];
	}
	
	public int getShares(int company) {
		return shares[company];
	}
	
	/**
	 * Layout: 0 to 8 scalars, 9 to 23 the queue, 24 its length, 25 to 28 balance bytes high to low,
	 * 29 and 30 counts, 31 to 34 the low 16 bits of each mean, 35 flags. Means outside 0 to 65535
	 * do not round-trip.
	 */
	public int[] saveState() {
		int[] slot = new int[36];
		slot[0] = dir;
		slot[1] = spriteRow;
		slot[2] = characterId;
		slot[3] = gridX;
		slot[4] = gridY;
		slot[5] = hospitalDays;
		slot[6] = god;
		slot[7] = godDays;
		slot[8] = prisonDays;
		for (int i=9; i<=23; i++) {
			slot[i] = queue[i-9];
		}
		slot[24] = queueLength;
		// split balance into parts
		slot[25] = (balance&0xff000000)>>24;
		slot[26] = (balance&0x00ff0000)>>16;
		slot[27] = (balance&0x0000ff00)>>8;
		slot[28] = balance&0x000000ff;
		
		slot[29] = shares[0];
		slot[30] = shares[1];
		slot[31] = (shareCosts[0]&0x0000ff00)>>8;
		slot[32] = shareCosts[0]&0x000000ff;
		slot[33] = (shareCosts[1]&0x0000ff00)>>8;
		slot[34] = shareCosts[1]&0x000000ff;
		
		// Bit 1 ai (computer player), 2 inDebt, 4 bankrupt, 8 visible.
		slot[35] = 0;
		if (ai) slot[35] |= 0x00000001;
		if (inDebt) slot[35] |= 0x00000002;
		if (bankrupt) slot[35] |= 0x00000004;
		if (visible) slot[35] |= 0x00000008;
		return slot;
	}
	
	/**
	 * Records are 36 ints each starting at element 0, so index 1 reads elements 36 to 71.
	 */
	public void loadState(int[] slots, int index) {
		dir = slots[index*36+0];
		spriteRow = slots[index*36+1];
		characterId = slots[index*36+2];
		gridX = slots[index*36+3];
		gridY = slots[index*36+4];
		hospitalDays = slots[index*36+5];
		god = slots[index*36+6];
		godDays = slots[index*36+7];
		prisonDays = slots[index*36+8];
		for (int i=9; i<=23; i++) {
			queue[i-9] = slots[index*36+i];
		}
		queueLength = slots[index*36+24];
		// Adding the shifted parts rebuilds the balance since each part fills its own byte; the
		// -1, 255, 255, 255 record gives 0xff000000 plus 0x00ffffff = -1.
		balance = (slots[index*36+25]<<24)+
				(slots[index*36+26]<<16)+
				(slots[index*36+27]<<8)+
				(slots[index*36+28]);
		shares[0]  = slots[index*36+29];
		shares[1]  = slots[index*36+30];
		shareCosts[0]   = (slots[index*36+31]<<8)+
						   (slots[index*36+32]);
		shareCosts[1]   = (slots[index*36+33]<<8)+
						   (slots[index*36+34]);
		
		if ((slots[index*36+35]&0x00000001) != 0) ai = true;
		else ai = false;
		if ((slots[index*36+35]&0x00000002) != 0) inDebt = true;
		else inDebt = false;
		if ((slots[index*36+35]&0x00000004) != 0) bankrupt = true;
		else bankrupt = false;
		if ((slots[index*36+35]&0x00000008) != 0) visible = true;
		else visible = false;
		
		// characterId 1 to 5 maps to sprite ids 0 to 4. characterId 0 keeps the current image.
		loadSprite(characterId-1);
	}
	
	/**
	 * image starts null, so drawPlayer draws nothing until loadSprite succeeds.
	 */
	public Hero(Graphics g) {		
		graphics= g;
		image = null;
		reset();
	}
}
