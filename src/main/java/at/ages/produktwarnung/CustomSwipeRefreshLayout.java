/*
 * Keeps the refresh swipe gesture blocked unless an attached GridView is scrolled to its very top,
 * so swiping down inside the grid scrolls it instead of starting a refresh.
 */
package at.ages.produktwarnung;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	private GridView gridView = null;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setGridView(GridView gridView){
		this.gridView = gridView;
	}


	@Override
	public boolean canChildScrollUp() {
		// setGridView must have been called first. An empty grid counts as scrolled, so refresh is
		// only allowed when the first item sits exactly at the top.
		return gridView.getFirstVisiblePosition() != 0 || gridView.getChildCount() <= 0 || gridView.getChildAt(0).getTop() != 0;
	}
	
	
}
