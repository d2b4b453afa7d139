package ixrotec.app.medicotantra.controls.wheel;

import ixrotec.app.medicotantra.doctors.R;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical picker drawing the items of its adapter with the current one centred. A drag or
 * fling scrolls it, and it settles on the item nearest the centre, which becomes current.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_MILLIS = 300;

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private int itemHeight;
	/** Pixels the items are moved down from their resting place while scrolling. */
	private int offset;
	private float lastTouchY;
	private int lastScrollY;
	/** Reused for every item, since each is drawn as soon as it is filled. */
	private View itemView;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Drawable wheelBackground;
	private final Drawable centreMarker;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (32 * getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		wheelBackground = getResources().getDrawable(R.drawable.wheel_bg);
		centreMarker = getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * Sets the items. The current index is kept, or clamped to the last item without telling
	 * the listeners.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		itemView = null;
		int count = adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item. Does nothing before an adapter is set, for an index out of range, or for
	 * the index already current.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		scroller.forceFinished(true);
		offset = 0;
		changeItem(index);
	}

	/** Same as setCurrentItem(index); the wheel jumps straight to the item. */
	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (int i = 0; i < changingListeners.size(); i++) {
			changingListeners.get(i).onChanged(this, old, index);
		}
	}

	/**
	 * Moves the items by dy pixels; the item that comes nearest the centre becomes current. The
	 * wheel stops at its first and last items.
	 */
	private void scrollItems(int dy) {
		offset += dy;
		int count = adapter.getItemsCount();
		int target = currentItem - Math.round((float) offset / itemHeight);
		target = Math.max(0, Math.min(count - 1, target));
		offset -= (currentItem - target) * itemHeight;
		if ((target == 0 && offset > 0) || (target == count - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
		if (target != currentItem) {
			changeItem(target);
		}
	}

	/** Scrolls the item nearest the centre into its resting place. */
	private void justify() {
		lastScrollY = 0;
		if (offset != 0) {
			scroller.startScroll(0, 0, 0, -offset, SETTLE_MILLIS);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (adapter == null || !scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		scrollItems(y - lastScrollY);
		lastScrollY = y;
		if (scroller.isFinished()) {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
			scroller.forceFinished(true);
			lastTouchY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				lastTouchY += dy;
				scrollItems(dy);
			}
		}
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		if (adapter != null && adapter.getItemsCount() > 0) {
			// An exact width needs only the item height, which every item shares.
			int count = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? 1 : adapter.getItemsCount();
			for (int i = 0; i < count; i++) {
				itemView = adapter.getItem(i, itemView, null);
				itemView.measure(unspecified, unspecified);
				width = Math.max(width, itemView.getMeasuredWidth());
			}
			itemHeight = Math.max(1, itemView.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int top = (height - itemHeight) / 2;
		wheelBackground.setBounds(0, 0, width, height);
		wheelBackground.draw(canvas);
		centreMarker.setBounds(0, top, width, top + itemHeight);
		centreMarker.draw(canvas);
		if (adapter == null) {
			return;
		}
		int left = getPaddingLeft();
		int itemWidth = width - left - getPaddingRight();
		int half = height / itemHeight / 2 + 1;
		int last = Math.min(adapter.getItemsCount() - 1, currentItem + half);
		canvas.save();
		canvas.clipRect(left, getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
		for (int i = Math.max(0, currentItem - half); i <= last; i++) {
			itemView = adapter.getItem(i, itemView, null);
			itemView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			itemView.layout(0, 0, itemWidth, itemHeight);
			int saved = canvas.save();
			canvas.translate(left, top + (i - currentItem) * itemHeight + offset);
			itemView.draw(canvas);
			canvas.restoreToCount(saved);
		}
		canvas.restore();
	}
}
