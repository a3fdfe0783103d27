/*
 * Mutable package-private holder that pairs a header with a desk string, both set in the
 * constructor and changeable through setters.
 */
package com.dravetec.core.model;

class SwimLane {
    private String header;
    private String desk;

    public SwimLane(String header, String desk) {
        this.header = header;
        this.desk = desk;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDesk() {
        return desk;
    }

    public void setDesk(String desk) {
        this.desk = desk;
    }
}
