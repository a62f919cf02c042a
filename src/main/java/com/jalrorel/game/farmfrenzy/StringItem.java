/*
 * Shows a text string in an Android TextView that serves as the item's main view, with the label
 * handled by Item. The appearance mode is fixed at construction, and the font is only stored and
 * returned here.
 */
package com.jalrorel.game.farmfrenzy;

import android.widget.TextView;

public class StringItem extends Item 
{
	protected TextView lblText = new TextView( AppCtrl.context );
	protected int iAppearanceMode = 0;
	protected Font fontCurr = Font.getDefaultFont();	
	
	public StringItem( String label, String text, int appearanceMode )
	{
		// Only modes 0, 1 and 2 are accepted; any other value throws IllegalArgumentException.
		if ( appearanceMode != 0 && appearanceMode != 1 && appearanceMode != 2 )
			throw new IllegalArgumentException();
		
		iAppearanceMode = appearanceMode;		
		setLabel(label);		
		setText(text);
		setMainView(lblText);
	}

	public StringItem( String label, String text )
	{
		this( label, text, 0 );
	}

	public String getText()
	{
		return lblText.getText().toString();
	}

	public void setText( String text )
	{
		lblText.setText( text );
		// Notifies after the view's text is updated.
		notifyStateChanged();
	}

	public int getAppearanceMode()
	{ 
		return iAppearanceMode;
	}

	public void setFont( Font font )
	{
		// A null font resets the field to the default font.
		fontCurr = font != null ? font : Font.getDefaultFont();
	}

	public Font getFont()
	{
		return fontCurr;
	}

}
