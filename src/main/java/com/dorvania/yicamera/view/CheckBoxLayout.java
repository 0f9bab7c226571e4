/*
 * Builds a settings row from XML attributes read once in init: an optional left icon, a title with
 * an optional subtitle that takes the spare width, an optional 1 px divider, and a right icon that
 * acts as the check box. The checked state lives only in the right icon's selected flag, which
 * isSelected and setSelected use directly. Tapping the right icon flips that flag and then tells
 * the listener.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DisplayUtil;

public class CheckBoxLayout extends LinearLayout {
	private ImageView leftIconView;
	private TextView titleView;
	private TextView subTitleView;
	private ImageView rightIconView;
	private View lineView;
	/**
	 * Called after each tap toggles the right icon; setSelected does not call it.
	 */
	public CheckBoxListener listener;

	public CheckBoxLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckBoxLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The row is at least 55 dp tall.
		setMinimumHeight(DisplayUtil.dpToPx(55));
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxLayout, 0, 0);
		Drawable leftIcon = a.getDrawable(R.styleable.CheckBoxLayout_cblLeftIcon);
		Drawable rightIcon = a.getDrawable(R.styleable.CheckBoxLayout_cblRightIcon);
		String title = a.getString(R.styleable.CheckBoxLayout_cblTitle);
		String subTitle = a.getString(R.styleable.CheckBoxLayout_cblSubTitle);
		// The divider defaults to shown and the checked state to off.
		boolean showLine = a.getBoolean(R.styleable.CheckBoxLayout_cblLine, true);
		boolean selected = a.getBoolean(R.styleable.CheckBoxLayout_cblChecked, false);
		a.recycle();
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DisplayUtil.dpToPx(10);
		if (leftIcon != null) {
			leftIconView = new ImageView(context);
			leftIconView.setImageDrawable(leftIcon);
			// The left icon gets 10 dp of padding above and below.
			leftIconView.setPadding(0, padding, 0, padding);
			topLayout.addView(leftIconView);
		}

		LinearLayout textColumn = new LinearLayout(context);
		textColumn.setOrientation(VERTICAL);
		titleView = new TextView(context);
		titleView.setText(title);
		titleView.setSingleLine();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextColor(getResources().getColor(R.color.black));
		textColumn.addView(titleView);
		if (subTitle != null) {
			subTitleView = new TextView(context);
			subTitleView.setText(subTitle);
			subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			subTitleView.setTextColor(getResources().getColor(R.color.black50));
			textColumn.addView(subTitleView);
		}
		// Zero width with weight 1 lets the text column fill the space between the icons; the left
		// margin applies only when a left icon exists.
		LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		if (leftIcon != null) {
			lp.leftMargin = padding;
		}
		topLayout.addView(textColumn, lp);

		if (showLine) {
			lineView = new View(context);
			lineView.setBackgroundColor(getResources().getColor(R.color.line_color));
			// A 1 px wide divider stretched to the row's height, 10 dp after the text.
			lp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
			lp.leftMargin = padding;
			topLayout.addView(lineView, lp);
		}

		rightIconView = new ImageView(context);
		if (rightIcon != null) {
			rightIconView.setImageDrawable(rightIcon);
		} else {
			// Falls back to the default selection drawable when no right icon is set.
			rightIconView.setImageResource(R.drawable.ic_yh_icon_select);
		}
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightIconView.setPadding(padding, padding, padding, padding);
		topLayout.addView(rightIconView, lp);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 6 dp of margin above and below the row.
		lp.topMargin = DisplayUtil.dpToPx(6);
		lp.bottomMargin = DisplayUtil.dpToPx(6);
		addView(topLayout, lp);
		rightIconView.setSelected(selected);
		rightIconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state flips before the listener runs, so the listener receives the new
				// state.
				rightIconView.setSelected(!rightIconView.isSelected());
				if (listener != null) {
					listener.onCheckedChanged(CheckBoxLayout.this, rightIconView.isSelected());
				}
			}
		});
	}

	/**
	 * Null when no left icon attribute was given; getSubTitle and getLineView likewise return null
	 * when there is no subtitle or the divider is turned off.
	 */
	public ImageView getLeftIcon() {
		return leftIconView;
	}

	public View getLineView() {
		return lineView;
	}

	public ImageView getRightIcon() {
		return rightIconView;
	}

	public TextView getSubTitle() {
		return subTitleView;
	}

	public TextView getTitle() {
		return titleView;
	}

	/**
	 * Selection reflects the right icon, not this layout's own flag.
	 */
	@Override
	public boolean isSelected() {
		return rightIconView.isSelected();
	}

	/**
	 * 设置选中状态变化的监听
	 * @param checkBoxListener
	 */
	public void setCheckBoxListener(CheckBoxListener checkBoxListener) {
		listener = checkBoxListener;
	}

	/**
	 * Changes the state without notifying the listener.
	 */
	@Override
	public void setSelected(boolean selected) {
		rightIconView.setSelected(selected);
	}

	public interface CheckBoxListener {
		void onCheckedChanged(CheckBoxLayout layout, boolean checked);
	}

}
