/*
 * Splits characters from a BufferedReader into XML-like tokens: the punctuation < > = /, names,
 * double-quoted strings and end of input, each returned by nextToken as a short code. The text of
 * the latest name or string stays in token for getToken to read afterwards. lineNumber counts the
 * line feeds consumed, including those inside strings. Name scanning reads one character past the
 * name and steps back with mark and reset, which is why the constructor rejects readers without
 * mark support.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

/**
 * Lexical analyser for an XML document.
 */
public class Lexer {

    /**
     * Name, symbol etc.
     */
    public static final short TOKEN_NAME = 5;



    // <
    public static final short TOKEN_LT = 1;
    // >
    public static final short TOKEN_GT = 2;
    // =
    public static final short TOKEN_EQ = 3;
    // /
    public static final short TOKEN_FSLASH = 4;
    // "
    public static final short TOKEN_STRING = 6;



    /**
     * End of file.
     */
    public static final short TOKEN_EOF = 7;



    /**
     * Whitespace is skipped in a loop; any character not handled here, such as '?' or '!', throws
     * LexerException.
     */
    public short nextToken() throws IOException, LexerException {
        try{
            while(true){
                int next = reader.read();

                //space, tab, carriage return
                if (next == ' ' || next == '\t' || next == '\r') {
                    continue;
                //line feed
                }else if (next == '\n'){
                    lineNumber++;
                    continue;
                //<
                }else if (next == '<'){
                    return TOKEN_LT;
                //>
                }else if (next == '>'){
                    return TOKEN_GT;
                //=
                }else if (next == '='){
                    return TOKEN_EQ;
                // /
                } else if (next == '/'){
                    return TOKEN_FSLASH;
                //syntax element, a name of some sort
                }else if((isLetter(next)) || (next == '_') || (next == ':')){
                    StringBuffer tokenValue = new StringBuffer();

                    do{
                        tokenValue.append((char)next);
                        // Marking before each read lets reset step back to just before the first
                        // non-name character, which the next call then reads.
                        reader.mark(2);
                        next = reader.read();
                    }while(isNameChar(next));

                    reader.reset();

                    // token keeps this value through later punctuation tokens, so getToken after a
                    // < still returns the previous name or string.
                    token = tokenValue.toString();
                    return TOKEN_NAME;

                //"\""
                } else if(next == '"'){
                    StringBuffer tokenValue = new StringBuffer();

                    //stop at the end of input on an unterminated string
                    next = reader.read();
                    // The string ends at the next quote, with no escape handling, and the closing
                    // quote is consumed; at end of input the text read so far is returned as a
                    // string token.
                    while(next != '"' && next != -1){
                        if (next == '\n') lineNumber++;
                        tokenValue.append((char)next);
                        next = reader.read();
                    }

                    token = tokenValue.toString();
                    return TOKEN_STRING;

                }else if (next == -1){
                    return TOKEN_EOF;
                }else{
                    throw new LexerException("Unexpected symbol: " + (char)next);
                }
            }
        }catch (EOFException ex){
        }
        // Reached only when an EOFException escapes a read; 0 matches none of the token constants.
        return 0;
    }


    public String getToken(){
        return token;
    }


    /**
     * Initialize the lexical analyser by pairing it with an input stream.
     */
    public Lexer(BufferedReader reader) throws LexerException{
        this.reader = reader;

        if(!this.reader.markSupported())
            throw new LexerException("Fatal error: mark operation not supported by the input stream.");
    }


    /**
     * Only ASCII letters count.
     */
    private boolean isLetter(int c){
        if( (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') )
            return true;
        else
            return false;
    }


    private boolean isNameChar(int c){
        if( (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') ||
            (c == '.') || (c == '-') || (c == '_') || (c == ':'))
            return true;
        else
            return false;
    }


    public long getLineNumber(){
        return lineNumber;
    }


    //text of the most recently read name or string token
    String token = "";

    //line number of last read symbol
    long lineNumber = 0;

    //input stream to process
    BufferedReader reader = null;
}
