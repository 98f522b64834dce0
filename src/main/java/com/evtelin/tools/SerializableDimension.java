package com.evtelin.tools;

import java.awt.Dimension;

/**
 * Dimension that round-trips as "width,height" text through toString and parse, and can also be
 * filled from a DataReader.
 */
public class SerializableDimension extends Dimension implements com.evtelin.serial.Internalizable {
    /**
     * Constructeur par défaut
     */
    public SerializableDimension() {}
    /**
     * Constructeur
     * 
     * @param width  : largeur par défaut
     * @param height : hauteur par défaut
     */
    public SerializableDimension(int width, int height) {
        super(width, height);
    }
    /**
     * Constructeur
     * 
     * @param width  : largeur par défaut
     * @param height : hauteur par défaut
     */
    public SerializableDimension(double width, double height) {
        // Fractions are truncated toward zero, e.g. (12.9, -3.7) gives 12,-3.
        super((int)width, (int)height);
    }
    /**
     * Constructeur
     * 
     * @param d : objet de type Dimension
     */
    public SerializableDimension(Dimension d) {
        super(d);
    }

    /**
     * Redéfinition de la méthode toString()
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(width);
        result.append(",");
        result.append(height);
        return result.toString();
    }

    /**
     * Reconstitue un string précédemment mis sous la forme 42,84
     */
    public void parse(String s) {
        // Expects exactly "int,int" with no spaces. Without a comma, indexOf gives -1 and substring throws.
        // Spaces make parseInt throw.
        int comma = s.indexOf(',');
        width = Integer.parseInt(s.substring(0, comma));
        height = Integer.parseInt(s.substring(comma + 1));
    }

    // implémentation de l'interface com.evtelin.serial.Internalizable
    public void internalizeData(com.evtelin.serial.DataReader reader) {
        this.width = reader.getInt("width");
        this.height = reader.getInt("height");
    }
}
