/*
 * Drives the level-select grid on the emulated phone with keys, drags and taps, starting from
 * Phone.startToLevelSelect with no level won. The three tests share one canvas and grid and run in
 * name order, each starting where the last one stopped: the key test ends on page 1, the drag test
 * turns pages and ends on page 1 again, and the tap test needs level 1 to be the only open level.
 */
package mivevan;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelSelectTest {
  static GameCanvas canvas;
  static LevelGrid grid;

  @BeforeClass
  public static void toLevelSelect() {
    canvas = Phone.startToLevelSelect();
    grid = canvas.levelGrid;
  }

  /**
   * Each press goes through Phone.key, so it runs on the display thread as a press and a release.
   */
  static void keys(int key, int times) {
    for (int i = 0; i < times; i++) Phone.key(key);
  }

  /**
   * The selected level is a 0-based index and the page is counted from 1.
   */
  static void at(int selected, int page) {
    assertEquals(selected, grid.selectedLevel);
    assertEquals(page, grid.pageNumber);
  }

  @Test
  public void a_lockedLevelsDoNotStartAndKeysCrossPages() {
    assertEquals(0, canvas.records.unlockedCount);
    // Right moves to index 1, which is locked, so select leaves the grid in state 8.
    Phone.key(-4);
    Phone.key(-5);
    assertEquals(8, canvas.state);
    // Ten more rights reach index 11, the last of page 1's twelve cells, and one more crosses to
    // index 12 on page 2.
    keys(-4, 10);
    at(11, 1);
    Phone.key(-4);
    at(12, 2);
    Phone.key(-3);
    at(11, 1);
    // From index 11, eleven lefts reach index 0 and the twelfth wraps to index 29 on page 3.
    keys(-3, 12); // past the first level to the last
    at(29, 3);
    Phone.key(-4);
    at(0, 1);
    // Close goes back to the main menu, where select on Play reopens the grid.
    Phone.key(-7);
    assertEquals(3, canvas.state);
    Phone.key(-5);
    assertEquals(8, canvas.state);
  }

  /**
   * All three pointer events run in one display-thread call, so no frame runs between them.
   */
  static void drag(int fromX, int toX) {
    Phone.on(() -> {
      canvas.pointerPressed(fromX, 60);
      canvas.pointerDragged(toX, 60);
      canvas.pointerReleased(toX, 60);
    });
  }

  @Test
  public void b_aLongDragTurnsThePageAndAShortOneSpringsBack() {
    // A 60-pixel drag left turns the page, a 20-pixel drag only springs back, and a 60-pixel drag
    // right turns back to page 1. The page moves over frames, so each check waits instead of
    // asserting at once.
    drag(120, 60);
    Phone.waitUntil(() -> grid.pageNumber == 2 && grid.scrollDirection == -1, "the next page");
    assertEquals(12, grid.pageStart);
    drag(120, 100);
    Phone.waitUntil(() -> grid.scrollOffset == 0 && grid.scrollDirection == -1, "the spring back");
    assertEquals(2, grid.pageNumber);
    drag(60, 120);
    Phone.waitUntil(() -> grid.pageNumber == 1 && grid.scrollDirection == -1, "the first page");
  }

  @Test
  public void c_aTapOnALockedCellDoesNothingAndOnAnOpenOneStartsIt() {
    // On page 1 the tap at x 130 lands on a locked cell and the tap at x 80 lands on level 1.
    Phone.tap(130, 55);
    assertEquals(8, canvas.state);
    Phone.tap(80, 55);
    assertEquals(7, canvas.state);
    assertEquals(1, canvas.levelScreen.levelNumber);
  }
}
