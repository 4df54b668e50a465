/*
 * Immutable holder for one promotable app: its package name plus three Android resource ids used
 * to display it, all set once in the constructor and only read back afterwards.
 */
package com.c.a.a;

/**
 * An app to promote: its package name and the resources that show it.
 */
public class PromoApp {

    private final String packageName;
    /**
     * Resource ids: the icon is a drawable, while the name and tip are strings.
     */
    private final int iconRes;
    private final int nameRes;
    private final int tipRes;

    public PromoApp(String packageName, int iconRes, int nameRes, int tipRes) {
        this.packageName = packageName;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.tipRes = tipRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getTipRes() {
        return tipRes;
    }
}
