/*
 * Walks startup through canvas states 0 to 3: logo, sound prompt, splash, then main menu, waiting
 * on each change through Phone.waitUntil. Accepting sound leaves the menu's fourth item offering
 * to turn it off.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void logoGivesWayToSoundPromptAndYesReachesMenuThroughPausableSplash() throws Exception {
    GameCanvas canvas = Phone.start();
    assertEquals(0, canvas.state);
    Phone.waitUntil(() -> canvas.state == 1, "the sound prompt");
    assertEquals("Enable Sound", canvas.dataForm.headerText);

    // Key -5 accepts the prompt, which moves the canvas at once to the splash state 2.
    Phone.key(-5);
    assertTrue(Phone.midlet.soundEnabled);
    assertEquals(2, canvas.state);
    // Hidden, the loop pauses: the splash outstays its time until the canvas is shown again.
    Phone.on(canvas::hideNotify);
    Thread.sleep(3000);
    assertEquals(2, canvas.state);
    Phone.on(canvas::showNotify);
    Phone.waitUntil(() -> canvas.state == 3, "the main menu");
    assertEquals("Sound Off", canvas.mainMenu.items[3]);
  }
}
