package com.renvevik.android.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Single shared instance that records microphone audio to a given path, using the platform's
 * default format and encoder.
 */
public class Recorder {
	
	 private MediaRecorder mr = null;
	 private static Recorder recorder;
	 private Recorder(){}
	 public static Recorder newInstance(){
		 if (recorder == null) {
			recorder = new Recorder();
		}
		 return recorder;
	 }
	 
	 public void start(String mp3Path) {
		try {
			// Each start builds a new recorder and replaces the reference to any previous one.
			mr = new MediaRecorder();
			mr.setAudioSource(MediaRecorder.AudioSource.MIC); 
			mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mr.setOutputFile(mp3Path);
			if(mr != null){     
				 mr.prepare();
				 mr.start();
	        } 
		} catch (IllegalStateException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace(); 
		}  
	 } 
	 
	 public void release(){
		 if(mr != null){     
	         mr.release();  
		}	  
	 }
	 
}
