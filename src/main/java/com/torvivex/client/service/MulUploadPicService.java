/*
 * Makes a re-encoded JPEG copy of each queued picture and sends it in chunks of up to 8K to a
 * configured upload endpoint, reporting each stage through the UploadPicListener. The constructor
 * builds the endpoint URL and runs modifyPic at once, so the copies are written before any upload
 * starts. uploadPic() then walks the queue and retries each pending picture through
 * uploadPic(AddPicItemBean), which reads the uri field that uploadPic() builds and leaves its last
 * connection in conn for uploadPic() to close. The bytes the server has accepted for each file are
 * saved in shared preferences, so an interrupted upload resumes from that offset.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.UploadPicResponseBean;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MulUploadPicService{
	
	private Context mContext;
	private UploadPicListener upListener;
	public static final int BUF_SIZE = 1024 * 8;//8K，表示每次数据传输的最大量
	
	/**
	 * The caller's own list, so the status, progress, paths and image URL set here are visible to
	 * the caller.
	 */
	public List<AddPicItemBean> queue = null;
	
	private URL uri = null;
	private HttpURLConnection conn = null;
	private String uploadUrl = null;
	
	/**
	 * All decoding and writing of the upload copies happens here, synchronously, and the uid and
	 * aid in the URL are fixed when the instance is built.
	 */
	public MulUploadPicService(Context c, List<AddPicItemBean> mData, UploadPicListener upListener){
		mContext = c;
		queue = mData;
		this.upListener = upListener;
		// 上传地址取自配置 uploadPicPath（原为写死的占位主机）
		uploadUrl = TorvivexConfig.getTorvivexPath("uploadPicPath")+"?uid="+TorvivexConfig.getUid()+"&aid="+TorvivexConfig.getAid();
		File photoDir = new File(FileManager.getTorvivexSDDirPath("/upload_pho"));
		if(!photoDir.exists()){
			photoDir.mkdirs();
		}
		modifyPic();
	}
	
	/**
	 * The loop ends at index size()-2, so the final entry gets no copy; uploadPic() likewise
	 * treats index size()-2 as the last picture.
	 */
	private void modifyPic(){
		for(int i=0;i<queue.size()-1;i++){
			AddPicItemBean picItem = queue.get(i);
			String thumbPath = picItem.getThumbPath();
			if(thumbPath == null || "".equals(thumbPath)){
				String picPathCode = String.valueOf(picItem.getPicPath().hashCode());
				String picPath = FileManager.getTorvivexSDFilePath("/pic/image", picPathCode);
				thumbPath = picPath+"_upload_thumb";
			}
			File thumFile = new File(thumbPath);
			if(!thumFile.exists()){
				thumbPath = picItem.getPicPath();
			}
			picItem.setThumbPath(thumbPath);
			// The copy is named by the hash of the chosen source path, so the same source maps to
			// the same file name, and a resume offset saved under that name applies again.
			String fName = String.valueOf(thumbPath.hashCode());
			String path = FileManager.getTorvivexSDFilePath("/upload_pho", fName);
			File pFile = new File(path);
			// path is the upload copy itself, so only its directory is made (a directory at path
			// would make saveBitmap below fail)
			if(!pFile.getParentFile().exists()){
				pFile.getParentFile().mkdirs();
			}
			picItem.setUploadPath(path);
			
			BitmapFactory.Options options = BitmapUtil.createBitmapInJustDecodeBounds(thumbPath);
			int inSampleSize = 1;
			// Only the width is checked: images at most 640 pixels wide decode at full size, and
			// wider ones let BitmapUtil choose a sample size for a 640 by 640 target.
			if(options.outWidth <= 640){
				inSampleSize = 1;
			}else{
				inSampleSize = BitmapUtil.calculateInSampleSize(options, 640, 640);
			}
			Bitmap thumbBmap = BitmapUtil.decodeFile(thumbPath, inSampleSize);
			Bitmap bmp = BitmapUtil.createUploadThumbByBitmap(thumbBmap);
			BitmapUtil.saveBitmap(bmp, Bitmap.CompressFormat.JPEG, path);
			thumbBmap.recycle();
			bmp.recycle();
		}
	}
	
	/**
	 * 上传图片
	 */
	public boolean uploadPic(){
		try{
			// A malformed string fails the same way on each pass, so a null uri after the loop
			// ends the run with a null error callback.
			for(int i=0;i<5;i++){
				try{
					uri = new URL(uploadUrl);
				}catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if(uri != null){
					break;
				}
			}
			if(uri == null){
				upListener.onUploadPicError(null);
				return false;
			}
			for(int i=0;i<queue.size();i++){
				AddPicItemBean picItem = queue.get(i);
				//上传状态：1成功，2失败，3上传中
				if(picItem.isAddPic() && picItem.getUploadStatus() != 1){
					// Up to five attempts per picture: a null chunk result stops the whole run,
					// while an unusable JSON body or an exception leads to a one-second pause and
					// another try.
					for(int j=0;j<5;j++){
						try {
							String response = uploadPic(picItem);
							if(response == null){
								upListener.onUploadPicError(null);
								return false;
							}
							UploadPicResponseBean responseBean = (UploadPicResponseBean)JsonUtil.parseJson2Object(response, UploadPicResponseBean.class);
							if(responseBean != null && responseBean.getData() != null && responseBean.getData().size() > 0){
								picItem.setUploadStatus(1);
								picItem.setImgUrl(responseBean.getData().get(0).getImgUrl());
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Thread.sleep(1000);
					}
					// True comes only when the entry at index size()-2 is uploaded during this
					// call; a picture still not uploaded after five attempts is marked failed and
					// stops the queue.
					if(i==queue.size()-2 && picItem.getUploadStatus() == 1){
						return true;
					}else if(picItem.getUploadStatus() != 1){
						picItem.setUploadStatus(2);
						upListener.onUploadPicError(picItem);
						return false;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			upListener.onUploadPicError(null);
		}finally{
			if(conn != null){
				conn.disconnect();
			}
			conn = null;
			System.gc();
		}
		return false;
	}
	
	/**
	 * 分块上传单个文件，返回服务器响应
	 * @throws Exception
	 */
	public String uploadPic(AddPicItemBean picItem) throws Exception{
		//依次使用到的流
		BufferedOutputStream bopStream = null;
		InputStreamReader bufipStream = null;
		RandomAccessFile rdmAccFileStream = null;
		System.out.println("uploadPic--uploadUrl=>"+uploadUrl);
		System.out.println("uploadPic--filePath=>"+picItem.getPicPath());
		int len = 0;//用于纪录每次写入byte长度
		byte[] buffer = new byte[BUF_SIZE];//用于存储每次写入的byte
		String path = picItem.getUploadPath();
		File pFile = new File(path);
		if(!pFile.exists()){
			pFile.mkdir();
		}
		// Resume offset for this file name; a stored 8192 for a 20000-byte file gives a starting
		// progress of 100*8192/20000 = 40%.
		long uploadSize = SharedPreUtil.getUploadSize(mContext, pFile.getName());
		int upProgress = (int) (100 * uploadSize / pFile.length());
		String progressStr = upProgress + "%";
		picItem.setProgress(progressStr);
		picItem.setUploadStatus(3);
		upListener.onUploadPicStart(picItem);
		System.out.println("uploadSize==>"+uploadSize);
		try {
			rdmAccFileStream = new RandomAccessFile(pFile, "r");
			rdmAccFileStream.seek(uploadSize);//定位的要读取的起始点
			while((len = rdmAccFileStream.read(buffer)) != -1){
				conn = getConnection(uri, pFile, uploadSize, len);
				bopStream = new BufferedOutputStream(conn.getOutputStream());
				bopStream.write(buffer, 0, len);
				bopStream.flush();
				int code = conn.getResponseCode();
				// On 201 the offset is advanced and saved before the next read; the listener hears
				// progress only when the whole percent changes, for example 0 to 8192 of 20000
				// gives 40.
				if(code == 201){
					uploadSize += len;
					SharedPreUtil.saveUploadSize(mContext, pFile.getName(), uploadSize);
					int p = (int)(uploadSize*100.0f/pFile.length());
					if(p != upProgress){
						upProgress = p;
						progressStr = upProgress + "%";
						picItem.setProgress(progressStr);
						upListener.onUploadPicProgress(picItem);
					}
					continue;
				}else if(code == 200){//上传结束时，清除已上传大小并读取响应
					uploadSize += len;
					SharedPreUtil.saveUploadSize(mContext, pFile.getName(), 0L);
					picItem.setProgress("100%");
					upListener.onUploadPicComplete(picItem);
					
					StringBuilder sb = new StringBuilder();
					//响应输入流
					char[] chBuf = new char[1024 * 4];
					int readLen = 0;
					bufipStream = new InputStreamReader(conn.getInputStream(), "utf-8");
					while ((readLen = bufipStream.read(chBuf)) != -1) {
						sb.append(chBuf, 0, readLen);
					}
					System.out.println("response msg==>"+sb.toString());
					return sb.toString();
				}else{
					// Any other status marks the picture failed, so this returns null and
					// uploadPic() stops the whole queue.
					picItem.setUploadStatus(2);
					upListener.onUploadPicError(picItem);
					break;
				}
			}
		}finally{
			if(bufipStream != null){
				try {
					bufipStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bopStream != null){
				try {
					bopStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(rdmAccFileStream != null){
				try {
					rdmAccFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
		return null;
	}
	
	
	/**获取上传连接，最多重试5次
	 * @param uri
	 * @param pFile
	 */
	private HttpURLConnection getConnection(URL uri,File pFile,long offset, long length){
		HttpURLConnection conn = null;
		try {
			// An exception here is only printed, so the caller may get null or a connection that
			// is missing some headers.
			for(int i=0;i<5;i++){
				conn = (HttpURLConnection) uri.openConnection();
				if(conn != null){
					break;
				}
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);//设置允许输出
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","image/jpeg");
			conn.setRequestProperty("Accept","*/*");
			conn.setRequestProperty("Content-Disposition", "attachment; "+ pFile.getName());//设置文件描述
			conn.setRequestProperty("Session-ID", "" + pFile.getName());
			StringBuilder xContentRange = new StringBuilder();//设置提交范围
			// The end byte is inclusive: offset 8192 and length 8192 of a 20000-byte file give
			// "bytes 8192-16383/20000".
			xContentRange.append("bytes ").append(offset).append("-");
			xContentRange.append(offset + length - 1).append("/");
			xContentRange.append(pFile.length());
			conn.setRequestProperty("Content-Range", xContentRange.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}
}
