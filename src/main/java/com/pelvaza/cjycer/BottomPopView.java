/*
 * Shows a full-width bottom popup with two action buttons and a cancel button, dimming the host
 * activity's window while it is open. The constructor captures the activity's inflater, window and
 * window attributes, then builds the popup in init. show() displays it and lowers the window
 * alpha, and the dismiss listener restores the alpha. Subclasses supply the two button actions,
 * and setTopText and setBottomText relabel the buttons after construction.
 */
package com.pelvaza.cjycer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

@SuppressLint("InflateParams")
public abstract class BottomPopView {

	private PopupWindow mPopupWindow;
	private TextView mTvTop, mTvBottom, mTvCancel;
	private Context mContext;
	private LayoutInflater mInflater;
	private View anchor;
	WindowManager windowManager;
	Window window;
	android.view.WindowManager.LayoutParams params;


	public BottomPopView(Activity context, View anchor) {
		mContext = context;
		this.mInflater = context.getLayoutInflater();
		this.anchor = anchor;
		this.windowManager = context.getWindowManager();
		this.window = context.getWindow(); 
		// init, show and the dismiss listener all modify this one attributes object and write it
		// back with setAttributes to change dim and alpha.
		this.params = context.getWindow().getAttributes();


		init();
	}

	public void init() {
		View view = mInflater.inflate(R.layout.bottom_pop_window, null);
		params.dimAmount = 0.5f;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// The ids are crossed: tv_first becomes mTvBottom and tv_second becomes mTvTop, so
		// setTopText labels tv_second.
		mTvBottom = (TextView) view.findViewById(R.id.tv_first);
		mTvTop = (TextView) view.findViewById(R.id.tv_second);
		mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);

		// 设置按钮背景
		mTvBottom.getBackground().setAlpha(160);
		mTvTop.getBackground().setAlpha(160);
		mTvCancel.getBackground().setAlpha(160);


		mTvTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTopButtonClick();
			}
		});
		mTvBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBottomButtonClick();
			}
		});
		mTvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		// The width passed here is replaced by setWidth(MATCH_PARENT) below.
		mPopupWindow = new PopupWindow(view,ScreenUtil.getScreenWidth(mContext), LayoutParams.WRAP_CONTENT);
		
		mPopupWindow.setOnDismissListener(new OnDismissListener() {  
	        @Override  
	        public void onDismiss() {  
	        	// window重新设置半透明效果  
	            params.alpha = 1.0f;  
	            window.setAttributes(params); 
	        }  
	    }); 
		
		
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// With focusable and outside touch both enabled, a touch outside the popup dismisses it
		// and runs the same alpha-restoring listener as the cancel button.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popWindow_animation);
	}

	public void show() {
		mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		// The alpha drops only after the popup is shown; onDismiss sets it back to 1.0.
		params.alpha = 0.5f;
		window.setAttributes(params);
	}

	public abstract void onTopButtonClick();

	public abstract void onBottomButtonClick();

	public void setTopText(String text) {
		mTvTop.setText(text);
	}

	public void setBottomText(String text) {
		mTvBottom.setText(text);
	}

	public void dismiss() {
		// This check makes dismiss a no-op when the popup is already closed.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

}
