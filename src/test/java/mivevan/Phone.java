package mivevan;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode, in this JVM (one test class a JVM), and
 * drives its GameCanvas as the host does, on the display thread.
 */
final class Phone {
  static Angry_Bottle_Shooter midlet;
  static GameCanvas canvas;

  static GameCanvas start() {
    new Thread(() -> Headless.main(new String[] {
        "--resizableDevice", "320", "240", "--appclassloader", "system", "mivevan.Angry_Bottle_Shooter" })).start();
    waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null
        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas, "the canvas");
    midlet = (Angry_Bottle_Shooter) MIDletBridge.getCurrentMIDlet();
    canvas = (GameCanvas) midlet.getDisplay().getCurrent();
    return canvas;
  }

  /** Starts, answers the sound prompt (sound on with select, off with close) and waits for the menu. */
  static GameCanvas startToMenu(boolean sound) {
    start();
    waitUntil(() -> canvas.state == 1, "the sound prompt");
    key(sound ? -5 : -7);
    waitUntil(() -> canvas.state == 3, "the main menu");
    return canvas;
  }

  /** Starts with sound on, chooses Play and waits for the level grid to be laid out. */
  static GameCanvas startToLevelSelect() {
    startToMenu(true);
    key(-5);
    assertTrue(canvas.state == 8);
    waitUntil(() -> canvas.levelGrid.state == LevelGrid.POSTLOADING, "the grid");
    return canvas;
  }

  static void on(Runnable action) {
    final Throwable[] failure = new Throwable[1];
    final boolean[] done = new boolean[1];
    midlet.getDisplay().callSerially(() -> {
      try {
        action.run();
      } catch (Throwable t) {
        failure[0] = t;
      }
      synchronized (done) {
        done[0] = true;
        done.notifyAll();
      }
    });
    synchronized (done) {
      while (!done[0]) {
        try {
          done.wait();
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
    }
    if (failure[0] instanceof Error) throw (Error) failure[0];
    if (failure[0] != null) throw new RuntimeException(failure[0]);
  }

  static void key(int key) {
    on(() -> {
      canvas.keyPressed(key);
      canvas.keyReleased(key);
    });
  }

  static void tap(int x, int y) {
    on(() -> {
      canvas.pointerPressed(x, y);
      canvas.pointerReleased(x, y);
    });
  }

  /** A private field of the game's own code, read as the screen would show it. */
  static Object field(Object owner, String name) {
    try {
      java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static void waitUntil(BooleanSupplier condition, String what) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      assertTrue("waited for " + what, System.currentTimeMillis() < end);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    // Lets the display thread finish the pass that met the condition.
    if (midlet != null) on(() -> {});
  }
}
