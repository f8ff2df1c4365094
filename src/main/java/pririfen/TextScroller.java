/*
 * Lays out text into lines on a background thread and paints it as a scrollable page, with a title
 * bar, a bottom bar and a scrollbar, onto the Graphics passed to paint. The constructor appends a
 * fixed footer and starts layoutText, which fills lineOffsets and asks the host canvas to repaint.
 * state tells paint what to draw: 2 for the whole page, 1 for the text area only. paint then
 * resets it to 0.
 */
package pririfen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextScroller implements Runnable {

	private char[] textChars;
	private int lineCount;
	// Each entry packs the line's start offset (low 16 bits) and its length (high 16 bits).
	private int[] lineOffsets;

	private int width;
	private int height;
	private int scrollBarWidth;
	private int scrollTop;
	private int maxScroll;

	private Font titleFont;
	private Font bodyFont;

	private Canvas canvas;

	private int state;

	public TextScroller(String text, int width, int height, Canvas nextScreen) {
		lineOffsets = new int[200];
		lineCount = 0;
		scrollBarWidth = 8;

		this.width = width;
		this.height = height;
		this.canvas = nextScreen;

		scrollBarWidth = width / 20;

		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		if (text != null) {
			char[] orgChars = text.toCharArray();
			String info = "\n  @ 2004 Sample Digital CO.,LTD \n  All rights reserved \n  http://www.vendor.example \n Email： service@vendor.example\n \n  ";
			textChars = new char[orgChars.length + info.length()];
			System.arraycopy(orgChars, 0, textChars, 0, orgChars.length);
			System.arraycopy(info.toCharArray(), 0, textChars, orgChars.length, info.length());
			orgChars = null;
		}

		scrollTop = 0;
		state = 0;

		new Thread(this).start();
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, width, height);

		if (state >= 2) {
			g.setFont(titleFont);
			int titleHeight = titleFont.getHeight();
			g.setColor(0xd6d3d6);
			g.fillRect(0, 0, width, 20);
			g.setColor(0x0);
			g.drawString("用户指南", width / 2 + 1, 11 - (titleHeight / 2), Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xFF);
			g.drawString("用户指南", width / 2, 10 - (titleHeight / 2), Graphics.TOP | Graphics.HCENTER);

			g.setColor(0xffFFFF);
			g.fillRect(0, height - 20, width, 20);

			g.setColor(0x0);
			g.drawString("继续", width - 4, height - (20 - titleHeight) / 2, Graphics.RIGHT | Graphics.BOTTOM);
		}

		if (state >= 1) {
			g.setFont(bodyFont);

			g.setColor(0xefebef);
			g.fillRect(0, 20, width, height - 40);

			g.setColor(0);
			// With a height of 128 the text area is 88 pixels. A 12-pixel font fits 7 lines, and
			// the loop draws one fewer, 6.
			int linesThatFitOnScreen = (height - 40) / bodyFont.getHeight();
			for (int x = scrollTop; 
					(x < (scrollTop + linesThatFitOnScreen - 1)) && (x < lineCount); 
					++x) {
				try {
					g.drawChars(textChars, lineOffsets[x] & 0xFFFF, (lineOffsets[x] >> 16), 0, (x - scrollTop) * bodyFont.getHeight() + 20, Graphics.TOP | Graphics.LEFT);
				} catch (Exception e) {
				}
			}

			// Draw scrollbar
			
			g.setColor(0);
			g.fillRect(width - scrollBarWidth, 20, scrollBarWidth, height - 40);
			g.setColor(0xff6500);
			for (int i=20; i < height-20; i+=2) {
				g.drawLine(width - scrollBarWidth, i, width, i);
			}
	
			g.setColor(0xFF0000);
			// The 30-pixel thumb travels over height - 70 pixels. With height 128 and scrollTop at
			// maxScroll, it spans 78 to 108, the bottom of the text area. Skipped at maxScroll 0,
			// which would divide by zero.
			if (maxScroll > 0)
				g.fillRect(width - scrollBarWidth, 20 + (scrollTop * (height - 40 - 30) / maxScroll), scrollBarWidth, 30);

		}
		// Each paint consumes the pending request, so handleKey accepts keys again once a full
		// repaint is drawn.
		state = 0;
	}


	/**
	 * Hands the screen back to nextScreen when the guide closes, then frees the text. setCurrent
	 * is skipped when nextScreen is already shown, since the host would then hide it.
	 */
	public void close() {
		if (!canvas.isShown())
			Display.getDisplay(PririFen.instance).setCurrent(canvas);
		release();
	}

	public void release() {
		textChars = null;
		titleFont = null;
		bodyFont = null;
		lineOffsets = null;
		canvas = null;
		System.gc();
	}

	public int handleKey(int keyCode) {
		// Keys are ignored while a full repaint is pending. Scrolling only moves scrollTop and
		// sets state 1, and the caller must trigger the repaint. -7 returns 1 and every other code
		// returns 0.
		if (state >= 2)
			return 0;

		switch(keyCode) {
		case -1:        	
			if (scrollTop > 0) {
				--scrollTop;
				state = 1;
			}
			break;
			
		case -2:
			if (scrollTop < maxScroll) {
				++scrollTop;
				state = 1;
			}
			break;
			
		case -7:
			return 1;
			
		}
		return 0;
	}

	private void growLineBuffer() {
		// Grows by 200 entries and keeps one slot spare, so the store at lineCount after this call
		// stays in range.
		if ((lineCount + 1) >= lineOffsets.length) {
			int[] newLineOffsets = new int[lineOffsets.length + 200];
			System.arraycopy(lineOffsets, 0, newLineOffsets, 0, lineOffsets.length);
			lineOffsets = newLineOffsets;
			newLineOffsets = null;
		}
	}

	private void layoutText() {
		int lineBreak = 0;
		int start = 0;
		int currentCharIndex = 0;
		int charCount = textChars == null ? 0 : textChars.length;
		try {
			for (currentCharIndex = 0; currentCharIndex < charCount; ++currentCharIndex) {
				// release nulls textChars, possibly while layout is still running on its thread,
				// and this check ends the loop then.
				if (textChars == null)
					return;

				if (textChars[currentCharIndex] == '\n') {
					lineBreak = 1;
					// The newline becomes a space that ends the line, so the stored length counts
					// it as a trailing blank.
					textChars[currentCharIndex] = 0x20;
	
				} else if (start == currentCharIndex) {
					// no op
				} else {
					// Measures from start up to but not including currentCharIndex. With width 128
					// the limit is 128 - 6 - 12 = 110. If chars 0..9 reach 110 at index 10, the
					// index steps back to 9, the line stores 0..9, and the next line starts at 10.
					int lineWidth = bodyFont.charsWidth(textChars, start, currentCharIndex - start);
					if (lineWidth >= (width - scrollBarWidth - 12)) {
						lineBreak = 1;
						--currentCharIndex;
					}
				}

				if (lineBreak != 0) {
					lineBreak = 0;

					growLineBuffer();
					lineOffsets[lineCount++] = ((currentCharIndex - start + 1) << 16) | start;

					start = currentCharIndex + 1;

       				maxScroll = (lineCount) - ((height - 40) / bodyFont.getHeight());
					if (maxScroll <= 0)
						maxScroll = 0;
					// While the laid-out lines exceed the screen by at most one, each new line
					// forces a full repaint, so the first page shows before layout ends.
					if (maxScroll <= 1) {
						state = 2;
						canvas.repaint();
						canvas.serviceRepaints();
					}
				}
			}

			// partial line at end.
			if (start < charCount) {
				growLineBuffer();
				// After the loop currentCharIndex equals charCount, so this length covers the
				// remaining characters without the +1.
				lineOffsets[lineCount++] = ((currentCharIndex - start) << 16) | start;
			}

			maxScroll = (lineCount) - ((height - 40) / bodyFont.getHeight());
			if (maxScroll <= 0)
				maxScroll = 0;
			state = 2;
			canvas.repaint();
			canvas.serviceRepaints();
		} catch (Exception e) {
		}
	}

	public void run() {
		layoutText();
	 	System.gc();
	}
}
