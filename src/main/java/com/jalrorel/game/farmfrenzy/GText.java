/*
 * Lays out and draws a string inside a rectangle. getTextLines wraps the text at word breaks to
 * fit a width. onRender caches those lines, trims them to the box height, then places each line
 * using the align bit flags. Fields x, y, width and height define the box, and z and w hold its
 * right and bottom edges; the constructor, onResize and setPosition keep them in sync. onResize
 * also clears the cached lines and measured sizes so they are rebuilt on next use.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Vector;

public class GText
	implements IRenderable{

	/**
	 * These are bit flags combined with |. Horizontally, left wins over right, which wins over
	 * hcenter; vertically, top wins over bottom, which wins over vcenter. With no flag set, the
	 * box's left or top edge is used.
	 */
	public static final int ALIGN_LEFT = 2;
	public static final int ALIGN_RIGHT = 4;
	public static final int ALIGN_HCENTER = 32;
	public static final int ALIGN_TOP = 8;
	public static final int ALIGN_BOTTOM = 16;
	public static final int ALIGN_VCENTER = 64;
	
	public static int getTextWidth(String text, GFont font)
	{		
        return font.stringWidth(text);
	}
	
	public static int getTextHeight(String text, GFont font, int w)
	{		
		return font.getHeight() * getTextLines(text, font, w).size();
	}
	
	public static Vector getTextLines(String text, GFont font, int w)
	{
		Vector lines = new Vector();
		String textLeft = text;
		int pos;
		String line;
		do
		{		
			line = "";
			pos = 0;
			// Characters are appended until the line's width reaches w, a newline appears or the
			// text ends. For example, if the first 8 characters of "hello world foo" reach w, pos
			// 8 steps back to the space at 5, "hello" is kept and "world foo" remains for the next
			// line.
			while (font.stringWidth(line) < w &&
				   textLeft.length() > pos && 
				   textLeft.charAt(pos) != '\n')
				line += textLeft.charAt(pos++);
			
			// step back to the last word break so words are not split
			if (textLeft.length() > pos + 1
				&& pos > 4)
			{								
				while (textLeft.charAt(pos) !=' ' && 
					   textLeft.charAt(pos) !='\n' && 
					   pos != 0)
					pos --;
				// No break was found inside the line, so the word is split at the measured length.
				if (pos == 0)
					pos = line.length();
			}	
			
			lines.addElement(line.substring(0, pos));
			
			if (textLeft.length() == pos)
				break;
			
			// The space or newline at the break is dropped so the next line does not start with
			// it.
			if (textLeft.charAt(pos) == '\n' || textLeft.charAt(pos) == ' ')
				pos++;
			
			textLeft = textLeft.substring(pos);
		}
		while (true);
		
		return lines;
	}
	
	
	/**
	 * Cached layout: lines comes from getTextLines, and -1 in textHeight or textWidth means not
	 * yet measured.
	 */
	Vector lines = null;
	int textHeight = -1;
	int textWidth = -1;
	
	protected String text;
	protected GFont font;
	protected int x,y;
	protected int width, height, z, w, align;
	
	public void onResize(int width, int height) 
	{
		lines = null;
		textWidth = -1;
		textHeight = -1;
		
		this.width = width;
		this.height = height;
		this.z = x + width;
		this.w = y + height;
	};
	
	
	public GText(String text, GFont font, int x, int y, int width, int height, int align)
	{
	   this.text = text;
	   this.font = font;
	   
	   this.x = x; this.y = y;
	   this.width = width; this.height = height;
	   this.z = x +  width;
	   this.w = y + height;
	   this.align = align;
	}	
	
	public void onRender(Graphics g) {

		// Lines are built once and reused across frames until onResize clears them; the truncation
		// below edits this cached Vector in place.
		if (lines == null)
			lines = getTextLines(text, font, width);
		
		int numberOfLines = lines.size();
		int textWidth, textHeight  = numberOfLines * font.getHeight();	
		
		// too many lines: cut off the rest and end the last visible line with "..."
		if (textHeight > height && numberOfLines > 1)
		{			
			textHeight = height;
			// For example, height 50 and font height 12 with 6 lines gives 72 > 50, so 50 / 12 = 4
			// lines stay and the fourth swaps its last three characters for "...". The block
			// height becomes the box height for vertical placement.
			numberOfLines = textHeight / font.getHeight();
			numberOfLines = Math.max(1, numberOfLines);
			lines.setSize(numberOfLines);
			String s = (String)lines.elementAt(numberOfLines - 1);
			if (s.length() > 3)
				s = s.substring(0, s.length() - 3).concat("...");
			lines.removeElementAt(numberOfLines - 1);		
			lines.addElement(s);
		}
					
	    int currentY;
	    
        // The vertical position is chosen once for the whole block; bottom alignment measures up
        // from w, the box's bottom edge.
        if ((align & ALIGN_TOP) == ALIGN_TOP)
        	currentY = y;
        else
        if ((align & ALIGN_BOTTOM) == ALIGN_BOTTOM)
        	currentY = w - textHeight;
        else 
        if ((align & ALIGN_VCENTER) == ALIGN_VCENTER)
        	currentY = AlignVertical(y, y + height, textHeight);
        else
        	currentY = y;
        
	    for (int i = 0; i < numberOfLines; i ++) {
	    	String s = (String)lines.elementAt(i);
	        textWidth = font.stringWidth(s);
	        // Each line is aligned on its own against x and z, so lines of different widths each
	        // stay centered or right-aligned.
	        int currentX = AlignHorizontal(x, z, textWidth);

	        font.drawString(g, s, currentX, currentY + font.getHeight() * i,0);
	    }	
	}
		
	protected int AlignVertical(int y, int w, int contentHeight)
	{
	    return  (align & ALIGN_TOP) == ALIGN_TOP ? y :
	            (align & ALIGN_BOTTOM) == ALIGN_BOTTOM ? w - contentHeight : 
	            (align & ALIGN_VCENTER) == ALIGN_VCENTER ? y + (w - y - contentHeight) / 2 : y;
	}
	
	protected int AlignHorizontal(int x, int z, int contentWidth)
	{
	    return (align & ALIGN_LEFT) == ALIGN_LEFT ? x :
	           (align & ALIGN_RIGHT) == ALIGN_RIGHT ? z - contentWidth : 
	           (align & ALIGN_HCENTER) == ALIGN_HCENTER ? x + (z - x - contentWidth) / 2 : x;
	}
    	
	public String getText() {
		return text;
	}
	
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.z = width + x;
		
		this.y = y;
		this.w = height + y;
	}   
	
	public int getHeight() {
		if (textHeight == -1)
			textHeight = getTextHeight(text, font, width);
		
		return textHeight;
	}

	/**
	 * This is the width of the whole text as one unwrapped run, not the width of the widest
	 * wrapped line.
	 */
	public int getWidth() {
		if (textWidth == -1)
			textWidth = getTextWidth(text, font);
		
		return textWidth;
	}
}
