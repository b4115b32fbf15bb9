/*
 * Each setter stores its value in a field and, once onCreate has found the views, also pushes it
 * to the view. onCreate then replays the stored values, so setters work whether they are called
 * before or after show. Both buttons share one onClick, which picks the listener by view id.
 */
package com.pelvaza.cjycer.alertdlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvaza.cjycer.R;

/**
 * A prompt with a title, a text and a confirm and a cancel button. Its texts, buttons and
 * listeners may be changed while it shows. A button with a listener runs it and leaves closing to
 * the listener; a button without one closes the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public static final int NORMAL_TYPE = 0;
	/**
	 * Only WARNING_TYPE changes anything, by coloring the title orange-red in onCreate; any other
	 * value, NORMAL_TYPE included, keeps the layout's look.
	 */
	public static final int WARNING_TYPE = 3;

	private final int mAlertType;
	/**
	 * Last values set. Null means the layout's own text is kept.
	 */
	private String mTitleText, mContentText, mCancelText, mConfirmText;
	/**
	 * Remembered so that a hideCancelBtn call made before the views exist still takes effect in
	 * onCreate.
	 */
	private boolean mShowCancel = true;
	/**
	 * These views stay null until onCreate runs, which is why each setter checks them.
	 */
	private TextView mTitleTextView, mContentTextView;
	private Button mConfirmButton, mCancelButton;
	private OnSweetClickListener mCancelClickListener, mConfirmClickListener;

	public interface OnSweetClickListener {
		public void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context, R.style.buy_dialog);
		mAlertType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		mTitleTextView = (TextView) findViewById(R.id.alert_title);
		mContentTextView = (TextView) findViewById(R.id.alert_content);
		mConfirmButton = (Button) findViewById(R.id.alert_confirm);
		mCancelButton = (Button) findViewById(R.id.alert_cancel);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		if (mAlertType == WARNING_TYPE) {
			mTitleTextView.setTextColor(Color.rgb(0xD0, 0x50, 0x00));
		}
		// Replays values set before show; a null value leaves the layout's text in place.
		setTitleText(mTitleText);
		setContentText(mContentText);
		setConfirmText(mConfirmText);
		setCancelText(mCancelText);
		if (!mShowCancel) {
			hideCancelBtn();
		}
	}

	@Override
	protected void onStart() {
		// Plays the modal_in animation on the content view each time the dialog starts.
		getWindow().getDecorView().findViewById(android.R.id.content)
				.startAnimation(OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in));
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		// A null text is stored but never written to the view, so it cannot blank a text already
		// shown.
		if (mTitleTextView != null && text != null) {
			mTitleTextView.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		if (mContentTextView != null && text != null) {
			mContentTextView.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		if (mConfirmButton != null && text != null) {
			mConfirmButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		if (mCancelButton != null && text != null) {
			mCancelButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog hideCancelBtn() {
		mShowCancel = false;
		if (mCancelButton != null) {
			mCancelButton.setVisibility(View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the cancel button, which means the confirm button, selects the
		// confirm listener.
		OnSweetClickListener listener = v.getId() == R.id.alert_cancel ? mCancelClickListener : mConfirmClickListener;
		if (listener != null) {
			// The dialog stays open unless the listener itself dismisses it.
			listener.onClick(this);
		} else {
			dismiss();
		}
	}
}
