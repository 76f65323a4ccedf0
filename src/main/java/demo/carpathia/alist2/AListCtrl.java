package demo.carpathia.alist2;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import netscape.javascript.JSObject;

import unnamed.Attribute;
import unnamed.Document;
import unnamed.Element;
import unnamed.ParserException;

/**
*	This is the actual list control. It is the component that takes care of 
*	all the list operations such as loading the list description,
*	drawing the items, handling user click, sort by column, etc.
*/

public class AListCtrl extends Canvas implements MouseListener, MouseMotionListener {

	/******************** Attributes ********************/

	/** The height (pixels) of a list row. */
	int  rowHeight;

	Color  textColor;

	Dimension bufferSize;

	Color  gridColor;

	Image  offscreenImage = null;

	/** The color for selected items in the list. */
	Color  selectedTextColor;

	int  scrollY;

	/** The list rows (Item objects). */
	Vector  items;

	String  defaultTarget;
	Color  selectionColor;
	// volatile: lock spins on it while unlock is called from another thread
	volatile boolean  busy;
	boolean  useGrid;
	HeaderCtrl  header;
	Graphics offscreenGraphics;
	/**
	 * Also used by update to place the placeholder text before a list is loaded.
	 */
	static final Dimension MIN_SIZE = new Dimension(50,50);
	/**
	 * Index into the whole items list, not the visible rows. -1 means no row.
	 */
	int hoverRow; // used to determine if a certain row is selected
	int scrollX;
	/**
	* initialized:
	*	- true once a list description has been loaded
	*	- false otherwise
	*/
	boolean  initialized;

	/**
	* Draws the list rows starting and ending at specified values. Horizontal
	* position is fixed in all situation, but vertical position can change. 
	*
	* @param  g  graphics context
	* @param  i  index of the first row to be drawn
	* @param  n  the number of items to be drawn.
	*/

	private void drawRows(Graphics g, int i, int n) {

		String text;
		Rectangle clipBounds = g.getClipBounds();

		for (int row = 0; row < n; row++) {
			// The baseline sits two thirds down the row, plus 2 pixels. With rowHeight 20 the
			// first row gives 20 - 6 + 2 = 16. Positions are relative to the buffer, whose top row
			// is row i.
			int y = (row+1)*rowHeight - (rowHeight/3) + 2;
			if (hoverRow == row+i) {
				g.setColor(selectionColor);
				// The highlight spans every column, from 0 to the last column boundary.
				g.setClip(0,row*rowHeight,header.getBoundary(header.columnCount),rowHeight);
				g.fillRect(0,row*rowHeight,header.getBoundary(header.columnCount),rowHeight);
				g.setColor(selectedTextColor);
			} else g.setColor(textColor);
			for (int col = 0; col < header.columnCount; col++) {
				// Each item needs at least header.columnCount values, one per column.
				text = (String)((Item)items.elementAt(row+i)).values.elementAt(col);
				int w = header.getBoundary(col+1) - header.getBoundary(col);
				g.setClip(header.getBoundary(col),row*rowHeight,w,rowHeight);
				int sw = g.getFontMetrics().stringWidth(text);
				// Estimates the characters that fit, assuming equal character widths, less 4 for
				// the ellipsis. With w 50, sw 100 and 20 characters this gives 50*20/100 - 4 = 6,
				// with a floor of 1.
				if (sw + 4 > w) {  // column is too small to fit the text
					int chars = w*text.length()/sw - 4;
					if (chars < 1) chars = 1;
					g.drawString(text.substring(0,chars) + "...",header.getBoundary(col) + 4,y);
				} else 
					g.drawString(text,header.getBoundary(col) + 4,y);
			}	
		}
		// restore clip to original objects
		g.setClip(clipBounds.x,clipBounds.y,
			clipBounds.width,clipBounds.height);
	}

	/**
	* Load the color used for diplaying grid lines, looking in the following order:
	*	(1) Root element;
	*	(2) 'config' section of the root element.
	*
	* @param e  root element
	*/

	private void loadGridColor(Element e) throws ParserException {

		// The root is tried first, then its config child. If neither has the tag, the current
		// color is kept. The other load methods follow the same order.
		Element attribute;
		try {
			attribute = e.getChild("gridLinesColor");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("gridLinesColor");
			} catch (ParserException ex1) {
				return;
			}
		}
		gridColor = new Color(attribute.getIntAttribute("red"),
			attribute.getIntAttribute("green"),
			attribute.getIntAttribute("blue"));
	}

	private void drawGridLines(Graphics g, int i, int n) {
		g.setColor(gridColor);
		int w = header.getBoundary(header.columnCount);
		for (int row = 0; row < n; row++) {
			// Horizontal lines mark the bottom of each drawn row. Vertical lines mark the right
			// edge of each column.
			g.drawLine(0,(row+1)*rowHeight,w,(row+1)*rowHeight);
		}
		int h = n*rowHeight;
		for (int col = 0; col < header.columnCount; col++) {
			g.drawLine(header.getBoundary(col+1),0,header.getBoundary(col+1),h);
		}
	}

	// trivial MouseEvent callback
	public void mouseExited(MouseEvent ev) {
		hoverRow = -1;
		repaint();
	}

	/**
	Loads the list contents and display characteristics from the document
	specified as parameter.
	@param listDescription Document containing the complete list description.
	@see Document
	*/

	public synchronized void load(Document listDescription) throws ParserException {

		lock();	
		try {
		Element root = listDescription.getRoot(); // root parent tag
		loadHeaderFont(root);
		loadBackground(root);
		loadListFont(root);
		loadSelectionColor(root);
		loadSelectedTextColor(root);
		loadTextColor(root);
		loadGridColor(root);
		loadDefaultTarget(root);
		loadUseGrid(root);
		// Must run before loadRows, which only fills boundaries that colSize left unset.
		loadColumnSizes(root);
		// Follows the list font set by loadListFont above, plus 4 pixels of padding.
		rowHeight = getFontMetrics(getFont()).getHeight() + 4;
		// A missing listData element ends the load with a ParserException.
		Element listData = root.getChild("listData");
		loadRows(listData);
		// Set last so update keeps drawing the placeholder until rows and sizes are complete.
		initialized = true;
		header.initialized = true;
		} finally {
			// A failed load must not leave the list locked, or the next paint waits for ever.
			unlock();
		}
	}

	/**
	Updates the display -- no animation here.
	@param g graphics context
*/

	public void paint (Graphics g) {

		update(g);
	}

	/**
	 * Basic Java synchronization construct - unlocks the resource.
	 */

	protected void unlock() {

		this.busy = false;
	}

	/**
	* Runs a javascript: url in the browser window, or loads the document
	* at the given url inside the browser.
	*
	* @param  url	the location of the new document
	* @param  target the browser frame where the document is loaded
	*/

	protected void followLink(String url,String target) {

		URL u;
		// Relies on this canvas sitting inside AList, which AutoList adds directly to the applet.
		Applet applet = (Applet)getParent().getParent();
		
		// skip leading and trailing whitespace
		int i = 0, j = url.length();
		while (j > 0 && url.charAt(j-1) <= ' ') j-- ;
		while (i < j && url.charAt(i) <= ' ') i ++ ;
		int colon = url.indexOf(':');

		// Only the text before the first colon is compared. A javascript: address goes to the page
		// script, and anything else is opened as a document.
		if (url.substring(i, colon == -1 ? j : colon).equals("javascript")) {
		try {
			JSObject.getWindow(applet).eval(url);
		} catch (Exception ex) {
			System.err.println("Javascript error: " + ex.getMessage());
		}
		} else {
		u = null;
		try {
			// A relative path fails as an absolute URL and is then resolved against the code base.
			// If both attempts fail, nothing is opened.
			u = new URL(url);
		} catch (MalformedURLException ex1) {
			try {
				u = new URL(applet.getCodeBase(),url);
			} catch (MalformedURLException ex2) {
				System.err.println("Bad url: " + url);
			}
		}
		if (u != null)
			applet.getAppletContext().showDocument(u,target);
		}
	}

	private void loadSelectionColor(Element e) throws ParserException {

		Element attribute;
		try {
			attribute = e.getChild("selectionColor");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("selectionColor");
			} catch (ParserException ex1) {
				return;
			}
		}
		selectionColor = new Color(attribute.getIntAttribute("red"),
			attribute.getIntAttribute("green"),
			attribute.getIntAttribute("blue"));
	}

	/**
	Resets all list attributes and properties as if no file were loaded.
	Initializes scrollX, scrollY and rowHeigth for horizontal and vectical
	list position as well as vertical line height (i.e. the height of
	an item on the list to be displayed), the colors, the items and the header.
	@see AListCtrl
*/

	public void reset() {

		lock();
		// Colors match the constructor defaults. Fonts and background are left alone, because load
		// sets them again.
		offscreenImage = null;
		bufferSize = new Dimension(0,0);
		offscreenGraphics = null;
		selectionColor = new Color(50,50,130);
		selectedTextColor = Color.white;
		textColor = Color.black;
		gridColor = Color.gray;
		rowHeight = -1;
		scrollX = 0;
		scrollY = 0;
		items = new Vector();
		header.reset();
		defaultTarget = "_blank";
		useGrid = false;
		hoverRow = -1;
		initialized = false;
		unlock();
	}

	/**
	Returns the predefined constant for minimum list size.
	@see AListCtrl
	*/

	public Dimension getMinimumSize() {

		return MIN_SIZE;
	}

	/**
	 * Basic Java synchronization construct - locks the resource.
	 */

	protected synchronized void lock() {

		while (busy);
		// Waits until busy is cleared, then claims it. Every lock must be paired with unlock.
		busy = true;
	}

	private void loadDefaultTarget(Element e) throws ParserException {

		Element attribute;
		try {
			attribute = e.getChild("defaultTarget");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("defaultTarget");
			} catch (ParserException ex1) {
				return;
			}
		}
		defaultTarget = attribute.getAttribute("value");
	}

	protected synchronized void sortByColumn(int column, boolean ascending) {

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Item item;

		// Insertion sort. Equal keys stop the scan, so rows with equal keys keep their order. True
		// sorts ascending. Values compare as numbers when both parse, otherwise as strings: "9"
		// sorts before "10" numerically but after it as text.
		for (int i = 1; i < items.size(); i++) {
			item = (Item) items.elementAt(i);
			items.removeElementAt(i);
			int j = i - 1;
			Item item1;
			if (ascending) {
				while (j > -1) {
					item1 = (Item) items.elementAt(j);
					try {
						if (new Double((String)item.values.elementAt(column)).floatValue() 
							< 
							new Double((String)item1.values.elementAt(column)).floatValue()) {
							j--;
						} 
						else break;
					}
					catch (NumberFormatException ex) {
						if (((String)item.values.elementAt(column)).compareTo(
							(String)item1.values.elementAt(column)) < 0)
								j--;
						else break;
					}
				}
			} else {
				while (j > -1) {
					item1 = (Item) items.elementAt(j);
					try {
						if (new Double((String)item.values.elementAt(column)).floatValue() 
							> 
							new Double((String)item1.values.elementAt(column)).floatValue()) {
							j--;
						} 
						else break;
					}
					catch (NumberFormatException ex) {
						if (((String)item.values.elementAt(column)).compareTo(
							(String)item1.values.elementAt(column)) > 0)
								j--;
						else break;
					}
				}
			}
			// j+1 is the slot just after the last item the current one did not move past.
			items.insertElementAt(item,j+1);
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	Empty implementation of the MouseMotionListener interface -- no action.
	@param ev Mouse event
	*/

	public void mouseDragged(MouseEvent ev) {
	}

	private void loadHeaderFont(Element e) throws ParserException{

		Element attribute;
		try {
			attribute = e.getChild("headerFont");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("headerFont");
			} catch (ParserException ex1) {
				// The default applies only when the tag is absent. Any style other than bold or
				// italic becomes plain.
				header.setFont(new Font("Arial",Font.PLAIN,11));
				return;
			}
		}
		int style;
		String styleName = attribute.getAttribute("style");
		if (styleName.equalsIgnoreCase("bold"))
			style = Font.BOLD;
		else if (styleName.equalsIgnoreCase("italic"))
			style = Font.ITALIC;
		else style = Font.PLAIN;

		header.setFont(new Font(attribute.getAttribute("name"),
			style,attribute.getIntAttribute("size")));
	}

	private void loadListFont(Element e) throws ParserException {

		Element attribute;
		try {
			attribute = e.getChild("listFont");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("listFont");
			} catch (ParserException ex1) {
				setFont(new Font("Arial",Font.PLAIN,12)); // default
				return;
			}
		}
		int style;
		String styleName = attribute.getAttribute("style");
		if (styleName.equalsIgnoreCase("bold"))
			style = Font.BOLD;
		else if (styleName.equalsIgnoreCase("italic"))
			style = Font.ITALIC;
		else style = Font.PLAIN;
		setFont(new Font(attribute.getAttribute("name"),style,attribute.getIntAttribute("size")));
	}

	public void mouseClicked(MouseEvent ev) {

		lock();
		try {
			// hoverRow is -1 after the mouse leaves or past the last row. The caught
			// IndexOutOfBoundsException makes such clicks do nothing. Every link of the row is
			// followed in order.
			Vector v = ((Item)items.elementAt(hoverRow)).links;
			for (int i = 0; i < v.size(); i++)
				followLink(((TLink)v.elementAt(i)).url,((TLink)v.elementAt(i)).target);
		} catch (IndexOutOfBoundsException ex) {}
		unlock();
	}

	/**
	 * Marks the row under the mouse as hovered.
	 */

	public void mouseEntered(MouseEvent ev) {

		// Row within the whole list: y 25, scrollY 40 and rowHeight 20 give row 3.
		hoverRow = (ev.getY() + scrollY)/rowHeight;
	}

	public void mouseMoved(MouseEvent ev) {

		hoverRow = (ev.getY() + scrollY)/rowHeight;
		repaint();
	}

	private void loadSelectedTextColor(Element e) throws ParserException {

		Element attribute;
		try {
			attribute = e.getChild("selectedTextColor");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("selectedTextColor");
			} catch (ParserException ex1) {
				return;
			}
		}
		selectedTextColor = new Color(attribute.getIntAttribute("red"),
			attribute.getIntAttribute("green"),
			attribute.getIntAttribute("blue"));
	}

	protected void loadRows(Element listData) throws ParserException {

		Element prototype;
		Element rowElement,linkElement;
		Vector attributes,rows,links;
		Item item;
		try {
			// The first row element acts as prototype. Its attribute names become the column
			// titles and set the column count. With no row, nothing is loaded.
			prototype = listData.getChild("row");
		} catch (ParserException ex) {
			return;
		}
		attributes = prototype.getAttributes();

	// initializing column count and horizontal boundaries
		header.setColumnCount(attributes.size());
		int w = 0;
		header.setBoundary(0,w);

		for (int col = 0; col < attributes.size(); col++) {
			String title = ((Attribute) attributes.elementAt(col)).name;
			header.titles.setElementAt(title,col);
		// columns without a configured boundary get twice the width of their title
		
			try {
				// A NullPointerException here marks a column without a colSize boundary. Such a
				// column gets twice its title width.
				header.getBoundary(col+1);
			} catch (NullPointerException ex) {
				w += 2*header.getFontMetrics(header.getFont()
				).stringWidth(title);
				header.setBoundary(col+1,w);
			}
		}
		rows = listData.getChildren();

		for (int row = 0; row < rows.size(); row++) {
			rowElement = (Element)rows.elementAt(row);
			attributes = rowElement.getAttributes();
			// Sized by this row's own attributes, so a row should carry as many attributes as the
			// prototype.
			item = new Item(attributes.size());

		// adding row attributes
			for (int col = 0; col < attributes.size(); col++)
				item.values.setElementAt(((Attribute) attributes.elementAt(col)).value,col);

		// adding links
			links = rowElement.getChildren();
			for (int link = 0; link < links.size(); link++) {
				linkElement = (Element) links.elementAt(link);
				String target = defaultTarget;
				try {
					// A link without a target uses defaultTarget, which is why loadDefaultTarget
					// runs before loadRows.
					target = linkElement.getAttribute("target");
				} catch (ParserException ex) {} // use default target
				item.links.addElement(new TLink(linkElement.getAttribute("url"),target));
			}
			items.addElement(item);
		}
	}

	public AListCtrl() {

		super();
		bufferSize = new Dimension(0,0);
		offscreenGraphics = null;
		selectionColor = new Color(50,50,130);
		selectedTextColor = Color.white;
		textColor = Color.black;
		gridColor = Color.gray;
		rowHeight = -1;
		scrollX = 0;
		scrollY = 0;
		defaultTarget = "_blank";
		useGrid = false;
		hoverRow = -1;
		initialized = false;
		this.busy = false;
		header = new HeaderCtrl(this);
		items = new Vector();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void update(Graphics g) {

		lock();
		try {
		if (!initialized)
			g.drawString("initializing ... ", MIN_SIZE.width/2,
				MIN_SIZE.height/2);
		else {
			Dimension s = getSize();
			Dimension pfs = getPreferredSize();

			int firstRow,nRows; // number of rows and first visible row
			Dimension currentBufferSize = new Dimension(0,0);
			// When the list is taller than the view, only enough rows to fill it are drawn, plus
			// one extra row for a partly scrolled top row, up to the last row. Height 110 and
			// rowHeight 20 give 7 rows and a 140-pixel buffer.
			if (s.height < pfs.height) {
				int visibleRows = s.height/rowHeight + 
					(s.height%rowHeight == 0 ? 0:1);
				firstRow = scrollY/rowHeight;
				nRows = Math.min(visibleRows + 1, items.size() - firstRow);
				currentBufferSize.height = (visibleRows + 1)*rowHeight;
			}
			else {
				// Everything fits, so all rows are drawn.
				nRows = items.size();
				currentBufferSize.height = s.height;
				firstRow = scrollY/rowHeight;
			}
			currentBufferSize.width = 
				(s.width > pfs.width ? s.width:pfs.width);

			if (currentBufferSize.width != bufferSize.width ||
				currentBufferSize.height != bufferSize.height ||
				offscreenGraphics == null) {

				// The image is rebuilt only when the needed size changes, not on every repaint.
				bufferSize = currentBufferSize;
				offscreenImage = createImage(
					currentBufferSize.width,
					currentBufferSize.height);
				offscreenGraphics = offscreenImage.getGraphics();
			}

			offscreenGraphics.setClip(0,0,currentBufferSize.width,
				currentBufferSize.height);
			offscreenGraphics.clearRect(0, 0, 
				currentBufferSize.width, currentBufferSize.height);
			drawRows(offscreenGraphics,firstRow,nRows);
			if (useGrid) drawGridLines(offscreenGraphics,firstRow,nRows);
			// The buffer starts at firstRow, so it is shifted up by the remainder. scrollY 45 and
			// rowHeight 20 give firstRow 2 and a 5-pixel shift.
			g.drawImage(offscreenImage,-scrollX,
				-(scrollY%rowHeight),this);
		}
		} finally {
			// A row that fails to draw must not leave the list locked, or the next paint waits for ever.
			unlock();
		}
	}

	// column boundaries from the col1, col2, ... widths
	private void loadColumnSizes(Element e) throws ParserException {

		Element attribute;
		try {
			attribute = e.getChild("colSize");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("colSize");
			} catch (ParserException ex1) {
				return;
			}
		}
		header.setColumnCount(attribute.getAttributes().size());
		int w = 0;
		// col1, col2 and so on are widths, and boundaries are their running sums. Widths 80 and
		// 120 give boundaries 80 and 200.
		for (int col = 1; col < attribute.getAttributes().size() + 1; col++) {
			w += attribute.getIntAttribute("col" + col);
			header.setBoundary(col,w);
		}
	}

	private void loadTextColor(Element e) throws ParserException {

		Element attribute;
		try {
			attribute = e.getChild("textColor");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("textColor");
			} catch (ParserException ex1) {
				return;
			}
		}
		textColor = new Color(attribute.getIntAttribute("red"),
			attribute.getIntAttribute("green"),
			attribute.getIntAttribute("blue"));
	}

	private void loadUseGrid(Element e) throws ParserException {

		Element attribute;
		try {
			attribute = e.getChild("useGrid");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("useGrid");
			} catch (ParserException ex1) {
				return;
			}
		}
		useGrid = attribute.getAttribute("value").equalsIgnoreCase("yes");
	}

	public void mouseReleased(MouseEvent ev) {
	}

	public void mousePressed(MouseEvent ev) {
	}

	private void loadBackground(Element e) throws ParserException {

		Element attribute;
		try {
			attribute = e.getChild("bkgColor");
		} catch (ParserException ex) {
			try {
				attribute = e.getChild("config").getChild("bkgColor");
			} catch (ParserException ex1) {
				setBackground(Color.white); // default
				return;
			}
		}
		setBackground(new Color(attribute.getIntAttribute("red"),
			attribute.getIntAttribute("green"),
			attribute.getIntAttribute("blue")));
	}

	public Dimension getPreferredSize() {

		// Full content size, which AList uses to decide on scroll bars and their ranges.
		return new Dimension(header.getBoundary(header.columnCount), items.size()*rowHeight);
	}
}
