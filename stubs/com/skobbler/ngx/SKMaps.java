// Plain stand-in of the map SDK: the library's initialisation state.
package com.skobbler.ngx;

import java.io.File;

public class SKMaps {

	private static SKMaps instance = null;

	private boolean initialized = false;

	public static synchronized SKMaps getInstance() {
		if (instance == null) {
			instance = new SKMaps();
		}
		return instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Initialises the library on the prepared map resources folder. It succeeds when that folder
	 * exists, and the listener, if any, is told the outcome.
	 */
	public void initialize(String mapResourcesPath, SKMapsInitializationListener listener) {
		initialized = new File(mapResourcesPath).isDirectory();
		if (listener != null) {
			listener.onLibraryInitialized(initialized);
		}
	}

	public void destroySKMaps() {
		initialized = false;
	}
}
