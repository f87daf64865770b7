package mivevan;

import javax.microedition.lcdui.Canvas;

/**
 * Maps a device's arrow and fire keys, found by their game action, onto the codes the game reads:
 * -1 up, -2 down, -3 left, -4 right, -5 fire. Other codes, the keypad digits among them, stay.
 */
public final class KeyMapper {
  private final Canvas canvas;

  private KeyMapper(Canvas canvas) {
    this.canvas = canvas;
  }

  static KeyMapper forCanvas(Canvas canvas) {
    return new KeyMapper(canvas);
  }

  final int mapKey(int key) {
    if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) return key;
    try {
      switch (canvas.getGameAction(key)) {
        case Canvas.UP: return -1;
        case Canvas.DOWN: return -2;
        case Canvas.LEFT: return -3;
        case Canvas.RIGHT: return -4;
        case Canvas.FIRE: return -5;
      }
    } catch (IllegalArgumentException e) {}
    return key;
  }
}
