/*
 * Draws a one-row table header on a canvas and turns mouse input on it into column sorting and
 * column resizing for the owning list control. Column edges are kept as columnCount+1 x-positions
 * in boundaries; painting, hit testing and the preferred width all read them. listCtrl.scrollX
 * shifts both mouse x and the drawn image, so the header scrolls with the list. A press near an
 * edge starts a drag that mouseDragged and mouseReleased apply by moving that edge and every later
 * one; a press elsewhere selects the column, and the release asks the list to sort. reset must run
 * before setColumnCount, which sizes the vectors, and update draws only a placeholder while
 * initialized is false.
 */
package demo.carpathia.alist2;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class HeaderCtrl extends Canvas
                        implements MouseListener,
                                   MouseMotionListener
{

    //
    // mouse listener implementation
    public void mouseClicked(MouseEvent ev) {
    }


    public void mouseEntered(MouseEvent ev) {
    }


    public void mouseExited(MouseEvent ev) {
    }


    public void mousePressed(MouseEvent ev) {
        // Mouse x is converted to header coordinates by adding the scroll offset, because the
        // buffer is drawn shifted left by scrollX.
        int x = ev.getX() + listCtrl.scrollX;
        final int tolerance = 4;

        for(int i=0; i<columnCount; i++) {

            // Columns are scanned left to right, and the first one whose right edge plus tolerance
            // lies beyond x wins; with edges 0,100,200 and x=103, column 0 matches, and since 103
            // > 96 it is a resize of edge 1 rather than a click. An x past every edge matches
            // nothing.
            if (x < (getBoundary(i+1) + tolerance)) {

                if (x > (getBoundary(i+1) - tolerance)) {

                    //initialize drag resizing
                    dragStartX = x;
                    // resizeColumn is a boundary index, the right edge of column i, not a column
                    // index.
                    resizeColumn = i+1;
                    dragging = true;
                } else {
                    clicked = true;
                    // Pressing the column that is already selected flips the direction; any other
                    // column starts ascending.
                    ascending = (selectedColumn == i)? !ascending : true;
                    selectedColumn = i;
                    // Repainting now lets update draw the pressed look while clicked is set.
                    repaint();
                }

                break;
            }
        }
    }



    public void mouseReleased(MouseEvent ev) {
        if (dragging == true){

            int x = ev.getX() + listCtrl.scrollX;

            //ensure boundaries are sane
            int newX = Math.max(getBoundary(resizeColumn - 1) + 4, x);

            // Every later edge shifts by the same amount, so the widths of the columns to the
            // right are kept.
            int xDiff = newX - getBoundary(resizeColumn);
            setBoundary(resizeColumn, newX);

            for(int i=resizeColumn + 1; i<=columnCount; i++) {
                setBoundary(i, getBoundary(i) + xDiff);
            }

            // Invalidating and then validating the parent lets the container lay out again for the
            // new preferred width.
            getParent().invalidate();
            getParent().validate();
            dragging = false;
        }

        if (clicked == true){
            //release click
            clicked = false;
            // Sorting runs on release, not on press, with the column and direction chosen in
            // mousePressed.
            listCtrl.sortByColumn(selectedColumn, ascending);
        }

        repaint();
        listCtrl.repaint();
    }


    /**
     * Applies the same edge move as mouseReleased on every drag event, so the header and the list
     * follow the pointer live.
     */
    public void mouseDragged(MouseEvent ev) {

        if (dragging == true) {
            int x = ev.getX() + listCtrl.scrollX;

            //ensure the boundary is sane
            int newX = Math.max(getBoundary(resizeColumn - 1) + 4, x);

            int xDiff = newX - getBoundary(resizeColumn);
            setBoundary(resizeColumn, newX);

            for(int i=resizeColumn + 1; i<=columnCount; i++) {
                setBoundary(i, getBoundary(i) + xDiff);
            }

            //keep the scroll position within the new header width
            int maxScrollX = getPreferredSize().width - getSize().width;
            // maxScrollX is the header width minus the visible width; if the header shrank,
            // scrollX is pulled back to it, and to 0 when the header is narrower than the view.
            if (listCtrl.scrollX > maxScrollX) {
                listCtrl.scrollX = Math.max(maxScrollX, 0);
            }

            repaint();
            listCtrl.repaint();
        }
    }


    public void mouseMoved(MouseEvent ev) {

        int x = ev.getX() + listCtrl.scrollX;
        final int tolerance = 4;

        // The default cursor is set after each column whose edge is not near x, and the resize
        // cursor replaces it and stops the loop on a match, so the final cursor shows whether any
        // edge is within 4 px.
        for(int i=0; i<columnCount; i++) {
            if (x > (getBoundary(i+1) - tolerance) &&
                x < (getBoundary(i+1) + tolerance)) {
                setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
                break;
            }
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }




    /**
     * Fills the cell with the control colour, writes the title at a fixed baseline of 13 whatever
     * y is, then bevels it with light lines on top and left and a dark outer plus a medium inner
     * line on bottom and right.
     */
    private void drawCell(Graphics g, int x, int y, int w, int h, String txt){

        final int textMargin = 4;

        g.setColor(SystemColor.control);
        g.fillRect(x, y, w, h);
        g.setColor(SystemColor.controlText);
        g.drawString(txt, x + textMargin, 13);

        // turn it into a 3d raised position
        // upper and left side   (lighter)
        g.setColor(SystemColor.control.brighter());
        g.drawLine(x + 1, y + 1,           x + w - 1, y + 1);
        g.drawLine(x + 1, y + 1,           x + 1, y + h - 1);

        // lower and right side outer line ( darker );
        g.setColor(SystemColor.control.darker().darker());
        g.drawLine(x + 1, y+h - 1,         x + w - 1, y + h - 1);
        g.drawLine(x+w - 1, y + 1,         x + w - 1, y + h - 1);

        // lower and right side inner line
        g.setColor(SystemColor.control.darker());
        g.drawLine(x + 2, y + h - 2,       x + w - 2, y + h - 2);
        g.drawLine(x + w - 2, y + 2,       x + w - 2, y + h - 2);
    }



    /**
     * Draws the inverse bevel over an already drawn cell, dark on top and left and light on bottom
     * and right, so it looks pushed in; it does not refill the cell or redraw its text.
     */
    private void drawPressedCell(Graphics g, int x, int y, int w, int h){

        //cell being pressed, draw it to be depressed
        g.setColor(SystemColor.control.darker());
        g.drawLine(x + 1, y + 1,           x + w - 1, y + 1);
        g.drawLine(x + 1, y + 1,           x + 1, y + h - 1);

        g.setColor(SystemColor.control.darker().darker());
        g.drawLine(x + 2, y + 2,           x + w - 2, y + 2);
        g.drawLine(x + 2, y + 2,           x + 2, y + h - 2);

        g.setColor(SystemColor.control);
        g.drawLine(x + 1, y + h - 1,       x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y + 1,       x + w - 1, y + h - 1);

        g.setColor(SystemColor.control.brighter());
        g.drawLine(x + 2, y + h - 2,       x + w - 2, y + h - 2);
        g.drawLine(x + w - 2, y + 2,       x + w - 2, y + h - 2);
    }



    /**
     * x and xs are the column's left and right edges; the 6 px wide arrow starts 12 px left of xs
     * and spans y 6 to 12, with its apex up when ascending and down otherwise.
     */
    private void drawSortArrow(Graphics g, int x, int xs){
        final int y = 9;
        int arrX = xs - 12;

        // The caller's clip is saved so it can be restored after clipping to this column's 18 px
        // high area.
        Rectangle clipBounds = g.getClipBounds();

        //draw the arrow over the rectangle drawn for the column
        //the arrow will not spill outside of its column's boundaries
        g.setClip(x, 0, xs - x,18);

        if (ascending == true) {
            g.setColor(SystemColor.control.brighter());
            g.drawLine(arrX, y + 3,        arrX + 6, y + 3);
            g.drawLine(arrX + 6, y + 3,    arrX + 3, y - 3);
            g.setColor(SystemColor.control.darker().darker());
            g.drawLine(arrX, y + 3,        arrX + 3, y - 3);
        } else {
            g.setColor(SystemColor.control.brighter());
            g.drawLine(arrX+6, y - 3,      arrX + 3, y + 3);
            g.setColor(SystemColor.control.darker());
            g.drawLine(arrX, y -3,         arrX + 6, y -3);
            g.setColor(SystemColor.control.darker().darker());
            g.drawLine(arrX, y-3,          arrX + 3, y + 3);
        }

        //restore previous clip
        g.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
    }



    /**
     * Paints through an off-screen image, then copies it onto the screen shifted by scrollX;
     * listCtrl is locked for the whole paint.
     */
    public void update(Graphics g){
        Graphics bufferGraphics = null;
        Image buffer = null;

        //lock the lists that provide data to this control
        listCtrl.lock();

        if(initialized == true){
            Dimension size = getPreferredSize();

            //size the buffer to suit the preferred size or the
            //actual size of the control, whichever is wider
            Dimension actualSize = getSize();
            // The buffer width is the larger of the header width plus extraWidth and the visible
            // width; with edges ending at 300, extraWidth 0 and a canvas 500 px wide it is 500,
            // and the filler cell covers 300 to 500.
            size.width = size.width + extraWidth > actualSize.width?
                                     size.width + extraWidth : actualSize.width;

            size.height = size.height > actualSize.height?
                          size.height : actualSize.height;

            if(size.width != bufferSize.width ||
               size.height != bufferSize.height ||
               bufferGraphics == null){
                bufferSize = size;
                buffer = createImage(size.width, size.height);
                bufferGraphics = buffer.getGraphics();
            }

            // The clip is opened to the whole buffer before any cell is drawn.
            bufferGraphics.setClip(0, 0, size.width, size.height);

            for(int i=0; i<columnCount; i++){
                int x = getBoundary(i);
                drawCell(bufferGraphics, x, 0, getBoundary(i+1) - x, 18,
                        (String)titles.elementAt(i));
            }

            //draw an empty cell until the end of the buffer
            int x = getBoundary(columnCount);
            // A filler cell with an empty title runs from the last edge to the end of the buffer,
            // so the area right of the last column still looks like header.
            drawCell(bufferGraphics, x, 0, size.width - x, 18, "");

            if(selectedColumn != -1){

                //before selected item or sort indicator, because the header is currently
                //being pressed, draw it depressed
                if(clicked == true){
                    // The pressed look is drawn after all cells so it overlays the selected cell's
                    // bevel, and the arrow is drawn last, on top of both.
                    drawPressedCell(bufferGraphics, getBoundary(selectedColumn),
                                    0, getBoundary(selectedColumn+1) - getBoundary(selectedColumn),
                                    18);
                }

                drawSortArrow(bufferGraphics, getBoundary(selectedColumn),
                              getBoundary(selectedColumn+1));
            }

            // The negative scrollX offset moves the header left in step with the list below it.
            g.drawImage(buffer, -listCtrl.scrollX, 0, this);
            bufferGraphics.dispose();
        }else{
            g.drawString("initializing ... ", 13, 13);
        }

        //unlock the lists that provide data to this control
        listCtrl.unlock();
    }



    /**
     * paint delegates to update, so both paint paths draw the same buffered image.
     */
    public void paint(Graphics g) {
        update(g);
    }


    /**
     * Index 0 is the left edge of the first column and index columnCount the right edge of the
     * last; slots added by setColumnCount hold null until setBoundary fills them.
     */
    public int getBoundary(int col) {
        return ((Integer)boundaries.elementAt(col)).intValue();
    }


    public void setBoundary(int col, int val) {
        boundaries.setElementAt(new Integer(val), col);
    }


    /**
     * The preferred width is the last edge, and the height is the fixed 18 px used for every cell.
     */
    public Dimension getPreferredSize() {
        return new Dimension(getBoundary(columnCount), 18);
    }


    public Dimension getMinimumSize() {
        return new Dimension(18, 18);
    }


    /**
     * Leaves no columns and empty vectors, so setColumnCount must follow before any edge is read
     * or written.
     */
    public void reset(){
        columnCount = -1;
        titles = new Vector();
        boundaries = new Vector();

        initialized = false;

        //used to force update
        bufferSize = new Dimension(0, 0);

        extraWidth = 0;

        dragStartX = 0;
        resizeColumn = -1;

        dragging = false;

        //used during sorting
        selectedColumn = -1;
        clicked = false;
        ascending = true;
    }


    /**
     * n columns need n+1 edges; 3 columns give boundary indices 0 to 3.
     */
    public void setColumnCount(int n){
        columnCount = n;
        //size the titles array to match this size
        titles.setSize(n);

        //set the boundaries array to match this size + 1 for the last column
        boundaries.setSize(n+1);
    }



    /**
     * The control registers itself as its own mouse and motion listener.
     */
    public HeaderCtrl(AListCtrl listCtrl){
        //set the reference to the aList, which holds data to be displayed
        this.listCtrl = listCtrl;
        addMouseListener(this);
        addMouseMotionListener(this);

        //initialize
        reset();
    }


    /**
     * -1 means the column count has not been set.
     */
    int columnCount = -1;
    boolean initialized = false;

    Vector titles = null;
    Vector boundaries = null;
    int dragStartX = 0;
    /**
     * Boundary index being dragged, -1 when no drag is active.
     */
    int resizeColumn = -1;
    boolean dragging = false;
    /**
     * -1 means no column is selected, so no sort arrow is drawn.
     */
    int selectedColumn = -1;
    boolean ascending = true;
    /**
     * True between a press on a title and the following release.
     */
    boolean clicked = false;
    Dimension bufferSize = new Dimension(0, 0);
    /**
     * Width added to the header width when sizing the buffer.
     */
    int extraWidth = 0;

    //aList contains the data stored in the encapsulating table
    AListCtrl listCtrl = null;
}
