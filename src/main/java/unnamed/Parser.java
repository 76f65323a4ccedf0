package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Recursive-descent parser that keeps one token of lookahead.
 */
public class Parser {

    /**
     * Parses exactly one root element. Tokens after its end are never read.
     */
    public Document parse() throws ParserException, LexerException, IOException{
        return new Document(parseElement());
    }



    private Element parseElement() throws ParserException, LexerException, IOException{
        //expect opening tag
        expect(Lexer.TOKEN_LT);

        // The name is captured before expect, because expect advances currentText.
        final String elementName = currentText;

        //expect name
        expect(Lexer.TOKEN_NAME);

        final Element element = new Element(elementName);

        //expect attribute = value
        while((currentType != Lexer.TOKEN_GT) && (currentType != Lexer.TOKEN_FSLASH)){
            final String attrib = currentText;
            expect(Lexer.TOKEN_NAME);
            expect(Lexer.TOKEN_EQ);

            final String value = currentText;
            expect(Lexer.TOKEN_STRING);

            //all attributes successfully parsed
            element.addAttribute(new Attribute(attrib, value));
        }

        //closing tag '/>'
        if(currentType == Lexer.TOKEN_FSLASH){
            // A self-closing tag yields an element with attributes only.
            expect(Lexer.TOKEN_FSLASH);
            expect(Lexer.TOKEN_GT);

            //entire tree found here
            return element;
        }

        //expect ">" and add the parsed tree to the element
        expect(Lexer.TOKEN_GT);

        // Child elements are parsed until the lookahead after '<' is '/', meaning a closing tag.
        // Text content between tags is not supported. Hitting end of input here fails inside
        // expect.
        while(lookaheadType != Lexer.TOKEN_FSLASH)
            element.addChild(parseElement());


        //ending tag
        //expect '<' '/' name '>'
        expect(Lexer.TOKEN_LT);
        expect(Lexer.TOKEN_FSLASH);
        // The closing name must match the opening name exactly.
        expectName(Lexer.TOKEN_NAME, elementName);
        expect(Lexer.TOKEN_GT);

        return element;
    }




    /**
     * currentText is read before the next token overwrites the lexer's text.
     */
    private void advance() throws IOException, LexerException{
        currentType = lookaheadType;
        currentText = lexer.getToken();
        lookaheadType = lexer.nextToken();
        lookaheadText = lexer.getToken();
    }


    //expect a symbol and read the next one
    private void expect(short token) throws ParserException, LexerException, IOException{
        //match failed
        if(token != currentType){
            // The line reported may be past the failing token, because the lookahead has already
            // been read.
            throw new ParserException("Syntax error, line: " + lexer.getLineNumber());
        }else{
            //advance to the next token
            advance();
        }
    }


    //expect a keyword by name, again read the next one if it matches
    private void expectName(short token, String name) throws ParserException, LexerException, IOException{
        //match failed
        if(token != currentType){
            throw new ParserException("Syntax error, line: " + lexer.getLineNumber());
        }else if(! name.equals(currentText)){
            throw new ParserException("Wrong name '" + currentText + "', line: " + lexer.getLineNumber());
        }else{
            //advance to the next token
            advance();
        }
    }


    /**
     * Loads the current token and the lookahead so parse can start immediately.
     */
    public Parser(BufferedReader reader) throws LexerException, IOException{

        lexer = new Lexer(reader);

        currentType = lexer.nextToken();
        currentText = lexer.getToken();
        lookaheadType = lexer.nextToken();
    }

    short currentType = -1;
    short lookaheadType = -1;
    String currentText = "";
    String lookaheadText = "";

    Lexer lexer = null;

}
