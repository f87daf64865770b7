/*
 * Shows a paged, touch- and key-driven grid of 30 level cells and launches the chosen level.
 * loadImages must run first: it loads the cell images, resets the selection and scroll state and
 * fits as many rows and columns as the screen allows. updatePage then derives page size, page
 * bounds and the current page from selectedLevel, and advances any scroll animation by one step
 * per call. handleKey and pickLevel change selectedLevel or scrollOffset and call back into
 * updatePage, while drawCells renders one page using the fields those methods leave behind.
 */
package mivevan;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelGrid {

  /**
   * Values for state: PRELOADING while updatePage is recomputing the page, POSTLOADING once it has
   * finished.
   */
  final static int PRELOADING = 11;
  final static int POSTLOADING = 12;
   GameCanvas owner;
  private Image levelImage; // Level cell image
  private Image lockImage; // Locked level image
  private Image selectionImage; // Selection frame image
   int originX;
   int originY;
  private int cellX;
  private int cellY;
   int maxColumns;
   int dotSize;
   int dotGap = 6; // space between the page dots
   int bottomMargin;
   int rowCount;
   int columnCount;
   int pressX;
   int pressY;
   /**
    * Horizontal drag shift in pixels, subtracted from every cell's x, so a positive value moves
    * the page left, toward the next page.
    */
   int scrollOffset;
   int dragOffset;
   /**
    * One of the four scroll constants below while an animation runs, or -1 when idle.
    */
   int scrollDirection;
   int pageCount;
   int pageNumber;
   int cellsPerRow;
  /**
   * Holds the number of rows on the current page, not cells; it is smaller than rowCount only on a
   * partly filled last page.
   */
  private int cellsInPage;
   int cellsPerPage;
  private int levelCount;
   /**
    * Zero-based level index; level number selectedLevel + 1 is what gets started.
    */
   int selectedLevel;
   /**
    * Current page spans levels pageStart up to pageEnd, end exclusive.
    */
   int pageStart;
   int pageEnd;
   int cellWidth;
   int cellHeight;
   int cellGapX;
   int cellGapY;
   int state;
private Image starImage;
boolean pressedFlag = false;

  LevelGrid(GameCanvas canvas) {
    owner = canvas;
  }

  public final void loadImages() {
        try {
        if (levelImage == null)
          levelImage = Image.createImage("/lvl_1.png");
            if (lockImage == null)
          lockImage = Image.createImage("/lvl_lock.png");
              if (selectionImage == null){
          selectionImage = Image.createImage("/lvl_selection.png");
              }
            try{
                if (starImage == null){
                    starImage = Image.createImage("/star_lvl.png");
                        }
            }catch (Exception e) {

            }
    }   
        catch (Exception e) {
      System.out.println("Grid Menu error in loadImage " + e.toString());
    }
         cellX = 0;
         cellY = 0;
         pressX = 0;
         pressY = 0;
         scrollOffset = 0;
         dragOffset = 0;
         scrollDirection = -1;
         selectedLevel = 0;
         pageNumber = 1;
         selectedLevel = 0;
         levelCount = 30;
         originX = 68;
         originY = 40;
         maxColumns = 4;
         dotSize = 8;
         // Cell sizes come from the level image, so this needs levelImage to have loaded; the rows
         // are computed before the columns, and both read these sizes and gaps.
         cellHeight = levelImage.getHeight()+5;
         cellWidth = levelImage.getWidth();
         cellGapX = (cellWidth / 2);
         cellGapY = (cellHeight / 5);
         bottomMargin = (30);
         rowCount = computeRows();
         columnCount = computeColumns();
         state = PRELOADING;
  }

  /**
   * Counts how many cells of width cellWidth, separated by cellGapX, fit between the two originX
   * margins, then spreads the leftover width over the gaps. Example: screen 480, cellWidth 60, gap
   * 30 leaves 344 px; widths 60, 150, 240, 330 fit and 420 does not, so 4 columns, and the spare
   * 14 px adds 14 / 4 = 3 to cellGapX, making it 33.
   */
  private int computeColumns() {
    int w = cellWidth;
    boolean computed = true;
    int columnCountLocal = 1;

    while (computed) {
      if ((w + cellWidth + cellGapX) <= (owner.screenWidth - (2 * originX))) {
        w = (w + cellWidth + cellGapX);
        ++columnCountLocal;
      } else {
        computed = false;
      }
    }
     cellGapX += (owner.screenWidth - ((2 * originX) + w))
        / columnCountLocal;
    return columnCountLocal;
  }

  /**
   * Same fitting done vertically, except that h counts a gap from the first row on. Example:
   * screen height 320, cellHeight 65, gap 13 leaves 250 px; h 78, 156 and 234 fit, 312 does not,
   * so 3 rows, and the spare 16 px adds 5 to cellGapY.
   */
  private int computeRows() {
    boolean computed = true;
    int h = (cellHeight + cellGapY);
    int rowCountLocal = 1;

    while (computed) {
      if (h + cellHeight + cellGapY <=  (owner.screenHeight - (originY + bottomMargin))) {
        h = (h + cellHeight + cellGapY);
        ++rowCountLocal;
      } else {
        computed = false;
      }
    }

    cellGapY += ( (owner.screenHeight - (originY + bottomMargin)) - h)
        / rowCountLocal;
    System.out.println(" row " + h + "  " + (owner.screenHeight - (originY + bottomMargin)));
    return rowCountLocal;
  }

  private void releaseImages() {
         levelImage = null;
         lockImage = null;
         selectionImage = null;
         System.gc();
  }

  /**
   * Draws levels start to end (end exclusive, capped at levelCount), filling rows left to right
   * from the top, so start should be a page start. pageShift shifts the page by whole screen widths,
   * and scrollOffset moves it with a drag.
   */
  final void drawCells(Graphics g, int start, int end, int pageShift) {

    int col = 0;
    int row = 0;

    int drawOffset = 0;
    if (end > levelCount) {
      end = levelCount;
    }

    // col wraps at cellsPerRow, which only updatePage sets; while it is still 0, every cell starts
    // a new row.
    for ( int c = start; c < end; c++) {
      cellX = originX + (col * cellGapX) + (col * cellWidth) - scrollOffset;
      cellY = originY + (row * cellGapY) + (row * cellHeight);
      drawOffset = pageShift * owner.screenWidth;
      cellX += drawOffset;

      g.setColor(200,100,100);

      if (levelImage != null) {
        g.drawImage(levelImage, cellX + (cellWidth / 2), cellY
            + (cellHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
      }
     String levelnumber = (c+1)+"";
      // Index c counts as unlocked when it is at most unlockedCount, so an unlockedCount of 0
      // still opens level 1; handleKey applies the same test before starting a level.
      if (c <= owner.records.unlockedCount) {       
        TextRenderer
                            .drawText(g, levelnumber, cellX + (cellWidth / 2), cellY
                            + (cellHeight / 2), Graphics.VCENTER | Graphics.HCENTER, TextRenderer.textHeight,TextRenderer.highlightColor);
        TextRenderer.drawText(g, levelnumber, cellX + (cellWidth / 2)-1, cellY
                             + (cellHeight / 2) -1, Graphics.VCENTER | Graphics.HCENTER, TextRenderer.textHeight,TextRenderer.highlightColor);
        TextRenderer.drawText(g, levelnumber, cellX + (cellWidth / 2)-1, cellY
                + (cellHeight / 2) -1, Graphics.VCENTER | Graphics.HCENTER, TextRenderer.textHeight,TextRenderer.highlightColor);
        TextRenderer.drawText(g, levelnumber, cellX + (cellWidth / 2)-1, cellY
                + (cellHeight / 2) -1, Graphics.VCENTER | Graphics.HCENTER, TextRenderer.textHeight,TextRenderer.highlightColor);
      } else {
        if (lockImage != null) {
          g.drawImage(lockImage, cellX + (cellWidth / 2), cellY
              + (cellHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
        }
      }

      if (c == selectedLevel) {
        if (selectionImage != null) {
        	// With keys the selection frame always shows; on touch devices it shows only while
        	// pressedFlag is set.
        	if (!owner.hasPointer){
        		g.drawImage(selectionImage, cellX + (cellWidth / 2), cellY
                         + (cellHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
    	}else{
        		if (pressedFlag)
        			g.drawImage(selectionImage, cellX + (cellWidth / 2), cellY
                             + (cellHeight / 2), Graphics.VCENTER | Graphics.HCENTER);
        	}
        }
      }
      col++;
      if (col >= cellsPerRow) {
        col = 0;
        row++;
      }
    }

  }

  /**
   * Must be called after loadImages so that rowCount and columnCount are set. Example with 4
   * columns and 3 rows: cellsPerPage 12, and 30 levels give 30 % 12 = 6, so pageCount is 3.
   */
  final void updatePage() {

     state = PRELOADING;
     cellsPerRow = columnCount;
     cellsInPage = rowCount;

     cellsPerPage = cellsPerRow * cellsInPage;

    if (cellsPerPage != 0) {
      if (levelCount % cellsPerPage == 0) {
         pageCount = levelCount / cellsPerPage;
      }else {
         pageCount = (levelCount / cellsPerPage) + 1;
      }
    }

    if (cellsPerPage > levelCount) {
       cellsPerPage = levelCount;
    }

    // pageNumber is always derived again from selectedLevel here, overriding whatever the key or
    // scroll code stored in it. Example: selectedLevel 25 gives 25 / 12 + 1 = page 3.
    if ( selectedLevel < cellsPerPage) {

      if ( selectedLevel < 0) {
         selectedLevel = 0;
      }
       pageNumber = 1;
    } else if ( selectedLevel == cellsPerPage) {
       pageNumber = 2;
    } else if ( selectedLevel > cellsPerPage) {
       pageNumber = selectedLevel / cellsPerPage + 1;
    }

    // Last page example: pageStart 24, pageEnd 36 clamped to 30; its 6 cells need 6 / 4 = 1 full
    // row plus a partial one, so cellsInPage becomes 2.
    if ( pageNumber ==  pageCount) {
       pageStart = (cellsPerPage) * ( pageCount - 1);
       pageEnd = ( pageStart) + cellsPerPage;
      if ( pageEnd > levelCount) {
         pageEnd = levelCount;
      }

      if (( pageEnd -  pageStart) < cellsPerPage) {
         cellsInPage = ( pageEnd -  pageStart) / cellsPerRow;
        if (( pageEnd - pageStart) % cellsPerRow != 0) {
           cellsInPage = (( pageEnd -  pageStart) / cellsPerRow) + 1;
        }
      }
    } else {
       pageStart = (( pageNumber - 1) * cellsPerPage);
       pageEnd = ( pageStart) + cellsPerPage;
    }

    // Each call slides the page half a cell further; once the offset passes a full screen width it
    // is reset, the selection moves one page on and the bounds are recomputed. scrollDirection is
    // cleared first, so the recursive call does not animate again.
    if ( scrollDirection ==  FORWARD_PAGE_SCROLL) {
       scrollOffset += ( cellWidth / 2);
      if (( owner.screenWidth -  scrollOffset) < 0) {
         scrollOffset = 0;
         dragOffset = 0;
         scrollDirection = -1;
        if ( pageNumber <  pageCount) {
           pageNumber += 1;
           selectedLevel +=  cellsPerPage;
          

             updatePage();
          
          // The shifted selection can fall past the end of a short last page; for example 19 + 12
          // = 31 is clamped to 29.
          if ( selectedLevel >=  pageEnd) {
             selectedLevel =  pageEnd - 1;
          }
        }
      }
    } else if ( scrollDirection ==  BACKWARD_PAGE_SCROLL) {
       scrollOffset -= cellWidth / 2;
      if (( owner.screenWidth + scrollOffset) < 0) {
         scrollOffset = 0;
         dragOffset = 0;
         scrollDirection = -1;

        if ( pageNumber > 1) {
           pageNumber--;
           selectedLevel -=  cellsPerPage;
          

             updatePage();
        }
      }
    } else if ( scrollDirection ==  BACKWARD_SCROLL) {
       // BACKWARD_SCROLL and FORWARD_SCROLL spring a small drag back to zero offset, one third of
       // a cell per call, without changing the page.
       scrollOffset -= (cellWidth / 3);
      if ( scrollOffset < 0) {
         scrollOffset = 0;
         dragOffset = 0;
         scrollDirection = -1;
      }
    } else if ( scrollDirection == FORWARD_SCROLL) {
       scrollOffset += (cellWidth / 3);
      if ( scrollOffset > 0) {
         scrollOffset = 0;
         dragOffset = 0;
         scrollDirection = -1;
      }
    }
    state = POSTLOADING;
  }

   /**
    * Scroll animation kinds stored in scrollDirection; -1 means no animation.
    */
   final static int FORWARD_PAGE_SCROLL = 0;
   final static int FORWARD_SCROLL = 1;
   final static int BACKWARD_PAGE_SCROLL = 2;
   final static int BACKWARD_SCROLL = 3;


  // Key codes: -1 up, -2 down, -3 left, -4 right, -5 / -6 select, -7 back.
  final void handleKey(int key) {

    switch (key) {

    // Back: sets owner.state to 3 and drops the grid images.
    case -7:
    

         owner.state = 3;
         releaseImages();
        break;
    case -6:
    case -5:
        // A locked level falls through to the break and does nothing.
        if ( selectedLevel <= owner.records.unlockedCount) {
        // Menu images are released before the level images are loaded below.
        releaseImages();
            owner.bgImage = null;
            owner.selectImage = null;
            owner.selectUnselectedImage = null;
            owner.nameImage = null;
            System.gc();
         owner.state = 7;
         // Prepare the game screen for the chosen level.
         LevelScreen game = owner.levelScreen;
         // The game works with 1-based level numbers.
         int level = selectedLevel + 1;
         game.levelNumber = level;
         game.levelData = new LevelData();
         game.pieces = new Vector();
         game.shots = new Vector();
         game.moveLimit = 5;
         game.shotPower = 40;
         try {
           // Each game image loads only when it is still null, so it is kept for later levels; a
           // failed load is caught and the rest still load.
           if (game.burstImage == null) {
             game.burstImage = Image.createImage("/bullet_blast.png");
           }
         } catch (Exception e) {
           e.printStackTrace();
         }
         try {
           if (game.downImage == null) {
             game.downImage = Image.createImage("/down.png");
           }
         } catch (Exception e) {
           e.printStackTrace();
         }
         try {
           if (game.leftRightImage == null) {
             game.leftRightImage = Image.createImage("/left_right.png");
           }
         } catch (Exception e) {
           e.printStackTrace();
         }
         try {
           if (game.upDown2Image == null) {
             game.upDown2Image = Image.createImage("/up_down2.png");
           }
         } catch (Exception e) {
           e.printStackTrace();
         }
         try {
           if (game.upDown1Image == null) {
             game.upDown1Image = Image.createImage("/up_down1.png");
           }
         } catch (Exception e) {
           e.printStackTrace();
         }
         try {
           if (game.legsImage == null) {
             game.legsImage = Image.createImage("/legs.png");
           }
         } catch (Exception e) {
           e.printStackTrace();
         }
         try {
           if (game.bottleImage == null) {
             game.bottleImage = Image.createImage("/bottle.png");
           }
         } catch (Exception e) {
           e.printStackTrace();
         }
         try {
           if (game.tileImage == null) {
             game.tileImage = Image.createImage("/maptile.png");
           }
         } catch (Exception e) {
         }
         try {
           if (game.bottleBlastImage == null) {
             game.bottleBlastImage = Image.createImage("/bottle_blast.png");
           }
         } catch (Exception e) {
           System.out.println("Image enemy_blast load nhi ho rhi h");
           e.printStackTrace();
         }
         try {
           if (game.gunImage == null) {
             game.gunImage = Image.createImage("/angry_frame.png");
           }
         } catch (Exception e) {
           System.out.println("Image load nhi ho rhi h");
           e.printStackTrace();
         }
         try {
           if (game.bulletImage == null) {
             game.bulletImage = Image.createImage("/ball.png");
           }
         } catch (Exception e) {
         }
         game.startLevel(level);
        break;
      }
      break;

    case -4:

      // Right wraps from the last level back to the first; at the end of a page it steps onto the
      // next page's first cell, for example 11 to 12.
      if ( selectedLevel + 1 >=  levelCount) {
         selectedLevel = 0;
         pageNumber = 1;
      } else if ( selectedLevel ==  pageEnd - 1) {
        if ( pageNumber <  pageCount) {
           pageNumber+=1;
        }
         selectedLevel =  pageEnd;
      } else {
         selectedLevel+= 1;
      }
         updatePage();
      break;

    case -3:
      // Left from level 0 wraps to the last level; from a page's first cell it steps onto the
      // previous page's last cell.
      if ( selectedLevel == 0) {
         pageNumber =  pageCount;
         selectedLevel = levelCount - 1;
      } else if ( selectedLevel ==  pageStart) {
         selectedLevel =  pageStart - 1;
        if ( pageNumber > 1) {
           pageNumber -= 1;
        }
      } else {
         selectedLevel-= 1;
      }
         updatePage();
      break;

    case -2:

      // Down goes one row lower when that stays on the page, otherwise back up rowCount - 1 rows.
      // Example with 4 columns and 3 rows on page 1: 9 plus 4 is 13, past 11, so 9 - 8 = 1.
      if (( selectedLevel +  cellsPerRow) <=  ( pageEnd - 1)) {
         selectedLevel +=  cellsPerRow;
      } else {
         selectedLevel -=  cellsPerRow * ( rowCount - 1);
        if ( selectedLevel <=  pageStart) {
           selectedLevel =  pageStart;
        }
      }
         updatePage();
      break;

    case -1:

      // Up goes one row higher, otherwise down cellsInPage - 1 rows, clamped into the last row.
      // Example on a last page of 24 to 30 with 2 rows: 25 becomes 29.
      if (( selectedLevel -  cellsPerRow) >=  ( pageStart)) {
         selectedLevel -=  cellsPerRow;
      } else {
         selectedLevel +=  cellsPerRow * ( cellsInPage - 1);
        if ( selectedLevel >=  pageEnd) {
           selectedLevel =  pageEnd - cellsPerRow;
        }
      }

         updatePage();
      break;
    }

  }

  /**
   * Runs when a touch ends and returns the tapped level index, or -1. It returns at once while a
   * scroll animation runs, since the grid is then moving.
   */
  public final int pickLevel(int X, int Y) {

    pressedFlag = false;
    if(scrollDirection == FORWARD_PAGE_SCROLL || scrollDirection == BACKWARD_PAGE_SCROLL || scrollDirection == FORWARD_SCROLL || scrollDirection == BACKWARD_SCROLL)
       return -1;

    int gridWidth = 0;
      int pickedCol = 0;
      int pickedRow = 0;
      int pickedLevel = -1;


         gridWidth = (cellsPerRow * cellWidth) + ((cellsPerRow - 1) * cellGapX);

        // The hit area reaches a third of a cell beyond the grid on the left, the right and the
        // top.
        if (X >= (originX - (cellWidth / 3)) && X <= (originX  + gridWidth + (cellWidth /3))  && Y >= (originY - (cellWidth / 3)) && Y <= ( owner.screenHeight -  bottomMargin)) {
          // An offset under half a cell counts as a tap rather than a drag.
          if (Math.abs(scrollOffset) < (cellWidth / 2)) {
              // Divides by the cell pitch. Example: pitch 60 + 33 = 93 and X = originX + 100 give
              // column 1; taps in the left margin give a negative quotient that integer division
              // rounds to 0.
              pickedRow = (Y -  originY) / (cellGapY + cellHeight);
              pickedCol = (X - (originX)) / (cellGapX + cellWidth);
              pickedLevel =  pageStart + pickedCol + pickedRow *  cellsPerRow;

               if (pickedLevel >=  pageEnd) {
                  pickedLevel = -1;
                }


                if (pickedLevel !=  -1) {

                   selectedLevel =  pickedLevel;
                   // Goes through the select key, so the unlock check there applies to taps too.
                   handleKey(-5);
                }
         } else {
            if(Math.abs(scrollOffset) >= (cellWidth / 2)  || Math.abs(dragOffset) >= (cellHeight / 2))
             owner.dragged = true;
         }
    }

      // After a drag of at least one cell width, a neighbouring page exists only when it is moved
      // to; otherwise the drag springs back. Shorter drags always spring back to offset 0.
      if (Math.abs(scrollOffset) >= cellWidth) {
        if (scrollOffset >= cellWidth) {
          if ( pageNumber <  pageCount) {
                scrollDirection = FORWARD_PAGE_SCROLL;
          } else {
                scrollDirection = BACKWARD_SCROLL;
          }
        } else if (scrollOffset <= -cellWidth) {
          if ( pageNumber > 1) {
            scrollDirection =  BACKWARD_PAGE_SCROLL;
          } else {
                scrollDirection = FORWARD_SCROLL;
          }
        }
      } else {
        if ( scrollOffset > 0) {
            scrollDirection = BACKWARD_SCROLL;
        } else if ( scrollOffset < 0) {
            scrollDirection = FORWARD_SCROLL;
        }
      }

        return pickedLevel;
  }

}
