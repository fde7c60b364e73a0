/*
 * Reports backend readiness by returning BackendClient.showAlternateBNSearch() unchanged.
 */
package app.viewmodel;

import rennonix.com.photochecker.model.BackendClient;

public class BackendStateViewModel extends BasePresenter {

    public boolean isBackendReady() {
        return BackendClient.showAlternateBNSearch();
    }

}
