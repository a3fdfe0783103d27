/*
 * Holds what is remembered about one prompted user: the Adobe id, whether the prompt was
 * completed, and when it was last shown, in epoch milliseconds.
 */
package com.meltanix.mobile.model;

public class PromptedUser {
    /**
     * Gson stores these fields under their own names, so renaming one leaves that value unset when
     * lists saved earlier are read back.
     */
    private String adobeId;
    private boolean promptDone;
    private long lastTimePrompted;

    public PromptedUser(String adobeId, boolean promptDone, long millis) {
        this.adobeId = adobeId;
        this.promptDone = promptDone;
        this.lastTimePrompted = millis;
    }

    public String getAdobeId() {
        return adobeId;
    }

    public void setAdobeId(String adobeId) {
        this.adobeId = adobeId;
    }

    public boolean isPromptDone() {
        return promptDone;
    }

    public void setPromptDone(boolean promptDone) {
        this.promptDone = promptDone;
    }

    public long getLastTimePrompted() {
        return lastTimePrompted;
    }

    public void setLastTimePrompted(long lastTimePrompted) {
        this.lastTimePrompted = lastTimePrompted;
    }
}
