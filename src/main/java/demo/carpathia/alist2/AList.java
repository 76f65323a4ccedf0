package demo.carpathia.alist2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import unnamed.Document;
import unnamed.LexerException;
import unnamed.Parser;
import unnamed.ParserException;

/**
*	The complete list control that is displayed in the applet.<br>
*	It is structure as follows:
*	<ul>
*	<li> This control holds and handles the vertical and horizontal
*	scroll bar;
*	<li> HeaderCtrl and AListCtrl controls (along with all corresponding
*	methods), are the real list items, which encapsulate the complete
*	functionality of this component;
*	<li> Various listener classes take care of the interaction between
*	the scroll bars and the real list items.
*	</ul>
*
**/

public class AList extends Container {
	
	Scrollbar hScrollBar;	// holds the horizontal scroll bar control
	protected String  listName;

	/** 
	holds the complete list of items (rows), their values and properties; 
	(this control takes care of loading the list description and deciding what data
	there will be in which column and what the properties of each item will be.
	*/
	AListCtrl listCtrl = null;

	protected String  listTitle;

	/** Holds the vertical scroll bar control. */
	Scrollbar vScrollBar = new Scrollbar(Scrollbar.VERTICAL);

	/** 
	This method adjusts the are occupied by the list control and its position,
	making sure every part of the list can be reached by scrolling the list.
	@see java.awt.Container#doLayout
	*/

	public void doLayout() { 
		// Both bars are hidden first so the list gets the largest area. Each bar is shown only
		// when the content does not fit in the space the other bar leaves.
		hScrollBar.setVisible(false);
		vScrollBar.setVisible(false);
		super.doLayout();
		Dimension s = listCtrl.getSize(); // visible list size
		Dimension pfs = listCtrl.getPreferredSize(); // total list size

		if (s.height < pfs.height) { // vertical scroll bar added
			vScrollBar.setVisible(true); // extra scroll bar
			super.doLayout();
			s = listCtrl.getSize();
			// Showing the vertical bar narrows the list, so the width is compared again using the
			// new size.
			if (s.width < pfs.width) { // horizontal scroll bar added						  
				hScrollBar.setVisible(true); // extra scroll bar
				super.doLayout();
				s = listCtrl.getSize();
			} 
		}

		// This is also reached when no vertical bar was needed. The horizontal bar shortens the
		// list, so the height is checked once more below.
		if (s.width < pfs.width) { // horizontal scroll bar may be added
			if (!hScrollBar.isVisible()){ // extra scroll bar
				hScrollBar.setVisible(true); 
				super.doLayout();
				s = listCtrl.getSize();
				if (s.height < pfs.height) { // vertical scroll bar added
					if (!vScrollBar.isVisible()) {
						vScrollBar.setVisible(true); // extra scroll bar
						super.doLayout();
						s = listCtrl.getSize();
					}
				}
			}
		}

		// Clamps the offset so a resize never scrolls past the last row. For example, a total of
		// 500 and a visible height of 200 allow at most 300, and the limit is 0 when everything
		// fits.
		if (listCtrl.scrollY > pfs.height - s.height) { 
			listCtrl.scrollY = Math.max(pfs.height - s.height,0); 
		}

		if (listCtrl.scrollX > pfs.width - s.width) { 
			listCtrl.scrollX = Math.max(pfs.width - s.width,0); 
		}

		// The range is 0 to the total size, with a thumb as large as the visible part. The value
		// therefore stays between 0 and total minus visible.
		vScrollBar.setValues(listCtrl.scrollY, s.height, 0, pfs.height);
		hScrollBar.setValues(listCtrl.scrollX, s.width, 0, pfs.width);

		// The header is repainted only when the width difference drops back to zero from a nonzero
		// value. Otherwise the new difference is just stored.
		int diff = listCtrl.header.getSize().width - s.width;
		if (listCtrl.header.extraWidth != 0 && diff == 0) {
			listCtrl.header.extraWidth = diff;
			listCtrl.header.repaint();
		} else listCtrl.header.extraWidth = diff;

	}

	/**
	Creates a new list window with no list name and title.<br>
	The list control, its header, the scroll bars and the registration
	control are created and laid out.
	*/

	public AList(){
		super();
		hScrollBar = new Scrollbar(Scrollbar.HORIZONTAL);	
		listTitle = null;
		listName = null;
		listCtrl = new AListCtrl();
		setLayout(new BorderLayout());

		// The list body sits in the center, its header above and the vertical bar on the right.
		// The horizontal bar and RegCtrl share a two-row panel at the bottom.
		add("Center",listCtrl); 
		add("North",listCtrl.header);
		add("East",vScrollBar);
		Panel p = new Panel();
		p.setLayout(new GridLayout(2,1));
		p.add(hScrollBar);
		p.add(new RegCtrl());
		p.setBackground(SystemColor.control);
		add("South",p);

		vScrollBar.addAdjustmentListener(new VBarListener());
		hScrollBar.addAdjustmentListener(new HBarListener());
	}

	class VBarListener implements AdjustmentListener {
		// tells the list control how much the list was scrolled vertically

		public void adjustmentValueChanged(AdjustmentEvent ev) {

			// The bar value is the pixel offset of the list top, and update uses it directly.
			listCtrl.scrollY = ev.getValue();
			listCtrl.repaint();
		}
	}

	class HBarListener implements AdjustmentListener {
		// tells the list control how much the list was scrolled horizontally

	// synchronises the header with the list body

		public void adjustmentValueChanged(AdjustmentEvent ev) {

			// The horizontal offset is shared by the body and the header, so both repaint to stay
			// aligned.
			listCtrl.scrollX = ev.getValue();
			listCtrl.repaint();
			listCtrl.header.repaint();
		}
	}


	// Loads the list described by the file at the given url.
	public void load(URL url) throws Exception{
	
		Document listDescription = null;
		BufferedReader inFile = null;
		try {
			// Clearing first means a failed read leaves an uninitialized list rather than a mix of
			// old and new rows.
			listCtrl.reset();
			inFile = new BufferedReader(
				new InputStreamReader(url.openStream()));
			listDescription = (new Parser(inFile)).parse();
			listCtrl.load(listDescription);
			listCtrl.repaint();
			listCtrl.header.repaint();
		} catch(LexerException ex) {
			System.err.println(ex.getMessage());
		} catch(ParserException ex) {
			System.err.println(ex.getMessage());
		} catch (IOException ex) {
			System.err.println("IOException: " + ex.getMessage());
		} finally {
			if (inFile != null) inFile.close();
		}
	}

}
