package am.imsdk.action.download;

import am.imsdk.action.BaseAction;
import app.env.AppEnv;

import java.util.Properties;

/**
 * 文件服务器的http传输任务（上传、下载）的基类。
 * Each step is run by run(step) (FileDownloader) or runStep(step) (FileUploader); the HTTP work
 * is done by AsyncTasks that call nextStep() or one of the fail/abort methods when done. The
 * subclasses count the transferred bytes themselves and report progress as
 * transferred * 100 / getTotalLength().
 */
public abstract class ServerFileTask extends BaseAction {
	/** 任务类型 */
	public int taskType;

	/** 已传输的字节数（下载） */
	public long transferredLength;
	/** 对总长度的修正（下载） */
	public long extraLength;

	/** 已传输的字节数（上传） */
	public long uploadedLength;
	/** 对总长度的修正（上传） */
	public long adjust;

	/**
	 * 文件服务器的host:port：imsdk_config的file_host，未设置时用给定的固定地址
	 */
	protected static String fileHost(String fixedHost) {
		// Read on every call, so a file_host set in imsdk_config is used by the next task that
		// asks.
		Properties properties = AppEnv.loadProperties();
		String host = properties == null ? null : properties.getProperty("file_host");
		// A missing, empty or blank file_host falls back to fixedHost; a set value is trimmed, so
		// " host:80 " becomes "host:80".
		return host == null || host.trim().length() == 0 ? fixedHost : host.trim();
	}

	/**
	 * 传输的总字节数，用于计算进度
	 */
	public abstract long getTotalLength();

	@Override
	public final void executeStep(int step) {
		// Final, so subclasses hook in through run or runStep. A subclass that overrides run
		// decides itself whether runStep is still called.
		run(step);
	}

	/**
	 * 执行第step步
	 */
	public void run(int step) {
		runStep(step);
	}

	public void runStep(int step) {
	}

	@Override
	public void validate() {
		checkPreconditions();
	}

	/**
	 * 开始前的检查，不满足时调用fail/abort结束任务
	 */
	public void checkPreconditions() {
	}

	/**
	 * 下载完成后、任务结束前调用，buffer为null表示下载失败
	 */
	public void onDataReceived() {
	}

	public void onFinish() {
	}

	public void onFailure(String reason) {
	}

	public void onCancel() {
	}

	@Override
	public void onDone() {
		// Subclasses override these hooks rather than onDone and onFailed.
		onFinish();
	}

	@Override
	public void onFailed(String reason) {
		onFailure(reason);
	}

	public final void updateProgress(double percentage) {
		reportProgress(percentage);
	}

	public final void fail() {
		failWithSdkError();
	}

	public final void failOnNetworkError() {
		failWithNetworkError();
	}

	public final void failWithError(String reason) {
		failWithMessage(reason);
	}

	public final void abort() {
		// Without a reason, abort ends the same way as fail(), with the SDK error.
		fail();
	}

	public final void abort(String reason) {
		failWithError(reason);
	}

	/**
	 * 取上传token失败
	 */
	public final void abortToken() {
		// A failed token fetch is reported as a network error, not as an SDK error.
		failWithNetworkError();
	}
}
