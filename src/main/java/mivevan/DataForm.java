/*
 * Draws a board image with a centred header and a block of wrapped, scrollable text, and maps key
 * codes to changes of the host's state. setText splits a string into the lines array and resets
 * scrolling. paint draws lines from scrollOffset until the area is full and records endLine, which
 * the key -2 scroll check in keyPressed reads, so that check relies on an earlier paint. Where
 * text goes depends on host.state 1, 4 and 6.
 */
package mivevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DataForm {
  private int areaBottom;
  private int wrapWidth;
  private int lineSpacing;
  private int textX;
  int textY;
  private int titleY;
  private int scrollbarX;
  private int scrollbarWidth;
  private int scrollbarHeight;
  private int lineCount;
  private int scrollOffset;
  private int totalLines;
  private int endLine;
  private int boardY;
  int lastTouchY;
  int touchY;
  private String[] lines = { null, null, null, null, null };
  private String welcomeText = "Welcome";
  String headerText = " ";
  GameCanvas host;
  private Image boardImage;
  private int contentOffset;

  public DataForm(GameCanvas host) {
    this.host = host;
    wrapWidth = 80;
    areaBottom = 70;
    textX = 18;
    textY = 50 + (host.screenHeight / 2);
    // Puts the header one and a half font heights plus 2 pixels above the text; for example
    // screenHeight 320 and fontHeight 12 give textY 210 and titleY 190.
    titleY = (textY - (TextRenderer.fontHeight * 3 / 2)) - 2;
    lineSpacing = 14;
    scrollbarWidth = 4;
    contentOffset = 40;
    // Leaves a gap one bar width wide at the right edge; a width of 240 gives x 232.
    scrollbarX = host.screenWidth - (scrollbarWidth << 1);
    boardY = 15 + (host.screenHeight / 2);
  }

  /**
   * Loads the image only while it is null. A failed load leaves it null, and paint then skips it.
   * Key -7 clears it, so a later call loads it again.
   */
  public final void loadBoard() {
    try {
      if (boardImage == null)
        boardImage = Image.createImage("/board.png");
      return;
    } catch (Exception e) {
      return;
    }
  }

  public final void paint(Graphics g) {
    try {
      if (boardImage != null)
        g.drawImage(boardImage, host.screenWidth / 2, boardY, Graphics.TOP | Graphics.HCENTER);
      switch (host.state) {
        case 1:
        case 4:
          TextRenderer.drawText(g, headerText, host.screenWidth / 2,
              (host.screenHeight / 2) + contentOffset, Graphics.TOP | Graphics.HCENTER,
              TextRenderer.fontHeight, TextRenderer.font);
          break;
        default:
          TextRenderer.drawText(g, headerText, host.screenWidth / 2, titleY,
              Graphics.TOP | Graphics.HCENTER, TextRenderer.fontHeight, TextRenderer.font);
          break;
      }
      int x = textX;
      int y = textY;
      int align = Graphics.TOP | Graphics.LEFT;
      switch (host.state) {
        case 1:
        case 4:
          x = host.screenWidth / 2;
          y = (TextRenderer.fontHeight << 1) + contentOffset;
          align = Graphics.TOP | Graphics.HCENTER;
          break;
        case 6:
          x = host.screenWidth / 2;
          align = Graphics.TOP | Graphics.HCENTER;
          break;
      }
      if (lineCount == 0)
        TextRenderer.drawText(g, welcomeText, textX, y, Graphics.TOP | Graphics.LEFT,
            TextRenderer.fontHeight, TextRenderer.font);
      else {
        int i = scrollOffset;
        // Stops before the next line would pass textY + areaBottom; with textY 210, spacing 14 and
        // areaBottom 70, lines go at y 210, 224, 238 and 252.
        for (; i < lineCount && y + lineSpacing < areaBottom + textY; i++) {
          TextRenderer.drawText(g, lines[i], x, y, align, TextRenderer.fontHeight,
              TextRenderer.font);
          y += lineSpacing;
        }
        // endLine is one past the last drawn line, and key -2 scrolling checks it.
        endLine = i;
        // draw a scrollbar when not all lines fit into the visible area
        if (totalLines > endLine - scrollOffset) {
          scrollbarHeight = ((endLine - scrollOffset - 1) * lineSpacing)
              + TextRenderer.fontHeight;
          // Rounds the track height down to a multiple of hidden lines + 1, so each scroll step
          // moves the thumb by a whole number of pixels; 4 visible of 6 gives (3*14+12)=54,
          // divisor 3, thumb 18 high.
          scrollbarHeight = scrollbarHeight / (totalLines - (endLine - scrollOffset) + 1)
              * (totalLines - (endLine - scrollOffset) + 1);
          g.setColor(2, 2, 2);
          g.fillRect(scrollbarX, textY, scrollbarWidth, scrollbarHeight);
          g.setColor(255, 255, 255);
          g.fillRect(scrollbarX,
              textY + (scrollbarHeight / (totalLines - (endLine - scrollOffset) + 1))
                  * scrollOffset,
              scrollbarWidth, scrollbarHeight / (totalLines - (endLine - scrollOffset) + 1));
        }
      }
    } catch (Exception e) {
    }
    return;
  }

  // splits the text into lines that fit the wrap width, breaking at spaces where possible
  public final void setText(String str) {
    int start = 0;
    int curWidth = 0;
    int tokenWidth = 0;
    // With the default fields a line may be up to 98 units wide.
    int maxLineWidth = wrapWidth + textX;
    scrollOffset = 0;
    lineCount = 0;
    lines[lineCount] = "";
    // The trailing space makes the space branch flush the final word.
    str = str + " ";
    char buff[] = str.toCharArray();
    boolean useNextLine = false;
    for (int i = 0; i < buff.length; i++) {
      curWidth += TextRenderer.charWidth(buff[i], TextRenderer.fontHeight);
      if (buff[i] == '\r' || buff[i] == '\n') {
        lines[lineCount] += new String(buff, start, i - start);
        ++lineCount;
        growLines(lineCount);
        lines[lineCount] = "";
        tokenWidth = 0;
        curWidth = 0;
        start = i + 1;
        useNextLine = false;
      } else if (buff[i] != ' ') {
        // tokenWidth is the width already committed to the current line and curWidth is the width
        // since the last break, so their sum is the full line width.
        if (curWidth + tokenWidth > maxLineWidth) {
          // If a space was seen on this line, the unfinished word moves whole to a new line.
          // Otherwise the word is broken at this character.
          if (useNextLine) {
            ++lineCount;
            growLines(lineCount);
            lines[lineCount] = new String(buff, start, i - start);
            useNextLine = false;
          } else {
            lines[lineCount] += new String(buff, start, i - start);
            ++lineCount;
            growLines(lineCount);
            lines[lineCount] = "";
          }
          curWidth = TextRenderer.charWidth(buff[i], TextRenderer.fontHeight);
          tokenWidth = TextRenderer.stringWidth(lines[lineCount], TextRenderer.fontHeight);
          start = i;
        }
      } else {
        // Commits the word with its space and marks that later overflow can wrap at a word
        // boundary.
        lines[lineCount] += new String(buff, start, i - start) + " ";
        curWidth = 0;
        tokenWidth = TextRenderer.stringWidth(lines[lineCount], TextRenderer.fontHeight);
        start = i + 1;
        useNextLine = true;
      }
    }
    // Counts the last line. growLines keeps the index within the array.
    lineCount++;
    growLines(lineCount);
    totalLines = lineCount;
  }

  private void growLines(int lCount) {
    // Called after each lineCount increment, so lines[lCount] always exists. The array grows 5
    // slots at a time.
    if (lCount == lines.length) {
      String[] tmp = new String[lines.length + 5];
      System.arraycopy(lines, 0, tmp, 0, lines.length);
      lines = null;
      lines = tmp;
      System.gc();
    }
  }

  public final void keyPressed(int key) {
    System.out.println("Dataform keyPressed  " + key);
    switch (key) {
      // In state 1 this key turns sound off and moves to state 2. Any other state goes to 3 and
      // drops the board image.
      case -7:
        switch (host.state) {
          case 1:
            host.game.soundEnabled = false;
            host.state = 2;
            return;
        }
        host.state = 3;
        boardImage = null;
        System.gc();
        return;
      case -6:
      case -5:
        switch (host.state) {
          case 1:
            host.game.soundEnabled = true;
            host.state = 2;
            return;
          case 4:
            host.game.destroyApp(true);
            return;
        }
        return;
      case -1:
        if (scrollOffset > 0)
          scrollOffset--;
        return;
      case -2:
        // Only possible while lines remain past the last painted one.
        if (totalLines > endLine)
          scrollOffset++;
        return;
    }
  }

}
