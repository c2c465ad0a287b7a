/*
 * Uploads an in-memory byte buffer to a file server in two asynchronous steps driven by the
 * inherited step machinery. Step 1 runs TokenTask, which posts the buffer's MD5, the user's UID
 * and a derived vercode, then stores the token, key and url from the JSON reply and calls
 * nextStep. Step 2 runs UploadTask, which posts a multipart body with key, token and file to that
 * url and stores the reply's "fid" in fileId. Both tasks add to uploadedLength and adjust so that
 * progress is reported as a percentage of getTotalLength.
 */
package am.imsdk.action.download;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;
import app.im.socket.Command.CmdStateListener;

import android.os.AsyncTask;

import imsdk.data.IMMyself;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/*** Im文件上传类 */
public final class FileUploader extends ServerFileTask {
	/**
	 * File bytes to send; checkPreconditions requires non-null, non-empty and at most 256 * 1024 =
	 * 262144 bytes.
	 */
	public byte[] buffer = null;
	/**
	 * Set from the upload reply's "fid" only after step 2 succeeds; otherwise it stays empty.
	 */
	public String fileId = "";
	/**
	 * Used both in the Content-Type header and as the part separator in the body, so the two must
	 * match.
	 */
	private static String BOUNDARY = "----WebKitFormBoundaryLL7ybo6JOpDyMqfb";
	/**
	 * token, key and url are written by TokenTask.onPostExecute and read by step 2.
	 */
	private String token = "";
	private String key = "";
	private String url = "";
	
	public FileUploader() {
		this.taskType = 2;
		this.timeout = 20;
	}

	@Override
	public final void runStep(int stepIndex) {
		switch (stepIndex) {

		case 1: {
			(new TokenTask()).execute(this.buffer);
		}
			break;

		case 2: {

			if (this.token.length() == 0) {
				abort();
				return;
			}

			if (this.key.length() == 0) {
				abort();
				return;
			}

			if (this.url.length() == 0) {
				abort();
				return;
			}

			UploadTask task = (new UploadTask());
			task.token = this.token;
			task.key = this.key;
			task.url = this.url;
			task.execute(this.buffer);

		}
			break;

		default:
			break;
		}
	}

	@Override
	public final void checkPreconditions() {

		if (this.buffer == null) {
			abort();
		} else if (this.buffer.length == 0) {
			abort();
		} else if (this.buffer.length > 256 * 1024) {
			DTLog.d("mBuffer.length:" + this.buffer.length);
			abort("File to Upload is Over Size.");
		} else if (IMPrivateMyself.getInstance().getUID() == 0) {
			abort();
		} else if (IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.Logined) {
			abort();
		}
	}

	@Override
	public final void start() {
		if (this.buffer == null) {
			DTLog.e("mBuffer == null");
		} else if (this.buffer.length == 0) {
			DTLog.e("mBuffer.length == 0");
		} else {
			super.start();
		}
	}

	@Override
	public final void onFailure(String fmsg) {
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final long getTotalLength() {
		if (this.buffer == null) {
			DTLog.e("mBuffer == null");
			return 1L;
		}

		return token_total_length + (upload_form_data_beginning_length
				+ this.buffer.length // File buffer data length
				+ upload_form_data_ending_length
				+ upload_recv_beginning_length) + (this.adjust);
	}

	// request token constant
	static final long DEFAULT_PACKET_LENGTH = 1024;// 1Kb
	/**
	 * These estimates count until the real sizes are known; each measured step adds (actual -
	 * estimate) to adjust. For example, a 720-byte form prefix adds 19.
	 */
	static final long token_send_beginning_length = 101;
	static final long token_recv_beginning_length = 538;
	static final long token_total_length = token_send_beginning_length + token_recv_beginning_length;
	
	// upload Constants
	static final long upload_send_beginning_length = 701;
	// the file header is sent together with the form fields written before it
	static final long upload_send_file_header_length = 769;
	static final long upload_form_data_beginning_length = upload_send_beginning_length + upload_send_file_header_length;
	static final long upload_recv_beginning_length = 63;
	static final long upload_send_ending_length = 44;
	static final long upload_form_data_ending_length = upload_send_ending_length;

	// 实现接口
	// 1.从ServerFileTask的输出流到其他输出流的实现
	// 2.对ServerFileTask的输出流流量计数
	public static final class CountingOutputStream extends FilterOutputStream {
		private final CmdStateListener listener;

		private CountingOutputStream(final OutputStream out, final CmdStateListener listener) {
			super(out);
			this.listener = listener;
			this.count = 0;
		}

		@Override
		public final void write(int b) throws IOException {
			out.write(b);
			this.count++;
		}

		@Override
		public final void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.count += len;
		}

		private long count;
	}

	// ServerFileTask的HttpEntity的实现
	public final class ProgressEntity extends HttpEntityWrapper {

		private ProgressEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public final void writeTo(final OutputStream outstream) throws IOException {
			super.writeTo(outstream);
		}
	}

	final class UploadTask extends AsyncTask<byte[], Integer, String> {

		private String token = "";
		private String key = "";
		private String url = "";

		private String doUpload(byte[]... params) {

			final String LINE_END = "\r\n";
			final String TWO_HYPHEN = "--";

			HttpURLConnection conn = null;

			try {

				byte[] fileBuf = params[0];

				// this.url is the UploadTask copy set before execute, not the outer field.
				URL urlObj = new URL(this.url);
				conn = (HttpURLConnection) urlObj.openConnection();
				// Five-second read timeout for the reply.
				conn.setReadTimeout(5000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + BOUNDARY);
				StringBuilder sb = new StringBuilder();
				// Each part is a boundary line, a Content-Disposition header, a blank line and the
				// value.
				sb.append(LINE_END).append(TWO_HYPHEN).append(BOUNDARY).append(LINE_END)
						.append("Content-Disposition: form-data; name=\"key\"").append(LINE_END).append(LINE_END)
						.append(this.key).append(LINE_END).append(TWO_HYPHEN).append(BOUNDARY).append(LINE_END)
						.append("Content-Disposition: form-data; name=\"token\"").append(LINE_END).append(LINE_END)
						.append(this.token).append(LINE_END).append(TWO_HYPHEN).append(BOUNDARY).append(LINE_END);

				DataOutputStream stream = new DataOutputStream(conn.getOutputStream());
				stream.write(sb.toString().getBytes()); // send params

				uploadedLength += sb.toString().getBytes().length;
				// Replaces the 701-byte estimate with the real size of what was just written.
				adjust += sb.toString().getBytes().length - upload_send_beginning_length;
				reportProgress(uploadedLength * 100.0 / getTotalLength());

				// the file header is appended to the same builder, so the form fields are sent again with it
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + "filename"
								+ "\"").append(LINE_END).append(LINE_END); // send file info
				stream.write(sb.toString().getBytes());
				
				uploadedLength += sb.toString().getBytes().length;
				adjust += sb.toString().getBytes().length - upload_send_file_header_length;
				reportProgress(uploadedLength * 100.0 / getTotalLength());
				
				stream.write(fileBuf);// send file itself
				
				uploadedLength += fileBuf.length;
				reportProgress(uploadedLength * 100.0 / getTotalLength());
				

				// Bytes written after the file to end the body.
				byte[] endData = (LINE_END + TWO_HYPHEN + BOUNDARY + LINE_END).getBytes();
				stream.write(endData);// send end info
				stream.flush();
				stream.close();
				
				uploadedLength += endData.length;
				adjust += endData.length - upload_form_data_ending_length;
				reportProgress(uploadedLength * 100.0 / getTotalLength());
				

				// A non-200 status returns "", which makes onPostExecute abort.
				int res = conn.getResponseCode();
				if (res != 200) {
					conn.disconnect();
					return "";
				}

				InputStream inStream = conn.getInputStream();
				int ch = 0;

				int recvLength = 0;
				byte[] p = new byte[1024];
				// Reads until end of stream or until 1024 bytes have accumulated. For example, an
				// 80-byte reply read in one call leaves recvLength at 80, and the next read
				// returns -1.
				while (ch != -1 && recvLength < DEFAULT_PACKET_LENGTH) {
					ch = inStream.read(p, recvLength, (int) (DEFAULT_PACKET_LENGTH - recvLength));
					if (ch != -1) {
						recvLength += ch;
					}
				}

				// A full buffer means the reply may have been cut off, which can make the JSON
				// parse fail.
				if (recvLength == 1024) {
					DTLog.e("recvLength == 1024");
				}

				uploadedLength += recvLength;
				adjust += recvLength - upload_recv_beginning_length;
				reportProgress(uploadedLength * 100.0 / getTotalLength());

				inStream.close();
				conn.disconnect();
				
				return new String(p, 0, recvLength, "UTF8");

			} catch (IOException e) {

				e.printStackTrace();
				// After this the method returns "", so onPostExecute calls abort as well.
				abort();
			}

			return "";
		}

		@Override
		protected final void onPreExecute() {

			if (this.token.length() == 0) {
				abort();
				this.cancel(true);

			} else if (this.key.length() == 0) {
				abort();
				this.cancel(true);

			} else if (this.url.length() == 0) {
				abort();
				this.cancel(true);

			} else {
				super.onPreExecute();
			}
		}

		@Override
		protected final void onPostExecute(String result) {

			super.onPostExecute(result);

			// doUpload never returns null, so only the empty case needs a check.
			if (result.length() == 0) {
				abort();
				return;
			}

			try {
				String responseJson = result;
				JSONObject jobj = new JSONObject(responseJson);
				// getString throws JSONException when "fid" is missing, and that path aborts.
				fileId = jobj.getString("fid");

			} catch (JSONException e) {
				
				e.printStackTrace();

				abort();
				return;
			}

			nextStep();
		}

		@Override
		protected final String doInBackground(byte[]... params) {
			return doUpload(params);
		}
	}

	final class TokenTask extends AsyncTask<byte[], Integer, String> {

		private String fetchToken(byte[]... params) throws IOException {
			// Sets a five-second connection timeout and HTTP/1.1 on the client.
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
			String fileMD5 = DTTool.getMD5String(params[0]);
			HttpPost httpPost = buildRequest(fileMD5);
			
			HttpResponse response = null;
			try {
				// An unknown host gets one retry with a freshly built request. A second failure
				// propagates to doInBackground.
				response = httpClient.execute(httpPost);
			} catch (UnknownHostException e) {
				httpPost = buildRequest(fileMD5);
				response = httpClient.execute(httpPost);
			}
			
			// Assigned, not added: this resets progress to the request body size at the start of
			// the exchange.
			uploadedLength = httpPost.getEntity().getContentLength();
			adjust += httpPost.getEntity().getContentLength() - token_send_beginning_length;
			reportProgress(uploadedLength * 100.0 / getTotalLength());
			
			if (response != null) {

				// 将response转换成String
				String recvText;
				int ch = 0;
				InputStream stream = null;

				stream = response.getEntity().getContent();
				byte[] p = new byte[1024];
				
				// A negative value means the length is unknown. Any reply longer than 1024 bytes
				// will also fail the equality check below and return "".
				long responseContentLength = response.getEntity().getContentLength();
				
				int recvLength = 0;
				for (ch = 0; ch != -1 && recvLength < DEFAULT_PACKET_LENGTH;) {
					ch = stream.read(p, recvLength, (int) (DEFAULT_PACKET_LENGTH - recvLength));
					if (ch != -1) {
						recvLength += ch;
					}
				}
				if(responseContentLength != recvLength){
					DTLog.e("responseContentLength != recvLength");
					return "";
				}
				
				uploadedLength += responseContentLength;
				adjust += responseContentLength - token_recv_beginning_length;
				reportProgress(uploadedLength * 100.0 / getTotalLength());

				recvText = new String(p, 0, recvLength, "UTF8");
				p = null;

				return recvText;
			} else {
				DTLog.e("response == null");
			}

			return "";
		}

		/**
		 * vercode is the MD5 of the file's MD5 string followed by the decimal UID. For UID 42,
		 * that is MD5(fileMD5 + "42").
		 */
		private HttpPost buildRequest(String fileMD5) throws UnsupportedEncodingException {
			HttpPost httpPost;
			String urlStr = "http://" + fileHost("upload.example:8889");
			urlStr += "/file/upload";
			
			/****POST****/
			httpPost = new HttpPost(urlStr);
			
			String vercode = fileMD5 + IMPrivateMyself.getInstance().getUID();
			vercode = DTTool.getMD5String(vercode);
			
			ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("hash", fileMD5));
			form.add(new BasicNameValuePair("fromuid", new StringBuilder().append(IMPrivateMyself.getInstance().getUID()).toString()));
            form.add(new BasicNameValuePair("vercode", vercode));
            UrlEncodedFormEntity entity;
            entity = new UrlEncodedFormEntity(form, HTTP.UTF_8);
	        httpPost.setEntity(entity);
	        		
			return httpPost;
		}

		@Override
		protected final void onPostExecute(String result) {

			super.onPostExecute(result);
			
			if(result == null){
				result = "";
			}

			if (result.length() == 0) {
				abortToken();
				return;
			}

			try {
				String responseJson = result;
				JSONObject jobj = new JSONObject(responseJson);
				token = jobj.getString("token");
				key = jobj.getString("key");
				url = jobj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("upload result: " + result + "\n" + e.getMessage());

				abortToken();
				return;
			}

			nextStep();
		}

		@Override
		protected final String doInBackground(byte[]... params) {
			String result = "";

			try {
				// An IOException is logged and leaves result empty, so onPostExecute calls
				// abortToken.
				result = fetchToken(params);
			} catch (IOException e) {
				e.printStackTrace();

				DTLog.e("fetchToken error! params[0]=" + params[0]);
			}

			return result;
		}
	}
}
