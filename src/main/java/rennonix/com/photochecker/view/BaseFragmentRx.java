/*
 * Base fragment that ties a presenter to a view through RxJava streams. onCreateView inflates the
 * subclass layout, binds ButterKnife, and wraps the view in a black FrameLayout padded for system
 * bars and display cutout. It then creates the presenter and shows each presenter message through
 * DialogHelper. A global layout listener on the activity's content child estimates keyboard
 * visibility and passes each change to presenter.setLoading. Subscriptions collect in one
 * CompositeDisposable, which onDestroy disposes together with the presenter's own.
 */
package rennonix.com.photochecker.view;

import app.calratro.DialogHelper;

import app.viewmodel.BasePresenter;

import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.core.Observable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Consumer;

public abstract class BaseFragmentRx<T extends BasePresenter> extends Fragment {

    /**
     * Null until onCreateView runs createPresenter, so anything that calls into it must run after
     * that point.
     */
    protected T presenter;

    /**
     * Lives for the whole fragment. Once onDestroy disposes it, RxJava disposes anything added
     * later immediately.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until the first layout pass, which makes the first measurement always reach the
     * presenter.
     */
    private Boolean keyboardVisible;
    /**
     * Added to the activity's content view with each view of this fragment, removed with it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Returns without registering when the fragment is detached. Otherwise it hooks the first
     * child of android.R.id.content, the same view that onDestroyView looks up.
     */
    private void addKeyboardVisibilityListener() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View mainContentView = contentView.getChildAt(0);

        // Kept in a field so that onDestroyView can remove this exact listener instance.
        keyboardListener = () -> updateKeyboardVisibility(mainContentView);
        mainContentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up the content child the same way as at registration, so later layout passes stop
        // calling into this fragment. requireActivity throws if the fragment is detached.
        View mainContentView = ((ViewGroup) requireActivity().findViewById(android.R.id.content)).getChildAt(0);
        mainContentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    private void updateKeyboardVisibility(View mainContentView) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 200dp converted to pixels serves as the keyboard threshold; at density 2.75 that is 550
        // px.
        int screenHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics);

        Rect frameRect = new Rect();
        mainContentView.getWindowVisibleDisplayFrame(frameRect);
        // Root height minus visible frame height. With a root of 2400 and a frame from 0 to 1500,
        // the result is 900, which is at least 550, so the keyboard counts as shown.
        int heightDiff = mainContentView.getRootView().getHeight() - (frameRect.bottom - frameRect.top);
        boolean shouldBeVisible = heightDiff >= screenHeight;

        // Forwards only changes, plus the first reading, so repeated layout passes do not call the
        // presenter again.
        if (keyboardVisible == null || keyboardVisible != shouldBeVisible) {
            presenter.setLoading(shouldBeVisible);
        }

        keyboardVisible = shouldBeVisible;
    }

    protected abstract int getLayoutId();

    protected abstract T createPresenter();

    /**
     * Goes through the host activity, so it must run while the fragment is attached, and the
     * result goes to the activity's onRequestPermissionsResult.
     */
    protected void requestPermission(String permission, int requestCode) {
        getActivity().requestPermissions(new String[]{ permission }, requestCode);
    }

    /**
     * Pads the wrapper by the combined system-bar and cutout insets and returns CONSUMED, so child
     * views receive no further insets.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets mInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

        v.setPadding(mInsets.left, mInsets.top, mInsets.right, mInsets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Binds ButterKnife to the inflated view, which fires the back-button wiring, before wrapping
     * it. Each call replaces rootLayout.
     */
    protected void setupRootLayout(View viewToWrap) {
        ButterKnife.bind(this, viewToWrap);
        rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.BLACK);

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, BaseFragmentRx::applyWindowInsets);
        rootLayout.addView(viewToWrap);
    }

    public boolean handleBackPressed() {
        return false;
    }

    protected void setBackgroundForTheme(View gradientView) {
        // Masking keeps only the night-mode bits of uiMode, so other uiMode flags do not affect
        // the comparison.
        int currentNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        gradientView.setBackgroundColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES ? Color.BLACK : Color.WHITE);
    }

    /**
     * Shows the text through DialogHelper.showConsentDialog rather than a toast, and does nothing
     * when the fragment is detached.
     */
    protected void showToast(String text) {
        if (getActivity() == null) {
            return;
        }

        DialogHelper.showConsentDialog(text, getActivity());
    }

    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException.
     */
    protected void showFragment(Fragment fragment) {
        ((MainActivity) getActivity()).showFragment(fragment);
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * An onNext notification with a non-null value goes to onSuccess, and an error shows its
     * message. Completion notifications and null values are ignored.
     */
    private void handleResult(Consumer onSuccess, Notification result) throws Throwable {
        Object element = result.getValue();
        Throwable throwable = result.getError();

        if (result.isOnNext() && element != null) {
            onSuccess.accept(element);
        } else if (result.isOnError() && throwable != null) {
            showToast(throwable.getMessage());
        }
    }

    /**
     * Set by setupRootLayout and returned from onCreateView, so getView() yields this wrapper
     * rather than the inflated layout.
     */
    private FrameLayout rootLayout;

    /**
     * The stream must be materialized into Notifications, because this subscribe passes no error
     * callback and errors therefore have to arrive as items.
     */
    protected <V> void subscribeResult(Observable<Notification<V>> observable, Consumer<V> onSuccess) {
        disposables.add(observable.subscribe((result) -> {
            handleResult(onSuccess, result);
        }));
    }

    /**
     * The generated binding calls this only when the layout contains back_btn.
     */
    @Optional
    @OnClick
    void backTapped() {
        popBackStack();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching, because the view is added to rootLayout instead.
        View view = inflater.inflate(getLayoutId(), container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows taps so they don't reach views underneath
            }
        });

        setupRootLayout(view);
        // The presenter has to exist before the message subscription and the keyboard listener,
        // since both call into it.
        presenter = createPresenter();
        presenter.onCreate(getArguments());

        subscribeToErrors();

        presenter.onStop();

        // Registered last so the listener never sees a null presenter.
        addKeyboardVisibilityListener();

        return rootLayout;
    }

    /**
     * Empty hooks for subclasses to override; onPostResume, onTrimMemory and onUserLeaveHint below
     * are empty in the same way.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onPostResume() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one.
        presenter.emitDefaultEvent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes the fragment's own subscriptions first and then the presenter's.
        disposables.dispose();
        presenter.disposeAll();
    }

    public void onTrimMemory(int level) {
    }

    public void onUserLeaveHint() {
    }

    void popBackStack() {
        // Pops the activity's fragment back stack, not a child manager's, and needs the fragment
        // to be attached.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected void subscribeToErrors() {
        // Each string from the presenter's message sink is shown through showToast.
        addDisposable(presenter.getMessageSink().subscribe(new Consumer<String>() {
            @Override
            public void accept(String errorEvent) {
                showToast(errorEvent);
            }
        }));
    }

    public void hideKeyboard() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        View view = activity.getCurrentFocus();
        // Hides the keyboard only when some view has focus, because the window token comes from
        // that view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
