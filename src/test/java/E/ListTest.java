package E;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
  @Test
  public void listsEachChapterByTitle() {
    List list = new Phone().shows(List.class);
    assertEquals(ML.Text(0), list.getTitle());
    assertEquals("Глава 1. Смотритель маяка", list.getString(0));
    assertEquals("Глава 2. Гость", list.getString(1));
    assertEquals(0, list.getSelectedIndex());
  }
}
