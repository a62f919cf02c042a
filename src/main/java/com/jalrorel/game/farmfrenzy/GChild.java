package com.jalrorel.game.farmfrenzy;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GChild is a high-level descritpion of child in container. It is like the layout information. The child contains node as reference and the parent node (container) publish graphical service to the child node. There are two option how layout of child in container can be done. If the child is absolute position then the coordinates "x" and "y" shall be set before the child is added to the container. If the child is also binded then binding should be takeneither from exist - "takeBinding(GChild child)" or created using "master***" properties. 
 */
public class GChild {

	/**
	 * Binding flags for x, y, width and height of the child.  
	 */
	public static final int BIND_X = 0x1000, BIND_Y = 0x2000, BIND_WIDTH = 0x4000, BIND_HEIGHT = 0x8000;
	
	/**
	 * Bottom boundary binding flag 
	 */
	public static final int BIND_ANCHOR_BOTTOM_BOUND = 0x80;

	/**
	 * Right boundary binding flag 
	 */
	public static final int BIND_ANCHOR_RIGHT_BOUND = 0x40;

	/**
	 * Bind to be in bottom of parent 
	 */
	public static final int BIND_ANCHOR_BOTTOM = 0x20;
	/**
	 * Bind to be in top of parent 
	 */
	public static final int BIND_ANCHOR_TOP = 0x8;
	/**
	 * Bind to be in right side of parent 
	 */
	public static final int BIND_ANCHOR_RIGHT = 0x10;
	/**
	 * Bind to be in left side of parent 
	 */
	public static final int BIND_ANCHOR_LEFT = 0x4;
	/**
	 * Bind the parent width to the right edge of this child. 
	 */
	public static final int BIND_PARENT_BGWIDTH = 0x10000;
	
	/**
	 * Bind horizontal resize to the children bg width.   
	 */
	public static final int BIND_BGWIDTH_AUTO = 0x40000;

	/**
	 * Bind width to be horizontal resizable. 
	 */
	public static final int BIND_WIDTH_AUTO = 0x100000;
	
	/**
	 * Bind height to be vertical resizable. 
	 */
	public static final int BIND_HEIGHT_AUTO = 0x200000;


	/**
	 * Bind node to be in horizontal center  
	 */
	public static final int BIND_ANCHOR_HCENTER = 0x1;
	/**
	 * Bind node to be in vertical center  
	 */
	public static final int BIND_ANCHOR_VCENTER = 0x2;

	/**
	 * Bind to parent bgHeight 
	 */
	public static final int BIND_PARENT_BGHEIGHT = 0x20000;

	/**
	 * Bind to children bgHeight 
	 */
	public static final int BIND_BGHEIGHT_AUTO = 0x80000;

	/**
	 * Binding flags for virtual coordinates and sizes taken from a master 
	 */
	public static final int BIND_VIRTUAL_X = 0x100, BIND_VIRTUAL_Y = 0x200, BIND_VIRTUAL_WIDTH = 0x400,
			BIND_VIRTUAL_HEIGHT = 0x800;
	
	/**
	 * The flags VIRTUAL_X and VIRTUAL_Y are used to determine if virtual coordinate from parent should be used in layout logic. The virtual coordinates are percents.   
	 */
	public static final int VIRTUAL_X = 0x100, VIRTUAL_Y = 0x200, VIRTUAL_WIDTH = 0x400,
			VIRTUAL_HEIGHT = 0x800;

		public static final int ANCHOR_BOTTOM_BOUND = 0x80;
	/**
	 * Right boundary align flag 
	 */
	public static final int ANCHOR_RIGHT_BOUND = 0x40;

	/**
	 * Align to be in bottom of parent 
	 */
	public static final int ANCHOR_BOTTOM = 0x20;
	/**
	 * Align to be in top of parent 
	 */
	public static final int ANCHOR_TOP = 0x8;
	/**
	 * Align to be in right side of parent 
	 */
	public static final int ANCHOR_RIGHT = 0x10;
	/**
	 * Align to be in left side of parent 
	 */
	public static final int ANCHOR_LEFT = 0x4;

	/**
	 * Align node to be in horizontal center of parent 
	 */
	public static final int ANCHOR_HCENTER = 0x1;
	/**
	 * Align to be in vertical center of parent 
	 */
	public static final int ANCHOR_VCENTER = 0x2;
	
	/**
	 * Indicates here the beginning of order index values which can be used to set custom order of children 
	 */
	public static final int ORDER_INDEX_UNDEFINED = -5;
	
	/**
	 * The constant to set the child after "master" 
	 */
	public static final int ORDER_INDEX_AFTER = -4;
	/**
	 * The constant to set the child before "master" 
	 */
	public static final int ORDER_INDEX_BEFORE = -3;
	/**
	 * The constant to set the child as first child in children sequence 
	 */
	public static final int ORDER_INDEX_BOTTOM = -2;
	/**
	 * The constant to set the child as last child in children sequence 
	 */
	public static final int ORDER_INDEX_TOP = -1;
	

	/**
	 * Actual value X of child 
	 */
	public int x, 
	/**
	 * Actual value Y of child 
	 */
	 y;

	/**
	 * Virtual X position in percents of the parent or master width 
	 */
	public double virtualX, 

	 /**
	 * Virtual Y position in percents of the parent or master height 
	 */
	 virtualY, 

	 /**
	 * Virtual width in percents of the parent or master width
	 */
	virtualWidth, 
	
	/**
	 * Virtual height in percents of the parent or master height
	 */
	virtualHeight;

	/**
	 * If "adjustMargins" is TRUE then the borders of the parent are added to the margins during layout    
	 */
	public boolean adjustMargins = GConst.CHILD_ADJUST_MARJINS;

	/**
	 * Master of the child with vertical center binding flag 
	 */
	public GChild masterAnchorVcenter = null;
	/**
	 * Master of the child with horizontal center binding flag 
	 */
	public GChild masterAnchorHcenter = null;
	/**
	 * Master of the child with left binding flag 
	 */
	public GChild masterAnchorLeft = null;
	/**
	 * Master of the child with top binding flag 
	 */
	public GChild masterAnchorTop = null;
	/**
	 * Master of the child with right binding flag 
	 */
	public GChild masterAnchorRight = null;
	/**
	 * Master of the child with bottom binding flag 
	 */
	public GChild masterAnchorBottom = null;
	/**
	 * Master of the child with right bound binding flag  
	 */
	public GChild masterAnchorRightBound = null;
	/**
	 * Master of the child with bottom bound binding flag  
	 */
	public GChild masterAnchorBottomBound = null;

	/**
	 * Master of the child with "virtualX" binding flag 
	 */
	public GChild masterVirtualX = null;
	/**
	 * Master of the child with "virtualY" binding flag
	 */
	public GChild masterVirtualY = null;
	/**
	 * Master of the child with "virtualWidth" binding flag
	 */
	public GChild masterVirtualWidth = null;
	/**
	 * Master of the child with "virtualHeigth" binding flag
	 */
	public GChild masterVirtualHeight = null;
	
	/**
	 * Master of the X coordinate the child will in vertical layout reference  
	 */
	public GChild masterX = null;
	/**
	 * Master of the Y coordinate the child will in horizontal layout reference  
	 */
	public GChild masterY = null;
	/**
	 * Master of the child will in width layout reference  
	 */
	public GChild masterWidth = null;
	/**
	 * Master of the child will in height layout reference  
	 */
	public GChild masterHeight = null;
	

	/**
	 * The layout margin for left  
	 */
	public int marginLeft = GConst.CHILD_MARGIN_LEFT;
	/**
	 * The layout margin for right  
	 */
	public int marginRight = GConst.CHILD_MARGIN_RIGHT;
	/**
	 * The layout margin for top  
	 */
	public int marginTop = GConst.CHILD_MARGIN_TOP;
	/**
	 * The layout margin for bottom  
	 */
	public int marginBottom = GConst.CHILD_MARGIN_BOTTOM;
	
	/**
	 * The layout extra width  
	 */
	public int overWidth = GConst.CHILD_OVERWIDTH;
	/**
	 * The layout extra height   
	 */
	public int overHeight = GConst.CHILD_OVERHEIGHT;

	/**
	 * Visual state of gChild   
	 */
	public boolean visible = true;
	
	/**
	 * The special id of the GChild in the container   
	 */
	public String id = "";
	
	/**
	 * Layout flags (ANCHOR_* and VIRTUAL_*)   
	 */
	public int layout = 0;
	/**
	 * Binding flags (BIND_*)   
	 */
	public int binding = 0;

	/**
	 * If TRUE then positions are calculated relative to the snapshot position of the parent
	 */
	public boolean anchorToSnapshot = false;
	
	/**
	 * Child node to be adopt to be viewed in the container  
	 */
	public GNode node = null;

	/**
	 * Master of a child to define its contextual order   
	 */
	public GChild masterOrderIdx = null;
	
	/**
	 * Value defines if the scene should set onBottom or onTop or etc  
	 */
	public int orderIndex = ORDER_INDEX_UNDEFINED;

	
	public GChild(GNode _node, int _x, int _y) {
		node = _node;
		x = _x;
		y = _y;
	}
	
	public GChild(GNode node, int x, int y, String id) {
		this.node = node;
		this.id = id;
		this.x = x;
		this.y = y;
	}

	public GChild(GNode node, String id) {
		this.node = node;
		this.id = id;
		this.x = 0;
		this.y = 0;
	}

	/**
	 * Lays this child out inside its parent's node. Steps run in a fixed order and later steps
	 * overwrite earlier ones: centering, then virtual position and size, then
	 * left/right/top/bottom anchors, then the right bound, then BIND_X/BIND_Y/BIND_WIDTH, and last
	 * the auto-width pass. So, for example, BIND_X wins over ANCHOR_LEFT, and ANCHOR_RIGHT wins
	 * over ANCHOR_LEFT. Does nothing when there is no node or the node has no parent.
	 */
	public void processLayout() {

		if (node == null) return;
		if (node.parent == null) return;
		
		GNode parent = node.parent;		
		GChild aChild;		
		// Keep the caller's margins so the parent borders added below can be removed again at the
		// end. Without this, every layout pass would add the borders once more.
		int 	_marginLeft = marginLeft,
				_marginRight = marginRight,
				_marginTop = marginTop,
				_marginBottom = marginBottom;
		
		// While layout runs, the margins include the parent's borders. For example, marginLeft 2
		// with borderLeft 3 positions the child as if the margin were 5.
		if (adjustMargins) {
			marginLeft+=parent.borderLeft;
			marginRight+=parent.borderRight;
			marginTop+=parent.borderTop;
			marginBottom+=parent.borderBottom;	
		}

		// Any value above ORDER_INDEX_UNDEFINED (-5) asks for a reorder. A value of 0 or more is
		// taken as the target position, and -1 or any index at or past the last one means top.
		if (this.orderIndex > ORDER_INDEX_UNDEFINED) {
			Container children = parent.children;
			int idx = orderIndex;
			int lastIndex = children.getSequence().size()-1;
			// a non-negative order index is used as the position itself
			int newIndex = idx;
			if (idx == -1 || idx >= lastIndex) {
				newIndex = lastIndex;				
			}
			else if ( idx == ORDER_INDEX_BOTTOM) {
				// first position in sequence
				newIndex = 0;
			} else if (orderIndex == ORDER_INDEX_BEFORE) {
				// ORDER_INDEX_BEFORE puts this child directly before the master. If the
				// master is not in the container, newIndex stays -3 and the reorder below is
				// skipped.
				if (children.contains(masterOrderIdx)) {
					newIndex = children.getItemObjectIndexes(masterOrderIdx)[0];					
					int idxSelf = children.getSequence().indexOf(this);
					if (idxSelf > -1 && idxSelf < newIndex) {
						newIndex--;
					}
				}
			} else if (orderIndex == ORDER_INDEX_AFTER) {
				// ORDER_INDEX_AFTER puts this child one slot after the master, or on top when the
				// master is already last. A master that is not in the container leaves newIndex at
				// -4, so nothing moves.
				if (children.contains(masterOrderIdx)) {
					int idxMaster = children.getItemObjectIndexes(masterOrderIdx)[0];
					if (idxMaster == lastIndex) {
						// exactly to the top
						newIndex = lastIndex;
					} else {
						// one position after "master" 
						newIndex = idxMaster+1;
						int idxSelf = children.getSequence().indexOf(this);
						if (idxSelf > -1 && idxSelf < idxMaster) {
							newIndex--;
						}
					}
				}
			}
			// Negative results mean "no valid target", so the sequence is left unchanged. Items
			// are moved by this child's id, so the id must be the key this child was stored under.
			if (newIndex > -1) {
				if (newIndex == lastIndex) {
					// optimize the method call
					children.moveItemTop(id);
				} else {
					// reinsert at the new position
					children.removeItem(id);
					// Removal shifts later items down by one before the insert, so newIndex is
					// applied to the shortened sequence.
					children.insertItem(id, this, newIndex);
				}
			}
		} else if (orderIndex < ORDER_INDEX_UNDEFINED) {
			// reset it there
			orderIndex = ORDER_INDEX_UNDEFINED;
		}

		// The binding test uses ANCHOR_HCENTER (0x1), which has the same value as
		// BIND_ANCHOR_HCENTER. Example: parent width 240 and node width 100 give x = 120 - 50 =
		// 70.
		if ((layout & ANCHOR_HCENTER) != 0) {
			if ((binding & ANCHOR_HCENTER) != 0 && masterAnchorHcenter != null) {
				x = (masterAnchorHcenter.x + masterAnchorHcenter.node.getWidth()/2) - node.getWidth()/2;
			} else {
				if (anchorToSnapshot) {
					x = parent.getSnapshotX() + parent.getWidth()/2 - node.getWidth()/2;
				} else {
					x = parent.getWidth()/2 - node.getWidth()/2;
				}
			}
			
			// A node wider than its reference would get a negative x, so it is pinned to the left
			// edge instead.
			if (x < 0) {
				x = 0;
			}
		}

		if ((layout & ANCHOR_VCENTER) != 0) {
			if ((binding & ANCHOR_VCENTER) != 0 && masterAnchorVcenter != null) {
				y = (masterAnchorVcenter.y + masterAnchorVcenter.node.getHeight()/2) - node.getHeight()/2;
			} else {
				if (anchorToSnapshot) {
					y = parent.getSnapshotY() + parent.getHeight()/2 - node.getHeight()/2;
				} else {
					y = parent.getHeight()/2 - node.getHeight()/2;
				}
				
			}
			
			// Same clamp as for x: a node taller than its reference is pinned to the top.
			if (y < 0) {
				y = 0;
			}
		}

		// virtualX is a percentage of the reference width. Example: width 240 with virtualX 25
		// gives x = 60, plus the master's x or the snapshot x when those apply. The float result
		// is truncated toward zero.
		if ((layout & VIRTUAL_X) != 0) {
			if ((binding & VIRTUAL_X) != 0 && masterVirtualX != null) {
				x = masterVirtualX.x + (int) (((float) masterVirtualX.node.getWidth()) * virtualX / 100f);
			} else {
				if (anchorToSnapshot) {
					x = parent.getSnapshotX() + (int) (((float) parent.getWidth()) * virtualX / 100f);
				} else {
					x = (int) (((float) parent.getWidth()) * virtualX / 100f);
				}
			}
		}

		if ((layout & VIRTUAL_Y) != 0) {
			if ((binding & VIRTUAL_Y) != 0 && masterVirtualY != null) {
				y = masterVirtualY.y + (int) (((float) masterVirtualY.node.getHeight()) * virtualY / 100f);
			} else {
				if (anchorToSnapshot) {
					y = parent.getSnapshotY() + (int) (((float) parent.getHeight()) * virtualY / 100f);
				} else {
					y = (int) (((float) parent.getHeight()) * virtualY / 100f);
				}
				
			}
		}

		// The width is a percentage of the reference width plus overWidth. Example: 200 * 50 / 100
		// + 4 = 104.
		if ((layout & VIRTUAL_WIDTH) != 0) {	
			if ((binding & VIRTUAL_WIDTH) != 0 && masterVirtualWidth != null) {
				node.setWidth((int) (((float) masterVirtualWidth.node.getWidth()) * virtualWidth / 100f)+ overWidth);
			} else {
				int width = parent.getWidth();
				if (anchorToSnapshot) {
					width = parent.getWidth();
				}
				node.setWidth((int) (((float) width) * virtualWidth / 100f) + overWidth);
			}
		}

		//
		// Anchoring left
		// ============================================
		//			

		if ((layout & ANCHOR_LEFT) != 0) {
			// When bound, the child is placed after the master's right edge, or after the nearest
			// visible sibling to its left whose rows overlap. With neither, the margin is measured
			// from the parent's left edge.
			if ((binding & ANCHOR_LEFT) != 0) {
				aChild = null;
				if ( masterAnchorLeft != null ) {
					aChild = masterAnchorLeft;
				} else {
					aChild = findPrevChildHoriz();
				}
				if (aChild != null) {
					x = aChild.x + aChild.node.getWidth() + marginLeft;
				} else {
					x = marginLeft;
				}

				
			} else {
				if (anchorToSnapshot) {
					x = parent.getSnapshotX() + marginLeft;
				} else {
					x = marginLeft;
				}			
			}
		}

		//
		// Anchoring right
		// ============================================
		//

		if ((layout & ANCHOR_RIGHT) != 0) {
			// When bound, the child's right edge is placed marginRight before the master's x, or
			// before the nearest sibling to the right that shares its rows.
			if ((binding & ANCHOR_RIGHT) != 0) {
				aChild = null;
				if ( masterAnchorRight != null ) {
					aChild = masterAnchorRight;
				} else {
					aChild = findNextChildHoriz();
				}
				if (aChild != null) {
					x = aChild.x - node.getWidth() - marginRight;
				} else {
					x = parent.getWidth() - node.getWidth() - marginRight;
				}
			} else {
				if (anchorToSnapshot) {
					x = parent.getSnapshotX() + parent.getWidth() - node.getWidth() - marginRight;
				} else {
					x = parent.getWidth() - node.getWidth() - marginRight;
				}			
			}
		}
	
		//
		// Anchoring top
		// ============================================
		//

		if ((layout & ANCHOR_TOP) != 0) {
			// Vertical counterpart of the left anchor: the child goes below the master or the
			// nearest visible sibling above it.
			if ((binding & ANCHOR_TOP) != 0) {
				aChild = null;
				if ( masterAnchorTop != null ) {
					aChild = masterAnchorTop;
				} else {
					aChild = findPrevChildVert();
				}
				if (aChild != null) {
					y = aChild.y + aChild.node.getHeight() + marginTop;
				} else {
					y = marginTop;
				}
			} else {
				if (anchorToSnapshot) {
					y = parent.getSnapshotY() + marginTop;
				} else {
					y = marginTop;
				}			
			}
		}

		//
		// Anchoring bottom
		// ============================================
		//

		if ((layout & ANCHOR_BOTTOM) != 0) {
			// Vertical counterpart of the right anchor: the child's bottom edge goes marginBottom
			// above the master or the nearest sibling below it.
			if ((binding & ANCHOR_BOTTOM) != 0) {
				aChild = null;
				if ( masterAnchorBottom != null ) {
					aChild = masterAnchorBottom;
				} else {
					aChild = findNextChildVert();
				}
				if (aChild != null) {
					y =  aChild.y - node.getHeight() - marginBottom;
				} else {
					y = parent.getHeight() - node.getHeight() - marginBottom;
				}
					
			} else {
				if (anchorToSnapshot) {
					y = parent.getSnapshotY() + parent.getHeight() - node.getHeight()  - marginBottom;
				} else {
					y = parent.getHeight() - node.getHeight()  - marginBottom;					
				}
			}			
		}
		
		//
		// Anchoring right bound
		// ============================================
		//

		if ((layout & ANCHOR_RIGHT_BOUND) != 0) {
			// Stretches the width so the right edge reaches the reference minus marginRight, using
			// the x computed above. So this step must stay after every step that sets x.
			if ((binding & ANCHOR_RIGHT_BOUND) != 0) {
				aChild = null;
				if ( masterAnchorRightBound != null ) {
					aChild = masterAnchorRightBound;
				} else {
					aChild = findNextChildHoriz();
				}
				if (aChild != null) {
					// Against a sibling, the width is changed only while the sibling lies to the
					// right of x plus the margin. This keeps the width from going zero or
					// negative.
					if (aChild.x - marginRight > x) {
						node.setWidth(aChild.x - x  - marginRight);
					}
				} else {
					node.setWidth(parent.getWidth() - x - marginRight);					
				}
			} else {
				int width = parent.getWidth();
				if (anchorToSnapshot) {
					width = parent.getWidth() + parent.getSnapshotX();
				}
				node.setWidth(width - x  - marginRight);
			}
		}

		//
		// Binding x, y and width
		// ============================================
		//

		if ((binding & BIND_X) != 0) {		
			// Without a master, x is the left margin, offset by the snapshot x when
			// anchorToSnapshot is set.
			if (masterX == null) {		
				if (anchorToSnapshot) {
					x = parent.getSnapshotX() + marginLeft;
				} else {
					x = marginLeft;
				}
			} else {
				x = masterX.x + marginLeft;
			}
		}

		if ((binding & BIND_Y) != 0) {		
			if (masterY == null) {		
				if (anchorToSnapshot) {
					y = parent.getSnapshotY() + marginTop;
				} else {
					y = marginTop;
				}
			} else {
				y = masterY.y  + marginTop;
			}
		}

		// Fills the reference width minus both margins, plus overWidth. Example: 240 - 5 - 5 + 0 =
		// 230.
		if ((binding & (BIND_WIDTH)) != 0) {			
			if (masterWidth == null) {		
				int width = parent.getWidth();
				if (anchorToSnapshot) {
					width = parent.getWidth();
				}
				node.setWidth(width - marginLeft  - marginRight + overWidth);
			} else {
				node.setWidth(masterWidth.node.getWidth() - marginLeft  - marginRight + overWidth);
			}	
		}

		// Grows or shrinks the parent so it ends at this child's right edge. Parent clipping is
		// switched off only for this call and then restored.
		if ((binding & (BIND_PARENT_BGWIDTH)) != 0) {
			boolean oldClip = parent.clipWidth; 
			parent.clipWidth = false;
			parent.setWidth(x + node.getWidth());
			parent.clipWidth= oldClip;
		}
		
		// Sizes this node from its own children. Only visible children that have a node and are
		// not snapshot-anchored count, and the one with the farthest right edge wins.
		if (((binding & (BIND_BGWIDTH_AUTO)) != 0
				||
			(binding & (BIND_WIDTH_AUTO)) != 0) && !node.children.isEmpty()) {
			// binding width of container relatively reference width
			int maxWidth = 0;
			GChild lastChild = null;
			Vector children = node.children.getSequence();
			Enumeration enumChildren = children.elements();
			while (enumChildren.hasMoreElements()) {
				aChild = (GChild)enumChildren.nextElement();
				if (aChild.node == null 
				|| aChild.visible == false 
					|| aChild.anchorToSnapshot) {
					continue;
				}					
				if (lastChild == null) {
					lastChild = aChild;
				} else if (aChild.x + aChild.node.getWidth() > lastChild.x + lastChild.node.getWidth()) {
					lastChild = aChild;
				}				
			}
			if (lastChild != null) {
				// Example: farthest child at x 10, width 50, overWidth 4 gives maxWidth 64.
				maxWidth = lastChild.x + overWidth + lastChild.node.getWidth();
				// BIND_BGWIDTH_AUTO only ever enlarges the node, with clipping lifted for the
				// call. BIND_WIDTH_AUTO sets the width exactly, so it can also shrink the node.
				if ((binding & (BIND_BGWIDTH_AUTO)) != 0) {
					if (maxWidth > node.getWidth()) {
						boolean oldClip = node.clipWidth; 
						node.clipWidth = false;
						node.setWidth(maxWidth);
						node.clipWidth= oldClip;
					}
				}
				if ((binding & (BIND_WIDTH_AUTO)) != 0) {
					node.setWidth(maxWidth);
				}
			}
		}

		// Restores the margins saved on entry, undoing the border adjustment.
		if (adjustMargins) {
			marginLeft	= _marginLeft;
			marginRight = _marginRight;
			marginTop = _marginTop;
			marginBottom = _marginBottom;
		}

	}

	/**
	 * Method takes a layout for the current GChild from given GChild object 
	 * @param donor Null shall not be applicable as a donator
	 */
	public void takeLayout(GChild donor) {

		if (donor != null) {
			layout = donor.layout;
			marginLeft = donor.marginLeft;
			marginRight = donor.marginRight;
			marginTop = donor.marginTop;
			marginBottom = donor.marginBottom;
			virtualX = donor.virtualX;
			virtualY = donor.virtualY;
			virtualWidth = donor.virtualWidth;
			virtualHeight = donor.virtualHeight;
		}
	}

	/**
	 * Method takes a bindings for the current GChild from given GChild object 
	 * @param donor Null shall not be applicable as a donator
	 */
	public void takeBinding(GChild donor) {
		if (donor != null) {
			binding = donor.binding;
			masterAnchorVcenter = donor.masterAnchorVcenter;
			masterAnchorHcenter = donor.masterAnchorHcenter;
			masterAnchorLeft = donor.masterAnchorLeft;
			masterAnchorTop = donor.masterAnchorTop;
			masterAnchorRight = donor.masterAnchorRight;
			masterAnchorBottom = donor.masterAnchorBottom;
			masterAnchorRightBound = donor.masterAnchorRightBound;
			masterAnchorBottomBound = donor.masterAnchorBottomBound;
			masterVirtualX = donor.masterVirtualX;
			masterVirtualY = donor.masterVirtualY;
			masterVirtualWidth = donor.masterVirtualWidth;
			masterVirtualHeight = donor.masterVirtualHeight;
			masterX = donor.masterX;
			masterY = donor.masterY;
			masterWidth = donor.masterWidth;
			masterHeight = donor.masterHeight;
			overWidth = donor.overWidth;
			overHeight = donor.overHeight;
		}
	}

	/**
	 * Method clears all bindings and masters of the current GChild 
	 */
	public void clearBinding() {
		
			binding = 0;
			masterAnchorVcenter = null;
			masterAnchorHcenter = null;
			masterAnchorLeft = null;
			masterAnchorTop = null;
			masterAnchorRight = null;
			masterAnchorBottom = null;
			masterAnchorRightBound = null;
			masterAnchorBottomBound = null;
			masterVirtualX = null;
			masterVirtualY = null;
			masterVirtualWidth = null;
			masterVirtualHeight = null;
			masterX = null;
			masterY = null;
			masterWidth = null;
			masterHeight = null;
	}

	//
	//	Discovery units 
	//

	public GChild findPrevChildHoriz() {
		if (node == null) return null;
		if (node.parent == null) return null;
		GChild prevChild = null;

		Vector children = node.parent.children.getSequence();
		GChild aChild = null;
			
		Enumeration enumChildren = children.elements();
		while (enumChildren.hasMoreElements()) {
			aChild = (GChild)enumChildren.nextElement();				
			if (aChild== null
					|| aChild == this
					|| aChild.visible == false) {
				continue;
			}					
			if (YCUtils.rangeIntersectsWithRange(y, y+node.getHeight() - 1
					, aChild.y, aChild.y+aChild.node.getHeight() - 1)
					&& aChild.x < x ) {
				if (prevChild== null) {
					prevChild = aChild;
				} else if (aChild.x > prevChild.x) {
					prevChild = aChild;
				}
			}					
		}

		return prevChild;
	}

	/**
	 * Returns the visible sibling with the greatest y that lies above this child and whose x-range
	 * overlaps this one.
	 */
	public GChild findPrevChildVert() {
		if (node == null) return null;
		if (node.parent == null) return null;
		GChild prevChild = null;

		Vector children = node.parent.children.getSequence();
		GChild aChild = null;
			
		Enumeration enumChildren = children.elements();
		while (enumChildren.hasMoreElements()) {
			aChild = (GChild)enumChildren.nextElement();				
			if (aChild== null
					|| aChild == this
					|| aChild.visible == false) {
				continue;
			}					
			if (YCUtils.rangeIntersectsWithRange(x, x+node.getWidth() - 1
					, aChild.x, aChild.x+aChild.node.getWidth() - 1)
					&& aChild.y < y ) {
				if (prevChild== null) {
					prevChild = aChild;
				} else if (aChild.y > prevChild.y) {
					prevChild = aChild;
				}
			}					
		}

		return prevChild;
	}

	/**
	 * Returns the sibling with the smallest x that lies right of this child with an overlapping
	 * y-range. The visibility of siblings is not tested here.
	 */
	public GChild findNextChildHoriz() {
		if (node == null) return null;
		if (node.parent == null) return null;
		GChild nextChild = null;
		Vector children = node.parent.children.getSequence();
		GChild aChild = null;
			
		Enumeration enumChildren = children.elements();
		while (enumChildren.hasMoreElements()) {
			aChild = (GChild)enumChildren.nextElement();				
			if (aChild== null
					|| aChild == this) {
				continue;
			}					
			if (YCUtils.rangeIntersectsWithRange(y, y+node.getHeight() - 1
					, aChild.y, aChild.y+aChild.node.getHeight() - 1)
					&& aChild.x > x ) {
				if (nextChild== null) {
					nextChild = aChild;
				} else if (aChild.x < nextChild.x) {
					nextChild = aChild;
				}
			}					
		}
		return nextChild;
	}

	/**
	 * Returns the sibling with the smallest y that lies below this child with an overlapping
	 * x-range. The visibility of siblings is not tested here.
	 */
	public GChild findNextChildVert() {
		if (node == null) return null;
		if (node.parent == null) return null;
		GChild nextChild = null;

		Vector children = node.parent.children.getSequence();
		GChild aChild = null;
			
		Enumeration enumChildren = children.elements();

		while (enumChildren.hasMoreElements()) {
			aChild = (GChild)enumChildren.nextElement();				
			if (aChild== null
					|| aChild == this) {
				continue;
			}					
			if (YCUtils.rangeIntersectsWithRange(x, x+node.getWidth() - 1
					, aChild.x, aChild.x+aChild.node.getWidth() - 1)
					&& aChild.y > y ) {
				if (nextChild== null) {
					nextChild = aChild;
				} else if (aChild.y < nextChild.y) {
					nextChild = aChild;
				}
			}					
		}

		return nextChild;
	}

}
