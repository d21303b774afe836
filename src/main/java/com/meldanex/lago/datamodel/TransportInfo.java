package com.meldanex.lago.datamodel;

/**
 * A transport mode as the user sees it in the mode list, with the user's choice to show it in
 * trip results. Stored as JSON through Gson, keyed by id.
 */
public class TransportInfo {

    private String id;
    private String title;
    private String iconId;
    private String url;

    // Shown in trip results or not
    private boolean enabled;

    // An entry added by the app itself (other transports, ride sharing, paratransit) rather than
    // a mode of the region
    private boolean extraLocalTransport;

    public TransportInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExtraLocalTransport() {
        return extraLocalTransport;
    }

    public void setExtraLocalTransport(boolean extraLocalTransport) {
        this.extraLocalTransport = extraLocalTransport;
    }
}
