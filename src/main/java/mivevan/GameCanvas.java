/*
 * The canvas runs the whole game. It caps its drawing area at 320 by 240, builds every screen and
 * helper in its constructor, and then switches all behaviour on the integer state field. run()
 * queues itself again through the display's callSerially, limits updates to one per frameDelay,
 * advances the logic of the current screen and repaints; paint() dispatches on the same state. The
 * key and pointer handlers send input, by state, to dataForm, mainMenu, levelGrid or levelScreen,
 * and turn taps in the two bottom corners into the soft-key codes -6 and -7. showNotify and
 * hideNotify set paused and running, which gate run().
 */
package mivevan;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable lets a Thread started in showNotify make the first run() call, after which run() keeps
 * itself going through callSerially. CommandListener maps the Back command onto the release of key
 * -7.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
  public Angry_Bottle_Shooter game;
  /**
   * Runs when the canvas becomes visible. It clears paused and sets running so run() does work
   * again, and it starts a thread only when none exists yet.
   */
  public final void showNotify() {
    if (paused) paused = false;
    running = true;
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
    // Wakes a run() call that is blocked in its wait(0) branch, which happens while running was
    // false.
    synchronized (this) {notify();}
  }

  /**
   * While paused is set, run() still queues itself again but returns before any timing or logic.
   */
  public final void hideNotify() {
    paused = true;
    running = false;
    game.sound_stop();
  }
  private Thread thread;
  private boolean running = false;
  boolean paused;
  /**
   * now and lastFrame hold millisecond clock readings; run() does a frame only when their
   * difference reaches frameDelay.
   */
  private long now;
  private long lastFrame;
  private long frameDelay;
  /**
   * Set during a drag. Once set, a release in a soft-key corner no longer acts and a menu release
   * does not activate its item.
   */
  boolean dragged = false;
  /**
   * True only if the device reports both pointer presses and pointer motion; every pointer handler
   * returns at once when this is false.
   */
  boolean hasPointer = false;
  private Command backCommand;
  private Image selectNormalImage;
  private Image selectPressedImage;
  private Image backNormalImage;
  private Image backPressedImage;
  Image bgImage;
  private Image bgCopyImage;
  Image selectImage;
  Image selectUnselectedImage;
  Image nameImage;
  private int titleX;
  private int titleY;
  /**
   * Also sizes the soft-key hit boxes: each is margin * 2 wide and margin * 3 tall at the bottom
   * corners, so x 0..40 or 280..320 and y 180..240 on a 320x240 screen.
   */
  int margin;
  private int buttonSize;
  /**
   * The pressed flags only choose which button image drawButtons shows; they are cleared on every
   * key or pointer release.
   */
  private boolean selectPressed = false;
  private boolean backPressed = false;
  /**
   * Screen selector used by paint, run and every input handler: 0 and 2 title, 1, 4, 5 and 6 data
   * form, 3 main menu, 7 level play, 8 level grid.
   */
  int state;
  int screenWidth;
  int screenHeight;
  /**
   * Zero or negative, because screenHeight is capped at 240.
   */
  int offsetY;
  TitleScreen introScreen;
  private TitleScreen titleScreen;
  MainMenu mainMenu;
  DataForm dataForm;
  LevelGrid levelGrid;
  LevelScreen levelScreen;
  SoundBank soundBank;
  Records records;
  Events events;
  private Image resetNormalImage;
  private Image resetPressedImage;
  private Image crossImage;
  private Image crossPressedImage;
  private AngleTable angleTable;
  /**
   * The press point is kept so that, in state 7, a soft-key release counts only when the finger
   * lifts exactly where it went down.
   */
  private int pressX;
  private int pressY;

  public GameCanvas(Angry_Bottle_Shooter game) {
    setFullScreenMode (true);
    this.game = game;
    screenWidth = getWidth();
    screenHeight = getHeight();
    // Larger displays are clipped to 320x240, and every later layout figure is based on these
    // capped sizes.
    if (screenWidth > 320) screenWidth = 320;
    if (screenHeight > 240) screenHeight = 240;
    // A 320x200 display, for example, gives offsetY -40.
    offsetY = screenHeight - 240;
    titleX = 5;
    titleY = 45;
    margin = 20;
    buttonSize = 20;
    TextRenderer.fontSize = 12;
    // 1000 / 100 gives 10 ms, so at most 100 logic updates per second.
    frameDelay = 1000 / 100;
    lastFrame = System.currentTimeMillis();
    now = lastFrame;
    hasPointer = hasPointerEvents() && hasPointerMotionEvents();
    state = 0;
    // The Back command exists only on touch devices, and commandAction routes it to the same
    // release path as the right corner.
    if (hasPointer) {
      backCommand = new Command("Back", Command.BACK, 1);
      this.addCommand (backCommand);
      setCommandListener (this);
    }
    introScreen = new TitleScreen (this);
    TextRenderer.init();
    soundBank = new SoundBank();
    records = new Records();
    events = new Events();
    titleScreen = new TitleScreen(this);
    // A failed load is swallowed and leaves the field null; paint tests logoImage and splashImage
    // for null before drawing them.
    try {
      if (titleScreen.logoImage == null) titleScreen.logoImage = Image.createImage("/logo.png");
    } catch (Exception e) {}
    try {
      if (titleScreen.splashImage == null) titleScreen.splashImage = Image.createImage("/splash.jpg");
    } catch (Exception e) {}
    try {
      if (titleScreen.nameImage == null) titleScreen.nameImage = Image.createImage("/name.png");
    } catch (Exception e) {}
    mainMenu = new MainMenu(this);
    dataForm = new DataForm(this);
    levelGrid = new LevelGrid(this);
    levelScreen = new LevelScreen(this);
    angleTable = new AngleTable();
    // Button and background images are loaded last, after all the screens have been created.
    loadImages();
  }
  
  /**
   * Any other command is ignored.
   */
  public final void commandAction(Command command, Displayable displayable) {
    if (command == backCommand) keyReleased (-7);
  }
  
  /**
   * Each image loads only while its field is null, so a second call retries just the ones that
   * failed. A failure is printed and leaves the field null, and drawButtons catches the exception
   * that drawing a null image raises.
   */
  public final void loadImages() {
    try {
      if (crossImage == null) crossImage = Image.createImage("/cross.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (crossPressedImage == null) crossPressedImage = Image.createImage("/cross_click.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (resetNormalImage == null) resetNormalImage = Image.createImage("/btn_reset_nor.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (resetPressedImage == null) resetPressedImage = Image.createImage("/btn_reset_click.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (selectNormalImage == null) selectNormalImage = Image.createImage("/btn_selction_nor.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (selectPressedImage == null) selectPressedImage = Image.createImage("/btn_selction_click.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (backNormalImage == null) backNormalImage = Image.createImage("/btn_back_nor.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (backPressedImage == null) backPressedImage = Image.createImage("/btn_back_click.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (selectImage == null) selectImage = Image.createImage("/button1_sel.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (selectUnselectedImage == null) selectUnselectedImage = Image.createImage("/button_unselect.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (bgImage == null) bgImage = Image.createImage("/bg.jpg");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // Loads the same file a second time as a separate Image object.
      if (bgCopyImage == null) bgCopyImage = Image.createImage("/bg.jpg");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (nameImage == null) nameImage = Image.createImage("/name.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Draws nothing at all if the background failed to load; the name image is overlaid only in
   * states 2 and 3.
   */
  private void drawBackground (Graphics g) {
    if (bgImage != null) {
      g.drawImage (bgImage, 0, 0, 0);
      if (nameImage != null) {
        switch (state) {
          case (2) :
          case (3) :
            g.drawImage (nameImage, titleX, titleY, 0);
          break;
        }
      }
    }
  }

  /**
   * start picks the left button (Select or Reset) and end picks the right one (Back or Close);
   * null or any other value leaves that side empty. Buttons are centred at margin and screenWidth
   * - margin, buttonSize above the bottom, which is (20,220) and (300,220) at 320x240.
   */
  private void drawButtons (Graphics g, String start, String end) {
    try {
      if ("Select".equals(start)) {
        if (selectPressed) g.drawImage (selectPressedImage, margin, screenHeight - buttonSize, Graphics.HCENTER | Graphics.VCENTER);
        else g.drawImage (selectNormalImage, margin, screenHeight - buttonSize, Graphics.HCENTER | Graphics.VCENTER);
      }
    } catch (Exception e) {}
    try {
      if (end == "Back") {
        if (backPressed) g.drawImage (backPressedImage, screenWidth - margin, screenHeight - buttonSize, Graphics.HCENTER | Graphics.VCENTER);
        else g.drawImage (backNormalImage, screenWidth - margin, screenHeight - buttonSize, Graphics.HCENTER | Graphics.VCENTER);
      }
    } catch (Exception e) {}
    try {
      if ("Reset".equals(start)) {
        if (selectPressed) g.drawImage (resetPressedImage, margin, screenHeight - buttonSize, Graphics.HCENTER | Graphics.VCENTER);
        else g.drawImage (resetNormalImage, margin, screenHeight - buttonSize, Graphics.HCENTER | Graphics.VCENTER);
      }
     } catch (Exception e) {}
     try {
       if (end == "Close") {
         if (backPressed)g.drawImage (crossPressedImage, screenWidth - margin, screenHeight - buttonSize, Graphics.HCENTER | Graphics.VCENTER);
         else g.drawImage (crossImage, screenWidth - margin, screenHeight - buttonSize, Graphics.HCENTER | Graphics.VCENTER);
       }
     } catch (Exception e) {}
  }
  
  /**
   * Fills the area with the current colour first, so each frame starts from a blank screen before
   * the state's content is drawn.
   */
  public final void paint(Graphics g) {
    g.fillRect (0, 0, screenWidth, screenHeight);
    switch (state) {
      case (0) :
      case (2) :
        drawBackground (g);
        // Logo first, then the splash screen
        switch (titleScreen.canvas.state) {
          // This switch is on the title screen's canvas state: 0 paints white and centres the
          // logo, 2 centres the splash image, both at (160,120) on a 320x240 screen.
          case (0) :
            g.setColor (255, 255, 255);
            g.fillRect (0, 0, titleScreen.canvas.screenWidth, titleScreen.canvas.screenHeight);
            if (titleScreen.logoImage != null)
              g.drawImage (titleScreen.logoImage, titleScreen.canvas.screenWidth / 2, titleScreen.canvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
          break;
          case (2) :
            if (titleScreen.splashImage != null)
              g.drawImage (titleScreen.splashImage, titleScreen.canvas.screenWidth / 2, titleScreen.canvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
          break;
        }
      break;
      // The data form with both Select and Close, which run() uses for the sound prompt in state
      // 1.
      case (1) :
      case (4) :
        drawBackground (g);
        drawButtons (g, "Select", "Close");
        dataForm.paint(g);
      break;
      // Touch devices get no Select button because menu items are tapped directly.
      case (3) :
        drawBackground (g);
        if (!hasPointer)
          drawButtons (g, "Select", "Back");
        else
          drawButtons (g, null, "Back");
        mainMenu.menuList.paint(g);
      break;
      // Data form screens that offer only Back.
      case (5) :
      case (6) :
        drawBackground (g);
        drawButtons (g, null, "Back");
        dataForm.paint(g);
      break;
      // Level play draws the board, shots, pieces and HUD directly from the fields of levelScreen.
      case (7) : {
        LevelScreen screen = levelScreen;
        try {
          if (screen.bgImage != null) g.drawImage (screen.bgImage, 0, 0, 0);
          // Reset on every frame, so the whole board width is drawn with no horizontal scroll.
          screen.visibleColumns = screen.boardCols;
          screen.scrollX = 0;
          try {
            for (int col = 0; col < screen.visibleColumns; col++) {
              for (int row = 0; row < screen.boardRows; row++) {
                // A cell value of 0 is empty. A value v shows column v - 1 of the tile strip, so
                // with tileWidth 16 a value of 3 shows strip pixels 32..47, drawn half a tile
                // lower than the row's top.
                if (screen.levelGrid[row][col] != 0) {
                  screen.canvas.drawClipped (g, screen.tileImage, screen.tileWidth, screen.tileHeight,
                      col * screen.tileWidth + screen.boardLeft, row * screen.tileHeight + screen.tileHeight / 2,
                      (screen.levelGrid[row][col] - 1) * screen.tileWidth, 0);
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Shots are drawn from the last element to the first, so earlier entries end up on top.
          int index = screen.shots.size();
          while (index > 0) {
            index--;
            ((Sprite) screen.shots.elementAt(index)).render (g);
          }
          index = screen.pieces.size();
          while (index > 0) {
            index--;
            // Pieces of type 30 are skipped here.
            Sprite object = (Sprite) screen.pieces.elementAt(index);
            if (object.type != 30) object.render (g);
          }
          index = screen.pieces.size();
          while (index > 0) {
            index--;
            screen.pieces.elementAt(index);
          }
          // The HUD appears in gameStates 7 and 13. Labels sit at y = tileHeight, 4 * tileHeight
          // and 7 * tileHeight, with each value fontSize + 3 below its label; tileHeight 16 and
          // fontSize 12 give 16/31, 64/79 and 112/127.
          switch (screen.gameState) {
            case (7) :
            case (13) :
              TextRenderer.drawString (g, "Bullets  ", screen.tileHeight / 2, screen.tileHeight, 0, TextRenderer.fontSize, TextRenderer.font);
              TextRenderer.drawString (g, "   " + screen.bullets,
                  screen.tileHeight / 2, TextRenderer.fontSize + 3 + screen.tileHeight, 0, TextRenderer.fontSize, TextRenderer.font);
              TextRenderer.drawString (g, "Score  ", screen.tileHeight / 2, screen.tileHeight << 2, 0, TextRenderer.fontSize, TextRenderer.font);
              // Scores under 10 show the fixed text 00, not the actual value.
              if (screen.levelScore < 10)
                TextRenderer.drawString (g, "  00 ", screen.tileHeight / 2, TextRenderer.fontSize + 3 + (screen.tileHeight << 2), 0, TextRenderer.fontSize, TextRenderer.font);
              else
                TextRenderer.drawString (g, "   " + screen.levelScore,
                    screen.tileHeight / 2, TextRenderer.fontSize + 3 + (screen.tileHeight << 2), 0, TextRenderer.fontSize, TextRenderer.font);
              TextRenderer.drawString (g, "Level  ", screen.tileHeight / 2, screen.tileHeight * 7, 0, TextRenderer.fontSize, TextRenderer.font);
              // Level numbers under 10 get a leading zero, so level 7 reads 07.
              if (screen.levelNumber < 10)
                TextRenderer.drawString (g, "   0" + screen.levelNumber,
                    screen.tileHeight / 2, TextRenderer.fontSize + 3 + screen.tileHeight * 7, 0, TextRenderer.fontSize, TextRenderer.font);
              else
                TextRenderer.drawString (g, "   " + screen.levelNumber,
                    screen.tileHeight / 2, TextRenderer.fontSize + 3 + screen.tileHeight * 7, 0, TextRenderer.fontSize, TextRenderer.font);
            break;
            case (9) :
              screen.paintFinal (g);
            break;
            case (10) :
              screen.paintResult (g);
            break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Placed outside the try, so Reset and Back still appear when board drawing throws, but
        // only while gameState is 7.
        if (levelScreen.gameState == 7) {
          drawButtons (g, "Reset", "Back");
        }
      }
      break;
      // The level grid shows soft keys in the same way as the main menu.
      case (8) : {
        drawBackground (g);
        if (!hasPointer)
          drawButtons (g, "Select", "Back");
        else
          drawButtons (g, null, "Back");
        LevelGrid grid = levelGrid;
        // Nothing of the grid is drawn until state reaches POSTLOADING.
        if (grid.state == LevelGrid.POSTLOADING) {
          try {
            TextRenderer.drawString (g, "LEVELS", grid.owner.getWidth() / 2, grid.owner.getWidth() / 9 + grid.owner.offsetY / 2, Graphics.HCENTER | Graphics.VCENTER,
                TextRenderer.fontSize, TextRenderer.font);
            // Each call below fires for one page value only. The current page is drawn at offset
            // 0, the previous one at -1 while scrollOffset is negative, and the next one at 1
            // while it is positive. The previous page starts rowCount * cellsPerRow cells earlier,
            // so pageStart 15 with 3 rows of 5 draws cells 0..15.
            for (int page = 1; page <= grid.pageCount; page++) {
              if (grid.scrollOffset < 0 && grid.pageNumber != 1 && page == grid.pageNumber - 1)
                grid.drawCells (g, grid.pageStart - grid.rowCount * grid.cellsPerRow, grid.pageStart, -1);
              if (page == grid.pageNumber)
                grid.drawCells (g, grid.pageStart, grid.pageEnd, 0);
              if (grid.scrollOffset > 0 && grid.pageNumber != grid.pageCount && page == grid.pageNumber + 1)
                grid.drawCells (g, grid.pageStart + grid.cellsPerPage, grid.pageEnd + grid.cellsPerPage, 1);
              // Page indicator dots below the grid
              int dotY;
              // Dots sit bottomMargin + dotSize above the screen bottom unless that would overlap
              // the grid, in which case they go right under the last row. Height 240, bottomMargin
              // 30 and dotSize 8 give 202, which beats a grid ending at 40 + (40 + 10) * 3 = 190.
              if (grid.owner.screenHeight - grid.bottomMargin - grid.dotSize > grid.originY + (grid.cellHeight + grid.cellGapY) * grid.rowCount)
                dotY = grid.owner.screenHeight - grid.bottomMargin - grid.dotSize;
              else
                dotY = grid.originY + (grid.cellHeight + grid.cellGapY) * grid.rowCount;
              // No dots appear with a single page; the current page's dot is white and the rest
              // are red.
              for (int dot = 0; dot < grid.pageCount && grid.pageCount != 1; dot++) {
                if (dot + 1 == grid.pageNumber)
                  g.setColor (255, 255, 255);
                else
                  g.setColor (255, 2, 25);
                // The row is centred. Three pages with dotGap 6 and dotSize 8 span 42 px, so on a
                // 320 px screen the dots start at x 139, 153 and 167.
                g.fillRoundRect (dot * (grid.dotGap + grid.dotSize) + (grid.owner.screenWidth - grid.pageCount * (grid.dotGap + grid.dotSize)) / 2,
                    dotY, grid.dotSize, grid.dotSize, grid.dotSize / 2, grid.dotSize / 2);
              }
            }
          } catch (Exception e) {}
        }
      }
      break;
    }
  }

  /**
   * The raw key code is first remapped through a KeyMapper when one exists for this canvas.
   * Outside state 7 a press only lights a button, and the action happens on release.
   */
  public final void keyPressed (int key) {
    KeyMapper mapper = KeyMapper.forCanvas (this);
    if (mapper != null) key = mapper.mapKey(key);
    // -7 lights the back button, while both -6 and -5 light the select button.
    switch (key) {
      case -7 :
        backPressed = true;
      break;
      case -6 :
        selectPressed = true;
        // Fall through
      case -5 :
        selectPressed = true;
      break;
    }
    // In level play the fire key -5 does not light the left button, and every key also goes
    // straight to the level.
    switch (state) {
      case (7) :
        if (key == -5)
          selectPressed = false;
        levelScreen.keyPressed(key);
      break;
    }
  }

  /**
   * Every release clears both highlights, then the key goes to the screen for the current state;
   * states 0 and 2 ignore keys.
   */
  public final void keyReleased (int key) {
    KeyMapper mapper = KeyMapper.forCanvas (this);
    if (mapper != null) key = mapper.mapKey(key);
    selectPressed = false;
    backPressed = false;
    switch (state) {
      case (4) :
      case (1) :
      case (5) :
      case (6) :
        dataForm.keyPressed (key);
      break;
      case (3) :
        mainMenu.handleKey (key);
      break;
      case (8) :
        levelGrid.handleKey (key);
      break;
      case (7) :
        levelScreen.keyReleased(key);
      break;
    }
  }

  /**
   * A tap in a bottom corner sends a soft-key press first, and the state-specific handling below
   * still runs afterwards.
   */
  public final void pointerPressed(int x, int y) {
    if (!hasPointer) return;
    dragged = false;
    pressX = x;
    pressY = y;
    // The left corner maps to -6 only in states 4, 1 and 7, while the right corner maps to -7 in
    // every state.
    if ((!dragged && (x >= 0 && x <= margin * 2) && (y >= (screenHeight - margin * 3) && y <= screenHeight))) {
      if ((state == 4) || (state == 1) || (state == 7))
        keyPressed (-6);
    }
    else if(!dragged && ((x >= screenWidth - margin * 2) && x <= screenWidth) && (y >= (screenHeight - margin * 3) && y <= (screenHeight))) {
      keyPressed(-7);
    }
    switch (state) {
      case (0) :
      case (2) : break;
      case (1) :
      case (4) :
      case (5) :
      case (6) :
        // The touch start is recorded only inside the text band, which lies 2 * fontSize (24 px at
        // font size 12) from textY and from the bottom; pointerDragged measures scrolling from it.
        if (y >= dataForm.textY - 2 * TextRenderer.fontSize && y <= dataForm.host.screenHeight - 2 * TextRenderer.fontSize)
          dataForm.lastTouchY = y;
      break;
      case (3) : {
        // A press only selects and highlights an item; pointerReleased activates it.
        int index = mainMenu.menuList.indexAt (x, y);
        if (index != -1) {
          mainMenu.pressed = true;
          mainMenu.menuList.setSelectedIndex (index);
        }
      }
      break;
      case (8) : {
        LevelGrid grid = levelGrid;
        // Grid touches are ignored while a page turns or springs back. The hit area extends a third of a
        // cell width beyond the grid's sides and top.
        if (grid.scrollDirection != LevelGrid.FORWARD_PAGE_SCROLL && grid.scrollDirection != LevelGrid.FORWARD_SCROLL && grid.scrollDirection != LevelGrid.BACKWARD_PAGE_SCROLL && grid.scrollDirection != LevelGrid.BACKWARD_SCROLL) {
          if (x >= grid.originX - grid.cellWidth / 3 && x <= grid.originX + grid.cellsPerRow * grid.cellWidth + grid.cellGapX * (grid.cellsPerRow - 1) + grid.cellWidth / 3
              && y >= grid.originY - grid.cellWidth / 3 && y <= grid.owner.screenHeight - grid.bottomMargin) {
            // Both offsets start from zero at each press, so the drag measurements in
            // pointerDragged are relative to this point.
            grid.pressX = x;
            grid.pressY = y;
            grid.scrollOffset = 0;
            grid.dragOffset = 0;
            // The cell is found by dividing by the cell pitch. With cellsPerRow 5 and pageStart 10,
            // row 1 column 2 gives 10 + 2 + 5 = 17. Results at or past pageEnd select nothing.
            int row = (y - grid.originY) / (grid.cellGapY + grid.cellHeight);
            int column = (x - grid.originX) / (grid.cellGapX + grid.cellWidth);
            int level = grid.pageStart + column + row * grid.cellsPerRow;
            if (level >= grid.pageEnd) level = -1;
            if (level != -1) {
              grid.selectedLevel = level;
              grid.pressedFlag = true;
            }
          }
        }
      }
      break;
      // In gameState 7, touches above the bottom margin aim at the touched point.
      case (7) : {
        LevelScreen screen = levelScreen;
        screen.touchSelect = false;
        int centerX = screen.canvas.screenWidth / 2;
        int size = screen.buttonWidth;
        switch (screen.gameState) {
          case (7) :
            if (y < screen.canvas.screenHeight - screen.canvas.margin) {
              screen.aimAt (x, y);
              System.out.println(" x " + x + " y" + y + " angle  " + screen.aimIndex + " adjust " + screen.adjust);
            } else {
              System.out.println();
            }
          break;
          // Two buttons sit either side of the centre with 4 px of slack. With centerX 160 and
          // buttonWidth 40, the left one spans x 96..144 and the right one 176..224.
          case (9) :
            if (y >= screen.buttonY - 4 && y <= screen.buttonY + size + 4) {
              if (x >= centerX - size * 3 / 2 - 4 && x <= centerX - size / 2 + 4) {
                screen.selectedButton = 0;
                screen.touchSelect = true;
                screen.keyPressed (-5);
              } else if (x >= centerX + size / 2 - 4 && x <= centerX + size * 3 / 2 + 4) {
                screen.selectedButton = 1;
                screen.touchSelect = true;
                screen.keyPressed (-5);
              }
            }
          break;
          // Result screens before level 30 have three buttons, and later levels use the two-button
          // layout of gameState 9.
          case (10) :
            if (y >= screen.buttonY - 4 && y <= screen.buttonY + size + 4) {
              // With centerX 160 and size 40 the three ranges are 80..124, 140..184 and 200..244.
              // A hit sets selectedButton and touchSelect and sends -5 as a press; the release
              // sends it again through keyReleased.
              if (screen.levelNumber < 30) {
                if (x >= centerX - (size << 1) && x <= centerX - size + 4) {
                  screen.selectedButton = 0;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                } else if (x >= centerX - size / 2 && x <= centerX + size / 2 + 4) {
                  screen.selectedButton = 1;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                } else if (x >= centerX + size && x <= centerX + (size << 1) + 4) {
                  screen.selectedButton = 2;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                }
              } else {
                if (x >= centerX - size * 3 / 2 - 4 && x <= centerX - size / 2 + 4) {
                  screen.selectedButton = 0;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                } else if (x >= centerX + size / 2 - 4 && x <= centerX + size * 3 / 2 + 4) {
                  screen.selectedButton = 1;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                }
              }
            }
          break;
        }
      }
      break;
    }
  }
  
  public final void pointerDragged(int x, int y) {
    if (!hasPointer) return;
    switch (state) {
      case (0) :
      case (2) : break;
      case (1) :
      case (4) :
      case (5) :
      case (6) : {
        DataForm form = dataForm;
        if (y >= form.textY - 2 * TextRenderer.fontSize && y <= form.host.screenHeight - 2 * TextRenderer.fontSize) {
          // lastTouchY moves only when a step fires, so smaller movements add up. With font size
          // 12, moving from 100 to 113 scrolls one step with -1, while a following move to 110
          // does nothing.
          form.touchY = y;
          // Scroll one step per font height dragged
          if (Math.abs(form.touchY - form.lastTouchY) > TextRenderer.fontSize) {
            if (form.touchY > form.lastTouchY) {
              form.lastTouchY = form.touchY;
              form.host.dragged = true;
              form.keyPressed (-1);
            } else if (form.touchY < form.lastTouchY) {
              form.lastTouchY = form.touchY;
              form.host.dragged = true;
              form.keyPressed (-2);
            }
          }
        }
      }
      break;
      // Dragging onto another item moves the selection and sets the menu canvas's dragged flag, so
      // the release does not activate anything.
      case (3) : {
        int index = mainMenu.menuList.indexAt (x, y);
        if (index != -1 && index != mainMenu.menuList.getSelectedIndex()) {
          mainMenu.canvas.dragged = true;
          mainMenu.pressed = true;
          mainMenu.menuList.setSelectedIndex (index);
        }
      }
      break;
      case (8) : {
        LevelGrid grid = levelGrid;
        if (grid.scrollDirection != LevelGrid.FORWARD_PAGE_SCROLL && grid.scrollDirection != LevelGrid.FORWARD_SCROLL && grid.scrollDirection != LevelGrid.BACKWARD_PAGE_SCROLL && grid.scrollDirection != LevelGrid.BACKWARD_SCROLL) {
          if (x >= grid.originX - grid.cellWidth / 3 && x <= grid.originX + grid.cellsPerRow * grid.cellWidth + grid.cellGapX * (grid.cellsPerRow - 1) + grid.cellWidth / 3
              && y >= grid.originY - grid.cellWidth / 3 && y <= grid.owner.screenHeight - grid.bottomMargin) {
            // With one page there is nothing to swipe, and a drag only moves the selection to the
            // cell under the finger.
            if (grid.pageCount == 1) {
              int row = (y - grid.originY) / (grid.cellGapY + grid.cellHeight);
              int column = (x - grid.originX) / (grid.cellGapX + grid.cellWidth);
              int level = grid.pageStart + column + row * grid.cellsPerRow;
              if (level >= grid.pageEnd) level = -1;
              if (level != -1) {
                grid.selectedLevel = level;
                grid.pressedFlag = true;
              }
            } else {
              int row = (y - grid.originY) / (grid.cellGapY + grid.cellHeight);
              // This uses the scrollOffset left from the previous move event, before it is updated below.
              int column = (x - grid.originX + grid.scrollOffset) / (grid.cellGapX + grid.cellWidth);
              int level = grid.pageStart + column + row * grid.cellsPerRow;
              if (level >= grid.pageEnd) level = -1;
              if (level != -1) {
                grid.selectedLevel = level;
                grid.pressedFlag = true;
              }
              // scrollOffset is positive when the finger moves left. A vertical move of more than two
              // thirds of a cell height counts as a drag.
              grid.scrollOffset = grid.pressX - x;
              grid.dragOffset = grid.pressY - y;
              // With a cellHeight of 30 the threshold is 60 / 3 = 20 px.
              if (Math.abs(grid.dragOffset) > (grid.cellHeight << 1) / 3) {
                grid.owner.dragged = true;
              }
              // Swipe between pages, limited on the first and last page
              if (grid.scrollOffset < 0) {
                // Direction 4 is set while the finger moves right and 5 while it moves left. On
                // the first and last page the overshoot is held to a third of the width, 106 px at
                // 320.
                grid.scrollDirection = 4;
                if (grid.pageNumber == 1 && grid.scrollOffset < -grid.owner.screenWidth / 3) {
                  grid.scrollOffset = -grid.owner.screenWidth / 3;
                }
              } else if (grid.scrollOffset > 0) {
                grid.scrollDirection = 5;
                if (grid.pageNumber == grid.pageCount && grid.scrollOffset > grid.owner.screenWidth / 3) {
                  grid.scrollOffset = grid.owner.screenWidth / 3;
                }
              }
            }
          }
        }
      }
      break;
      // Each move clears pendingInput, fireHeld and touchSelect, and while aiming the aim follows
      // the finger.
      case (7) : {
        LevelScreen screen = levelScreen;
        screen.pendingInput = false;
        screen.fireHeld = false;
        screen.touchSelect = false;
        int centerX = screen.canvas.screenWidth / 2;
        int size = screen.buttonWidth;
        switch (screen.gameState) {
          case (7) :
            if (y < screen.canvas.screenHeight - screen.canvas.margin) {
              screen.aimAt (x, y);
            }
          break;
          case (9) :
            // Button hits during a drag also need y above the bottom margin * 3 band, which is 180
            // at height 240, so the soft-key row cannot pick a button.
            if (y < screen.canvas.screenHeight - screen.canvas.margin * 3 && y >= screen.buttonY - 4 && y <= screen.buttonY + size + 4) {
              if (x >= centerX - size * 3 / 2 - 4 && x <= centerX - size / 2 + 4) {
                screen.selectedButton = 0;
                screen.touchSelect = true;
                screen.keyPressed (-5);
              } else if (x >= centerX + size / 2 - 4 && x <= centerX + size * 3 / 2 + 4) {
                screen.selectedButton = 1;
                screen.touchSelect = true;
                screen.keyPressed (-5);
              }
            }
          break;
          case (10) :
            if (y < screen.canvas.screenHeight - screen.canvas.margin * 3 && y >= screen.buttonY - 4 && y <= screen.buttonY + size + 4) {
              if (screen.levelNumber < 30) {
                if (x >= centerX - (size << 1) && x <= centerX - size + 4) {
                  screen.selectedButton = 0;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                } else if (x >= centerX - size / 2 && x <= centerX + size / 2 + 4) {
                  screen.selectedButton = 1;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                } else if (x >= centerX + size && x <= centerX + (size << 1) + 4) {
                  screen.selectedButton = 2;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                }
              } else {
                if (x >= centerX - size * 3 / 2 - 4 && x <= centerX - size / 2 + 4) {
                  screen.selectedButton = 0;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                } else if (x >= centerX + size / 2 - 4 && x <= centerX + size * 3 / 2 + 4) {
                  screen.selectedButton = 1;
                  screen.touchSelect = true;
                  screen.keyPressed (-5);
                }
              }
            }
          break;
        }
      }
      break;
    }
  }
  
  /**
   * handled marks a release inside a soft-key corner and stops the menu and grid from treating it
   * as a tap, even in states where the corner sends no key.
   */
  public final void pointerReleased(int x, int y) {
    if (!hasPointer) return;
    boolean handled = false;
    if ((!dragged && ((x >= 0 && x <= margin * 2) && (y >= (screenHeight - margin * 3) && y <= screenHeight))))
    {
      // In level play a corner counts only for a tap that did not move; a left release there sends
      // -6 to the level.
      if ((state == 7) && (pressX == x) && (pressY == y)) {
        keyReleased (-6);
      }
      else if(state == 4) keyReleased (-6);
      else if(state == 1) keyReleased (-6);
      handled = true;
    }
    else if(!dragged && ((x >= screenWidth - margin * 2) && x <= screenWidth) && (y >= (screenHeight - margin * 3) && y <= screenHeight))
    {
      if ((state == 7) && (pressX == x) && (pressY == y)) {
        keyReleased (-7);
      }
      else if(state == 4) keyReleased (-7);
      else if(state == 1) keyReleased (-7);
      else if(state == 3) keyReleased (-7);
      else if (state == 8) keyReleased (-7);
      else if (state == 5) keyReleased (-7);
      else if (state == 6) keyReleased (-7);
      handled = true;
    }
    // Highlights are cleared before the state logic so that the next paint shows the buttons
    // unpressed.
    selectPressed = false;
    backPressed = false;
    switch (state) {
      case (0) :
      case (2) : break;
      case (1) :
      case (4) :
      case (5) :
      case (6) :
      break;
      case (3) :
        // A menu item activates only on a release that is outside the corners and that followed no
        // drag.
        if (!handled) {
          mainMenu.pressed = false;
          int index = mainMenu.menuList.indexAt (x, y);
          if (index != -1 && !mainMenu.canvas.dragged) {
            mainMenu.menuList.setSelectedIndex (index);
            mainMenu.handleKey (-5);
          }
        }
      break;
      case (8) :
        // The grid resolves the tapped cell itself on release.
        if (!handled) levelGrid.pickLevel (x, y);
      break;
      case (7) : {
        LevelScreen screen = levelScreen;
        screen.pendingInput = false;
        screen.fireHeld = false;
        screen.touchSelect = false;
        int centerX = screen.canvas.screenWidth / 2;
        int size = screen.buttonWidth;
        switch (screen.gameState) {
          // Releasing while aiming fires through keyPressed(-5).
          case (7) :
            if (y < screen.canvas.screenHeight - screen.canvas.margin) {
              // Inside this band the aim is recomputed from the release point before firing.
              if (x > 0 && y < 265 && y > 28) {
                // The angle is measured from a point near the board origin to the release point
                // and divided by 4. Indexes 16..79 are clamped to 15 and 81 becomes 82, so angle
                // 40 gives 10, angle 300 gives 75 and then 15, and angle 324 gives 81 and then 82.
                if (screen.aimIndex >= 0 && screen.aimIndex <= 89) {
                  screen.aimIndex = screen.canvas.getAngle (screen.originX + screen.boardLeft + screen.tileWidth + screen.tileHeight / 2, screen.originY + screen.tileHeight + screen.tileHeight / 2 + 2, x, y) / 4;
                  if (screen.aimIndex > 15 && screen.aimIndex < 80) screen.aimIndex = 15;
                  if (screen.aimIndex == 81) screen.aimIndex = 82;
                }
                // No shot when releasing over the left soft button
                if (!(x <= (screen.canvas.margin << 1) && y >= screen.canvas.screenHeight - screen.canvas.margin * 3)) {
                  // Fires unless the release lands inside the left soft-button box.
                  screen.keyPressed (-5);
                }
              } else if (x > (screen.canvas.margin << 1)) {
                // Outside the band the shot still fires when x is past the left button width, with
                // index 82 when y is over 265.
                if (y > 265) screen.aimIndex = 82;
                screen.keyPressed (-5);
              }
            } else {
              System.out.println();
            }
          break;
          case (9) :
            if (y >= screen.buttonY - 4 && y <= screen.buttonY + size + 4) {
              if (x >= centerX - size * 3 / 2 - 4 && x <= centerX - size / 2 + 4) {
                screen.selectedButton = 0;
                screen.keyReleased (-5);
              } else if (x >= centerX + size / 2 - 4 && x <= centerX + size * 3 / 2 + 4) {
                screen.selectedButton = 1;
                screen.keyReleased (-5);
              }
            }
          break;
          case (10) :
            if (y >= screen.buttonY - 4 && y <= screen.buttonY + size + 4) {
              if (screen.levelNumber < 30) {
                if (x >= centerX - (size << 1) && x <= centerX - size + 4) {
                  screen.selectedButton = 0;
                  screen.keyReleased (-5);
                } else if (x >= centerX - size / 2 && x <= centerX + size / 2 + 4) {
                  screen.selectedButton = 1;
                  screen.keyReleased (-5);
                } else if (x >= centerX + size && x <= centerX + (size << 1) + 4) {
                  screen.selectedButton = 2;
                  screen.keyReleased (-5);
                }
              } else {
                if (x >= centerX - size * 3 / 2 - 4 && x <= centerX - size / 2 + 4) {
                  screen.selectedButton = 0;
                  screen.keyReleased (-5);
                } else if (x >= centerX + size / 2 - 4 && x <= centerX + size * 3 / 2 + 4) {
                  screen.selectedButton = 1;
                  screen.keyReleased (-5);
                }
              }
            }
          break;
        }
      }
      break;
    }
  }
  
  /**
   * Queues the next call before any early return, so frames keep coming while paused or throttled.
   */
  public final void run() {
    game.getDisplay().callSerially(this);
    if (paused) return;
    now = System.currentTimeMillis();
    // Returns unless at least frameDelay (10 ms) has passed since the last frame.
    if ((now - lastFrame) < frameDelay) return;
    lastFrame = now;
    if (running) {
      switch (state) {
        case (0) :
        case (2) : {
          TitleScreen title = titleScreen;
          switch (title.canvas.state) {
            case (0) :
              // Ticks count frames that actually ran, so duration is measured in frames and not in
              // milliseconds.
              title.ticks++;
              // After duration ticks the logo gives way to state 1, with the data form set up
              // as the sound prompt.
              if (title.ticks > title.duration) {
                title.ticks = 0;
                title.canvas.state = 1;
                title.canvas.dataForm.loadBoard();
                title.canvas.dataForm.headerText = "Enable Sound";
                title.canvas.dataForm.setText(HelpTexts.messages[0]);
              }
            break;
            // The splash plays sound 2 on each tick. After duration ticks it builds the four-item
            // main menu and switches to state 3.
            case (2) :
              title.canvas.game.sound_play(2);
              title.ticks++;
              if (title.ticks > title.duration) {
                title.ticks = 0;
                MainMenu menu = title.canvas.mainMenu;
                menu.itemCount = 4;
                menu.items = new String[menu.itemCount];
                menu.items[0] = "Play";
                menu.items[1] = "Help";
                menu.items[2] = "About";
                // The fourth label offers the opposite of the current sound setting.
                if (menu.canvas.game.soundEnabled)
                  menu.items[3] = "Sound Off";
                else
                  menu.items[3] = "Sound On";
                // A fresh ScrollList sized to itemCount is built every time the menu is entered.
                menu.menuList = new ScrollList(menu.canvas, menu.itemCount);
                title.canvas.state = 3;
                // The title images are no longer needed
                title.logoImage = null;
                title.splashImage = null;
                title.nameImage = null;
                System.gc();
              }
            break;
          }
        }
        break;
        // Sound 2 plays on each tick in states 4, 5 and 6 but not in state 1, the sound prompt.
        case (4) :
        case (5) :
        case (6) :
          switch (dataForm.host.state) {
            case (4) :
            case (5) :
            case (6) :
              dataForm.host.game.sound_play(2);
            break;
          }
        break;
        // State 7 advances the level by one step per frame through levelScreen.update().
        case (7) :
          levelScreen.update();
        break;
        // The grid animates page turns before the tick's sound plays.
        case (8) :
        levelGrid.updatePage();
        levelGrid.owner.game.sound_play(2);
        break;
        case (3) :
          mainMenu.canvas.game.sound_play(2);
        break;
      }
      // A repaint is requested only after a frame's logic has run and while running is true.
      repaint();
    } 
    else {
      // When not running, this blocks the calling thread until showNotify calls notify.
      try {synchronized (this) {wait(0);}} catch (Exception ex) {}
    }
  }

  public final void drawClipped(Graphics g, Image i, int width, int height, int x, int y, int xOffset, int yOffset) {
    //Render a portion of an image.
    g.setClip(x, y, width, height);
    // Shifting the image left and up by the offsets places the region that starts at (xOffset,
    // yOffset) at (x, y); a tileWidth of 16 and an xOffset of 32 show strip pixels 32..47. The
    // clip is then reset to the full canvas size, not the capped screen size.
    g.drawImage(i, x - xOffset, y - yOffset, 0);
    g.setClip(0,0, getWidth(), getHeight());
  }

  /**
   * Package-private shortcut used by the level screen's aiming code.
   */
  final int getAngle (int x1, int y1, int x2, int y2) {
    return angleBetween(x1, y1, x2, y2);
  }
  
//Returns the angle between two points
  public final int angleBetween (int x1, int y1, int x2, int y2) {
    double angle = 0;
    int quadrant = 0;
    // Screen y grows downward, so a point straight above is 90 and one straight below is 270. Both
    // axis cases leave quadrant at 0, so the switch does not change them. Otherwise the base angle
    // comes from angleTable.lookup of |slope|, which toDegrees treats as radians; both branches
    // pass a positive slope.
    if (x2-x1 == 0) {
      if (y2 < y1)
        angle = 90;
      else
        angle = 270;
    } else if (y2-y1 == 0) {
      if (x2 < x1)
        angle = 180;
      else
        angle = 0;
    } else {
      //Calculate the slope (rise/run)
      double slope = (double)(y2-y1) / (x2-x1);
      //Calculate our initial angle
      if (slope > 0)
        angle = Math.toDegrees(Math.abs(angleTable.lookup(slope)));
      else
        angle = Math.toDegrees(Math.abs(-angleTable.lookup(-slope)));
    }
    //finds out the quadrant
    if (x1 < x2 && y1 > y2)
      quadrant = 1;
    else if (x1 > x2 && y1 > y2)
      quadrant = 2;
    else if (x1 > x2 && y1 < y2)
      quadrant = 3;
    else if (x1 < x2 && y1 < y2)
      quadrant = 4;

    // For a base angle a, a point up and right gives a, up and left gives 180 - a, down and left
    // gives 180 + a, and down and right gives 360 - a. A base angle of 30 below and to the left
    // therefore gives 210.
    switch (quadrant) {
      case 2:
        angle = 180 - angle;
        break;
      case 3:
        angle = 180 + angle;
        break;
      case 4:
        angle = 360 - angle;
        break;
    }
    // The cast truncates, so 44.9 becomes 44.
    return (int)angle;
  }

  /**
   * Positive values round half up: 2.5 gives 3 and 2.4 gives 2. Negative values truncate toward
   * zero, because their fraction is never 0.5 or more: -2.7 and -2.5 both give -2.
   */
  public static int round(float value) {
    int tempValue = (int)value;
    value -= tempValue;
    if (value < 0.5)
      value = 0;
    else if (value >= 0.5)
      value = 1;
    return tempValue + (int)value;
  }
}
