package mivevan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the one GameCanvas and plays the sound that each screen asks for.
 */
public final class Angry_Bottle_Shooter extends MIDlet {
  /** Set by the sound prompt and the main menu's Sound On/Off item. */
  boolean soundEnabled;
  private GameCanvas canvas;

  protected void startApp() {
    // startApp runs again after a pause, so the canvas is made only once.
    if (canvas == null) canvas = new GameCanvas(this);
    getDisplay().setCurrent(canvas);
  }

  protected void pauseApp() {
    // The canvas is hidden when paused; its hideNotify pauses the loop and stops the sound.
  }

  public void destroyApp(boolean unconditional) {
    sound_stop();
    notifyDestroyed();
  }

  final Display getDisplay() {
    return Display.getDisplay(this);
  }

  /**
   * Called every frame with the canvas state: 2 for the menus, 7 in play, 9 failed, 10 complete.
   * The sound bank restarts nothing that already plays for that state.
   */
  final void sound_play(int state) {
    if (soundEnabled) canvas.soundBank.play(state);
  }

  final void sound_stop() {
    if (canvas != null) canvas.soundBank.stop();
  }
}
