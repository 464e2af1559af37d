/*
 * Shows pages by tapping a built-in title row, with one adapter page at a time swapped into a
 * frame and no swiping, unlike the library ViewPager, which pages by swipe and draws no titles.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.j;

/**
 * Stand-in for the support library's ViewPager: a scrolling row of page titles above one page of
 * its adapter at a time. A tap on a title shows that page; the current title is highlighted.
 */
public class ViewPager extends LinearLayout {

	private final LinearLayout titles;
	private final FrameLayout page;
	private j adapter;
	private int current;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		titles = new LinearLayout(context);
		HorizontalScrollView strip = new HorizontalScrollView(context);
		strip.addView(titles);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		page = new FrameLayout(context);
		page.setId(View.generateViewId());
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setAdapter(j adapter) {
		this.adapter = adapter;
		adapter.a(new Runnable() {
			@Override
			public void run() {
				showTitles();
			}
		});
		showTitles();
		setCurrentItem(0);
	}

	public void setCurrentItem(int position) {
		current = position;
		adapter.a(page.getId(), position);
		highlight();
	}

	private void highlight() {
		for (int i = 0; i < titles.getChildCount(); i++) {
			titles.getChildAt(i).setBackgroundColor(i == current ? Color.rgb(0x02, 0x77, 0xBD) : Color.TRANSPARENT);
		}
	}

	private void showTitles() {
		titles.removeAllViews();
		for (int i = 0; i < adapter.a(); i++) {
			final int position = i;
			TextView title = new TextView(getContext());
			title.setText(adapter.a(i));
			title.setGravity(Gravity.CENTER);
			title.setPadding(32, 24, 32, 24);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			titles.addView(title);
		}
		if (current >= adapter.a()) {
			setCurrentItem(adapter.a() - 1);
		} else {
			highlight();
		}
	}
}
