/*
 * Shows a two-button dialog in one of two modes, chosen by the "message" extra. With 0 it shows
 * the saved update notes, and its OK button starts UpdateService to download. Otherwise the extra
 * is used as a string resource that is shown centred, the buttons get other labels, and either
 * button just closes the dialog.
 */
package com.torvivex.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.util.SharedPreUtil;

/**
 * 1.更新提示
 * 2.发信息提示
 */
public class UpdateDialogActivity extends Activity implements OnClickListener {
    private TextView dialog_msg, dialog_btn_ok, dialog_btn_cancel;
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent getIntent = getIntent();
        id = getIntent.getIntExtra("message", 0);

        setContentView(R.layout.btn2_update_dialog_layout);
        dialog_msg = (TextView) findViewById(R.id.update_dialog_content);
        dialog_btn_ok = (TextView) findViewById(R.id.update_dialog_button_ok);
        dialog_btn_cancel = (TextView) findViewById(R.id.update_dialog_button_cancle);
        dialog_btn_ok.setOnClickListener(this);
        dialog_btn_cancel.setOnClickListener(this);
        // An id of 0 means update mode; it is kept in a field so onClick knows the mode. In the
        // other mode, setText(id) treats the id as a string resource, not as text.
        if (getIntent == null || id == 0) {
            // 显示更新日志
            String updateInfo = SharedPreUtil.getUpdateData(this).getContent();
            // If no update notes are saved, a toast is shown and the text view keeps whatever the
            // layout gives it.
            if (updateInfo == null || "".equals(updateInfo)) {
                Toast.makeText(this, R.string.failure_to_getupdate_info,
                        Toast.LENGTH_SHORT).show();
            } else {
                // A line break followed by a leading &nbsp; is turned into an ideographic space
                // for indentation.
                String str=updateInfo.replaceAll("\n&nbsp;", "\n\u3000  ");
                dialog_msg.setText(str);
                // Lets long update notes scroll inside the text view.
                dialog_msg.setMovementMethod(ScrollingMovementMethod
                        .getInstance());
            }

        } else {
            //发信息提示
            dialog_msg.setText(id);
            dialog_msg.setGravity(Gravity.CENTER);
            dialog_btn_ok.setText(R.string.understanding);
            dialog_btn_cancel.setText(R.string.incomprehension);
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // In update mode, cancel only closes the dialog, and clicks on any other view do nothing.
        if (id == 0) {
            if (v == dialog_btn_ok) {// 开始更新
                Intent intent_update = new Intent(this, UpdateService.class);
                intent_update.putExtra("op", UpdateService.OP_DOWNLOAD);
                startService(intent_update);
                finish();
            }
            if (v == dialog_btn_cancel) {// 下一次更新
                finish();
            }
        } else {
            // 关闭
            finish();
        }
    }
}
