/*
 * Wraps an Android LinearLayout as a form item: an optional label TextView at child 0, then a main
 * view that subclasses install through setMainView. Whether a label is shown is known only from
 * whether child 0 is lblLabel, so setMainView, getMainView and getLabel all derive the main view's
 * index from that check. setLayout turns the integer layout bits into Android gravity for TextView
 * children. Commands sit in a vector with an optional default, and state changes go to the owning
 * Screen's item state listener.
 */
package com.jalrorel.game.farmfrenzy;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public abstract class Item {

	public static final int PLAIN = 0;
	public static final int HYPERLINK = 1;
	public static final int BUTTON = 2;
	
	public static final int LAYOUT_DEFAULT   = 0;
	public static final int LAYOUT_LEFT      = 1;
	public static final int LAYOUT_RIGHT     = 2;
	public static final int LAYOUT_CENTER    = 3;
	public static final int LAYOUT_TOP       = 16;
	public static final int LAYOUT_BOTTOM    = 32;
	public static final int LAYOUT_VCENTER   = 48;
	public static final int LAYOUT_NEWLINE_BEFORE = 256;
	public static final int LAYOUT_NEWLINE_AFTER  = 512;
	public static final int LAYOUT_EXPAND    = 2048;
	public static final int LAYOUT_SHRINK    = 1024;
	public static final int LAYOUT_VEXPAND    = 8192;
	public static final int LAYOUT_VSHRINK    = 4096;
	public static final int LAYOUT_2    = 16384;

	/**
	 * The root view returned by getView; the constructor sets its tag to this item so the item can
	 * be found from the view.
	 */
	protected LinearLayout linearLayout = new LinearLayout(AppCtrl.context);
	protected TextView lblLabel = new TextView(AppCtrl.context);
	protected int iLayout = LAYOUT_DEFAULT;
	protected int iGravity = 0;
	protected Vector vCommands = new Vector();
	protected ItemCommandListener itemCommandListener = null;
	protected Command commandDefault = null;
	/**
	 * Owning screen, null until assigned; setLabel refuses changes when it is an Alert, and
	 * notifyStateChanged reports through it.
	 */
	protected Screen container = null;

	protected Item() {
		linearLayout.setTag(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.TOP);
		linearLayout.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		lblLabel.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The layout has no children yet, so this only computes iGravity for the default layout.
		setLayout(iLayout);
	}

	protected View getView() {
		return linearLayout;
	}

	protected void setMainView(View view) {
		// The main view's index is 1 when the label occupies child 0, otherwise 0. A view is
		// replaced only when exactly one view follows the label; with none the new view is just
		// inserted, and passing the view already installed does nothing.
		int ind = linearLayout.getChildAt(0) == lblLabel ? 1 : 0;
		if(linearLayout.getChildCount() == ind + 1) {
			if(linearLayout.getChildAt(ind) == view) {
				return;
			} else {
				linearLayout.removeViewAt(ind);
			}
		}
		
		linearLayout.addView(view, ind);
	}

	protected View getMainView() {
		int ind = linearLayout.getChildAt(0) == lblLabel ? 1 : 0;
		// getChildAt yields null when no main view has been added yet.
		return linearLayout.getChildAt(ind);
	}

	public void setLabel(String label) {
		if( ((container != null) && (container instanceof Alert))) {
			throw new IllegalStateException();
		}
		
		lblLabel.setText(label);
		
		// The text is set first even for null, then the label view is removed from or inserted at
		// index 0, which keeps the index check in setMainView consistent.
		if( (label == null) && (linearLayout.getChildAt(0) == lblLabel) ) {
			linearLayout.removeViewAt(0);
		} else if( (label != null) && (linearLayout.getChildAt(0) != lblLabel) ) {
			linearLayout.addView(lblLabel, 0);
		}
	}

	public String getLabel() {
		return (linearLayout.getChildAt(0) == lblLabel) ? lblLabel.getText().toString() : null;
	}

	public int getLayout() {
		return iLayout;
	}

	public void setLayout(int layout) {
		iLayout = layout;
		iGravity = 0;

		// LAYOUT_CENTER and LAYOUT_VCENTER combine the bits of their two neighbours
		if( ((layout & Item.LAYOUT_CENTER) == Item.LAYOUT_LEFT) ) {
			iGravity |= Gravity.LEFT;
		} else if( ((layout & Item.LAYOUT_CENTER) == Item.LAYOUT_RIGHT) ) {
			iGravity |= Gravity.RIGHT;
		} else if( ((layout & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER) ) {
			iGravity |= Gravity.CENTER_HORIZONTAL;
		}

		if( ((layout & Item.LAYOUT_VCENTER) == Item.LAYOUT_TOP) ) {
			iGravity |= Gravity.TOP;
		} else if( ((layout & Item.LAYOUT_VCENTER) == Item.LAYOUT_BOTTOM) ) {
			iGravity |= Gravity.BOTTOM;
		} else if( ((layout & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER) ) {
			iGravity |= Gravity.CENTER_VERTICAL;
		}

		// Only TextView children present now get the gravity; views added later are not updated by
		// this call.
		final int cnt = linearLayout.getChildCount();
		for(int i=0; i<cnt; ++i) {
			final View child = linearLayout.getChildAt(i);
			if( (child == null) || !(child instanceof TextView) ) {
				continue;
			}
			((TextView)child).setGravity(iGravity);
		}
	}

	public void addCommand(Command cmd) {
		if(cmd == null) {
			throw new NullPointerException();
		}
		// Duplicates are ignored through Vector.contains, which compares with equals.
		if(!vCommands.contains(cmd)) {
			vCommands.addElement(cmd);
		}
	}

	public void removeCommand(Command cmd) {
		vCommands.removeElement(cmd);
	}

	public void setItemCommandListener(ItemCommandListener l) {
		itemCommandListener = l;
	}

	public int getPreferredWidth() {
		// Reports the current laid-out size, which is 0 before the first layout pass.
		return linearLayout.getWidth();
	}

	public int getPreferredHeight() {
		return linearLayout.getHeight();
	}

	public void setPreferredSize(int width, int height) {
		if((width < -1) || (height < -1)) {
			throw new IllegalArgumentException();
		}

		linearLayout.setMinimumWidth(width);
		linearLayout.setMinimumHeight(height);
	}

	public int getMinimumWidth() {
		return getPreferredWidth();
	}

	public int getMinimumHeight() {
		return getPreferredHeight();
	}

	public void setDefaultCommand(Command cmd) {
		// A null argument only clears the default; the earlier default stays in vCommands.
		if(cmd != null) {
			addCommand(cmd);
		}
		commandDefault = cmd;
	}

	public void notifyStateChanged() {
		if((container != null) && (container.itemStateListener != null)) {
			container.itemStateListener.itemStateChanged(this);
		}
	}

}
