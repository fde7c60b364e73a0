/*
 * Builds a list of related-app entries into one MenuAdapter, based on BackendClient flags read at
 * the moment of building. onCreate builds the list once, and it changes only if buildMenuItems is
 * called again, because no config stream is observed. Clicks are exposed with analytics logging
 * attached for a single action.
 */
package app.viewmodel;

import adapter.MenuAdapter;

import ui.AnalyticsLogger;
import ui.SettingsItem;

import io.reactivex.rxjava3.core.Observable;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import rennonix.com.photochecker.App;
import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.BackendClient;

import java.util.ArrayList;
import java.util.List;

//presenter provides viewmodel (observables)
public class SherlockAppsPresenter extends BasePresenter {

    /**
     * The adapter is emitted once, and later builds update its contents in place.
     */
    private MenuAdapter menuSource = new MenuAdapter(App.getContext());
    private Observable menuItems = Observable.just(menuSource);

    /**
     * Only VERSUS_APP triggers logging. Other actions pass through unchanged.
     */
    private static void onItemSelected(SettingsItem.MenuAction action) {
        switch (action) {
            case VERSUS_APP:
                AnalyticsLogger.logVersusTapped();
                break;
        }
    }

    @Override
    public void onCreate(Bundle b) {
        buildMenuItems();
    }

    //building face + actor + ihancer + selfer app items
    public void buildMenuItems() {

        //prepare the menu items
        List menuItems = new ArrayList<>();
        Context context = App.getContext();

        if (BackendClient.shouldShowFaceSherlockSearch()) {
            SettingsItem webApp = new SettingsItem(context.getString(R.string.photo_sherlock_scan_online),
                    SettingsItem.MenuAction.FACE_SHERLOCK_WEB_APP,
                    ContextCompat.getDrawable(context, R.drawable.v_face_sherlock));
            menuItems.add(webApp);
        }
        if (BackendClient.shouldShowActorSherlockSearch()) {
            SettingsItem actorApp = new SettingsItem(context.getString(R.string.actor_sherlock),
                    SettingsItem.MenuAction.ACTOR_SHERLOCK_APP,
                    ContextCompat.getDrawable(context, R.drawable.v_nyan_cat));
            menuItems.add(actorApp);
        }

        if (BackendClient.shouldShowIhancer()) {
            SettingsItem ihancer = new SettingsItem(context.getString(R.string.ihancer_title),
                    SettingsItem.MenuAction.IHANCER_APP,
                    ContextCompat.getDrawable(context, R.drawable.v_ihancer));
            menuItems.add(ihancer);
        }

        if (BackendClient.shouldShowSelfer()) {
            SettingsItem selferApp = new SettingsItem(context.getString(R.string.selfer_sherlock),
                    SettingsItem.MenuAction.SELFER_APP,
                    ContextCompat.getDrawable(context, R.drawable.v_selfer));
            menuItems.add(selferApp);
        }

        // Hands the new list to the existing adapter, and the emitted adapter instance stays the
        // same.
        menuSource.setItems(menuItems);
    }

    public Observable<MenuAdapter> getMenuItems() {
        return menuItems;
    }

    public Observable<SettingsItem.MenuAction> getMenuClicks() {
        // The logging side effect runs once per subscriber chain for each click it receives.
        return menuSource.getItemClicks().doOnNext(action -> onItemSelected(action));
    }
}
