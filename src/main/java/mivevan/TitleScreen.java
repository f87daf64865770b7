package mivevan;

import javax.microedition.lcdui.Image;

/**
 * The logo and splash shown at start. GameCanvas loads the images, counts the ticks and moves on
 * from each after duration ticks.
 */
public final class TitleScreen {
  GameCanvas canvas;
  Image logoImage;
  Image splashImage;
  Image nameImage;
  int ticks;
  /** Ticks the logo and the splash each stay: about two seconds at 100 ticks a second. */
  int duration = 200;

  TitleScreen(GameCanvas canvas) {
    this.canvas = canvas;
  }
}
