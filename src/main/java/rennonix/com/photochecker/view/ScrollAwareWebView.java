/*
 * Extends WebView to turn scrolling, touch, focus and context-menu events into RxJava streams that
 * callers subscribe to. onScrollChanged reports whether the page left or returned to the top and,
 * once a bottom offset is set, whether the bottom of the viewport is within that offset of the
 * content's end. onTouchEvent records touch state, reports upward finger moves as scrolling below,
 * and shifts or consumes events according to the top offset. Some getters return a subject
 * directly, others map it to UnitValue so subscribers only learn that an event happened.
 */
package rennonix.com.photochecker.view;

import ui.UnitValue;

import io.reactivex.rxjava3.core.Observable;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.webkit.WebView;

import io.reactivex.rxjava3.subjects.PublishSubject;

public class ScrollAwareWebView extends WebView {

    /**
     * PublishSubjects are hot: a subscriber receives only events emitted after it subscribes.
     */
    private PublishSubject scrolledToTopSubject = PublishSubject.create();
    private PublishSubject scrolledBelowOffsetSubject = PublishSubject.create();
    private PublishSubject scrolledAboveOffsetSubject = PublishSubject.create();
    private PublishSubject scrolledBelowSubject = PublishSubject.create();
    private PublishSubject contextMenuCreatedSubject = PublishSubject.create();
    private PublishSubject focusReceivedSubject = PublishSubject.create();

    /**
     * Y of the previous move event in the current gesture; null until the first move after a
     * reset.
     */
    private Integer lastTouchY;
    /**
     * Distance from the end of the content, in density-independent units, that counts as reaching
     * the bottom; null turns the bottom check off.
     */
    private Integer scrolledToBottomOffset;

    private boolean touchDown = false;
    /**
     * Set by the first touch event and never cleared afterwards.
     */
    private boolean touched = false;
    private int topOffset;

    public ScrollAwareWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean hasTouched() {
        return touched;
    }

    public boolean isTouchDown() {
        return touchDown;
    }

    public Observable<UnitValue> getContextMenuCreatedObservable() {
        return contextMenuCreatedSubject.map(given -> UnitValue.INSTANCE);
    }

    public Observable<UnitValue> getFocusReceivedObservable() {
        return focusReceivedSubject.map(given -> UnitValue.INSTANCE);
    }

    /**
     * Index of the current entry in a snapshot of this view's back/forward history.
     */
    public int getHistoryIndex() {
        return copyBackForwardList().getCurrentIndex();
    }

    public PublishSubject getScrolledAboveOffsetSubject() {
        return scrolledAboveOffsetSubject;
    }

    public Observable<UnitValue> getScrolledBelowObservable() {
        return scrolledBelowSubject.map(given -> UnitValue.INSTANCE);
    }

    public PublishSubject getScrolledBelowOffsetSubject() {
        return scrolledBelowOffsetSubject;
    }

    public Observable<UnitValue> getScrolledToTopObservable() {
        return scrolledToTopSubject.map(given -> UnitValue.INSTANCE);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // Emitted before the default menu is built, so subscribers hear of it before super runs.
        contextMenuCreatedSubject.onNext(UnitValue.INSTANCE);
        super.onCreateContextMenu(menu);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            focusReceivedSubject.onNext(UnitValue.INSTANCE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // scrolled below top
        if (getScrollY() > 0) {
            scrolledBelowSubject.onNext(UnitValue.INSTANCE);
        } else if (getScrollY() == 0) {
            scrolledToTopSubject.onNext(UnitValue.INSTANCE);
        }

        // scrolled to bottom offset
        float density = getResources().getDisplayMetrics().density;
        if (scrolledToBottomOffset != null) {
            // getContentHeight is in CSS pixels, so it and the offset are multiplied by density to
            // compare with the pixel scroll position and height; example: content 1000, density 2,
            // offset 50 gives 1900, so an 800px view at scrollY 1100 emits below-offset and at
            // scrollY 1000 emits above-offset. At scrollY 0 the page counts as above the offset
            // even if it is short enough to fit inside it.
            if (getScrollY() > 0 &&
                    getScrollY() + getHeight() >= getContentHeight() * density - scrolledToBottomOffset * density) {

                scrolledBelowOffsetSubject.onNext(UnitValue.INSTANCE);
            } else {
                scrolledAboveOffsetSubject.onNext(UnitValue.INSTANCE);
            }
        }

        // super runs last, after all subjects have fired.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setScrolledToBottomOffset(Integer scrolledToBottomOffset) {
        this.scrolledToBottomOffset = scrolledToBottomOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event marks the view as touched. Non-move events, including down and up, are
        // shifted up by topOffset before default handling: with topOffset 100 a down at y 300
        // reaches the WebView at y 200, and with 0 the event is unchanged.
        this.touched = true;
        final int eventAction = event.getAction();
        // A finger moving up (smaller y) scrolls the content down, so it counts
        // as scrolling below.
        if (eventAction == MotionEvent.ACTION_MOVE) {
            int newTouchY = (int) event.getY();

            if (lastTouchY != null && newTouchY < lastTouchY) {
                scrolledBelowSubject.onNext(UnitValue.INSTANCE);
            }

            lastTouchY = newTouchY;

            // consume move events while a top offset is set
            if (topOffset > 0) {
                // Returning here skips the default handling, so these moves do not scroll the
                // WebView; lastTouchY is already updated, so upward moves are still reported.
                return true;
            }

        } else {
            // shift the event by the top offset
            event.setLocation(event.getX(), event.getY() - topOffset);
        }

        if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
            // Clearing the last y stops the next gesture from comparing against this one.
            lastTouchY = null;
            // touchDown stays true from a down until the gesture ends with an up or cancel.
            touchDown = false;
        } else if (eventAction == MotionEvent.ACTION_DOWN) {
            touchDown = true;
        }

        return super.onTouchEvent(event);
    }
}
