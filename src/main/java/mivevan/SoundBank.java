package mivevan;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The players behind the MIDlet's sound_play and sound_stop: one WAV resource for each state that
 * has a sound. The menu and play music loop; the failed and complete sounds play once.
 */
public final class SoundBank {
  private Player player;
  /** State whose sound was last started, or -1 when none. */
  private int current = -1;

  final void play(int state) {
    if (state == current) return;
    String name;
    switch (state) {
      case 2: name = "/menu.wav"; break;
      case 7: name = "/play.wav"; break;
      case 9: name = "/fail.wav"; break;
      case 10: name = "/complete.wav"; break;
      default: return;
    }
    stop();
    // Set before trying, so a device without audio is not asked again every frame.
    current = state;
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/x-wav");
      player.realize();
      player.setLoopCount(state == 2 || state == 7 ? -1 : 1);
      player.start();
    } catch (Exception e) {
      player = null;
    }
  }

  final void stop() {
    current = -1;
    if (player == null) return;
    try {
      player.close();
    } catch (Exception e) {}
    player = null;
  }
}
