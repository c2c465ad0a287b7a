/*
 * Turns the upload bitmap into JPEG bytes off the main thread for the first step of
 * AvatarUploadTask. doInBackground encodes the bitmap. onPostExecute then runs back on the main
 * thread, stores the result in the task's buffer, and either advances the task or fails it when no
 * bytes were produced.
 */
package am.imsdk.d.avatar;

import am.imsdk.t.DTLog;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class AvatarCompressTask extends AsyncTask<Bitmap, String, byte[]> {

    private AvatarUploadTask task;

    AvatarCompressTask(AvatarUploadTask task) {
        super();

        this.task = task;
    }

    @Override
    protected void onPostExecute(byte[] data) {
        super.onPostExecute(data);

        task.buffer = data;

        // A null or empty result fails the upload, so step 2 never sends zero bytes.
        if (null == task.buffer || task.buffer.length == 0) {
            task.failWithSdkError();
        } else {
            task.nextStep();
        }
    }

    @Override
    protected byte[] doInBackground(Bitmap... entry) {
        return compressBitmap(entry);
    }

    private static byte[] compressBitmap(Bitmap... entry) {

        byte[] data;

        // Only the first bitmap passed to execute is used.
        Bitmap bitmap = entry[0];
        // Fixed JPEG quality on the 0 to 100 scale that Bitmap.compress accepts.
        int quality = 50;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        data = outputStream.toByteArray();

        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            DTLog.e("outputStream.close");
        }

        return data;
    }
}
