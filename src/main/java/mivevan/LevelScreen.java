/*
 * Runs one level of a shooting puzzle on a 12 by 12 tile grid. startLevel resets the counters,
 * turns the grid's pieces into Sprite objects in pieces and fixes the shot budget; after that,
 * update advances a frame and the key handlers feed aim, fire and button input. update ticks
 * pieces and reflects moving shots off pieces, static tiles and the walls. It counts hit bottles
 * down in bottlesLeft and moves gameState from 7 to 10 on a clear, or to 9 when the last shot ends
 * with bottles left. Images, scratch rectangles, scores and counters are instance fields that
 * these methods share, and pieces and shots must already hold Vectors before startLevel runs.
 */
package mivevan;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen 
{
	/**
	 * Angle of the latest shot in degrees at the moment it was fired, equal to aimIndex times 4.
	 */
	private double launchAngle;
	/**
	 * Set by startLevel to 105 + canvas.offsetY/2 + 40, so 165 when offsetY is 40.
	 */
	int hintY;
	/**
	 * Wall side crossed by the tested shot in the wall pass: 1 top, 2 left, 3 bottom, 4 right, -1
	 * none. It is reset to -1 before each test.
	 */
	private int hitSide = -1;
	private int titleY;
	Image upDown1Image;
	/**
	 * Number of code-19 cells met so far in buildLevel's column-by-column scan. The count picks
	 * each cell's variant, which is why startLevel clears it before the grid is built.
	 */
	private int tile19Count;
	/**
	 * Pixel position taken from the code-16 cell: originX is one tile left of that cell's column
	 * and originY is its row top, both before boardLeft and the pivot offsets are added.
	 */
	int originX,originY;
	private int tile17Count;
	Image gunImage, bottleImage, legsImage, upDown2Image, bgPanelImage;
	/**
	 * While set, keyPressed and keyReleased return at once. update sets it during the 50-update
	 * delay after the last bottle; startLevel and both result loaders clear it.
	 */
	private boolean inputLocked;
	/**
	 * 32 when canvas.offsetY is 0, otherwise 0; startLevel sets it.
	 */
	int yOffset;
	/**
	 * Start point of the latest shot and its distance from the pivot (39 px), all computed in
	 * keyPressed when the fire key is pressed.
	 */
	private int shotX, shotY, shotDistance;
	Image downImage;
	/**
	 * Scratch rectangle shared by every collision test in update. Each piece, tile or wall test
	 * overwrites it, so its values hold only until the next test sets them.
	 */
	private int rectX, rectY, rectWidth, rectHeight;
	/**
	 * True when no fired shot is pending. Firing clears it, and update sets it again when it
	 * removes a finished shot, so only one shot is in flight at a time.
	 */
	boolean canShoot;
	/**
	 * endDelay counts updates since bottlesLeft reached 0. frameCount counts update calls and
	 * paces held keys to every third one. pendingAction holds upAction, downAction or 0.
	 */
	private int endDelay, frameCount, pendingAction;
	int shotPower;
	/**
	 * Second scratch rectangle, holding a type-20 piece's inset box during the piece-against-tile
	 * pass.
	 */
	private int boxX, boxY, boxHeight, boxWidth;
	GameCanvas canvas;
	/**
	 * Aim direction in steps of 4 degrees; firing uses aimIndex << 2, so 15 is 60 degrees and 82
	 * is 328 degrees. aimAt and the held keys keep it between 0 and 15 or between 80 and 89.
	 */
	int aimIndex;
	/**
	 * Set to 1 and 2 only when buildLevel meets a code-16 cell. Otherwise they keep their earlier
	 * values (0 on a new screen), and the direction keys then select no aim change.
	 */
	private int upAction,downAction;
	/**
	 * Counts reflections of shots off pieces, tiles and walls. It is reset when a shot is fired
	 * and when a level starts.
	 */
	int bounceCount;
	Image leftRightImage, bottleBlastImage, tileImage, bgImage;
	private Image levelBgImage, boardImage, overlayImage;
	Image bulletImage, burstImage;
	private Image menuPressedImage,menuImage,nextPressedImage,nextImage,resetPressedImage,resetImage,selectionImage,pixelImage;
	/**
	 * Both are 20, set in startLevel; every grid-to-pixel conversion in this class multiplies by
	 * them.
	 */
	int tileWidth,tileHeight;
	int comboCount;
	int boardLeft;
	int lastShot;
	/**
	 * Fixed at 12 by 12 in buildLevel; the collision passes scan exactly this many rows and
	 * columns of levelGrid.
	 */
	int boardRows,boardCols;
	int hintCount;
	int levelNumber;
	private int overlayY,scoreY;
	/**
	 * Width of the normal menu image, or 40 if loading it throws; the result screens space their
	 * buttons by it.
	 */
	int buttonWidth;
	private int hudSpacing,highScoreY;
	int buttonY;
	/**
	 * 7 is gameplay. 9 is the result screen after shots run out with bottles left, and 10 follows
	 * clearing every bottle. 11 is held only while startLevel runs.
	 */
	int gameState;
	/**
	 * Index of the focused result button: 0 menu, 1 reset, 2 next. keyPressed and keyReleased act
	 * on it in states 9 and 10.
	 */
	int selectedButton;
	/**
	 * Highest index left and right may reach on a result screen. The paint methods set it to 1 or
	 * 2, and keyReleased wraps selectedButton with it.
	 */
	private int maxButtonIndex;
	/**
	 * Kept from call to call, and defaulted to 5 by startLevel when it is 0 or negative.
	 */
	int moveLimit;
	/**
	 * Raised by 10 for each removed bottle and by 100 for each unused bullet in finishLevel; the
	 * screens show it multiplied by 10.
	 */
	int levelScore;
	/**
	 * 0 to 3, from computeStars; paintFinal draws its buttons only when it is below 2.
	 */
	private int starRating;
	/**
	 * Set by a fire-key press on a result screen and cleared by any key release, so a button is
	 * drawn pressed only while the key is down.
	 */
	boolean menuPressed,nextPressed,resetPressed;
	/**
	 * Set from canvas.hasPointer in startLevel; while true, the result screens draw a selection
	 * frame for key navigation.
	 */
	boolean noPointer;
	/**
	 * Grid indexed [row][column] of cell codes. buildLevel zeroes every cell it turns into a
	 * piece, so what remains are the static tiles that update tests shots against. clearPieces
	 * nulls it.
	 */
	public byte[][] levelGrid = null;
	/**
	 * True while a direction key is held in gameplay; update then steps the aim every third frame.
	 */
	boolean pendingInput;
	boolean fireHeld, touchSelect;
	int visibleColumns, scrollX, adjust;
	/**
	 * Bottles (codes 12 to 15) still to be hit; the level ends when this reaches 0.
	 */
	private int bottlesLeft;
	private double shotAngle;
	LevelData levelData;
	private double rawAngle;
	/**
	 * Shots remaining. startLevel sets it per level, each shot lowers it by one without going
	 * below 0, and finishLevel pays 100 per bullet left.
	 */
	int bullets;
	/**
	 * Shots fired since the level started; computeStars compares it with bullets.
	 */
	private int shotsFired;
	int pullLimit;
	/**
	 * Sprites built from the grid by buildLevel. update ticks them and removes bottles once their
	 * hit animation is done.
	 */
	Vector pieces;
	/**
	 * Fired shots, added by keyPressed and removed by update once done. Only the shot at index 0
	 * is tested against pieces and walls.
	 */
	Vector shots;
	/**
	 * Number of bottles built by buildLevel, counted up from 0 alongside bottlesLeft.
	 */
	private int loadedCount;

	/**
	 * This constructor sets only canvas, so pieces and shots are still null here; startLevel reads
	 * their sizes through clearPieces, so both must hold a Vector before it is called.
	 */
	public LevelScreen(GameCanvas canvas)
	{
		this.canvas=canvas;
	}

	/**
	 * Resets the per-level counters, rebuilds pieces from the level's grid, sets the shot budget
	 * and screen layout, and leaves gameState at 7. keyReleased calls it with the same number to
	 * restart and with levelNumber + 1 to advance.
	 */
	public final void startLevel(int level)
	{
		tile19Count=bounceCount=0;
		System.out.println("diffy y init"+canvas.offsetY);
		// yOffset depends only on whether the canvas reports a vertical offset: 0 gives 32, any
		// other value gives 0.
		if(canvas.offsetY==0)
		{
			yOffset=32;
		}else{
			yOffset=0;
		}
		tile17Count=0;
		inputLocked=false;
		aimIndex=0;
		endDelay=0;
		frameCount=0;
		canShoot=true;
		shotsFired=0;
		starRating =0;
		pendingAction=0;
		
		gameState=11;
		// A positive moveLimit survives a restart; only 0 or a negative value is replaced with 5.
		if(moveLimit<=0)
		moveLimit=5;
		levelScore=0;
		starRating=0;
		levelNumber=level;
		//------------------------------
		comboCount = 0;
		hintCount = 0;
		// Both start at 2 (next); a result screen later lowers them when it loads or paints.
		selectedButton = 2;
		maxButtonIndex = 2;
		// Tile size must be set before buildLevel, whose code-16 case converts the shooter's cell
		// to pixels with it.
		tileWidth = 20;
		tileHeight =20;
		pullLimit = 62;
		boardLeft = 53;

		//------------------------------
		lastShot = 0;
		//------------------------------
		menuPressed = false;
		nextPressed = false;
		resetPressed = false;
		//------------------------------
		noPointer = !canvas.hasPointer;
		//------------------------------
		//Loading Images
		releaseImages();
		// releaseImages has just cleared the button and overlay images. Both result loaders load
		// an image only when its field is null, so whichever of loadButtonImages or finishLevel
		// runs first in this level decides which overlay is shown.
		bottlesLeft =0;
		loadedCount = 0;
		// Besides emptying both vectors, clearPieces nulls levelGrid; buildLevel then fetches a
		// fresh grid for this level.
		clearPieces();
		// buildLevel counts bottlesLeft up from zero, which is why bottlesLeft and loadedCount are
		// cleared just above.
		buildLevel(levelNumber);
		
		// The shot budget for each level. Every level from 1 to 30 gets a value; any other number
		// keeps the bullets left from the previous level.
		if(levelNumber==1||levelNumber==2||levelNumber==3||levelNumber==4||levelNumber==5||levelNumber==6||levelNumber==14||levelNumber==15||levelNumber==16)
		{
			bullets=3;
		}
			
		else if(levelNumber==7||levelNumber==8||levelNumber==22||levelNumber==24)
		{
			bullets=8;
		}
			
		else if(levelNumber==9||levelNumber==18)
		{
			bullets=10;
		}
			
		else if(levelNumber==10||levelNumber==11||levelNumber==12||levelNumber==13||levelNumber==19||levelNumber==20||levelNumber==21||levelNumber==23||levelNumber==30)
		{
			bullets=5;
		}
			
		else if(levelNumber==17||levelNumber==25||levelNumber==26||levelNumber==27||levelNumber==28)
		{
			bullets=6;
		}
		else if(levelNumber==29)
		{
			bullets=7;
		}
		// shotsFired is 0 here, so with bullets at 0 or more the rating starts at 3 stars.
		computeStars();
		//------------------------------
		//Background images
		try
		{
			// A load failure is swallowed and leaves bgImage null.
			bgImage = Image.createImage("/bg.jpg");
		}catch(Exception e){}
		//------------------
		try
		{
			// releaseImages nulled levelBgImage above, so this load runs on every start; odd and
			// even levels load the same resource.
			if(levelBgImage==null)
			{
				if(levelNumber%2 == 1)
				{
					levelBgImage = Image.createImage("/bg.jpg");
				}	
				else
				{
					levelBgImage = Image.createImage("/bg.jpg");
				}
				
			}	
		}catch(Exception e){}
		//------------------------------
		//Overlay positions
		overlayY = 95 + canvas.offsetY/2;
		//------------
		scoreY = overlayY + 10;
		// Worked layout with canvas.offsetY 40: overlayY is 115, scoreY 125 and buttonY 165, while
		// titleY is 120 and highScoreY is the text line height plus 118.
		buttonY = scoreY + 40;
		//------------
		titleY = 140 + canvas.offsetY/2 - 40;
		//---------------------------
		highScoreY = titleY + TextRenderer.lineHeight - 2;
		// All these positions move down by half the canvas offset, so the result screen stays
		// centred on taller canvases.
		hintY = 105 + canvas.offsetY/2 + 40;
		hudSpacing = 9;
		//------------------------------
		gameState=7;
		//------------------------------
		System.out.println("init End");
		new Sprite(canvas);
    }//end startLevel()
	
	/**
	 * Prepares the result screen after a loss. It loads each image only when its field is null,
	 * uses /gameover.png as the overlay, and focuses next below level 30 or reset at level 30.
	 * update calls it when moving to state 9 and then overrides the focus with reset.
	 */
	private void loadButtonImages()
	{
		inputLocked=false;
		try
		{
			if(boardImage==null)
			boardImage = Image.createImage("/board.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(menuPressedImage==null)
			menuPressedImage = Image.createImage("/btn_menu_click.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(menuImage==null)
			{
				menuImage = Image.createImage("/btn_menu_nor.png");
				// buttonWidth is taken only when the image was loaded here. If menuImage was
				// already loaded, the earlier width stays, and a load failure sets 40 in the
				// catch.
				buttonWidth = menuImage.getWidth();
			}	
		}
		catch(Exception e){buttonWidth=40;};
		//------------------
		try
		{
			if(resetPressedImage==null)
			resetPressedImage = Image.createImage("/btn_reset_click.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(resetImage==null)
			resetImage = Image.createImage("/btn_reset_nor.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(selectionImage==null)
			selectionImage = Image.createImage("/selction.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(pixelImage==null)
			pixelImage = Image.createImage("/pixel.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(overlayImage==null)
			{
				overlayImage = Image.createImage("/gameover.png");
			}
		}
		catch(Exception e){};
		//---------------------------------------------------------------------------------------
		try
		{
			if(nextPressedImage==null)
			nextPressedImage = Image.createImage("/btn_next_click.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(nextImage==null)
			nextImage = Image.createImage("/btn_next_nor.png");
		}
		catch(Exception e){};
		//------------------
		if(levelNumber < 30)
		selectedButton = 2;
		else
		selectedButton = 1;
	}
	
	/**
	 * Loads the same result images as loadButtonImages but with /lvl_comp.png as the overlay. It
	 * then adds the unused-bullet bonus and stores a new high score. update calls it once, when
	 * the level is cleared while gameState is still 7.
	 */
	private void finishLevel()
	{
		inputLocked=false;
		//------------------
		try
		{
			if(boardImage==null)
			boardImage = Image.createImage("/board.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(menuPressedImage==null)
			menuPressedImage = Image.createImage("/btn_menu_click.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(menuImage==null)
			{
				menuImage = Image.createImage("/btn_menu_nor.png");
				buttonWidth = menuImage.getWidth();
			}	
		}
		catch(Exception e){buttonWidth=40;};
		//------------------
		try
		{
			if(resetPressedImage==null)
			resetPressedImage = Image.createImage("/btn_reset_click.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(resetImage==null)
			resetImage = Image.createImage("/btn_reset_nor.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(selectionImage==null)
			selectionImage = Image.createImage("/selction.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(pixelImage==null)
			pixelImage = Image.createImage("/pixel.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(overlayImage==null)
			{
				overlayImage = Image.createImage("/lvl_comp.png");
			}
		}
		catch(Exception e){};
		//---------------------------------------------------------------------------------------
		try
		{
			if(nextPressedImage==null)
			nextPressedImage = Image.createImage("/btn_next_click.png");
		}
		catch(Exception e){};
		//------------------
		try
		{
			if(nextImage==null)
			nextImage = Image.createImage("/btn_next_nor.png");
		}
		catch(Exception e){};
		//------------------
		if(levelNumber < 30)
		selectedButton = 2;
		else
		selectedButton = 1;
		//-------------------
		if(bullets != 0)
		{
			// Unused shots become a bonus. With par 5 and two shots fired, bullets is 3 and adds
			// 300.
			levelScore += 100*bullets;
		}
		// highScores is indexed from 0, so level 1 uses slot 0. The stored score is replaced, and
		// the records saved, only when it is strictly beaten.
		if(canvas.records.highScores[levelNumber - 1] < levelScore)
		{
			canvas.records.highScores[levelNumber - 1] = levelScore;
			canvas.records.save(true);
		}
		
	}
	//--------------------------------------------------------------------------------------
	private void releaseImages()
	{
		// Drops the 12 background, overlay and button images; the gun, bottle, tile and bullet
		// images are not touched here. System.gc only requests a collection.
		bgImage = null;
		levelBgImage = null;
		boardImage = null;
		overlayImage = null;
		menuPressedImage = null;
		menuImage = null;
		resetPressedImage = null;
		resetImage = null;
		selectionImage = null;
		pixelImage = null;
		nextPressedImage = null;
		nextImage = null;
	
	
		System.gc();
	}
	
	
	/**
	 * Tears the level down before control returns to the canvas. clearPieces runs first because it
	 * walks pieces and shots, which are nulled afterwards. levelData is dropped too, so buildLevel
	 * creates a new one the next time it runs.
	 */
	private void unloadLevel()
	{
		System.out.println(" unload ho gya h ");
		clearPieces();
		
		tileImage = null;
		bgImage = null;
		levelBgImage = null;
		bulletImage = null;
		releaseImages();
		levelData = null;
		pieces = null;
		shots = null;
		System.gc();
    }
    
	/**
	 * Empties both vectors from the end and nulls levelGrid. removeElement drops one element per
	 * pass even when a sprite appears twice, so both loops end. pieces and shots must not be null.
	 */
	private void clearPieces()
	{
		System.out.println(" unload vector ho gya h ");
		levelGrid=null;
		while(pieces.size() > 0)
		{
			Sprite s = (Sprite) pieces.lastElement();
			pieces.removeElement(s);
		}
		while(shots.size() > 0)
		{
			Sprite s = (Sprite) shots.lastElement();
			shots.removeElement(s);
		}
		System.gc();
	}
	
	/**
	 * Turns the level grid into sprites. The outer loop runs over columns, so tile17Count and
	 * tile19Count number cells top to bottom within each column, columns left to right. Every
	 * converted cell is set to 0, which leaves only static tiles for the collision passes in
	 * update. A null grid gives no pieces and bottlesLeft 0.
	 */
	private void buildLevel(int i)
	{
		
		boardRows = 12;
		boardCols = 12;
		boardLeft = 53;
		//------------------------------
		if(levelData == null)
		{
			levelData = new LevelData();
		}
		levelGrid = LevelData.getLevel(i);
		//------------------------------
		//Building board
		if(levelGrid== null){return;}
		
		// Rows run top to bottom inside each column, so when a bottle at row ri is reached, the
		// cell at ri+1 has not been visited yet and still holds its original code. Zeroing
		// converted cells never hides a bottle's support.
		for(int ci=0;ci<boardCols;ci++)
		{
			for(int ri=0;ri<boardRows;ri++)
			{
             
				// Codes other than 0 and 12 to 20 have no case and stay in levelGrid. update later
				// treats every non-zero cell as a tile, but lets shots pass through codes 22 to
				// 25.
				switch(levelGrid[ri][ci])
				{
					case 12:
						System.out.println(" load level 1 "+levelGrid[ri][ci]);
						// The negative variant passed to reset comes from the code below. A 17 or
						// 18 gives -1 or -2 by the new sprite's mode, a 19 gives -3 or -4 by
						// level, a 20 gives -7, and anything else, empty included, gives -10.
						Sprite s=new Sprite(canvas);
						// The cell below a bottle picks its variant. Bottle codes 12 to 15 in the last
						// row read one row past the 12 scanned.
						switch(levelGrid[ri+1][ci])
						{
							case 17:
							// mode is read on a freshly built sprite, so the choice between -1 and
							// -2 rests on the value the Sprite constructor gives it.
							if(s.mode==-1)
									{
										
										s.reset(levelGrid[ri][ci],ci,ri,-1);
										pieces.addElement(s);
									}
								else{
										s.reset(levelGrid[ri][ci],ci,ri,-2);
										pieces.addElement(s);
									}
									break;
							case 18:
							if(s.mode==-1)
									{
										s.reset(levelGrid[ri][ci],ci,ri,-1);
										pieces.addElement(s);
									}
								else{
										s.reset(levelGrid[ri][ci],ci,ri,-2);
										pieces.addElement(s);
									}
									break;
							case 19:
									// For code 12 on a 19 cell, level 16 uses -3 and every other
									// level uses -4.
									switch(i)
									{
										case 16:
										s.reset(levelGrid[ri][ci],ci,ri,-3);
										break;
										default:
										s.reset(levelGrid[ri][ci],ci,ri,-4);
									}
									pieces.addElement(s);
									break;
							case 20:
								s.reset(levelGrid[ri][ci],ci,ri,-7);
								pieces.addElement(s);
								break;
								
							default:
								s.reset(levelGrid[ri][ci],ci,ri,-10);
								pieces.addElement(s);
								break;
						}
						// Only bottle codes add to bottlesLeft and loadedCount; the shooter and
						// tile pieces do not, so update's end check counts bottles alone.
						loadedCount++;
						bottlesLeft++;
						levelGrid[ri][ci] = 0;
					break;	
					//-----------------------------------------
					case 13:
						System.out.println(" load level 1 "+levelGrid[ri][ci]);
						 s=new Sprite(canvas);
						switch(levelGrid[ri+1][ci])
						{
							case 17:
								if(s.mode==-1)
								{
									s.reset(levelGrid[ri][ci],ci,ri,-1);
								}
								else
								{
									s.reset(levelGrid[ri][ci],ci,ri,-2);
								}
								pieces.addElement(s);
								break;
							case 18:
								if(s.mode==-1)
								{
									s.reset(levelGrid[ri][ci],ci,ri,-1);
								}
								else
								{
									s.reset(levelGrid[ri][ci],ci,ri,-2);
								}
								pieces.addElement(s);
								break;
							case 19:
								// For code 13 on a 19 cell, the -3 variant belongs to level 30
								// instead; every other level gets -4.
								if(i==30)
								{
									s.reset(levelGrid[ri][ci],ci,ri,-3);
								}
								else
								{
									s.reset(levelGrid[ri][ci],ci,ri,-4);
								}
								pieces.addElement(s);
								break;
								case 20:
								s.reset(levelGrid[ri][ci],ci,ri,-7);
								pieces.addElement(s);
								break;
							default:
								s.reset(levelGrid[ri][ci],ci,ri,-10);
								pieces.addElement(s);
								break;
						}
						bottlesLeft++;
						loadedCount++;
						levelGrid[ri][ci] = 0;
					break;	
					//-----------------------------------------
					
					case 14:
						System.out.println(" load level 1 "+levelGrid[ri][ci]);
						 s=new Sprite(canvas);
						switch(levelGrid[ri+1][ci])
						{
							case 17:
							if(s.mode==-1)
							{
								s.reset(levelGrid[ri][ci],ci,ri,-1);
								
							}
							else{
								s.reset(levelGrid[ri][ci],ci,ri,-2);
								
							}
							pieces.addElement(s);
							break;
							case 18:
							if(s.mode==-1)
							{
								
								s.reset(levelGrid[ri][ci],ci,ri,-1);
							}
							else{
								s.reset(levelGrid[ri][ci],ci,ri,-2);
								
							}
							pieces.addElement(s);

							break;
							case 19:
							// Code 14 on a 19 cell: level 30 gives -3, while level 16 and all
							// other levels give -4.
							switch(i)
								{
									case 16:
									s.reset(levelGrid[ri][ci],ci,ri,-4);
									break;
									case 30:
									s.reset(levelGrid[ri][ci],ci,ri,-3);
									break;
									default:
									s.reset(levelGrid[ri][ci],ci,ri,-4);
								}
									pieces.addElement(s);
									
									break;
								case 20:
								s.reset(levelGrid[ri][ci],ci,ri,-7);
								pieces.addElement(s);
								break;
							default:
								s.reset(levelGrid[ri][ci],ci,ri,-10);
								pieces.addElement(s);
								break;
						}
						bottlesLeft++;
						loadedCount++;
						
						levelGrid[ri][ci] = 0;
					break;
					//-----------------------------------------
					
					case 15:
					System.out.println(" load level 1 "+levelGrid[ri][ci]);
					 s=new Sprite(canvas);
					switch(levelGrid[ri+1][ci])
					{
						case 17:
						if(s.mode==-1)
							{
								s.reset(levelGrid[ri][ci],ci,ri,-1);
							}
								else
							{
									s.reset(levelGrid[ri][ci],ci,ri,-2);
							}
							pieces.addElement(s);
							break;
						case 18:
						if(s.mode==-1)
							{
								s.reset(levelGrid[ri][ci],ci,ri,-1);
							}
								else
							{
									s.reset(levelGrid[ri][ci],ci,ri,-2);
							}
							pieces.addElement(s);
							break;
						case 19:
								// Code 15 on a 19 cell follows the new sprite's own mode: -3 when
								// that mode is already -3, otherwise -4.
								if(s.mode==-3)
							{
								s.reset(levelGrid[ri][ci],ci,ri,-3);
							}
								else
							{
									s.reset(levelGrid[ri][ci],ci,ri,-4);
							}
							pieces.addElement(s);
							break;
						case 20:
								s.reset(levelGrid[ri][ci],ci,ri,-7);
								pieces.addElement(s);
								break;
						default:
								s.reset(levelGrid[ri][ci],ci,ri,-10);
								pieces.addElement(s);
								break;
					}
					bottlesLeft++;
					loadedCount++;
					levelGrid[ri][ci] = 0;
					break;

					//--------------------------------------------------------------------------------------------
					case 16:
					// Code 16 is the shooter. Example: the cell at column 3, row 9 gives originX
					// 40 and originY 180, so keyPressed's pivot lands at 123, 212 on screen.
					s=new Sprite(canvas);
					originX = ci * tileWidth - tileWidth;
					originY = ri * tileHeight;
					s.reset(levelGrid[ri][ci],ci,ri,-1);
					upAction = 1;
					downAction = 2;
					aimIndex = 0;
					pieces.addElement(s);
					levelGrid[ri][ci] = 0;
					break;
					
					case 17:
					s=new Sprite(canvas);
					// The first three code-17 cells in scan order become -1, -2 and -1, except
					// that the first is -2 on level 20. From the fourth on the inner switch has no
					// case, so the sprite is not added, but the cell is still cleared below.
					tile17Count++;
					switch(tile17Count)
						{
							case 1:
								if(i==20)
								{
									s.reset(levelGrid[ri][ci],ci,ri,-2);
								}	
								else
								{
									s.reset(levelGrid[ri][ci],ci,ri,-1);
								}
									pieces.addElement(s);
									break;
							 case 2:
									s.reset(levelGrid[ri][ci],ci,ri,-2);
									pieces.addElement(s);
									break;
							case 3:
									s.reset(levelGrid[ri][ci],ci,ri,-1);
									pieces.addElement(s);
									break;
						}
					levelGrid[ri][ci] = 0;
					break;
						 //--------
					case 18:
						// Code 18 always becomes a -1 piece, with no level or count rule.
						s=new Sprite(canvas);
						s.reset(levelGrid[ri][ci],ci,ri,-1);
						pieces.addElement(s);
						levelGrid[ri][ci] = 0;
						break;
					 //---------
					case 19:
					 s=new Sprite(canvas);
					// Code-19 cells: the first is -3 on levels 9, 10, 11 and 28 and -4 elsewhere,
					// the second is -3 on every level, and the third is -4. Any further ones are
					// built but not added to pieces.
					tile19Count++;
					switch(tile19Count)
					{
						case 1:
						switch(i)
						{
							case 9:
							case 10:
							case 11:
							case 28:
							s.reset(levelGrid[ri][ci],ci,ri,-3);
							pieces.addElement(s);
							break;
							default:
							s.reset(levelGrid[ri][ci],ci,ri,-4);
							pieces.addElement(s);
							break;
						}
						break;
						case 2:
							switch(i)
							{
								case 10:
								s.reset(levelGrid[ri][ci],ci,ri,-3);
								pieces.addElement(s);
								break;
								default:
								s.reset(levelGrid[ri][ci],ci,ri,-3);
								pieces.addElement(s);
								break;
							}
							
						break;
						case 3:
							s.reset(levelGrid[ri][ci],ci,ri,-4);
							pieces.addElement(s);
							break;
					}
					levelGrid[ri][ci] = 0;
					break;			
					//-------------------
					case 20:
					// Code 20 always becomes a -1 piece; update later gives type-20 pieces their
					// armed and tracking behaviour.
					s=new Sprite(canvas);
					s.reset(levelGrid[ri][ci],ci,ri,-1);
					pieces.addElement(s);
					levelGrid[ri][ci] = 0;
					
					
				}//end switch
			}//end for
		}//end for 
	}//end buildlevel
	
    /**
     * Draws the dimmed background, board, overlay and both scores. Only when starRating is below 2
     * does it add the menu and reset buttons and set maxButtonIndex to 1, the value keyReleased
     * then wraps with; otherwise no buttons are drawn.
     */
    public final void paintFinal(Graphics g)
    {
		try{
			// pixelImage is stamped every 10 px, and the +1 covers any remainder: a 240 by 320
			// screen takes 25 by 33 stamps, reaching 250 by 330. A null image makes drawImage
			// throw, and the catch then skips the whole fill.
			for(int i=0;i<(canvas.screenWidth/10)+1;i++)
			{
				for(int j=0;j<(canvas.screenHeight/10)+1;j++)
				{
					g.drawImage(pixelImage,i*10,j*10, Graphics.TOP | Graphics.LEFT);
				}
			}
		}catch(Exception ex){}
		
		try{	
			// The board is centred and raised by half a tile, 10 px.
			g.drawImage(boardImage,canvas.screenWidth/2,(canvas.screenHeight/2)-tileHeight/2,Graphics.HCENTER | Graphics.VCENTER); }catch(Exception ex){}
			//-------------------------
			
		
		try{	
			// Because of the BOTTOM anchor, overlayY marks the overlay's bottom edge, not its top.
			g.drawImage(overlayImage,canvas.screenWidth/2,overlayY,Graphics.BOTTOM | Graphics.HCENTER);
			}
			catch(Exception ex)
			{ex.printStackTrace();}
		 //HUD
		
		 TextRenderer.drawText(g,"HIGH SCORE: "+(canvas.records.highScores[levelNumber-1])*10, (canvas.screenWidth/2),highScoreY, Graphics.HCENTER | Graphics.TOP, TextRenderer.lineHeight, TextRenderer.font);
		 TextRenderer.drawText(g,"HIGH SCORE: "+(canvas.records.highScores[levelNumber-1])*10, (canvas.screenWidth/2),highScoreY, Graphics.HCENTER | Graphics.TOP, TextRenderer.lineHeight, TextRenderer.font);
		 
		 // LEVEL SCORE sits one line height plus 6 px below HIGH SCORE. Both values are multiplied
		 // by 10 for display, so a levelScore of 30 shows as 300.
		 TextRenderer.drawText(g,"LEVEL SCORE: "+levelScore*10, (canvas.screenWidth/2),highScoreY + TextRenderer.lineHeight + 6 , Graphics.HCENTER | Graphics.TOP, TextRenderer.lineHeight, TextRenderer.font);
		 TextRenderer.drawText(g,"LEVEL SCORE: "+levelScore*10, (canvas.screenWidth/2),highScoreY + TextRenderer.lineHeight + 6 , Graphics.HCENTER | Graphics.TOP, TextRenderer.lineHeight, TextRenderer.font);
		
		 if(starRating<2)
		 {
			// Menu and reset are centred one buttonWidth left and right of the middle; with a 240
			// px screen and buttonWidth 40 they sit at x 80 and 160.
			maxButtonIndex = 1;
			try
			{
				if(menuPressed)
					g.drawImage(menuPressedImage,canvas.screenWidth/2-(buttonWidth),buttonY, Graphics.HCENTER | Graphics.TOP);
				else
					g.drawImage(menuImage,canvas.screenWidth/2 - (buttonWidth),buttonY, Graphics.HCENTER | Graphics.TOP);
			}
			catch(Exception e){}
			
			try
			{
				if(resetPressed)
					g.drawImage(resetPressedImage,canvas.screenWidth/2 + (buttonWidth), buttonY , Graphics.HCENTER | Graphics.TOP);
				else
					g.drawImage(resetImage,canvas.screenWidth/2 + (buttonWidth), buttonY, Graphics.HCENTER | Graphics.TOP);
			}
			catch(Exception e){}
			
			try
			{
				// The selection frame is drawn only when noPointer is set, that is, when the canvas
				// has no pointer. It is centred on the pressed menu image's height.
				if(noPointer)
				{
					if(selectedButton == 0)
					{
						g.drawImage(selectionImage,canvas.screenWidth/2 - (buttonWidth),buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
					}
					else if(selectedButton == 1)
					{
						g.drawImage(selectionImage,canvas.screenWidth/2 + (buttonWidth),buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
					}
				}
				
			}
			catch(Exception e){}
		}
		
		
    }
	
	/**
	 * Aims from a screen position. A point counts only if x is above 0 and y lies between 30 and
	 * 265, which is 1.5 and 13.25 tiles. A point below 265 snaps to index 82. The pivot is the
	 * shot's, in screen space: originX + boardLeft + 30, originY + 32.
	 */
	final void aimAt(int x, int y)
    {
		if(x > 0 && y < (tileHeight*13+ tileHeight/4) && y > tileHeight+tileHeight/2)
		{
			// An index already outside 0 to 89 is left as it is, and no new aim is taken.
			if(aimIndex < 0 || aimIndex > 89)
			{
				return;
			}
			// The angle from the pivot to the point is divided into 4-degree steps; for example,
			// 48 degrees gives index 12.
			aimIndex = canvas.angleBetween(originX+ boardLeft+ tileWidth+ tileHeight/2, originY + tileHeight + tileHeight/2 + 2, x, y)/4;
			// Indexes 16 to 79 (64 to 319 degrees) clamp to 15, so aiming into that arc holds the
			// 60-degree limit; 80 to 89 are kept.
			if(aimIndex > 15 && aimIndex < 80)
			{
				aimIndex = 15;
			}
			// 81 is never kept and becomes 82, the same substitution update makes when stepping
			// the aim down.
			if(aimIndex == 81)
			aimIndex = 82;
			
		}
		else if(y > 265)
		{
			aimIndex = 82;
		}
    }//end aimAt()
	
    /**
     * Draws the same background, board, overlay and scores as paintFinal, then the buttons. Below
     * level 30 it draws menu, reset and next with maxButtonIndex 2; at level 30 or above, menu and
     * reset with maxButtonIndex 1. Until this has been painted, keyReleased wraps with the 2 set
     * in startLevel.
     */
    public final void paintResult(Graphics g)
    {
    	try{
			for(int i=0;i<(canvas.screenWidth/10)+1;i++)
			{
				for(int j=0;j<(canvas.screenHeight/10)+1;j++)
				{
					g.drawImage(pixelImage,i*10,j*10, Graphics.TOP | Graphics.LEFT);
				}
			}
		}catch(Exception ex){}
		
		try{	
			g.drawImage(boardImage,canvas.screenWidth/2,(canvas.screenHeight/2)-tileHeight/2,Graphics.HCENTER | Graphics.VCENTER); }catch(Exception ex){}
			//-------------------------
			
		
		try{	
			g.drawImage(overlayImage,canvas.screenWidth/2,overlayY,Graphics.BOTTOM | Graphics.HCENTER);
			}
			catch(Exception ex)
			{ex.printStackTrace();}
		 //HUD
		
		 TextRenderer.drawText(g,"HIGH SCORE: "+(canvas.records.highScores[levelNumber-1])*10, (canvas.screenWidth/2),highScoreY, Graphics.HCENTER | Graphics.TOP, TextRenderer.lineHeight, TextRenderer.font);
		 TextRenderer.drawText(g,"HIGH SCORE: "+(canvas.records.highScores[levelNumber-1])*10, (canvas.screenWidth/2),highScoreY, Graphics.HCENTER | Graphics.TOP, TextRenderer.lineHeight, TextRenderer.font);
		 
		 TextRenderer.drawText(g,"LEVEL SCORE: "+levelScore*10, (canvas.screenWidth/2),highScoreY + TextRenderer.lineHeight + 6 , Graphics.HCENTER | Graphics.TOP, TextRenderer.lineHeight, TextRenderer.font);
		 TextRenderer.drawText(g,"LEVEL SCORE: "+levelScore*10, (canvas.screenWidth/2),highScoreY + TextRenderer.lineHeight + 6 , Graphics.HCENTER | Graphics.TOP, TextRenderer.lineHeight, TextRenderer.font);
		
		 if(levelNumber < 30)
		 {
			// Three buttons spaced 1.5 buttonWidth apart: with a 240 px screen and buttonWidth 40
			// they are centred at x 60, 120 and 180, and the selection frame follows the same x
			// values.
			maxButtonIndex = 2;
			try
			{
				if(menuPressed)
					g.drawImage(menuPressedImage,canvas.screenWidth/2-(buttonWidth*3/2),buttonY, Graphics.HCENTER | Graphics.TOP);
				else
					g.drawImage(menuImage,canvas.screenWidth/2 - (buttonWidth*3/2),buttonY, Graphics.HCENTER | Graphics.TOP);
			}
			catch(Exception e){}
			
			try
			{
				if(resetPressed)
					g.drawImage(resetPressedImage,canvas.screenWidth/2, buttonY , Graphics.HCENTER | Graphics.TOP);
				else
					g.drawImage(resetImage,canvas.screenWidth/2, buttonY, Graphics.HCENTER | Graphics.TOP);
			}
			catch(Exception e){}
			
			try
			{
				if(nextPressed)
					g.drawImage(nextPressedImage,canvas.screenWidth/2 + (buttonWidth*3/2), buttonY , Graphics.HCENTER | Graphics.TOP);
				else
					g.drawImage(nextImage,canvas.screenWidth/2 + (buttonWidth*3/2), buttonY, Graphics.HCENTER | Graphics.TOP);
			}
			catch(Exception e){}
			
			try
			{
				if(noPointer)
				{
					if(selectedButton == 0)
					{
						g.drawImage(selectionImage,canvas.screenWidth/2 - (buttonWidth*3/2),buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
					}
					else if(selectedButton == 1)
					{
						g.drawImage(selectionImage,canvas.screenWidth/2,buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
					}
					else if(selectedButton == 2)
					{
						g.drawImage(selectionImage,canvas.screenWidth/2 + (buttonWidth*3/2),buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
					}
				}
			}
			catch(Exception e){}
		}
		else
		{
			// Without a next button, menu and reset move out to one buttonWidth from the middle,
			// at x 80 and 160 for the same sizes.
			maxButtonIndex = 1;
			try
			{
				if(menuPressed)
					g.drawImage(menuPressedImage,canvas.screenWidth/2-(buttonWidth),buttonY, Graphics.HCENTER | Graphics.TOP);
				else
					g.drawImage(menuImage,canvas.screenWidth/2 - (buttonWidth),buttonY, Graphics.HCENTER | Graphics.TOP);
			}
			catch(Exception e){}
			
			try
			{
				if(resetPressed)
					g.drawImage(resetPressedImage,canvas.screenWidth/2 + (buttonWidth), buttonY , Graphics.HCENTER | Graphics.TOP);
				else
					g.drawImage(resetImage,canvas.screenWidth/2 + (buttonWidth), buttonY, Graphics.HCENTER | Graphics.TOP);
			}
			catch(Exception e){}
			
			try
			{
				if(noPointer)
				{
					if(selectedButton == 0)
					{
						g.drawImage(selectionImage,canvas.screenWidth/2 - (buttonWidth),buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
					}
					else if(selectedButton == 1)
					{
						g.drawImage(selectionImage,canvas.screenWidth/2 + (buttonWidth),buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight())/2, Graphics.HCENTER | Graphics.TOP);
					}
				}
			}
			catch(Exception e){}
		}
		
		
		
    }
	
    
	/**
	 * Stars compare the shots fired with bullets, halved with integer division. With bullets 6:
	 * up to 6 shots give 3 stars, 7 to 9 give 2, 10 to 12 give 1, and more give 0. keyPressed
	 * lowers bullets before each call, so later calls compare against the shots still remaining.
	 */
	private void computeStars()
	{
		if(shotsFired <= bullets)						//3 stars
			starRating =3;
		else if(shotsFired <= bullets + bullets/2)	//2 stars
			starRating =2;
		else if(shotsFired <= 2*bullets)				//1 star
			starRating = 1;
		else											//0 stars
			starRating = 0;
	}
	
	/**
	 * Advances one frame in a fixed order: shot hits on pieces, type-20 pieces against tiles,
	 * shots against tiles, shots against walls, the end-of-level and held-key checks, sound, and
	 * finally shot lifetimes. pieces and shots must be set, and levelGrid too while either vector
	 * is non-empty.
	 */
	public final void update()
    {
		// frameCount paces held keys: the aim moves only on updates where it is a multiple of 3.
		frameCount++;
		int pieceSize=0,shotSize=0;
		if(pieces!=null)
			pieceSize=pieces.size();
		if(shots!=null)
			shotSize=shots.size();
		// Pieces are walked from the last index down, so removing the current one with
		// removeElementAt leaves the indexes still to be visited unchanged.
		while(pieceSize>0)
		{
			pieceSize--;
			Sprite s=(Sprite) pieces.elementAt(pieceSize);
			s.tick();
			Sprite e= null;
			if(shots.size()!=0)
			{
				//counts down to the first shot
				for(;shotSize>0;shotSize--){}
				// After the empty loop shotSize is 0 on every pass, so shots.elementAt(0) is the
				// only shot tested against pieces.
				e=(Sprite) shots.elementAt(shotSize);
			}
			if(s!=null && e!=null)
			{
				// side uses 1 top, 2 left, 3 bottom, 4 right and -1 for none, the same codes as
				// hitSide and crossedSide.
				int side = -1;
				if(s.active)
				{
					switch(s.type)
					{
						case 12:
							// Bottle rectangles are moved into screen space by boardLeft and start
							// half a tile (10 px) above screenY. Type 15 instead starts half a
							// tile below and is one tile (20 px) shorter.
							rectX = boardLeft+s.screenX;
							rectY = s.screenY-tileHeight/2;
							rectHeight = s.frameHeight;
							rectWidth = s.frameWidth;
							break;
						case 13:
							rectX = boardLeft+s.screenX;
							rectY = s.screenY-tileHeight/2;
							rectHeight = s.frameHeight;
							rectWidth = s.frameWidth;
							break;
						case 14:
							rectX = boardLeft+s.screenX;
							rectY = s.screenY-tileHeight/2;
							rectHeight = s.frameHeight;
							rectWidth = s.frameWidth;
							break;
						case 15:
							rectX = boardLeft+s.screenX;
							rectY = s.screenY+tileHeight/2;
							rectHeight = s.frameHeight-tileHeight;
							rectWidth = s.frameWidth;
							break;
						case 17:
						case 18:
						case 19:
						case 20:
							s.active = true;
							rectX = boardLeft+s.screenX;
							rectY = s.screenY;
							rectHeight = s.frameHeight;
							rectWidth = s.frameWidth;
							// A side counts only when the shot's previous point lay outside that
							// edge and its path from prev to cur crosses it. The edges are tried
							// top, bottom, left, right, and the first match wins.
							if((int)e.prevY<rectY	//top
									&& segmentsIntersect((int)e.prevX, (int)e.prevY, (int)e.curX, (int)e.curY,
														rectX, rectY, rectX+rectWidth, rectY))
							{
								side = 1;
							}
							else if((int)e.prevY>rectY+rectHeight	//bottom
							&& segmentsIntersect((int)e.prevX, (int)e.prevY, (int)e.curX, (int)e.curY,
														rectX, rectY+rectHeight, rectX+rectWidth, rectY+rectHeight))
							{
								side = 3;
							}
							else if((int)e.prevX<rectX	//left
							&& segmentsIntersect((int)e.prevX, (int)e.prevY, (int)e.curX, (int)e.curY,
														rectX, rectY, rectX, rectY+rectHeight))	
							{
								side = 2;
							}
							else if((int)e.prevX>rectX+rectWidth	//right
							&& segmentsIntersect((int)e.prevX, (int)e.prevY, (int)e.curX, (int)e.curY,
														rectX+rectWidth, rectY, rectX+rectWidth, rectY+rectHeight))
							{
								side = 4;
							}
							switch(side)
							{
								// Top and bottom hits mirror the vertical part of the direction as
								// 360 minus the angle, so 300 degrees becomes 60. The shot is
								// relaunched at its own speed with its previous point, the one
								// outside the edge, as the start.
								case 1:
								bounceCount++;
								rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
													GameCanvas.round(e.curX), GameCanvas.round(e.curY));
								shotAngle = 360.0-rawAngle;
								e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
								// An armed type-20 piece hit on any side starts tracking and scans
								// every piece by grid cell. The piece directly above also starts
								// tracking; a piece one row below in its own or the next column,
								// or three rows below, stops tracking and disarms it. The next
								// column counts for three rows below only on a top hit.
								if(s.type==20 && s.armed)
								{
									s.tracking=true;
									int xpos=s.gridX;
									int ypos=s.gridY;
									s.offsetY=0;
									for (int p=0;p<pieces.size();p++)
									{
										Sprite b=(Sprite)pieces.elementAt(p);
										
										if((xpos==b.gridX)&&(ypos-1==b.gridY))
										{
											b.tracking=true;
											b.offsetY=0;
										}
										else if((xpos==b.gridX)&&(ypos+1==b.gridY)||(xpos+1==b.gridX)&&(ypos+1==b.gridY))
										{
											b.tracking=false;
											b.offsetY=0;
											s.armed=false;
										}
										else if((xpos==b.gridX)&&(ypos+3==b.gridY)||(xpos+1==b.gridX)&&(ypos+3==b.gridY))
										{
											b.tracking=false;
											b.offsetY=0;
											s.armed=false;
										}
									}
								}
								break;
								
								// Left hits mirror the horizontal part: an angle up to 180 becomes
								// 180 minus it, and a larger one becomes 540 minus it, so 30
								// becomes 150 and 330 becomes 210.
								case 2:	//left
								bounceCount++;
								rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
													GameCanvas.round(e.curX), GameCanvas.round(e.curY));
								if(rawAngle <= 180.0)
								{
									shotAngle = 180.0-rawAngle;
								}
								else
								{
									shotAngle = 360-(rawAngle-180.0);
								}
								e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
								if(s.type==20 && s.armed)
								{
									s.tracking=true;
									s.offsetY=0;
									int xpos=s.gridX;
									int ypos=s.gridY;
									s.offsetY=0;
									for (int p=0;p<pieces.size();p++)
									{
										Sprite b=(Sprite)pieces.elementAt(p);
										
										if((xpos==b.gridX)&&(ypos-1==b.gridY))
										{
											b.tracking=true;
											b.offsetY=0;
										}
										else if((xpos==b.gridX)&&(ypos+1==b.gridY)||(xpos+1==b.gridX)&&(ypos+1==b.gridY))
										{
											b.tracking=false;
											b.offsetY=0;
											s.armed=false;
										}
										else if((xpos==b.gridX)&&(ypos+3==b.gridY))
										{
											b.tracking=false;
											b.offsetY=0;
											s.armed=false;
										}
									}
								}
								break;
								
								case 3:	//bottom
								bounceCount++;
								rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
													GameCanvas.round(e.curX), GameCanvas.round(e.curY));
								shotAngle = 360.0-rawAngle;
								e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
								if(s.type==20 && s.armed)
								{
									s.tracking=true;
									s.offsetY=0;
									int xpos=s.gridX;
									int ypos=s.gridY;
									for (int p=0;p<pieces.size();p++)
									{
										Sprite b=(Sprite)pieces.elementAt(p);
										
										if((xpos==b.gridX)&&(ypos-1==b.gridY))
										{
											b.tracking=true;
											b.offsetY=0;
										}
										else if((xpos==b.gridX)&&(ypos+1==b.gridY)||(xpos+1==b.gridX)&&(ypos+1==b.gridY))
										{
											b.tracking=false;
											b.offsetY=0;
											s.armed=false;
										}
										else if((xpos==b.gridX)&&(ypos+3==b.gridY))
										{
											b.tracking=false;
											b.offsetY=0;
											s.armed=false;
										}
									}
								}
								break;
								
								case 4:	//right
								bounceCount++;
								rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
													GameCanvas.round(e.curX), GameCanvas.round(e.curY));
								// Right hits: below 90 the angle becomes 180 minus it, so 10
								// becomes 170; otherwise it becomes 540 minus it, so 350 becomes
								// 190.
								if(rawAngle < 90.0)
								{
									shotAngle = 180.0-rawAngle;
								}
								else
								{
									shotAngle = 180.0+(360.0-rawAngle);
								}
								e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
								if(s.type==20 && s.armed)
								{
									s.tracking=true;
									s.offsetY=0;
									int xpos=s.gridX;
									int ypos=s.gridY;
									s.offsetY=0;
									for (int p=0;p<pieces.size();p++)
									{
										Sprite b=(Sprite)pieces.elementAt(p);
										
										if((xpos==b.gridX)&&(ypos-1==b.gridY))
										{
											b.tracking=true;
											b.offsetY=0;
										}
										else if((xpos==b.gridX)&&(ypos+1==b.gridY)||(xpos+1==b.gridX)&&(ypos+1==b.gridY))
										{
											b.tracking=false;
											b.offsetY=0;
											s.armed=false;
										}
										else if((xpos==b.gridX)&&(ypos+3==b.gridY))
										{
											b.tracking=false;
											b.offsetY=0;
											s.armed=false;
										}
									}
								}
								break;
							}
							break;
						//---------
						case 21:
							// Type 21 is placed without boardLeft and inset. With 20 px tiles its
							// box starts 10 px right of and 9 px above the sprite, and is 2 px
							// shorter and 13 px narrower than the frame. No case below reacts to
							// its side.
							rectX = s.screenX+tileHeight/2;
							rectY = (s.screenY-9);
							rectHeight = s.frameHeight-(tileHeight/8);
							rectWidth = s.frameWidth-(tileWidth/6)-tileHeight/2;
							break;
					}//end switch(s.type)
				}//end active
				
				// This second pass tests top, right, bottom, left in that order and may replace
				// the side found above. Only bottle types 12 to 15 act on the result.
				if((int)e.prevY<rectY	//top
							&& segmentsIntersect((int)e.prevX, (int)e.prevY, (int)e.curX, (int)e.curY,
													rectX, rectY, rectX+rectWidth, rectY))
				{
					side = 1;
				}
				else if((int)e.prevX>rectX+rectWidth	//right
							&& segmentsIntersect((int)e.prevX, (int)e.prevY, (int)e.curX, (int)e.curY,
													rectX+rectWidth, rectY, rectX+rectWidth, rectY+rectHeight))
				{
					side = 4;
				}
				else if((int)e.prevY>rectY+rectHeight	//bottom
							&& segmentsIntersect((int)e.prevX, (int)e.prevY, (int)e.curX, (int)e.curY,
													rectX, rectY+rectHeight, rectX+rectWidth, rectY+rectHeight))
				{
					side = 3;
				}
				else if((int)e.prevX<rectX	//left
							&& segmentsIntersect((int)e.prevX, (int)e.prevY, (int)e.curX, (int)e.curY,
													rectX, rectY, rectX, rectY+rectHeight))	
				{
					side = 2;
				}
				
				// The rect fields are instance fields, so when s is inactive the tests above run
				// on the rectangle left by the last piece that set one.
				switch(s.type)
				{
					//Bottle
					case 12:
					case 13:
					case 14:
					case 15:
						// Bottles react only in gameplay state 7. A hit marks the bottle exploding and
						// inactive, reflects the shot and lowers bottlesLeft, which never drops
						// below 0. Only a left-side hit also adds to bounceCount.
						if(gameState==7)
						{
							switch(side)
							{
								case 1:
									switch(s.type)
									{
										// Each bottle hit mirrors the shot the same way a blocking
										// piece would for that side, then counts the bottle off.
										case 12:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											shotAngle = 360.0-rawAngle;
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 13:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											shotAngle = 360.0-rawAngle;
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;	
										case 14:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											shotAngle = 360.0-rawAngle;
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 15:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											shotAngle = 360.0-rawAngle;
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
									}
									break;
								
								case 2:	//left
									switch(s.type)
									{
										case 12:s.exploding=true;s.collided=true;
											s.active=false;
											bounceCount++;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											if(rawAngle <= 180.0)
											{
												shotAngle = 180.0-rawAngle;
											}
											else
											{
												shotAngle = 360-(rawAngle-180.0);
											}
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 13:s.exploding=true;s.collided=true;
											s.active=false;
											bounceCount++;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											if(rawAngle <= 180.0)
											{
												shotAngle = 180.0-rawAngle;
											}
											else
											{
												shotAngle = 360-(rawAngle-180.0);
											}
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 14:s.exploding=true;s.collided=true;
											s.active=false;
											bounceCount++;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											if(rawAngle <= 180.0)
											{
												shotAngle = 180.0-rawAngle;
											}
											else
											{
												shotAngle = 360-(rawAngle-180.0);
											}
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 15:s.exploding=true;s.collided=true;
											s.active=false;
											bounceCount++;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											if(rawAngle <= 180.0)
											{
												shotAngle = 180.0-rawAngle;
											}
											else
											{
												shotAngle = 360-(rawAngle-180.0);
											}
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
									}
									break;
									
								case 3:	//bottom
									switch(s.type)
									{
										case 12:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											shotAngle = 360.0-rawAngle;
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 13:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											shotAngle = 360.0-rawAngle;
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 14:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											shotAngle = 360.0-rawAngle;
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 15:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											shotAngle = 360.0-rawAngle;
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
									}
									break;
									
								case 4:	//right
									switch(s.type)
									{
										case 12:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											if(rawAngle < 90.0)
											{
												shotAngle = 180.0-rawAngle;
											}
											else
											{
												shotAngle = 180.0+(360.0-rawAngle);
											}
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 13:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											if(rawAngle < 90.0)
											{
												shotAngle = 180.0-rawAngle;
											}
											else
											{
												shotAngle = 180.0+(360.0-rawAngle);
											}
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 14:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											if(rawAngle < 90.0)
											{
												shotAngle = 180.0-rawAngle;
											}
											else
											{
												shotAngle = 180.0+(360.0-rawAngle);
											}
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
										case 15:s.exploding=true;s.collided=true;
											s.active=false;
											rawAngle = canvas.angleBetween(GameCanvas.round(e.prevX), GameCanvas.round(e.prevY),
																GameCanvas.round(e.curX), GameCanvas.round(e.curY));
											if(rawAngle < 90.0)
											{
												shotAngle = 180.0-rawAngle;
											}
											else
											{
												shotAngle = 180.0+(360.0-rawAngle);
											}
											e.launch(30,(int)e.prevX, (int)e.prevY, e.speed, shotAngle);
											if (bottlesLeft!=0)
												bottlesLeft--;
											break;
									}
									break;
							}
						}
						break;
				}//end switch
				
				// A bottle is removed only after it was hit and its animation has finished. Each
				// removal adds 10 to levelScore, which the screens show as 100 because scores are
				// drawn multiplied by 10.
				if(s!=null && s.collided==true && s.animDone==true)
				{
					levelScore+=10;
					pieces.removeElementAt(pieceSize);System.out.println(" delete--------- ");
				}
			}
		}
		//-------------------------Pieces against tiles----------------------
		if(pieces.size()!=0)
		{
			// Each piece is compared with every non-zero grid cell, but only type-20 pieces react.
			// Cell (r, c) covers x from c*20 + boardLeft and y from r*20 + 10, so with boardLeft
			// 53 the cell at row 3, column 2 starts at 93, 70.
			for(int ti=0;ti<pieces.size();ti++)
			{
				Sprite piece = (Sprite) pieces.elementAt(ti);
				piece.crossedColumn = -1;
				piece.crossedRow = -1;
				for(int r = 0; r < boardRows; r++)
				{
					for(int c = 0; c < boardCols; c++)
					{
						if(r < 0 || c < 0 || r >= boardRows || c >= boardCols)
							continue;
						rectX = c * tileWidth + boardLeft;
						rectY = r * tileHeight + tileHeight/2;
						rectHeight = tileHeight;
						rectWidth = tileWidth;
				
						switch(levelGrid[r][c])
						{
							case 0: continue;
							
							default:	//for every non blank tile...
								if(piece.type==20)
								{
									boxX=piece.screenX+5;
									boxY=piece.screenY;
									boxWidth=piece.frameWidth-5;
									boxHeight=piece.frameHeight;
									if(segmentsIntersect(boxX,boxY+boxHeight+3,boxX+boxWidth,boxY+boxHeight+3,rectX+rectWidth,rectY,rectX+rectWidth,rectY+rectHeight))
									{
										piece.armed=false;
									}
								}
						}
					}
				}//end for
			}//end for
		}//end if
		//-----------------
		//Shots against tiles
		int side=-1;
		if(shots.size()!=0)
		{
			// Every shot is tested against every tile, but each shot acts on one side only, the
			// value left after the whole grid has been scanned.
			for(int ei=0;ei<shots.size();ei++)
			{
				Sprite shot = (Sprite) shots.elementAt(ei);
				side = -1;
				// crossedColumn and crossedRow hold the column and row of the first tile this shot
				// crossed this frame. A value of -1 in both means none yet.
				shot.crossedColumn = -1;
				shot.crossedRow = -1;
				boxX=boardLeft;
				boxY=86;
				boxWidth=boardLeft+canvas.screenWidth;
				boxHeight=boxY+100;
				
				for(int r = 0; r < boardRows; r++)
				{
					for(int c = 0; c < boardCols; c++)
					{
						if(r < 0 || c < 0 || r >= boardRows || c >= boardCols)
							continue;
						switch(levelGrid[r][c])
						{
							// Empty cells and codes 22 to 25 let shots pass.
							case 0: continue;
							case 22: continue;
							case 23: continue;
							case 24: continue;
							case 25: continue;
							default:	//for every non blank tile...
								rectX = c * tileWidth + boardLeft;
								rectY = r * tileHeight + tileHeight/2;
								rectHeight = tileHeight;
								rectWidth = tileWidth;
								
								//top
								if((int)shot.prevY<rectY
												&& segmentsIntersect((int)shot.prevX, (int)shot.prevY, (int)shot.curX, (int)shot.curY,
																	rectX, rectY, rectX+rectWidth, rectY))
								{
									side = 1;
									// The first tile edge crossed in a frame stores its side in
									// crossedSide. A later crossing keeps that side when the shot's
									// current cell (curX and curY divided by 20) is that same
									// tile. Otherwise the later tile's side replaces it, so with
									// several crossings the last one in row-major order decides.
									if(shot.crossedColumn == -1 && shot.crossedRow == -1)
									{
										shot.crossedSide = 1;
										shot.crossedColumn = c;
										shot.crossedRow = r;
									}
									else
									{
										int shotColumn = (int)shot.curX/tileWidth;
										// Dividing curY by tileWidth gives the row because tiles
										// are square, 20 by 20.
										int shotRow = (int)shot.curY/tileWidth;
										if(shotColumn == c && shotRow == r)
											side = shot.crossedSide;
									}
								}
								//bottom
								else if((int)shot.prevY>rectY+rectHeight
												&& segmentsIntersect((int)shot.prevX, (int)shot.prevY, (int)shot.curX, (int)shot.curY,
															rectX, rectY+rectHeight, rectX+rectWidth, rectY+rectHeight))
								{
									side = 3;
									if(shot.crossedColumn == -1 && shot.crossedRow == -1)
									{
										shot.crossedSide = 3;
										shot.crossedColumn = c;
										shot.crossedRow = r;
									}
									else
									{
										int shotColumn = (int)shot.curX/tileWidth;
										int shotRow = (int)shot.curY/tileWidth;
										if(shotColumn == c && shotRow == r)
											side = shot.crossedSide;
									}
								}
								//left
								else if((int)shot.prevX<rectX	
												&& segmentsIntersect((int)shot.prevX, (int)shot.prevY, (int)shot.curX, (int)shot.curY,
															 rectX, rectY, rectX, rectY+rectHeight))
								{
									side = 2;
									if(shot.crossedColumn == -1 && shot.crossedRow == -1)
									{
										shot.crossedSide = 2;
										shot.crossedColumn = c;
										shot.crossedRow = r;
									}
									else
									{
										int shotColumn = (int)shot.curX/tileWidth;
										int shotRow = (int)shot.curY/tileWidth;
										if(shotColumn == c && shotRow == r)
											side = shot.crossedSide;
									}
								}
								//right
								else if((int)shot.prevX>rectX+rectWidth	
												&& segmentsIntersect((int)shot.prevX, (int)shot.prevY, (int)shot.curX, (int)shot.curY,
															rectX+rectWidth, rectY, rectX+rectWidth, rectY+rectHeight))
								{
									side = 4;
									if(shot.crossedColumn == -1 && shot.crossedRow == -1)
									{
										shot.crossedSide = 4;
										shot.crossedColumn = c;
										shot.crossedRow = r;
									}
									else
									{
										int shotColumn = (int)shot.curX/tileWidth;
										int shotRow = (int)shot.curY/tileWidth;
										if(shotColumn == c && shotRow == r)
											side = shot.crossedSide;
									}
								}
								break;
						}//end switch
					}//end for
				}//end for
			
				// These reflections use the same angle rules as hits on blocking pieces, and each
				// one adds to bounceCount.
				switch(side)
				{
					case 1:
					bounceCount++;
					rawAngle = canvas.angleBetween(GameCanvas.round(shot.prevX), GameCanvas.round(shot.prevY),
										GameCanvas.round(shot.curX), GameCanvas.round(shot.curY));
					shotAngle = 360.0-rawAngle;
					shot.launch(30,(int)shot.prevX, (int)shot.prevY, shot.speed, shotAngle);
					break;
					
					case 2:	//left
					bounceCount++;
					rawAngle = canvas.angleBetween(GameCanvas.round(shot.prevX), GameCanvas.round(shot.prevY),
										GameCanvas.round(shot.curX), GameCanvas.round(shot.curY));
					if(rawAngle <= 180.0)
					{
						shotAngle = 180.0-rawAngle;
					}
					else
					{
						shotAngle = 360-(rawAngle-180.0);
					}
					shot.launch(30,(int)shot.prevX, (int)shot.prevY, shot.speed, shotAngle);
					break;
					
					case 3:	//bottom
					bounceCount++;
					rawAngle = canvas.angleBetween(GameCanvas.round(shot.prevX), GameCanvas.round(shot.prevY),
										GameCanvas.round(shot.curX), GameCanvas.round(shot.curY));
					shotAngle = 360.0-rawAngle;
					shot.launch(30,(int)shot.prevX, (int)shot.prevY, shot.speed, shotAngle);
					break;
					
					case 4:	//right
					bounceCount++;
					rawAngle = canvas.angleBetween(GameCanvas.round(shot.prevX), GameCanvas.round(shot.prevY),
										GameCanvas.round(shot.curX), GameCanvas.round(shot.curY));
					if(rawAngle < 90.0)
					{
						shotAngle = 180.0-rawAngle;
					}
					else
					{
						shotAngle = 180.0+(360.0-rawAngle);
					}
					shot.launch(30,(int)shot.prevX, (int)shot.prevY, shot.speed, shotAngle);
					break;
				}
			}//end for
		}//end if
	
		//-------------------------
		//Shots against the walls
		int wallPieceSize=0,wallShotSize=0;
		if(pieces!=null)
			wallPieceSize=pieces.size();
		if(shots!=null)
			wallShotSize=shots.size();
		// The wall tests sit inside a loop over pieces, so they run only while pieces is
		// non-empty, and each piece is ticked a second time in this update.
		while(wallPieceSize>0)
		{
			wallPieceSize--;
			Sprite piece=(Sprite) pieces.elementAt(wallPieceSize);
			piece.tick();
			Sprite shot= null;
			if(shots.size()!=0)
			{
				//counts down to the first shot
				for(;wallShotSize>0;wallShotSize--){}
				// As in the first pass, the countdown leaves index 0, so only the first shot meets
				// the walls.
				shot=(Sprite) shots.elementAt(wallShotSize);
			}
			if(piece!=null && shot!=null)
			{
				hitSide = -1;
				// The play area is fixed: x from boardLeft + 4 (57) over 236 px, y from 10 down to
				// 10 px above the canvas bottom. Side walls are tested 5 px inside it, at x 62 and
				// 288. No previous-point check is made here, so a crossing in either direction
				// counts.
				rectX = boardLeft+tileHeight/5;
				rectY = 0+(tileHeight/2);
				rectWidth = 240-(tileHeight/5);
				rectHeight = canvas.getHeight()-tileHeight;
				
				//top
				if(segmentsIntersect((int)shot.prevX, (int)shot.prevY, (int)shot.curX, (int)shot.curY,
															rectX, rectY, rectX+rectWidth, rectY))	hitSide = 1;
				//bottom
				else if(segmentsIntersect((int)shot.prevX, (int)shot.prevY, (int)shot.curX, (int)shot.curY,
															rectX, rectY+rectHeight, rectX+rectWidth, rectY+rectHeight))
									hitSide = 3;
				//left
				else if(segmentsIntersect((int)shot.prevX, (int)shot.prevY, (int)shot.curX, (int)shot.curY,
															rectX+5, rectY, rectX+5, rectY+rectHeight))	hitSide = 2;
				//right
				else if(segmentsIntersect((int)shot.prevX, (int)shot.prevY, (int)shot.curX, (int)shot.curY,
															rectX+rectWidth-5, rectY, rectX+rectWidth-5, rectY+rectHeight))
									hitSide = 4;
				
				switch(hitSide)
				{
					case 1:
					bounceCount++;
					rawAngle = canvas.angleBetween(GameCanvas.round(shot.prevX), GameCanvas.round(shot.prevY),
										GameCanvas.round(shot.curX), GameCanvas.round(shot.curY));
					shotAngle = 360.0-rawAngle;
					shot.launch(30,(int)shot.prevX, (int)shot.prevY, shot.speed, shotAngle);
					break;
					
					case 2:	//left
					bounceCount++;
					rawAngle = canvas.angleBetween(GameCanvas.round(shot.prevX), GameCanvas.round(shot.prevY),
										GameCanvas.round(shot.curX), GameCanvas.round(shot.curY));
					if(rawAngle <= 180.0)
					{
						shotAngle = 180.0-rawAngle;
					}
					else
					{
						shotAngle = 360-(rawAngle-180.0);
					}
					shot.launch(30,(int)shot.prevX, (int)shot.prevY, shot.speed, shotAngle);
					break;
					
					case 3:	//bottom
					bounceCount++;
					rawAngle = canvas.angleBetween(GameCanvas.round(shot.prevX), GameCanvas.round(shot.prevY),
										GameCanvas.round(shot.curX), GameCanvas.round(shot.curY));
					shotAngle = 360.0-rawAngle;
					shot.launch(30,(int)shot.prevX, (int)shot.prevY, shot.speed, shotAngle);
					break;
					
					case 4:	//right 
					bounceCount++;
					rawAngle = canvas.angleBetween(GameCanvas.round(shot.prevX), GameCanvas.round(shot.prevY),
										GameCanvas.round(shot.curX), GameCanvas.round(shot.curY));
					if(rawAngle < 90.0)
					{
						shotAngle = 180.0-rawAngle;
					}
					else
					{
						shotAngle = 180.0+(360.0-rawAngle);
					}
					shot.launch(30,(int)shot.prevX, (int)shot.prevY, shot.speed, shotAngle);
					break;
				}
			}
		}
	
		//------------------------------------------------------------------------//
		try
		{
			// Once no bottles remain, input is locked for 50 updates. Then finishLevel runs once,
			// guarded by state 7, and the state becomes 10. A level with no bottles, including one
			// whose grid was null, reaches this straight away.
			if(bottlesLeft==0)
			{
				if(endDelay<50)
				{
					endDelay++;
					inputLocked=true;
				}else{
					if(gameState==7)finishLevel();
					gameState=10;
				}
			}
			// While a direction key is held, the aim moves one step every third update, so
			// sweeping from 0 to 15 takes 45 updates.
			if(gameState==7&&pendingInput&&frameCount%3==0)
			{	
				switch(pendingAction)
				{
					// Up raises the index: 0 to 14 step up and stop at 15, 17 to 88 step up, 89
					// wraps to 0, and 16 stays. Holding it runs 82, 83 up to 89, then 0 up to 15.
					case 1:
					if(aimIndex<16)
					{
						aimIndex++;
						if(aimIndex>15)
						aimIndex=15;

					}else if(aimIndex>16&&aimIndex<89)
					{
						aimIndex++;

					}else if(aimIndex==89)
					aimIndex = 0;
					break;
					// Down lowers the index, with 0 wrapping to 89 and 81 turned back to 82.
					// Holding it runs 15 down to 0, then 89 down to 82, where it stays.
					case 2:
					if(aimIndex>0)
					{
						aimIndex--;
						if(aimIndex==81)
						aimIndex = 82;
					}else
					aimIndex = 89;
					break;
				}
			}
		}catch(Exception e){e.printStackTrace();}
		//-------------------------
		switch(gameState)
		{
			// sound_play receives the current state on every update in states 7, 9 and 10; no
			// other state plays anything here.
			case 7	: canvas.game.sound_play(gameState);	//game play
					break;
			case 9	:
			case 10	: canvas.game.sound_play(gameState);
					break;
		}
		//----------------------
		shotSize=shots.size();
		// Shots are walked from the last one down. Live shots are stepped; the first shot found
		// not alive ends the loop and is removed only if done, so shots below it wait for a later
		// update.
		for(int i=shotSize;i>0;)
		{
			i--;
			Sprite s=(Sprite) shots.elementAt(i);	
			if(s.alive)
			{
				s.update();
			}
			else
			{
				if(s.done)
				{
					shots.removeElementAt(i);
					canShoot = true;
					
					// Each shot uses one bullet, so 0 means no shots remain. If bottles are
					// left when the last shot finishes, the result screen opens in state 9 with
					// reset preselected, and this update ends here.
					if(bullets == 0)
					{
						if(bottlesLeft!=0)
						{
							if(gameState==7)
							{
								// loadButtonImages runs only on the first move out of gameplay,
								// and the reset focus set next replaces the one it chose.
								loadButtonImages();
								selectedButton = 1;
							}
							gameState=9;
							return;
						}
					}
					
				}
				break;
			}
		}
		
	}

    //Input Handling
	//--------------------------------------------------------------------------------------------------------------
    
	public final void keyPressed(int key)
    {
    	// All keys are ignored during the end delay. A press only records intent: direction keys
    	// set pendingAction for update to apply, fire launches a shot in gameplay, and on a result
    	// screen the centre key only marks a button as pressed, leaving the action to keyReleased.
    	if(inputLocked) return;
        switch(key)
        {
            // The keypad digits 2, 4, 6, 8 and 5 are each handled like the negative code beside it.
            // Up sets pendingAction in every state, not only in gameplay.
            case -1:  
            case Canvas.KEY_NUM2:
			//up
			pendingAction = upAction;
			pendingInput=true;
                break;

            // Left shares up's action and right shares down's, so both key pairs turn the aim the
            // same way.
            case -3:  case Canvas.KEY_NUM4:	//left
		switch(gameState)
			{
				case 7:	//gameplay
				pendingInput=true;
				pendingAction = upAction;
					break;
				default:	//other
					break;
			}
                break;

            case -4: case Canvas.KEY_NUM6:	//right
		switch(gameState)
			{
				case 7:	//gameplay
				pendingAction = downAction;
				pendingInput=true;
					break;
				default:	//other
					break;
			}
                break;

            case -2: case Canvas.KEY_NUM8:	//down

		switch(gameState)
			{
				case 7:	//gameplay
					pendingAction = downAction;
					pendingInput=true;
					break;
				
			}
	    	
                break;
			
            case -5: case Canvas.KEY_NUM5: //center
		switch(gameState)
			{
				case 7:	//gameplay
					if(canShoot)
					{
						// Each shot spends one bullet before the stars are recomputed,
						// so the rating and the end bonus both follow the shots remaining.
						shotsFired++;
						if(bullets != 0)
						{
							bullets--;
						}
						computeStars();
						bounceCount=0;
						shotDistance = 39;
						
						Sprite s = new Sprite(canvas);					
						
						// The shot starts 39 px from the pivot along the aim; with aimIndex 0 it
						// starts at originX + 122, originY + 32. Screen y grows downward, so the
						// sine of the negated angle moves larger angles up the screen.
						shotX = (int) (originX + boardLeft + tileWidth + tileHeight/2 + shotDistance * Math.cos(-Math.toRadians(aimIndex << 2)));
						shotY = (int) (originY + tileHeight + tileHeight/2 + 2 + shotDistance * Math.sin(-Math.toRadians(aimIndex << 2)));

						launchAngle = aimIndex << 2;
						s.launch(30,shotX, shotY, shotPower, launchAngle);
						shots.addElement(s);
						// canShoot stays false until update removes this shot once it is done, so
						// holding or repeating fire launches nothing more.
						canShoot = false;
					}		
					break;
					
				case 9:
                case 10:
                    switch(selectedButton)
                    {
                        case 0:
                            menuPressed = true;
                            break;

                        case 1:
                            resetPressed = true;
                            break;

                        case 2:
                            nextPressed = true;
							return;
                    }
                    break;

            }//end switch()

		break; 
	//--------------------------------------------------------------------------------------------------------------
		case -6: 
        case -7: 
			// -6 and -7 do nothing on press; keyReleased acts on them.
			return;

        }//end keys switch
    }//end keyPressed()

    public final void keyReleased(int key)
    {
    	// Every release clears the three pressed flags before the key is handled, so button
    	// actions below run on release, not on press.
    	if(inputLocked) return;
        menuPressed = false;
        resetPressed = false;
        nextPressed = false;
        
        switch(key)
        {
            case -1:  
            case Canvas.KEY_NUM2:
			pendingAction = 0;
			pendingInput=false;
                break;

	    case -3:
	    case Canvas.KEY_NUM4:	//left
                switch(gameState)
                {
                    case 9:
                    case 10:
                        // Left and right wrap through 0 to maxButtonIndex: with 2, left from 0
                        // goes to 2 and right from 2 goes to 0.
                        selectedButton--;
                        if(selectedButton < 0)
                        selectedButton = maxButtonIndex;
                        break;
						case 7:	//gameplay
						pendingInput=false;
							pendingAction = 0;
							break;
                }
                break;

	     case -4: 
            case Canvas.KEY_NUM6:	//right
                switch(gameState)
                {
                    case 9:
                    case 10:
                        selectedButton++;
                        if(selectedButton > maxButtonIndex)
                        selectedButton = 0;
                        break;
						case 7:	//gameplay
						pendingInput=false;
							pendingAction = 0;
							break;
                }
                break;

            case -2: case Canvas.KEY_NUM8:	//down

                switch(gameState)
                {
                    case 7:	//gameplay
						pendingInput=false;
                    		pendingAction = 0;
                        break;
                }
		        	
                break;
			 	 
            case -5: case Canvas.KEY_NUM5:
                switch(gameState)
                {
                    case 7:	//gameplay
                        break;

                    case 9:
                    case 10:
                        switch(selectedButton)
                        {
                            case 0:
                                {
                                    // Menu unloads the level, reloads the canvas images and hands
                                    // control to canvas state 8. selectedLevel is set to
                                    // levelNumber after a clear (state 10) and to levelNumber - 1
                                    // otherwise.
                                    unloadLevel();
                                    canvas.loadImages();
                                    canvas.levelGrid.loadImages();
                                    if(gameState == 10)
                                    {
                                        canvas.levelGrid.selectedLevel = levelNumber;
                                    }
                                    else
                                    {
                                        canvas.levelGrid.selectedLevel = levelNumber - 1;
                                    }
                                    canvas.state = 8;
                                    break;
                                }
                            case 1:
                                {
                                    // Reset restarts the same level, and startLevel clears the
                                    // images so the result screen is rebuilt on the next ending.
                                    startLevel(levelNumber);
                                    break;
                                }
                            case 2:
                                {
                                    // Next starts the following level; startLevel brings gameState
                                    // back to 7 before any later input arrives.
                                    startLevel(levelNumber + 1);
                                    return;
                                }
                        }
                        break;
                        
                }//end switch()
				
                break;
				
            case -6: 
			// In gameplay, -6 restarts the level, while -7 unloads it and goes to canvas state 8
			// with selectedLevel levelNumber - 1; in any other state both keys do nothing.
			if(gameState == 7)
			{
				startLevel(levelNumber);
				return;
			}
                break;
			
            case -7: 
			if(gameState == 7)
			{
				unloadLevel();
				canvas.loadImages();
				canvas.levelGrid.loadImages();
				canvas.levelGrid.selectedLevel=levelNumber-1;
				canvas.state=8;
				return;
			}
                break;
        }
        
    }

	/**
	 * Intersects the infinite lines through the two segments with the determinant formula in
	 * truncating integer arithmetic, then accepts the point only if it lies within both segments'
	 * x and y ranges, inclusive. Parallel or coincident lines make the divisor 0; the
	 * ArithmeticException is caught and gives false. A point with x or y exactly 0 is rejected.
	 * Example: a path from (10,30) to (10,10) against the edge (0,20)-(20,20) gives (10,20), which
	 * is inside both ranges, so the result is true.
	 */
	private static boolean segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
	try{
		int xi = ( ( (x1*y2-y1*x2)*(x3-x4) -(x1-x2) * (x3*y4-y3*x4) ) / ( (x1-x2) * (y3-y4) - (y1-y2) * (x3-x4) ) );
		int yi = ( ( (x1*y2-y1*x2)*(y3-y4) -(y1-y2) * (x3*y4-y3*x4) ) / ( (x1-x2) * (y3-y4) - (y1-y2) * (x3-x4) ) );
		if(xi == 0 || yi == 0)
			return false;
		if(x1>=x2) {   	if (!(x2<=xi&&xi<=x1)) {return false;} }
		else   		{	if (!(x1<=xi&&xi<=x2))    {return false;} }
		if(y1>=y2) {	if (!(y2<=yi&&yi<=y1)) {return false;} }
		else { if (!(y1<=yi&&yi<=y2))    {return false;} }
		if(x3>=x4) { if (!(x4<=xi&&xi<=x3)) {return false;} }
		else { if (!(x3<=xi&&xi<=x4))    {return false;} }
		if(y3>=y4) {	if (!(y4<=yi&&yi<=y3)) {return false;} }
		else { if (!(y3<=yi&&yi<=y4))    {return false;} }
		return true;
		}catch(Exception ex){return false;}
	}

	
}
