/*
 * Opens chapters through Phone and checks the reader by its pixels and by the line number the
 * information form reports after keys and commands. One test also reads record store "1" after
 * leaving the reader.
 */
package E;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Reading a chapter, moving in it, its bookmarks, search and information */
public class ReaderTest {
  @Test
  public void drawsTheChapterInTheTextColourOnTheBackground() throws Exception {
    Image page = Phone.screen(new Phone().read(0));
    assertTrue(Phone.count(page, 0xFFFF80) > 1000 && Phone.count(page, 0x0000C0) > 10000);
    Phone phone = new Phone();
    BS reader = phone.read(2);
    phone.keys('7'); // chapter 3's last line has no newline: 7 shows it
    assertEquals(2, phone.midlet.ChapterList.getSelectedIndex());
    assertTrue(Phone.count(Phone.screen(reader), 0xFFFF80) > 100);
  }

  @Test
  public void keysAndCommandsMoveInTheText() throws Exception {
    Phone phone = new Phone();
    phone.read(0);
    phone.keys('1', '8', '8', '8', '2');
    assertEquals(2, phone.line());
    phone.keys('9');
    int page = phone.line() - 2;
    assertTrue(page > 5);
    // 3 goes back a page and -2 forward a line, to 3. Then -4 forward a page and -1 back a line
    // give 2 + page.
    phone.keys('3', -2);
    assertEquals(3, phone.line());
    phone.keys(-4, -1);
    assertEquals(2 + page, phone.line());
    phone.command(ML.Text(16));
    assertEquals(2 + 2 * page, phone.line());
    // 7 goes to the last line, one less than the count after the ML.Text(15) label.
    phone.keys('7');
    assertEquals(Phone.number(phone.info(), ML.Text(15)) - 1, phone.line());
    phone.keys('1', '8');
    phone.command(ML.Text(7));
    phone.shows(List.class);
    byte[] bookmarks = Phone.records("1").stream().filter(r -> r.length == 20).findFirst().get();
    assertEquals(1, bookmarks[0]);
  }

  @Test
  public void bookmarksKeepLinesAndStarCancels() throws Exception {
    Phone phone = new Phone();
    phone.read(0);
    phone.keys('1', '8', '8', '8', '*', '4', '9', '#', '4');
    assertEquals(3, phone.line());
    // A second * cancels the first, so 8 moves down a line.
    phone.keys('*', '*', '8');
    assertEquals(4, phone.line());
    phone.keys('#', '8'); // bookmark 8 was never set: the start
    assertEquals(0, phone.line());
  }

  @Test
  public void searchFindsTextLinesAndPercents() throws Exception {
    Phone phone = new Phone();
    phone.read(0);
    phone.keys('1');
    phone.find("сЕМЁН");
    int first = phone.line();
    assertTrue(first > 0);
    phone.keys('#', '0');
    int second = phone.line();
    assertTrue(second > first);
    phone.keys('#', '0');
    assertEquals(ML.Text(11), phone.alert());
    phone.find("#7");
    assertEquals(7, phone.line());
    phone.find("%50");
    assertEquals((Phone.number(phone.info(), ML.Text(15)) - 1) / 2, phone.line());
  }

  @Test
  public void searchWithNoMatchAlertsAndAnEmptyBoxSearchesNothing() throws Exception {
    Phone phone = new Phone();
    phone.read(0);
    phone.keys('1', '8');
    phone.find("штиль");
    assertEquals(ML.Text(11), phone.alert());
    assertEquals(1, phone.line());
    phone.find("");
    assertEquals(1, phone.line());
  }

  /**
   * Local hours and minutes from the raw zone offset: 605 minutes into the day gives 10:05.
   */
  static String clock() {
    long minute = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 60000;
    return ML.Text(13) + minute % 1440 / 60 + ":" + minute % 60 / 10 + minute % 10 + ML.Text(14);
  }

  @Test
  public void callKeyShowsTimePositionSizeRemainingTimeAndDelay() throws Exception {
    Phone phone = new Phone();
    phone.read(1);
    phone.keys('1', '8');
    // The clock is read on both sides of info, since the minute may turn while it runs.
    String before = clock(), info = phone.info(), after = clock();
    int lines = Phone.number(info, ML.Text(15));
    assertTrue(info, info.startsWith(before) || info.startsWith(after));
    assertTrue(info, info.contains(ML.Text(14) + "1 (" + 100 / (lines - 1) + ML.Text(15) + lines + " (590" + ML.Text(37)));
    assertTrue(info, info.matches("(?s).*\\d+:\\d+:\\d+\n" + ML.Text(25) + ":\n  8000 ms"));
  }
}
