/*
 * Builds a PopupWindow from a vertical or horizontal layout, fills its tracks container with one
 * row per ActionItem, and places it against an anchor view. Each row's click handler keeps the
 * row's index from the moment it was added, together with the item's id. It reports both to
 * whatever listener is set when the click happens, then dismisses. show measures the content
 * twice, once to choose above or below and again after swapping the arrows. It then clamps x to
 * the screen and moves the visible arrow to point at the anchor's centre.
 */
package ixrotec.app.medicotantra.controls.popover;

import ixrotec.app.medicotantra.doctors.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup list of ActionItems shown against an anchor view, with an arrow pointing at it. A tap
 * on an entry tells the listener and closes the popup; a touch outside closes it.
 */
public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final LayoutInflater inflater;
	/** 1 = vertical, 0 = horizontal. */
	private final int orientation;
	/**
	 * The inflated content, which holds both arrow views and the tracks container.
	 */
	private final View root;
	/**
	 * Rows are added here; its child count gives each new row's position.
	 */
	private final ViewGroup tracks;
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		super(context);
		this.orientation = orientation;
		inflater = LayoutInflater.from(context);
		// Any orientation other than 1 selects the horizontal layouts.
		root = inflater.inflate(orientation == 1 ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The transparent background lets the layout's own look show through, and together with
		// outside-touchable a touch outside closes the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void addActionItem(final ActionItem action) {
		View item = inflater.inflate(orientation == 1 ? R.layout.action_item_vertical : R.layout.action_item_horizontal,
				tracks, false);
		// The icon view is hidden because ActionItem carries no icon.
		item.findViewById(R.id.iv_icon).setVisibility(View.GONE);
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		// Read before addView, so the first row gets 0 and the second gets 1.
		final int pos = tracks.getChildCount();
		item.setClickable(true);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is read at click time, so one set after the items were added is
				// still called.
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				// Dismisses even when no listener is set.
				dismiss();
			}
		});
		tracks.addView(item);
	}

	/**
	 * Shows the popup below the anchor, or above it when there is no room below, centred on
	 * the anchor as far as the screen allows.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		root.measure(unspecified, unspecified);
		// Fits below when the anchor's bottom plus the popup height stays within the screen. For
		// example, an anchor at y 1500 with height 100 and a popup of 400 on a 1920 screen gives
		// 2000 > 1920, so the popup goes above.
		boolean below = location[1] + anchor.getHeight() + root.getMeasuredHeight() <= metrics.heightPixels;
		ImageView arrow = (ImageView) root.findViewById(below ? R.id.arrow_up : R.id.arrow_down);
		// Only one arrow stays visible, so the second measurement includes just that arrow.
		root.findViewById(below ? R.id.arrow_down : R.id.arrow_up).setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);
		// Measured again because switching arrows can change the popup's size.
		root.measure(unspecified, unspecified);

		int anchorCentre = location[0] + anchor.getWidth() / 2;
		// Centres the popup on the anchor, then clamps it into 0 to screenWidth - popupWidth. For
		// example, an anchor centre at 50 and a popup 300 wide give 50 - 150 = -100, which becomes
		// 0.
		int x = Math.max(0, Math.min(anchorCentre - root.getMeasuredWidth() / 2,
				metrics.widthPixels - root.getMeasuredWidth()));
		// Below starts at the anchor's bottom edge; above ends at the anchor's top edge.
		int y = below ? location[1] + anchor.getHeight() : location[1] - root.getMeasuredHeight();
		((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin = anchorCentre - x
				- arrow.getMeasuredWidth() / 2;
		// The margin set above puts the arrow's centre under the anchor's centre. In the example
		// above, with x 0 and a 20 px arrow, the margin is 50 - 0 - 10 = 40.
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
