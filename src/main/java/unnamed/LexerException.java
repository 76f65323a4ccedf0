/*
 * Checked exception for an unexpected input character or a reader without mark support.
 */
package unnamed;

public class LexerException extends Exception {

    public LexerException(){
        super("Unspecified lexer exception.");
    }


    public LexerException(String message){
        super(message);
    }


}
