/*
 * Describes one menu entry: a title, an action type, an optional icon and an enabled flag, with
 * colours chosen by whether the type is GET_PRO_VERSION.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import rennonix.com.photochecker.R;

/**
 * Contains settings for a menu item
 */
public class SettingsItem {
    /**
     * Identifies what a menu entry does; isProItem and both colour getters test only for
     * GET_PRO_VERSION.
     */
    public enum MenuAction {
        SAY_ABOUT_APP,
        ASK_DEVELOPER,
        GET_PRO_VERSION,
        MANAGE_SUBSCRIPTIONS,
        OUR_APPS,
        VERSUS_APP,
        FACE_SHERLOCK_WEB_APP,
        ACTOR_SHERLOCK_APP,
        IHANCER_APP,
        SELFER_APP,
        APPSMOTOR_FACEBOOK_GROUP,
        APPSMOTOR_INSTAGRAM,
        PHOTO_SHERLOCK_WEBSITE,
        PRIVACY_SETTINGS
    }
    private final MenuAction type;
    private final CharSequence title;

    /**
     * Null when the entry is built with the two-argument constructor.
     */
    private Drawable icon;

    private boolean enabled;

    public SettingsItem(CharSequence title, MenuAction type) {
        this.title = title;
        this.type = type;
    }
    /**
     * Takes a String title, unlike the CharSequence of the two-argument form, then adds the icon.
     */
    public SettingsItem(String title, MenuAction type, Drawable icon) {
        this(title, type);
        this.icon = icon;
    }


    public int getTextColor(Context context) {
        // Only the pro item uses the accent colour.
        return type == MenuAction.GET_PRO_VERSION ? context.getResources().getColor(R.color.colorAccent) : Color.WHITE;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getBackgroundColor() {
        // The pro item gets white, and every other item gets black.
        return type == MenuAction.GET_PRO_VERSION ? Color.WHITE : Color.BLACK;
    }

    public CharSequence getTitle() {
        return title;
    }

    public MenuAction getType() {
        return type;
    }

    /**
     * Same test that both colour getters use.
     */
    public boolean isProItem() {
        return type == MenuAction.GET_PRO_VERSION;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
