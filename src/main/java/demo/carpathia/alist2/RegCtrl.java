/*
 * Displays one line of text at a fixed spot; the text is built once in the constructor by shifting
 * each character of a literal by an offset that depends on its index.
 */
package demo.carpathia.alist2;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

public class RegCtrl extends Canvas {

    public RegCtrl() {
        String s = "Obegrser!bv<#z{{3hgxwh|prj8|z";

        for(int i=0; i<s.length(); i++) {
            text.append((char)(s.charAt(i) - (i / 2) + 3));
        }
    }


    public Dimension getPreferredSize() {
         return new Dimension(200, 16);
    }


    public void paint(Graphics g) {
        g.drawString(text.toString(), 10, 10);
    }


    StringBuffer text = new StringBuffer();
}
