/*
 * Downloads a URL to a local file with HttpClient, optionally reporting progress through a
 * DownloadOptions object that records a status and broadcasts it. The options-based download first
 * sends a full GET to learn the file length. It then either returns an existing file whose length
 * already matches, resumes a partial file with a Range request, or streams the body of the first
 * response into the file. Each outcome sets the status before broadcasting it. Two writeFile
 * overloads do the writing: one overwrites the file from byte zero, the other writes from a given
 * offset. The finally blocks close every response and abort every request, whichever branch
 * returned.
 */
package com.torvivex.client.download;

import android.content.Context;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class TorvivexDownload {
    
    public TorvivexDownload() {
        
    }
    
    /**
     * Single-request download with no progress reporting. It accepts 200 or 206, writes the whole
     * body from offset zero through writeFile with a null options object, and returns saveFile
     * only when writing finished; any other status or an exception gives null.
     */
    public static File download(final String urlString, File saveFile, Context mContext){
        HttpResponse response = null;
        HttpGet mHttpGet = null;
        try {
            HttpClient mHttpClient = HttpDataUtil.getHttpClient(mContext);
            mHttpGet = HttpDataUtil.getHttpGet(urlString, mContext);
            response = mHttpClient.execute(mHttpGet);
            int resCode = response.getStatusLine().getStatusCode();
            if (resCode == 200 || resCode == 206) {
                if (writeFile(urlString, saveFile, response, 0, null)) {
                    return saveFile;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally{
            // This runs on every return, including success, so the response is closed and the
            // request aborted only after writeFile has read the body.
            HttpDataUtil.responseClose(response);
            if (mHttpGet != null) {
                mHttpGet.abort();
            }
        }
    }
    /**
     * Each exit sets the status on mDwnOption and then broadcasts the same status. It returns
     * saveFile only on ONCOMPLETE and null on every ONFAIL.
     */
    public static File download(final Context mContext, final DownloadOptions mDwnOption) {
        HttpResponse fullResponse = null;
        HttpGet fullGet = null;
        HttpResponse response = null;
        HttpGet mHttpGet = null;
        try{
            File saveFile = new File(mDwnOption.getFPath());
            // the download directory (e.g. /tmp of the SD dir) was never created, so writing failed
            saveFile.getParentFile().mkdirs();
            //1、文件下载开始
            mDwnOption.setDownStatus(DownStatus.ONSTART);
            mDwnOption.sendBroadcast(DownStatus.ONSTART, mDwnOption.getUri(),
                    saveFile, 0, 0, null);
            
            //2、获取文件总长度信息
            HttpClient fullClient = HttpDataUtil.getHttpClient(mContext);
            fullGet = HttpDataUtil.getHttpGet(mDwnOption.getUri(), mDwnOption.getContext());
            fullResponse = fullClient.execute(fullGet);
            int fullResCode = fullResponse.getStatusLine().getStatusCode();
            if (fullResCode != 200 && fullResCode != 206) {
                mDwnOption.setDownStatus(DownStatus.ONFAIL);
                mDwnOption.sendBroadcast(DownStatus.ONFAIL, 
                        mDwnOption.getUri(), saveFile, 0, 0, null);
                return null;//直接返回
            }
            long fileTotalLenth = fullResponse.getEntity().getContentLength();//文件总长度
            mDwnOption.setfLength(fileTotalLenth);
            // HttpClient's getContentLength returns a negative value when the length is unknown,
            // so a response without a Content-Length header fails here just like an empty one.
            if (fileTotalLenth < 1) {    //文件大小少于1个字节，则直接失败!
                mDwnOption.setDownStatus(DownStatus.ONFAIL);
                mDwnOption.sendBroadcast(DownStatus.ONFAIL,
                mDwnOption.getUri(), saveFile, 0, 0, null);
                return null; //直接返回
            }
            
            //3、文件总长度已知时
            if (saveFile.exists() && saveFile.length() == fileTotalLenth) {//文件存在且长度与实际相符
                mDwnOption.setDownStatus(DownStatus.ONCOMPLETE);
                mDwnOption.sendBroadcast(DownStatus.ONCOMPLETE, 
                mDwnOption.getUri(), saveFile, 0, 0, null);
                return saveFile;     //文件已下载完成，直接返回
            }
            
            // Example: with a total of 307200 bytes and 100000 already on disk, pos is 100000,
            // endPos is 307199 and the header becomes "bytes=100000-307199". A file under 102400
            // bytes total is never resumed and is always fetched again in full.
            if (saveFile.exists() && saveFile.length() > 0
                    && fileTotalLenth >= 1024 * 100) {//文件已部分下载且文件不小于100KB，尝试range续传
                long pos = saveFile.length();                          //文件上次下载量
                long endPos = fileTotalLenth - 1;                      //range下载的结束位置
                
                //获取response
                HttpClient mHttpClient = HttpDataUtil.getHttpClient(mContext);
                mHttpGet = HttpDataUtil.getHttpGet(mDwnOption.getUri(), mDwnOption.getContext());
                mHttpGet.setHeader("Range", "bytes=" + pos + "-" + endPos);
                // 发送请求
                response = mHttpClient.execute(mHttpGet);
                int resCode = response.getStatusLine().getStatusCode();
                // A 200 here means the server ignored the range and is sending the whole body. It
                // is not written from pos; the download falls through and is fetched again in full
                // from the first response.
                if (resCode == 206) {
                    mDwnOption.setDownStatus(DownStatus.ONDOWNING);
                    mDwnOption.sendBroadcast(DownStatus.ONDOWNING, 
                    mDwnOption.getUri(), saveFile, fileTotalLenth, pos, null);
                    
                    //write file
                    boolean downState = writeFile(mDwnOption.getUri(), mDwnOption.getFPath(),
                            response, pos, fileTotalLenth, mDwnOption);
                    // Success needs both a clean end of stream and a final length equal to the
                    // total reported by the first response, so a short or interrupted range body
                    // ends in ONFAIL.
                    if (downState && saveFile.length() == fileTotalLenth) {
                        //写文件成功 && 下载量== 文件长度
                        mDwnOption.setDownStatus(DownStatus.ONCOMPLETE);
                        mDwnOption.sendBroadcast(DownStatus.ONCOMPLETE, 
                        mDwnOption.getUri(), saveFile, 0, 0, null);
                        return saveFile;
                    } else {
                        mDwnOption.setDownStatus(DownStatus.ONFAIL);
                        mDwnOption.sendBroadcast(DownStatus.ONFAIL,
                        mDwnOption.getUri(), saveFile, 0, 0, null);
                        return null;
                    }
                }
            }
            
            //4、使用首次请求的结果完整下载文件
            boolean downState = writeFile(mDwnOption.getUri(), saveFile, fullResponse, fileTotalLenth, mDwnOption);
            if (downState && saveFile.length() == fileTotalLenth) { //写文件成功 && 下载量== 文件长度
                mDwnOption.setDownStatus(DownStatus.ONCOMPLETE);
                mDwnOption.sendBroadcast(DownStatus.ONCOMPLETE, 
                mDwnOption.getUri(), saveFile, 0, 0, null);
                return saveFile;
            } else {
                mDwnOption.setDownStatus(DownStatus.ONFAIL);
                mDwnOption.sendBroadcast(DownStatus.ONFAIL, 
                mDwnOption.getUri(), saveFile, 0, 0, null);
                return null;
            }
        }catch(Exception e){
            e.printStackTrace();
            // The failure broadcast here passes a null file, unlike the other ONFAIL broadcasts,
            // which pass saveFile.
            mDwnOption.setDownStatus(DownStatus.ONFAIL);
            // Broadcast like the other failure paths (no file): calling getDownloadListener()
            // directly threw an NPE when only registerReceiver listeners, or none, were set.
            mDwnOption.sendBroadcast(DownStatus.ONFAIL, mDwnOption.getUri(), null, 0, 0, null);
            return null;
        }finally{
            // The first and the range request are released together here; whichever of them was
            // never created is still null, and only a non-null request is aborted.
            HttpDataUtil.responseClose(fullResponse);
            HttpDataUtil.responseClose(response);
            if (fullGet != null) {
                fullGet.abort();
            }
            if (mHttpGet != null) {
                mHttpGet.abort();
            }
            System.gc();
        }
        
    }
    /** 
     * 功能概述：写文件 说明：获取存储文件 
     * @param urlString    文件超链地址
     * @param response     获取到的结果
     * @param dwnOption    下载参数，不为null时广播下载进度
     * @return true表示成功，false表示失败
     */
    public static boolean writeFile(final String urlString, File saveFile, 
            HttpResponse response, long fLength, DownloadOptions dwnOption) {
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fop = null;
        try {
            bufferedInputStream = new BufferedInputStream(response.getEntity()
                    .getContent());
            fop = new FileOutputStream(saveFile);
            byte[] buf = new byte[1024 * 8];
            int len = 0;
            while((len = bufferedInputStream.read(buf)) != -1) {
                fop.write(buf, 0, len);
                fop.flush();
                if(dwnOption != null) {
                    dwnOption.setDownStatus(DownStatus.ONDOWNING);
                    dwnOption.sendBroadcast(DownStatus.ONDOWNING,
                            dwnOption.getUri(), saveFile, fLength, saveFile.length(), null);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.fopStreamClose(fop);
            FileUtil.ipStreamClose(bufferedInputStream);
        }
        return false;
    }
    
    /**
     * Writes the response body into filePath starting at byte offset pos. Mode "rwd" writes each
     * chunk's content synchronously to storage before write returns. Progress broadcasts pass a
     * null file and use the file's current length as the downloaded amount, so on a resume they
     * count the bytes that were already there.
     */
    public static boolean writeFile(final String urlString, String filePath, 
            HttpResponse response, long pos, long fileTotalLenth, DownloadOptions dwnOption) {
        RandomAccessFile oSavedFile = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            oSavedFile = new RandomAccessFile(filePath, "rwd");       //随机读取文件
            oSavedFile.seek(pos);                                     //跳转到上次下载位置
            bufferedInputStream = new BufferedInputStream(response.getEntity().getContent());
            byte[] buf = new byte[1024 * 8];
            int len = 0;
            while((len = bufferedInputStream.read(buf)) != -1) {
                oSavedFile.write(buf, 0, len);
                if(dwnOption != null) {
                    dwnOption.setDownStatus(DownStatus.ONDOWNING);
                    dwnOption.sendBroadcast(DownStatus.ONDOWNING,
                            dwnOption.getUri(), null, fileTotalLenth, oSavedFile.length(), null);
                }
            }
            // The file is closed before returning true, so a failure while closing is caught and
            // turns the result into false.
            oSavedFile.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.ipStreamClose(bufferedInputStream);
            FileUtil.raFileClose(oSavedFile);
        }
        return false;
    }

    /**
     * The status values recorded on DownloadOptions before each broadcast. The code shown sets
     * only ONSTART, ONDOWNING, ONCOMPLETE and ONFAIL.
     */
    public enum DownStatus {
        ONSTART,
        ONDOWNING,
        ONCOMPLETE,
        ONPAUSE,
        ONCANCLE,
        ONFAIL,
        ONDECODECOMPLETE
    }
}
