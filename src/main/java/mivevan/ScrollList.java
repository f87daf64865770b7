package mivevan;

import javax.microedition.lcdui.Graphics;

/**
 * Menu list.
 */
public final class ScrollList {

    /**
	 * Owning game instance.
	 */
    private GameCanvas owner;
    
    /**
	 * X coordinate of the list item.
	 */
    private int listX;

    /**
	 * Y coordinate of the list item.
	 */
   private int listY;

    /**
	 * Width of the list item.
	 */
   private int imageWidth;

    /**
	 * Height of list item.
	 */
   private int imageHeight;

    /**
	 * Spacing between two items.
	 */
   private int itemSpacing;

    /**
	 * Current selected item id.
	 */
   private int selectedIndex;

    /**
	 * First item id in the visible list.
	 */
   private int firstVisible;

    /**
	 * Last item to be visible in the list.
	 */
    private int lastVisible;

    /**
	 * Number of items visible at a time.
	 */
    private int visibleCount;

    /**
	 * Total number of items in the list.
	 */
   private int count;

   
    /**
	 * Index to be used for drawing next item.
	 */
  private int drawIndex;

    /**
	 * Scrollbar X coordinate.
	 */
   private int barX;

    /**
	 * Scrollbar Y coordinate.
	 */
     private int barY;

    /**
	 * Scrollbar width.
	 */
   private int barWidth;

    /**
	 * Scrollbar height.
	 */
   private int barHeight;

    /**
	 * Anchor for every list item.
	 */
  private int anchor;

    /**
	 * Constructor.
	 *
	 * @param game owning game instance.
	 * @param itemCount number of items in the list.
	 */
   public ScrollList(GameCanvas game,int itemCount) {
        // Precondition: itemCount must be above zero, since the bar arithmetic below divides by
        // count. owner.selectImage must already be loaded, because its size sets the item size.
        owner = game;
        count = itemCount;
        listX = 220;
        listY = 30;
        itemSpacing = 40;
        barWidth = 10;
        visibleCount =4;
        imageWidth = owner.selectImage.getWidth();
        imageHeight = owner.selectImage.getHeight();
        anchor = Graphics.TOP | Graphics.HCENTER;
        drawIndex = 0;
        selectedIndex = 0;
        // The window never shows more rows than there are items.
        if (count < visibleCount) {
            visibleCount = count;
        }
        barX = owner.screenWidth - listX / 2;
        barY = listY;
        barHeight = (visibleCount - 1) * itemSpacing + imageHeight;
        // Rounds the bar down to a multiple of count so each thumb step, barHeight / count, tiles
        // it exactly. Example: an image height of 50 gives 3 * 40 + 50 = 170; with 6 items, 170 /
        // 6 = 28, so the bar becomes 168.
        barHeight = barHeight / count * count;
        // selectedIndex is 0 here, so this sets the window to the first visibleCount items.
        updateWindow();
    }

    /**
	 * Gives selected index.
	 *
	 * @return selected index value.
	 */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
	 * Sets selected item from the list.
	 *
	 * @param newSelectedIndex index to be made selectedIndex.
	 */
    public void setSelectedIndex(int newSelectedIndex) {
        // Only indices below count are accepted; any other value leaves the selection unchanged.
        if (newSelectedIndex < count) {
            selectedIndex = newSelectedIndex;
            updateWindow();
        }

    }

    /**
	 * Updates the visible list index according to selected item.
	 */
    private void updateWindow() {

        // The window is the half-open range firstVisible to lastVisible. Moving one past either
        // edge slides it by one item, and wrapping to the first or last item jumps it to that end.
        if ((visibleCount == count) || (selectedIndex == 0)) {
            firstVisible = 0;
            lastVisible = visibleCount;
        } else {

            if (selectedIndex == count - 1) {
                firstVisible = count - visibleCount;
                lastVisible = count;

            } else if (selectedIndex == lastVisible) {
                lastVisible = selectedIndex + 1;
                firstVisible = lastVisible - visibleCount;

            } else if (selectedIndex == firstVisible - 1) {
                firstVisible = selectedIndex;
                lastVisible = firstVisible + visibleCount;

            } else if (lastVisible >= count) {
                lastVisible = count;
                firstVisible = lastVisible - visibleCount;

            } else {
                lastVisible = firstVisible + visibleCount;

            }
        }

    }
    /**
	 * Paints the list.
	 *
	 * @param g the graphics context to be used for rendering the list item
	 */
    public final void paint(Graphics g) {
        // Rows are laid out from listY counting from firstVisible, one itemSpacing apart, and text
        // is vertically centred in the item image.
        drawIndex = firstVisible;
        while (drawIndex < lastVisible) {
        	if (drawIndex == selectedIndex){
        		// Without a pointer the selected item is always highlighted; with a pointer it is
        		// highlighted only once owner.mainMenu.pressed is set.
        		if (!owner.hasPointer){
        			g.drawImage(owner.selectImage, listX, listY 
        					+ (drawIndex - firstVisible) * itemSpacing,
        					anchor);
        			TextRenderer.drawText(g,
        					owner.mainMenu.items[drawIndex],
        					listX, listY + (imageHeight - TextRenderer.textHeight) / 2
        					+ (drawIndex - firstVisible) * itemSpacing,
        					anchor, TextRenderer.textHeight, 3);
        		} else {
        			if(owner.mainMenu.pressed)
        			{
        				g.drawImage(owner.selectImage, listX, listY 
        						+ (drawIndex - firstVisible) * itemSpacing,
        						anchor);
        				TextRenderer.drawText(g,
        						owner.mainMenu.items[drawIndex],
        						listX, listY + (imageHeight - TextRenderer.textHeight) / 2
        						+ (drawIndex - firstVisible) * itemSpacing,
        						anchor, TextRenderer.textHeight, 3);
        			}else {
        				g.drawImage(owner.selectUnselectedImage, listX, listY 
        						+ (drawIndex - firstVisible) * itemSpacing,
        						anchor);
        				TextRenderer.drawText(g,
        						owner.mainMenu.items[drawIndex],
        						listX, listY + (imageHeight - TextRenderer.textHeight) / 2
        						+ (drawIndex - firstVisible) * itemSpacing,
        						anchor, TextRenderer.textHeight, TextRenderer.normalColor);
        			}
        		}
        	} else {
        		g.drawImage(owner.selectUnselectedImage, listX, listY 
        				+ (drawIndex - firstVisible) * itemSpacing,
        				anchor);
        		TextRenderer.drawText(g,
        				owner.mainMenu.items[drawIndex],
        				listX, listY + (imageHeight - TextRenderer.textHeight) / 2
        				+ (drawIndex - firstVisible) * itemSpacing,
        				anchor, TextRenderer.textHeight, TextRenderer.normalColor);
        		TextRenderer.drawText(g,
        				owner.mainMenu.items[drawIndex],
        				listX, listY + (imageHeight - TextRenderer.textHeight) / 2
        				+ (drawIndex - firstVisible) * itemSpacing,
        				anchor, TextRenderer.textHeight, TextRenderer.normalColor);
        		TextRenderer.drawText(g,
        				owner.mainMenu.items[drawIndex],
        				listX, listY + (imageHeight - TextRenderer.textHeight) / 2
        				+ (drawIndex - firstVisible) * itemSpacing,
        				anchor, TextRenderer.textHeight, TextRenderer.normalColor);
        		TextRenderer.drawText(g,
        				owner.mainMenu.items[drawIndex],
        				listX, listY + (imageHeight - TextRenderer.textHeight) / 2
        				+ (drawIndex - firstVisible) * itemSpacing,
        				anchor, TextRenderer.textHeight, TextRenderer.normalColor);
            }
            drawIndex++;
        }

        // The scrollbar appears only when some items are hidden.
        if (count > visibleCount) {
            g.setColor(0, 0, 0);
         g.fillRect(barX, barY, barWidth, barHeight);

            g.setColor(255, 255, 255);
           g.drawRect(barX, barY, barWidth, barHeight);

            // Thumb for the selected item. Example: a bar of 168 for 6 items gives 28-pixel steps,
            // so item 5 fills 140 to 168 and ends flush with the bar.
            g.fillRect(barX, barY+ barHeight / count * selectedIndex, barWidth,
                    barHeight / count);
        }
    }

    /**
	 * Handles key events.
	 *
	 * @param keyCode indicate which key is pressed (-1 up, -2 down).
	 */
  
    public final void handleKey(int keyCode) {
        // Up and down wrap around the ends of the list; other key codes are ignored.
        switch (keyCode) {
        case -1:

            if (selectedIndex == 0) {
                selectedIndex = count - 1;
            } else {
                selectedIndex--;
            }
            updateWindow();
            break;

        case -2:

            if (selectedIndex == count - 1) {
                selectedIndex = 0;
            } else {
                selectedIndex++;
            }
            updateWindow();
            break;
        }
    }

    /**
	 * Gives tapped item index.
	 *
	 * @param tappedX tapped x coordinate.
	 * @param tappedY tapped y coordinate.
	 * @return list item id if exists other wise -1.
	 */
   public final int indexAt(int tappedX, int tappedY) {

        // Items are anchored at their horizontal centre, so the hit area spans half the image
        // width on each side of listX.
        if (tappedX >= listX - imageWidth / 2 && tappedX <= listX + imageWidth / 2
                && tappedY >= listY && tappedY <= listY + (lastVisible - firstVisible) * itemSpacing) {
            // Rows count from firstVisible, the top of the visible window. Row boundaries sit
            // itemSpacing / 5 above the item tops: with listY 30 and spacing 40, y 30 to 61 gives
            // row 0 and y 62 gives row 1.
            return firstVisible + Math.abs(listY-itemSpacing/5 - tappedY) / itemSpacing;
        }
        return -1;
    }
}
