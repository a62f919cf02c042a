package com.jalrorel.game.farmfrenzy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Ordered keyed store: each id maps to one item in the table, and the vector keeps the ids in
 * order, index 0 being the bottom. Ids are unique, so every public insert rejects an id already
 * present.
 */
public class Container {	
	private Hashtable items;	//key - id|value - container item
    private Vector sequence;	//list of keys

    //CONSTRUCTORS
    
    public Container(){
    	items=new Hashtable();
    	sequence = new Vector();
    }

    //PUBLIC GET METHODS
    
    public Hashtable getItems() {
    	return items;
    }
    
    public boolean isEmpty() {	//is container empty (contains no items)
        return items.isEmpty();
    }
    
    /**
     * Builds a new vector on each call, so changes to it do not reach the container. Items come
     * out in sequence order, bottom first.
     */
    public Vector getSequence() {	//gets container sequence whose elements are its item objects
        Vector objects=new Vector();
        Enumeration enumIds=sequence.elements();
        while (enumIds.hasMoreElements()) {
            objects.addElement(items.get(enumIds.nextElement()));
        }
        return objects;
    }
    
    
    public boolean contains(String id) {	//container contains item with given id
        return id==null?false:items.containsKey(id);
    }
    
    public boolean contains(Object obj){	//container contains object reference
        return obj==null?false:items.contains(obj);
    }
    
    public boolean contains(int index){		//container contains index
        // An empty container gives the range 0..-1, so every index is rejected.
        return YCUtils.valueInRange(index,0,sequence.size()-1);
    }

    
    /**
     * Returns null when the id is absent. Because inserts reject duplicates, the array normally
     * holds exactly one index.
     */
    public int[] getItemIdIndexes(String id) {  //gets indexes of item accessible via its id string
        int[] indexes;
        if (!items.containsKey(id)) return null;
        int length=0;
        Enumeration enumSequence=sequence.elements();
        while (enumSequence.hasMoreElements()){
            if (((String)enumSequence.nextElement()).equals(id)) {
                length++;
            }
        }
        indexes=new int[length];
        int index=0, cnt=0;
        enumSequence=sequence.elements();
        while (enumSequence.hasMoreElements()) {
            if (((String)enumSequence.nextElement()).equals(id)){
                indexes[cnt]=index;
                cnt++;
            }
            index++;
        }
        return indexes;
    }
    
    /**
     * One object may be stored under several ids. The result lists the indexes of each such id in
     * turn, so it follows the table's key order and is not sorted. Matching is by reference, not
     * equals.
     */
    public int[] getItemObjectIndexes(Object obj) { //gets indexes of item accessible via a reference to its object
        int[] indexes;
        // Hashtable.contains compares with equals, while the loop below compares with ==. An equal
        // but distinct object therefore passes this check and yields an empty array, not null.
        if (!items.contains(obj)) return null;
        Vector ids=new Vector();
        Enumeration enumIds=items.keys();
        while (enumIds.hasMoreElements()) {
            String id=(String)enumIds.nextElement();
            if (items.get(id)==obj) {
                ids.addElement(id);
            }
        }
        Vector idxs=new Vector();
        enumIds=ids.elements();
        while (enumIds.hasMoreElements()) {
            String id=(String)enumIds.nextElement();
            int cnt=0;
            Enumeration enumSequence=sequence.elements();
            while (enumSequence.hasMoreElements()) {

                if (((String)enumSequence.nextElement()).equals(id)) {
                    idxs.addElement(new Integer(cnt));
                }
                cnt++;

            }
        }
        indexes=new int[idxs.size()];
        Enumeration enumIdxs;
        enumIdxs = idxs.elements();
        for (int cnt=0;enumIdxs.hasMoreElements()&&cnt<idxs.size(); cnt++) {
            indexes[cnt]=((Integer)enumIdxs.nextElement()).intValue();
        }
        return indexes;
    }

	//INSERTING
	
    public void appendItem(String id,Object item) { //appends container item identified by it's id string
        // A null id or item is silently ignored, which matches Hashtable's ban on null keys and
        // values.
        if (id!=null&&item!=null) {
            if (!items.containsKey(id)) {
                items.put(id,item);
                sequence.addElement(id);
            }
        }
    }
    
    public void push(String id,Object item) {	//pushes container item to sequence bottom
        if (id!=null&&item!=null) {
            if (!items.containsKey(id)) {
                items.put(id,item);
                // Index 0 is the bottom of the sequence, so every existing item moves up by one.
                sequence.insertElementAt(id,0);
            }
        }
    }
    
    public void insertItem(String id,Object item,int index) {	//inserts container item identified by it's id string
        //to the container

        if (id!=null&&item!=null&&YCUtils.valueInRange(index,0,sequence.size()-1)) {
            if (!items.containsKey(id)) {
                items.put(id,item);
                sequence.insertElementAt(id,index);
            }
        }
    }

	//MANIPLUATION
	
    public void setItem(String id,Object item) {	//sets item of container identified by id by given object
        if (id!=null&&item!=null) {
            if (items.containsKey(id)) {
                items.put(id,item);
            }
        }
    }
    
    /**
     * Replaces only the value. The id and its position stay the same.
     */
    public void setItem(int index,Object item) {	//sets item of container identified by index by given object
        if (item!=null&&YCUtils.valueInRange(index,0,sequence.size()-1)) {
            items.put((String)sequence.elementAt(index), item);
        }
    }
    
    public void removeItem(String id) {	//removes item from container identified by its id string
        if (id!=null) {
            if (items.containsKey(id)) {
                items.remove(id);
                sequence.removeElement(id);
            }
        }
    }
    
    public void removeItem(int index) {		//removes item from container identified by its index
        if (YCUtils.valueInRange(index,0,sequence.size()-1)) {
            items.remove((String)sequence.elementAt(index));
            sequence.removeElementAt(index);
        }
    }
    
    public void removeItems(Object obj) {	//removes all items with given object reference
        // Removing entries while enumerating the keys can skip some keys under some Hashtable
        // enumeration behaviour. Use getObjectIds first if every match must be removed.
        Enumeration enumIds=items.keys();
        while (enumIds.hasMoreElements()) {
            String id=(String)enumIds.nextElement();
            if (items.get(id)==obj) {
                items.remove(id);
                sequence.removeElement(id);
            }
        }
    }
    
    public void clear() {	//removes all elements in container
        items.clear();
        sequence.removeAllElements();
    }

	//ACCESS
	
    public Object getItem(String id) {	//gets item with given id
        return id!=null?items.get(id):null;
    }
    
    public Object getItem(int index) {	//gets item with given index
        return YCUtils.valueInRange(index,0,sequence.size()-1)?items.get(sequence.elementAt(index)):null;
    }
    
    public Vector getObjectIds(Object obj) {	//gets all id strings of given object
        Vector ids=new Vector();
        Enumeration enumIds=items.keys();
        while (enumIds.hasMoreElements()) {
            String id=(String)enumIds.nextElement();
            if (items.get(id)==obj) {
                ids.addElement(id);
            }
        }
        return ids;
    }
	
	//ARRANGEMENT

    public void moveItemBottom(String id) {//puts given id item on sequence bottom
        if (id!=null) {
                if (items.containsKey(id)) {
                // removeElement drops the first match. This is the only one, since ids are unique.
                sequence.removeElement(id);
                sequence.insertElementAt(id,0);

            }
        }
    }
    
    /**
     * Looks up the id first and then removes it by value, which is the same element because ids
     * are unique.
     */
    public void moveItemBottom(int index) {	////puts given index item on sequence bottom
        if (YCUtils.valueInRange(index,0,sequence.size()-1)) {
            String id=(String)sequence.elementAt(index);
            sequence.removeElement(id);
            sequence.insertElementAt(id,0);
        }
    }
    
    public void moveItemTop(String id) {	//puts given id item on sequence top
        if (id!=null) {
            if (items.containsKey(id)) {
                sequence.removeElement(id);
                sequence.addElement(id);
            }
        }
    }
    
    public void moveItemTop(int index) {	//puts given index item on sequence top
        if (YCUtils.valueInRange(index,0, sequence.size()-1)) {
            String id=(String)sequence.elementAt(index);
            sequence.removeElement(id);
            sequence.addElement(id);
        }
    }
    
    /**
     * Down means toward index 0. For the bottom item, index-1 is -1 and insertElementAt throws.
     * The catch then wraps the item to the top when cyclic, or puts it back at the bottom
     * otherwise.
     */
    public void moveItemDown(String id,boolean cyclic) {
        if (id!=null) {
            if (items.containsKey(id)) {
                int index=sequence.indexOf(id);
                sequence.removeElement(id);
                try {
                    sequence.insertElementAt(id, index-1);
                }
                catch (ArrayIndexOutOfBoundsException aioobe) {
                    if (cyclic) {
                        sequence.addElement(id);
                    }
                    else {
                        sequence.insertElementAt(id, 0);
                    }
                }
            }
        }
    }
    public void moveItemDown(int index,boolean cyclic) {
        if (YCUtils.valueInRange(index,0, sequence.size()-1)) {
            String id=(String)sequence.elementAt(index);
            sequence.removeElement(id);
            try {
                sequence.insertElementAt(id, index-1);
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                if (cyclic) {
                    sequence.addElement(id);
                }
                else {
                    sequence.insertElementAt(id, 0);
                }
            }

        }
    }
    /**
     * Up means toward the end. For the top item, index+1 is larger than the shortened size and the
     * insert throws. The catch then wraps the item to the bottom when cyclic, or puts it back on
     * top otherwise.
     */
    public void moveItemUp(String id,boolean cyclic) {
        if (id!=null) {
            if (items.containsKey(id)) {
                int index=sequence.indexOf(id);	
                sequence.removeElement(id);
                try {
                    // The item was removed first, so index+1 lands one slot above its old position
                    // in the new order. For example, with sequence [a,b,c], moving a up gives
                    // [b,a,c].
                    sequence.insertElementAt(id, index+1);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    if (cyclic) {
                        sequence.insertElementAt(id, 0);
                    }
                    else {
                        sequence.addElement(id);
                    }
                }
            }
        }

    }
    
    public void moveItemUp(int index,boolean cyclic) {	//puts given index item up the sequence (can be toggled cyclic)
        if (YCUtils.valueInRange(index,0, sequence.size()-1)) {
            String id=(String)sequence.elementAt(index);
            sequence.removeElement(id);
            try {
                sequence.insertElementAt(id, index+1);
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                if (cyclic) {
                    sequence.insertElementAt(id, 0);
                }
                else {
                    sequence.addElement(id);
                }
            }
        }
    }
    
    public void setItemIndex(String id,int index) { //puts given id item on given index position
        if (id!=null) {
            if (items.containsKey(id)&&YCUtils.valueInRange(index, 0, sequence.size()-1)) {
                // The range is checked against the size before removal. With index size-1 the
                // insert still succeeds and places the item last.
                sequence.removeElement(id);
                sequence.insertElementAt(id, index);
            }
        }
    }
    
    public void setItemIndex(int oldIndex,int newIndex) { //puts given oldIndex item on given newIndex position
        if (YCUtils.valueInRange(oldIndex, 0, sequence.size()-1)&&YCUtils.valueInRange(newIndex,0, sequence.size()-1)) {
            String id=(String)sequence.elementAt(oldIndex);
            sequence.removeElement(id);
            sequence.insertElementAt(id, newIndex);
        }
    }
}
