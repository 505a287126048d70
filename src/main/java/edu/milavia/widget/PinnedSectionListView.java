package edu.milavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import edu.milavia.adapter.ArrayAdapterPinnedItem;

/**
 * A ListView whose section rows (the adapter's pinned view types) stay pinned at the top while
 * the rows of their section scroll under them; the next section pushes the pinned one up.
 */
public class PinnedSectionListView extends ListView {

	/** The section row drawn at the top, or null when none is pinned. */
	View pinnedView;
	/** Adapter position of the pinned section row, -1 when none. */
	int pinnedPosition = -1;
	private int pinnedOffset;
	private GradientDrawable shadow;
	private final int shadowHeight;
	/** The held touch down of a gesture that started on the pinned section row, until it moves or ends. */
	private MotionEvent pinnedDown;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updatePinnedSection(firstVisibleItem, visibleItemCount);
			}
		});
	}

	public void setShadowVisible(boolean visible) {
		shadow = visible ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x66000000, 0x00000000 }) : null;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	/**
	 * A tap on the pinned section row stays with it and reaches no row beneath; a drag that starts on
	 * it scrolls the list like any other.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			float top = getPaddingTop() + pinnedOffset;
			pinnedDown = pinnedView != null && ev.getY() >= top && ev.getY() < top + pinnedView.getHeight() ? MotionEvent.obtain(ev) : null;
		}
		if (pinnedDown != null) {
			boolean dragged = action == MotionEvent.ACTION_MOVE
					&& Math.abs(ev.getY() - pinnedDown.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragged) {
				super.dispatchTouchEvent(pinnedDown);
			}
			if (dragged || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				pinnedDown = null;
			}
			if (!dragged) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof ArrayAdapterPinnedItem
				&& ((ArrayAdapterPinnedItem) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || visibleItemCount == 0 || getChildCount() == 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		int section = firstVisibleItem;
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		if (section < 0 || (section == firstVisibleItem && getChildAt(0).getTop() >= getPaddingTop())) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		if (section != pinnedPosition) {
			pinnedView = adapter.getView(section, pinnedView, this);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		// The next section row pushes the pinned one up as it reaches it.
		pinnedOffset = 0;
		for (int i = 1; i < visibleItemCount && i < getChildCount(); i++) {
			if (isPinned(adapter, firstVisibleItem + i)) {
				int top = getChildAt(i).getTop();
				if (top < pinnedView.getHeight()) {
					pinnedOffset = top - pinnedView.getHeight();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			if (shadow != null) {
				shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + shadowHeight);
				shadow.draw(canvas);
			}
			canvas.restore();
		}
	}
}
