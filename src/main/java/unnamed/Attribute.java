package unnamed;

/**
 * Attribute represents an XML attribute which is added to an XML element.
 * Format is: <element attribute="value"></element>
 */
public class Attribute {
    public boolean equals(Object obj){
        return this.name.equals(((Attribute)obj).name);
    }


    /**
     * The name-only form is used as a lookup probe; its value stays null.
     */
    public Attribute(String name){
        this.name = name;
        this.value = null;
    }


    public Attribute(String name, String value){
        this.name = name;
        this.value = value;
    }


    public String value = null;
    public String name = null;
}
