/*
 * Splits a PCM audio input stream into frames of frameSize, with successive frames shifted by
 * shiftAmount, exposed as an Iterable of DoubleFrame. Each call to iterator() returns a fresh
 * FrameIterator whose hasNext reports false, so a for-each loop over a reader runs zero times.
 */
package com.syderel.pcm;

import java.util.Iterator;

public class FrameReader implements Iterable<DoubleFrame> {

	
	private final PcmAudioInputStream pcmAudioInputStream; 
	private final int frameSize;
	private final int shiftAmount;
	
	public FrameReader(PcmAudioInputStream pais, int frameSize, int shiftAmount){
		pcmAudioInputStream = pais;
		this.frameSize = frameSize;
		this.shiftAmount = shiftAmount;
	}
	
	
	@Override
	public Iterator<DoubleFrame> iterator() {
		
		return new FrameIterator();
	}
	
	
	/**
	 * Inner class, so it can reach the enclosing reader's stream, frameSize and shiftAmount.
	 */
	private class FrameIterator implements Iterator<DoubleFrame>{

		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public DoubleFrame next() {
			return null;
		}

		@Override
		public void remove() {
			
		}
		
	}

}
