/*
 * Plays levels 1 and 2 on the emulated phone, starting from the level grid with level 1 selected.
 * The tests run in name order on one canvas, and each depends on what the one before left behind.
 * The first test wins level 1, saves its high score through Records and moves on to level 2. The
 * second aims and fires by touch in level 2. The third fails level 2 and restarts it. The last
 * marks all 30 levels as won and checks the upper end of the unlock count.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
  static GameCanvas canvas;
  static LevelScreen screen;

  @BeforeClass
  public static void toLevelOne() {
    canvas = Phone.startToLevelSelect();
    screen = canvas.levelScreen;
    Phone.key(-5);
    assertEquals(7, canvas.state);
    assertEquals(1, screen.levelNumber);
  }

  /**
   * Reads the LevelScreen's private field by reflection.
   */
  static int bottlesLeft() {
    return (Integer) Phone.field(screen, "bottlesLeft");
  }

  @Test
  public void a_aShotBreaksTheBottleAndTheCompletedLevelIsSavedAndUnlocksTheNext() {
    assertEquals(3, screen.bullets);
    assertEquals(0, screen.aimIndex);
    // Both presses run in one display-thread call with no frame between them, yet only one shot
    // fires: bullets go from 3 to 2 and one shot is in flight.
    Phone.on(() -> { // a quick double press, before the next frame
      for (int press = 0; press < 2; press++) {
        canvas.keyPressed(-5);
        canvas.keyReleased(-5);
      }
    });
    assertEquals(2, screen.bullets);
    assertEquals(1, screen.shots.size());
    Phone.waitUntil(() -> bottlesLeft() == 0, "the bottle to break");
    Phone.waitUntil(() -> screen.gameState == 10, "the complete screen");
    // 10 for the bottle and 100 for each bullet left.
    assertEquals(210, screen.levelScore);
    // The score becomes level 1's high score, and that raises unlockedCount to 1.
    assertEquals(210, canvas.records.highScores[0]);
    assertEquals(1, canvas.records.unlockedCount);
    // A new Records reads the record store again, so this confirms the save was written to the
    // store and not only held in memory.
    Phone.on(() -> {
      Records stored = new Records();
      assertEquals(210, stored.highScores[0]);
      assertEquals(1, stored.unlockedCount);
    });

    Phone.key(-5); // Next is preselected
    assertEquals(2, screen.levelNumber);
    assertEquals(7, screen.gameState);
    assertEquals(3, screen.bullets);
  }

  @Test
  public void b_aTouchAimsFromTheGunAtThePointAndTheReleaseFires() {
    // Level 2's gun pivot is at (83, 152); (243, 72) lies 26.6 degrees up from it.
    Phone.on(() -> canvas.pointerPressed(243, 72));
    assertEquals(6, screen.aimIndex);
    // Pressing only aims; releasing at the same point fires and uses a bullet.
    Phone.on(() -> canvas.pointerReleased(243, 72));
    assertEquals(2, screen.bullets);
  }

  @Test
  public void c_spendingEveryBulletWithBottlesLeftFailsAndResetRestarts() {
    // Close leaves play for the grid with index 1 still selected, and select restarts level 2.
    Phone.key(-7);
    assertEquals(8, canvas.state);
    assertEquals(1, canvas.levelGrid.selectedLevel);
    Phone.key(-5);
    assertEquals(2, screen.levelNumber);
    // Before each of the three shots, the test waits until the gun can shoot and no shot is in
    // flight, then aims at index 15 and fires through the screen's own keyPressed.
    for (int shot = 0; shot < 3; shot++) {
      Phone.waitUntil(() -> screen.canShoot && screen.shots.size() == 0, "the gun");
      Phone.on(() -> {
        screen.aimIndex = 15; // straight into the wall above
        screen.keyPressed(-5);
      });
    }
    // All bullets are gone and bottles remain, so the level fails with Reset preselected. Select
    // restarts it with 3 bullets and level 2's 2 bottles.
    Phone.waitUntil(() -> screen.gameState == 9, "the failed screen");
    assertTrue(bottlesLeft() > 0);
    assertEquals(1, screen.selectedButton); // Reset
    Phone.key(-5);
    assertEquals(7, screen.gameState);
    assertEquals(3, screen.bullets);
    assertEquals(2, bottlesLeft());
    Phone.key(-6); // the left soft key restarts too
    assertEquals(3, screen.bullets);
    Phone.on(() -> screen.keyPressed(-5));
    Phone.tap(20, 210); // so does a touch on it, and fires nothing
    assertEquals(3, screen.bullets);
    assertEquals(0, screen.shots.size());
  }

  @Test
  public void d_withEveryLevelWonTheLastLevelStaysTheHighestAndSelectPastItDoesNothing() {
    // Every level gets a score of 100 and is saved with a recount. unlockedCount stops at 29, the
    // last level's index, not at 30.
    Phone.on(() -> {
      for (int i = 0; i < 30; i++) canvas.records.highScores[i] = 100;
      canvas.records.save(true);
    });
    assertEquals(29, canvas.records.unlockedCount);
    Phone.key(-7);
    assertEquals(8, canvas.state);
    Phone.on(() -> canvas.levelGrid.selectedLevel = 30); // as Menu sets it after level 30
    // With selectedLevel at 30, one past the last index, select leaves the grid in state 8.
    Phone.key(-5);
    assertEquals(8, canvas.state);
  }
}
