/*
 * Shows a password field with confirm and forget buttons and reports the user's choice by
 * broadcast rather than by an activity result. Each broadcast carries back the js_fun and
 * webviewId extras that the page was started with.
 */
package com.f321.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.f321.shop.App.BaseActivity;

import java.util.HashMap;

/**
 * 支付密码输入页，由页面的 appUI.showInputPassword 打开（extras 含 js_fun、webviewId）。
 * 确认时广播 confirmPasswordCallBack（psw、js_fun、webviewId），忘记密码时广播 forgetPasswordCallBack；
 * 页面用 appUI.hideInputPassword 关闭它
 */
public class PswActivity extends BaseActivity {
	public static String confirmPasswordCallBack = "com.f321.shop.confirmPasswordCallBack";
	public static String forgetPasswordCallBack = "com.f321.shop.forgetPasswordCallBack";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw);
		// Declared final so the click listener can read it. The text is read at click time, not
		// when the page opens.
		final EditText psw = (EditText) findViewById(R.id.psw);
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(new Intent(confirmPasswordCallBack).putExtra("psw", psw.getText().toString()));
			}
		});
		findViewById(R.id.forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(new Intent(forgetPasswordCallBack));
			}
		});
	}

	private void send(Intent intent) {
		// Copies the routing extras from the launching intent; when the page was started without
		// them, they are null here.
		intent.putExtra("js_fun", getIntent().getStringExtra("js_fun"));
		intent.putExtra("webviewId", getIntent().getStringExtra("webviewId"));
		// Limits delivery to receivers in this app, so the typed password does not go to other
		// apps.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	public void getHttoResult(String tag, HashMap<String, Object> s) {
	}
}
