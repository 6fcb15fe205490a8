package com.teldefen;

import java.io.Serializable;
import java.util.Vector;

/**
 * One remembered playback of a folder: the track and position reached and whether the folder's
 * recursive playlist was shuffled. FPService.saveFullState keeps at most one entry per folder in
 * FPService.playbackHistory, which is saved Base64-serialized under the "history" preference.
 */
public class PlaybackHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	public String folder_path;
	public String song_path;
	public int position;
	/**
	 * 1 when the playlist was shuffled, 0 when it was in collected order.
	 */
	public int order;
	/**
	 * Hash codes of the playlist paths in play order, so the same shuffle can be rebuilt later.
	 */
	public int[] index;

	public PlaybackHistory(String folderPath, String songPath, int position, int order, Vector paths) {
		this.folder_path = folderPath;
		this.song_path = songPath;
		this.position = position;
		this.order = order;
		this.index = new int[paths.size()];
		for (int i = 0; i < index.length; i++) {
			index[i] = paths.get(i).hashCode();
		}
	}
}
