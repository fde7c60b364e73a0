/*
 * Hosts a tutorial video in a YouTube player inside a scrolling layout and drives it from a
 * TutorialViewModel. onCreate inflates the layout, binds the views, subscribes handler objects
 * (each holding this activity) to the view model's output streams, then posts a measurement task
 * and starts the view model. Measured sizes and the completion state reach the view model through
 * two PublishSubjects. All subscriptions are collected in one CompositeDisposable, which onDestroy
 * disposes before releasing the view model.
 */
package rennonix.com.photochecker.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import rennonix.com.photochecker.R;
import rennonix.com.photochecker.model.TutorialState;
import rennonix.com.photochecker.viewmodel.TutorialViewModel;

public class ShareImageTutorialActivity extends YouTubeBaseActivity {
    @BindView(R.id.scroll_view_content_layout)
    View scrollViewContentLayout;
    @BindView(R.id.youtube_player_view)
    YouTubePlayerView youTubePlayerView;
    @BindView(R.id.watch_tutorial_button)
    Button watchTutorialButton;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.banner)
    ViewGroup banner;

    /**
     * Null until something assigns it, so cueVideo must tolerate its absence.
     */
    YouTubePlayer youTubePlayer;

    /**
     * A PublishSubject keeps no value, so anything emitted before the view model subscribes is not
     * delivered to it.
     */
    private final PublishSubject<TutorialViewModel.PlayerSize> layoutSubject = PublishSubject.create();
    private final PublishSubject<TutorialState> stateSubject = PublishSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Field initializers run in textual order, so both subjects already exist when the view model
     * is built here, before onCreate.
     */
    final TutorialViewModel viewModel = new TutorialViewModel(layoutSubject, stateSubject);

    private void initPlayerView() {
        // Posting defers measuring until after the view is laid out, so widths and heights are not
        // still zero.
        youTubePlayerView.post(new EmitPlayerSizeTask(this));
    }

    private void bindViewModel() {
        addDisposable(viewModel.playerSize()
                .subscribe(new PlayerSizeHandler(this)));
        addDisposable(viewModel.bannerVisibility()
                .subscribe(new BannerHandler(this)));
        addDisposable(viewModel.playerHeight()
                .subscribe(new PlayerHeightHandler(this)));
        addDisposable(viewModel.videoUrl()
                .subscribe(new VideoUrlHandler(this)));
        addDisposable(viewModel.playerVisibility()
                .subscribe(new PlayerVisibleHandler(this)));
        addDisposable(viewModel.scrollRequests()
                .subscribe(new ScrollHandler(this)));
        addDisposable(viewModel.videoToCue()
                .subscribe(new CueHandler(this)));
        watchTutorialButton.setOnClickListener(new OnWatchClickListener(this));
    }

    static void start(Context context) {
        context.startActivity(new Intent(context, ShareImageTutorialActivity.class));
    }

    /**
     * Disposables collected here are disposed in onDestroy.
     */
    private void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @OnClick
    void backTapped() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.share_image_tutorial_layout);
        ButterKnife.bind(this);

        // Subscriptions come before viewModel.start() so the handlers are already listening for
        // whatever start triggers.
        bindViewModel();
        initPlayerView();
        viewModel.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops handlers from touching views after the activity is destroyed.
        disposables.dispose();
        viewModel.release();
    }

    public void loadVideo(String url) throws Exception {
        // A failure to initialize is reported to the view model rather than thrown to the
        // subscriber.
        try {
            youTubePlayerView.initialize(url, new PlayerInitListener(this));
        } catch (Exception e) {
            viewModel.onPlayerError();
        }
    }

    public void onWatchTapped(View view) {
        viewModel.watchTutorial(this);
    }

    public void setPlayerVisible(Boolean visible) throws Exception {
        youTubePlayerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonVisible(Boolean visible) throws Exception {
        watchTutorialButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void cueVideo(String url) throws Exception {
        // Cue requests arriving before a player has been assigned are dropped, not queued.
        if (youTubePlayer == null) {
            return;
        }
        try {
            youTubePlayer.cueVideo(url);
        } catch (Exception e) {
            viewModel.onPlayerError();
        }
    }

    public void scheduleScrollLayout() {
        scrollView.post(new ScrollToBottomTask(this));
    }

    public void scrollToBottom(TutorialState state) throws Exception {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Changing the height triggers a new layout pass.
     */
    public void setPlayerHeight(Integer height) throws Exception {
        ViewGroup.LayoutParams layoutParams = youTubePlayerView.getLayoutParams();
        layoutParams.height = height;
        youTubePlayerView.setLayoutParams(layoutParams);

        // The scroll is posted so it runs after the resized player has been laid out.
        youTubePlayerView.post(new ScheduleScrollTask(this));
    }

    public void emitPlayerSize() {
        // Width comes from the player, but height comes from the whole scroll view.
        int layoutWidth = youTubePlayerView.getWidth();
        int layoutHeight = scrollView.getHeight();
        int contentTopPadding = scrollViewContentLayout.getPaddingTop();
        int contentBottomPadding = scrollViewContentLayout.getPaddingBottom();
        float percentHeight = .46145833f;
        // With a top padding of 16 and a bottom padding of 24, layoutPaddings is 40.
        int layoutPaddings = contentTopPadding+contentBottomPadding;

        TutorialViewModel.PlayerSize size = new TutorialViewModel.PlayerSize(layoutWidth, layoutHeight, layoutPaddings, percentHeight);
        // Feeds the view model's size input.
        layoutSubject.onNext(size);
    }

    public void emitState() {
        // Only ever emits COMPLETE.
        stateSubject.onNext(TutorialState.COMPLETE);
    }

    public void showBanner(Boolean show) throws Exception {
        banner.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
