/*
 * Shows one help tip as a PopupWindow placed around an anchor view, and hides or re-shows it as
 * HelpService reports changes. afterInject must run first, because it inflates the tip layout and
 * registers an observer. setTip then loads the tip and its text, and showIfNeeded measures the
 * content, picks an offset, padding and background for the clock position, and shows the popup.
 * The last anchor, placement and offsets are kept so the observer can show the tip again when tips
 * are unhidden. The OK button can also mark the tip dismissed and save that choice.
 */
package com.jallatro.trafficcarma.controller.help;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.help.ToolTip;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.service.HelpService;
import com.jallatro.trafficcarma.ui.ApplicationCheckBox;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

public class ToolTipController {

	protected Drawable background;

	protected HelpService helpService;

	protected Context context;

	/**
	 * Values are in dp and converted to pixels in updatePadding; the larger value goes on the side
	 * that faces the anchor.
	 */
	private static final int STANDARD_PADDING = 12;
	private static final int ADJUSTED_PADDING = 24;

	// one position (o)clock notation
	public enum Placement {
		ONE_OCLOCK,
		TWO_OCLOCK,
		THREE_OCLOCK,
		FOUR_OCLOCK,
		FIVE_OCLOCK,
		SIX_OCLOCK,
		SEVEN_OCLOCK,
		EIGHT_OCLOCK,
		NINE_OCLOCK,
		TEN_OCLOCK,
		ELEVEN_OCLOCK,
		TWELVE_OCLOCK,
	}

	private HelpService.Tips tip;
	private ToolTip toolTip;
	/**
	 * Set once a show has been requested, even if tips were hidden at that moment, so the observer
	 * knows to retry with the stored anchor.
	 */
	private boolean wouldHaveBeenShown;

	private LinearLayout innerLayout;
	private ViewGroup contentView;
	/**
	 * Set while a popup is shown; showIfNeeded returns early while it is non-null, so repeated
	 * calls do not create a second popup.
	 */
	PopupWindow popupWindow;

	private View anchor;
	private Placement placement;

	private int xoff;
	private int yoff;

	private ApplicationTextView textView;
	private ApplicationCheckBox dontShowCheckBox;
	private ApplicationTextView okTextView;

	/**
	 * Requires context and helpService to be assigned first, and must run before setTip, which
	 * writes into textView.
	 */
	protected void afterInject() {

		helpService.addObserver(onHelpServiceChanged);

		contentView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.view_tool_tip, null);
		innerLayout = contentView.findViewById(R.id.innerLayout);
		textView = contentView.findViewById(R.id.textView);
		dontShowCheckBox = contentView.findViewById(R.id.dontShowCheckBox);
		okTextView = contentView.findViewById(R.id.okTextView);
		okTextView.setOnClickListener(onClickOK);
	}


	public HelpService.Tips getTip() {
		return tip;
	}

	/**
	 * Must be called before showIfNeeded, which throws IllegalStateException while toolTip is
	 * null.
	 */
	public void setTip(HelpService.Tips tip) {
		this.tip = tip;
		this.toolTip = helpService.getTip(tip);
		textView.setText(helpService.getTipText(tip));
	}

	public void showIfNeeded(View anchor) {
		showIfNeeded(anchor, Placement.SEVEN_OCLOCK);
	}

	public void showIfNeeded(View anchor, Placement placement) {
		showIfNeeded(anchor, placement, 0, 0);
	}

	public void showIfNeeded(final View anchor, final Placement placement, final int xoff, final int yoff) {

		if(toolTip == null) {
			throw new IllegalStateException("Tip cannot be null");
		}

		if(anchor == null) {
			throw new IllegalArgumentException("Anchor cannot be null");
		}

		if(popupWindow != null) {
			return;
		}

		// Recorded before the hidden check, so a show that hidden tips blocked is replayed by the
		// observer once tips become visible again.
		wouldHaveBeenShown = true;

		this.anchor = anchor;
		this.placement = placement;
		this.xoff = xoff;
		this.yoff = yoff;

		// A tip whose dismissed flag is set stays unshown, although its request is still
		// remembered.
		if(helpService.tipsAreHidden() || toolTip.dismissed) {
			return;
		}

		updatePadding(placement);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The first pass finds the natural size within the screen, and the second pins that width
		// so the text wraps to it. setLines then fixes the text at its wrapped line count, and the
		// third pass measures the final height.
		contentView.measure(
				View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
		contentView.measure(
				View.MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
		textView.setLines(textView.getLineCount());
		contentView.measure(
				View.MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int[] anchorLoc = new int[2];
		anchor.getLocationInWindow(anchorLoc);
		int x = anchorLoc[0];
		int y = anchorLoc[1];
		int aw = anchor.getWidth();
		int ah = anchor.getHeight();
		int cw = contentView.getMeasuredWidth();
		int ch = contentView.getMeasuredHeight();

		// Example for TWELVE_OCLOCK with the anchor at (100, 300), 80 wide, and content of 200x60:
		// x = 100 + 40 - 100 = 40 and y = 300 - 60 = 240, which centres the popup just above the
		// anchor.
		switch(placement) {
			case TWELVE_OCLOCK: // above, centered
				x += (aw / 2) - (cw / 2);
				y -= ch;
				innerLayout.setBackground(getDrawable(R.drawable.tt_bc));
				break;
			case ELEVEN_OCLOCK: // above, left justified
				y -= ch;
				innerLayout.setBackground(getDrawable(R.drawable.tt_bl));
				break;
			case TEN_OCLOCK: // left of, top justified
				x -= cw;
				innerLayout.setBackground(getDrawable(R.drawable.tt_rt));
				break;
			case NINE_OCLOCK: // left of, centered
				x -= cw;
				y += (ah / 2) - (ch / 2);
				innerLayout.setBackground(getDrawable(R.drawable.tt_rc));
				break;
			case EIGHT_OCLOCK: // left of, bottom justified
				x -= cw;
				y += ah - ch;
				innerLayout.setBackground(getDrawable(R.drawable.tt_rb));
				break;
			case SEVEN_OCLOCK: // below, left justified
				y += ah;
				innerLayout.setBackground(getDrawable(R.drawable.tt_tl));
				break;
			case SIX_OCLOCK: // below, centered
				x += (aw / 2) - (cw / 2);
				y += ah;
				innerLayout.setBackground(getDrawable(R.drawable.tt_tc));
				break;
			case FIVE_OCLOCK: // below, right justified
				x += aw - cw;
				y += ah;
				innerLayout.setBackground(getDrawable(R.drawable.tt_tr));
				break;
			case FOUR_OCLOCK: // right of, bottom justified
				x += aw;
				y += ah - ch;
				innerLayout.setBackground(getDrawable(R.drawable.tt_lb));
				break;
			case THREE_OCLOCK: // right of, centered
				x += aw;
				y += (ah / 2) - (ch / 2);
				innerLayout.setBackground(getDrawable(R.drawable.tt_lc));
				break;
			case TWO_OCLOCK: // right of, top justified
				x += aw;
				innerLayout.setBackground(getDrawable(R.drawable.tt_lt));
				break;
			case ONE_OCLOCK: // above, right justified
				x += aw - cw;
				y -= ch;
				innerLayout.setBackground(getDrawable(R.drawable.tt_br));
				break;
		}

		// Caller offsets are added after placement, so they shift the computed spot by that many
		// pixels.
		x += xoff;
		y += yoff;

		// only show once the anchor's window is attached
		if(anchor.getRootView().getApplicationWindowToken() != null) {
			popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
		}
		else {
			// Clearing the field when the window has no token lets a later showIfNeeded or
			// observer callback try again instead of returning early.
			popupWindow = null;
		}
	}

	private Drawable getDrawable(int resId) {
		return context.getResources().getDrawable(resId);
	}

	private void updatePadding(Placement placement) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; at density 2.0, sp = (int)24.5 = 24 and ap =
		// (int)48.5 = 48.
		int sp = (int)(STANDARD_PADDING * density + 0.5f);
		int ap = (int)(ADJUSTED_PADDING * density + 0.5f);

		// padding order: left, top, right, bottom
		switch(placement) {
			case TWELVE_OCLOCK: // above, centered
			case ELEVEN_OCLOCK: // above, left justified
			case ONE_OCLOCK: // above, right justified
				innerLayout.setPadding(sp, sp, sp, ap);
				break;
			case TEN_OCLOCK: // left of, top justified
			case NINE_OCLOCK: // left of, centered
			case EIGHT_OCLOCK: // left of, bottom justified
				innerLayout.setPadding(sp, sp, ap, sp);
				break;
			case SEVEN_OCLOCK: // below, left justified
			case SIX_OCLOCK: // below, centered
			case FIVE_OCLOCK: // below, right justified
				innerLayout.setPadding(sp, ap, sp, sp);
				break;
			case FOUR_OCLOCK: // right of, bottom justified
			case THREE_OCLOCK: // right of, centered
			case TWO_OCLOCK: // right of, top justified
				innerLayout.setPadding(ap, sp, sp, sp);
				break;
		}
	}

	private View.OnClickListener onClickOK = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A checked box makes the dismissal persistent through save; in either case hide
			// forgets the stored request, so the observer will not reopen the tip.
			if(dontShowCheckBox.isChecked()) {
				toolTip.dismissed = true;
				helpService.save();
			}
			hide();
		}
	};

	/**
	 * Does nothing unless a popup is showing. With keepState true the anchor, placement and
	 * offsets survive so the tip can be shown again; with false they are reset along with
	 * wouldHaveBeenShown.
	 */
	private void hide(boolean keepState) {
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			if(!keepState) {
				wouldHaveBeenShown = false;
				anchor = null;
				placement = Placement.SEVEN_OCLOCK;
				xoff = 0;
				yoff = 0;
			}
		}
	}

	public void hide() {
		hide(false);
	}

	/**
	 * Removes the observer added in afterInject; the screen that created this calls it when it is
	 * destroyed.
	 */
	public void release() {
		helpService.removeObserver(onHelpServiceChanged);
	}

	private IApplicationServiceObserver onHelpServiceChanged = new IApplicationServiceObserver() {
		@Override
		public void onServiceDataChanged() {
			// Hiding tips closes the popup but keeps its position. When tips return, a requested
			// tip goes back through showIfNeeded with the stored anchor and faces the same checks
			// as a direct call.
			if(helpService.tipsAreHidden()) {
				hide(true);
			}
			else if(wouldHaveBeenShown) {
				showIfNeeded(anchor, placement, xoff, yoff);
			}
		}
	};
}
