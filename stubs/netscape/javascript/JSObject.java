/*
 * Stand-in for the browser's LiveConnect bridge, which only a browser's Java plug-in provides.
 * It holds the members that AListCtrl calls; eval prints the script on standard output, so a
 * run shows what the page would have run.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }


    public Object eval(String script) {
        System.out.println(script);
        return null;
    }
}
