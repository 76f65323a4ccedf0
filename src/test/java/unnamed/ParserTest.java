/*
 * Checks the Parser on small in-memory documents: parse reads from a BufferedReader, getRoot gives
 * the root Element whose attributes and children are inspected, and malformed input must throw
 * ParserException or LexerException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class ParserTest {

    /**
     * Wrapping the text in a StringReader lets each test parse without files.
     */
    static Element parse(String text) throws Exception {
        return new Parser(new BufferedReader(new StringReader(text))).parse().getRoot();
    }

    @Test
    public void parsesElementsAttributesAndSelfClosingTags() throws Exception {
        // The self-closing row and the open-and-close row both give elements with no children.
        Element root = parse("<list a=\"1\">\n  <row name=\"x y\" size=\"12\"/>\n  <row name=\"z\"></row>\n</list>");
        assertEquals("1", root.getAttribute("a"));
        assertEquals(2, root.getChildren().size());
        Element row = root.getChild("row");
        assertEquals("x y", row.getAttribute("name"));
        assertEquals(12, row.getIntAttribute("size"));
        assertEquals(2, row.getAttributes().size());
        assertTrue(row.getChildren().isEmpty());
        assertEquals("z", ((Element) root.getChildren().elementAt(1)).getAttribute("name"));
    }

    @Test
    public void refusesABrokenDescription() throws Exception {
        // The message names the closing tag that does not match and a line number.
        assertEquals("Wrong name 'lost', line: 1",
            assertThrows(ParserException.class, () -> parse("<list>\n</lost>")).getMessage());
        // An attribute with no value fails in the parser, while a stray "?" in content fails
        // earlier, in the lexer.
        assertThrows(ParserException.class, () -> parse("<list a></list>"));
        assertThrows(LexerException.class, () -> parse("<list>?</list>"));
        Element root = parse("<list/>");
        // Looking up a child or attribute that is absent throws ParserException.
        assertThrows(ParserException.class, () -> root.getChild("row"));
        assertThrows(ParserException.class, () -> root.getAttribute("name"));
    }
}
