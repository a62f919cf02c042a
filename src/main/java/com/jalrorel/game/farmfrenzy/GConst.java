package com.jalrorel.game.farmfrenzy;

/**
 * Compile-time defaults that the GUI classes use as initial field values.
 */
public class GConst { 
	public final static int BUTTON_PRESS_WITH_DRAG_THRESHOLD = 10;

	
	/**
	 * Default for a node's clipWidth. GChild lifts clipping temporarily when it needs to widen a
	 * node past its current width.
	 */
	public final static boolean NODE_CLIP_WIDTH = true; 
	
	/**
	 * If "clipHeight" is TRUE then child with "BIND_HEIGHT" or "BIND_BGHEIGHT" flag (depends on clipWidth attr of parent) will not make parent to be higher than it height    
	 */	
	public final static boolean NODE_CLIP_HEIGHT = true;
	
	public final static boolean LABEL_WRAP_STRING = false;

	public final static boolean LABEL_STRING_ALIGNED_VCENTER = true;
	public final static boolean LABEL_STRING_ALIGNED_HCENTER = true;
	
	/**
	 * The horizontal adjustment value to allow to add against the last letter width  
	 */
	public static final int  LABEL_SIZE_TO_STR_ADJUST = 0;
	
	/**
	 * The margins for string inside label   
	 */
	public static final int LABEL_STRING_TOP_MARGIN = 0, LABEL_STRING_LEFT_MARGIN = 0, LABEL_STRING_RIGHT_MARGIN = 0, LABEL_STRING_BOTTOM_MARGIN = 0;
	public final static int LABEL_STRING_ANCHOR = 0;

	/**
	 * The position x and y which allows move string on the label by manual   
	 */
	public static final int LABEL_STRING_X = 0, LABEL_STRING_Y = 0;

	public final static int NODE_BORDER_TOP = 0, NODE_BORDER_BOTTOM =0, NODE_BORDER_LEFT = 0, NODE_BORDER_RIGHT = 0; 

	/**
	 * Default for GChild.adjustMargins. While it is true, parent borders are added to the margins
	 * during each layout pass.
	 */
	public final static boolean CHILD_ADJUST_MARJINS = true;

	public static final int CHILD_MARGIN_BOTTOM = 0, CHILD_MARGIN_TOP = 0, CHILD_MARGIN_LEFT = 0, CHILD_MARGIN_RIGHT = 0 ;
	public static final int CHILD_OVERWIDTH = 0, CHILD_OVERHEIGHT = 0;

	public static final int SCROLLBAR_BINDED_THICKNESS = 12;

	public final static int HYPERLINK_UNACTIVATED_COLOR = 0x0000FF; 
	public final static int HYPERLINK_ACTIVATED_COLOR = 0x621D92;

	public static final int CELL_BORDER = 0, CELL_BG_COLOR = 0x00FFFFFF, CELL_BORDER_COLOR = 0x00FFFFFF;

	/**
	 * Smallest background width and height a node is given.
	 */
	public static final int NODE_MIN_BG_HEIGHT = 1, NODE_MIN_BG_WIDTH = 1 ;
	
	/**
	 * The bg color of window 
	 */
	public final static int WINDOW_BG_COLOR = 0x00FFFFFF;

	/**
	 * The bg color of windowManager 
	 */
	public final static int WINDOWMANAGER_BG_COLOR = 0x00FFFFFF;

	/**
	 * The default values for gauge (maxvalue, minvalue, currentvalue)
	 */
	public final static int GAUGE_DEFAULT_MAX_VALUE = 100, GAUGE_DEFAULT_MIN_VALUE = 0, GAUGE_DEFAULT_VALUE = 50;
	
		/**
	 * The default value of "active" flag for node and its extension in "GNode" object 
	 */
	public final static boolean CONTROL_ACTIVE = true;
	/**
	 * The default value of "native focus" flag for node and its extension in "GNode" object 
	 */
	public final static boolean CONTROL_NATIVE_FOCUS= true;
	/**
	 * The default value of "focuable" flag for node and its extension in "GNode" object 
	 */
	public final static boolean CONTROL_FOCUSABLE = true;

}
