/*
 * Checked exception for syntax errors and for attributes or elements not found by name.
 */
package unnamed;

public class ParserException extends Exception {

    public ParserException(){
        super("Unspecified parser exception.");
    }


    public ParserException(String message){
        super(message);
    }
}
