/*
 * Static helpers copy an asset or a file to disk, copy or delete a directory tree, extract a ZIP
 * archive, and build a summary of picture folders from the device's image index plus the app's own
 * photo directory. The copy and extract routines stream through fixed-size byte buffers. They
 * catch exceptions themselves and report success as a boolean, closing streams in finally blocks
 * through the close helpers, which accept null. copyFolder and deleteFolder recurse into
 * subdirectories and stop at the first subdirectory that fails. getPicFolder groups image rows by
 * parent directory in a map, then flattens the map into the returned bean.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.bean.PicFileDetailBean;
import com.torvivex.client.manager.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    /**
     * Chunk size of 8 KiB used by both file-copy loops; unZipFile uses its own 4096-byte buffer
     * instead.
     */
    private static final int BUFFER = 8 * 1024;
    
    /**
     * 将assets目录下的assetFileName文件复制到sd卡目录下
     * @param context
     * @param assetFileName
     * @param outputFileName
     * @return 是否复制成功
     */
    public static boolean copyAssetFile2SD(Context context, String assetFileName, String outputFileName) {
        boolean result = false;
        InputStream is = null;
        OutputStream os = null;
        File outputFile = new File(outputFileName);
        
        // Parent directories are created first because FileOutputStream does not create missing
        // directories; if mkdirs fails, opening the output stream throws and the method returns
        // false.
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }

        try {
            is = context.getAssets().open(assetFileName); 
            os = new FileOutputStream(outputFileName);
            byte[] buffer = new byte[BUFFER];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
                os.flush();
            }
            
            // Reached only when the read loop hits end of stream (-1); an exception from opening
            // the asset or from writing leaves result false.
            result = true;
        } catch (Exception e) {
            System.out.println("FileUtil copyAssetFile2SD error " + e.getMessage());
            result = false;
        } finally {
            // Both closes run even when opening failed, since the helpers skip null streams and
            // swallow close errors.
            FileUtil.ipStreamClose(is);
            FileUtil.opStreamClose(os);
        }
        
        return result;
    }
    
    /**
     * 将srcPath文件赋值到destPath
     * @param srcPath
     * @param destPath
     * @return
     */
    public static boolean copy(String srcPath, String destPath) {
        boolean result = false;
        FileInputStream fipStream = null;
        BufferedInputStream bufIn = null;
        FileOutputStream fopStream = null;
        BufferedOutputStream bufOut = null;
        
        try {
            // If either open fails (for example a missing source or an unwritable destination),
            // control jumps to the catch and false is returned; an existing destination file is
            // truncated and overwritten.
            fipStream = new FileInputStream(srcPath);
            bufIn = new BufferedInputStream(fipStream);
            fopStream = new FileOutputStream(destPath);
            bufOut = new BufferedOutputStream(fopStream);
            byte[] buffer = new byte[BUFFER];
            int len = 0;
            while ((len = bufIn.read(buffer)) != -1) {
                bufOut.write(buffer, 0, len);
                bufOut.flush();
            }
            
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Buffered wrappers are closed before the raw streams, so the buffered output flushes
            // its remaining bytes first; closing the already-closed raw streams again has no
            // effect.
            FileUtil.opStreamClose(bufOut);
            FileUtil.fopStreamClose(fopStream);
            FileUtil.ipStreamClose(bufIn);
            FileUtil.fipStreamClose(fipStream);
            System.gc();
        }
        
        return result;
    }
    
    /**
     * 关闭FileOutputStream流对象
     * @param fopStream
     */
    public static void fopStreamClose(FileOutputStream fopStream) {
        // Each close helper accepts null, so a caller can pass a stream that was never
        // constructed, and it logs an IOException instead of rethrowing it so that a finally block
        // is not cut short.
        if (fopStream != null) {
            try {
                fopStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭FileInputStream流对象
     * @param fipStream
     */
    public static void fipStreamClose(FileInputStream fipStream) {
        if (fipStream != null) {
            try {
                fipStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭Inputstream流对象
     * @param ipStream
     */
    public static void ipStreamClose(InputStream ipStream) {
        // Java picks the overload at compile time from the argument's declared type. A
        // ZipInputStream has no exact overload and lands here, while a BufferedInputStream goes to
        // the next overload; all the variants behave the same.
        if (ipStream != null) {
            try {
                ipStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    } 
    
    /**
     * 关闭BufferedInputStream流对象
     * @param ipStream
     */
    public static void ipStreamClose(BufferedInputStream ipStream) {
        if (ipStream != null) {
            try {
                ipStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭InputStreamReader流对象
     * @param isr
     */
    public static void ipStreamClose(InputStreamReader isr) {
        if (isr != null) {
            try {
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭GZIPInputStream流对象
     * @param gis
     */
    public static void ipStreamClose(GZIPInputStream gis) {
        if (gis != null) {
            try {
               gis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭OutputStream流对象
     * @param opStream
     */
    public static void opStreamClose(OutputStream opStream) {
        if (opStream != null) {
            try {
                opStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭RandomAccesstFile流对象
     * @param randomAccessFile
     */
    public static void raFileClose(RandomAccessFile randomAccessFile) {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 将srcPath文件夹拷贝到destPath路径下
     * @param srcPath
     * @param destPath
     * @return 是否拷贝成功
     */
    public static boolean copyFolder(String srcPath, String destPath) {
        boolean result = false;
        
        File src = new File(srcPath);
        // A missing source returns false before anything is created at the destination.
        if (!src.exists()) {
            return result;
        }
        File dest = new File(destPath);
        
        // For a directory, the destination is created and then each child is copied; a single-file
        // source is copied straight to destPath as a file.
        if (!src.isFile()) {
            if (!dest.exists()) {
                dest.mkdirs();
            }
            File[] files = src.listFiles();
            for (int index = 0, length = files.length; index < length; index++) {   
                System.out.println("i = " + index + " file path = " + files[index].getPath() + " file name = " + files[index].getName());
                if(files[index].isDirectory()) {   
                    // Subdirectories recurse with the child's name appended; copying /x/a to /y
                    // with a child directory b recurses from /x/a/b to /y/b. A false result from
                    // any subdirectory skips the remaining siblings and returns false at once.
                    result = copyFolder(files[index].getPath(), destPath + File.separator + files[index].getName());
                    
                    if (!result) {
                        return false;
                    }
                } else {
                    String fileName = files[index].getName();
                    File destFile;
                    // Avoids a doubled separator when destPath already ends with one, e.g. "/y/"
                    // plus "f.txt" gives "/y/f.txt".
                    if (destPath.endsWith(File.separator)) {
                        destFile = new File(destPath + fileName);
                    } else {
                        destFile = new File(destPath + File.separator + fileName);
                    }
                    copy(files[index].getAbsolutePath(), destFile.getAbsolutePath());
                }  
            }
            
            // Set only after the loop finishes, so an empty source directory yields true with only
            // the destination directory created.
            result = true;
        } else {
            result = copy(srcPath, destPath);
        }
        
        return result;
    }
    
    /**
     * 解压一个压缩文档 到指定位置  
     * @param zipfileName 压缩包全路径
     * @param mDestPath 解压存放路径
     * @return 是否解压成功
     */
    public static boolean unZipFile(String zipfileName, String mDestPath){  
        boolean result = false;
        // A trailing separator is appended so entry names can be concatenated directly, e.g.
        // "/data/out" with entry "img/a.png" becomes "/data/out/img/a.png".
        if (!mDestPath.endsWith(File.separator)) {
            mDestPath = mDestPath  + File.separator;
        }
        
        byte[] buf = new byte[4096];  
        ZipInputStream in = null;
        try{  
            // This stream is closed in the finally block on every path, including when an exception is thrown.
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfileName)));  
  
              ZipEntry mZipEntry = null;   
              while((mZipEntry = in.getNextEntry()) != null) {  
                    File f = new File(mDestPath+mZipEntry.getName());
                    // Both paths are resolved canonically, which expands ".." segments and
                    // symbolic links before the comparison; an entry such as "../x" resolves above
                    // destDir and fails the prefix test.
                    String destDir = new File(mDestPath).getCanonicalPath();
                    String entryPath = f.getCanonicalPath();
                    // Appending the separator to destDir stops a sibling such as "/data/outside"
                    // from matching the prefix "/data/out". The thrown IOException is caught
                    // below, so extraction stops and false is returned, and any entries already
                    // written stay in place.
                    if (!entryPath.equals(destDir) && !entryPath.startsWith(destDir + File.separator)) {
                        throw new IOException("Zip entry outside target directory: " + mZipEntry.getName());
                    }
                    // Parent directories of file entries are created on demand, because an archive
                    // need not list a directory entry before the files inside it.
                    if (!mZipEntry.isDirectory())  { 
                        File parent = f.getParentFile();
                        if(!parent.exists()){ 
                            parent.mkdirs(); 
                        } 
                        FileOutputStream out = new FileOutputStream(f);   
                        int readedBytes;   
                        // ZipInputStream.read returns only the current entry's bytes and then
                        // signals the end, so this loop copies exactly one entry.
                        while ((readedBytes = in.read(buf)) > 0){    
                               out.write(buf, 0, readedBytes);   
                              } 
                        out.close();   
                    }else {  
                        f.mkdirs();  
                    }  
                    in.closeEntry();   
               }  
            // Reached only after every entry has been processed; an exception from any entry
            // leaves result false.
            result = true;
        } catch(Exception e) {  
            e.printStackTrace();  
        } finally {
            FileUtil.ipStreamClose(in);
        }
        
        return result;
    }
    
    /**
     * 删除文件对象
     * @param file
     * @return 是否删除
     */
    public static boolean deletFile(File file) {
        // Null yields false; otherwise the result comes from File.delete, which is false for a
        // missing file or a non-empty directory.
        if (null == file) {
            return false;
        }
        return file.delete();
    }
    
    /**
     * 删除文件或者文件夹
     * @param folderPath
     * @return 是否删除
     */
    public static boolean deleteFolder(String folderPath) {
        boolean result = false;
        
        File deleteFolder = new File(folderPath);
        // A path that does not exist leaves result false.
        if (deleteFolder.exists()) {
            if (deleteFolder.isDirectory()) {
                File[] files = deleteFolder.listFiles();
                // Children are deleted depth first; the first child that fails stops the walk and
                // returns false, leaving this directory and any unvisited siblings in place.
                if (null != files && 0 != files.length) {
                    for (int index = 0, length = files.length; index < length; index++) {
                        result = deleteFolder(files[index].getAbsolutePath());
                    
                        if (!result) {
                            return false;
                        }
                    }
                    
                    // The folder itself is removed once its contents are deleted.
                    result = deletFile(deleteFolder);
                } else {
                // An empty directory, or one whose listing returns null, is deleted directly.
                result = deletFile(deleteFolder);
                }
            } else {
                result = deletFile(deleteFolder);
            }
        }
        
        return result;
    }
    
    /**
     * 获取SD卡上的所有附带图片的目录以及该目录下的图片数量和路径
     * @param context
     * @return 目录对象
     */
    public static PicFileBean getPicFolder(Context context) {
        // Queries every row of the external image table with no projection, selection or sort
        // order, so the provider decides the row order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // The cursor is closed once its rows are read, or when it has no rows.
        if (null != cursor && cursor.moveToFirst()) {
            // Keyed by parent directory path, so each directory appears once however many of its
            // images are indexed.
            HashMap<String, PicFileDetailBean> detailBeanList = new HashMap<String, PicFileDetailBean>();
            PicFileBean picFileBean = new PicFileBean();
            List<PicFileDetailBean> picFileList = new ArrayList<PicFileDetailBean>();
            while (!cursor.isAfterLast()) {
                // The DATA column holds the image's file path; getColumnIndexOrThrow throws if
                // that column is absent.
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String sr = cursor.getString(index);
                File file = new File(sr);
                // Rows whose file no longer exists on disk are skipped and not counted.
                if (file.exists()) {
                    String filePath = file.getParent();
                    // The first image seen in a directory creates its entry. Each later image adds
                    // one to the count and replaces the cover path, so three rows a, b, c in one
                    // folder end with cover c.
                    if (null == detailBeanList.get(filePath)) {
                        PicFileDetailBean picFileBeanTm = new PicFileDetailBean();
                        picFileBeanTm.setCounts(picFileBeanTm.getCounts() + 1);
                        picFileBeanTm.setFileName(new File(filePath).getName());
                        picFileBeanTm.setFilePath(filePath);
                        // 首张图片作为封面
                        picFileBeanTm.setFirstPicPath(sr);
                        detailBeanList.put(filePath, picFileBeanTm);
                    } else {
                        PicFileDetailBean picFileBeanTm = detailBeanList.get(filePath);
                        picFileBeanTm.setCounts(picFileBeanTm.getCounts() + 1);
                        // 最后一张图片作为封面
                        picFileBeanTm.setFirstPicPath(sr);
                        detailBeanList.put(filePath, picFileBeanTm);
                    }
                }
                
                cursor.moveToNext();
            }
            cursor.close();
            
            // The app's own photo directory is then added as an extra entry; it is created first
            // if absent so that it can be listed.
            String mtFolder = "/photo";
            String mtFileFolderPath = FileManager.getTorvivexSDDirPath(mtFolder);
            File mtFileFolder = new File(mtFileFolderPath);
            if (!mtFileFolder.exists()) {
                mtFileFolder.mkdirs();
            }
            
            if (mtFileFolder.isDirectory()) {
                // The filter accepts only names ending in .png, .jpg or .jpeg, compared in lower
                // case. As a side effect of listing, it deletes and rejects any such file whose
                // length is zero.
                File[] files = mtFileFolder.listFiles(new FileFilter() {
                    
                    @Override
                    public boolean accept(File path) {
                        boolean result = false;
                        String pathName = path.getName().toLowerCase();
                        if (pathName.endsWith(".png") || pathName.endsWith(".jpg") || pathName.endsWith(".jpeg")) {
                            if (path.length() <= 0) {
                                path.delete();
                            } else {
                                result = true;
                            }
                        }
                        return result;
                    }
                });
                
                String appName = context.getResources().getString(R.string.app_name);
                PicFileDetailBean picFileBeanTm = new PicFileDetailBean();
                picFileBeanTm.setCounts(files.length);
                picFileBeanTm.setFileName(appName);
                picFileBeanTm.setFilePath(mtFileFolderPath);
                // A cover path is set only when at least two images were accepted; the last array
                // element is used, and listFiles guarantees no order.
                if (files.length > 1) {
                    picFileBeanTm.setFirstPicPath(files[files.length - 1].getAbsolutePath());
                }
                // Stored under its directory path, so it replaces any entry the image index
                // produced for the same directory.
                detailBeanList.put(mtFileFolderPath, picFileBeanTm);
            }
            
            Map.Entry<String, PicFileDetailBean> entry;
            // HashMap iteration order is unspecified, so the order of the folder list can differ
            // between calls.
            for (@SuppressWarnings("rawtypes")
            Iterator iterator = detailBeanList.entrySet().iterator(); iterator.hasNext();) {
                entry = (Map.Entry<String, PicFileDetailBean>) iterator.next();
                String key = entry.getKey();
                PicFileDetailBean val = detailBeanList.get(key);
                picFileList.add(val);
            }
            picFileBean.setPicFileList(picFileList);
            return picFileBean;
        } else {
            if (null != cursor) {
                cursor.close();
            }
            // Null is returned when the query yields no cursor or no rows, even if the app's photo
            // directory holds images.
            return null;
        }
    }
}
