/*
 * Hosts Main_Fling_View, which it creates, sends activity results to, saves and restores the
 * current page of, and releases on destroy. On a fresh start it may check for updates, and an
 * action_id extra of 4098 opens UpdateDialogActivity with a message. Back first closes the forum
 * search bar when it is open on page 1; otherwise two back presses within two seconds end the
 * process.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.Main_Fling_View;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	Main_Fling_View flingView = null;
	private boolean isExit = false;
	private int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.getInstance().initConfig(this);

		flingView = new Main_Fling_View(this);
		flingView.setView();

		// A null token also passes this test, because "".equals(null) is false.
		if (!"".equals(SharedPreUtil.getToken(this))) {
			flingView.getNoticeNmuMsg();
		}

		int action_id = getIntent().getIntExtra("action_id", 0);
		
		// A null bundle means a fresh launch rather than a recreation, so rotation does not repeat
		// the update check. The check is skipped when the stored update_on_off value is exactly
		// "false" or action_id is 4098.
		if (savedInstanceState == null) {

			// 检查更新
			if (!"false".equals(SharedPreUtil.getSetUpInfo(this,
					"update_on_off"))&& (action_id != 4098)) {
				AppConfig.getInstance().checkUpdate(this);
			}
		}

		switch (action_id) {
		case 4098:// 应用异常退出提示框
			Intent intent = new Intent(this,
					UpdateDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("message", R.string.uncaught_exception_tis);
			startActivity(intent);
			AppConfig.getInstance().initConfig(this);
			break;
		}
	}
  
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		flingView.onViewResult(requestCode, resultCode, data);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (flingView != null) {
			currentItem = flingView.getCurrentPager();
		}
		// If flingView is null, the last known page index is saved instead.
		outState.putInt("currentItem", currentItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 when the key is absent.
		currentItem = savedInstanceState.getInt("currentItem");

		if (flingView != null) {

			flingView.setViewCurrentPager(currentItem);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (flingView != null) {
			flingView.myGc();
			flingView = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the forum search bar is open on page 1, any key, not only back, just hides the bar
		// and is reported as handled. Back otherwise goes to exitBy2Click and is also consumed,
		// and other keys go to the base class.
		boolean isDone = true;
		if ((flingView != null) && (flingView.getForumView() != null)
				&& flingView.getCurrentPager() == 1
				&& flingView.getForumView().getIsSearchState()) {
			flingView.getForumView().hideSearchBar();
		} else {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitBy2Click();
			} else {

				isDone = super.onKeyDown(keyCode, event);
			}
		}

		return isDone;
	}

	/**
	 * The first press sets isExit and shows a toast, and a Timer thread clears isExit after 2000
	 * ms. A second press inside that window notifies the analytics agent and exits with status 0,
	 * and the catch still exits if that call throws.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(MainActivity.this, "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer(); // 创建计时器
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后

		} else {

			try{
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			} catch(Exception ex){
				ex.printStackTrace();
				System.exit(0);
			}
			
		}

	}

}
