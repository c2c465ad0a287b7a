/*
 * Downloads a server file by its file ID in two steps. run(1) starts a background UrlFetchTask
 * that posts the ID, the uid and an MD5 check value, then reads a JSON reply holding the real URL.
 * run(2) starts a DownloadTask that fetches that URL with GET into a byte array of at most 1048576
 * bytes. validate must run before step 1 because it caches the uid that the request signs, and the
 * fetch task writes realUrl back to this object before calling nextStep, so step 2 reads it from
 * that shared field. Both tasks add to transferredLength and extraLength, report percentages
 * against getTotalLength, and hand the bytes to onDataReceived.
 */
package am.imsdk.action.download;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件接收器
 * 
 */
public class FileDownloader extends ServerFileTask
{
    /** 文件最大长度 */
    private static int MAX_FILE_LENGTH = 1048576; 

    /** 文件ID */
    public String fileId = "";

    /** 文件buffer */
    public byte[] buffer;

    /** 文件的真实长度 */
    public int fileLength;

    /** 当前用户的uid */
    private long uid;

    /** 文件真实链接 */
    protected String realUrl = "";

    /**
     * 有两个任务，取得url,下载文件
     */
    public FileDownloader()
    {
        // Two steps, matching the two cases in run: resolve the real URL, then download it.
        stepCount = 2;
    }

    @Override
    public final void run(final int step)
    {
        // Any step other than 1 or 2 does nothing.
        switch(step)
        {
            case 1:
            {
                // The task gets the uid cached by validate; a uid of 0 makes requestUrl return an
                // empty reply, which ends in failOnNetworkError.
                final UrlFetchTask urlFetchTask = new UrlFetchTask();
                urlFetchTask.uid = uid;
                urlFetchTask.execute(new String[] { fileId });
            }
            break;
            case 2:
            {
                DTLog.d("mRealURL:" + realUrl);
                // realUrl is set by UrlFetchTask.onPostExecute; a null or empty value fails the
                // task instead of issuing a GET.
                if(realUrl == null)
                {
                    fail();
                    break;
                }
                if(realUrl.length() == 0)
                {
                    fail();
                    break;
                }
                final DownloadTask fileLoader = new DownloadTask();
                fileLoader.execute(new String[] { realUrl });
            }
            break;
        }
    }

    @Override
    public final void validate()
    {
        // fileId must be set before validation; an illegal ID fails at once, before the uid is
        // read.
        if(!IMParamJudge.isFileIDLegal(fileId))
        {
            fail();
            return;
        }
        // The uid is cached here because UrlFetchTask both sends it and mixes it into the check
        // value; a uid of 0 is refused.
        uid = IMPrivateMyself.getInstance().getUID();
        if(uid == 0L)
        {
            fail();
            return;
        }
    }

    @Override
    public final long getTotalLength()
    {
        // Before DownloadTask sets fileLength, progress is measured against the 1048576-byte cap.
        // Afterwards two fixed constants, fileLength and extraLength are summed: fileLength 1000
        // and extraLength 50 give 267 + 1000 + 208 + 50 = 1525.
        if(fileLength == 0)
            return MAX_FILE_LENGTH;
        else
            return 267L + fileLength + 208L + extraLength;
    }
/**************构建网络任务***********************************************************/
    /**
     * 用于解析url资源
     */
    final class UrlFetchTask extends AsyncTask
    {
        /**
         * Copied from the outer uid in run(1) before execute, so the background thread reads its
         * own field.
         */
        private long uid;
        private FileDownloader downloader;
        private UrlFetchTask()
        {
            uid = 0L;
            downloader = FileDownloader.this;
        }

        @Override
        protected final Object doInBackground(final Object params[])
        {
            return fetchUrl((String[]) params);
        }

        @Override
        protected final void onPostExecute(final Object obj)
        {
            // The reply is the string returned by fetchUrl; null is treated as empty.
            super.onPostExecute((String) obj);
            String text = (String) obj;
            if(text == null)
                text = "";
            if(text.length() == 0)
            {
                // An empty reply covers every failure inside requestUrl and fetchUrl (no uid or
                // ID, no response, oversized or length-mismatched body, I/O error), so it is
                // reported as a network failure.
                downloader.failOnNetworkError();
                return;
            }
            JSONObject errcodeObj;
            try
            {
                errcodeObj = new JSONObject(text);
            }
            catch(final JSONException e)
            {
                e.printStackTrace();
                downloader.fail();
                return;
            }
            // A reply without errcode keeps 0 and counts as success; only a positive code is
            // reported as an illegal file ID.
            long errcode = 0L;
            try
            {
                errcode = errcodeObj.getLong("errcode");
            }
            catch(final JSONException ex)
            {
            }
            if(errcode > 0L)
            {
                downloader.failWithError("Illegal FileID");
                return;
            }
            try
            {
                // Writes the shared realUrl that step 2 reads; a missing url key fails here, and
                // an empty one fails below.
                downloader.realUrl = errcodeObj.getString("url");
            }
            catch(final JSONException e)
            {
                e.printStackTrace();
                downloader.fail();
                return;
            }
            if(downloader.realUrl.length() == 0)
            {
                downloader.fail();
                return;
            }
            // Reached only with a non-empty URL.
            downloader.nextStep();
        }

        /**
         * 获取指定文件ID的文件真实链接
         */
        private String fetchUrl(final String... paramStr)
        {
            String requestRet = "";
            try
            {
                // Any IOException, including one from the first execute that is not an
                // UnknownHostException, is logged and becomes an empty reply.
                requestRet = requestUrl(paramStr[0]);
            }
            catch(final IOException e)
            {
                e.printStackTrace();
                DTLog.e("fetchURL error! url=" + paramStr[0]);
            }
            return requestRet;
        }

        /**
         * 向服务器请求指定文件ID的文件真实链接
         */
        private String requestUrl(final String fileID) throws IOException
        {
            if(uid == 0L)
            {
                DTLog.e("mUID == 0");
                return "";
            }
            if(fileID == null)
            {
                DTLog.e("fileID == null");
                return "";
            }
            if(fileID.length() == 0)
            {
                DTLog.e("fileID.length() == 0");
                return "";
            }
            // A new client is made for each call, with HTTP/1.1 and a 5000 ms connection timeout.
            final HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            httpClient.getParams().setParameter("http.connection.timeout", 5000);
            boolean isUnknownHost = false;
            HttpResponse httpResponse = null;

            HttpPost post = buildRequest(fileID, false);
            try
            {
                httpResponse = httpClient.execute(post);
            }
            catch(UnknownHostException e)
            {
                // Only an unknown host leads to the retry; other IOExceptions leave this method.
                isUnknownHost = true;
            }
            // 域名解析失败时重新构建请求再试一次
            if(isUnknownHost)
            {
                // Builds a new request and tries exactly once more; any exception on this second
                // try returns an empty reply.
                post = buildRequest(fileID, true);
                try
                {
                    httpResponse = httpClient.execute(post);
                }
                catch(final Exception ex)
                {
                    DTLog.e("httpClient.execute error! fileID=" + fileID);
                    return "";
                }
            }

            if(httpResponse == null)
            {
                DTLog.e("response == null");
                return "";
            }
            // 累计传输量，用于计算进度
            downloader.transferredLength = post.getEntity().getContentLength();
            // extraLength grows by the request body length minus a fixed constant, so
            // getTotalLength changes as requests are sent.
            downloader.extraLength += downloader.transferredLength - 121L;
            // Example: transferredLength 40 against the 1048576 cap gives about 0.0038 percent.
            final double stepPer = downloader.transferredLength * 100.0 / downloader.getTotalLength();
            downloader.updateProgress(stepPer);

            final InputStream inputStream = httpResponse.getEntity().getContent();
            final byte buffer[] = new byte[1024];
            final long responseContentLength = httpResponse.getEntity().getContentLength();
            DTLog.d("downstep2:" + responseContentLength);
            int recvLength = 0;
            int len = 0;
            // Reads the reply into a 1024-byte buffer, looping because a single read may return
            // fewer bytes than asked.
            while(len != -1 && recvLength < 1024)
            {
                len = inputStream.read(buffer, recvLength, 1024 - recvLength);
                if(len != -1)
                    recvLength += len;
            }
            // A full buffer means the reply may be longer than 1024 bytes, so it is refused rather
            // than parsed in truncated form.
            if(recvLength == 1024)
            {
                DTLog.e("recvLength == 1024");
                return "";
            }
            // The body must match the declared Content-Length exactly: a 300-byte body with length
            // 300 passes, while an unknown length of -1 never matches.
            if(responseContentLength != recvLength)
            {
                DTLog.e("responseContentLength != recvLength");
                return "";
            }
            // Response bytes and another adjusted extra amount are added before the second
            // progress update.
            downloader.transferredLength += responseContentLength;
            downloader.extraLength = responseContentLength - 188L + downloader.extraLength;
            final double step2Per = downloader.transferredLength * 100.0 / downloader.getTotalLength();
            downloader.updateProgress(step2Per);
            // Decoded as UTF-8 from only the bytes actually received.
            return new String(buffer, 0, recvLength, "UTF8");
        }
        
        private HttpPost buildRequest(final String paramStr, boolean isRetry) throws UnsupportedEncodingException {
        	// The check value is the MD5 of the file ID followed by the decimal uid; ID "abc" with
        	// uid 42 hashes "abc42".
        	String keyValue = DTTool.getMD5String(paramStr + uid);
        	// The endpoint comes from buildUrl, which subclasses override.
        	String requestUrl = downloader.buildUrl();
        	HttpPost post = new HttpPost(requestUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("fid", paramStr));
	        nameValuePairs.add(new BasicNameValuePair("fromuid", uid + ""));
			nameValuePairs.add(new BasicNameValuePair("vercode", keyValue));
			// Sent as a UTF-8 form body with the fields fid, fromuid and vercode.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        	return post;
        }
    }
/**************构建网络任务****************************************************************/    
    /**通过URL下载真实文件*/
    final class DownloadTask extends AsyncTask
    {
        private FileDownloader downloader;
        private DownloadTask()
        {
            downloader = FileDownloader.this;
        }

        @Override
        protected final Object doInBackground(final Object params[])
        {
            return downloadFile((String[]) params);
        }

        @Override
        protected final void onPostExecute(final Object obj)
        {
            super.onPostExecute((byte[]) obj);
            // buffer is null when downloadFile failed; onDataReceived and nextStep still run, so
            // receivers must check for null.
            downloader.buffer = (byte[])obj;
            downloader.onDataReceived();
            downloader.nextStep();
        }
        
        /**
         * 从url下载文件
         */
        private byte[] downloadFile(final String... params)
        {
            byte[] buffer = null;
            try
            {
                final String realURL = params[0];
                if(realURL == null)
                {
                    DTLog.e("realURL == null");
                }
                else if(realURL.length() == 0)
                {
                    DTLog.e("realURL.length() == 0");
                }
                else
                {
                    // Same client settings as the URL request: HTTP/1.1 and a 5000 ms connection
                    // timeout.
                    final HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    httpClient.getParams().setParameter("http.connection.timeout", 5000);
                    final HttpResponse httpResponse = httpClient.execute(new HttpGet(realURL));
                    // The URL length and an adjusted extra amount are counted as transferred
                    // before the body is read.
                    downloader.transferredLength += realURL.length();
                    downloader.extraLength += realURL.length() - 166;
                    double stepPer = (double)downloader.transferredLength * 100.0 / downloader.getTotalLength();
                    downloader.updateProgress(stepPer);

                    if(httpResponse == null)
                        DTLog.e("response == null");
                    else
                    {
                        final InputStream inputStream = httpResponse.getEntity().getContent();
                        // The Content-Length is cast to int. A missing length (-1) is refused
                        // below.
                        downloader.fileLength = (int)httpResponse.getEntity().getContentLength();
                        DTLog.d("mRealFileLength:" + downloader.fileLength);
                        // Files over 1 MiB or without a length are refused before any buffer is
                        // allocated.
                        if(downloader.fileLength > MAX_FILE_LENGTH || downloader.fileLength < 0)
                        {
                            DTLog.e("mRealFileLength > MAX_FILE_LENGTH or < 0");
                            downloader.fail();
                        }
                        else
                        {
                            // Allocated to exactly the declared length, which the check above
                            // keeps between 0 and 1048576.
                            final byte[] recvBuffer = new byte[downloader.fileLength];
                            int len = 0;
                            int recvLength = 0;
                            // Reads until fileLength bytes arrived or the stream ends early.
                            while(len != -1 && recvLength < downloader.fileLength)
                            {
                                len = inputStream.read(recvBuffer, recvLength, downloader.fileLength - recvLength);
                                if(len != -1)
                                {
                                    recvLength += len;
                                    // Progress is updated after every read, so it rises with each
                                    // chunk.
                                    downloader.transferredLength += len;
                                    stepPer = (double)downloader.transferredLength * 100.0 / downloader.getTotalLength();
                                    downloader.updateProgress(stepPer);
                                }
                            }
                            // A stream that ends early leaves buffer null; only a complete read is
                            // returned.
                            if(downloader.fileLength != recvLength)
                            {
                                DTLog.e("mRealFileLength != recvLength");
                            }
                            else
                            {
                                buffer = recvBuffer;
                            }
                        }
                    }
                }
            }
            catch(final IOException ex)
            {
                // I/O errors yield null, which reaches onPostExecute like any other failure.
                ex.printStackTrace();
                DTLog.e("downFile error! params[0]=" + params[0]);
            }
            return buffer;
        }
    }

    /**
     * 文件接口地址
     */
    protected String buildUrl()
    {
    	// Default endpoint path /file/download on the host chosen by fileHost.
    	return "http://" + fileHost("file.chatservice.example:8889") + "/file/download";
    }

}
