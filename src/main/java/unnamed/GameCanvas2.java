/*
 * Keeps the shared static state and helpers for a J2ME game's outer screens. It holds layout
 * values derived from the screen size, a font picked in the static initializer, the logo splash
 * animation, softkey label drawing, a settings record stored in RMS, purchase prompts with SMS
 * dispatch, and a "more games" slideshow drawn by instance methods. loadResources must run before
 * drawing, because it loads the logos, reads the saved settings and creates the shared instance,
 * dialog and optional RankScreen. Key fields use 268435455 as "no key". drawPausedScreen and
 * paintSlideshow act on pendingCommand every time they draw.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas2 implements SoftKeyBar
{
	public static boolean enabled = true;
	
	public static int smsCount = 0;
	
	public static int mode = 2;
	
	public static boolean hasPanel = true;
	
	public static boolean needRedraw = true;
					
	public static final int screenWidth = GameScreen.getScreenWidth();
	
	public static final int screenHeight = GameScreen.getScreenHeight();
	
	/**
	 * True only for a width of exactly 128, which selects the smaller layout constants below.
	 */
	private static boolean narrowScreen = screenWidth == 128;
	
	private static int titleOffset = narrowScreen ? 52 : 77;
					
	private static int buttonOffset = narrowScreen ? 79 : 116;
	
	private static int rowOffset = narrowScreen ? 37 : 54;
	
	/**
	 * Example: width 128 and height 160 give (160 - 52 - 50) / 3 = 19 after integer division, and
	 * then contentY = 52 + 38 = 90.
	 */
	private static int gapSize = (screenHeight - titleOffset - (narrowScreen ? 50 : 64)) / 3;
	
	private static int contentY = titleOffset + 2 * gapSize;
	
	private static int animPhase = 0;  //启动画面的动画阶段
	
	/**
	 * Frame countdown used only by splash phases 10 and 1.
	 */
	private static int animTimer;
	
	/**
	 * Shared by two animations: it counts splash phase 2 up to 100, then measures how far the
	 * slideshow grid has been revealed, and slide changes reset it to 0.
	 */
	private static int scrollOffset = 0;
		
	/**
	 * Chosen by the static initializer as the font whose height is closest to 18 pixels.
	 */
	public static Font font;
	
	/**
	 * Font height plus 2; drawBackground uses it as the height of the top and bottom black bars.
	 */
	private static int fontHeight;
		
	private static Image logoImage;
	
	private static Image altLogoImage;
	
	public static Image markImage;
	
	public static boolean initialized;
	
	public static boolean splashDone;
	
	public static boolean exiting;
	
	public static int menuState;
	
	public static GameCanvas2 instance;
	
	public static PaymentScreen dialog;
	
	public static Graphics graphics;
	
	private static Image backgroundImage;
	
	/**
	 * Key code to act on this frame; the sentinel 268435455 matches no case in drawPausedScreen or
	 * paintSlideshow.
	 */
	public static int pendingCommand;
	
	public static int commandKeyLatch;
	
	public static int scrollKey;
	
	public static int scrollKeyLatch;
	
	public static int unusedKeyLatch;
	
	private static int textBaselineY;
	
	public static boolean musicOn;
	
	public static boolean vibrateOn;
	
	private static boolean hintShown;
	
	private static boolean tutorialDone;
	
	public static boolean gameActive;

	public static int purchaseOption;
	
	public static RankScreen rankScreen;
	
	/**
	 * -1 means no focus; drawPausedScreen restarts the sound only while it is -1.
	 */
	public int focusIndex = -1;
	
	public static boolean pendingExit;
	
	/**
	 * Replayed after GameScreen.stopPlayback on the resume, hide and back-key paths; -1 until
	 * something stores a real sound.
	 */
	public static int lastSoundId;
	
	public static int lastSoundLoops;
	
	/**
	 * Each object is created only once, but the logo pair is reloaded whenever altLogoImage is
	 * null again, which happens after drawSplash frees both logos. A failed image load is printed
	 * and leaves that field null. Settings are read before the instance is built.
	 */
	public static void loadResources()
	{
		try	//图片加载
		{
			markImage = Image.createImage("/QQ/Mark_vh.png");
		}
		catch(IOException e)
		{
			System.out.println("/QQ/Mark_vh.png is not exist");
		}
		if(altLogoImage == null)
		{
			try
			{
				logoImage = Image.createImage("/logo_12.png");
				altLogoImage = Image.createImage("/logo_3.png");
			}
			catch(Exception e)
			{
				System.out.println("LOGO picture is not exist");
			}
		}
		loadRecords();
		if(instance == null) instance = new GameCanvas2();
		
		if(dialog == null) dialog = new PaymentScreen();
		
		// The panel gets the same -6 and -7 key codes that paintSlideshow handles; without
		// hasPanel it is never created.
		if(hasPanel && rankScreen == null)
			rankScreen = new RankScreen(GameMidlet.instance, GameMidlet.display, GameMidlet.engine, -6, -7, screenWidth, screenHeight, 20, 64, instance);
	}
	
	/**
	 * Loads the background once; if the load fails the field stays null and the next call tries
	 * again.
	 */
	public static void drawBackground(Graphics graphics)	
	{
		if(backgroundImage == null)
		{
			try 
			{
				backgroundImage = Image.createImage("/Wall2_QQ_smsBG.png");
			} 
			catch (IOException exception) 
			{
				exception.printStackTrace();
			}
		}
		graphics.setColor(39, 39, 39);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, fontHeight);
		graphics.fillRect(0, screenHeight - fontHeight, screenWidth, fontHeight);		//绘制上下黑条
		// Anchor 3 is HCENTER|VCENTER, so the image centre sits on the screen centre.
		graphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);	//绘制背景图
	}
	
	/**
	 * Advances one step per call. Phase 0 arms a timer of 50. Phase 10 shows the first logo for 51
	 * calls until the timer drops below 0. Phase 1 shows the second logo on white for 6 calls.
	 * Phase 20 lasts one call. Phase 2 runs 100 calls of scrollOffset, then frees both logos and
	 * sets splashDone.
	 */
	public static void drawSplash(Graphics graphics)
	{
		// The first fill and logo are drawn on every call; phases 1, 20 and 2 paint white over
		// them.
		fillScreen(16748544, graphics);
		graphics.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
		switch(animPhase)
		{
		default:
			break;
			case 0:
			animPhase = 10;
			animTimer = 50;
			break;
			
			case 10:
			if(--animTimer < 0)
			{
				animTimer = 5;
				animPhase = 1;
			}
			break;
			
			case 1:
			fillScreen(16777215, graphics);
			graphics.drawImage(altLogoImage, screenWidth >> 1, screenHeight >> 1, 3);
			if(--animTimer < 0)
			{
				animPhase = 20;
			}
			break;
			
			case 20:
			fillScreen(16777215, graphics);
			graphics.drawImage(altLogoImage, screenWidth >> 1, screenHeight >> 1, 3);
			animPhase = 2;
			break;
			
			case 2:
			fillScreen(16777215, graphics);
			graphics.drawImage(altLogoImage, screenWidth >> 1, screenHeight >> 1, 3);
			// scrollOffset must be 0 on entry for this to last exactly 100 calls.
			if(++scrollOffset == 100)
			{
				logoImage = null;
				altLogoImage = null;
				System.gc();
				animPhase = -1;
				splashDone = true;
			}
			break;
		}
	}
	private static void fillScreen(int color, Graphics graphics)
	{
		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}
	public static void clearKeys()
	{
		// Resets every key field to the same sentinel the static initializer uses.
		pendingCommand = 268435455;
		commandKeyLatch = 268435455;
		scrollKey = 268435455;
		scrollKeyLatch = 268435455;
		unusedKeyLatch = 268435455;
	}
	/**
	 * Draws the string four times offset by one pixel in the outline colour, then once on top in
	 * the text colour.
	 */
	public static void drawOutlinedString(Graphics graphics, String str, int x, int y, int anchor, int textColor, int outlineColor)
	{
		graphics.setColor(outlineColor);
		graphics.drawString(str, x - 1, y, anchor);
		graphics.drawString(str, x + 1, y, anchor);
		graphics.drawString(str, x, y - 1, anchor);
		graphics.drawString(str, x, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(str, x, y, anchor);
	}
	/**
	 * Draws on the static graphics field, which the caller must set first; a null string draws
	 * nothing, and equal colours skip the four outline passes.
	 */
	public static void drawShadowedString(String str, int x, int y, int anchor, int textColor, int outlineColor)
	{
		if(str == null) return;
		if(outlineColor != textColor)
		{
			graphics.setColor(outlineColor);
			graphics.drawString(str, x - 1, y, anchor);
			graphics.drawString(str, x + 1, y, anchor);
			graphics.drawString(str, x, y - 1, anchor);
			graphics.drawString(str, x, y + 1, anchor);
		}
		graphics.setColor(textColor);
		graphics.drawString(str, x, y, anchor);
	}
	/**
	 * Anchor 20 is TOP|LEFT at x = 6 on the softkey text row; the outline colour is fixed.
	 */
	public static void drawLeftText(String str, int color, int ignoredColor, Graphics graphics)
	{
		graphics.setColor(color);
		drawOutlinedString(graphics, str, 6, textBaselineY, 20, color, 147813);
	}
	/**
	 * Anchor 24 is TOP|RIGHT, 6 pixels in from the right edge.
	 */
	public static void drawRightText(String str, int color, int ignoredColor, Graphics graphics)
	{
		graphics.setColor(color);
		drawOutlinedString(graphics, str, screenWidth - 6, textBaselineY, 24, color, 147813);
	}
	
	/**
	 * Reads record id 1, which saveRecords guarantees by recreating the store with a single
	 * record. Bytes 0 to 3 become flags, where any nonzero value means true, and byte 4 becomes
	 * smsCount. An empty store leaves the fields at their static defaults. A RecordStoreException
	 * is printed and the fields stay unchanged.
	 */
	private static void loadRecords() 
	{
		try 
		{
			byte[] buffer = new byte[16];
			
			RecordStore recordStore = RecordStore.openRecordStore("Dorado_QQ_v2.0.1", true);
			
			if(recordStore.getNumRecords() > 0) {
				buffer = recordStore.getRecord(1);
				musicOn   = buffer[0] != 0 ? true : false;
				vibrateOn = (buffer[1] != 0 ? true : false);
				hintShown     = (buffer[2] != 0 ? true : false);
				tutorialDone = (buffer[3] != 0 ? true : false);
				// The byte is sign-extended, so a stored value reads back in the range -128 to
				// 127.
				smsCount = buffer[4];
				smsCount = buffer[4];
			}
			else {
			    
				buffer[0]  = 0;
				buffer[1]  = 0;
				buffer[2]  = 0;
				buffer[3]  = 0;
				buffer[4]  = 0;
				buffer[5]  = 0;
				buffer[6]  = 0;
				buffer[7]  = 0;
				buffer[8]  = 0;
				buffer[9]  = 0;
				buffer[10] = 0;
				buffer[11] = 0;
				buffer[12] = 0;
				buffer[13] = 0;
			}
			recordStore.closeRecordStore();
		} 
		catch (RecordStoreException exception) 
		{
			exception.printStackTrace();
		}
	}
		/**
		 * Reads FeeMode from the application properties on every call. feeMode is true when the
		 * property exists and its trimmed text does not start with "0": "1" gives true, " 0" gives
		 * false, and a missing property gives false. Ids 1 to 4 show a prompt and return true. Any
		 * other id returns false, but menuState and purchaseOption are still updated.
		 */
		public static boolean showPayPrompt(int pricePackageId)
		{
			final String s = GameMidlet.instance.getAppProperty("FeeMode");
			Config.GameConfig.feeMode = (s != null && !s.trim().startsWith("0"));
			menuState = 1;
			purchaseOption = pricePackageId;
			String str = "";
			boolean show = false;
			switch(pricePackageId)
			{
				default:
				break;
				case 1:
				if(Config.GameConfig.feeMode)
					str = "试玩结束，继续挑战全部180个刺激劲爆关卡，揭开宝岛神秘面纱，搜寻终极宝藏，只需支付信息费4元，需发送1条短信，4元/条（不含通信费）。";
					else
				str = new StringBuffer().append("试玩结束，只需支付信息费4元即可开启全部180个刺激关卡，需发送2条短信,2元/条(不含通信费),您已成功发送").append(smsCount).append("条。").toString();
				show = true;
				break;
				case 2:
				str = "经典模式挑战极限，更多华丽道具和火爆关卡等你体验！只需2元即可解锁完整经典模式，需发送1条短信，2元/条（不含通信费）。";
				show = true;
				break;
				case 3:
				str = "获取无限生命，爽爆通关夺高分!需发送短信1条，2元/条（不含通信费）。";
				show = true;
				break;
				case 4:
				str = "原地满状态复活，并赠送30条生命，让你通关乐无忧。需发送短信1条，1元/条（不含通信费）。";
				show = true;
				break;
			}
			if(show)
			{
				dialog.showMessage(str);
				return true;
			}
			return false;
		}
	
	/**
	 * Uses the option stored by the last showPayPrompt. Ids 1 to 4 each send through
	 * PaymentScreen.stateHandler, using the two-string form when feeMode is true and the (int,
	 * String, String) form otherwise. Any other value, including the initial -1, sends nothing.
	 */
	public static void sendPurchaseSms()
	{
		switch(purchaseOption)
		{
			case 1:					//第一个计费点	，4元计费的
			if(Config.GameConfig.feeMode) 
				PaymentScreen.stateHandler.sendSms("10600000000000", "YX,PRODUCT_ID_1,1,CHECK_CODE_1,CHANNEL_ID");
			else
				PaymentScreen.stateHandler.sendSms(2, "01", "01");
			break;
			case 2:
			if(!Config.GameConfig.feeMode)
				PaymentScreen.stateHandler.sendSms(2, "01", "02");
			else
				PaymentScreen.stateHandler.sendSms("10600000000000", "YX,PRODUCT_ID_2,1,CHECK_CODE_2,CHANNEL_ID");
			break;
			case 3:
			if(!Config.GameConfig.feeMode)
				PaymentScreen.stateHandler.sendSms(2, "07", "04");
			else
			PaymentScreen.stateHandler.sendSms("10600000000000", "YX,PRODUCT_ID_2,2,CHECK_CODE_3,CHANNEL_ID");
			break;
			case 4:
			if(!Config.GameConfig.feeMode)
				PaymentScreen.stateHandler.sendSms(2, "02", "03");
			else
			PaymentScreen.stateHandler.sendSms("10600000000000", "YX,PRODUCT_ID_2,3,CHECK_CODE_4,CHANNEL_ID");
			break;
		}
	}
	/**
	 * Packs the same five fields into a 16-byte record. It deletes the whole store and creates it
	 * again so the record is once more id 1 for loadRecords. The store must already exist, and
	 * loadRecords creates it. The byte cast keeps only the low 8 bits of smsCount, so 300 is
	 * stored as 44.
	 */
	public static void saveRecords() 
	{
		try 
		{
			byte[] buffer = new byte[16];
			
			buffer[0] = (byte)(musicOn ? 1 : 0);
			
			buffer[1] = (byte)(vibrateOn ? 1 : 0);
			
			buffer[2] = (byte)(hintShown ? 1 : 0);
			
			buffer[3] = (byte)(tutorialDone ? 1 : 0);
			
			buffer[4] = (byte)smsCount;
			
			RecordStore.deleteRecordStore("Dorado_QQ_v2.0.1");
			
			RecordStore recordStore = RecordStore.openRecordStore("Dorado_QQ_v2.0.1", true);
			
			recordStore.addRecord(buffer, 0, buffer.length);
			
			recordStore.closeRecordStore();
		} 
		catch (RecordStoreException exception) 
		{
			exception.printStackTrace();
		}
	}
	/**
	 * Steps forward and clamps or wraps at the end: (2, 3, true) gives 0 and (2, 3, false) gives
	 * 2.
	 */
	public static int nextIndex(int currIndex, int arrayLength, boolean isEnableLoop)
	{
		currIndex++;
		if(currIndex >= arrayLength)
		{
			currIndex = isEnableLoop ? 0 : arrayLength - 1;
		}
		return currIndex;
	}
	/**
	 * Steps back: (0, 3, true) gives 2 and (0, 3, false) gives 0.
	 */
	public static int prevIndex(int currIndex, int arrayLength, boolean isEnableLoop)
	{	
		currIndex--;
		if(currIndex < 0)
			currIndex = isEnableLoop ? arrayLength - 1 : 0;
		return currIndex;
	}
	/**
	 * Draws on the static graphics field, not on an argument.
	 */
	public final void paint()
	{
		GameCanvas2.drawBackground(graphics);
	}
	
	public final void drawTextAt(String str, int color)
	{
		GameCanvas2.drawLeftText(str, color, 0, graphics);
	}
	public final void drawTextRightAt(String str, int color)
	{
		GameCanvas2.drawRightText(str, color, 0, graphics);
	}
	/**
	 * Copies the flag into GameScreen.active and logs it.
	 */
	public final void setSystemPaused(boolean paused)
	{
		GameScreen.active = paused;
		System.out.println("bSysPuase=="+GameScreen.active);
	}
	/**
	 * Clears the screen to black, centres the pause text with HCENTER|TOP at mid-screen, and
	 * labels the left softkey. A pending -6 restarts the last sound only when no game is active
	 * and nothing has focus. The same -6 always clears pendingExit.
	 */
	public static void drawPausedScreen(Graphics graphics) {
		graphics.setColor(0x000000);   
		graphics.fillRect(0, 0, screenWidth, screenHeight);  //黑色画布   
		
		graphics.setColor(0xffffff);   
		graphics.drawString("游戏暂停中...", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);   
		   
		drawLeftText("继续游戏", 0xffffff, 0, graphics);                
		switch(pendingCommand){
		default:
			break;
		case -6:
			if(!gameActive && GameCanvas2.instance.focusIndex==-1){
				GameScreen.stopPlayback();                  
				GameScreen.playSound(lastSoundId, lastSoundLoops);                  
			}                 
		    pendingExit = false;
			break;
		}
	}
	public final void onResume()
	{
		focusIndex = -1;
		needRedraw = true;
	}
	public final void onHide()
	{
		// Sends BranchPlayer to node 0 unless it is already there.
		if(BranchPlayer.curNode != 0) BranchPlayer.nextNode = 0;
		focusIndex = -1;
		// Restarts the last sound unless every one of these holds: instance and rankScreen exist,
		// the panel is ready and enabled, and a game is active.
		if(instance == null || rankScreen == null || !rankScreen.ready || !hasPanel || !gameActive)
		{
			GameScreen.stopPlayback();
			GameScreen.playSound(lastSoundId, lastSoundLoops);
		}
	}
	/**
	 * Same as onHide, except that it targets node 10 and saves the settings first.
	 */
	public final void onSaveAndHide()
	{
		if(BranchPlayer.curNode != 10) BranchPlayer.nextNode = 10;
		GameCanvas2.saveRecords();
		focusIndex = -1;
		if(instance == null || rankScreen == null || !rankScreen.ready || !hasPanel || !gameActive)
		{
			GameScreen.stopPlayback();
			GameScreen.playSound(lastSoundId, lastSoundLoops);
		}
	}
	/**
	 * Needs dialog, which loadResources creates.
	 */
	public final void showMenu()
	{
		menuState = 1;
		dialog.handleCommand(1);
		dialog.showState(2);
	}
	public final void setFocus(int index)
	{
		if(focusIndex == index)
		{
			return;
		}
		focusIndex = index;
	}
	
	/**
	 * Any exception from the platform request is swallowed, and the MIDlet is destroyed afterwards
	 * in every case.
	 */
	public static void openUrl(String url, boolean exitOnBack) 
	{
		try
		{
			GameMidlet.instance.platformRequest(url);
		}catch(Exception ee) {
		};
		GameMidlet.instance.notifyDestroyed();
	}
	
		/**
		 * When true, the back key destroys the MIDlet and the right half of frames[7] is drawn.
		 */
		boolean exitOnBack = false;
    private Image[] frames = new Image[10];           //存放10张图片
    /**
     * Ranges from 1 to 3 and wraps; it picks frames[4..6] and a row of taglines.
     */
    private int slideIndex = 1;
    private int frameCounter;           //控制某动画的播放速度
    /**
     * Three lines per slide, indexed by slideIndex - 1.
     */
    private String[][] taglines =
    { 
    		{"缠住你？拴住", "你？不如画个", "圈圈诅咒你！"},
    		{"哆啦A梦古巴比", "伦探险！神奇道", "具对抗终极邪恶"},
    		{"与哆啦A梦和大", "雄一起勇闯白垩", "纪恐龙大世界！"}
		};
    private int barLeft     =  0;       //图片外框的边界, 供环绕的光点使用
    private int barTop      =  0;
    private int barRight    =  0;
    private int barBottom   =  0;
    /**
     * 16 points; [0] is the head and each later point holds where the head was one step earlier.
     * It is created on the first tall-screen frame.
     */
    private int[][] trailPoints;
    private int trailDx      =  0;
    private int trailDy      =  0;
    private int wobbleX      =  0;
    private int wobbleStep     =  1;
    /**
     * Banner x position; it moves left by 2 each frame.
     */
    private int scrollX      =  screenWidth - 34;
    /**
     * The static initializer sets 10x10 cells: 12x5 cells below a height of 320, otherwise 17x11.
     */
    private static int cellWidth;        //格子的属性
    private static int cellHeight;
    private static int cellCols;
    private static int cellRows;
    /**
     * Nine rows of three values; row n holds (n + 1) times {1000, 500, 200}.
     */
    public static final int[][] stageRewards;
    /**
     * Loads /moregame/0000.png through /moregame/0009.png only while frames[0] is null, so loading
     * again after the back key clears frames. The first failure stops the loop and leaves the
     * remaining entries null.
     */
    protected final void loadSlideImages()
    {
    	try
    	{
    		if(frames[0] == null)		//0-9 10张演示图
    		{
	    	    for(int i = 0; i < frames.length; i++)
	    			frames[i] = Image.createImage(new StringBuffer().append("/moregame/000").append(i).append(".png").toString());
	    	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	// Every call restarts the slideshow at slide 1.
    	slideIndex = 1;   		//默认是 1...
    }
   
    /**
     * Draws one frame, advances every animation and then handles pendingCommand. loadSlideImages
     * must have filled frames first, because every entry used here is dereferenced.
     */
    protected final void paintSlideshow(Graphics graphics)
    {
    	fillScreen(0, graphics);      //以黑色填充屏幕
    	graphics.setColor(6710886);      //绘制一个灰色的边框
    	graphics.fillRect(0, 0, screenWidth, 22);
    	graphics.fillRect(0, screenHeight - 22, screenWidth, 22);
    
    	graphics.setColor(3355443);     //深灰色,绘制一个灰色的边框
    	graphics.fillRect(1, 1, screenWidth - 2, 20);
    	graphics.fillRect(1, screenHeight - 22 + 1, screenWidth - 2, 20);
    	
    	Image img = frames[9];
    	graphics.setClip(0, 5, screenWidth, img.getHeight());
    
    	graphics.setColor(16777215);      //白色
    	graphics.drawImage(img, scrollX, 5, 20);
    	scrollX -= 2;
    	// Example: width 240 and an image width of 100 give x = 206, 204, and so on, until x <
    	// -100, when it jumps back to 240.
    	if(scrollX < -img.getWidth()) scrollX = screenWidth;
    	graphics.setClip(0, 0, screenWidth, screenHeight);
    	//演示包的箭头 ..
    	if(++frameCounter < 5)
    		graphics.drawRegion(frames[2], 0, 0, frames[2].getWidth(), frames[2].getHeight() / 2, 0, 4, screenHeight - 4, 36);
    	else
    		graphics.drawRegion(frames[2], 0, frames[2].getHeight() / 2, frames[2].getWidth(), frames[2].getHeight() / 2, 0, 4, screenHeight - 4, 36);
    	// Counter values 1 to 4 show the top half of frames[2] and 5 to 11 the bottom half, so one
    	// blink cycle takes 11 frames.
    	if(frameCounter > 10) frameCounter = 0;
    
    	// Half of frames[7] is chosen by exitOnBack and anchored BOTTOM|RIGHT at the bottom-right
    	// corner.
    	graphics.drawRegion(frames[7], exitOnBack ? frames[7].getWidth() / 2 : 0, 0, frames[7].getWidth() / 2, frames[7].getHeight(), 0, screenWidth - 4, screenHeight - 4, 40);
    	// A local that hides the static field. Height 320 puts the title at 22 + 15 = 37 and the
    	// picture at 37 + 18 + 15 = 70.
    	int rowOffset = 22 + (screenHeight > 320 ? 150 : (screenHeight > 220 ? 15 : 5));
    	drawOutlinedString(graphics, slideIndex == 1 ? "画个圈圈诅咒你" : (slideIndex == 2 ? "哆啦A梦-道具大作战" : (slideIndex == 3 ? "哆啦A梦-大雄的恐龙" : "")), screenWidth / 2, rowOffset, 17, 16777215, 16711680);
    	rowOffset += 18 + (screenHeight > 320 ? 150 : (screenHeight > 220 ? 15 : 5));
    	Image bitmap = null;
    	// Screens taller than 160 get the picture, the reveal grid and the orbiting light; shorter
    	// screens get only small indicators.
    	if(screenHeight > 160)     //若屏幕竖向大于160
    	{
    		bitmap = frames[4 + (slideIndex - 1)];
    		graphics.drawImage(bitmap, screenWidth / 2, rowOffset, 17);
    
    		graphics.setColor(0);
    		for(int i = 0; i < cellCols; i++)
    		{
    			for(int j = 0; j < cellRows; j++)
    			{
    				// Each black cell shrinks as scrollOffset grows, staggered by i + j so the
    				// top-left clears first. For cell (0,0) with 10-pixel cells, offset 0 gives
    				// 13, clamped to 10 (full); offset 13 gives 0; offset 14 gives -1, which is
    				// skipped. The shift by >>1 centres the rectangle in its cell.
    				int fillWidth = i + j + cellWidth - scrollOffset + 3;
    				int fillHeight = i + j + cellHeight - scrollOffset + 3;
    				if(fillWidth < 0 || fillHeight < 0) continue;
    				if(fillWidth > cellWidth) fillWidth = cellWidth;
    				if(fillHeight > cellHeight) fillHeight = cellHeight;
    				graphics.fillRect((screenWidth - bitmap.getWidth()) / 2 + i * cellWidth + (cellWidth - fillWidth >> 1), rowOffset + j * cellHeight + (cellHeight - fillHeight >> 1), fillWidth, fillHeight);
    			}
    		}
    		// Wider screens reveal at half the speed.
    		if(screenWidth > 208) scrollOffset += 1;
    		else scrollOffset += 2;
    		
    		// The bar bounds come from the first picture drawn and are not recomputed; every point
    		// starts at the top-left corner.
    		if(trailPoints == null)
    		{
    			trailPoints = new int[16][2];
    			trailDx = 0;
    			trailDy = 2;
    			barLeft = (screenWidth - bitmap.getWidth()) / 2 - 3;
    			barTop = rowOffset - 3;
    			barRight = (screenWidth + bitmap.getWidth()) / 2;
    			barBottom = rowOffset + bitmap.getHeight();
    			for(int i = 0; i < trailPoints.length; i++)
    			{
    				trailPoints[i][0] = (screenWidth - bitmap.getWidth()) / 2 - 3;
    				trailPoints[i][1] = rowOffset - 3;
    			}
    		}
    		// Steers the head around the frame: down the left side, right along the bottom, up the
    		// right side and left along the top. The bottom and right checks run second, so at a
    		// corner they win.
    		for(int i = 0; i < 1; i++)
    		{
    			if(trailPoints[0][0] < barLeft + 2 && trailPoints[0][1] < barTop + 10)      //最左最上
    			{
    				trailDx = 0;
    			    trailDy = 2;
    			}
    			else if(trailPoints[0][1] <= barTop && trailPoints[0][0] < barRight + 10)
    			{
    			    trailDx = -2;
    			    trailDy = 0;
    			}
    			if(trailPoints[0][0] >= barRight && trailPoints[0][1] > barBottom - 10)   //右下角
    			{
    			    trailDx = 0;
    			    trailDy = -2;
    			}
    			else if(trailPoints[0][1] >= barBottom && trailPoints[0][0] > barLeft - 10)
    			{
    			    trailDx = 2;
    			    trailDy = 0;
    			}
    			// The head moves 2 pixels, then the body shifts one slot toward the tail.
    			trailPoints[0][0] += trailDx;
    			trailPoints[0][1] += trailDy;
    
    			for(int j = trailPoints.length - 1; j >= 1; j--)
    			{
    				 trailPoints[j][0] = trailPoints[j - 1][0];
    				 trailPoints[j][1] = trailPoints[j - 1][1];
    			}
    			// The tail's position sets how much of the outline is solid: the left edge, then
    			// the bottom, the right edge and the top, so the solid line follows behind the
    			// trail.
    			if(trailPoints[(trailPoints.length - 1)][0] == barLeft)        //左边中间
    				 {
    					graphics.setColor(16737843);
    					graphics.fillRect(barLeft, barTop, 2, trailPoints[(trailPoints.length - 1)][1] - barTop);
    				 }
    			else if(trailPoints[(trailPoints.length - 1)][1] == barBottom + 1)      // 左下角
    					{
    						 graphics.setColor(16737843);
    						 graphics.fillRect(barLeft, barTop, 2, barBottom + 1 - barTop);
    						 graphics.fillRect(barLeft, barBottom + 1, trailPoints[(trailPoints.length - 1)][0] - barLeft, 2);
    					}
    			else if(trailPoints[(trailPoints.length - 1)][0] == barRight + 1)        //右下角
    					{
    						 graphics.setColor(16737843);
    						 graphics.fillRect(barLeft, barTop, 2, barBottom + 1 - barTop);
    						 graphics.fillRect(barLeft, barBottom + 1, barRight + 3 - barLeft, 2);
    						 graphics.fillRect(barRight + 1, trailPoints[(trailPoints.length - 1)][1], 2, barBottom + 1 - trailPoints[(trailPoints.length - 1)][1]);
    					}
    			else if(trailPoints[(trailPoints.length - 1)][1] == barTop)        //右上角
    					{
    						 graphics.setColor(16737843);
    						 graphics.fillRect(barLeft, barTop, 2, barBottom + 1 - barTop);
    						 graphics.fillRect(barLeft, barBottom + 1, barRight + 3 - barLeft, 2);
    						 graphics.fillRect(barRight + 1, barTop, 2, barBottom + 1 - barTop);
    						 graphics.fillRect(trailPoints[(trailPoints.length - 1)][0], barTop, barRight + 3 - trailPoints[(trailPoints.length - 1)][0], 2);
    					}
    			//光点拖尾, 颜色逐渐变化
    			for(int k = 0; k < trailPoints.length; k++)
    			{
    				// The colour rises toward the head: k = 0 adds 8 * 4864, and k = 15 adds 0.
    				// Integer division makes points share colours in pairs.
    				graphics.setColor(16737843 + (trailPoints.length - k) / 2 * 4864);
    				graphics.fillRect(trailPoints[k][0], trailPoints[k][1], 2, 2);
    			}
    			// While the head is in the first 18 pixels of the top edge, a white double frame
    			// flashes.
    			if(trailPoints[0][0] >= barLeft + 2 && trailPoints[0][0] <= barLeft + 20 && trailPoints[0][1] < barTop + 10)
    			{
    				graphics.setColor(16777215);
    				graphics.drawRect((screenWidth - bitmap.getWidth()) / 2 - 2, rowOffset - 2, bitmap.getWidth() + 1 + 2, bitmap.getHeight() + 1 + 2);
    				graphics.drawRect((screenWidth - bitmap.getWidth()) / 2 - 3, rowOffset - 3, bitmap.getWidth() + 5, bitmap.getHeight() + 5);
    			}
    			// Reaching this spot counts as a full lap, so the slide advances and the reveal
    			// starts again.
    			if(trailPoints[0][0] == barLeft + 2 && trailPoints[0][1] < barTop + 10)
    			{
    				 slideIndex = slideIndex == 3 ? 1 : slideIndex + 1;
    				 scrollOffset = 0;
    			}
    		}
    
    		graphics.setColor(16777215);
    		// A white strip behind the three indicators.
    		graphics.fillRect(barLeft + 2, barBottom - 10, 56, 10);
    
    		img = frames[3];
    		// The current indicator is red and carries frames[8]. The clip shows a 4x5 window, and
    		// offsetting frames[3] by i * 4 puts its cell i in that window.
    		for(int i = 0; i < 3; i++)
    		{
    			if(slideIndex - 1 == i) graphics.setColor(16711680);
    			else graphics.setColor(3355443);
    			graphics.fillRect(barLeft + i * 18 + 4, barBottom - 9, 17, 8);
    			if(slideIndex - 1 == i) graphics.drawImage(frames[8], barLeft + i * 18 + 10, barBottom - 9, 36);
    			graphics.setClip(barLeft + i * 18 + 10, barBottom - 7, 4, 5);
    			graphics.drawImage(img, barLeft + i * 18 + 10 - (i << 2), barBottom - 7, 20);
    			graphics.setClip(0, 0, screenWidth, screenHeight);
    		}
    		graphics.setColor(16777215);
    
    		graphics.drawRect((screenWidth - bitmap.getWidth()) / 2 - 1, rowOffset - 1, bitmap.getWidth() + 1, bitmap.getHeight() + 1);
    		graphics.drawRect((screenWidth - bitmap.getWidth()) / 2 - 4, rowOffset - 4, bitmap.getWidth() + 7, bitmap.getHeight() + 7);
    		// One arrow on each side of the picture, vertically centred on it.
    		drawBouncingArrow(graphics, (screenWidth - bitmap.getWidth()) / 2 - 20, (screenWidth + bitmap.getWidth()) / 2 + 20, rowOffset + bitmap.getHeight() / 2, 6, 10);
    
    		// The text starts 15 pixels below the picture, using the height of frames[4].
    		rowOffset = rowOffset + frames[4].getHeight() + 15;
    	}
    	else
    	{
    		// Short screens draw three 4x5 cells of frames[3] at the bottom centre; only the left
    		// one depends on slideIndex.
    		graphics.drawRegion(frames[3], 20, 0, 4, 5, 0, screenWidth >> 1, screenHeight - 25 - 2, 33);
    		graphics.drawRegion(frames[3], 8, 0, 4, 5, 0, (screenWidth >> 1) + 8, screenHeight - 25 - 2, 33);
    		graphics.drawRegion(frames[3], 4 * (slideIndex - 1), 0, 4, 5, 0, (screenWidth >> 1) - 8, screenHeight - 25 - 2, 33);
    
    		drawBouncingArrow(graphics, (screenWidth - 15) / 2 - 20, (screenWidth + 15) / 2 + 20, screenHeight - 25, 36, 40);
    	}
    	//绘制文字二维表数组
    	for(int i = 0; i < 3; i++)
    	{
    		// Three tagline rows, each 23 pixels apart.
    		drawOutlinedString(graphics, taglines[slideIndex - 1][i], screenWidth / 2, rowOffset, 17, 16777215, 26265);
    		rowOffset = rowOffset + 18 + 5;
    	}
    	// Back (-7) either destroys the MIDlet or returns to node 0, restarts the last sound and
    	// drops the images. Keys -6, -5 and 5 open the URL in the property "Tj<slideIndex>Url", so
    	// slide 2 uses "Tj2Url". The next keys wrap 3 to 1 and the previous keys wrap 1 to 3. On
    	// tall screens both reset the head to the top-left corner moving down and restart the
    	// reveal.
    	switch(pendingCommand)
    	{
    		default:
    	    	break;
    		case -7:            
    			if(exitOnBack){         
    	        	GameMidlet.instance.notifyDestroyed();
    	       	break;			     
    	        }   		     
    	        BranchPlayer.nextNode=0;     		      
    	        GameScreen.stopPlayback();          		     
    	        GameScreen.playSound(lastSoundId, lastSoundLoops);   		     
    	        GameCanvas2.gameActive = false;
    	        for(int i=0;i<frames.length;i++){            
    	        	frames[i]=null;           
    	        }          		
    	        break;
    	    case -6:
    			openUrl(GameMidlet.instance.getAppProperty(new StringBuffer().append("Tj").append(slideIndex).append("Url").toString()), exitOnBack);
    			break;  		
    	    case -5:          
    	    case Canvas.KEY_NUM5:          
    			openUrl(GameMidlet.instance.getAppProperty(new StringBuffer().append("Tj").append(slideIndex).append("Url").toString()), exitOnBack);        
    	        break;
    	    case Canvas.KEY_NUM6:
    		case Canvas.KEY_NUM8:
    		case -2:
    		case -4:
    			slideIndex = slideIndex == 3 ? 1 : slideIndex + 1;
    			if(screenHeight > 160)
    			{
    				trailPoints[0][0] = (screenWidth - bitmap.getWidth()) / 2 - 3;
    				trailPoints[0][1] = barTop;
    				trailDx = 0;
    				trailDy = 2;
    				scrollOffset = 0;
    			}
    			
    			break;
    		case Canvas.KEY_NUM2:
    		case Canvas.KEY_NUM4:
    		case -1:
    		case -3:
    			slideIndex = slideIndex == 1 ? 3 : slideIndex - 1;
    
    			if(screenHeight > 160)
    			{
    				trailPoints[0][0] = (screenWidth - bitmap.getWidth()) / 2 - 3;
    				trailPoints[0][1] = barTop;
    				trailDx = 0;
    				trailDy = 2;
    				scrollOffset = 0;
    			}
    			
    		break;
    	}
    	
    }
    
    /**
     * Draws frames[0] on the left and the same image rotated 180 degrees (transform 3) on the
     * right, both pushed outward by wobbleX. wobbleX swings between 0 and 5 by reversing
     * wobbleStep at each end.
     */
    private void drawBouncingArrow(Graphics graphics, int leftPositionX, int rightPositionX, int positionY, int leftAnchor, int rightAnchor) 
    {
    	graphics.drawImage(frames[0], leftPositionX - wobbleX, positionY, leftAnchor);
    	graphics.drawRegion(frames[0], 0, 0, frames[0].getWidth(), frames[0].getHeight(), 3, rightPositionX + wobbleX, positionY, rightAnchor);
    	wobbleX += wobbleStep;
    	if(wobbleX >= 5 || wobbleX <= 0) wobbleStep = -wobbleStep;
    }
    /**
     * Java runs this block after the field initializers above it, so its assignments are the final
     * starting values. It picks the size whose height is closest to 18 among SIZE_SMALL (8),
     * SIZE_MEDIUM (0) and SIZE_LARGE (16). Heights of 12, 16 and 20 give distances of 6, 2 and 2,
     * and the strict < keeps the earlier size, medium.
     */
    static
    {
    	int targetFontHeight = 18;
    	int[] fontHeightArray = new int[3];
    	fontHeightArray[0] = Font.getFont(0, 0, 8).getHeight();
    	fontHeightArray[1] = Font.getFont(0, 0, 0).getHeight();
    	fontHeightArray[2] = Font.getFont(0, 0, 16).getHeight();
    	int minDistance = 100;
    	int closestSizeIndex = -1;
    	for(int i = 0; i < 3; i++)
    	{
    		if(Math.abs(fontHeightArray[i] - targetFontHeight) < minDistance)
    		{
    			closestSizeIndex = i;
    			minDistance = Math.abs(fontHeightArray[i] - targetFontHeight);
    		}
    	}
    	font = Font.getFont(0, 0, closestSizeIndex == 0 ? 8 : (closestSizeIndex == 1 ? 0 : 16));
    	fontHeight = font.getHeight() + 2;
    	logoImage = null;
    	altLogoImage = null;
    	markImage = null;
    	initialized = true;
    	splashDone = false;
    	exiting = false;
    	menuState = 0;
    	instance = null;
    	dialog = null;
    	graphics = null;
    	backgroundImage = null;
    	pendingCommand = 268435455;
    	commandKeyLatch = 268435455;
    	scrollKey = 268435455;
    	scrollKeyLatch = 268435455;
    	unusedKeyLatch = 268435455;
    	// Height 320 gives 300; the labels are TOP-anchored at this y.
    	textBaselineY = screenHeight - 18 - 2;
    	musicOn = false;
    	vibrateOn = false;
    	hintShown = false;
    	tutorialDone = false;
    	gameActive = false;
    	purchaseOption = -1;		//defaultOption
    	pendingExit = false;
    	lastSoundId = -1;
    	lastSoundLoops = -1;
    	cellWidth = 10;             //显示单元格的宽度高度 和 列行数
    	cellHeight = 10;
    	// Height 240 gives a grid of 120 / 10 = 12 columns by 50 / 10 = 5 rows.
    	cellCols = (screenHeight < 320 ? 120 : 170)/cellWidth;
    	cellRows = (screenHeight < 320 ? 50  : 110)/cellHeight;
    	stageRewards = new int[][]{{1000, 500, 200}, {2000, 1000, 400}, {3000, 1500, 600}, {4000, 2000, 800}, {5000, 2500, 1000}, {6000, 3000, 1200}, {7000, 3500, 1400}, {8000, 4000, 1600}, {9000, 4500, 1800}};
    }
}
