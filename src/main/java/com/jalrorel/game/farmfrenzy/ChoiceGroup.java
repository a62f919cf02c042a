/*
 * Wraps an Android RadioGroup as a list of choice buttons. Each element is one CheckBox or
 * RadioButton child of rgGroup, so the child index is the element index and size() is the child
 * count. Selection is read from and written to the buttons' checked state. Every checked change on
 * any button reaches notifyStateChanged through the shared Internals listener.
 */
package com.jalrorel.game.farmfrenzy;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ChoiceGroup extends Item implements Choice
{
	/**
	 * Holds one button per element in order; the constructor installs it as the item's main view.
	 */
	protected RadioGroup rgGroup = new RadioGroup(AppCtrl.context);
	/**
	 * Choice type fixed by the constructor; 2 means check boxes and several selections, 1 and 4
	 * mean radio buttons with a single selection.
	 */
	protected int iType = 0;
	protected int iFitPolicy = 0;
	/**
	 * One listener instance is attached to every button that insert creates.
	 */
	protected Internals internals = new Internals();
	/**
	 * A single font kept for the whole group; setFont and getFont ignore which element is named.
	 */
	protected Font fontAll = Font.getDefaultFont();
	
	public ChoiceGroup(
		String label, 
		int choiceType, 
		String[] stringElements, 
		Image[] imageElements) 
	{
		// only exclusive (1), multiple (2) and popup (4) choice types are accepted
		if (choiceType != 1 &&
			choiceType != 2 &&
			choiceType != 4)
		{
			throw new IllegalArgumentException();
		}
		
		// Image arrays must pair one to one with the strings, e.g. 3 strings need exactly 3 images
		// or null.
		if (imageElements != null && imageElements.length != stringElements.length) {
			throw new IllegalArgumentException();
		}
		
		// The type must be set before the append loop, because insert reads iType to pick the
		// button class.
		iType = choiceType;
		for (int i=0; i<stringElements.length; i++) {
			append(stringElements[i], imageElements == null ? null : imageElements[i]);
		}
		setLabel(label);
		setMainView(rgGroup);
	}
	
	public ChoiceGroup(String label, int choiceType) 
	{
		this(label, choiceType, new String[0], null);
	}
	
	public int size() 
	{
		return rgGroup.getChildCount();
	}
	
	public String getString(int elementNum) 
	{
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
	
		TextView tv = (TextView) rgGroup.getChildAt(elementNum);

		return tv.getText().toString();
	}
	
	public Image getImage(int elementNum) 
	{
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
	
		return null;
	}
	
	public int append(String stringPart, Image imagePart) 
	{
		insert(size(), stringPart, imagePart);
		// The new element always lands at the end, so its index is the new size minus one.
		return size() - 1;
	}
	
	public void insert(int elementNum, String stringPart, Image imagePart) 
	{
		if (stringPart == null) {
			throw new NullPointerException();
		}
	
		if (elementNum < 0 || elementNum > size()) {
			throw new IndexOutOfBoundsException();
		}
		
		CompoundButton button;
		
		// multiple choice (2) uses check boxes, the other types use radio buttons
		if(iType == 2) button = new CheckBox(AppCtrl.context);
		else button = new RadioButton(AppCtrl.context);
		
		
		button.setText(stringPart);     
		button.setOnCheckedChangeListener(internals);
		// Adding at elementNum shifts the existing children at that index and after one place up.
		rgGroup.addView(button, elementNum);
	}
	
	public void delete(int elementNum) 
	{
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		
		rgGroup.removeViewAt(elementNum);
	}
	
	public void deleteAll() 
	{
		rgGroup.removeAllViews();
	}
	
	public void set(int elementNum, String stringPart, Image imagePart) 
	{
		// The new button goes in first, which pushes the old element to elementNum + 1, where it
		// is then removed.
		insert(elementNum, stringPart, imagePart);
		delete(elementNum + 1);
	}
	
	public boolean isSelected(int elementNum) 
	{
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		
		CompoundButton b = (CompoundButton) rgGroup.getChildAt(elementNum);
		return b.isChecked();
	}
	
	public int getSelectedIndex() 
	{
		// Multiple-choice groups have no single selected index, so -1 is returned there and for an
		// empty group.
		if(iType == 2 || size() == 0) return -1;
		
		for(int i = 0; i < size(); i++) {
			if(isSelected(i)) return i;
		}
		return -1;
	}
	
	public int getSelectedFlags(boolean[] selectedArray_return) 
	{
		if (selectedArray_return == null) {
			throw new NullPointerException();
		}
		if (selectedArray_return.length < size()) {
			throw new IllegalArgumentException();
		}
		
		int nCount = size();
		int nChecked = 0;
		
		for(int i = 0; i < selectedArray_return.length; ++i) {
			// The assignment inside the test fills the slot and counts it; e.g. size 2 with button
			// 0 checked and an array of length 4 gives [true, false, false, false] and returns 1.
			if(i < nCount && (selectedArray_return[i] = isSelected(i))) {
				++nChecked;
			} else {
				selectedArray_return[i] = false;
			}
		}
	
		return nChecked;
	}
	
	public void setSelectedIndex(int elementNum, boolean selected) 
	{
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		
		CompoundButton b = (CompoundButton) rgGroup.getChildAt(elementNum);
		b.setChecked(selected);
	}
	
	public void setSelectedFlags(final boolean[] selectedArray) 
	{
		// The null and length checks and all button updates run inside the Runnable given to
		// runOnUiThread.
		AppCtrl.context.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if (selectedArray == null) {
					throw new NullPointerException();
				}
				if (selectedArray.length < size()) {
					throw new IllegalArgumentException();
				}
				
				boolean sel_pres = false;
				
				for (int i=0; i<size(); i++) {
					setSelectedIndex(i, selectedArray[i]);
					if(sel_pres || selectedArray[i]) sel_pres = true;
					else sel_pres = false;
					// For single-choice types the loop stops at the first true flag; e.g. [false,
					// true, true] clears 0, checks 1 and leaves 2 untouched.
					if(iType != 2 && selectedArray[i]) break;
				}
				
				// A single-choice group with no true flag gets element 0 checked, e.g. [false,
				// false] ends with index 0 selected.
				if(iType != 2 && !sel_pres && size() > 0) {
					setSelectedIndex(0, true);
				}
			}
		});
		Thread.yield();
	}
	
	public void setFitPolicy(int fitPolicy)
	{
		// accepted fit policies: default (0), wrap on (1), wrap off (2)
		if(fitPolicy != 0 &&
			fitPolicy != 1 &&
			fitPolicy != 2) 
		{
			throw new IllegalArgumentException();
		}
		
		iFitPolicy = fitPolicy;
	}
	
	public int getFitPolicy() 
	{
		return iFitPolicy;
	}
	
	public void setFont(int elementNum, Font font) 
	{
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		
		fontAll = font;
	}
	
	public Font getFont(int elementNum) 
	{
		return fontAll;
	}
	
	private class Internals implements CompoundButton.OnCheckedChangeListener 
	{
		public void onCheckedChanged(CompoundButton button, boolean isChecked) 
		{
			notifyStateChanged();
		}
	}
}
