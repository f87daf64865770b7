/*
 * Drives the main menu after the sound prompt is answered with sound on, through the Help, About
 * and Exit screens. The four tests share one canvas and run in name order. Each of the first three
 * returns to the menu in state 3, and the last one ends the MIDlet. shownText joins the text
 * form's wrapped lines, which it reads by reflection, so the checks do not depend on where the
 * lines break.
 */
package mivevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  static GameCanvas canvas;

  @BeforeClass
  public static void toMenu() {
    canvas = Phone.startToMenu(true);
  }

  static String shownText() {
    String[] lines = (String[]) Phone.field(canvas.dataForm, "lines");
    int count = (Integer) Phone.field(canvas.dataForm, "lineCount");
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < count; i++) text.append(lines[i]);
    return text.toString();
  }

  static int scrollOffset() {
    return (Integer) Phone.field(canvas.dataForm, "scrollOffset");
  }

  @Test
  public void a_helpShowsTheTouchTextScrollsByKeyAndDragAndBackReturns() {
    // Down moves the selection from Play to Help, and select opens Help as state 5.
    Phone.key(-2);
    Phone.key(-5);
    assertEquals(5, canvas.state);
    assertEquals("Help", canvas.dataForm.headerText);
    // The emulated phone has a pointer, so the touch controls are shown.
    assertTrue(shownText().contains("Shoot Bullet : Tap on Screen"));
    // The scroll checks wait until a paint has set endLine.
    Phone.waitUntil(() -> (Integer) Phone.field(canvas.dataForm, "endLine") > 0, "a paint");
    Phone.key(-2);
    assertEquals(1, scrollOffset());
    Phone.key(-1);
    assertEquals(0, scrollOffset());
    // A 20-pixel drag upward scrolls one line, as the down key does.
    Phone.on(() -> {
      canvas.pointerPressed(160, 200);
      canvas.pointerDragged(160, 180);
      canvas.pointerReleased(160, 180);
    });
    assertEquals(1, scrollOffset());
    Phone.tap(300, 225); // the Back button
    assertEquals(3, canvas.state);
  }

  @Test
  public void b_aTapOnAboutOpensTheAboutText() {
    // The tap opens About in state 6 at once, with no select key.
    Phone.tap(220, 115);
    assertEquals(6, canvas.state);
    assertEquals("About", canvas.dataForm.headerText);
    assertTrue(shownText().startsWith("Developed By:"));
    Phone.key(-7);
    assertEquals(3, canvas.state);
  }

  @Test
  public void c_exitPromptClosesBackToTheMenu() {
    // Close on the menu opens the exit prompt in state 4, and close again goes back to the menu.
    Phone.key(-7);
    assertEquals(4, canvas.state);
    assertEquals(HelpTexts.messages[1], shownText().trim());
    Phone.key(-7);
    assertEquals(3, canvas.state);
  }

  @Test
  public void d_exitPromptSelectEndsTheMidlet() {
    // Select on the exit prompt ends the MIDlet, and MicroEmulator then drops its context. Since
    // no MIDlet is left afterwards, this test has to run last, and its name puts it last.
    Phone.key(-7);
    assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
    Phone.key(-5);
    assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
  }
}
