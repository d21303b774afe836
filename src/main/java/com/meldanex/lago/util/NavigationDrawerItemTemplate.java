package com.meldanex.lago.util;

/**
 * One row of the navigation drawer. The type picks the row layout: 0 = notification, 1 = menu
 * entry, 2 = weather.
 */
public class NavigationDrawerItemTemplate {

    private int type;
    private String title;
    private String heading;
    private String detail;
    private int imageId;
    private String imageUrl;

    /**
     * A menu entry: a title next to a drawable.
     */
    public NavigationDrawerItemTemplate(int type, String title, int imageId) {
        this.type = type;
        this.title = title;
        this.imageId = imageId;
    }

    /**
     * A weather row: the icon name (the drawable "weather_" + icon), the temperature as the
     * title, the date on the upper line and the description as the detail.
     */
    public NavigationDrawerItemTemplate(int type, String icon, String tempText, String dateText,
                                        String description) {
        this.type = type;
        this.imageUrl = icon;
        this.title = tempText;
        this.heading = dateText;
        this.detail = description;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getHeading() {
        return heading;
    }

    public String getDetail() {
        return detail;
    }

    public int getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
