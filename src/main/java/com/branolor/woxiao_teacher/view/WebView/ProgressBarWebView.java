/*
 * A WebView with a 3 dp horizontal progress bar pinned to its top edge. The chrome client shows
 * and updates the bar while a page loads, hides it at 100, and forwards each received page title
 * to the listener. The listener is read only when a title arrives, so it may be set after
 * construction.
 */
package com.branolor.woxiao_teacher.view.WebView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView，页面标题通过 ProgressBarWebViewListener 告知。
 */
public class ProgressBarWebView extends WebView {

	private ProgressBar progressBar;
	private ProgressBarWebViewListener progressBarWebViewListener;

	public ProgressBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp is converted to pixels with the display density: at density 2.0 the bar is 6 px
		// tall.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView is an AbsoluteLayout, so these params put the bar at x 0, y 0 across the full
		// width.
		addView(progressBar, new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));

		// 链接在本控件内打开
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (progressBarWebViewListener != null) {
					progressBarWebViewListener.onRequestWebTitle(title);
				}
			}
		});
	}

	public void setProgressBarWebViewListener(ProgressBarWebViewListener listener) {
		this.progressBarWebViewListener = listener;
	}

	public interface ProgressBarWebViewListener {
		void onRequestWebTitle(String title);
	}
}
