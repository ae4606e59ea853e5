/*
 * Stand-in for the Android-PullToRefresh library: a pull-to-refresh ListView. The ListView takes
 * the layout's attributes and has one header row (so item positions start at 1) and one footer
 * row, not clickable, which show the pull's text at their end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps a ListView with id android.R.id.list. Its readiness checks count an empty list as ready at
 * both ends, else need the first row's top at or below the top padding or the last row above the
 * bottom padding; setLabel shows or collapses the gray label rows.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView mHeaderLabel;
	private TextView mFooterLabel;

	public PullToRefreshListView(Context context) {
		super(context);
		addLabels(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addLabels(context);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	private void addLabels(Context context) {
		ListView listView = getRefreshableView();
		mHeaderLabel = newLabel(context);
		listView.addHeaderView(wrap(context, mHeaderLabel), null, false);
		listView.setHeaderDividersEnabled(false);
		mFooterLabel = newLabel(context);
		listView.addFooterView(wrap(context, mFooterLabel), null, false);
		listView.setFooterDividersEnabled(false);
	}

	private TextView newLabel(Context context) {
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(padding, padding, padding, padding);
		label.setTextColor(Color.GRAY);
		label.setVisibility(View.GONE);
		return label;
	}

	/**
	 * A row of no height while its label is hidden.
	 */
	private View wrap(Context context, TextView label) {
		FrameLayout row = new FrameLayout(context);
		row.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		if (listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		if (listView.getChildCount() == 0) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return listView.getLastVisiblePosition() == listView.getCount() - 1
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	protected void setLabel(boolean start, String text) {
		TextView label = start ? mHeaderLabel : mFooterLabel;
		label.setText(text);
		label.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}
}
