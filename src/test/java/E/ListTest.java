/*
 * Starts the MIDlet and works its chapter list through Phone's commands. The list is titled
 * ML.Text(0) and holds the chapter titles in order. ML.Text(6) opens a text box and, chosen again,
 * selects the first title holding that text. ML.Text(3) and ML.Text(4) open forms whose first item
 * is checked, and ML.Text(7) returns to the list.
 */
package E;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The chapter list: its titles, Find, Help and About */
public class ListTest {
  @Test
  public void listsEachChapterByTitle() {
    List list = new Phone().shows(List.class);
    assertEquals(ML.Text(0), list.getTitle());
    assertEquals("Глава 1. Смотритель маяка", list.getString(0));
    assertEquals("Глава 2. Гость", list.getString(1));
    assertEquals(0, list.getSelectedIndex());
  }

  @Test
  public void findSelectsTheFirstChapterWhoseTitleHoldsTheText() throws Exception {
    Phone phone = new Phone();
    phone.command(ML.Text(6));
    // Mixed case still finds the title at index 1.
    phone.shows(TextBox.class).setString("гОсТь");
    phone.command(ML.Text(6));
    assertEquals(1, phone.shows(List.class).getSelectedIndex());
    phone.command(ML.Text(6));
    phone.shows(TextBox.class).setString("штиль");
    phone.command(ML.Text(6));
    // With no match an alert shows ML.Text(11) and the selection stays where it was, and an empty
    // box leaves it there too.
    assertEquals(ML.Text(11), phone.alert());
    assertEquals(1, phone.shows(List.class).getSelectedIndex());
    phone.command(ML.Text(6));
    phone.shows(TextBox.class).setString("");
    phone.command(ML.Text(6));
    assertEquals(1, phone.shows(List.class).getSelectedIndex());
  }

  @Test
  public void helpAndAboutShowTheirTextsAndBackReturns() throws Exception {
    Phone phone = new Phone();
    phone.command(ML.Text(3));
    assertEquals(ML.Text(43), ((StringItem)phone.shows(Form.class).get(0)).getText());
    phone.command(ML.Text(7));
    phone.command(ML.Text(4));
    assertEquals(ML.Text(40) + ML.Text(41).trim() + ML.Text(42), ((StringItem)phone.shows(Form.class).get(0)).getText());
    phone.command(ML.Text(7));
    phone.shows(List.class);
  }
}
