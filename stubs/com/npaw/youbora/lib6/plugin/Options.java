// Stand-in for the Youbora lib6 plugin options (library not served): the view fields the app sets.
package com.npaw.youbora.lib6.plugin;

public class Options {
    public String accountCode;
    public String contentCdn;
    public String contentTitle;
    public String contentTransactionCode;
    public String contentResource;
    public String deviceCode;
    public String userType;
    public String username;
    public String extraparam1;
    public String extraparam2;
    public String extraparam3;
    public String extraparam4;
    public String extraparam5;
    public String extraparam6;
    public String extraparam7;
    public String extraparam8;
    private Boolean contentIsLive;

    public void setContentIsLive(Boolean contentIsLive) {
        this.contentIsLive = contentIsLive;
    }
}
