/*
 * Shows a popup for speech input through the iFlytek recognizer and inserts the recognized text
 * into a given EditText at the cursor. openSpeekerDialog builds the popup, picks the language
 * saved under the "xfl" preference and starts listening. Results then arrive through
 * speekerListener, which writes each result into the field and closes the popup after the last
 * one, once the user or the engine has finished. The language label cycles through three languages
 * and restarts recognition after a one-second Timer delay. Only the two-argument constructor sets
 * a context, a target field and a recognizer, so the dialog needs an instance built that way.
 */
package com.torvivex.client.xunfei;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.torvivex.client.activity.R;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.Timer;
import java.util.TimerTask;

public class XunFeiSpeeker implements View.OnClickListener {

	/**
	 * Sent as the appid when initSpeeker logs in; the recognition parameters use XUNFEI_KEY
	 * instead.
	 */
	private static String MOTNT_XUNFEI_KEY = "YOUR_XUNFEI_APPID";
	
	private PopupWindow speeker;

	private Context mContext = null;

	private EditText message;

	private TextView language;

	private ImageView l_voice, r_voice;// 动画语音图标
	private ImageView l_voice_stop, r_voice_stop;// 已停止语音图标
	private RelativeLayout speeker_layout;
	private ProgressBar pBar;

	private TextView ok;

	private AnimationDrawable l_Anima;// 动画
	private AnimationDrawable r_Anima;// 动画

	/** 最近一次识别的文字 */
	private String input = null;
	
	/**
	 * Set when ok is pressed while listening, or when the engine reports end of speech; onResult
	 * closes the popup on the last result only once this is true.
	 */
	private boolean done = false;

	/**
	 * Pending restart after a language change; see delay.
	 */
	private Timer timer = null;

	/**
	 * Read from TorvivexConfig in the two-argument constructor and passed in the "params" setting
	 * of initIat.
	 */
	private String XUNFEI_KEY;

	private SpeechRecognizer iatRecognizer;

	
	/**
	 * Built with the no-argument constructor, so its context, target field and recognizer are
	 * null; stopXF and destroy check the recognizer before using it.
	 */
	private static final XunFeiSpeeker instance = new XunFeiSpeeker();
	
	public XunFeiSpeeker() {
		
	}

	public XunFeiSpeeker(Context context, EditText message) {
		mContext = context;
		this.message = message;
		XUNFEI_KEY = TorvivexConfig.getSDKKey("xunFeiKey");
		iatRecognizer = SpeechRecognizer.createRecognizer(mContext);
	}

	public static XunFeiSpeeker getInstance(){
		return instance;
	}
	
	/**
	 * Logs in to the speech service with the static appid; listener reports the outcome and shows
	 * a toast only on error.
	 */
	public void initSpeeker(Context context) {
		// 默认登录到讯飞
		SpeechUser.getUser().login(context, null, null,
				"appid=" + MOTNT_XUNFEI_KEY, listener);
	}

	public void openSpeekerDialog(View parent) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.xunfei_speeker_pop, null);
		speeker_layout = (RelativeLayout) view
				.findViewById(R.id.speeker_input_layout);
		pBar = (ProgressBar) view.findViewById(R.id.speeker_progressBar);
		language = (TextView) view.findViewById(R.id.xunfei_speeker_language);
		language.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置字体的下划线
		language.setOnClickListener(this);
		l_voice = (ImageView) view.findViewById(R.id.speeker_voice_input_left);
		r_voice = (ImageView) view.findViewById(R.id.speeker_voice_input_right);
		l_voice_stop = (ImageView) view
				.findViewById(R.id.speeker_voice_input_left_stop);
		r_voice_stop = (ImageView) view
				.findViewById(R.id.speeker_voice_input_right_stop);
		l_voice.setBackgroundResource(R.anim.speeker_voice_input_left);
		r_voice.setBackgroundResource(R.anim.speeker_voice_input_right);
		l_Anima = (AnimationDrawable) l_voice.getBackground();// 初始化动画
		r_Anima = (AnimationDrawable) r_voice.getBackground();
		ok = (TextView) view.findViewById(R.id.speeker_ok);
		TextView cancle = (TextView) view.findViewById(R.id.speeker_cancle);
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// The last argument makes the popup focusable; it is shown centered over parent.
		speeker = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		speeker.showAtLocation(parent, Gravity.CENTER, 0, 0);
		speeker.update();
		// Clears the previous session's text so that cancel deletes nothing before a new result
		// arrives.
		input = null;
		
		// 获取当前语音引擎配置
		String xfl = SharedPreUtil.getSetUpInfo(mContext, "xfl");
		// equalsIgnoreCase returns false for a null argument, so a null preference fails the null
		// check and reaches the else branch, which falls back to Mandarin and saves it.
		if(!"".equalsIgnoreCase(xfl)&&xfl!=null){
			if("mandarin".equals(xfl)){
				initIat(0);
				language.setText(R.string.speeker_language_zh_cn);
			}else if("cantonese".equals(xfl)) {
				initIat(1);
				language.setText(R.string.speeker_language_zh_tw);
			}else{
				// Any other saved value, including the "en_us" that setLanguage stores, selects
				// English.
				initIat(2);
				language.setText(R.string.speeker_language_en_us);
			}
		}else{
			initIat(0);
			language.setText(R.string.speeker_language_zh_cn);
			SharedPreUtil.saveSetUpInfo(mContext, "xfl", "mandarin");
		}
		startIat();// 执行语音识别的功能
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xunfei_speeker_language:
			// Cancels the running session first; setLanguage then schedules the restart in the new
			// language.
			stopIat();
			setLanguage();
			break;
		case R.id.speeker_ok:
			// While still listening, ok ends speech input and shows the progress bar; onResult
			// then closes the popup when the last result arrives with done set.
			if(iatRecognizer.isListening()){//识别时
				iatRecognizer.stopListening();//停止说话
				done = true;
				speeker_layout.setVisibility(View.GONE);
				language.setVisibility(View.GONE);
				pBar.setVisibility(View.VISIBLE);
			}else{//点击完毕后
				// After listening has ended, ok only cancels and closes, keeping whatever text was
				// already inserted.
				stopIat();
				dismissPop();
			}
			break;
		case R.id.speeker_cancle:
			// Removes the text that the latest result inserted; input is null if no result has
			// arrived since the session started.
			if (input != null) {
				delLastWord();
			}
			stopIat();
			dismissPop();
			break;
		default:
			break;
		}
	}

	/**
	 * @param language
	 *            0:普通话,1:粤语,2:英语
	 * @see 设置识别语言的判断
	 */
	private void initIat(int language) {
		iatRecognizer.setParameter("domain", "iat");
		// Languages 0 and 1 both use zh_cn and differ only by accent; any other value selects
		// en_us without setting an accent.
		if (language == 0) {
			iatRecognizer.setParameter("language",
					"zh_cn");
			iatRecognizer.setParameter("accent",
					"mandarin");
		} else if (language == 1) {
			iatRecognizer.setParameter("language",
					"zh_cn");
			iatRecognizer.setParameter("accent",
					"cantonese");
		} else {
			iatRecognizer.setParameter("language",
					"en_us");

		}
		iatRecognizer.setParameter("speech_timeout",
				"10000");
		iatRecognizer.setParameter("cloud_grammar",
				null);
		iatRecognizer.setParameter("sample_rate",
				"16000");
		iatRecognizer
				.setParameter("volume", "30");
		iatRecognizer.setParameter("params", "caller.appid="
				+ XUNFEI_KEY);

	}

	/** 开启识别 */
	private void startIat() {
		input = null;//重置输入
		// Ends any session that is still running before a new one starts with speekerListener.
		iatRecognizer.stopListening();
		iatRecognizer.startListening(speekerListener);
	}

	/** 停止识别 */
	public void stopIat() {
		iatRecognizer.cancel();
		stopAnima();
	}

	/** 删除最新一词 */
	public void delLastWord() {
		Editable editable = message.getText();
		// Deletes input.length() characters ending at the cursor, so it removes the last result
		// only while the cursor sits right after it: with the cursor at 12 and input "hello",
		// positions 7 to 12 are removed.
		int inLenght = input.length();
		int selectIndex = message.getSelectionStart();
		editable.delete(selectIndex - inLenght, selectIndex);
	}

	/** 标题是转换语音的条件 */
	private void setLanguage() {
		// Cycles the label from zh_cn to zh_tw to en_us and back to zh_cn, saving the matching
		// "xfl" value that openSpeekerDialog reads next time.
		CharSequence text = language.getText();
		if (text != null) {
			if (text.equals(mContext
					.getString(R.string.speeker_language_zh_cn))) {
				language.setText(R.string.speeker_language_zh_tw);
				SharedPreUtil.saveSetUpInfo(mContext, "xfl", "cantonese");
			} else if (text.equals(mContext
					.getString(R.string.speeker_language_zh_tw))) {
				language.setText(R.string.speeker_language_en_us);
				SharedPreUtil.saveSetUpInfo(mContext, "xfl", "en_us");
			} else {
				language.setText(R.string.speeker_language_zh_cn);
				SharedPreUtil.saveSetUpInfo(mContext, "xfl", "mandarin");
			}
			delay();
		}
	}

	/** 延迟重新启动识别 */
	private void delay() {
		// A cancelled Timer cannot schedule again, so any existing one is cancelled and replaced.
		// Repeated taps within a second therefore start only one restart, one second after the
		// last tap.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's thread; the language is read back from the label that
					// setLanguage set.
					initIat(getLanguageId());
					startIat();
				}
			}, 1000);
		} else {
			timer.cancel();
			timer = null;
			delay();
		}
	}

	/** 标题对应语音转换的ID,其他为默认英文 */
	private int getLanguageId() {
		CharSequence text = language.getText();
		int languageID;
		// Matches the label against the three string resources; any label other than the first two
		// maps to 2, English.
		if (text.equals(mContext.getString(R.string.speeker_language_zh_cn))) {
			languageID = 0;
		} else if (text.equals(mContext
				.getString(R.string.speeker_language_zh_tw))) {
			languageID = 1;
		} else {
			languageID = 2;
		}
		return languageID;
	}

	/** 开启动画 */
	private void startAnima() {
		// Shows the animated icons and hides the stopped ones. stopAnima shows the stopped icons
		// again but leaves the animated views visible with their animation halted.
		this.l_voice.setVisibility(View.VISIBLE);
		this.r_voice.setVisibility(View.VISIBLE);
		this.l_voice_stop.setVisibility(View.GONE);
		this.r_voice_stop.setVisibility(View.GONE);
		l_Anima.start();
		r_Anima.start();

	}

	/** 关闭动画 */
	private void stopAnima() {
		l_Anima.stop();
		r_Anima.stop();
		this.l_voice_stop.setVisibility(View.VISIBLE);
		this.r_voice_stop.setVisibility(View.VISIBLE);
	}

	private void showToastShort(int id) {
		Toast.makeText(mContext.getApplicationContext(), id,
				Toast.LENGTH_SHORT).show();
	}

	private void dismissPop() {
		if (speeker.isShowing()) {
			speeker.dismiss();
		}
	}

	private RecognizerListener speekerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// Once speech begins, ok is relabeled so that the user can finish input.
			showToastShort(R.string.xunfei_iat_begin);
			stopAnima();
			ok.setText(R.string.speek_done);
		}

		@SuppressWarnings("static-access")
		@Override
		public void onEndOfSpeech() {
			stopAnima();
			// Marks input as finished so that the last result closes the popup.
			done = true;
		}

		@SuppressWarnings("static-access")
		@Override
		public void onError(SpeechError error) {
			// Any recognition error shows a toast and closes the popup.
			showToastShort(R.string.say_nothing);
			stopAnima();
			stopIat();
			dismissPop();
		}

		@Override
		public void onEvent(int eventType, int value1, int value2, String msg) {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			stopAnima();
			// Each result overwrites input, so delLastWord can remove only the most recent one.
			input = JsonUtil.parseIatResult(results.getResultString()).trim();
			int selectIndex = message.getSelectionStart();// 获取光标位置
			Editable editable = message.getText();// 获取输入框中的文字
			editable.insert(selectIndex, input);// 放入文字到指定的位置

			if (done && isLast) {// 点击完毕后最后一个结果返回时结束
				stopIat();
				dismissPop();
			}
		}

		@Override
		public void onVolumeChanged(int volume) { 
			// A volume of 0 is treated as silence and stops the animation; any other value
			// restarts it.
			if (volume == 0) {
				stopAnima();
			} else {
				startAnima();
			}
		}
	};

	private SpeechListener listener = new SpeechListener() {

		@Override
		public void onData(byte[] data) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {// error
				showToastShort(R.string.xunfei_login_fail);
			}
		}

		@Override
		public void onEvent(int eventType, Bundle params) {

		}
	};
	
	/** 取消识别 */
	public void stopXF(){
		// The null check covers the shared instance, which has no recognizer.
		if(iatRecognizer!=null){
			iatRecognizer.cancel();
		}
	}
	/** 销毁识别器 */
	public void destroy(){
		if(iatRecognizer!=null){
			iatRecognizer.destroy();
		}
	}

}
