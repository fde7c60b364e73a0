package app.viewmodel;

/**
 * Screen changes that PhotoCheckPresenter asks of its view.
 */
public interface NavigationListener {
    /**
     * Called once per presenter, after consent has let the ads start.
     */
    void onStartupRequested();
}
