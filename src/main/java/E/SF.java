package E;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The reader's fonts and styles. A chapter file may end, after its checksum trailer, with the byte
 * 0xCC and a style table: 7 bytes a run up to the end of the file, the text offset where the run
 * starts and the offset where it ends (not included), each 3-byte little-endian like the chapter's
 * length, then a style byte of MIDP font style bits (1 bold, 2 italic, 4 underlined) added to the
 * reader's own. Text offsets count the chapter's bytes after the length, descriptors included.
 */
final class SF {
  private final Font[] fonts = new Font[8]; // the reader's font with each set of style bits added
  private final Vector runs = new Vector(); // int[] {start, end, style} of the current chapter
  private int clipX, clipY, clipW, clipH;

  SF(ML parent, int x, int y, int w, int h) {
    setClip(x, y, w, h);
    setSize();
  }

  void setClip(int x, int y, int w, int h) {
    clipX = x; clipY = y; clipW = w; clipH = h;
  }

  /**
   * Picks the font from I.textOptions (bits 0-1 the size: minimal and small are MIDP's small, then
   * medium and large; bit 2 bold) and drops the styles of the last chapter.
   */
  void setSize() {
    int size = new int[] {Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE}[I.textOptions & 3];
    for (int i = 0; i < fonts.length; i++)
      fonts[i] = Font.getFont(Font.FACE_SYSTEM, i | I.textOptions >> 2 & 1, size);
    runs.removeAllElements();
  }

  void readStyles(InputStream in) throws IOException {
    for (int[] run = new int[3]; ; run = new int[3]) {
      for (int i = 0; i < 7; i++) {
        int b = in.read();
        if (b < 0) return;
        if (i < 6) run[i / 3] += b << 8 * (i % 3); else run[2] = b & 7;
      }
      runs.addElement(run);
    }
  }

  int getHeight() {
    return fonts[0].getHeight();
  }

  /** Spaces keep the plain width: BS measures every space as the one at offset 0. */
  int charWidth(char c, int offset) {
    return font(c, offset).charWidth(c);
  }

  private Font font(char c, int offset) {
    for (int i = 0; c != ' ' && i < runs.size(); i++) {
      int[] run = (int[])runs.elementAt(i);
      if (offset >= run[0] && offset < run[1]) return fonts[run[2]];
    }
    return fonts[0];
  }

  /**
   * Draws s from its top left at x, y in the current colour; offset is the text offset of s, -1
   * for text that is not the book's. The clip holds the text across the screen; a target taller
   * than the clip (BS's smooth scrolling buffer, two screens) is drawn down to its foot. With
   * justify the spaces widen so that the line fills the width lineWidth fills: the clip less both
   * margins and 3 px.
   */
  void drawString(Graphics g, String s, int x, int y, boolean justify, int offset) {
    g.setClip(clipX, clipY, clipW, Math.max(clipH, g.getClipY() + g.getClipHeight() - clipY));
    int end = s.length(), spaces = 0, extra = 0;
    while (justify && end > 0 && s.charAt(end - 1) == ' ') end--; // spaces at the end stay as they are
    if (justify) {
      extra = clipW - 3 - (I.spacing >> 7 & 0x1e);
      for (int i = 0; i < end; i++) {
        if (s.charAt(i) == ' ') spaces++;
        extra -= charWidth(s.charAt(i), offset < 0? -1: offset + i);
      }
    }
    for (int i = 0, k = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      Font f = font(c, offset < 0? -1: offset + i);
      if (c == ' ' && i < end && extra > 0) x += extra / spaces + (k++ < extra % spaces? 1: 0);
      else if (c != ' ') {
        g.setFont(f);
        g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
      }
      x += f.charWidth(c);
    }
  }
}
