/*
 * Records microphone audio into a local file whose path comes from IMAudiosMgr. startRecording
 * takes a path, builds and configures a MediaRecorder only when none is held, then prepares and
 * starts it. stopRecording goes through releaseRecorder, which stops, releases and clears the
 * recorder so the next start builds a new one.
 */
package imsdk.audio;

import am.imsdk.model.serverfile.audio.IMAudiosMgr;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;

public final class AudioRecorder
{
	private static String cachePath;
	
	private MediaRecorder recorder;
	private String filePath;
	
	private synchronized void startRecording() throws Exception
	{
		// A path is fetched on every start, even when a recorder already exists.
		filePath = IMAudiosMgr.getInstance().getAudio((byte[]) null).getLocalFullPath();
		
		if (recorder == null)
		{
			try
			{
				recorder = new MediaRecorder();
				// MediaRecorder needs the audio source set before the output format, and the
				// format before the output file and encoder; this order keeps those rules.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//从麦克风源进行录音
			
				// API 17 and above get an AAC_ADTS container and older versions get AMR_NB, but
				// the encoder is AMR_NB in both cases.
				if (Build.VERSION.SDK_INT > 16)
				{
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
				}
				else
				{
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				}
				
				recorder.setOutputFile(filePath);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Setup failures and prepare failures carry different messages, so a caller can
				// tell which stage failed.
				throw new Exception("err_unknown_startRecorder");
			}
		}
		
		try
		{
			recorder.prepare();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new Exception("err_unknown_prepare");
		}
		
		recorder.start();
	}
	
	private synchronized void stopRecording() throws Exception
	{
		releaseRecorder();
	}
	
	private synchronized MediaRecorder getRecorder()
	{
		return recorder;
	}
	
	private String getFilePath()
	{
		return filePath;
	}
	
	/**
	 * stop is called before release; the recorder is released and cleared even if stop throws.
	 */
	private synchronized void releaseRecorder() throws Exception
	{
		if (recorder != null)
		{
			try
			{
				recorder.stop();//关闭录音
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new Exception("err_unknown_stopRecording");
			}
			finally
			{
				recorder.release();//释放资源
				recorder = null;
			}
		}
	}	
}
