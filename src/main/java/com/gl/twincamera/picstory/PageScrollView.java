package com.gl.twincamera.picstory;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * Helper Class that performs paging in the HorizontalScrollView
 * 
 */
public final class PageScrollView extends HorizontalScrollView implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	private int targetX = 0;
	private int pageCount = 0;
	private int currentPage = 0;
	private float downX = 0;
	private float lastRawX;
	private boolean firstMove = true;
	private int pageWidth = 0;
	private GestureDetector g_Detector;
	private boolean flingBlocked = true;
	private OnEndListener endListener = null;

	public final void setOnEndListener(OnEndListener listener) {
		endListener = listener;
	}

	public interface OnEndListener {
		public void onEnd();
	}

	/*
	 * Private constructor to ensure the class is instantiated properly
	 */
	private PageScrollView(Context context) {
		super(context);
		// This is required to get the scrollview fill the whole screen
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 
	 * @param context
	 *            Context of the application
	 * @param pageWidth
	 *            The width of each page in the scrollview
	 * 
	 */
	public PageScrollView(Context context, final int pageWidth) {
		this(context);
		// The page count is fixed at four whatever the owning activity adds.
		this.pageCount = 4;
		this.pageWidth = pageWidth;
		g_Detector = new GestureDetector(this);
		setOnTouchListener(this);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// returns true if we handled the fling
		if (g_Detector.onTouchEvent(event)) {
			return true;
		} else {
			// the detector sees the event a second time; its result is the
			// default return value
			boolean retValue = g_Detector.onTouchEvent(event);
			int currentX = (int) event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A tap with no move is measured from here, not from the previous swipe.
				downX = currentX;
				break;

			case MotionEvent.ACTION_UP: {
				retValue = true;
				firstMove = true;
				lastRawX = currentX;
				// A drag longer than a tenth of the page width turns the page; with a 480 px page
				// that is 48 px.
				int pageWidth3 = (pageWidth / 10);
				if (downX - lastRawX > pageWidth3) {
					if (currentPage < pageCount - 1) {
						currentPage++;
					}
				} else if (lastRawX - downX > pageWidth3) {
					if (currentPage > 0) {
						currentPage--;
					}
				}
				System.out.println("horizontal : " + currentPage);
				targetX = currentPage * pageWidth;
				smoothScrollTo(targetX, 0);

				// onEnd fires on every release that ends on the last page, not only the first one.
				if ((currentPage == pageCount - 1) && (endListener != null)) {
					endListener.onEnd();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (firstMove) {
					// The first MOVE replaces the DOWN position, so the drag distance begins where
					// movement was first reported.
					downX = currentX;
					firstMove = false;
				}
				break;
			default:
				break;
			}
			return retValue;
		}
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		// flings are only handled while they are not blocked
		boolean retValue = false;
		// flingBlocked starts true and nothing here clears it, so this branch does not run.
		if (!flingBlocked && (e1 != null) && (e2 != null)) {
			boolean handled = true;
			// check for scrolling left
			if (e1.getX() - e2.getX() > 480 && Math.abs(velocityX) > 200) {
				if (currentPage < pageCount - 1) {
					currentPage++;
				}
			} else if ((e2.getX() - e1.getX()) > 480
					&& Math.abs(velocityX) > 200) {
				// scrolling right
				if (currentPage > 0) {
					currentPage--;
				}
			} else {
				handled = false;
			}
			targetX = currentPage * pageWidth;
			// Arguments are (x, y), so targetX is passed as the vertical offset here, unlike the
			// call in onTouch.
			smoothScrollTo(0, targetX);
			retValue = handled;
		}
		return retValue;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {

		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
