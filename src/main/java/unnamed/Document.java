package unnamed;

/**
 * Document class which encapsulates a document object model, a tree.
 */
public class Document {

    /**
     * Holds the root element of one parsed tree.
     */
    public Document(Element root){
        this.root = root;
    }


    public Element getRoot(){
        return root;
    }


    Element root = null;
}
