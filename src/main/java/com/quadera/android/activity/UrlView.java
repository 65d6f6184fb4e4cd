package com.quadera.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.StaticValues;

public class UrlView extends BaseTitleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url_view);
		WebView webView = (WebView) findViewById(R.id.wvUrlView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(resolveUrl());
	}

	private String resolveUrl() {
		String custom = getIntent().getStringExtra("url_custom");
		StaticValues staticValues = App.getEventBus().getStickyEvent(StaticValues.class);
		switch (getIntent().getIntExtra("url_web_view_value", -1)) {
		case 2:
			setTitle(R.string.url_view_rules_title);
			return App.getServerUrl() + "/rules/" + custom;
		case 3:
			setTitle(R.string.url_view_winners_title);
			return staticValues != null && !TextUtils.isEmpty(staticValues.getUrlPastWinners()) ? staticValues.getUrlPastWinners() : App.getServerUrl() + "/winners/";
		case 6:
		case 7:
			setTitle(R.string.url_view_account_title);
			return App.getServerUrl() + "/account/";
		case 11:
			setTitle(R.string.url_view_about_title);
			return staticValues != null && !TextUtils.isEmpty(staticValues.getUrlAboutQuadera()) ? staticValues.getUrlAboutQuadera() : App.getServerUrl() + "/about/";
		default:
			setTitle(getIntent().getStringExtra("url_custom_title"));
			return custom;
		}
	}
}
