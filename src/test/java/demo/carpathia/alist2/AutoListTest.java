/*
 * Drives the AutoList applet end to end under JUnit: each test hosts it through a dynamic proxy,
 * puts it in a Frame, then sends mouse, scroll and resize events and checks the list control's
 * fields, painted pixels and captured output. Standard output and error go into one buffer before
 * every test and are restored afterwards, so parser messages, showDocument lines and evaluated
 * scripts can all be asserted from the same text. Each helper runs its step through
 * EventQueue.invokeAndWait, so that step has finished before the next assertion reads state. Every
 * Frame that start opens is remembered and disposed in the teardown.
 */
package demo.carpathia.alist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays the host: an AppletStub and AppletContext of its own, the applet in a Frame (run under
 * Xvfb). showDocument prints what it was given, so links and page scripts land in one output.
 */
public class AutoListTest {

    /**
     * The working directory is taken as the repository root, so the one-argument start resolves
     * example/list.xml against it.
     */
    final File repo = new File(System.getProperty("user.dir"));
    final List<Frame> frames = new ArrayList<>();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The original streams are kept so close can put them back; otherwise later tests would keep
     * writing into this test's buffer.
     */
    final PrintStream stdout = System.out, stderr = System.err;

    @Before
    public void capture() {
        // Autoflush is on, so each println reaches the buffer at once and an assertion that reads
        // out sees it without a flush.
        System.setOut(new PrintStream(out, true));
        // Errors share the buffer with standard output, so an IO or parser message and a printed
        // link can be checked in one string and in the order they occurred.
        System.setErr(new PrintStream(out, true));
    }

    @After
    public void close() {
        System.setOut(stdout);
        System.setErr(stderr);
        for (Frame f : frames) f.dispose();
    }

    /**
     * With show false the applet is never sized or shown; the tests for broken descriptions and
     * for threads use this because they need only init and direct calls.
     */
    AutoList start(File codeBase, String file, boolean show) throws Exception {
        URL base = codeBase.toURI().toURL();
        // One handler serves both interfaces: getAppletContext returns the proxy itself, so the
        // applet's context calls come back here too. Only the listDescriptionFile parameter has a
        // value. A proxy method with a primitive return type needs its own case, because returning
        // null for it throws NullPointerException, which is why isActive answers true.
        InvocationHandler host = (proxy, m, a) -> {
            switch (m.getName()) {
                case "getCodeBase": case "getDocumentBase": return base;
                case "getParameter": return "listDescriptionFile".equals(a[0]) ? file : null;
                case "getAppletContext": return proxy;
                // Prints the URL and the target frame name separated by a space, so a relative
                // link to docs/sales.html with target _self appears as the resolved URL followed
                // by " _self".
                case "showDocument": System.out.println(a[0] + " " + a[1]); return null;
                case "isActive": return true;
                default: return null;
            }
        };
        AutoList applet = new AutoList();
        // The stub is set before init, because Applet.getParameter and getCodeBase delegate to it.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AppletStub.class, AppletContext.class}, host));
        Frame frame = new Frame();
        frames.add(frame);
        // The applet is added before init so it already has a parent; resize later casts getParent
        // to Frame.
        frame.add(applet);
        applet.init();
        if (show) {
            resize(applet, 400, 200);
            frame.setVisible(true);
            // An empty task passed to invokeAndWait returns only after the events queued ahead of
            // it, such as those from showing the window, have run.
            EventQueue.invokeAndWait(() -> {});
        }
        return applet;
    }

    AutoList start(String file) throws Exception {
        return start(repo, file, true);
    }

    static void resize(AutoList applet, int w, int h) throws Exception {
        applet.setPreferredSize(new Dimension(w, h));
        // Packing on the event thread lays the applet out at the new preferred size before this
        // returns, so bar visibility can be asserted right after.
        EventQueue.invokeAndWait(() -> ((Frame) applet.getParent()).pack());
    }

    static void mouse(Component c, int id, int x, int y) throws Exception {
        // The event has modifiers and timestamp 0, a click count of 1 and no popup trigger, and is
        // dispatched synchronously to the component.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false)));
    }

    /**
     * Sends press, release and click in the order a real click produces, so a listener on any of
     * the three sees it.
     */
    static void click(Component c, int x, int y) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
    }

    /**
     * Presses at from, drags through the midpoint and releases at to, all at y 9 inside the
     * header; drag(header, 127, 250) passes through x 188.
     */
    static void drag(HeaderCtrl header, int from, int to) throws Exception {
        mouse(header, MouseEvent.MOUSE_PRESSED, from, 9);
        mouse(header, MouseEvent.MOUSE_DRAGGED, (from + to) / 2, 9);
        mouse(header, MouseEvent.MOUSE_RELEASED, to, 9);
    }

    /**
     * Setting a Scrollbar's value from code does not notify its AdjustmentListeners, so an event
     * of type TRACK is dispatched by hand to reach the list's listener.
     */
    static void scroll(Scrollbar bar, int value) throws Exception {
        EventQueue.invokeAndWait(() -> {
            bar.setValue(value);
            bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                AdjustmentEvent.TRACK, value));
        });
    }

    /**
     * update draws into a 1×1 throwaway image here; the pixels that tests check are read from the
     * control's own offscreen image instead.
     */
    static Graphics screen() {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    }

    static void paint(AListCtrl ctrl) throws Exception {
        EventQueue.invokeAndWait(() -> ctrl.update(screen()));
    }

    // Read on the event thread, so a repaint that the window system asks for can't clear the rows midway.
    static int pixel(AListCtrl ctrl, int x, int y) throws Exception {
        int[] rgb = new int[1];
        // getRGB returns ARGB with alpha 255 for this image type, which matches Color.getRGB for
        // an opaque colour.
        EventQueue.invokeAndWait(() -> rgb[0] = ((BufferedImage) ctrl.offscreenImage).getRGB(x, y));
        return rgb[0];
    }

    static void write(File dir, String name, String text) throws Exception {
        // getBytes uses the platform charset; every text written here is ASCII.
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    static String column(AListCtrl ctrl, int col) {
        StringBuilder s = new StringBuilder();
        // Appends each item's value in the given column followed by a comma, so three items give
        // "a,b,c,".
        for (Object item : ctrl.items) s.append(((Item) item).values.elementAt(col)).append(',');
        return s.toString();
    }

    @Test
    public void showsTheListFromItsDescription() throws Exception {
        AListCtrl ctrl = start("example/list.xml").list.listCtrl;
        assertEquals("[Report, Pages, Year, Author]", ctrl.header.titles.toString());
        assertEquals("12,9,100,4,25,310,48,2,64,17,9,", column(ctrl, 1));
        // Boundaries are the columns' cumulative left edges: 0, 130, 200, 260, 370 means widths
        // 130, 70, 60 and 110.
        assertEquals("[0, 130, 200, 260, 370]", ctrl.header.boundaries.toString());
        assertEquals(new Font("SansSerif", Font.BOLD, 12), ctrl.header.getFont());
        assertEquals(new Color(255, 255, 240), ctrl.getBackground());
        assertEquals(new Color(200, 200, 200), ctrl.gridColor);
        assertTrue(ctrl.useGrid);

        List<String> drawn = new ArrayList<>();
        paint(ctrl);
        // The field is wrapped only after a first paint, and the second paint's drawString calls
        // are recorded instead of drawn.
        ctrl.offscreenGraphics = new DebugGraphics(ctrl.offscreenGraphics) {
            public void drawString(String s, int x, int y) {
                drawn.add(s);
            }
        };
        paint(ctrl);
        assertTrue(drawn.contains("Budget"));
        // The first string drawn is expected to be a cell cut to fit its column, ending in "..."
        // and shorter than 30 characters.
        String cut = drawn.get(0);
        assertTrue(cut, cut.startsWith("Quarterly") && cut.endsWith("...") && cut.length() < 30);
        // the registration notice shares the panel under the list with the horizontal bar
        assertTrue(((Container) ctrl.getParent().getComponent(3)).getComponent(1).isShowing());
    }

    @Test
    public void reportsABrokenDescriptionAndStaysResponsive() throws Exception {
        File dir = Files.createTempDirectory("alist").toFile();
        // lexer.xml has bare content, nodata.xml has no listData element, and short.xml has a
        // second row without B; missing.xml is never written, so reading it fails with an
        // IOException.
        write(dir, "lexer.xml", "<list> 7 </list>");
        write(dir, "nodata.xml", "<list><config><colSize col1=\"50\"/></config></list>");
        write(dir, "short.xml", "<list><listData><row A=\"1\" B=\"2\"/><row A=\"3\"/></listData></list>");
        start(dir, "lexer.xml", false);
        start(dir, "missing.xml", false);
        AListCtrl ctrl = start(dir, "nodata.xml", false).list.listCtrl;
        String text = out.toString();
        assertTrue(text, text.contains("Unexpected symbol: 7"));
        assertTrue(text, text.contains("IOException: "));
        assertTrue(text, text.contains("Element: listData, not found."));
        assertFalse(ctrl.initialized);

        // A row with fewer values than columns fails to draw; the paints after it must not wait.
        AutoList shortRow = start(dir, "short.xml", false);
        resize(shortRow, 400, 200);
        // The short-row control is painted twice, because the second paint is the one that would
        // block if the failed first paint left the list held. Each paint runs on a daemon thread
        // joined for up to 5 s, so a hang fails the test instead of keeping the JVM alive.
        for (AListCtrl c : new AListCtrl[] {ctrl, shortRow.list.listCtrl, shortRow.list.listCtrl}) {
            Thread paint = new Thread(() -> c.update(screen()));
            paint.setDaemon(true);
            paint.start();
            paint.join(5000);
            assertFalse("a paint waits for ever", paint.isAlive());
        }
    }

    @Test
    public void scrollBarsMoveTheListAndAResizeStaysWithinTheRows() throws Exception {
        AutoList applet = start("example/list.xml");
        AList list = applet.list;
        assertTrue(list.vScrollBar.isVisible());
        assertFalse(list.hScrollBar.isVisible());
        AListCtrl ctrl = list.listCtrl;
        // Scrolling by rowHeight − 1 leaves one pixel of the top row; x 130 is the first column
        // boundary, so the grid colour there near the bottom shows that a further row was drawn
        // into the freed strip.
        scroll(list.vScrollBar, ctrl.rowHeight - 1);
        paint(ctrl);
        // the row below the last whole one fills the strip that the partly scrolled top row frees
        assertEquals(new Color(200, 200, 200).getRGB(), pixel(ctrl, 130, ctrl.bufferSize.height - 2));

        // A Scrollbar's largest reachable value is its maximum minus its visible amount.
        int last = list.vScrollBar.getMaximum() - list.vScrollBar.getVisibleAmount();
        scroll(list.vScrollBar, last);
        paint(ctrl);
        // With 11 rows of height h and a control of height H, the bottom scroll position is 11h −
        // H.
        assertEquals(11 * ctrl.rowHeight - ctrl.getSize().height, ctrl.scrollY);

        // At 300 pixels wide the 370-pixel column total no longer fits, so the horizontal bar
        // appears.
        resize(applet, 300, 200);
        assertTrue(list.hScrollBar.isVisible());
        scroll(list.hScrollBar, 50);
        assertEquals(50, list.listCtrl.scrollX);

        // Everything fits at 400×400, so both bars hide and both offsets return to 0.
        resize(applet, 400, 400);
        assertFalse(list.vScrollBar.isVisible() || list.hScrollBar.isVisible());
        assertEquals(0, list.listCtrl.scrollY);
        assertEquals(0, list.listCtrl.scrollX);
    }

    @Test
    public void highlightsTheRowUnderThePointer() throws Exception {
        AListCtrl ctrl = start("example/list.xml").list.listCtrl;
        // y lies one pixel inside the third row; the pointer is moved to y + 4, still within that
        // row.
        int y = 2 * ctrl.rowHeight + 1;
        mouse(ctrl, MouseEvent.MOUSE_MOVED, 300, y + 4);
        paint(ctrl);
        // Checking x 1 and x 365, just short of the last boundary at 370, shows the highlight
        // spans the whole row.
        assertEquals(new Color(50, 50, 130).getRGB(), pixel(ctrl, 1, y));
        assertEquals(new Color(50, 50, 130).getRGB(), pixel(ctrl, 365, y));

        mouse(ctrl, MouseEvent.MOUSE_EXITED, 300, y + 4);
        paint(ctrl);
        assertEquals(new Color(255, 255, 240).getRGB(), pixel(ctrl, 365, y));
    }

    @Test
    public void sortsByAColumnUpThenDownKeepingEqualKeysInOrder() throws Exception {
        AListCtrl ctrl = start("example/list.xml").list.listCtrl;
        // x 150 falls between 130 and 200, the second column; the expected order is numeric, since
        // a text sort would put 100 before 12.
        click(ctrl.header, 150, 9);
        assertEquals("2,4,9,9,12,17,25,48,64,100,310,", column(ctrl, 1));
        // The two rows with 9 keep their original order both ascending (Budget third) and
        // descending (Budget eighth), so equal keys are not reversed.
        assertEquals("Budget", ((Item) ctrl.items.elementAt(2)).values.elementAt(0));
        assertTrue(ctrl.header.ascending);

        click(ctrl.header, 150, 9);
        assertEquals("310,100,64,48,25,17,12,9,9,4,2,", column(ctrl, 1));
        assertEquals("Budget", ((Item) ctrl.items.elementAt(7)).values.elementAt(0));
        assertFalse(ctrl.header.ascending);

        // x 300 is in the fourth column (260 to 370); a new column starts ascending again.
        click(ctrl.header, 300, 9);
        assertEquals("Ann Lee,Bob Stone,Cy Hart,Dee Marsh,Ed Fox,Fay Wu,Gus Park,Hal Ross,Ida Bell,Jo King,Kim Ray,",
            column(ctrl, 3));
        assertTrue(ctrl.header.ascending);
    }

    @Test
    public void resizesAColumnKeepingTheLaterWidths() throws Exception {
        AList list = start("example/list.xml").list;
        HeaderCtrl header = list.listCtrl.header;
        // Pressing at 127, just left of the boundary at 130, grabs it; the first column becomes
        // 250 wide and the later widths 70, 60 and 110 are kept, giving a 490 total that exceeds
        // the 400-pixel view.
        drag(header, 127, 250);
        assertEquals("[0, 250, 320, 380, 490]", header.boundaries.toString());
        assertTrue(list.hScrollBar.isVisible());
        assertEquals(490, list.hScrollBar.getMaximum());

        // Dragging to x 1 leaves the first column 4 pixels wide, and the later widths stay the
        // same.
        drag(header, 250, 1);
        assertEquals("[0, 4, 74, 134, 244]", header.boundaries.toString());
        assertFalse(list.hScrollBar.isVisible());

        // x 8 lies in the second column (4 to 74), so the click selects column 1 without moving
        // any boundary.
        click(header, 8, 9);
        assertEquals("[0, 4, 74, 134, 244]", header.boundaries.toString());
        assertEquals(1, header.selectedColumn);
    }

    @Test
    public void followsTheLinksOfAClickedRow() throws Exception {
        AListCtrl ctrl = start("example/list.xml").list.listCtrl;
        // The move puts the pointer over the row before the click, so each click acts on that row.
        for (int row = 0; row < 5; row++) {
            mouse(ctrl, MouseEvent.MOUSE_MOVED, 10, row * ctrl.rowHeight + 5);
            mouse(ctrl, MouseEvent.MOUSE_CLICKED, 10, row * ctrl.rowHeight + 5);
        }
        String base = repo.toURI().toString();
        String n = System.lineSeparator();
        // Relative links resolve against the code base and print with their target, absolute ones
        // keep their own URL, and script entries appear as a bare script line.
        assertEquals(base + "docs/sales.html _self" + n
            + "http://example.org/budget.html _blank" + n
            + "javascript:alert('Staff list')" + n
            + base + "docs/travel.html _self" + n
            + "javascript:alert('Travel rules')" + n, out.toString());
    }

    @Test
    public void newListReplacesTheRowsAndLaysOutTheBars() throws Exception {
        File dir = Files.createTempDirectory("alist").toFile();
        String rows = "";
        for (int i = 0; i < 30; i++) {
            rows += "<row Name=\"item " + i + "\" Size=\"" + i + "\"/>";
            // three.xml is written after the third row, so its rows are the first three of
            // thirty.xml.
            if (i == 2) write(dir, "three.xml", "<list><listData>" + rows + "</listData></list>");
        }
        write(dir, "thirty.xml", "<list><listData>" + rows + "</listData></list>");
        AutoList applet = start(dir, "three.xml", true);
        assertFalse(applet.list.vScrollBar.isVisible());

        applet.newList("thirty.xml");
        // Flushing the event queue lets the layout that newList triggers finish before the bars
        // are checked.
        EventQueue.invokeAndWait(() -> {});
        assertEquals(30, applet.list.listCtrl.items.size());
        assertTrue(applet.list.vScrollBar.isVisible());
        // The vertical bar's maximum is the full content height: 30 rows times rowHeight.
        assertEquals(30 * applet.list.listCtrl.rowHeight, applet.list.vScrollBar.getMaximum());
    }

    @Test
    public void newListWaitsOnlyWhileAPaintHoldsTheList() throws Exception {
        AutoList applet = start(repo, "example/list.xml", false);
        // The page script's call arrives on its own thread while a paint holds the list.
        applet.list.listCtrl.lock();
        Thread script = new Thread(() -> applet.newList("example/list.xml"));
        script.setDaemon(true);
        script.start();
        Thread.sleep(500);
        applet.list.listCtrl.unlock();
        script.join(5000);
        assertFalse("newList waits for ever after the paint ended", script.isAlive());
    }
}
