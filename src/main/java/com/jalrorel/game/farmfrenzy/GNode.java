/*
 * Builds a tree of rectangular nodes that paint themselves and pass messages to one another. Each
 * node keeps its own position and visibility in its root GChild entry, while children sit in a
 * Container as GChild entries whose sequence sets paint order and reverse hit-test order. A
 * message climbs parents while ascending, turns around at the root, and on the way down goes to
 * the topmost visible child under a pointer or else is taken by the node itself, which runs its
 * message handlers. Node size and background image are kept in step: a new image can grow the
 * node, and a resize rescales the image.
 */
package com.jalrorel.game.farmfrenzy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GNode implements GMessageTransferNode, IResizeable {

    /**
     * Anchor bits for move: HCENTER and RIGHT shift x left, VCENTER and BOTTOM shift y up, while
     * LEFT and TOP leave the coordinate as given.
     */
    public static final int ANCHOR_HCENTER = 1;
    public static final int ANCHOR_RIGHT = 2;
    public static final int ANCHOR_LEFT = 4;
    public static final int ANCHOR_VCENTER = 8;
    public static final int ANCHOR_TOP = 16;
    public static final int ANCHOR_BOTTOM = 32;
    public static final String ID_NODEHANDLER_DEFAULT = "ID_NODE_NODEHANDLER_DEFAULT";
    public static final String ID_MSGHANDLER_SCROLL = "ID_NODE_MSGHANDLER_SCROLL";
    public static final String ID_MSGHANDLER_REDIRECTMSG = "ID_NODE_MSGHANDLER_REDIRECTMSG";
    public static final String ID_MSGHANDLER_SCROLLREQUEST = "ID_NODE_MSGHANDLER_SCROLLREQUEST";
    protected int width;
    protected int height;
    public int borderLeft;
    public int borderRight;
    public int borderTop;
    public int borderBottom;
    /**
     * Scroll offset of the contents, kept at zero or below by checkSnapshotPosition; -20 shifts
     * contents 20 pixels left and getSnapshotX reports 20.
     */
    private int snapshotX;
    private int snapshotY;
    private GImage bgImage;
    /**
     * GChild entries keyed by id; the sequence is painted first to last, so later entries lie on
     * top and are hit-tested first.
     */
    public Container children;
    public GNode parent;
    public Container messageHandlers;
    public static final String ARG_RESIZE_OLDWIDTH = "ARG_NODE_RESIZE_OLDWIDTH";
    public static final String ARG_RESIZE_OLDHEIGHT = "ARG_NODE_RESIZE_OLDHEIGHT";
    /**
     * Run after a child with a node is added, or after any child is removed, with the entry under
     * the matching ARG_CHILD key.
     */
    public Container childHandlers;
    public static final String ARG_CHILD_ADDEDCHILD = "ARG_NODE_CHILD_ADDEDCHILD";
    public static final String ARG_CHILD_REMOVEDCHILD = "ARG_NODE_CHILD_REMOVEDCHILD";
    public static final String ARG_SCROLL_OLDX = "ARG_NODE_SCROLL_OLDX";
    public static final String ARG_SCROLL_OLDY = "ARG_NODE_SCROLL_OLDY";
    public boolean clipWidth;
    public boolean clipHeight;
    /**
     * This node's own placement entry; move, isVisible, show and hide read and write its position
     * and visibility.
     */
    public GChild root;

    public void onResize(int width, int height) {
        this.width = width;
        this.height = height;
        this.adjustBgImageToNodeSize();
    }

    public GNode(int width, int height) {
        this.borderLeft = this.borderRight = this.borderTop = this.borderBottom = 0;
        this.snapshotX = 0;
        this.snapshotY = 0;
        this.bgImage = null;
        this.children = new Container();
        this.parent = null;
        this.messageHandlers = new Container();
        this.childHandlers = new Container();
        this.clipWidth = true;
        this.clipHeight = true;
        this.root = new GChild(this, 0, 0, "ROOT");
        this.width = width;
        this.height = height;
    }

    /**
     * Width and height start at zero, so setBgImage grows the node to the image size, e.g. a 32x16
     * image gives a 32x16 node; a null image leaves it 0x0.
     */
    public GNode(GImage img) {
        this.borderLeft = this.borderRight = this.borderTop = this.borderBottom = 0;
        this.snapshotX = 0;
        this.snapshotY = 0;
        this.bgImage = null;
        this.children = new Container();
        this.parent = null;
        this.messageHandlers = new Container();
        this.childHandlers = new Container();
        this.clipWidth = true;
        this.clipHeight = true;
        this.root = new GChild(this, 0, 0, "ROOT");
        if (img != null) {
            this.setBgImage(img);
        }

    }

    public boolean isVisible() {
        return this.root.visible;
    }

    /**
     * Turns an anchor point into the top-left corner; for a node 40 wide, x 100 with HCENTER gives
     * 80 and with RIGHT gives 60.
     */
    public void move(int x, int y, int anchor) {
        if ((anchor & 1) == 1) {
            x -= this.width >> 1;
        }

        if ((anchor & 2) == 2) {
            x -= this.width;
        }

        if ((anchor & 8) == 8) {
            y -= this.height >> 1;
        }

        if ((anchor & 32) == 32) {
            y -= this.height;
        }

        this.move(x, y);
    }

    public void move(int x, int y) {
        this.root.x = x;
        this.root.y = y;
    }

    public void translate(int x, int y) {
        this.move(this.root.x + x, this.root.y + y);
    }

    public void receiveMessage(GMessage msg) {
        if (msg.recipient == this) {
            Hashtable args = new Hashtable();
            args.put("ARG_MSG", msg);
            this.callNodeHandlers(this.messageHandlers, args);
        } else {
            this.routeMessage(msg);
        }

    }

    /**
     * An ascending message reaching a node without a parent becomes descending and starts down
     * from that root.
     */
    public void routeMessage(GMessage msg) {
        if (msg.ascending) {
            if (this.parent != null) {
                this.parent.receiveMessage(msg);
            } else {
                msg.ascending = false;
                this.sendDescendingMessage(msg, true);
            }
        } else {
            this.sendDescendingMessage(msg, false);
        }

    }

    public void sendDescendingMessage(GMessage msg, boolean broadcast) {
        Vector childrenSeq = this.children.getSequence();
        // pointer messages go to the topmost visible child under the point, in its local coordinates
        if (msg.type == 1 || msg.type == 2 || msg.type == 3) {
            // Walks from the last entry back so the child painted on top gets the pointer first.
            for (int i = childrenSeq.size() - 1; i >= 0; --i) {
                GChild child = (GChild) childrenSeq.elementAt(i);
                if (child.node != null && child.node.isVisible() && YCUtils.pointInRect(msg.x, msg.y, child.x, child.y, child.node.getWidth(), child.node.getHeight())) {
                    int nodeSnapshotX = child.node.getSnapshotX();
                    int nodeSnapshotY = child.node.getSnapshotY();
                    // Rewrites the message in place to child content coordinates: point minus
                    // child offset plus the child's scroll amount, so (50, 30) over a child at
                    // (40, 20) scrolled 5 down becomes (10, 15).
                    msg.x = msg.x - child.x + nodeSnapshotX;
                    msg.y = msg.y - child.y + nodeSnapshotY;
                    child.node.receiveMessage(msg);
                    return;
                }
            }
        }

        // Non-pointer messages, and pointer messages hitting no child, stop here with this node as
        // recipient.
        msg.recipient = this;
        this.receiveMessage(msg);
    }

    /**
     * A null child is ignored; only entries with a node get their parent set and trigger the child
     * handlers.
     */
    public void addChild(GChild child) {
        if (child != null) {
            this.children.appendItem(child.id, child);
            if (child.node != null) {
                child.node.parent = this;
                Hashtable args = new Hashtable();
                args.put("ARG_NODE_CHILD_ADDEDCHILD", child);
                this.callNodeHandlers(this.childHandlers, args);
            }
        }

    }

    public void addChild(String id, GNode node, int x, int y) {
        GChild child = new GChild(node, x, y);
        child.id = id;
        this.addChild(child);
    }

    /**
     * Wraps the image in a node of exactly the image size; a null image adds nothing.
     */
    public void addChild(String id, GImage img, int x, int y) {
        if (img != null) {
            GNode node = new GNode(img.getWidth(), img.getHeight());
            node.setBgImage(img);
            this.addChild(id, node, x, y);
        }

    }

    public void removeChild(String id) {
        GChild child = (GChild) this.children.getItem(id);
        if (child != null) {
            this.children.removeItem(id);
            Hashtable args = new Hashtable();
            args.put("ARG_NODE_CHILD_REMOVEDCHILD", child);
            this.callNodeHandlers(this.childHandlers, args);
        }

    }

    public GChild getChild(String id) {
        return (GChild) this.children.getItem(id);
    }

    /**
     * Matches by reference, so one node placed under several ids yields several entries.
     */
    public Vector findChildren(GNode node) {
        Vector foundChildren = new Vector();
        Enumeration enumChildren = this.children.getItems().elements();

        while (enumChildren.hasMoreElements()) {
            GChild child = (GChild) enumChildren.nextElement();
            if (child.node == node) {
                foundChildren.addElement(child);
            }
        }

        return foundChildren;
    }

    /**
     * Tests every entry against its node's bounds regardless of visibility or scrolling, and reads
     * child.node without a null check, so each entry must hold a node.
     */
    public Vector findChildren(int x, int y) {
        Vector foundChildren = new Vector();
        Enumeration enumChildren = this.children.getItems().elements();

        while (enumChildren.hasMoreElements()) {
            GChild child = (GChild) enumChildren.nextElement();
            if (YCUtils.pointInRect(x, y, child.x, child.y, child.node.getWidth(), child.node.getHeight())) {
                foundChildren.addElement(child);
            }
        }

        return foundChildren;
    }

    public void paint(Graphics g, int dt) {
        this.checkSnapshotPosition();
        if (this.bgImage != null) {
            // Draws the part of the background starting at the scroll amount, sized to the node,
            // at the origin, so scrolling reveals later image regions.
            this.bgImage.drawRegion(g, Math.abs(this.snapshotX), Math.abs(this.snapshotY), this.width, this.height, 0, 0, 0, 0);
        }

        Enumeration enumChildren = this.children.getSequence().elements();

        while (enumChildren.hasMoreElements()) {
            GChild child = (GChild) enumChildren.nextElement();
            if (child != null && child.node.isVisible()) {
                child.processLayout();
                // Geometry is recorded after layout and compared after the child paints, to catch
                // changes made while painting.
                int childX = child.x;
                int childY = child.y;
                int childWidth = child.node.getWidth();
                int childHeight = child.node.getHeight();
                // The child paints in its own coordinates; the translation is undone afterwards so
                // the next sibling starts from this node's drawing origin.
                g.translate(this.snapshotX + childX, this.snapshotY + childY);
                child.node.paint(g, dt);
                g.translate(-(this.snapshotX + childX), -(this.snapshotY + childY));
                if (child.x != childX || child.y != childY || child.node.getWidth() != childWidth || child.node.getHeight() != childHeight) {
                    // An ascending repaint request with no recipient climbs to the root, turns
                    // around there, and is handled by the root's message handlers since type 7 is
                    // not a pointer event.
                    this.receiveMessage(new GMessage(this, null, null, true, 7, 0, 0, 0));
                }
            }
        }

    }

    /**
     * Only grows the node: for a 50x10 node and a 30x20 image, onResize makes it 50x20 and then
     * scales the image to 50x20.
     */
    public void setBgImage(GImage bgImage) {
        this.bgImage = bgImage;
        this.adjustNodeSizeToBgImage();
    }

    private void adjustNodeSizeToBgImage() {
        if (this.bgImage != null) {
            boolean needsResize = false;
            if (this.width < this.bgImage.getWidth()) {
                needsResize = true;
            }

            if (this.height < this.bgImage.getHeight()) {
                needsResize = true;
            }

            if (needsResize) {
                this.onResize(Math.max(this.width, this.bgImage.getWidth()), Math.max(this.height, this.bgImage.getHeight()));
            }
        }

    }

    /**
     * Replaces the image reference with a scaled one whenever either side differs from the node.
     */
    private void adjustBgImageToNodeSize() {
        if (this.bgImage != null && (this.width != this.bgImage.getWidth() || this.height != this.bgImage.getHeight())) {
            this.bgImage = YCUtils.scaleImage(this.bgImage, this.width, this.height);
        }

    }

    public GImage getBgImage() {
        return this.bgImage;
    }

    public int getWidth() {
        return this.width;
    }

    public int getX() {
        return this.root.x;
    }

    public int getY() {
        return this.root.y;
    }

    public void setWidth(int width) {
        this.width = width;
        this.adjustBgImageToNodeSize();
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Clamps positive offsets to zero; negative offsets have no lower bound here.
     */
    private void checkSnapshotPosition() {
        if (this.snapshotX > 0) {
            this.snapshotX = 0;
        }

        if (this.snapshotY > 0) {
            this.snapshotY = 0;
        }

    }

    public void show() {
        this.root.visible = true;
    }

    public void hide() {
        this.root.visible = false;
    }

    public int getSnapshotX() {
        return Math.abs(this.snapshotX);
    }

    public int getSnapshotY() {
        return Math.abs(this.snapshotY);
    }

    /**
     * Runs handlers in sequence order and passes each the same args table, so a handler sees
     * entries that earlier handlers put there.
     */
    public void callNodeHandlers(Container handlers, Hashtable args) {
        Enumeration enumHandlers = handlers.getSequence().elements();

        while (enumHandlers.hasMoreElements()) {
            GNodeHandler handler = (GNodeHandler) enumHandlers.nextElement();
            handler.handleNode(this, args);
        }

    }

    public boolean bgImageSet() {
        return this.bgImage != null;
    }
}
