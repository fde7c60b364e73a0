/*
 * Hosts a content screen in a fragment and wires it to a ResultViewModel through three relays. The
 * back, retry and finish relays are the view model's inputs, passed in at creation. The view
 * model's three output streams drive the fragment: one swaps a Flutter fragment into the content
 * container, one pops back and emits a finish signal, and one initializes the engine on the host
 * activity. The host activity must be a MainActivity, because each handler casts requireActivity()
 * to it.
 */
package rennonix.com.photochecker.view;

import app.calratro.FlutterEngineHost;

import app.viewmodel.ResultViewModel;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.Relay;

import ui.UnitValue;

import androidx.fragment.app.Fragment;

import rennonix.com.photochecker.R;

public class StartFragment extends BaseFragmentRx<ResultViewModel> {

  /**
   * BehaviorRelay replays its latest value to each new subscriber, so a signal accepted before the
   * view model subscribes still reaches it.
   */
  private final Relay<UnitValue> backRelay = BehaviorRelay.create();
  private final Relay<UnitValue> retryRelay = BehaviorRelay.create();
  private final Relay<UnitValue> finishRelay = BehaviorRelay.create();

  public StartFragment() {
  }
  public static Fragment newInstance() {
    return new StartFragment();
  }

  /**
   * The trigger value is ignored. Each emission replaces whatever is in R.id.content with a new
   * fragment from the activity's FlutterEngineHost.
   */
  private void addContentFragment(UnitValue trigger) {
    FlutterEngineHost flutterEngineHost = ((MainActivity) requireActivity()).getFlutterEngineHost();

    getChildFragmentManager().beginTransaction()
            .replace(R.id.content, flutterEngineHost.createIapFragment())
            .commit();
  }

  private void finishAndEmit(UnitValue trigger) {
    // The fragment leaves the back stack first, then the finish signal goes back into the view
    // model through finishRelay.
    popBackStack();
    finishRelay.accept(UnitValue.INSTANCE);
  }

  private void startIapEngine(UnitValue trigger) {
    final MainActivity mainActivity = ((MainActivity) requireActivity());
    mainActivity.getFlutterEngineHost().initIapEngine(mainActivity);
  }

  public void onRetryClicked() {
    retryRelay.accept(UnitValue.INSTANCE);
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_start;
  }

  @Override protected void subscribeToErrors() {
    super.subscribeToErrors();

    // Each view model output stream is tied to one handler here, after the base class has set up
    // its own error subscriptions.
    addDisposable(presenter.getTriggerFlow().subscribe(this::addContentFragment));
    addDisposable(presenter.getMapped().subscribe(this::finishAndEmit));
    addDisposable(presenter.getSource().subscribe(this::startIapEngine));
  }

  @Override protected ResultViewModel createPresenter() {
    // The three map steps pass every signal through unchanged.
    return new ResultViewModel(backRelay.map(StartFragment::passBackSignal),
            retryRelay.map(StartFragment::passRetrySignal),
            finishRelay.map(StartFragment::passFinishSignal));
  }

  private static UnitValue passBackSignal(UnitValue signal) {
    return signal;
  }
  private static UnitValue passRetrySignal(UnitValue signal) {
    return signal;
  }
  private static UnitValue passFinishSignal(UnitValue signal) {
    return signal;
  }

  @Override public boolean handleBackPressed() {
    // Every back press is sent as a back signal. The method always returns true.
    backRelay.accept(UnitValue.INSTANCE);
    return true;
  }

}
