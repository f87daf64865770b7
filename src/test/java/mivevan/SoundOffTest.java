/*
 * Reaches the main menu with sound declined, then checks that selecting the fourth menu item
 * toggles the midlet's sound flag and relabels the item to offer the opposite setting.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundOffTest {
  @Test
  public void closingThePromptTurnsSoundOffAndTheMenuItemFlipsIt() {
    GameCanvas canvas = Phone.startToMenu(false);
    assertFalse(Phone.midlet.soundEnabled);
    assertEquals("Sound On", canvas.mainMenu.items[3]);

    Phone.key(-1); // wraps from Play to the sound item
    assertEquals(3, canvas.mainMenu.menuList.getSelectedIndex());
    Phone.key(-5);
    assertTrue(Phone.midlet.soundEnabled);
    assertEquals("Sound Off", canvas.mainMenu.items[3]);
    Phone.key(-5);
    assertFalse(Phone.midlet.soundEnabled);
    assertEquals("Sound On", canvas.mainMenu.items[3]);
    // Toggling twice leaves the canvas in menu state 3.
    assertEquals(3, canvas.state);
  }
}
