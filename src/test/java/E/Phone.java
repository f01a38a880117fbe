package E;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet started in MicroEmulator's headless host, driven through its screens and keys. */
class Phone {
  final ML midlet;
  final Display display;

  Phone() {
    this("memory");
  }

  /** Starts with record stores in memory, emptied at each start, or in files that stay */
  Phone(String rms) {
    Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "E.ML"});
    midlet = (ML)MIDletBridge.getCurrentMIDlet();
    display = Display.getDisplay(midlet);
    shows(List.class);
  }

  /** Waits until the screen shown is a type, and returns it */
  <T> T shows(Class<T> type) {
    for (int i = 0; i < 300; i++) {
      Displayable d = display.getCurrent();
      if (type.isInstance(d)) return type.cast(d);
      pause(20);
    }
    fail("shows " + display.getCurrent() + ", not a " + type.getSimpleName());
    return null;
  }

  /** Chooses the command with this label, as its soft key does, once a screen that has it is shown */
  void command(String label) throws Exception {
    for (int i = 0; i < 300; i++) {
      Displayable d = display.getCurrent();
      for (Object c : d == null? new Vector<Object>(): (Vector<?>)call(d, "getCommands"))
        if (((Command)c).getLabel().equals(label)) {
          ((CommandListener)call(d, "getCommandListener")).commandAction((Command)c, d);
          return;
        }
      pause(20);
    }
    fail("no command " + label + " on " + display.getCurrent());
  }

  private static Object call(Displayable d, String name) throws Exception {
    Method m = Displayable.class.getDeclaredMethod(name);
    m.setAccessible(true);
    return m.invoke(d);
  }

  /** The text of the alert shown, which the user then dismisses */
  String alert() throws Exception {
    String text = shows(Alert.class).getString();
    command("OK");
    return text;
  }

  /** Opens a chapter from the list and waits until its text is shown */
  BS read(int index) throws Exception {
    List list = shows(List.class);
    list.setSelectedIndex(index, true);
    command(ML.Text(1));
    return ready();
  }

  /** Waits until the reader shows text: the scroll bar stands at the top right */
  BS ready() {
    BS reader = shows(BS.class);
    for (int i = 0; i < 300; i++) {
      if (pixel(screen(reader), reader.getWidth() - 2, 0) == 0x9999CC) return reader;
      pause(20);
    }
    fail("the reader shows no text");
    return null;
  }

  /** What the reader draws, as a picture */
  static Image screen(BS reader) {
    Image image = Image.createImage(reader.getWidth(), reader.getHeight());
    reader.paint(image.getGraphics());
    return image;
  }

  /** How many pixels of a colour the page has left of the scroll bar */
  static int count(Image page, int colour) {
    int n = 0;
    for (int y = 0; y < page.getHeight(); y++)
      for (int x = 0; x < page.getWidth() - 3; x++) n += pixel(page, x, y) == colour? 1: 0;
    return n;
  }

  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  /** Presses keys on the reader */
  void keys(int... codes) {
    BS reader = ready();
    for (int code : codes) reader.keyPressed(code);
  }

  /** Searches the text from the reader's search box (key 0) */
  void find(String text) throws Exception {
    keys('0');
    shows(TextBox.class).setString(text);
    command(ML.Text(6));
  }

  /** The text of the information form the call key shows; Back returns to the reader */
  String info() throws Exception {
    keys(-8);
    String text = ((StringItem)shows(Form.class).get(0)).getText();
    command(ML.Text(7));
    ready();
    return text;
  }

  /** The reader's line number, from the information form */
  int line() throws Exception {
    return number(info(), ML.Text(14));
  }

  /** The number that follows a label in a text */
  static int number(String text, String label) {
    int at = text.indexOf(label) + label.length();
    return Integer.parseInt(text.substring(at, text.indexOf(' ', at)));
  }

  /** The records of a record store, each as it is stored */
  static java.util.List<byte[]> records(String name) throws Exception {
    java.util.List<byte[]> records = new java.util.ArrayList<byte[]>();
    RecordStore store = RecordStore.openRecordStore(name, false);
    for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement(); ) records.add(e.nextRecord());
    store.closeRecordStore();
    return records;
  }

  static void pause(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
