/*
 * Checks single game rules on the running MIDlet's canvas: the angles, shot bounces, segment
 * crossing, text wrapping, list and grid paging, the star rating, the level layouts, a winning
 * line of shots for every level, and the sound bank. Methods are called directly, and private
 * members are reached by reflection. JUnit fixes no order for these tests. So the tests that enter
 * play or change the shared records or sound put them back at the end, either in finally blocks or
 * by resetting the field, and the rest work on new objects.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the running MIDlet's canvas. */
public class RulesTest {
  static GameCanvas canvas;

  @BeforeClass
  public static void startThePhone() {
    canvas = Phone.start();
  }

  @Test
  public void anglesFollowTheScreenQuadrants() {
    // Angles are whole degrees counter-clockwise from the positive x axis, with screen y pointing
    // down, so a point straight above gives 90.
    assertEquals(0, canvas.angleBetween(100, 100, 150, 100));
    assertEquals(90, canvas.angleBetween(100, 100, 100, 50));
    assertEquals(180, canvas.angleBetween(100, 100, 50, 100));
    assertEquals(270, canvas.angleBetween(100, 100, 100, 150));
    assertEquals(45, canvas.angleBetween(100, 100, 110, 90));
    assertEquals(135, canvas.angleBetween(100, 100, 90, 90));
    assertEquals(225, canvas.angleBetween(100, 100, 90, 110));
    assertEquals(315, canvas.angleBetween(100, 100, 110, 110));
    // atan(1/2) is 26.57 degrees, atan(2) 63.43; the angle is truncated.
    assertEquals(26, canvas.angleBetween(0, 0, 20, -10));
    // Mirrored across the vertical: 180 - 26.57 = 153.43, truncated to 153.
    assertEquals(153, canvas.angleBetween(0, 0, -20, -10));
    // 180 + 63.43 = 243.43, truncated to 243.
    assertEquals(243, canvas.angleBetween(0, 0, -10, 20));
    // 360 - 63.43 = 296.57, which becomes 296 because the angle is truncated, not rounded.
    assertEquals(296, canvas.angleBetween(0, 0, 10, 20));
  }

  static double heading(Sprite shot) {
    // atan2 gives -180 to 180, and adding 360 to a negative value maps the heading into 0 to 360
    // so that bounce headings can be compared.
    double degrees = Math.toDegrees(Math.atan2(shot.velY, shot.velX));
    return degrees < 0 ? degrees + 360 : degrees;
  }

  /** Runs a check in level 1 on an empty board with only the gun, then leaves play. */
  static void onAnEmptyBoard(Consumer<LevelScreen> check) {
    // Enters level 1 through the grid, puts an empty 13 by 12 board in place and removes every
    // piece except type 16. bounceCount is reset so the check counts from zero. The finally block
    // reloads the canvas images and sets state 0, so a failed check still leaves the canvas out of
    // play.
    Phone.on(() -> {
      canvas.levelGrid.loadImages();
      canvas.levelGrid.handleKey(-5);
      LevelScreen screen = canvas.levelScreen;
      try {
        screen.levelGrid = new byte[13][12];
        // The loop walks back from the end, so removing an element never shifts one that is still
        // to be checked.
        for (int i = screen.pieces.size() - 1; i >= 0; i--) {
          if (((Sprite) screen.pieces.elementAt(i)).type != 16) screen.pieces.removeElementAt(i);
        }
        screen.bounceCount = 0;
        check.accept(screen);
      } finally {
        canvas.loadImages();
        canvas.state = 0;
      }
    });
  }

  @Test
  public void aShotBouncesOffTheWallsAsAMirrorAndDiesAtTheSixthBounce() {
    onAnEmptyBoard(screen -> {
      // The shot meets only the walls.
      Sprite shot = new Sprite(canvas);
      shot.launch(30, 100, 100, 40, 30);
      screen.shots.addElement(shot);
      // Each bounce mirrors the heading in the wall: h becomes 360 - h off the top or bottom
      // and 180 - h off a side. It takes the angle of the last step between whole pixels, so it
      // drifts a little.
      int sides = 0;
      // The 1000-tick limit makes a shot that never dies fail the assertion below instead of
      // hanging the test.
      for (int tick = 0; tick < 1000 && shot.alive; tick++) {
        double before = heading(shot);
        float velX = shot.velX;
        int bounces = screen.bounceCount;
        screen.update();
        if (shot.alive && screen.bounceCount > bounces) {
          // A bounce off a side flips the sign of velX; a bounce off the top or bottom keeps it.
          boolean side = (velX > 0) != (shot.velX > 0);
          if (side) sides++;
          // 540 - before is 180 - before moved up by 360. The second step maps the miss into -180
          // to 180. For example, with before 30 and a side bounce to 152: (152 - 510) % 360 =
          // -358, then (-358 + 540) % 360 - 180 = 2, which is within 12.
          double miss = (heading(shot) - (side ? 540 - before : 360 - before)) % 360;
          assertEquals(0, (miss + 540) % 360 - 180, 12);
        }
      }
      // Only the five bounces the shot survives are counted, so 1 to 4 side bounces means both
      // kinds of wall were hit.
      assertTrue(sides > 0 && sides < 5);
      assertFalse(shot.alive);
      // The sixth bounce kills the shot but is still counted.
      assertEquals(6, screen.bounceCount);
    });
  }

  @Test
  public void aTileTurnsOnlyTheShotThatCrossesIt() {
    onAnEmptyBoard(screen -> {
      screen.levelGrid[5][5] = 1;
      // top and middle are pixel positions inside tile (5, 5): half a tile below its row's top,
      // and half a tile right of its column's left edge, measured from boardLeft.
      int top = 5 * screen.tileHeight + screen.tileHeight / 2;
      int middle = 5 * screen.tileWidth + screen.boardLeft + screen.tileWidth / 2;
      // The first shot crosses the tile's top edge downward this frame; the second flies in
      // the open at 30 degrees.
      Sprite crossing = new Sprite(canvas);
      // The shot is launched 5 pixels above top and curY is then set 5 pixels below, so its move
      // this frame crosses top.
      crossing.launch(30, middle, top - 5, 40, 270);
      crossing.curY = top + 5;
      Sprite open = new Sprite(canvas);
      open.launch(30, 250, 60, 40, 30);
      screen.shots.addElement(crossing);
      screen.shots.addElement(open);
      screen.update();
      // After one update only the crossing shot has turned, the open shot keeps heading 30 to
      // within 0.1, and exactly one bounce is counted.
      assertTrue(crossing.velY > 0); // now flying up
      assertEquals(30, heading(open), 0.1);
      assertEquals(1, screen.bounceCount);
    });
  }

  /**
   * Calls the private static segmentsIntersect by reflection with a null receiver. The arguments
   * are the two segments' end points, four values for each segment.
   */
  static boolean intersect(int... p) throws Exception {
    Method m = LevelScreen.class.getDeclaredMethod("segmentsIntersect",
        int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class);
    m.setAccessible(true);
    return (Boolean) m.invoke(null, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
  }

  @Test
  public void segmentsIntersectOnlyWhereBothReach() throws Exception {
    // The diagonals of the square from 10 to 30 cross at (20, 20).
    assertTrue(intersect(10, 10, 30, 30, 10, 30, 30, 10));
    assertTrue(intersect(10, 20, 30, 20, 20, 20, 20, 40)); // touching at an end
    assertFalse(intersect(10, 10, 14, 14, 10, 30, 30, 10)); // too short to reach
    assertFalse(intersect(10, 10, 30, 10, 10, 20, 30, 20)); // parallel
    assertFalse(intersect(10, 10, 30, 10, 10, 10, 30, 10)); // on one line
  }

  @Test
  public void dataFormWrapsWithinItsWidthAndScrollsOnlyOverHiddenLines() throws Exception {
    DataForm form = new DataForm(canvas);
    // The appended 52-letter word is wider than any line, so it has to be cut.
    form.setText(HelpTexts.messages[3] + " abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz");
    String[] lines = (String[]) Phone.field(form, "lines");
    int count = (Integer) Phone.field(form, "lineCount");
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < count; i++) {
      // Each line, with its spaces trimmed, must fit in 98 pixels at the text font height.
      assertTrue(lines[i], TextRenderer.stringWidth(lines[i].trim(), TextRenderer.fontHeight) <= 98);
      // A bar marks each break that falls after a line not ending in a space and not empty, so
      // breaks inside the text can be compared with its own line ends.
      all.append(lines[i]).append(lines[i].endsWith(" ") || lines[i].length() == 0 ? "" : "|");
    }
    // Breaks fall at spaces and at the text's own line ends; only the over-long word is cut.
    String expected = HelpTexts.messages[3].replace('\r', '|') + " abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
    // With bars and spaces removed, the characters and their order must match, so wrapping neither
    // drops nor repeats any text.
    assertEquals(expected.replace("|", "").replace(" ", ""),
        all.toString().replace("|", "").replace(" ", ""));
    // The long word begins its own line, the fourth from last.
    assertTrue(lines[count - 4].startsWith("abcdefgh"));

    // A paint on a 320 by 240 offscreen image sets endLine, which the test takes as the number of
    // lines shown.
    Phone.on(() -> form.paint(Image.createImage(320, 240).getGraphics()));
    int shown = (Integer) Phone.field(form, "endLine");
    form.keyPressed(-1);
    assertEquals(0, Phone.field(form, "scrollOffset"));
    // Five more downs than lines, with a paint after each, still stop the offset at count - shown,
    // where the last line sits at the bottom.
    for (int i = 0; i < count + 5; i++) {
      form.keyPressed(-2);
      Phone.on(() -> form.paint(Image.createImage(320, 240).getGraphics()));
    }
    assertEquals(count - shown, Phone.field(form, "scrollOffset"));
  }

  @Test
  public void scrollListWrapsAndSlidesItsWindow() {
    // Up from index 0 wraps to 5, and the window then starts at 2 with 5 in its bottom row. Four
    // downs from 0 give window start 1, so the window holds four rows.
    ScrollList list = new ScrollList(canvas, 6);
    list.handleKey(-1);
    assertEquals(5, list.getSelectedIndex());
    assertEquals(2, Phone.field(list, "firstVisible"));
    list.handleKey(-2);
    assertEquals(0, list.getSelectedIndex());
    assertEquals(0, Phone.field(list, "firstVisible"));
    for (int i = 0; i < 4; i++) list.handleKey(-2);
    assertEquals(4, list.getSelectedIndex());
    assertEquals(1, Phone.field(list, "firstVisible"));
    // A tap counts rows from the top of the window, and selecting past it slides the window.
    assertEquals(2, list.indexAt(220, 75));
    assertEquals(-1, list.indexAt(20, 75));
    // Selecting index 5 slides the window start from 1 to 2.
    list.setSelectedIndex(5);
    assertEquals(5, list.getSelectedIndex());
    assertEquals(2, Phone.field(list, "firstVisible"));
  }

  @Test
  public void levelGridPagesAndPicksWithinThePage() {
    LevelGrid grid = new LevelGrid(canvas);
    grid.loadImages();
    grid.updatePage();
    // 30 levels at 12 a page make 3 pages. Index 25 is on page 3, which runs from 24 up to but not
    // including 30.
    assertEquals(3, grid.pageCount);
    assertEquals(12, grid.cellsPerPage);
    grid.selectedLevel = 25;
    grid.updatePage();
    assertEquals(3, grid.pageNumber);
    assertEquals(24, grid.pageStart);
    assertEquals(30, grid.pageEnd);
    grid.handleKey(-2);
    assertEquals(29, grid.selectedLevel);
    grid.handleKey(-2); // past the bottom, back up to the page's first row
    assertEquals(24, grid.selectedLevel);
    // Row 1, column 1 of the last page is level 30; column 2 there is past the last level.
    assertEquals(29, grid.pickLevel(68 + 50 + 5, 40 + 56 + 5));
    assertEquals(29, grid.selectedLevel);
    assertEquals(-1, grid.pickLevel(68 + 100 + 5, 40 + 56 + 5));
    assertEquals(29, grid.selectedLevel);
  }

  @Test
  public void starsFollowTheShotsAgainstTheBullets() throws Exception {
    LevelScreen screen = new LevelScreen(canvas);
    Method stars = LevelScreen.class.getDeclaredMethod("computeStars");
    stars.setAccessible(true);
    // With 6 bullets, the pairs check both ends of each band: 6 shots give 3 stars, 7 to 9 give 2,
    // 10 to 12 give 1, and 13 give 0.
    int[][] firedToStars = { { 6, 3 }, { 7, 2 }, { 9, 2 }, { 10, 1 }, { 12, 1 }, { 13, 0 } };
    screen.bullets = 6;
    for (int[] pair : firedToStars) {
      java.lang.reflect.Field fired = LevelScreen.class.getDeclaredField("shotsFired");
      fired.setAccessible(true);
      fired.setInt(screen, pair[0]);
      stars.invoke(screen);
      assertEquals(pair[1], Phone.field(screen, "starRating"));
    }
  }

  @Test
  public void everyLayoutHasOneGunAndABottleAndComesFresh() {
    // Every layout is 13 by 12 with exactly one cell of 16 and at least one cell from 12 to 15.
    // Level 31, past the 30 levels, gives null.
    for (int level = 1; level <= 30; level++) {
      byte[][] grid = LevelData.getLevel(level);
      assertEquals(13, grid.length);
      int guns = 0;
      int bottles = 0;
      for (int r = 0; r < 13; r++) {
        assertEquals(12, grid[r].length);
        for (int c = 0; c < 12; c++) {
          if (grid[r][c] == 16) guns++;
          if (grid[r][c] >= 12 && grid[r][c] <= 15) bottles++;
        }
      }
      assertEquals("level " + level, 1, guns);
      assertTrue("level " + level, bottles > 0);
      // Writing into the returned grid must not change the next getLevel result, so each call
      // gives a new array.
      grid[0][0] = 99;
      assertFalse(LevelData.getLevel(level)[0][0] == 99);
    }
    assertNull(LevelData.getLevel(31));
  }

  /** For each level, the shots that win it: update tick from the start, and the aim index. */
  static final String[] SOLUTIONS = { "0:0", "0:6", "0:3", "0:12", "0:8 117:1", "0:13 81:6",
      "0:10 75:10 162:82", "0:7 52:12 141:11 219:9", "0:12 94:6 179:86", "0:2 148:13", "0:2 133:12",
      "0:7 123:7", "0:5 108:1", "0:7 99:2", "0:89 133:5", "0:9 101:6", "0:82 66:10 127:14 199:7",
      "0:12 65:7 142:9 224:15", "0:88 114:4", "0:13 81:8", "0:85 82:1 176:12", "0:12 71:85 140:11 214:10",
      "0:4 104:5", "0:6 108:9 197:82", "0:6 79:82", "0:83 57:7 153:86", "0:10 79:6 179:11", "0:86 110:1",
      "0:8 87:7 168:4", "0:14 83:8 171:4" };

  @Test
  public void everyLevelCanBeWonWithinItsBullets() {
    Phone.on(() -> {
      Graphics g = Image.createImage(320, 240).getGraphics();
      LevelScreen screen = canvas.levelScreen;
      canvas.records.unlockedCount = 29;
      try {
        for (int level = 1; level <= 30; level++) {
          canvas.levelGrid.loadImages();
          // selectedLevel is the 0-based index, so level n is n - 1.
          canvas.levelGrid.selectedLevel = level - 1;
          canvas.levelGrid.updatePage();
          canvas.levelGrid.handleKey(-5);
          assertEquals(level, screen.levelNumber);
          String[] shots = SOLUTIONS[level - 1].split(" ");
          int next = 0;
          for (int tick = 0; tick < 4000 && screen.gameState == 7; tick++) {
            if (next < shots.length && Integer.parseInt(shots[next].split(":")[0]) == tick) {
              assertTrue("level " + level + " ready to fire", screen.canShoot && screen.shots.size() == 0);
              screen.aimIndex = Integer.parseInt(shots[next++].split(":")[1]);
              screen.keyPressed(-5);
            }
            screen.update();
            canvas.paint(g);
          }
          assertEquals("level " + level, 10, screen.gameState);
        }
      } finally {
        canvas.records.unlockedCount = 0;
        canvas.loadImages();
        canvas.state = 0;
      }
    });
  }

  @Test
  public void soundBankStartsEachStateOnceAndNothingWhenSoundIsOff() {
    Phone.on(() -> {
      // With sound off, nothing starts and current stays -1. With sound on, playing state 2 twice
      // keeps the same player, state 9 switches to its own sound, and stop clears both fields. The
      // player can be null where no audio plays, because the bank sets current before trying; the
      // identity check holds either way. The test leaves sound off again at the end.
      SoundBank bank = canvas.soundBank;
      Phone.midlet.soundEnabled = false;
      Phone.midlet.sound_play(2);
      assertEquals(-1, Phone.field(bank, "current"));
      Phone.midlet.soundEnabled = true;
      Phone.midlet.sound_play(2);
      Object player = Phone.field(bank, "player");
      Phone.midlet.sound_play(2);
      assertEquals(2, Phone.field(bank, "current"));
      assertTrue(player == Phone.field(bank, "player"));
      Phone.midlet.sound_play(9);
      assertEquals(9, Phone.field(bank, "current"));
      Phone.midlet.sound_stop();
      assertEquals(-1, Phone.field(bank, "current"));
      assertNull(Phone.field(bank, "player"));
      Phone.midlet.soundEnabled = false;
    });
  }
}
