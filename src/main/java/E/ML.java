/*
 * The MIDlet lists a book's chapters, read from the resources "/1", "/2" and so on, and opens the
 * chosen one in the BS reader canvas. One commandAction handles the chapter list, the settings
 * form, the two search boxes, help, about and the info form. For every screen except the chapter
 * list it decides what to do from the state field. Settings are saved straight into the static
 * fields of I, and every visible string comes from Text.
 */
package E;

import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class ML extends MIDlet implements CommandListener
{
	public final boolean isColor = true;

	public final boolean isLight = false;

	public final boolean bPr = true;

	public final boolean bImg = true;


	private BS reader = new BS(this);
    public String lastText = "";
    private int searchConstraints = 0;
    private Display display;
    /**
     * 1 means a search box opened from the reader is showing, 2 the info form and 3 the settings
     * form. Every other case is 0, and commandAction resets it after each non-list command.
     */
    private int state = 0;
    /**
     * Entry i belongs to resource "/" + (i + 1).
     */
    public final List ChapterList = new List(Text(0), List.IMPLICIT);
    private final Command cmdRead = new Command(Text(1), Command.OK, 1);
    private final Command cmdSettings = new Command(Text(2), Command.SCREEN, 2);
    private final Command cmdHelp = new Command(Text(3), Command.SCREEN, 3);
    private final Command cmdAbout = new Command(Text(4), Command.SCREEN, 4);
    private final Command cmdExit = new Command(Text(5), Command.BACK, 1);
    private final Command cmdFind = new Command(Text(6), Command.OK, 2);
    private final Command cmdBack = new Command(Text(7), Command.BACK, 2);
	private final Command cmdNext = new Command(Text(16), Command.OK, 1);

    public ML()
    {
        display = Display.getDisplay(this);
    }

    public void startApp()
    {
        // Only the first start finds no current screen and builds the list. On resume the screen
        // already showing is shown again.
        Displayable ToDsplay = display.getCurrent();
        
        if(ToDsplay == null)
        {
            boolean b = false;
            
            // Chapters are probed in order, and the first title that cannot be read ends the list,
            // so a gap hides all later chapters. Read is added only once a chapter exists.
            for(int n = 1; n <= 255; n++)
                try
                {
                    String s = reader.ReadTitle("/" + Integer.toString(n));
                    ChapterList.append(s, null);
                    if(!b)
                    {
                        b = true;
                        ChapterList.addCommand(cmdRead);
                    }
                }
				catch(Exception _ex) {break;}

			ChapterList.addCommand(cmdSettings);
            ChapterList.addCommand(cmdFind);
            ChapterList.addCommand(cmdHelp);
            ChapterList.addCommand(cmdAbout);
            ChapterList.addCommand(cmdExit);
            ChapterList.setCommandListener(this);
            
			// The saved chapter is selected only when the list is not empty, since selecting on an
			// empty list would throw.
			if(b) ChapterList.setSelectedIndex(reader.chapter, true);

			// If E.Splash cannot be loaded or created, the chapter list is shown instead.
			try
			{Canvas s = ((Canvas)Class.forName("E.Splash").newInstance()); s.equals(this); s.equals(ChapterList); ToDsplay = s;}
			catch(Exception e) {ToDsplay = ChapterList;}
		}
        
        display.setCurrent(ToDsplay);
    }

    public void pauseApp()
    {reader.autoScroll = 0;}

    public void destroyApp(boolean unconditional)
    {reader.stop();}

    void exitRequested()
    {destroyApp(false); notifyDestroyed();}

	public void commandAction(final Command c, final Displayable s) 
	{
    	if(s == ChapterList)
    	{
			if(c == cmdRead || c == ChapterList.SELECT_COMMAND)
			{
				display.setCurrent(reader);
				// The selected index is turned into the resource name, for example index 0 opens
				// "/1".
				reader.ShowBook(Integer.toString(ChapterList.getSelectedIndex() + 1));
				reader.addCommand(cmdNext);
				reader.addCommand(cmdBack);
				reader.setCommandListener(reader);
			}
			else if(c == cmdExit) exitRequested();
			else if(c != cmdHelp && c != cmdAbout)
			{
				if(c == cmdSettings)
				{
					// The save code reads the items by position: 0 font, 1 bold/justify/light, 2
					// autoscroll, 3 hyphenation, 4 text colour and 5 background colour. Adding or
					// reordering items must keep these indexes in step.
					Form f = new Form(c.getLabel());
					display.setCurrent(f);
					final String s_a[] = new String[4];
					s_a[0] = Text(19);	//"минимальный",
					s_a[1] = Text(20);	//"мелкий",
					s_a[2] = Text(21);	//"средний",
					s_a[3] = Text(22);	//"крупный"

					final ChoiceGroup cg = new ChoiceGroup(Text(18), Choice.EXCLUSIVE, s_a, null);	//"Шрифт"
					f.append(cg);
					cg.setSelectedIndex(I.textOptions & 3, true);

					final String s_g[] = new String[3];
					s_g[0] = Text(23);	//"Жирный",
					s_g[1] = Text(39);	//"Выравнивание",
					s_g[2] = Text(24);	//"Всегда свет",

					final ChoiceGroup cg3 = new ChoiceGroup(null, Choice.MULTIPLE, s_g, null);
					f.append(cg3);
					cg3.setSelectedIndex(0, (I.textOptions & 4) != 0);	//"Жирный"
					cg3.setSelectedIndex(2, (I.lightOptions & 2) != 0);	//"Всегда свет"
					cg3.setSelectedIndex(1, (I.textOptions & 128) != 0);	//"Выравнивание"

					String[] s_b = new String[3];
					s_b[0] = Text(26);	//"с подсветкой",
					s_b[1] = Text(27);	//"с вибрацией",
					s_b[2] = Text(28);	//"плавное"

					final ChoiceGroup cg1 = new ChoiceGroup(Text(25), Choice.MULTIPLE, s_b, null);	//"Автолистание"
					f.append(cg1);
					cg1.setSelectedIndex(0, (I.lightOptions & 1) != 0);	//"с подсветкой"
					cg1.setSelectedIndex(1, I.vibration != 0);	//"с вибрацией"
					cg1.setSelectedIndex(2, (I.readerOptions & 4) != 0);	//"плавное"

					final String[] s_hyphen = new String[2];
					s_hyphen[0] = Text(30);	//"по словам",
					s_hyphen[1] = Text(31);	//"по слогам"

					final ChoiceGroup cg2 = new ChoiceGroup(Text(29), Choice.EXCLUSIVE, s_hyphen, null);	//"Переносы"
					f.append(cg2);
					cg2.setSelectedIndex(I.hyphenation, true);

					// EMAILADDR, unlike NUMERIC, also accepts the letters A to F, so hex colours
					// can be typed.
					f.append(new TextField(Text(32), Integer.toHexString(I.textColor).toUpperCase(), 6, TextField.EMAILADDR));	//Цвет букв
					f.append(new TextField(null, Integer.toHexString(I.backColor).toUpperCase(), 6, TextField.EMAILADDR));	//Цвет фона

					f.addCommand(cmdBack);
					f.setCommandListener(this);
					// State 3 makes Back save the form.
					state = 3;
				} 
				else if(c == cmdFind) {searchDialog(); state = 0;}
			}
			else
			{
				Form f = new Form(c.getLabel());
				final String s_msg;

				if (c == cmdAbout)
					s_msg = Text(40).concat(Text(41).trim()).concat(Text(42));
				else
					s_msg = Text(43);

				f.append(s_msg);
				display.setCurrent(f);
				f.addCommand(cmdBack);
				f.setCommandListener(this);
			}
		}
		else {
        // A box opened from the reader: Find searches the book text, and Back just returns to the
        // reader.
        if(state == 1) {
			state = 0;
			if(c == cmdFind) {
			final TextBox tb = (TextBox)s;
			lastText = tb.getString();
			searchConstraints = tb.getConstraints();
			tb.setString(Text(10));		//"поиск..."
			display.setCurrent(reader);
			// An empty query returns to the reader without searching.
			if(lastText.length() > 0) reader.findText(lastText);
			} 
			else 
			display.setCurrent(reader);
		} else if(c == cmdBack) {
        	    if(state == 2) display.setCurrent(reader);
        	    else {
			 if(state == 3) {
				 try {
					Form f = (Form)s;
					// A failed cast or lookup jumps to the outer catch. The chapter list is still
					// shown, and the settings already saved stay.
					ChoiceGroup cg = (ChoiceGroup)f.get(0);
					ChoiceGroup cg3 = (ChoiceGroup)f.get(1);
					ChoiceGroup cg1 = (ChoiceGroup)f.get(2);
					ChoiceGroup cg2 = (ChoiceGroup)f.get(3);
		
					// textOptions is rebuilt from scratch, so any other bits are dropped. Example:
					// font 2, bold and justified give 2 + 4 + 128 = 134, stored as the byte -122.
					I.textOptions = (byte)((cg.getSelectedIndex()&3) + (cg3.isSelected(0) ? 4 : 0));
					I.textOptions |= cg3.isSelected(1) ? 128 : 0;	//Выравнивание
					I.lightOptions = (byte)((cg1.isSelected(0) ? 1 : 0) + (cg3.isSelected(2) ? 2 : 0));
					I.vibration = (byte)(cg1.isSelected(1) ? 1 : 0);
					// Only bit 4 of readerOptions changes; its other bits are kept.
					if(cg1.isSelected(2)) I.readerOptions |= 4; else I.readerOptions &= ~4;
					I.hyphenation = (byte)cg2.getSelectedIndex();
					// If either colour fails to parse, both keep their old values.
					try 
					{
						int text = Integer.parseInt(((TextField)f.get(4)).getString(),16);
						I.backColor = Integer.parseInt(((TextField)f.get(5)).getString(),16);
						I.textColor = text;
					}
					catch (NumberFormatException n) {}
				
					reader.stop();
						 }
							catch (Exception _e) {}
		    }
		    display.setCurrent(ChapterList);
		    }
		} else if(c == cmdFind) {
			lastText = ((TextBox)s).getString();
			int len = lastText.length();
			String ss = "";
			// The query is uppercased once, so each title character only needs uppercasing before
			// the compare.
			for(int t = 0; t < len; t++) {
				ss += reader.CharUpperCase(lastText.charAt(t));
			}
			boolean found = len == 0; // an empty query searches nothing
			for(int n = 0; n < ChapterList.size() && !found; n++) {
				String tmpStr = ChapterList.getString(n);
				len = tmpStr.length();
				// The start position stops where the query still fits, so titles shorter than the
				// query are skipped. Example: a 5-character title and a 2-character query try
				// positions 0 to 3.
				for(int pos = 0; pos <= len - ss.length() && !found; pos++) {
					found = reader.CharUpperCase(tmpStr.charAt(pos)) == ss.charAt(0);
					for(int m = 1; m < ss.length() && found; m++)
						found = reader.CharUpperCase(tmpStr.charAt(pos + m)) == ss.charAt(m);
				}		
				// Only the first matching title is selected, because found also ends the outer
				// loop.
				if(found) ChapterList.setSelectedIndex(n, true);
			}
			if(!found) display.setCurrent(new Alert(null, Text(11), null, AlertType.INFO), ChapterList);	//Текст не найден
			else
			display.setCurrent(ChapterList);
		}
		state = 0;
		}
    }

    public void searchDialog()
    {
        // The box is prefilled with the last query and its input constraints, up to 100
        // characters.
        final TextBox find = new TextBox(cmdFind.getLabel(), lastText, 100, searchConstraints);

        display.setCurrent(find);
        find.addCommand(cmdFind);
        find.addCommand(cmdBack);
        find.setCommandListener(this);
        state = 1;
    }
    
    public void Next()
    {
        // At the last chapter, Next ends the application instead of wrapping round.
        int i = ChapterList.getSelectedIndex() + 1;
        
		if(i < ChapterList.size())
        {
            reader.stop();
            ChapterList.setSelectedIndex(i, true);
			reader.ShowBook(Integer.toString(i + 1));
        }
        else exitRequested();
    }

    public void InfoDialog(int page, int total_pages, int size, int msPerPage, int linesPerPage) {
        final Form f = new Form(Text(12));

        // Minutes since midnight. Example: 13:05 local gives 785,
        // shown as "13:05", with the minute padded to two digits.
        final long minutesSinceMidnight = (System.currentTimeMillis() + (((I.readerOptions & 0x20) == 0) ? TimeZone.getDefault().getRawOffset() : 0)) / (1000 * 60) % (24 * 60);

        // estimated remaining reading time in seconds
        final long remaining = msPerPage * (total_pages - page) / linesPerPage / 1000;

        // The percentage divides by total_pages - 1, so the last page shows 100 and a single page
        // shows 0. Remaining time needs a nonzero linesPerPage. Example: 3000 ms per page, 20
        // lines left and linesPerPage 1 give 60 s, shown unpadded as "0:1:0".
        f.append(Text(13) + //"Время: " +
				(minutesSinceMidnight / 60) + ":" + (minutesSinceMidnight % 60 / 10) + (minutesSinceMidnight % 60 % 10) + Text(14) + //"\nПозиция:\n  "
				page + " (" + (total_pages > 1 ? page * 100 / (total_pages - 1) : 0) +
				Text(15) + total_pages + //"%)\nРазмер:\n  "
				" (" + size + Text(37) + //"b)\nОсталось читать:\n  "
				remaining / 3600 + ":" + (remaining % 3600) / 60 + ":" + (remaining % 60) + "\n" + Text(25) + //"Автолистание"
				":\n  " + msPerPage + " ms");

        display.setCurrent(f);
        f.addCommand(cmdBack);
        f.setCommandListener(this);
        // State 2 makes Back return to the reader.
        state = 2;
    }

	/**
	 * Steps through the pipes until segment n is reached. Example: for n = 1 the first pass ends
	 * at the first '|', the second pass ends at the second '|', and the text between them is
	 * returned. A negative n, or an n past the last '|', gives "".
	 */
	public static String Text(int n)
	{
		int i1 = 0;
		int i2 = -1;
		while(n >= 0) {
			i1 = i2 + 1;
			i2 = I.labels.indexOf('|', i1);
			if(i2 == -1)  break;
			n--;
		}
		if(i2 == -1) return ""; else
		return I.labels.substring(i1, i2);
	}
}
