package E;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ReadTest {
  @Test
  public void drawsTheChapterInTheTextColourOnTheBackground() throws Exception {
    Image page = Phone.screen(new Phone().read(0));
    int text = 0, back = 0;
    for (int y = 0; y < page.getHeight(); y++)
      for (int x = 0; x < page.getWidth() - 3; x++) {
        int rgb = Phone.pixel(page, x, y);
        if (rgb == 0xFFFF80) text++;
        if (rgb == 0x0000C0) back++;
      }
    assertTrue("text pixels " + text, text > 1000);
    assertTrue("background pixels " + back, back > 10000);
  }
}
