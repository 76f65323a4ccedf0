package demo.carpathia.alist2;

import java.util.Vector;

/**
 * values holds n null slots, one per column; links starts empty.
 */
public class Item {

    public Item(int n) {
        values = new Vector();
        links = new Vector();
        values.setSize(n);
    }


    Vector links = null;
    Vector values = null;
}
