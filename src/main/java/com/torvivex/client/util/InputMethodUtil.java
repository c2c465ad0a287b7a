/*
 * Thin wrappers fetch the InputMethodManager system service from the given context to show the
 * soft keyboard for a view, to hide it using the view's window token, or to ask whether the input
 * method is active.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法实用工具类
 *
 */
public class InputMethodUtil {
    
    /**
     * 打开输入法键盘
     * @param context 上下文
     * @param view 发编辑请求的控件
     */
    public static void openInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example through
        // hideInputMethod.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * 隐藏输入法盘
     * @param context 上下文
     * @param view 发编辑请求的控件
     */
    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * 输入法是否开启
     * @param context 上下文
     * @return true和false
     */
    public static boolean isActive(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }
}
