package com.pelvaza.cjycer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaza.cjycer.alertdlg.OptAnimationLoader;

public class BuyDialog extends Dialog implements
		View.OnClickListener {
	/** The top-level view of the dialog, containing the dialog's views. */
	private View mDialogView;
	/** The Animation object used to animate dialog representation. */
	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;
	private ImageView mBuyIcon;
	private AnimationSet mBuyXInAnim;
	
	private TextView mPNameText,mPPriceText;

	/**
	 * Whether the dialog has been canceled in the process of animating
	 * dismiss.
	 */
	private boolean mCloseFromCancel;
	
	/** Buttons. */
	private Button mBuy_cancel,mBuy_zfb,mBuy_wx;
	
	private BookModel curBook;
	
	private OnBuyClickListener mCancelClickListener = null,mBuyZFBClickListener = null,mBuyWXClickListener = null;

	/**
	 * Creates a dialog with the given context.
	 * 
	 * @param context
	 *            the context this dialog is to live in
	 */
	public BuyDialog(Context context,BookModel md) {
		super(context, R.style.buy_dialog);
		curBook = md;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_dialog);

		// Grab a reference to the top-level view
		mDialogView = getWindow().getDecorView().findViewById(
				android.R.id.content);
		
		TextView pname = (TextView) this.findViewById(R.id.buydialog_pname);
		String mname = curBook.subname + "离线纯净版";
		pname.setText(mname);
		
		TextView pprice = (TextView) this.findViewById(R.id.buydialog_pprice);
		// The price is formatted from a float, so 5.0f shows as "¥ 5.0".
		String mprice = "\u00a5 " + String.valueOf(Constants.BOOK_PRICE);
		pprice.setText(mprice);
		
		TextView pmark = (TextView) this.findViewById(R.id.buydialog_pmark);
		String mpmark = "购买后，教材《" + curBook.sBookName + curBook.subname + "》所有内容无需下载可离线无广告使用！";
		pmark.setText(mpmark);
		

		// Set up the buttons
		mBuy_zfb = (Button) findViewById(R.id.buydialog_buy_zfb);
		mBuy_wx = (Button) findViewById(R.id.buydialog_buy_wx);
		mBuy_cancel = (Button) findViewById(R.id.buydialog_cancel);
		
		mBuy_zfb.setOnClickListener(this);
		mBuy_wx.setOnClickListener(this);
		mBuy_cancel.setOnClickListener(this);
		
		// The button is hidden, so mBuyWXClickListener cannot fire from the UI even if one is set.
		mBuy_wx.setVisibility(View.GONE);

		// Set up the image
		mBuyIcon = (ImageView) findViewById(R.id.buydialog_image);
		// imageurl holds a drawable resource id, not a URL.
		mBuyIcon.setImageResource(curBook.imageurl);

		mBuyXInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(
				getContext(), R.anim.error_x_in);

		// Load animations
		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(
				getContext(), R.anim.modal_in);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(
				getContext(), R.anim.modal_out);
		mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDialogView.setVisibility(View.GONE);
				// Posting defers the real close until the animation callback has returned, because
				// removing the window during the callback can still run code on a detached view.
				mDialogView.post(new Runnable() {
					@Override
					public void run() {
						// Chooses the superclass cancel or dismiss; calling this class's own
						// cancel() would start the out animation again.
						if (mCloseFromCancel) {
							BuyDialog.super.cancel();
						} else {
							BuyDialog.super.dismiss();
						}
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	public interface OnBuyClickListener {
		public void onClick(BuyDialog alertDialog);
	}

	public BuyDialog setCancelClickListener(OnBuyClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}
	
	public BuyDialog setBuyZFBClickListener(OnBuyClickListener listener) {
		mBuyZFBClickListener = listener;
		return this;
	}
	
	public BuyDialog setBuyWXClickListener(OnBuyClickListener listener) {
		mBuyWXClickListener = listener;
		return this;
	}

	@Override
	protected void onStart() {
		// mDialogView is set in onCreate, which runs before onStart, so it is non-null here.
		mDialogView.startAnimation(mModalInAnim);
		playAnimation();
	}

	@Override
	public void cancel() {
		dismissWithAnimation(true);
	}

	/**
	 * The real dismiss logic is in this method. If fromCancel is true, we are
	 * dismissing the dialog from the cancel() callback. Otherwise we are
	 * just dismissing it from some random code or
	 * {@link #dismissWithAnimation()}.
	 */
	private void dismissWithAnimation(boolean fromCancel) {
		// Recorded before the animation starts because onAnimationEnd reads it later to pick
		// cancel or dismiss.
		mCloseFromCancel = fromCancel;
		mDialogView.startAnimation(mModalOutAnim);
	}

	public void dismissWithAnimation() {
		dismissWithAnimation(false);
	}

	/**
	 * Play the animation
	 */
	private void playAnimation() {
		mBuyIcon.startAnimation(mBuyXInAnim);
	}

	@Override
	public void onClick(View v) {
		// The listener runs before the close animation starts, so the dialog is still showing when
		// a purchase callback fires.
		if (v.getId() == R.id.buydialog_cancel) {
			// "Cancel" button was clicked
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(this);
			}
			// Perform animation
			dismissWithAnimation();
		} else if (v.getId() == R.id.buydialog_buy_zfb) {
			if (mBuyZFBClickListener != null) {
				mBuyZFBClickListener.onClick(this);
			}
			// Perform animation
			dismissWithAnimation();
		} else if (v.getId() == R.id.buydialog_buy_wx) {
			if (mBuyWXClickListener != null) {
				mBuyWXClickListener.onClick(this);
			}
			// Perform animation
			dismissWithAnimation();
		}

	}
}
