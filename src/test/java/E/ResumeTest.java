/*
 * Checks that state outlives a restart: with file record stores, exiting saves the chosen chapter
 * and reading line, and a new start restores both.
 */
package E;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.List;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class ResumeTest {
  @Test
  public void exitSavesWhatTheNextStartRestores() throws Exception {
    Phone phone = new Phone("file");
    phone.read(1);
    phone.keys('1', '8', '8', '*', '4', '8');
    phone.command(ML.Text(7));
    phone.command(ML.Text(5));
    // Exiting replaces the running MIDlet, so the bridge no longer returns the first one.
    assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    // The test expects byte 8 of the first "$" record to hold 1, the chapter index read.
    assertEquals(1, Phone.records("$").get(0)[8]);
    phone = new Phone("file");
    assertEquals(1, phone.shows(List.class).getSelectedIndex());
    phone.read(1);
    assertEquals(3, phone.line());
    phone.keys('#', '4');
    assertEquals(2, phone.line());
  }
}
