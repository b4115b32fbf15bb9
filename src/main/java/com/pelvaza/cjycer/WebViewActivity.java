/*
 * Shows one web page under a back button that finishes the activity. The optional "title" extra
 * replaces the layout's title, and the "uri" extra is passed unchanged to WebView.loadUrl.
 */
package com.pelvaza.cjycer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the page named by the extra uri, under the extra title when one is given.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		Button btn = (Button) findViewById(R.id.web_backbtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String title = getIntent().getStringExtra("title");
		// Without a title extra, the layout's own title text stays.
		if (title != null) {
			((TextView) findViewById(R.id.web_title)).setText(title);
		}
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.loadUrl(getIntent().getStringExtra("uri"));
	}
}
