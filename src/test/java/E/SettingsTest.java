/*
 * Changes the settings form through its items and checks what Back saves in record store "$" and
 * how the next reading looks. pageDown returns the line reached by one page down from the start of
 * chapter index 0, which is the number of lines a page holds. hyphenated reads chapter index 0
 * under one choice of item 3 and scans store "1" for a negative byte.
 */
package E;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The settings form, what it saves, and the next reading */
public class SettingsTest {
  static Form settings(Phone phone) throws Exception {
    phone.command(ML.Text(2));
    return phone.shows(Form.class);
  }

  static void back(Phone phone) throws Exception {
    phone.command(ML.Text(7));
    phone.shows(List.class);
  }

  static int pageDown(Phone phone) throws Exception {
    phone.read(0);
    phone.keys('1', '9');
    return phone.line();
  }

  @Test
  public void savedSettingsChangeTheNextReading() throws Exception {
    Phone phone = new Phone();
    int lines = pageDown(phone);
    back(phone);
    Form form = settings(phone);
    ((ChoiceGroup)form.get(0)).setSelectedIndex(3, true);
    ((ChoiceGroup)form.get(1)).setSelectedIndex(0, true);
    ((TextField)form.get(4)).setString("FF0000");
    ((TextField)form.get(5)).setString("FF00");
    back(phone);
    byte[] saved = Phone.records("$").get(0);
    // Bytes 9 to 14 carry the two colours, and FF00 is read as 00FF00, as the green count below
    // shows.
    assertArrayEquals(new byte[] {0, -1, 0, 0, 0, -1}, Arrays.copyOfRange(saved, 9, 15));
    assertEquals(7, saved[5] & 7);
    // A page holds fewer lines after the change, so a page down moves less.
    assertTrue(pageDown(phone) < lines);
    Image page = Phone.screen(phone.ready());
    assertTrue(Phone.count(page, 0xFF0000) > 1000 && Phone.count(page, 0x00FF00) > 10000);
  }

  @Test
  public void aColourThatIsNotHexKeepsBothColours() throws Exception {
    Phone phone = new Phone();
    Form form = settings(phone);
    String text = ((TextField)form.get(4)).getString(), back = ((TextField)form.get(5)).getString();
    ((TextField)form.get(4)).setString("123456");
    ((TextField)form.get(5)).setString("XYZ");
    back(phone);
    form = settings(phone);
    assertEquals(text, ((TextField)form.get(4)).getString());
    assertEquals(back, ((TextField)form.get(5)).getString());
  }

  static boolean hyphenated(Phone phone, int choice) throws Exception {
    ((ChoiceGroup)settings(phone).get(3)).setSelectedIndex(choice, true);
    back(phone);
    phone.read(0);
    back(phone);
    for (byte[] record : Phone.records("1"))
      for (byte length : record) if (record.length % 128 == 0 && length < 0) return true;
    return false;
  }

  @Test
  public void syllablesHyphenateLongWordsWhereWordsOnlyDoNot() throws Exception {
    Phone phone = new Phone();
    assertTrue(hyphenated(phone, 1));
    assertTrue(!hyphenated(phone, 0));
  }
}
