package mivevan;

/**
 * Arctangent from a table, since CLDC has no Math.atan. The table holds the tangents of STEPS + 1
 * angles spread evenly over 0 to 45 degrees; a slope between two entries is interpolated, and a
 * slope above 1 uses atan(s) = pi / 2 - atan(1 / s).
 */
public final class AngleTable {
  private static final int STEPS = 450;
  private static final double STEP_ANGLE = Math.PI / 4 / STEPS;
  private final double[] tangents = new double[STEPS + 1];

  AngleTable() {
    for (int i = 0; i <= STEPS; i++) tangents[i] = Math.tan(i * STEP_ANGLE);
  }

  /** The arctangent of slope, in radians, for slope above 0. */
  final double lookup(double slope) {
    if (slope > 1) return Math.PI / 2 - lookup(1 / slope);
    // The last entry, tan(pi / 4), falls just short of 1 in floating point.
    if (slope >= tangents[STEPS]) return Math.PI / 4;
    int low = 0;
    int high = STEPS;
    // Narrows to the two entries around slope.
    while (high - low > 1) {
      int mid = (low + high) / 2;
      if (tangents[mid] <= slope) low = mid;
      else high = mid;
    }
    return (low + (slope - tangents[low]) / (tangents[high] - tangents[low])) * STEP_ANGLE;
  }
}
