/*
 * Checks chapter index 2 by colour in the image Phone.screen draws, with TEXT for the book's text
 * and PICTURE for its picture, searching left of the last two columns. From right, the last pixel
 * of a colour in a row, the tests get the picture's extent, the underline rows and the edge of
 * each line. The damaged chapter index 3 is checked through the information form.
 */
package E;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Chapter 3's picture, styled run and wide lines, and the damaged test chapter 4 */
public class BookTest {
  static final int TEXT = 0xFFFF80, PICTURE = 0xC8C8C8;

  /** The rightmost pixel of a colour in row y, or -1 */
  static int right(Image page, int y, int colour, int from, int to) {
    int found = -1;
    for (int x = from; x < to; x++) if (Phone.pixel(page, x, y) == colour) found = x;
    return found;
  }

  @Test
  public void picturesAreDrawnCentredWithTheirLinesKeptFree() throws Exception {
    BS reader = new Phone().read(2);
    Image page = Phone.screen(reader);
    int top = -1, bottom = -1, left = reader.getWidth();
    for (int y = 0; y < page.getHeight(); y++) {
      int x = right(page, y, PICTURE, 0, page.getWidth());
      if (x < 0) continue;
      if (top < 0) top = y;
      bottom = y;
      while (Phone.pixel(page, x - 1, y) == PICTURE) x--;
      left = Math.min(left, x);
    }
    assertEquals(79, bottom - top);
    // A picture 120 px wide, centred in the width less 1 px: on a 240 px screen, (239 - 120) / 2 =
    // 59.
    assertEquals((reader.getWidth() - 1 - 120) / 2, left);
    boolean above = false, below = false;
    for (int y = 0; y < page.getHeight(); y++) {
      boolean text = right(page, y, TEXT, 0, page.getWidth() - 2) >= 0;
      assertFalse("text in row " + y, text && y >= top && y <= bottom);
      above |= text && y < top;
      below |= text && y > bottom;
    }
    assertTrue(above && below);
  }

  @Test
  public void styledRunIsDrawnAndMeasuredInItsStyle() throws Exception {
    BS reader = new Phone().read(2);
    Image page = Phone.screen(reader);
    int underlines = 0, edge = reader.getWidth() - 1 - 2 - 1; // the width lineWidth fills, within 1 px margins
    for (int y = 0; y < page.getHeight(); y++) {
      int run = 0, longest = 0;
      for (int x = 0; x < page.getWidth() - 2; x++) longest = Math.max(longest, run = Phone.pixel(page, x, y) == TEXT? run + 1: 0);
      // Rows with a run of at least 30 text pixels are taken as underlines, and two are expected.
      if (longest < 30) continue;
      underlines++;
      int end = right(page, y, TEXT, 0, page.getWidth() - 2);
      assertTrue("row " + y + " ends at " + end, end <= edge);
    }
    assertEquals(2, underlines);
  }

  @Test
  public void wideLinesDoNotWrapAndShiftSideways() throws Exception {
    Phone phone = new Phone();
    phone.read(2);
    phone.find("|");
    BS reader = phone.ready();
    Image before = Phone.screen(reader);
    phone.keys('6');
    Image shifted = Phone.screen(reader);
    int w = before.getWidth() - 2, y = 0;
    while (right(before, y, TEXT, 0, w) < 0) y++;
    boolean further = false; // the table's three lines, shifted 20 px left, show text that stood past the screen
    for (int line = y; line < y + 40; line++) {
      // Each pixel of the shifted page equals the one 20 px further right before the shift, over
      // 40 rows from the first row with text.
      for (int x = 0; x < w - 20; x++) assertEquals(Phone.pixel(before, x + 20, line), Phone.pixel(shifted, x, line));
      further |= right(shifted, line, TEXT, w - 20, w) >= 0;
    }
    assertTrue(further);
    // After 1 the page matches the unshifted one pixel for pixel.
    phone.keys('1');
    Image reset = Phone.screen(reader);
    for (y = 0; y < before.getHeight(); y++)
      for (int x = 0; x < w; x++) assertEquals(Phone.pixel(before, x, y), Phone.pixel(reset, x, y));
  }

  @Test
  public void damagedChapterShowsBookDamaged() throws Exception {
    Phone phone = new Phone();
    phone.read(3);
    // The size the information form gives equals the length of ML.Text(9).
    assertTrue(phone.info().contains("(" + ML.Text(9).length() + "b)"));
  }
}
