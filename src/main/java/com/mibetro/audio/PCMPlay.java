// Compile skeleton, replaced on the native branch.
package com.mibetro.audio;

public class PCMPlay {
	public void init(int channelNum, int sampleRate) {
	}

	public void write(byte[] data) {
	}

	public void release() {
	}
}
