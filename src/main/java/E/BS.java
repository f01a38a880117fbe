package E;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Holds reader session data and routines for user input processing.
 */
final class BS extends Canvas implements Runnable, CommandListener {
  private final ML midlet; // our MIDlet object
  private final SF style;
  
  private volatile Thread background = null;
  
  /* Screen parameters */
  private int W, H, lines; // canvas width, height and number of text lines on a screen
  
  /* Text parameters */
  private int pageStart; // 0-based offset of current text fragment beginning
  private int lastPage; // index of the first line shown on the screen
  private final short BLOCK = 128; // number of lines to add to vector at a time
  private byte[] lines2 = new byte[BLOCK]; // vector of values denoting line lengths;
    // if a value is negative then the line ends with a hyphenated word
  private int capacity = BLOCK; // allocated size of lines2
  private int limit = 0; // number of defined items in lines2
  private int start = 0; // start of text to process (to properly add to vector)
  private byte s; // line height
  
  private boolean waiting = false; // true while the background thread waits between scroll steps
  private char bm[] = new char[10]; // an array to hold bookmark positions
  private byte number = 0; // pending bookmark mode: 1 - set, 2 - go to
  private int flag = 1; // 0 - ready, > 0 - loading progress or search position, < 0 - switching chapter
  
  private int d = 0; // pixel shift for smooth scrolling
  private int xOffset = 0; // horizontal scrolling offset
  private String title;
  
  private Image LOGO = null;
  private Player signal = null;
  
  private Image picture = null; // last loaded text illustration
  private Image backBuffer = null; // off-screen buffer for smooth scrolling
  private int drawnLines = 0; // number of lines drawn by the last paint
  private Image backImage = null; // background tile
  private String pictureName = "";
  private long soundTime = 0; // last sound playback time in seconds
  
  public byte chapter = 0;
  public byte autoScroll;
  
  private char[] T = null; // chapter text
  private int L; // chapter text length
  
  /* Character classes for line wrapping and hyphenation */
  private final byte VOWEL = 0, CONSONANT = 1, SOFT = 2, PUNCTUATION = 3, NEWLINE = 4, SPACE = 5,
    PICTURE = 6;
  private final String PUNCTUATORS = ",.-!?:;\"''\u00bb)}";
  private final String VOWELS = "\u0435\u0430\u043e\u0438\u044f\u044e\u044d\u0451\u044beyuioaj\u0443\u0415\u0410\u041e\u0418\u042f\u042e\u042d\u0401\u042bEYUIOAJ\u0423";
  private final String SOFTS = "\u044c\u044a\u0439\u042c\u042a\u0419";
  /* Characters for byte codes 160..191 and 145..151 */
  private final String CHARSET = "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457`'\u00ab\u00bb\u00b7--";
  private short[] keys = null; // user-defined key codes
  
  /* Ctor */
  BS(ML parent) {
    midlet = parent;
    // Trims each value to the width it is saved with, so values survive a save and reload.
    I.scrollDelay = (char)I.scrollDelay;
    I.sizeC = (short)(byte)I.sizeC;
    I.backColor &= 0xffffff;
    I.textColor &= 0xffffff;
    try {
      Class.forName("E.FS").newInstance().equals(this);
    } catch (Exception x) {}
    this.W = getWidth() - 1;
    this.H = getHeight();
    
    /* Create style */
    this.style = new SF(parent, 0, 0, this.W + 1, this.H);
    
    /* Read previous settings */
    try {
      RecordStore rs = RecordStore.openRecordStore("$", true);
      if (rs.getNumRecords() > 0) {
        byte[] c = rs.enumerateRecords(null, null, true).nextRecord();
        if (c.length == 15) {
          // Settings are read only from an exact 15-byte record, little-endian, in the layout
          // stop() writes. Any other length keeps the current values.
          I.scrollDelay = (c[0] & 0xff) + ((c[1] & 0xff) << 8);
          I.lightOptions = c[2]; I.hyphenation = c[3]; I.vibration = c[4]; I.textOptions = c[5];
          I.readerOptions = c[6];
          I.sizeC = (short)c[7];
          chapter = c[8];
          I.backColor = (c[9] & 0xff) + ((c[10] & 0xff) << 8) + ((c[11] & 0xff) << 16);
          I.textColor = (c[12] & 0xff) + ((c[13] & 0xff) << 8) + ((c[14] & 0xff) << 16);
        }
      }
      rs.closeRecordStore();
    } catch (Exception x) {}
    
    /* Create arrays */
    try {
      LOGO = Image.createImage("/Images/Reader.png");
    } catch (Exception x) {}
    // If /Keys cannot be read, keys stays allocated but all zero, and zero entries are never
    // matched.
    try {
      InputStream in = getClass().getResourceAsStream("/Keys");
      keys = new short[30];
      for (int i = 0; i < keys.length; i++)
        keys[i] = (short)(in.read() + (in.read() << 8));
      in.close();
    } catch (Exception e) {}
  }
  
  /** Command listener */
  public void commandAction(Command c, Displayable d) {
    // BACK opens the chapter list (-7). Any other command acts like -6.
    if (c.getCommandType() == Command.BACK)
      keyRepeated(-7);
    else
      keyRepeated(-6);
  }
  
  /** Get chapter title (up to 50 characters of the first line) */
  public String ReadTitle(String title) throws Exception {
    InputStream in = getClass().getResourceAsStream(title);
    StringBuffer obuffer = new StringBuffer();
    int textLen = in.read() + ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 16);
    int skey = (I.readerOptions & 8) != 0? -1840700270: 0; // scrambled text
    int c = in.read();
    for (int i = 0; i < 50 && i < textLen; i++) {
      if (skey != 0) {
        c ^= skey & 0xFF;
        // Rotates the 32-bit key right by 3 bits after each byte. This must stay identical to
        // loadText, or titles and text decode differently.
        skey = (skey << 29) | (skey >> 3 & 0x1fffffff);
      }
      if (c >= 192)
        c = c - 192 + I.firstLetter;
      else if (c >= 160)
        c = CHARSET.charAt(c - 160);
      // Codes up to 10, including newline, the picture marker and end of stream, end the title.
      if (c <= 10) break;
      obuffer.append((char)c);
      c = in.read();
    }
    in.close();
    return obuffer.toString();
  }
  
  private boolean loadText(String title) {
    /* Load text */
    boolean valid = true;
    try {
      Class.forName("E.FS").newInstance().equals(this);
      this.W = getWidth() - 1;
      this.H = getHeight();
      style.setClip(0, 0, this.W + 1, this.H);
    } catch (Exception x) {}
    
    T = null; L = 0;
    try {
      int check = 0;
      InputStream in = getClass().getResourceAsStream(title);
      int textLen = in.read() + ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 16);
      T = new char[textLen];
      int skey = (I.readerOptions & 8) != 0? -1840700270: 0; // scrambled text
      int i = 0;
      int z = in.read();
      while (i < textLen) {
        if (skey != 0) {
          z ^= skey & 0xFF;
          skey = (skey << 29) | (skey >> 3 & 0x1fffffff);
        }
        // The sum is taken after descrambling but before character mapping, so the trailer check
        // depends on the stored byte values.
        check += z;
        if (z >= 192)
          z = z - 192 + I.firstLetter;
        else if (z >= 160)
          z = CHARSET.charAt(z - 160);
        else if (z >= 145 && z <= 151)
          z = CHARSET.charAt(z - 145 + 32);
        else if (z == 1) { // picture descriptor: marker, height, width and name follow
          T[i++] = (char)z;
          int next = in.read();
          int sum = check + next;
          T[i++] = (char)next;
          z = in.read();
          check = sum + z;
        }
        T[i++] = (char)z;
        z = in.read();
      }
      // Check that the end of data was reached and the checksum matches
      for (int k = (check ^ textLen ^ 0xdac6c4a6) & 0x7fffffff; k > 0; k /= 58) {
        if (z != k % 58 + 'A') { valid = false; break; }
        z = in.read();
      }
      if (z == 0xCC) { // initialize styles
        style.readStyles(in);
      }
      in.close();
    } catch (Throwable e) {
      T = null;
      System.gc();
      T = ML.Text(38).toCharArray();
    }
    L = T.length;
    return valid;
  }
	
  private boolean drawChapterImage(Graphics g, String line, int o, int y, int h) {
    if (line.length() >= 10 && T[o] == 1) {
      // Every descriptor returns true, drawn or not, so the caller blanks its text and the
      // backward search stops.
      if (T[o+1] == 1 && T[o+2] == 1 || y + T[o+1] > 0) { // size unknown yet or picture visible
        String name = new String(T, o + 3, 7);
        if (pictureName != name) {
          try {
            picture = Image.createImage("/" + name);
            pictureName = name;
          } catch (Exception x) {
            picture = null;
            pictureName = "";
            return false;
          }
          T[o+1] = (char)picture.getHeight();
          T[o+2] = (char)picture.getWidth();
        }
        if (y + T[o+1] > 0) {
          g.setClip(0, 0, this.W + 1, h);
          // Centres the picture as (W-width)>>1, clamped at 0: W=175 and width 100 give 37.
          g.drawImage(picture, Math.max(0, this.W - T[o+2] >> 1) - xOffset, y, Graphics.TOP | Graphics.LEFT);
        }
      }
      return true;
    }
    return false;
  }
	
  private void drawScrollBar(Graphics g, int cp) {
    /** Draw the scroll thumb slider */
    if (cp <= 0) g.drawImage(backBuffer, 0, cp, Graphics.TOP | Graphics.LEFT);
    g.setColor(0x9999CC);
    g.fillRect(this.W - 1, 0, 2, this.H);
    // The thumb is proportional to lines: H=220, lastPage=50, limit=101 give y1=108.
    int y1 = (this.H - 6)*lastPage/(limit-1) + 1;
    int y2 = (this.H - 6)*(lastPage+lines)/(limit-1) + 2;
    g.setColor(0xffffff);
    g.fillRect(this.W - 1, y1, 2, y2 - y1 + 3);
    g.setColor(0xCC);
    g.fillRect(this.W - 1, y1 + 1, 2, y2 - y1 + 1);
  }
  
  public void paint(Graphics g) {
    synchronized (style) {
    Graphics m = g;
    int h = H;
    // In smooth mode a buffer two screens tall is rendered once. While d>0, paint only blits it
    // shifted up by d pixels. If the buffer cannot be allocated, bit 2 of I.readerOptions is cleared and
    // smooth mode is turned off.
    if (flag == 0 && autoScroll > 0 && (I.readerOptions & 4) != 0) { // smooth scrolling
      h += this.H;
      if (backBuffer == null) {
        try {
          backBuffer = Image.createImage(this.W - 1, h);
        } catch (Exception x) {
          I.readerOptions &= 0xfb;
          return;
        }
      } else if (d > 0) {
        drawScrollBar(g, -d);
        return;
      }
      m = backBuffer.getGraphics();
    }
    m.setColor(I.backColor);
    if (backImage != null) {
      int v = backImage.getWidth(); int z = backImage.getHeight();
      for (int k = 0; k < h; k += z)
        for (int j = 0; j < W; j += v)
          m.drawImage(backImage, j, k, Graphics.TOP | Graphics.LEFT);
    } else
      m.fillRect(0, 0, this.W + 1, h);
    m.setColor(I.textColor);
    if (flag == 0) {
      int offset = pageStart;
      drawnLines = 0;
      int y = Math.max(I.spacing & 0xf, H + (I.spacing >> 16 & 0xf) - lines * s >> 1);
      int x = I.spacing >> 8 & 0xf;
      int prev = offset;
      // Looks back up to 20 lines, the cap on reserved picture lines, so a picture whose
      // descriptor has scrolled above the top is still drawn into the visible area.
      for (int i = -1; i >= -20 && lastPage + i >= 0; i--) { // pictures starting above the screen
        int len = Math.abs(lineWidth(lastPage + i));
        prev -= len;
        if (drawChapterImage(m, new String(T, prev, len), prev, y + i * s, h))
          break;
      }
      boolean justify = (I.textOptions & 0x80) != 0;
      for (; y + s <= h; y += s) {
        int len = lineWidth(lastPage + drawnLines);
        if (len == 0) break;
        boolean wordWrap = len < 0; // line ends with a hyphenated word
        if (wordWrap) len = -len;
        boolean linebreak = T[offset + len - 1] == '\n';
        String line = new String(T, offset, len - (linebreak? 1: 0));
        if (drawChapterImage(m, line, offset, y, h)) line = "";
        boolean shifted = T[offset] == '|';
        int lx = x - (shifted? xOffset: 0);
        style.drawString(m, (wordWrap? line + "-": line), lx, y, justify && !linebreak && !shifted, offset);
        offset += len;
        drawnLines++;
      }
      // paint(null) only refills the buffer. Passing cp=1 skips the blit when drawing straight to
      // the screen.
      if (g != null) drawScrollBar(g, m != g? 0: 1);
      return;
    }
    /* Loading screen */
    if (LOGO != null) m.drawImage(LOGO, 1, 8 + (s - 10) / 2, Graphics.VCENTER | Graphics.LEFT);
    style.drawString(m, "BookReader", 18, 5, false, -1);
    style.drawString(m, ML.Text(8), 2, 5 + s, false, -1);
    if (T != null && L > 0) {
      /** Draw progress bar */
      m.setColor(0xffffff);
      m.fillRect(4, s*2 + 8, this.W - 8, 8);
      m.setColor(0);
      m.drawRoundRect(3, s*2 + 7, this.W - 7, 9, 2, 2);
      m.setColor(0xDC);
      // flag counts laid-out characters: W=175, L=10000, flag=5000 give a bar 82 px wide.
      m.fillRect(5, s*2 + 9, (this.W - 10)*flag/L, 6);
    }
    }
  }
 
  public void keyPressed(int keyCode) {
    keyRepeated(keyCode);
  }
	
  private void movePage(int q) {
    boolean autoNext = false;
    synchronized (style) {
    if (q > 0) {
      // Advances only while a following line exists, so lastPage never passes the last line. Steps
      // left over, with bit 0 of I.readerOptions set, request the next chapter.
      for (; q > 0 && lineWidth(lastPage + 1) != 0; q--) {
        pageStart += Math.abs(lineWidth(lastPage));
        lastPage++;
      }
      /** Go to the next chapter */
      if (q > 0 & (I.readerOptions & 1) != 0) autoNext = true;
    } else
      for (; lastPage > 0 && q < 0; q++) {
        lastPage--;
        pageStart -= Math.abs(lineWidth(lastPage));
      }
    }
    if (autoNext) {
      // The negative flag stops stop() saving the layout. The finally block sets flag back to 1
      // even if Next throws, and a new load counts progress from 1.
      flag = -1;
      if (waiting) {synchronized (this) {notify();}}
      try {
        midlet.Next();
      } finally {flag = 1;}
    }
  }
	
  /** Show book */
  public void ShowBook(String title) {
    this.title = title;
    start();
  }
  
  /** Start reading */
  synchronized void start() {
    this.xOffset = 0;
    T = null;
    L = 0;
    pageStart = 0;
    lastPage = 0;
    flag = 1;
    lines2 = new byte[BLOCK]; capacity = BLOCK;
    limit = 0;
    start = 0;
    autoScroll = 0;
    // title must be a decimal that fits in a byte; chapter is stored 0-based.
    chapter = (byte)(Byte.parseByte(title) - 1);
    style.setSize();
    s = (byte)(style.getHeight() + (I.spacing >> 16 & 0xf)); // line height is font height + line spacing
    // For example H=220, spacing 2, margin 4 and s=18 give (220+2-8)/18 = 11 lines.
    lines = (H + (I.spacing >> 16 & 0xf) - (I.spacing & 0xf)*2)/s;
    for (int i = this.bm.length - 1; i >= 0; i--) this.bm[i] = 0;
    try {
      backImage = (I.readerOptions & 0x10) != 0? Image.createImage("/Images/Back.png"): null;
    } catch (Exception x) {}
    background = new Thread(this);
    background.start();
  }
  
  /** Stop reading */
  synchronized void stop() {
    if (background != null)
    {
      autoScroll = 0;
      background = null;
      try {
        // Slot 0 keeps the current line, limited to 15 bits, and run() resumes there. Slots 1..9
        // are user bookmarks.
        bm[0] = (char)(lastPage & 0x7fff);
        // Records are told apart by length: 20 is bookmarks, 11 is the layout header, anything
        // else is lines2. lines2 is always a multiple of 128 bytes, so it never collides with the
        // other two.
        try { RecordStore.deleteRecordStore(title); } catch (Exception dc) {} // delete old data
        RecordStore rs = RecordStore.openRecordStore(title, true);
        byte[] c = new byte[20];
        for (int i = this.bm.length - 1; i >= 0; i--) {c[i*2] = (byte)this.bm[i]; c[i*2+1] = (byte)(this.bm[i]>>8);}
        rs.addRecord(c, 0, c.length);
        // While a chapter switch is under way (flag<0), only bookmarks are written.
        if (flag >= 0) {
          // Layout record: I.textOptions, I.hyphenation, then limit, capacity and start as 24-bit little-endian
          // values. run() reuses the layout only when I.textOptions and I.hyphenation still match. start lets
          // lineWidth continue past the saved lines.
          c[0] = I.textOptions; c[1] = I.hyphenation; c[2] = (byte)(limit & 255); c[3] = (byte)(limit >> 8 & 255); c[4] = (byte)(limit >> 16 & 255);
          c[5] = (byte)(capacity & 255); c[6] = (byte)(capacity >> 8 & 255); c[7] = (byte)(capacity >> 16 & 255);
          c[8] = (byte)(start & 255); c[9] = (byte)(start >> 8 & 255); c[10] = (byte)(start >> 16 & 255);
          rs.addRecord(c, 0, 11);
          rs.addRecord(lines2, 0, lines2.length);
        }
        rs.closeRecordStore();
      } catch (Exception x) {}
    }
    /* Write options */
    try {
      try { RecordStore.deleteRecordStore("$"); } catch (Exception dc) {} // delete old data
      RecordStore rs = RecordStore.openRecordStore("$", true);
      byte[] c = new byte[15];
      c[0] = (byte)(I.scrollDelay & 0xff); c[1] = (byte)(I.scrollDelay >> 8 & 0xff);
      c[2] = I.lightOptions; c[3] = I.hyphenation; c[4] = I.vibration; c[5] = I.textOptions;
      c[6] = I.readerOptions;
      c[7] = (byte)I.sizeC;
      c[8] = chapter;
      c[9] = (byte)(I.backColor & 0xff); c[10] = (byte)(I.backColor >> 8 & 0xff); c[11] = (byte)(I.backColor >> 16 & 0xff);
      c[12] = (byte)(I.textColor & 0xff); c[13] = (byte)(I.textColor >> 8 & 0xff); c[14] = (byte)(I.textColor >> 16 & 0xff);
      rs.addRecord(c, 0, c.length);
      rs.closeRecordStore();
    } catch (Exception x) {}
    flag = 1;
    T = null;
    L = 0;
    backImage = null;
    if (signal != null) {
      signal.close();
      signal = null;
    }    
  }
  
  private void playSound(int c) {
    try {
      InputStream in = getClass().getResourceAsStream(c == 0? "/Audio/dark.imy": c == 1? "/Audio/light.imy": "/Audio/vibra.imy");
      if (signal != null) { signal.close(); signal = null; }
      signal = Manager.createPlayer(in, "audio/imelody");
      signal.prefetch();
      signal.start();
    } catch (Exception e) {}
  }
  
  public void run() {
    Thread current = Thread.currentThread();
    try {
    if (current == background) {
      // Loading holds this lock, so the synchronized start() and stop() and any notify wait until
      // loading ends.
      synchronized (this) {
      repaint();
      
      if (!loadText("/" + title)) {
        T = ML.Text(9).toCharArray();
        L = T.length;
      }
      try {
        RecordStore rs = RecordStore.openRecordStore(title, true);
        RecordEnumeration re = rs.enumerateRecords(null, null, true);
        while (re.hasNextElement()) {
          byte[] temp = re.nextRecord();
          switch (temp.length) {
            case 11:
              if (temp[0] == I.textOptions && temp[1] == I.hyphenation) {
                limit = (temp[2] & 0xff) + ((temp[3] & 0xff) << 8) + ((temp[4] & 0xff) << 16);
                capacity = (temp[5] & 0xff) + ((temp[6] & 0xff) << 8) + ((temp[7] & 0xff) << 16);
                start = (temp[8] & 0xff) + ((temp[9] & 0xff) << 8) + ((temp[10] & 0xff) << 16);
                flag = 2;
              }
              continue;
            case 20:
              for (int i = this.bm.length - 1; i >= 0; i--) this.bm[i] = (char)((temp[i*2] & 0xff) + ((temp[i*2+1] & 0xff) << 8));
              continue;
            default:
              lines2 = temp;
              continue;
          }
        }
        rs.closeRecordStore();
      } catch (Exception e) {}
      /* Split the whole text into lines unless the layout was restored */
      if (flag != 2) {
        int n1;
        for (int i = 0; (n1 = lineWidth(i)) != 0; i++) {
          flag += Math.abs(n1);
          if (i % 100 == 0) repaint();
        }
      }
      movePage(this.bm[0]);
      flag = 0;
      repaint();
      }
    }
    byte lastScroll = autoScroll;
    while (current == background) {
      long now = System.currentTimeMillis()/1000;
      // Plays a signal when more than 5 s have passed. Bit 0 of I.lightOptions applies while scrolling, bit 1
      // otherwise. keyRepeated zeroes soundTime to restart the interval.
      if (now > soundTime + 5) {
        soundTime = now;
        if ((I.lightOptions & (autoScroll > 0? 1: 2)) > 0)
          playSound(1);
      }
      if (autoScroll > 0) {
        boolean smooth = (I.readerOptions & 4) != 0;
        synchronized (this) {
          if (autoScroll != lastScroll) {
            lastScroll = autoScroll;
          }
          if (autoScroll != 0) {
            waiting = true;
            // Smooth mode waits I.scrollDelay/H ms per pixel, so one screen takes about I.scrollDelay ms (3000/220
            // gives 13 ms). The minimum of 1 avoids wait(0), which would wait until notified. A
            // notify from key handling or movePage ends the wait early.
            wait(smooth? Math.max(1, I.scrollDelay/H): I.scrollDelay);
            waiting = false;
          }
          if (autoScroll > 0) {
            if (I.vibration > 0 && !smooth) {
              playSound(2);
            }
            if (smooth) {
              synchronized (style) {
                d++;
              }
              // One line is advanced every s pixels. After H/s*s pixels (220/18 gives 12 lines,
              // 216 px) d is reset and the buffer is re-rendered with paint(null).
              if (d%s == 0) movePage(1);
              if (d >= H/s*s) {
                synchronized (style) {
                  d = 0;
                }
                paint(null);
              }
              repaint();
            } else {
              // The page-down path ends by clearing autoScroll, as the key came while scrolling, so it
              // has to be switched back on here.
              keyRepeated(112);
              autoScroll = 1; // keep scrolling
            }
          }
          continue;
        }
      }
      lastScroll = autoScroll;
      Thread.yield();
    }
    } catch (Exception e) {}
  }

  public void keyRepeated(int keyCode) {
    // Keys are ignored while loading or searching (flag>0).
    if (flag > 0) return;
    // Entry i maps a device key to code 101+i. Stored values above 128 are unsigned bytes of
    // negative codes, so 250 becomes -6. Mapping is skipped while a bookmark digit is pending.
    if (keys != null && (keyCode < 101 || keyCode > 128) && number == 0) { // map user-defined keys to codes 101..
      for (int i = 0; i < keys.length; i++) {
        int k = keys[i];
        if (k > 128) k -= 256;
        if (k == keyCode && k != 0) {
          keyCode = 101 + i;
          break;
        }
      }
    }
		
    // After * (set) or # (go to), digits 1..9 pick bookmark slots 1..9. With #, key 0 repeats the
    // last search from the next line, and * cancels. keyCode is then set to 0 so the switch does
    // nothing.
    if (number != 0 && (keyCode == Canvas.KEY_STAR || keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == 103)) {
      if (keyCode == Canvas.KEY_STAR) {
        playSound(0);
        autoScroll = 0;
        number = 0;
        return;
      }
      if (keyCode != Canvas.KEY_NUM0 && keyCode != 103) {
        if (number == 1) this.bm[keyCode - Canvas.KEY_NUM1 + 1] = (char)(lastPage & 0x7fff);
        else {lastPage = 0; pageStart = 0; movePage(this.bm[keyCode - Canvas.KEY_NUM1 + 1]);}
      } else if (number == 2 && midlet.lastText.length() > 0) { // search again
        movePage(1);
        findText(midlet.lastText);
      }
      keyCode = 0;
    }
    soundTime = 0;
    number = 0; // reset state
    try {
      // Any handled key stops automatic scrolling at the end, except the toggle, which returns
      // early, and delay or shift keys, which clear scrolling.
      boolean scrolling = autoScroll != 0;
      boolean faster = false;
      switch (keyCode) {
        case -8: case 102:
          autoScroll = 0;
          midlet.InfoDialog(lastPage, limit, L, I.scrollDelay, lines);
          break;
        case -7: case 101: // select chapter
          Display.getDisplay(midlet).setCurrent(midlet.ChapterList);
          stop();
          return;
        // While scrolling this only wakes the thread for an immediate step. Otherwise it falls
        // through to page down.
        case -6: case 119:
          if (scrolling) {
            if (waiting) {synchronized (this) {notify();}}
            return;
          }
        case -4: case Canvas.KEY_NUM9: case 112: case 113: // page down
          movePage(lines);
          break;
        case -5: case Canvas.KEY_NUM5: case 116: // toggle automatic scrolling
          autoScroll = scrolling? (byte)0: (byte)1;
          if (!scrolling && (I.readerOptions & 4) == 0) {
            movePage(lines);
          } else if (waiting) {synchronized (this) {notify();}}
          // Dropping the buffer makes the next smooth paint reallocate and re-render it.
          d = 0;
          backBuffer = null;
          repaint();
          return;
        case -3: case Canvas.KEY_NUM3: case 110: case 111: // page up
          movePage(-lines);
          break;
        case -2: case Canvas.KEY_NUM8: case 108: case 109: // line down
          movePage(1);
          break;
        case -1: case Canvas.KEY_NUM2: case 106: case 107: // line up
          movePage(-1);
          break;
        case 0:
          break;
        case Canvas.KEY_POUND: case 105:
          number = 2;
          break;
        case Canvas.KEY_STAR: case 104:
          number = 1;
          break;
        case Canvas.KEY_NUM0: case 103: // start search
          midlet.searchDialog();
          break;
        case Canvas.KEY_NUM1: case 114: // Start
          if (xOffset > 0) {xOffset = 0; break;}
          if (lastPage > 0) { lastPage = 0; pageStart = 0; }
          break;
        case Canvas.KEY_NUM6: case 118: case 121:
          faster = true;
        case Canvas.KEY_NUM4: case 117: case 120: { // adjust the delay or shift horizontally
          char c = T[pageStart];
          // Keys 4/6 change the delay by 100 ms within 100..65000 when scrolling or when the page
          // does not start with a newline, '|' or a picture. Otherwise, and always for codes
          // 120/121, they shift horizontally by 20 px within 0..1000.
          if (keyCode < 120 && (scrolling || c != '\n' && c != '|' && c != 1)) {
            I.scrollDelay = Math.max(100, Math.min(65000, I.scrollDelay + (faster? -100: 100)));
          } else {
            xOffset = Math.max(0, Math.min(1000, xOffset + (faster? 20: -20)));
          }
          scrolling = false;
          break;
        }
        case Canvas.KEY_NUM7: case 115: // End
          movePage(limit - lastPage - 1);
          break;
        default:
          switch (getGameAction(keyCode)) {
            case Canvas.UP:
              keyRepeated(Canvas.KEY_NUM2);
              break;
            case Canvas.LEFT:
              keyRepeated(Canvas.KEY_NUM3);
              break;
            case Canvas.RIGHT:
              keyRepeated(Canvas.KEY_NUM9);
              break;
            case Canvas.DOWN:
              keyRepeated(Canvas.KEY_NUM8);
              break;
            case Canvas.FIRE:
              keyRepeated(-7);
              break;
            default:
              break;
          }
          return;
      }
      repaint();
      System.gc();
      if (scrolling) {
        autoScroll = 0;
        if (waiting) {synchronized (this) {notify();}}
      }
    } catch (Exception x) {}
  }
	
  /** Process events */
  protected void hideNotify() {
    autoScroll = 0;
  }
  
  protected void showNotify() {
    repaint();
  }
  
  /* Private stuff */

  private byte charClass(char c) {
    // Order matters: newline first, and vowels before the consonant ranges. The comparisons
    // against SOFT and PUNCTUATION rely on the declared numbering.
    if (c == '\n') return NEWLINE;
    if (VOWELS.indexOf(c) >= 0) return VOWEL;
    if (SOFTS.indexOf(c) >= 0) return SOFT;
    if (PUNCTUATORS.indexOf(c) >= 0) return PUNCTUATION;
    if (c >= I.firstLetter && c <= I.lastLetter || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') return CONSONANT;
    if (c == 1) return PICTURE;
    return SPACE;
  }
  
  /**
   * Lays out lines lazily until line i exists or the text ends. It returns 0 past the end, and a
   * negative value for a hyphenated line.
   */
  private int lineWidth(int i) { // computes line length for page wrap
    if (limit > i)
      return lines2[i];
    while (limit <= i && start < L) {
      if (limit >= capacity) {
        byte[] a = new byte[capacity + BLOCK];
        System.arraycopy(lines2, 0, a, 0, capacity);
        capacity += BLOCK;
        lines2 = a;
      }
      lines2[limit] = 0; // reset properties
      int pos = start;
      int n = 0, lastSpace = 0;
      byte vowels = 0, consonants = 0, nextClass = SPACE;
      int spaceWidth = style.charWidth(' ', 0);
      // Subtracts twice bits 8..11 of I.spacing, so a value of 3 costs 6 px. Lines starting with '|' get
      // 999 extra px so they do not wrap.
      int maxWidth = W - (I.spacing >> 7 & 0x1e) + (pos < L && T[pos] == '|'? 999: -1);
      int width = 1;
      while (width < maxWidth && pos + n < L) {
        char c = T[pos + n];
        byte pr = (c == ' '? SPACE: charClass(c));
        if (pr == NEWLINE) {n++; lastSpace = n; break;}
        // A descriptor line spans 30 chars. For a picture taller than two lines, extra lines are
        // reserved (at most 20). Example: height 100 and s=18 give viewHeight 64 and extra 4. The
        // entries are 26, then 1, 1, 1, then a final 1, which totals 30 chars.
        if (pr == PICTURE && n == 0) { // chapter image
          n = 30; lastSpace = n;
          int viewHeight = T[pos + 1] - s*2;
          if (viewHeight > 0) { // reserve lines for the picture
            int extra = Math.min(20, viewHeight/s + (viewHeight%s == 0? 0: 1));
            start += n - 1;
            lines2[limit] = (byte)(n - extra);
            limit++;
            if (limit + extra >= capacity) {
              byte[] a = new byte[capacity + BLOCK];
              System.arraycopy(lines2, 0, a, 0, capacity);
              capacity += BLOCK;
              lines2 = a;
            }
            for (int k = 1; k < extra; k++) {
              lines2[limit] = 1;
              limit++;
            }
            n = 1; lastSpace = 1;
          }
          break;
        }
        if (I.hyphenation > 0) { // hyphenate
          switch (pr) {
            case VOWEL:
              vowels++;
              break;
            case CONSONANT:
              consonants++;
              // a syllable may end between consonants
              if (vowels > 0 && pos + n + 1 < L && (consonants > 1 && (nextClass = charClass(T[pos + n + 1])) == VOWEL || consonants > 3 && nextClass < PUNCTUATION)) {
                consonants = 1; vowels = 0; lastSpace = n;
              }
              break;
            case SOFT:
              consonants++;
              break;
            case PUNCTUATION:
              lastSpace = n + 1;
              vowels = 0; consonants = 0;
              break;
            case SPACE:
              lastSpace = n;
              vowels = 0; consonants = 0;
              break;
            default:
              break;
          }
        }
        int cw = (c == ' '? spaceWidth: style.charWidth(c, pos + n));
        if (width + cw <= maxWidth) {
          n++;
          if (pr == SPACE) {
            lastSpace = n; consonants = 0; vowels = 0;
          }
          width += cw;
          continue;
        }
        if (lastSpace == 0) lastSpace = n; // no break position found
        break;
      }
      
      if (lastSpace == 0 || pos + n >= L) lastSpace = n; // the end of the text ends the line
        
      boolean hyphen = false;
      // A break at a space takes the space into this line. A break between two letter-class
      // characters is marked as a hyphen by a negative length. This needs at least two characters
      // to follow.
      if (L > pos + lastSpace + 1) {
        char cl = T[pos + lastSpace];
        byte cls = charClass(T[pos + lastSpace - 1]);
        if (cl == ' ' && cls != NEWLINE)
          lastSpace++; // skip the space at the line end
        else
          hyphen = cls <= SOFT && charClass(cl) <= SOFT;
      }
      
      start += lastSpace;
      lines2[limit] = (byte)(hyphen? -lastSpace: lastSpace);
      limit++;
    }
    return limit > i? lines2[i]: 0;
  }
	
  public char CharUpperCase(char c) { // converts lowercase to uppercase char
    if (c >= '\u0430' && c <= '\u044f') return (char)(c - 32);
    if (c == '\u0451') return '\u0401';
    return Character.toUpperCase(c);
  }
	
  public void findText(String word) {
    if (word.charAt(0) == '%' || word.charAt(0) == '#') { // go to percentage or line number
      try {
        int n = Integer.valueOf(word.substring(1)).intValue();
        if (word.charAt(0) == '%') n = (limit - 1)*(n < 0? 0: n > 100? 100: n)/100;
        lastPage = 0;
        pageStart = 0;
        movePage(n);
        return;
      } catch (Exception x) {}
    }
    int wordLength = word.length();
    String str = "";
    for (int i = 0; i < wordLength; i++) str += CharUpperCase(word.charAt(i));
    flag = 1;
    boolean hit = false;
    // Starts at the first character of the page, so a match on the current page is found again.
    // Search again moves one line first.
    flag = pageStart; // search position; also blocks key input while searching
    while (flag <= L - wordLength) {
      hit = true;
      for (int i = 0; i < wordLength; i++) {
        if (CharUpperCase(T[flag + i]) != str.charAt(i)) {
          hit = false;
          break;
        }
      }
      if (hit) break;
      flag++;
    }

    if (hit) { // calculate page in number of lines
      int offset = pageStart, n1;
      for (int i = lastPage; (n1 = lineWidth(i)) != 0; i++) {
        offset += Math.abs(n1);
        if (offset > flag) { movePage(i - lastPage); break; }
      }
    } else {
      Display.getDisplay(midlet).setCurrent(new Alert(null, ML.Text(11), null, AlertType.INFO), this);
    }
    flag = 0;
    repaint();
  }
}
