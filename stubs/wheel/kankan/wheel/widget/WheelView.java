// Small stand-in for the android-wheel library, written for this project: only what the app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical picker wheel: draws the adapter's items around the current one, which sits between two
 * lines in the middle. A drag or fling moves it; when it stops it snaps onto the nearest item and
 * the scrolling listeners get onScrollingFinished.
 */
public class WheelView extends View {
    private static final int SCROLL_DURATION = 400;
    private static final int FLING_LIMIT = 0x3FFFFFFF;

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private int itemHeight;
    /** Pixels the items are moved down from their rest position, always within one item height. */
    private int scrollingOffset;
    private boolean scrollingPerformed;
    private boolean justifying;
    private boolean touching;
    private int lastScrollY;
    /** Fraction of a pixel of the drag not yet applied. */
    private float dragRemainder;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<View> itemViews = new ArrayList<View>();
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                justifying = false;
                dragRemainder = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                dragRemainder -= distanceY;
                int delta = (int) dragRemainder;
                dragRemainder -= delta;
                doScroll(delta);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -FLING_LIMIT, FLING_LIMIT);
                startScrolling();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(0xFF888888);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        itemHeight = 0;
        itemViews.clear();
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Animated moves report start and finish to the scrolling listeners; plain moves do not. */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // In this stub an index past either end is clamped to the first or last item, for example
        // 9 on a five-item wheel becomes 4. Android-wheel instead returns without moving a
        // non-cyclic wheel when the index is out of range.
        index = Math.max(0, Math.min(index, count - 1));
        int h = getItemHeight();
        if (animated && h > 0 && isShown()) {
            int dist = (currentItem - index) * h - scrollingOffset;
            if (dist == 0) {
                return;
            }
            scroller.forceFinished(true);
            justifying = false;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, dist, SCROLL_DURATION);
            startScrolling();
        } else {
            scroller.forceFinished(true);
            currentItem = index;
            scrollingOffset = 0;
        }
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View v = adapter.getItem(0, null, null);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            v.measure(unspecified, unspecified);
            itemHeight = v.getMeasuredHeight();
            if (itemHeight == 0 && getHeight() > 0) {
                itemHeight = getHeight() / Math.max(1, visibleItems);
            }
        }
        return itemHeight;
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
        invalidate();
    }

    private void finishScrolling() {
        justifying = false;
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /** Moves the items by delta pixels (down is positive), changing the current item on the way. */
    private void doScroll(int delta) {
        int h = getItemHeight();
        int count = getItemsCount();
        if (h == 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        int pos = currentItem - scrollingOffset / h;
        pos = Math.max(0, Math.min(pos, count - 1));
        scrollingOffset -= (currentItem - pos) * h;
        currentItem = pos;
        // no pulling past the first or last item
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /** Snaps onto the nearest item, then reports the finish. */
    private void justify() {
        int h = getItemHeight();
        int dist = -scrollingOffset;
        if (scrollingOffset > h / 2) {
            dist = h - scrollingOffset;
        } else if (scrollingOffset < -h / 2) {
            dist = -h - scrollingOffset;
        }
        if (dist == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, dist, SCROLL_DURATION / 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scrollingPerformed || touching) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            invalidate();
        } else if (!justifying) {
            justify();
        } else {
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub only checks for an empty adapter here, so a disabled wheel still scrolls.
        // Android-wheel's onTouchEvent returns true without handling the touch when the view is
        // disabled.
        if (getItemsCount() == 0) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        if (count == 0 || h == 0) {
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerTop = (getHeight() - h) / 2;
        int half = visibleItems / 2 + 1;
        int first = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        for (int i = first, slot = 0; i <= last; i++, slot++) {
            View v = adapter.getItem(i, slot < itemViews.size() ? itemViews.get(slot) : null, null);
            if (v.getLayoutParams() == null) v.setLayoutParams(new android.view.ViewGroup.LayoutParams(w, h)); // a reused TextView reads them on setText
            if (slot < itemViews.size()) {
                itemViews.set(slot, v);
            } else {
                itemViews.add(v);
            }
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * h + scrollingOffset);
            v.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }
}
