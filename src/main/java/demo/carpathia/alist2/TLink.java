package demo.carpathia.alist2;

/**
 * A label paired with a target string.
 */
public class TLink {

    public TLink(String label, String target){
        this.label = label;
        this.target = target;
    }


    String label = null;

    String target = null;
}
