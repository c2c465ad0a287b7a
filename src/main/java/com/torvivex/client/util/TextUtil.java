/*
 * Small text helpers: an empty check that delegates to TextUtils, and a length cap for an EditText
 * that can show a toast when input is cut.
 */
package com.torvivex.client.util;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

public class TextUtil {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 限制输入框最多 maxLength 个字符，超出部分丢弃；tip 不为 null 时超出时提示
	 */
	public static void textFilter(final Activity activity, EditText editText, final int maxLength, final String tip) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// LengthFilter returns null when the edit fits, so a non-null result means the
				// input was trimmed or rejected, and only then is the tip shown.
				CharSequence result = super.filter(source, start, end, dest, dstart, dend);
				if (result != null && tip != null) {
					Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
				}
				return result;
			}
		} });
	}
}
