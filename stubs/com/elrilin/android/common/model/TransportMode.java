// Stand-in for the routing SDK's TransportMode: a transport mode of a region (id, title, icon id,
// URL), as the ride server lists them for a location.
package com.elrilin.android.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransportMode {

    /**
     * The modes received from the server so far, by id, so fromId can give their titles.
     */
    private static final Map<String, TransportMode> KNOWN_MODES = new ConcurrentHashMap<>();

    private String id;
    private String title;
    @SerializedName("icon") private String iconId;
    @SerializedName("URL") private String url;

    public static void register(Collection<TransportMode> modes) {
        for (TransportMode mode : modes) {
            if (mode.getId() != null) {
                KNOWN_MODES.put(mode.getId(), mode);
            }
        }
    }

    /**
     * A mode with the given id, titled as the server named it when it is known, else untitled.
     */
    public static TransportMode fromId(String id) {
        TransportMode mode = new TransportMode();
        mode.setId(id);
        TransportMode known = id != null ? KNOWN_MODES.get(id) : null;
        if (known != null) {
            mode.setTitle(known.getTitle());
            mode.setIconId(known.getIconId());
            mode.setURL(known.getURL());
        }
        return mode;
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

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "TransportMode{" + id + ", " + title + "}";
    }
}
