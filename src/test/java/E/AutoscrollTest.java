/*
 * Drives the autoscroll keys through Phone and reads the results back from the information form,
 * where delay parses the milliseconds after the ML.Text(25) label. One test checks that 6 and 4
 * step the delay by 100 ms and that 5 then moves the line. The other scrolls from chapter index 2
 * into 3, and then past the last chapter, where the MIDlet ends.
 */
package E;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** Autoscroll: its delay keys, scrolling, and going on at a chapter's end */
public class AutoscrollTest {
  static int delay(Phone phone) throws Exception {
    return Phone.number(phone.info(), ML.Text(25) + ":\n  ");
  }

  @Test
  public void scrollsAtTheDelayThatFourAndSixSet() throws Exception {
    Phone phone = new Phone();
    phone.read(0);
    phone.keys('1');
    int delay = delay(phone);
    phone.keys('6');
    assertEquals(delay - 100, delay(phone));
    phone.keys('4', '4');
    assertEquals(delay + 100, delay(phone));
    phone.keys('5');
    Phone.pause(2000);
    assertTrue(phone.line() > 0);
  }

  @Test
  public void goesOnToTheNextChapterAndEndsAfterTheLast() throws Exception {
    Phone phone = new Phone();
    phone.read(2);
    phone.keys('7', '5');
    List list = phone.midlet.ChapterList;
    // Polls up to 200 times at 20 ms, four seconds in all, for autoscroll to leave the chapter.
    for (int i = 0; i < 200 && list.getSelectedIndex() == 2; i++) Phone.pause(20);
    assertEquals(3, list.getSelectedIndex());
    assertTrue(phone.info().contains("(" + ML.Text(9).length() + "b)"));
    phone.keys('7', '5');
    for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == phone.midlet; i++) Phone.pause(20);
    assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
