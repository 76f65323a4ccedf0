package demo.carpathia.alist2;

/**
 * A url paired with the browser frame it opens in.
 */
public class TLink {

    public TLink(String url, String target){
        this.url = url;
        this.target = target;
    }


    String url = null;

    String target = null;
}
