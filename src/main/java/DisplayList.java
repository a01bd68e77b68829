import javax.microedition.lcdui.Graphics;

// "DisplayList" keeps an array of widgets and paints the
// visible ones, in reverse order, inside its clip area.
public final class DisplayList {

	/**
	 * Slots 0 to count-1 hold widgets and the rest are null.
	 */
	private Widget items[]; //array which stores the widgets in the DisplayList.
	private int count;	
	private int originX;
	private int originY;
	private int width;
	private int height;

	/**
	 * Construct an empty display list.
	 */
	public DisplayList() {		
		items = new Widget[4];		
		// Bounds start unlimited, so only the caller's clip applies.
		setBounds(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

    //Adds a widget to the display list.
    //It won't matter if the widget is already in the DisplayList
	//because the removeAll() routine is called beforehand.
    public final void add(Widget widget) {
        // Removing first keeps each widget in the list once and moves it to the end, where it
        // paints first and so lies under the others.
        removeAll(widget);
        insertAt(widget, count);
    }

    //Removes a widget from the list
    public final void remove(Widget widget) {
        removeAll(widget);
    }

    public final void paint(Graphics g, int relX, int relY) {
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		g.translate(relX-originX, relY-originY);
		g.clipRect(originX, originY, width, height);
		// NOTE: go through the list in reverse order!		
		for (int i = count; --i >= 0;) {
			Widget widget = items[i];		
			if(widget.visible) {
				widget.paint(g);
			}		
		}
		// Undoes the translation and restores the caller's clip so later drawing is unaffected.
		g.translate(-relX+originX, -relY+originY);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    //Sets the bounds for the widgets that are in the DisplayList
	private void setBounds(int x, int y, int w, int h) {
		if(w < 0 || h < 0)
			throw new IllegalArgumentException();
		originX = x;
		originY = y;
		width = w;
		height = h;
    }

    //Inserts the Widget into the items array at a position pos.
    //Deals with the fact that the list may not be large enough.
    private void insertAt(Widget widget, int pos)  {
        // Create a bigger array if the existing one is full
        if (count == items.length) {
        	// Grows by 4 slots; with pos equal to count, as add passes it, the second copy moves
        	// nothing.
        	Widget tmp[] = new Widget[count + 4];
            System.arraycopy(items, 0, tmp, 0, count);
            System.arraycopy(items, pos, tmp, pos + 1, count - pos);
            items = tmp; // discard old array		
        } else {
            // Make space for the new insert	
            System.arraycopy(items, pos, items, pos + 1, count - pos);
        }        
        items[pos] = widget;
        count++;
    }

    //Removes all the instances of the widget from the list
    //by looping backwards through the array.
    private void removeAll(Widget widget) {
        // add(null) and remove(null) both throw here.
        if (widget == null)
            throw new NullPointerException();

        // Walking backwards keeps the indices still to visit valid after removeAt shifts later
        // entries left.
        for (int i = count; --i >= 0;)
            if (items[i] == widget)
                removeAt(i);
    }

    //Removes the widget at the index indicated by i.
    private void removeAt(int i) {
        System.arraycopy(items, i + 1, items, i, count - i - 1);
        // Clears the vacated last slot so the array keeps no reference to the removed widget.
        items[--count] = null;        
    }	

}
