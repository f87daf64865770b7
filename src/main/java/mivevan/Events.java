package mivevan;

/**
 * Takes the events that the board pieces post when they are set up. It keeps the last one.
 */
public final class Events {
  int lastType;
  int lastValue;

  final void post(int type, int value) {
    lastType = type;
    lastValue = value;
  }
}
