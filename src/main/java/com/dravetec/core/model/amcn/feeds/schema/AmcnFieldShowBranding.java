/*
 * Gson-mapped holder for a show's branding block: the JSON keys "logo", "background" and
 * "accent_color" fill three fields that start as null and stay null when a key is absent from the
 * payload, while the getters and setters only read and write those fields.
 */
package com.dravetec.core.model.amcn.feeds.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AmcnFieldShowBranding implements Serializable
{

    @SerializedName("logo")
    @Expose
    private Logo logo =null;
    @SerializedName("background")
    @Expose
    private Background background = null;
    /**
     * Kept as the raw string from the feed, with no parsing or format check here.
     */
    @SerializedName("accent_color")
    @Expose
    private String accentColor = null;

    /**
     *
     * @return
     *     The logo
     */
    public Logo getLogo() {
        return logo;
    }

    /**
     *
     * @param logo
     *     The logo
     */
    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    /**
     *
     * @return
     *     The background
     */
    public Background getBackground() {
        return background;
    }

    /**
     *
     * @param background
     *     The background
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     *
     * @return
     *     The accentColor
     */
    public String getAccentColor() {
        return accentColor;
    }

    /**
     *
     * @param accentColor
     *     The accent_color
     */
    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

}
