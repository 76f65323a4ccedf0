package demo.carpathia.alist2;

import java.util.Vector;

/**
 * flags holds n null slots; values starts empty.
 */
public class Item {

    public Item(int n) {
        flags = new Vector();
        values = new Vector();
        flags.setSize(n);
    }


    Vector values = null;
    Vector flags = null;
}
