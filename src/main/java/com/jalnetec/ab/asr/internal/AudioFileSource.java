/*
 * Presents a single audio file as a TypedEntity whose progress is driven from outside. start()
 * marks it started and onAudioPlayed() marks it finished, and each notifies the SourceListener
 * only after setting its flag, so the listener already sees the new state. getLabel exposes the
 * format, and getType returns the byte given at construction.
 */
package com.jalnetec.ab.asr.internal;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import evridor.sdk.TypedEntity;

public final class AudioFileSource implements TypedEntity {
	
	public interface SourceListener {
		void onStart(TypedEntity source);
		void onFinish(TypedEntity source);
	}
	
	private final SourceListener listener;
	private final String fileName;
	private final String format;
	private final byte sourceType;
	private boolean started;
	private boolean finished;
	
	public AudioFileSource(
			SourceListener listener, 
			String fileName, 
			String format,
			byte type) {
		this.listener = listener;
		this.fileName = fileName;
		this.format = format;
		this.sourceType = type;
	}
	
	@Override
	public Enumeration getAudioFileNames() {
		// Each call returns a new enumeration that yields the file name exactly once; a second
		// nextElement throws NoSuchElementException.
		return new Enumeration() {
			
			private int position;
			
			@Override
			public boolean hasMoreElements() {
				return position == 0;
			}

			@Override
			public Object nextElement() {
				if (position > 0) {
					throw new NoSuchElementException();
				}
				position++;
				return fileName;
			}
			
		};
	}

	/**
	 * True only between start() and onAudioPlayed(); it is false before start and again after
	 * playback.
	 */
	@Override
	public boolean isInProgress() {
		return started && !finished;
	}
	
	@Override
	public byte getType() {
		return sourceType;
	}
	
	@Override
	public String getLabel() {
		return format;
	}
	
	@Override
	public void start() {
		this.started = true;
		listener.onStart(this);
	}

	@Override
	public void onAudioPlayed() {
		this.finished = true;
		listener.onFinish(this);
	}

	@Override
	public boolean isFinished() {
		return finished;
	}
	
	@Override
	public String toString() {
		return new StringBuffer()
			.append(AudioFileSource.class)
			.append("-")
			.append("type=" + (int)sourceType)
			.append(";")
			.append("fileName=" + fileName)
			.toString();
	}
	
}
