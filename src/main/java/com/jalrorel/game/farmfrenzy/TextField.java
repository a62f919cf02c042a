/*
 * Wraps an Android EditText as a text item with a length limit. It stores a maximum length and a
 * constraints bit set, and setInputFilters turns these into a length filter, an input type and an
 * enabled state; for phone numbers it can also add a contacts-pick button laid out beside the
 * editor. The constructor creates the editor on the UI thread through init, then attaches a
 * watcher so every text change calls notifyStateChanged. The string and char-array mutators check
 * the resulting length against iMaxSize before they touch the Editable. The contacts button runs a
 * background task whose result is written back into the editor.
 */
package com.jalrorel.game.farmfrenzy;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Contacts;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Vector;

public class TextField extends Item
{
	/**
	 * One listener object serves both the editor's text changes and the phone-book button's
	 * clicks.
	 */
	private class Internals implements TextWatcher, android.view.View.OnClickListener
	{
		//TextWatcher {__________________________________________________________
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		/**
		 * Runs after an edit has been applied, so anything reacting to the state change sees the
		 * new text.
		 */
		@Override public void afterTextChanged(Editable s) {
			notifyStateChanged();
		}
		//_______________________________________________________________________


		//android.view.View.OnClickListener {____________________________________
		@Override
		public void onClick(View v)
		{
			synchronized (txtEdit) {
				// Only the phone-book button is handled; a click from any other view does nothing.
				if (v == btnPhoneBook)
				{
					(new AsyncTask(){{}
						@Override
						protected Object doInBackground(Object[] param)
						{
							String ret_val = null;
							try {
								Intent contactData =
									AppCtrl.getActivityResult(new Intent(Intent.ACTION_PICK, Contacts.Phones.CONTENT_URI));
								if (contactData != null)
								{
									ContentResolver resolver = AppCtrl.context.getContentResolver();
									Cursor contactCursor = resolver.query(contactData.getData(), null, null, null, null);
									if (contactCursor != null && contactCursor.moveToFirst())
										ret_val = contactCursor.getString(contactCursor.getColumnIndex(Contacts.Phones.NUMBER));
									contactCursor.close();
								}
							} catch (Exception exc) {
								exc.printStackTrace();
							}
							return ret_val;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							if (result != null)
								try {
									txtEdit.setText((String) result);
								} catch (Exception exc) {}
						}
					}).execute();
					SystemClock.sleep(10);
				}
			}
		}
		//_______________________________________________________________________
	}

	/**
	 * volatile because init assigns it on the UI thread while the constructing thread polls it.
	 */
	protected volatile EditText txtEdit = null;
	protected Button btnPhoneBook = null;
	/**
	 * At least 1 once set, because both the constructor and setMaxSize reject smaller values.
	 */
	protected int iMaxSize = 0;
	/**
	 * The low 16 bits (CONSTRAINT_MASK) hold one input kind from ANY to DECIMAL, and the higher
	 * bits are independent flags ORed in; for example, EMAILADDR | PASSWORD is 0x10001.
	 */
	protected int iConstraints = 0;
	protected Internals internals = new Internals();


	public static final int ANY						= 0x0;
	public static final int EMAILADDR				= 0x1;
	public static final int NUMERIC					= 0x2;
	public static final int PHONENUMBER				= 0x3;
	public static final int URL						= 0x4;
	public static final int DECIMAL					= 0x5;
	public static final int CONSTRAINT_MASK			= 0xFFFF;
	public static final int PASSWORD				= 0x10000;
	public static final int UNEDITABLE				= 0x20000;
	public static final int SENSITIVE				= 0x40000;
	public static final int NON_PREDICTIVE			= 0x80000;
	public static final int INITIAL_CAPS_WORD		= 0x100000;
	public static final int INITIAL_CAPS_SENTENCE	= 0x200000;

	
	//constructors {_________________________________________________________
	public TextField(String label, String text, int maxSize, int constraints)
	{
		// Null text is accepted here; only text longer than maxSize, or a maxSize below 1, is
		// rejected.
		if (maxSize < 1 || (text != null && text.length() > maxSize)) {
			throw new IllegalArgumentException();
		}
		init();
		setLabel(label);
		txtEdit.setText(text);
		// The listener is attached after the initial text is set, so constructing the field does
		// not fire notifyStateChanged.
		txtEdit.addTextChangedListener(internals);
		iMaxSize = maxSize;
		iConstraints = constraints;
		// Must follow the two assignments above, because it reads both iMaxSize and iConstraints.
		setInputFilters();
	//____________________________________________________________________________
	}


	public String getString() {
		return txtEdit.getText().toString();
	}

	public void setString(String text)
	{
		if (text != null && text.length() > iMaxSize) {
			throw new IllegalArgumentException();
		}
		txtEdit.setText(text);
	}

	public int getChars(char[] data)
	{
		if (data == null) {
			throw new NullPointerException();
		}

		String text = getString();
		if (data.length < text.length()) {
			throw new ArrayIndexOutOfBoundsException();
		}

		// Fills only the first size() slots of data and leaves the rest untouched; the return
		// value tells the caller how many slots are valid.
		for (int i = 0; i < text.length(); i++)
			data[i] = text.charAt(i);

		return text.length();
	}

	public void setChars(char[] data, int offset, int length)
	{
		String text = null;
		// A null array clears the text through setString(null). For a non-null array, the range
		// must fit: with a length-4 array, offset 3 and length 2 reach index 5 > 4 and throw.
		if (data != null) {
			if (offset < 0
				|| offset > data.length
				|| length < 0
				|| offset + length > data.length)
			{
				throw new ArrayIndexOutOfBoundsException();
			}
			text = String.valueOf(data, offset, length);
			if (text.length() > iMaxSize) {
				throw new IllegalArgumentException();
			}
		}

		setString(text);
	}
	
	public void insert(String src, int position)
	{
		if (src == null) {
			throw new NullPointerException();
		} else if (size() + src.length() > iMaxSize) {
			throw new IllegalArgumentException();
		}
		txtEdit.getText().insert(position, src);
	}
	
	public void insert(char[] data, int offset, int length, int position)
	{
		if (data == null) {
			throw new NullPointerException();
		} else if (offset < 0
			|| offset > data.length
			|| length < 0
			|| offset + length > data.length)
		{
			throw new ArrayIndexOutOfBoundsException();
		}

		String text = String.valueOf(data, offset, length);
		if (size() + text.length() > iMaxSize) {
			throw new IllegalArgumentException();
		}
		txtEdit.getText().insert(position, text);
	}
	
	public void delete(int offset, int length)
	{
		int size = size();
		if (offset < 0
			|| offset > size
			|| length < 0
			|| offset + length > size)
		{
			throw new ArrayIndexOutOfBoundsException();
		}

		// Example: with text "hello" (size 5), offset 3 and length 2 delete the range [3, 5),
		// leaving "hel". A length of 0 passes the bounds check and changes nothing.
		if (length > 0) {
			// Editable.delete takes an exclusive end index
			txtEdit.getText().delete(offset, offset + length);
		}
	}
	
	public int getMaxSize() {
		return iMaxSize;
	}

	public int setMaxSize(int maxSize)
	{
		if (maxSize < 1) {
			throw new IllegalArgumentException();
		} else {
			iMaxSize = maxSize;
		}
		setInputFilters();

		return iMaxSize;
	}

	public int size() {
		return getString().length();
	}

	public int getCaretPosition() {
		return txtEdit.getSelectionStart();
	}

	public void setConstraints(int constraints)
	{
		iConstraints = constraints;
		setInputFilters();
	}

	public int getConstraints() {
		return iConstraints;
	}

	public void setInitialInputMode(String characterSubset) {
	}


	/**
	 * Rebuilds the filter, input type, enabled state and main view from iMaxSize and iConstraints,
	 * so it runs after each change to either.
	 */
	protected void setInputFilters()
	{
		boolean bUseContactsButton = false;
		boolean bEnabled = true;
		View view = txtEdit;
		Vector<InputFilter> vInputFilters = new Vector<InputFilter>();
		vInputFilters.addElement(new InputFilter.LengthFilter(iMaxSize));
		int iInputType = InputType.TYPE_CLASS_TEXT;

		// Only the low 16 bits choose the input class; ANY and unlisted values keep plain
		// TYPE_CLASS_TEXT.
		switch (iConstraints & CONSTRAINT_MASK)
		{
			case EMAILADDR:
				iInputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case PHONENUMBER:
				// The class is replaced, not ORed. The button row is added only when READ_CONTACTS
				// is granted, and a failed permission check counts as not granted.
				iInputType = InputType.TYPE_CLASS_PHONE;
				try {
					if (AppCtrl.context.getPackageManager().checkPermission(
						"android.permission.READ_CONTACTS", AppCtrl.context.getPackageName())
						== PackageManager.PERMISSION_GRANTED)
					{
						bUseContactsButton = true;
					}
				} catch (Exception exc) {}

				if (bUseContactsButton)
				{
					LinearLayout ll = new LinearLayout(AppCtrl.context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					// A view can have only one parent, so the editor and the button are detached
					// from any earlier layout first; the weight of 1.0 lets the editor take the
					// width the button leaves.
					if (txtEdit.getParent() instanceof ViewGroup)
						((ViewGroup) txtEdit.getParent()).removeView(txtEdit);
					ll.addView(txtEdit, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						1.0f));

					// The button is created once and reused on later calls.
					if (btnPhoneBook == null) {
						btnPhoneBook = new Button(AppCtrl.context);
						btnPhoneBook.setText(" . . . ");
						btnPhoneBook.setOnClickListener(internals);
					}
					if (btnPhoneBook.getParent() instanceof ViewGroup)
						((ViewGroup) btnPhoneBook.getParent()).removeView(btnPhoneBook);

					ll.addView(btnPhoneBook,
						new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
					view = ll;
				}
				break;
			case URL:
				iInputType |= InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case NUMERIC:
				iInputType = InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case DECIMAL:
				iInputType = InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL;
				break;
			default:
				break;
		}
		// The PASSWORD flag is ORed into whichever class was chosen above.
		if ((iConstraints & PASSWORD) != 0) {
			iInputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		// An UNEDITABLE field is both disabled and made unfocusable below.
		if ((iConstraints & UNEDITABLE) != 0) {
			bEnabled = false;
		}
		if ((iConstraints & SENSITIVE) != 0) {}
		if ((iConstraints & NON_PREDICTIVE) != 0) {}
		if ((iConstraints & INITIAL_CAPS_WORD) != 0) {
			iInputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		}
		if ((iConstraints & INITIAL_CAPS_SENTENCE) != 0) {
			iInputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}

		InputFilter[] f = new InputFilter[vInputFilters.size()];
		for (int i = 0; i < f.length; i++)
			f[i] = vInputFilters.elementAt(i);

		txtEdit.setFilters(f);
		txtEdit.setEnabled(bEnabled);
		txtEdit.setFocusable(bEnabled);
		txtEdit.setInputType(iInputType);

		// When no button row is used, the editor is detached from any parent other than the item's
		// own view, such as a row left from an earlier phone-number setting, before it becomes the
		// main view again.
		if (view == txtEdit && txtEdit.getParent() instanceof ViewGroup && txtEdit.getParent() != getView())
			((ViewGroup) txtEdit.getParent()).removeView(txtEdit);
		setMainView(view);
	}
	
	
	private final void init()
	{
		// The EditText is constructed on the UI thread. The calling thread then polls every 20 ms
		// until the volatile field is non-null.
		AppCtrl.context.runOnUiThread(
			new Runnable(){{}
				@Override public void run() {
					txtEdit = new EditText(AppCtrl.context);
				}
			});

		while (txtEdit == null)
			SystemClock.sleep(20);
	}
}
