package com.doodlemobile.gamecenter.fullscreen;

/**
 * STAND-IN for the Doodle Mobile platform SDK, which no registry serves: its listener types.
 */
public class Resources {

	public interface GetServerTimeListener {
		void onServerTimeRecived(long servertime);
	}

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}
}
