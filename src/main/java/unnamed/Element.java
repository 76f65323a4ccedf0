/*
 * Holds one named node of a parsed tree, with its attributes and child elements kept in insertion
 * order. Lookups by name build a throwaway Attribute or Element and rely on equals comparing names
 * only, so indexOf finds the first entry with that name and later duplicates are never returned; a
 * missing name raises ParserException.
 */
package unnamed;

import java.util.Vector;

/**
 * Element represents a building block of a parsed document,
 * usually a DOM tree.
 */
public class Element {

    public Element(String elementName){
        name = elementName;
        attributes = new Vector();
        children = new Vector();
    }


    /**
     * Only names are compared, so elements with different attributes or children are equal.
     */
    public boolean equals(Object obj){
        return this.name.equals(((Element)obj).name);
    }


    public void addChild(Element child){
        children.addElement(child);
    }


    public void addAttribute(Attribute attrib){
        attributes.addElement(attrib);
    }




    public String getAttribute(String name) throws ParserException{
        final Attribute tempAttrib = new Attribute(name);
        int index = attributes.indexOf(tempAttrib);

        if(index != -1){
            return ((Attribute)attributes.elementAt(index)).value;
        }else{
            throw new ParserException("Attribute: " + name + ", not found.");
        }
    }


    public Element getChild(String name) throws ParserException{
        final Element tempChild = new Element(name);

        int index = children.indexOf(tempChild);

        if(index != -1){
            return (Element)children.elementAt(index);
        }else{
            throw new ParserException("Element: " + name + ", not found.");
        }
    }


    /**
     * The field itself is returned, so changes a caller makes to it affect this element.
     */
    public Vector getChildren(){
        return children;
    }


    public int getIntAttribute(String name) throws ParserException{
        final Attribute tempAttrib = new Attribute(name);
        int index = attributes.indexOf(tempAttrib);
        if(index != -1){
             // The value is parsed as a decimal int, so "12" gives 12, and text that is not a
             // number throws NumberFormatException rather than ParserException.
             return new Integer(((Attribute)attributes.elementAt(index)).value).intValue();
        }else{
            throw new ParserException("Attribute: " + name + ", not found.");
        }
    }


    public Vector getAttributes(){
        return attributes;
    }


    Vector attributes = null;
    Vector children = null;


    //element name
    String name = null;
}
