// Plain stand-in of the map SDK: told once the library has been initialised.
package com.skobbler.ngx;

public interface SKMapsInitializationListener {

	void onLibraryInitialized(boolean isSuccess);
}
