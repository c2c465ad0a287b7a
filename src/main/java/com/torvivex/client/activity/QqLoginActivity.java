package com.torvivex.client.activity;

import android.os.Bundle;

/*
 * Stand-in: QQ sign-in (Tencent's SDK and service) is not rebuilt here. This screen signs nobody
 * in: it says so and ends with RESULT_CANCELED, so LoginActivity's own path for a QQ login that
 * did not succeed runs (its onActivityResult only closes on RESULT_OK for request 101).
 */
public class QqLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToastLong(R.string.qq_login_error);
		// setResult must come before finish, or the caller does not get RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}
}
