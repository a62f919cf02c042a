/*
 * A button with a text, an optional AsyncImage icon, a URL and an ID that can be written to and
 * read from a stream. The icon is marked by a boolean flag, and readFrom expects the same field
 * order that writeTo uses.
 */
package com.jalrorel.game.farmfrenzy;

import java.io.IOException;

public class ButtonRu {
	
	public String text = null;
	public AsyncImage icon = null;
	public String URL = null;
	public String ID = null;
	
	public ButtonRu ()
	{}

	public ButtonRu (
		final String text,
		final AsyncImage icon,
		final String URL,
		final String ID
	)
	{
		this.text = text;
		this.icon = icon;
		this.URL = URL;
		this.ID = ID;
	}

	public void writeTo (final DataOutputStreamEx dosx) throws java.io.IOException
	{
		dosx.writeXUTF (text);
		// The flag comes before the icon data so readFrom knows whether to read an icon; a null
		// icon writes only false.
		dosx.writeBoolean (icon != null);if (icon != null) icon.writeTo (dosx);
		dosx.writeXUTF (URL);
		dosx.writeXUTF (ID);
	}

	public void readFrom (final DataInputStreamEx disx) throws java.io.IOException
	{
		text = disx.readXUTF ();
		// When the flag is false the icon field keeps its current value.
		if (disx.readBoolean ()) icon = AsyncImage.createAsyncImageFrom (disx);
		URL = disx.readXUTF ();
		ID = disx.readXUTF ();
	}

	public static final ButtonRu createButtonFrom (final DataInputStreamEx disx) throws IOException
	{
		final ButtonRu b = new ButtonRu ();
		b.readFrom (disx);
		return b;
	}

}
