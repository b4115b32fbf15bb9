/*
 * Shows a dialog of download buttons that animates in and out. Clicking a download button hands
 * its fixed link to the OnShowClickListener and then closes the dialog. The cancel button, and any
 * other view that reaches onClick, closes it without a link. Closing runs the modal-out animation
 * first. Only when it ends is the Dialog's own cancel or dismiss called, with mCloseFromCancel
 * choosing which.
 */
package com.pelvaza.cjycer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;

import com.pelvaza.cjycer.alertdlg.OptAnimationLoader;

public class ShowDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Must be set through setClickListener before a download button is clicked, since onClick
	 * calls it without a null check.
	 */
	private OnShowClickListener mClickListener = null;
	/**
	 * Content view of the window, found in onCreate; both animations run on it, so onStart and the
	 * closing methods rely on onCreate having run.
	 */
	private View mDialogView;
	/**
	 * Set by dismissWithAnimation so the animation end knows whether to cancel or dismiss.
	 */
	private boolean mCloseFromCancel;
	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;

	public interface OnShowClickListener
	{
		void onClick(String sURL);
	}

	public ShowDialog(Context context)
    {
		super(context, R.style.buy_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_dialog);
		
      		mDialogView = getWindow().getDecorView()
      				.findViewById(android.R.id.content);

            Button btn;

            // Buttons 1, 2, 3 and 6 get a title and a listener but are hidden with GONE, so only
            // 4, 5, 7, 8 and the cancel button show.
            btn = (Button)findViewById(R.id.showdialog_down1);
            btn.setOnClickListener(this);
	  		btn.setText("人教版初中英语学习伴侣");
	  		btn.setVisibility(View.GONE);
            btn = (Button)findViewById(R.id.showdialog_down2);
      		btn.setOnClickListener(this);
	  		btn.setText("外研社版初中英语学习伴侣");
	  		btn.setVisibility(View.GONE);
      		btn = (Button)findViewById(R.id.showdialog_down3);
            btn.setOnClickListener(this);
	  		btn.setVisibility(View.GONE);
      		btn.setText("译林苏教版牛津英语");
            btn = (Button)findViewById(R.id.showdialog_down4);
            btn.setOnClickListener(this);
	  		btn.setText("走遍美国英语学习伴侣");
            btn = (Button)findViewById(R.id.showdialog_down5);
            btn.setOnClickListener(this);
	  		btn.setText("唐诗三百首");
            btn = (Button)findViewById(R.id.showdialog_down6);
            btn.setOnClickListener(this);
	  		btn.setText("初中诗词古文-语文好助手");
	  		btn.setVisibility(View.GONE);
          btn = (Button)findViewById(R.id.showdialog_down7);
          btn.setOnClickListener(this);
	  		btn.setText("宋词三百首");
          btn = (Button)findViewById(R.id.showdialog_down8);
          btn.setOnClickListener(this);
	  		btn.setText("诗词天下-囊括天下诗词");
            btn = (Button)findViewById(R.id.showdialog_cancel);
            btn.setOnClickListener(this);

            // The casts require both animation resources to load as an AnimationSet.
            mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
    		
    		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
    		mModalOutAnim.setAnimationListener(new Animation.AnimationListener() 
    		{
    			@Override
    			public void onAnimationStart(Animation animation) 
    			{
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) 
    			{
                	// Hides the view once it has animated out, then posts the close so it runs
                	// after this callback returns.
                	mDialogView.setVisibility(View.GONE);
            		mDialogView.post(new Runnable() 
            		{
            			@Override
            			public void run() 
            			{
            				// Calls the Dialog versions directly because this class overrides
            				// cancel to start the animation; calling the override would loop back
            				// into the animation.
            				if (mCloseFromCancel) 
            					ShowDialog.super.cancel();
            				else 
            					ShowDialog.super.dismiss();
            			}
            		});
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}
    		});
    }
    
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ShowDialog setClickListener(OnShowClickListener listener)
    {
    	mClickListener = listener;

    	return this;
    }

    @Override
    protected void onStart() 
    {
        // Plays the modal-in animation each time the dialog is shown.
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void cancel() {
    	dismissWithAnimation(true);
    }
    
    /**
     * Close path used after clicks; it ends in dismiss rather than cancel.
     */
    public void dismissWithAnimation() 
    {
    	dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) 
    {
    	mCloseFromCancel = fromCancel;
    	mDialogView.startAnimation(mModalOutAnim);
    }

	@Override
	public void onClick(View v) 
	{
	  	String url;

		// Each download button maps to a fixed link; the cancel button falls to the default and
		// closes without calling the listener.
		switch (v.getId()) 
		{
	      case R.id.showdialog_down1:		//人教版初中英语学习伴侣
	    	  url = "https://imtt.dd.qq.com/16891/A164951680D6D724E12CC10959790A2D.apk?fsname=com.yangshcj.memgft_2.0_15.apk&csr=1bbd";
	    	  break;
		  case R.id.showdialog_down2:		//外研社版初中英语学习伴侣
	    	  url = "https://imtt.dd.qq.com/16891/9E6AFDA1D1B0E7B0B66B40954936B80B.apk?fsname=com.pelvaza.cjywyss_2.0_3.apk&csr=1bbd";
	    	  break;
		  case R.id.showdialog_down3:		//苏教版牛津英语
	    	  url = "https://imtt.dd.qq.com/16891/7BE6049AB1B562BE65919C6F89499DA6.apk?fsname=com.pelvaza.cjyylnj_2.5_3000.apk&csr=1bbd";
	    	  break;
		  case R.id.showdialog_down4://walk around the America
	    	  url = "https://imtt.dd.qq.com/16891/A9F50DE898C52B9D47EB56AA39656B76.apk?fsname=com.pelvaza.cjyzbmg_2.1_10.apk&csr=1bbd";
	    	  break;
		  case R.id.showdialog_down5:
              url = "https://yapkwww.cdn.anzhi.com/data4/apk/201806/07/4e54c1f00f3aa3ae3cace28398c9fa45_17916300.apk";
              break;
          case R.id.showdialog_down6:		//初中诗词古文-语文好助手
              url = "https://imtt.dd.qq.com/16891/BEE28C5815D46D876BF2AF338DD858CF.apk?fsname=com.pelvaza.middlepoem_2.2_1020.apk&csr=1bbd";
              break;
          case R.id.showdialog_down7:
              url = "https://imtt.dd.qq.com/16891/39F7646C69BD664424EBF5CC4CB83D82.apk?fsname=com.pelvaza.songpoem_2.2_1010.apk&csr=1bbd";
              break;
          case R.id.showdialog_down8:		//诗词天下-囊括天下诗词
              url = "https://imtt.dd.qq.com/16891/24214C9D575C55D2BC0DDED7B7E79F5B.apk?fsname=com.pelvaza.rempoem_2.3_1010.apk&csr=1bbd";
              break;
	      default:
	    	  dismissWithAnimation();
	    	  return;
	    }

		// The listener receives the link before the close animation starts.
		mClickListener.onClick(url);				//调用dlg外面的实现
		dismissWithAnimation();
	}
}
