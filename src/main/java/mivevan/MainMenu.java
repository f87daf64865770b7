package mivevan;

/**
 * The main menu: Play, Help, About and Sound On/Off in a ScrollList. The canvas builds the items
 * and the list when the splash ends.
 */
public final class MainMenu {
  GameCanvas canvas;
  String[] items;
  int itemCount;
  ScrollList menuList;
  /** Highlights the selected item on a touch device: set by a touch or a key, cleared on release. */
  boolean pressed;

  MainMenu(GameCanvas canvas) {
    this.canvas = canvas;
  }

  // Key codes: -1 up, -2 down, -5 / -6 select, -7 exit prompt.
  final void handleKey(int key) {
    switch (key) {
      case -1:
      case -2:
        pressed = true;
        menuList.handleKey(key);
        break;
      case -5:
      case -6:
        switch (menuList.getSelectedIndex()) {
          case 0:
            canvas.levelGrid.loadImages();
            canvas.state = 8;
            break;
          case 1:
            showText("Help", HelpTexts.messages[canvas.hasPointer ? 4 : 3], 5);
            break;
          case 2:
            showText("About", HelpTexts.messages[2], 6);
            break;
          case 3:
            canvas.game.soundEnabled = !canvas.game.soundEnabled;
            // The item names the action opposite to the current setting.
            if (canvas.game.soundEnabled) {
              items[3] = "Sound Off";
            } else {
              items[3] = "Sound On";
              canvas.game.sound_stop();
            }
            break;
        }
        break;
      case -7:
        showText("Exit", HelpTexts.messages[1], 4);
        break;
    }
  }

  private void showText(String title, String text, int state) {
    DataForm form = canvas.dataForm;
    form.loadBoard();
    form.headerText = title;
    form.setText(text);
    canvas.state = state;
  }
}
