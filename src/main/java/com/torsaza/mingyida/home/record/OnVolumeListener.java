/*
 * Callback contract for recorder volume, recording progress and stop events.
 */
package com.torsaza.mingyida.home.record;

public interface OnVolumeListener {
	void volume(int volume);
	void recordProgress(int time);
	void stopRecord();
}
