/*
 * Holds one protection entry as a system id and a data string, and writes it back as a Protection
 * element wrapping a ProtectionHeader whose SystemID attribute carries the id. The data is placed
 * between the header tags exactly as stored, without escaping.
 */
package com.briridor.virtuososdk.hssmanifest.impl;

public class Protection implements Cloneable {

    private String systemID;
    private String data;


    private Protection() { }
    /**
     * Initializes a new instance of the Protection class
     */
    public Protection(String systemID, String data) {
        this();
        this.systemID = systemID;
        this.data = data;
    }

    /**
     * @return a clone of this instance
     */
    @Override
    public Protection clone() throws CloneNotSupportedException {
        // The result of super.clone() is not used; the returned copy is built through the public
        // constructor and shares both strings.
        super.clone();
        return new Protection(
                this.systemID,
                this.data);
    }

    public String systemID() {
        return systemID;
    }

    public String data() {
        return data;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(HSSConstants.PROTECTION_ELEMENT_NAME).append(">\n");
        sb.append("<").append(HSSConstants.PROTECTION_HEADER_ELEMENT_NAME).append(" ").append(HSSConstants.PROTECTION_HEADER_SYTEM_ID_PROPERTY_NAME).append("=\"").append(systemID).append("\">\n");
        sb.append(data);
        sb.append("</").append(HSSConstants.PROTECTION_HEADER_ELEMENT_NAME).append(">\n");
        sb.append("</").append(HSSConstants.PROTECTION_ELEMENT_NAME).append(">");
        return sb.toString();
    }
}
