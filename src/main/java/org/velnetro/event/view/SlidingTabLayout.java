/*
 * setViewPager rebuilds the tab row. It clears the strip and hooks a page listener that passes
 * scroll progress to the strip, marks the selected tab and scrolls it into view, then inflates one
 * tab per page. The custom tab layout and even distribution are read only while inflating, so they
 * must be set before setViewPager. TabStrip keeps the selected position and offset and draws the
 * indicator between the selected tab and the next.
 */
package org.velnetro.event.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager, one per page titled by the pager's page title. Tapping a tab
 * selects its page, and an indicator line under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;
	private ViewPager viewPager;
	private final TabStrip tabStrip;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the strip stretch to the full width when the tabs are narrower, which the weighted
		// tabs need.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.colors = colors;
		tabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setViewPager(ViewPager viewPager) {
		// Clears the old tabs first so a repeat call does not add a second set.
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager == null) {
			return;
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset runs from 0 to 1 as the page gives way to the next, so the
				// indicator slides in step.
				tabStrip.onViewPagerPageChanged(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				tabStrip.onViewPagerPageChanged(position, 0f);
				for (int i = 0; i < tabStrip.getChildCount(); i++) {
					tabStrip.getChildAt(i).setSelected(i == position);
				}
				View tab = tabStrip.getChildAt(position);
				if (tab != null) {
					// Scrolls so the selected tab's left edge sits at the strip's left.
					smoothScrollTo(tab.getLeft(), 0);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		populateTabStrip();
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Without a setCustomTabView call the layout id is 0, and no layout can be inflated;
			// the layout must also contain the text view id.
			View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
			TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
			tabTitleView.setText(adapter.getPageTitle(i));
			if (distributeEvenly) {
				// Inflating with the strip as parent but not attaching gives LinearLayout params;
				// width 0 with weight 1 shares the width equally.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabView.setSelected(i == viewPager.getCurrentItem());
			tabStrip.addView(tabView);
		}
		tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
	}

	/**
	 * The row of tabs; it draws the indicator under the selected tab, moved by the scroll offset.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint paint = new Paint();
		private final int indicatorHeight;
		private int[] colors = { 0xFF33B5E5 };
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout skips onDraw by default, which would leave the indicator undrawn.
			setWillNotDraw(false);
			indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			selectedPosition = position;
			selectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View selected = getChildAt(selectedPosition);
			if (selected == null) {
				return;
			}
			float left = selected.getLeft();
			float right = selected.getRight();
			View next = getChildAt(selectedPosition + 1);
			if (selectionOffset > 0f && next != null) {
				// Blends toward the next tab: at offset 0.25, with left 0 and the next left 100,
				// left becomes 25.
				left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
				right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
			}
			// Colours repeat by tab position: with two colours, tabs 0, 2 and 4 use the first.
			paint.setColor(colors[selectedPosition % colors.length]);
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
		}
	}
}
