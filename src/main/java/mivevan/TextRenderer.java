package mivevan;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with the device's fonts. A style is an index into the palette: font for
 * plain text, normalColor for menu items, highlightColor for level numbers, 3 for the selected
 * menu item. A height picks the largest device font that fits in it.
 */
public final class TextRenderer {
  static final int font = 0;
  static final int normalColor = 1;
  static final int highlightColor = 2;
  private static final int[] palette = { 0xFFFFFF, 0xE0E0E0, 0xFFE000, 0x000000 };
  private static Font[] fonts;
  static int fontSize;
  static int fontHeight;
  static int textHeight;
  static int lineHeight;

  private TextRenderer() {}

  /** Sets the heights from fontSize, which the canvas sets first. */
  static void init() {
    fonts = new Font[] {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL) };
    fontHeight = fontFor(fontSize).getHeight();
    textHeight = fontHeight;
    lineHeight = fontHeight + 2;
  }

  private static Font fontFor(int height) {
    for (int i = 0; i < fonts.length - 1; i++) {
      if (fonts[i].getHeight() <= height) return fonts[i];
    }
    return fonts[fonts.length - 1];
  }

  /**
   * MIDP text takes no VCENTER anchor, so a vertically centred string is moved up by half its
   * height and drawn from its top.
   */
  static void drawText(Graphics g, String text, int x, int y, int anchor, int height, int style) {
    Font f = fontFor(height);
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= f.getHeight() / 2;
      anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
    }
    g.setFont(f);
    g.setColor(palette[style]);
    g.drawString(text, x, y, anchor);
  }

  static void drawString(Graphics g, String text, int x, int y, int anchor, int height, int style) {
    drawText(g, text, x, y, anchor, height, style);
  }

  static int charWidth(char c, int height) {
    return fontFor(height).charWidth(c);
  }

  static int stringWidth(String s, int height) {
    return fontFor(height).stringWidth(s);
  }
}
