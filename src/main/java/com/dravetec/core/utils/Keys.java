/*
 * Holds process-wide key and software-statement strings in a lazily created singleton. Values are
 * set and read through plain accessors and stay null until set. Creating the instance the first
 * time also calls Provider.init().
 */
package com.dravetec.core.utils;

import com.dravetec.core.Provider;

public final class Keys {

    private static Keys instance;

    private String backplanePublic;
    private String backplanePrivate;
    private String softwareStatement;
    private String stageSoftwareStatement;
    private String newRelicKey;
    private String umXApiKey;

    /**
     * The instance is assigned before Provider.init() runs, so if that init calls back into
     * getInstance it gets the same object instead of recursing.
     */
    public static Keys getInstance() {
        if (instance == null) {
            instance = new Keys();
            Provider.init();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private Keys() {
    }

    public String getBackplanePublicKey() {
        return backplanePublic;
    }

    public String getBackplanePrivateKey() {
        return backplanePrivate;
    }

    public String getStageSoftwareStatement() {
        return stageSoftwareStatement;
    }

    /**
     * @param backplanePublic Backplane Public key string
     */
    public void setBackplanePublic(String backplanePublic) {
        this.backplanePublic = backplanePublic;
    }

    /**
     * @param backplanePrivate Backplane Private key string
     */
    public void setBackplanePrivate(String backplanePrivate) {
        this.backplanePrivate = backplanePrivate;
    }


    /**
     * @return Currently loaded Software Statement
     */
    public String getSoftwareStatement() {
        return softwareStatement;
    }

    public void setSoftwareStatement(String softwareStatement) {
        this.softwareStatement = softwareStatement;
    }


    /**
     * Writes the stage field, which is separate from the one returned by getSoftwareStatement.
     */
    public void setStageSoftwareStatement(String softwareStatement) {
        this.stageSoftwareStatement = softwareStatement;
    }

    /**
     * @return New Relic key
     */
    public String getNewRelicKey() {
        return newRelicKey;
    }

    /**
     * @param newRelicKey New Relic App key
     */
    public void setNewRelicKey(String newRelicKey) {
        this.newRelicKey = newRelicKey;
    }
}
