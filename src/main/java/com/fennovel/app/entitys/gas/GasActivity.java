package com.fennovel.app.entitys.gas;

/** Whether the home map shows the fuel entry and the promotion banner, with the banner's text and page. */
public class GasActivity {
    private boolean showLogo;
    private boolean showTitle;
    private String title;
    private String titleUrl;

    public boolean isShowLogo() {
        return showLogo;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }
}
