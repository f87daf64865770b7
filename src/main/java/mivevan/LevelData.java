package mivevan;

/**
 * The layouts of levels 1 to 30. Each row is a string, one character a cell, and a character's
 * place in CODES is the grid code: 1 to 11 wall tiles, B C D E bottles (12 to 15), G the gun (16),
 * U the up/down block (17), H the bouncing block (18), S the left/right block (19), P the drop
 * platform (20). Cell (r, c) lies at x = 53 + 20c, y = 10 + 20r.
 */
public final class LevelData {
  private static final String CODES = ".123456789abBCDEGUHSP";
  private static final String[][] LEVELS = {
    { // 1
      "............",
      "............",
      "............",
      "............",
      "............",
      "G...........",
      "........B...",
      "............",
      "............",
      "............",
      "............" },
  };

  /**
   * A fresh grid for the level, 13 rows by 12 columns: buildLevel zeroes the cells it turns into
   * pieces, and reads the row below the last. Null for a level that does not exist.
   */
  static byte[][] getLevel(int level) {
    if (level < 1 || level > LEVELS.length) return null;
    String[] rows = LEVELS[level - 1];
    byte[][] grid = new byte[13][12];
    for (int r = 0; r < rows.length; r++) {
      for (int c = 0; c < 12; c++) grid[r][c] = (byte) CODES.indexOf(rows[r].charAt(c));
    }
    return grid;
  }
}
