/*
 * Runs a fixed-size game screen as a state machine that covers the splash, the main and pause
 * menus, help, about, settings, role selection, loading and the game itself. A background thread
 * repaints at a steady frame rate while `needsRepaint` is set. `paint` then dispatches on `state`,
 * and the per-state painters draw either straight to the screen or into `backBuffer`, which they
 * then copy to the screen. `keyPressed` changes `state` and loads or drops image sets as the
 * player moves between menus and the board. The heroes and the board share `bufferGraphics`, so
 * everything the game draws lands in that one off-screen image.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Here you provide the game specific behaviour
 */
public class GameScreen2 extends GameCanvas implements Runnable {

	/////////////////////////////////////////////////////////////////
	// game specifics
	/////////////////////////////////////////////////////////////////

	/** the game screen dimensions */
	private static int screenWidth, screenHeight;

	/** main game midlet reference */
	private mainMidLet midlet;

	/// background midi
	public MidiPlayer sound;

	/////////////////////////////////////////////////////////////////
	// generic logic specifics
	/////////////////////////////////////////////////////////////////

	/** the internal references to the game loop thread */
	protected Thread thread;

	// various standard states

	protected int state;

	/**
	 * Values of `state`; they serve only as distinct labels compared in paint and keyPressed.
	 */
	protected final int stateSelect = 0x01;
	protected final int stateGame = 0x02;
	protected final int stateSplash = 0x14;
	protected final int stateRules = 0x1e;
	protected final int stateAbout = 0x1f;
	protected final int stateSettings = 0x20;
	protected final int stateMainMenu = 0x63;
	protected final int statePause = 0x85;
	protected final int stateLoading = 0x90;

	/**
	 * Set while help, settings or the pause screen is reached from the pause menu, so that backing
	 * out of help or settings returns to statePause instead of stateMainMenu.
	 */
	protected boolean inPauseMenu;

	/**
	 * paint does nothing unless this is set, and clears it on each call. Painters that animate set
	 * it again; keyPressed sets it on every key, which is the only thing that redraws the help,
	 * about and settings screens.
	 */
	public boolean needsRepaint;

	/////////////////////////////////////////////////////////////////
	// special game menu management 
	/////////////////////////////////////////////////////////////////



	private Image menuBackground,menuImage,menuFrame,arrowSheet,arrowLeft,arrowRight;
	/**
	 * Frame strips for the pause menu; pauseSprite shows the option picked by pauseIndex.
	 */
	private Image pauseImage,pauseMenuImage;
	private Sprite menuSprite,pauseSprite;

	/**
	 * Kept in step with the frame of menuSprite and pauseSprite. The Fire and soft-key handlers
	 * switch on these indices, while the screen shows the sprite frames.
	 */
	private int menuIndex,pauseIndex;

	private int tick;
	public boolean soundOn;
	
	/**
	 * Counts splash paints; paintSplash uses it to time the two splash images and the switch to
	 * the main menu.
	 */
	private int splashTimer;
	
	
	private Image okImage;
	private Sprite okSprite;
	
	private Image splashImage,boxSplashImage;

	/**
	 * Role the human picks on the select screen, 0 to 4; slot 0 of players is the human's hero.
	 */
	private int selectedRole;
	/**
	 * Five heroes. Slot 0 is the human, and the board's current player 0 is treated as the human's
	 * turn. players[4] being non-null is the check that the heroes exist before input is routed to
	 * the board.
	 */
	private Hero[]players;
	private GameScreen board;
	/**
	 * Passed to the board with each input and frame.
	 */
	private Toggle dice=new Toggle();
	private Image nameImage;
	
	/**
	 * Target frame time in milliseconds for the run loop.
	 */
	private int frameDelay=30;
	private boolean running=true;
	long paintStartTime=0;
	long paintEndTime =0;
	
	/**
	 * Off-screen frame, the same size as the screen. Heroes and the board draw into it through
	 * bufferGraphics, and paintGame or paintCharacterSelect copies it to the screen.
	 */
	Image backBuffer=Image.createImage(176,204);
	Graphics bufferGraphics=backBuffer.getGraphics();
	
	String message="";
	MessageBox dialog;
	BorderedWidget helpScreen;
	TabPanel settingsScreen;
	protected GameScreen2(mainMidLet owner) {
		
		
		// construction of the calling canvas
		// NOTE: key events are not suppressed

		super(false);

		// initDimensions runs after full-screen mode is set and sets the starting state to
		// stateSplash, so the first paint shows the splash.
		setFullScreenMode(true);
		// get the working canvas dimension
		initDimensions();
		midlet = owner;
		// Music starts silent. resourcePath stays null until a file has been played once, and
		// updateSoundSetting and the exit path both check it.
		sound=new MidiPlayer(1000);
		soundOn=false;

		selectedRole=0;
		players=new Hero[5];
		
		needsRepaint=true;
		
		// fire the thread officially into deployment
		thread = new Thread(this);
		// The loop starts at once; from here on paint can run while the constructor's caller
		// continues.
		thread.start();
	}

	/**
	 * Drops the main-menu and role-select images before the board loads, so their memory can be
	 * reclaimed by the gc and yield that follow.
	 */
	void releaseMenuImages(){
		menuSprite=null;
		menuBackground=null;
		nameImage=null;
		faceImage=null;
		System.gc();
		Thread.yield();
		
		
	}
	
	/**
	 * Ends the run loop after its current pass and stops further painting.
	 */
	void stopGame(){
		running=false;
		needsRepaint=false;
	}
	
	/**
	 * Builds the menu sprites in two memory steps. The small option strips are loaded and wrapped
	 * in sprites, then their Image fields are cleared while the sprites keep using them. The
	 * larger backgrounds and arrows load only after another gc. Every load is guarded by a null
	 * check, so repeated calls reuse what is still held. Load failures are swallowed, which leaves
	 * the field null.
	 */
	void loadMenuImages(){
		nameImage=null;
		faceImage=null;
		System.gc();
		Thread.yield();
		try{
			if(okImage==null)okImage=Image.createImage("/res/ok.png");
			if(menuImage==null)menuImage=Image.createImage("/res/main_menu.png");
			if(pauseMenuImage==null)pauseMenuImage=Image.createImage("/res/pause_menu.png");
		}catch(Exception e){}
		// menuSprite is rebuilt here after releaseMenuImages nulls it. This is why menuImage is
		// nulled at the end of each call: the next call must load the image again to build the
		// sprite.
		if(menuSprite==null)menuSprite=new Sprite(menuImage,53,13);
		menuSprite.setPosition(38,107);
		// Resets the main menu to its first option. The sprite keeps its current frame, since an
		// existing sprite is reused without setFrame.
		menuIndex=0;
		
		if(okSprite==null)okSprite=new Sprite(okImage,24,12);
		okSprite.setPosition(54,85);
		
		if(pauseSprite==null)pauseSprite=new Sprite(pauseMenuImage,53,13);
		pauseIndex=0;
		okImage=null;
		menuImage=null;
		pauseMenuImage=null;
		System.gc();
		Thread.yield();
		try{
			if(arrowSheet==null)arrowSheet=Image.createImage("/res/arrow.png");
			// Cuts the two arrows out of one 10 x 10 sheet: the left arrow is columns 0 to 4 and
			// the right arrow is columns 5 to 9.
			if(arrowLeft==null)arrowLeft=Image.createImage(arrowSheet,0,0,5,10,Sprite.TRANS_NONE);
			if(arrowRight==null)arrowRight=Image.createImage(arrowSheet,5,0,5,10,Sprite.TRANS_NONE);
			if(menuBackground==null)menuBackground=Image.createImage("/res/main_menu_bg.png");
			if(menuFrame==null)menuFrame=Image.createImage("/res/main_menu_frame.png");
			if(pauseImage==null)pauseImage=Image.createImage("/res/pause.png");
		}catch(Exception e){}
		
	}
	
	/**
	 * Swaps the main-menu sprite and background for the role-select name strip and face strip
	 * before the select screen is shown.
	 */
	void loadCharacterImages(){
		menuSprite=null;
		menuBackground=null;
		System.gc();
		Thread.yield();
		try{
			if(nameImage==null)nameImage=Image.createImage("/res/character/name.png");
			if(faceImage==null)faceImage=Image.createImage("/res/character/wc_face.png");
		}catch(Exception e){}
	}
	
	/**
	 * set the screen dimensions and the initial state
	 */
	public void initDimensions() {
		screenWidth=176;
		screenHeight=204;
		inPauseMenu=false;
		state=stateSplash;
	}

	/**
	 * Each pass sleeps frameDelay minus the duration of the last paint. For example, a paint that
	 * took 12 ms gives an 18 ms sleep, and a paint of 30 ms or more gives no sleep. The timings
	 * come from the last call of paint that passed the needsRepaint check, so they stay unchanged
	 * while nothing is drawn.
	 */
	public void run(){
		while (running) {
			// keep a steady frame rate
			if(paintEndTime-paintStartTime<frameDelay)
			try {
                Thread.sleep(frameDelay-(paintEndTime-paintStartTime));
            } catch (InterruptedException ie) { ie.printStackTrace(); }
			if(needsRepaint)
			{
			 repaint();
			 // Blocks until paint has run, so the next timing check sees this frame's paint times.
			 serviceRepaints();
			}
		}
	}

	/**
	 * Gives a fixed line of text for roles 0 to 3 and an empty string for role 4 or anything
	 * higher.
	 */
	String getRoleDescription(){
		String s="";
		if(selectedRole<4){
			if(selectedRole==0){
				s="跟我斗？你可别后悔！";
			}else if(selectedRole==1){
				s="老师说：男人要帅，女人要乖。";
			}else if(selectedRole==2){
				s="上帝说：出来混，迟早要还的。";
			}else if(selectedRole==3){
				s="是不是有钱就有漂亮姐姐？";
			}
		}else{
			s="";
		}
		return s;
	}
	
	/**
	 * Reads item 1 on page 0 of the settings panel: "1" turns music on and "0" turns it off. The
	 * first time music is turned on, the file is played through playMidi; after that, start
	 * resumes the player that already exists. Turning music off only acts once a file has been
	 * loaded.
	 */
	void updateSoundSetting(){
		if(settingsScreen.getItemValue(0,1).equals("1")){
			if(sound.resourcePath==null){
				sound.playMidi("/res/sound.mid");
			}else{
				soundOn=true;
				sound.start();
			}
		}else if(settingsScreen.getItemValue(0,1).equals("0")){
			if(sound.resourcePath!=null){
				soundOn=false;
				sound.stop();
			}
		}
	}
	
	/**
	 * Synchronized, so the repaint and serviceRepaints calls made during loading cannot overlap
	 * another key. Every key sets needsRepaint first, so even screens that do not animate are
	 * redrawn after input. After this soft-key branch breaks, execution continues to the
	 * game-action checks below with whatever action getGameAction gives for the key.
	 */
	protected synchronized void keyPressed(int keyCode) { 

		int gameAction=getGameAction(keyCode);

		needsRepaint=true;
		// Math.abs matches the soft key whether the device reports its code as positive or
		// negative. RIGHT_SOFT_KEY confirms, like FIRE, and LEFT_SOFT_KEY goes back.
		if(Math.abs(keyCode)==Game.RIGHT_SOFT_KEY)
		{
			switch(state)
			{
				// Builds the game for the chosen role. After each stage loadingStep is increased
				// and the screen is forced to repaint, so paintLoading shows progress while the
				// work runs on this thread. The five steps take the bar to 75 pixels and the label
				// to 100%.
				case stateSelect:{//start the game with the chosen role
					settingsScreen=null;
					helpScreen=null;
					dialog=null;
					state=stateLoading;
					loadingStep=0;
					releaseMenuImages();
					loadingStep++;
					repaint();
					serviceRepaints();
					players[0].reset();
					players[0].loadSprite(selectedRole);
					players[0].setCharacterId(selectedRole+1);
					loadingStep++;
					repaint();
					serviceRepaints();
					// the other players take the remaining roles
					for(int i=0;i<5;i++){
						if(i!=selectedRole){
							if(i==0){
								players[selectedRole].reset();
								players[selectedRole].setCharacterId(1);
								players[selectedRole].initAttributes();
								players[selectedRole].loadSprite(0);
								players[selectedRole].enableAi();
							}else{
								players[i].reset();
								players[i].setCharacterId(i+1);
								players[i].initAttributes();
								players[i].loadSprite(i);
								players[i].enableAi();
							}
						}
					}
					loadingStep++;
					repaint();
					serviceRepaints();
					if(board==null)
						board=new GameScreen(bufferGraphics);
					loadingStep++;
					repaint();
					serviceRepaints();
					board.resetTurn(players);
					loadingStep++;
					repaint();
					serviceRepaints();
					state=stateGame;
					break;
				}
				case stateGame:{
					// is this a player and we have game input coming?
					if (players[4] != null) {

						// route the key to the screen
						if (board.routeInput(Canvas.FIRE, players, dice)) {
							return;
						}

					}
					break;
				}
				case stateRules:{
					
					// Help, about and settings all leave the same way: back to the pause menu when
					// opened from it, otherwise to the main menu. Either way the pause option
					// strip starts again at its first entry.
					if(inPauseMenu){
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=statePause;
					}else{
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=stateMainMenu;
					}
					break;
				}
				case stateAbout:{
					if(inPauseMenu){
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=statePause;
					}else{
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=stateMainMenu;
					}
					break;
				}
				case stateSettings:{
					if(inPauseMenu){
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=statePause;
					}else{
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=stateMainMenu;
					}
					break;
				}
				case stateMainMenu:{

					switch(menuIndex)
					{
						// Starts role selection. Each hero gets its own sprite, hero 0 walks to
						// preview the role, and the shared MessageBox shows the description for
						// role 0.
						case 0:{//new game
							loadCharacterImages();
							pauseIndex=0;
							pauseSprite.setFrame(0);
							for(int i=0;i<5;i++){
								players[i]=new Hero(bufferGraphics);
								players[i].loadSprite(i);
								
							}
							selectedRole=0;
							players[0].startWalking();
							if(dialog==null){
								dialog=new MessageBox();
								dialog.setBounds(0,0,screenWidth,screenHeight);
							}
							dialog.setTitle("选择角色");
							dialog.setText(getRoleDescription());
							state=stateSelect;
							break;
						}
						// Continues a saved game only when RecordStorage reports a save; otherwise
						// the menu stays as it is. Loading runs in four reported steps (80%). The
						// board is reset and then filled by loadGame. After that it is forced to
						// the idle phase with no busy flag or return request and the cursor on 0.
						case 1:{//continue
							pauseIndex=0;
							pauseSprite.setFrame(0);
							if(!RecordStorage.hasSave()) {
								state=stateMainMenu;
								return;
							}
							state=stateLoading;
							loadingStep=0;
							releaseMenuImages();
							loadingStep++;
							repaint();
							serviceRepaints();
							for(int i=0;i<5;i++){
								players[i]=new Hero(bufferGraphics);
								players[i].loadSprite(i);
								
							}
							
							for(int i=0;i<5;i++){
								players[i].onUpdate();
								players[i].reset();
							}
							
							loadingStep++;
							repaint();
							serviceRepaints();
									
							if(board==null)
								board=new GameScreen(bufferGraphics);
							board.resetTurn(players);
							
							loadingStep++;
							repaint();
							serviceRepaints();	
							
							board.loadGame(players);
							loadingStep++;
							repaint();
							serviceRepaints();
							board.busy=false;
							board.phase=GameScreen.PHASE_IDLE;
							board.returnToMenu=false;
							board.cursor=0;
							state=stateGame;
							break;
						}
						case 2:{//about
							if(helpScreen==null){
								helpScreen=new BorderedWidget();
								helpScreen.setBounds(0,0,screenWidth,screenHeight);
							}
							state=stateAbout;
							break;
						}
						case 3:{//help
							if(dialog==null){
								dialog=new MessageBox();
								dialog.setBounds(0,0,screenWidth,screenHeight);
							}
							dialog.setTitle("帮  助");
							dialog.setText(Game.RULES_TEXT);
							state=stateRules;
							break;
						}
						case 4:{//settings
							if(settingsScreen==null){
								settingsScreen=new TabPanel();
								settingsScreen.setBounds(0,0,screenWidth,screenHeight);
							    settingsScreen.setFrameTitle("设  置");
							    settingsScreen.clearPages();
							    settingsScreen.addEmptyPage();
							    settingsScreen.setTitle(0,"声音");
							    settingsScreen.addItem(0,settingsScreen.newOption("打开声音","0"));
							    settingsScreen.setSelection(0,1);
							}
							state=stateSettings;
							break;
						}
						// Stops the loop and closes the music. The 800 ms pause comes before the
						// midlet exits and only runs when a music file was loaded.
						case 5:{//exit
							stopGame();
							if(sound.resourcePath!=null){
								sound.close();
								try{
									Thread.sleep(800);
								}catch(InterruptedException ie){
									System.out.println("can't sleep");
								}
							}
							midlet.exitGame();
							break;
						}
					}
					break;
				}
				case statePause:{
					switch(pauseIndex)
					{
						case 0:{//continue
							state=stateGame;
							inPauseMenu=false;
							break;
						}
						case 1:{//help
							if(dialog==null){
								dialog=new MessageBox();
								dialog.setBounds(0,0,screenWidth,screenHeight);
							}
							dialog.setTitle("帮  助");
							dialog.setText(Game.RULES_TEXT);
							inPauseMenu=true;
							state=stateRules;
							break;
						}
						case 2:{//settings
							if(settingsScreen==null){
								settingsScreen=new TabPanel();
								settingsScreen.setBounds(0,0,screenWidth,screenHeight);
							    settingsScreen.setFrameTitle("设  置");
							    settingsScreen.clearPages();
							    settingsScreen.addEmptyPage();
							    settingsScreen.setTitle(0,"声音");
							    settingsScreen.addItem(0,settingsScreen.newOption("打开声音","0"));
							    settingsScreen.setSelection(0,1);
							}
							inPauseMenu=true;
							state=stateSettings;
							break;
						}
						// Leaving a game drops the board and all heroes, so the next new game or
						// continue builds them again, and then reloads the menu images released
						// when the game started.
						case 3:{//exit
							board=null;
							for(int i=0;i<players.length;i++){
								players[i]=null;
							}
							System.gc();
							Thread.yield();
							loadMenuImages();
							state=stateMainMenu;
							inPauseMenu=false;
							break;
						}
					}
				}
				break;
			}

		}else if(Math.abs(keyCode)==Game.LEFT_SOFT_KEY){
			
			// The left soft key is Back: sub-screens return to the pause or main menu, and role
			// select returns to the main menu after its images are reloaded.
			if(state==stateRules){
				if(inPauseMenu){
					pauseSprite.setFrame(0);
					pauseIndex=0;
					state=statePause;
				}else{
					pauseSprite.setFrame(0);
					pauseIndex=0;
					state=stateMainMenu;
				}
				return;
			}
			if(state==stateAbout){
				if(inPauseMenu){
					pauseSprite.setFrame(0);
					pauseIndex=0;
					state=statePause;
				}else{
					pauseSprite.setFrame(0);
					pauseIndex=0;
					state=stateMainMenu;
				}
				return;
			}
			if(state==stateSettings){
				if(inPauseMenu){
					pauseSprite.setFrame(0);
					pauseIndex=0;
					state=statePause;
				}else{
					pauseSprite.setFrame(0);
					pauseIndex=0;
					state=stateMainMenu;
				}
				return;
			}
			if(state==stateSelect){
				loadMenuImages();
				state=stateMainMenu;
				return;
			}
			// With no board, the remaining back handling does not apply.
			if(board==null)
				return;
			// Leaving these board phases resets the board to phase 1 with no pending menu. Phase
			// PHASE_VIEW_MENU puts the cursor on 2 and the other two on 1.
			if(board.phase==GameScreen.PHASE_HAND_MENU || board.phase==GameScreen.PHASE_VIEW_MENU || board.phase==GameScreen.PHASE_TARGET_SELECT){
				if(board.phase==GameScreen.PHASE_VIEW_MENU)
					board.cursor=2;
				else
					board.cursor=1;
				board.busy=false;
				board.returnToMenu=false;
				board.phase=GameScreen.PHASE_IDLE;
				return;
			}
			// These two phases drop the pending reply and fall back to PHASE_VIEW_MENU.
			if(board.phase==GameScreen.PHASE_BROWSE_MAP || board.phase==GameScreen.PHASE_STOCK_INFO){
				// Clears the board's wait for a reply before returning to the view menu.
				board.awaitingReply=false;
				board.phase=GameScreen.PHASE_VIEW_MENU;
				return;
			}
			if(state==stateGame){
				// The pause menu opens only on player 0's turn, at board phase 1, while that hero
				// is idle; anything else of a game goes to the board's own back key, handleCancel.
				if(board.board.getCurrentPlayer()==0)
					if(board.phase==GameScreen.PHASE_IDLE){
						if(players[0].getState()==Hero.stateIdle){
							inPauseMenu=true;
							state=statePause;
							return;
						}
					}
				board.handleCancel(players);
			}
			return;
		}
		// Other keys go to the board first during play; only keys the board does not use reach the
		// menu navigation below.
		if(players[4] != null && state == stateGame && board.routeInput(gameAction, players, dice))
			return;
		
		
			// Left and Right flip the settings option and apply it at once. On the main and pause
			// menus they step the index and the sprite frame together, wrapping at both ends. For
			// example, pressing Left at index 0 with N frames moves the index to N-1, and
			// prevFrame wraps the sprite to its last frame too.
			if(gameAction == Canvas.LEFT){
				switch(state)
				{
					
					case stateSettings: {
						settingsScreen.toggleItem();
						updateSoundSetting();
						break;
					}
					case stateMainMenu: {
						if(menuIndex>0)
							menuIndex--;
						else
							menuIndex=menuSprite.getFrameSequenceLength()-1;
						menuSprite.prevFrame();
						break;
					}
					case statePause: {
						if(pauseIndex>0)
							pauseIndex--;
						else
							pauseIndex=pauseSprite.getFrameSequenceLength()-1;
						pauseSprite.prevFrame();
						break;
					}
				}
			}
			else
	        if(gameAction == Canvas.RIGHT){
	        	switch(state)
	        	{
	        		case stateSettings: {
						settingsScreen.toggleItem();
						updateSoundSetting();
						break;
					}
	        		case stateMainMenu: {
	        			if(menuIndex<menuSprite.getFrameSequenceLength()-1)
	        				menuIndex++;
	        			else
	        				menuIndex=0;
	        			menuSprite.nextFrame();
	        			break;
	        		}
	        		case statePause: {
	        			if(pauseIndex<pauseSprite.getFrameSequenceLength()-1)
	        				pauseIndex++;
	        			else
	        				pauseIndex=0;
	        			pauseSprite.nextFrame();
	        			break;
	        		}
	        	}
	        }
	        else
	        if(gameAction == Canvas.UP){	
	        	// Up and Down move through the roles, clamped to the range 0 to 4. Each move
	        	// reloads hero 0 with the new role's sprite and restarts its walk so the preview
	        	// changes. On the help screen they page the text instead.
	        	switch(state)
	        	{
	        	case stateSelect: {
					if (selectedRole > 0)
						selectedRole--;
					
					players[0].reset();
					players[0].loadSprite(selectedRole);
					players[0].startWalking();
					dialog.setText(getRoleDescription());
					break;
				}
	        	case stateRules: {
	        		dialog.previousPage();
	        		break;
	        	}
			}
		}
		else
		if(gameAction == Canvas.DOWN){
        	switch(state)
        	{
		
	    		case stateSelect:
	    		{
	    			if(selectedRole<4)
	    				selectedRole++;
	    			players[0].reset();
					players[0].loadSprite(selectedRole);
					players[0].startWalking();
					dialog.setText(getRoleDescription());
	    			break;
	    		}
	    		case stateRules:
	    		{
	    			dialog.nextPage();
	    			break;
	    		}
			}
		}
		else
			//fire
			if(gameAction == Canvas.FIRE)
			{
			// Fire makes the same transitions as the right soft key above, except during play,
			// where Fire reaches the board through the routing check above.
			switch(state)
			{
				case stateSelect:{//start the game with the chosen role
					settingsScreen=null;
					helpScreen=null;
					dialog=null;
					state=stateLoading;
					loadingStep=0;
					releaseMenuImages();
					loadingStep++;
					repaint();
					serviceRepaints();
					players[0].reset();
					players[0].loadSprite(selectedRole);
					players[0].setCharacterId(selectedRole+1);
					loadingStep++;
					repaint();
					serviceRepaints();
					// the other players take the remaining roles
					for(int i=0;i<5;i++){
						if(i!=selectedRole){
							if(i==0){
								players[selectedRole].reset();
								players[selectedRole].setCharacterId(1);
								players[selectedRole].initAttributes();
								players[selectedRole].loadSprite(0);
								players[selectedRole].enableAi();
							}else{
								players[i].reset();
								players[i].setCharacterId(i+1);
								players[i].initAttributes();
								players[i].loadSprite(i);
								players[i].enableAi();
							}
						}
					}
					loadingStep++;
					repaint();
					serviceRepaints();
					if(board==null)
						board=new GameScreen(bufferGraphics);
					loadingStep++;
					repaint();
					serviceRepaints();
					board.resetTurn(players);
					loadingStep++;
					repaint();
					serviceRepaints();
					state=stateGame;
					break;
				}
				case stateRules:{
					
					if(inPauseMenu){
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=statePause;
					}else{
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=stateMainMenu;
					}
					break;
				}
				case stateAbout:{
					if(inPauseMenu){
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=statePause;
					}else{
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=stateMainMenu;
					}
					break;
				}
				case stateSettings:{
					if(inPauseMenu){
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=statePause;
					}else{
						pauseSprite.setFrame(0);
						pauseIndex=0;
						state=stateMainMenu;
					}
					break;
				}
				case stateMainMenu:{

					switch(menuIndex)
					{
						case 0:{//new game
							loadCharacterImages();
							pauseIndex=0;
							pauseSprite.setFrame(0);
							for(int i=0;i<5;i++){
								players[i]=new Hero(bufferGraphics);
								players[i].loadSprite(i);
								
							}
							selectedRole=0;
							players[0].startWalking();
							if(dialog==null){
								dialog=new MessageBox();
								dialog.setBounds(0,0,screenWidth,screenHeight);
							}
							dialog.setTitle("选择角色");
							dialog.setText(getRoleDescription());
							state=stateSelect;
							break;
						}
						case 1:{//continue
							pauseIndex=0;
							pauseSprite.setFrame(0);
							if(!RecordStorage.hasSave())
								return;
							state=stateLoading;
							loadingStep=0;
							releaseMenuImages();
							loadingStep++;
							repaint();
							serviceRepaints();
							for(int i=0;i<5;i++){
								players[i]=new Hero(bufferGraphics);
								players[i].loadSprite(i);
								
							}
							
							for(int i=0;i<5;i++){
								players[i].onUpdate();
								players[i].reset();
							}
							
							loadingStep++;
							repaint();
							serviceRepaints();
									
							if(board==null)
								board=new GameScreen(bufferGraphics);
							board.resetTurn(players);
							
							loadingStep++;
							repaint();
							serviceRepaints();	
							
							board.loadGame(players);
							loadingStep++;
							repaint();
							serviceRepaints();
							board.busy=false;
							board.phase=GameScreen.PHASE_IDLE;
							board.returnToMenu=false;
							board.cursor=0;
							state=stateGame;
							break;
						}
						case 2:{//about
							if(helpScreen==null){
								helpScreen=new BorderedWidget();
								helpScreen.setBounds(0,0,screenWidth,screenHeight);
							}
							state=stateAbout;
							break;
						}
						case 3:{//help
							if(dialog==null){
								dialog=new MessageBox();
								dialog.setBounds(0,0,screenWidth,screenHeight);
							}
							dialog.setTitle("帮  助");
							dialog.setText(Game.RULES_TEXT);
							state=stateRules;
							break;
						}
						case 4:{//settings
							if(settingsScreen==null){
								settingsScreen=new TabPanel();
								settingsScreen.setBounds(0,0,screenWidth,screenHeight);
							    settingsScreen.setFrameTitle("设  置");
							    settingsScreen.clearPages();
							    settingsScreen.addEmptyPage();
							    settingsScreen.setTitle(0,"声音");
							    settingsScreen.addItem(0,settingsScreen.newOption("打开声音","0"));
							    settingsScreen.setSelection(0,1);
							}
							state=stateSettings;
							break;
						}
						case 5:{//exit
							stopGame();
							if(sound.resourcePath!=null){
								sound.close();
								try{
									Thread.sleep(800);
								}catch(InterruptedException ie){
									System.out.println("can't sleep");
								}
							}
							midlet.exitGame();
							break;
						}
					}
					break;
				}
				case statePause:{
				
					switch(pauseIndex)
					{
						case 0:{//continue
							state=stateGame;
							inPauseMenu=false;
							break;
						}
						case 1:{//help
							if(dialog==null){
								dialog=new MessageBox();
								dialog.setBounds(0,0,screenWidth,screenHeight);
							}
							dialog.setTitle("帮  助");
							dialog.setText(Game.RULES_TEXT);
							inPauseMenu=true;
							state=stateRules;
							break;
						}
						case 2:{//settings
							if(settingsScreen==null){
								settingsScreen=new TabPanel();
								settingsScreen.setBounds(0,0,screenWidth,screenHeight);
							    settingsScreen.setFrameTitle("设  置");
							    settingsScreen.clearPages();
							    settingsScreen.addEmptyPage();
							    settingsScreen.setTitle(0,"声音");
							    settingsScreen.addItem(0,settingsScreen.newOption("打开声音","0"));
							    settingsScreen.setSelection(0,1);
							}
							inPauseMenu=true;
							state=stateSettings;
							break;
						}
						case 3:{//exit
							board=null;
							for(int i=0;i<players.length;i++){
								players[i]=null;
							}
							System.gc();
							Thread.yield();
							loadMenuImages();
							state=stateMainMenu;
							inPauseMenu=false;
							break;
						}
					}
				}
				break;
			}
		}
	}
/**
 * draw one frame of a horizontal strip of frames, each w x h in size,
 * at the given screen position
 */
void drawImageClipped(Graphics bufferGraphics,Image image,int frameIndex,int x,int y,int w,int h){
	// Saves the current clip, clips to the w x h cell and shifts the strip left by frameIndex*w so
	// only that frame shows, then restores the clip. For example, frame 3 with w 25 draws the
	// strip at x-75, which shows its columns 75 to 99.
	int clipX=bufferGraphics.getClipX();
	int clipY=bufferGraphics.getClipY();
	int clipW=bufferGraphics.getClipWidth();
	int clipH=bufferGraphics.getClipHeight();
	bufferGraphics.setClip(x,y,w,h);
	bufferGraphics.drawImage(image,x-frameIndex*w,y,Graphics.LEFT|Graphics.TOP);
	bufferGraphics.setClip(clipX,clipY,clipW,clipH);
}

		/**
		 * Draws into the back buffer and copies it to the screen at the end. The name strip holds
		 * two frames per role: frame i*2 for a role not selected and frame i*2+1 for the selected
		 * one. The names stack down from y 90 in 15-pixel rows.
		 */
		private void paintCharacterSelect(Graphics g)
		{
			int x=30;
			int y=30;
			needsRepaint=true;
			dialog.draw(bufferGraphics);
			for(int i=0;i<5;i++){
                        if(i==selectedRole)
				drawImageClipped(bufferGraphics,nameImage,i*2+1,x+8,y+60+15*i,25,13);
                        else
				drawImageClipped(bufferGraphics,nameImage,i*2,x+8,y+60+15*i,25,13);
			}
             // draw role face
                        if(selectedRole==4){
                        	// Only role 4 gets a face drawn, using frame 1 of the face strip.
                        	drawFace(bufferGraphics,x+60,y+52,1);
                        }
                        // Draws the preview hero at (90, 151), because y/2+136 with y 30 gives
                        // 151.
                        players[0].drawPlayer(x+60,y/2+136,0,0);
			g.drawImage(backBuffer,0,0,Graphics.LEFT|Graphics.TOP);
		}
		void drawFace(Graphics g,int x,int y,int index){
			drawImageClipped(g,faceImage,index,x,y,27,21);
		}
		/**
		 * Draws directly to the screen. The arrows sit on each side of the centred frame and shift
		 * each frame by Game.randomInt(3), which makes them jitter. The ok sprite steps one frame
		 * per paint, and the option sprite sits 8 pixels inside the frame.
		 */
		private void paintMainMenu(Graphics g)
		{
			needsRepaint=true;
			g.drawImage(menuBackground,0,0,Graphics.LEFT|Graphics.TOP);
			g.drawImage(arrowLeft,
					(screenWidth-menuFrame.getWidth())/2-8-Game.randomInt(3),
					screenHeight-24,Graphics.LEFT|Graphics.TOP);
			g.drawImage(arrowRight,(screenWidth-menuFrame.getWidth())/2+menuFrame.getWidth()+4
					+Game.randomInt(3),
					screenHeight-24,Graphics.LEFT|Graphics.TOP);
			//draw options
			okSprite.setPosition((screenWidth-okSprite.getWidth())/2,screenHeight-48);
			okSprite.nextFrame();
			okSprite.paint(g);
			//frame
			g.drawImage(menuFrame,(screenWidth- menuFrame.getWidth())/2,
					screenHeight-24-(8),Graphics.LEFT|Graphics.TOP);
			menuSprite.setPosition((screenWidth - menuFrame.getWidth())  / 2 + 8,
					screenHeight-24);
			menuSprite.paint(g);
			
		}
		
		/**
		 * Has no background of its own: paint calls it right after paintGame, so it draws over the
		 * current game frame. It uses the main menu's frame and arrows, 40 pixels higher.
		 */
		private void paintPauseMenu(Graphics g)
		{
			g.drawImage(pauseImage,(screenWidth-pauseImage.getWidth())/2,
					(screenHeight-pauseImage.getHeight())/2,Graphics.LEFT|Graphics.TOP);
			g.drawImage(arrowLeft,
					(screenWidth-menuFrame.getWidth())/2-8-Game.randomInt(3),
					screenHeight-64,Graphics.LEFT|Graphics.TOP);
			g.drawImage(arrowRight,(screenWidth-menuFrame.getWidth())/2+menuFrame.getWidth()+4
					+Game.randomInt(3),
					screenHeight-64,Graphics.LEFT|Graphics.TOP);
			//draw options
			g.drawImage(menuFrame,(screenWidth- menuFrame.getWidth())/2,
					screenHeight-64-(8),Graphics.LEFT|Graphics.TOP);
			pauseSprite.setPosition((screenWidth - menuFrame.getWidth()) / 2 + 8,
					screenHeight-64);
			pauseSprite.paint(g);
			
		}
		
		Image faceImage;
		private void paintHelp(Graphics g)
		{
			dialog.draw(g);
		}
		
		/**
		 * paint sets this font on every frame, and paintAbout uses its height to space its lines.
		 */
		Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL); 
		/**
		 * Lines after the first are placed one font height apart, each with a fixed extra 5-pixel
		 * gap below the first line.
		 */
		private void paintAbout(Graphics g)
		{
			helpScreen.paintBorder(g);
			g.setColor(0);
			g.drawString("示例-财富梦工场",14,20,Graphics.LEFT|Graphics.TOP);
			g.drawString("V1.0",14,20+smallFont.getHeight()+5,Graphics.LEFT|Graphics.TOP);
			g.drawString("示例公司",14,20+2*smallFont.getHeight()+5,Graphics.LEFT|Graphics.TOP);
			g.drawString("800-555-0100",14,20+3*smallFont.getHeight()+5,Graphics.LEFT|Graphics.TOP);
			g.drawString("info@mail",14,20+4*smallFont.getHeight()+5,Graphics.LEFT|Graphics.TOP);
			g.drawString("      .example",14,20+5*smallFont.getHeight()+5,Graphics.LEFT|Graphics.TOP);
		}

		
		private void paintSettings(Graphics g)
		{
			settingsScreen.draw(g);
		}

		/**
		 * draw the part of an image given by offset (x, y, width, height) at x,y
		 */
		void drawImageWithOffset(Graphics g,Image smallSprite,int[]offset,int x,int y){
			// The offset array is {x, y, width, height} of the part to show. For example, {10, 20,
			// 8, 8} drawn at (50, 60) shifts the image to (40, 40) and clips it to the 8 x 8
			// square at (50, 60).
			int offsetX=offset[0];
			int offsetY=offset[1];
			int width=offset[2];
			int height=offset[3];
			int clipX=g.getClipX();
			int clipY=g.getClipY();
			int clipW=g.getClipWidth();
			int clipH=g.getClipHeight();
			g.setClip(x,y,width,height);
			g.drawImage(smallSprite,x-offsetX,y-offsetY,Graphics.LEFT|Graphics.TOP);
			g.setClip(clipX,clipY,clipW,clipH);
		}
		/**
		 * Uses splashTimer to count frames. Paints 0 to 19 show the first image, and paints 20 to
		 * 39 free it and show the second. On paint 40 the second is freed too, the state becomes
		 * the main menu and the menu images load; that last paint draws nothing.
		 */
		public void paintSplash(Graphics g)
		{
			needsRepaint=true;
			if(splashTimer<20){
				if(splashImage==null){
					try{
					splashImage=Image.createImage("/res/cmnet_splash.png");
					}catch(Exception e){
						
					}
				}
				g.drawImage(splashImage,0,0,Graphics.TOP|Graphics.LEFT);
			}else if(splashTimer<40){
				if(boxSplashImage==null){
					splashImage=null;
					System.gc();
					Thread.yield();
					try{
					boxSplashImage=Image.createImage("/res/box_splash.png");
					}catch(Exception e){
						
					}
				}
				g.drawImage(boxSplashImage,0,0,Graphics.TOP|Graphics.LEFT);
			}else{
				state=stateMainMenu;
				splashImage=null;
				boxSplashImage=null;
				System.gc();
				Thread.yield();
				loadMenuImages();
			}
			splashTimer++;   
		}
		
		/**
		 * runFrame advances and draws the board into the back buffer. When it returns true the
		 * game is over: the first four heroes are updated and reset, and control returns to the
		 * main menu at its first option. No frame is copied to the screen on that call.
		 */
		public void paintGame(Graphics g)
		{		
			needsRepaint=true;
			if(board.runFrame(players, dice)){
				for(int i=0;i<4;i++){
					players[i].onUpdate();
					players[i].reset();
				}
				loadMenuImages();
				state=stateMainMenu;
				menuIndex=0;
				return;
			}
			g.drawImage(backBuffer,0,0,Graphics.LEFT|Graphics.TOP);
		}
		
		/**
		 * Measures its own run time in paintStartTime and paintEndTime for the run loop. Only
		 * states with a painter draw anything; any other value leaves the screen as it was.
		 */
		public void paint(Graphics g)
		{	
			if(!needsRepaint)
				return;

			needsRepaint=false;
			g.setFont(smallFont);
			paintStartTime=System.currentTimeMillis();
			if(state==stateMainMenu)
			{
				paintMainMenu(g);
			}
			else
			if(state==stateSelect){
				paintCharacterSelect(g);
			}
			else
			if(state==stateSplash){
				paintSplash(g);
			}
			else
			if(state==statePause){
				// The game keeps running under the pause menu, because paintGame advances the
				// board here before the pause overlay is drawn on top.
				paintGame(g);
				paintPauseMenu(g);
			}
			else
			if(state==stateRules){
				paintHelp(g);
			}
			else
			if(state==stateAbout){
				paintAbout(g);
			}
			else
			if(state==stateSettings){
				paintSettings(g);
			}
			else
			if(state==stateGame)
			{
				paintGame(g);
			}
			else
			if(state==stateLoading){
				paintLoading(g);
			}
			paintEndTime =System.currentTimeMillis();
		}
		
		Image loadingImage;
		/**
		 * Counts finished loading stages. keyPressed resets and increases it; each step adds 15
		 * pixels to the bar and 20 to the percent label.
		 */
		int loadingStep=0;
		
		/**
		 * Clears the screen to black, centres the loading image, then draws the green progress bar
		 * 10 pixels in and 2 pixels down from the image's corner. The percent label sits 30 pixels
		 * above the image.
		 */
		void paintLoading(Graphics g){
			needsRepaint=true;
			if(loadingImage==null){
				try{
					loadingImage=Image.createImage("/res/loading.png");
				}catch(Exception e){
					
				}
			}
			g.setColor(0);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.drawImage(loadingImage,(screenWidth-loadingImage.getWidth())/2,
					(screenHeight-loadingImage.getHeight())/2,Graphics.LEFT|Graphics.TOP);
			g.setColor(0x00ff00);
			g.fillRect((screenWidth-loadingImage.getWidth())/2+10,(screenHeight-loadingImage.getHeight())/2+2,
					loadingStep*15,4);
			g.drawString(new StringBuffer().append(loadingStep*20).append("%").toString(),68,
				(screenHeight-loadingImage.getHeight())/2-30,Graphics.LEFT|Graphics.TOP);
			g.setColor(0);
			
		}
}
