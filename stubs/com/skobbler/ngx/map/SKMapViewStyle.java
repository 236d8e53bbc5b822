// Plain stand-in of the map SDK: a map style, given by its folder and style file name.
package com.skobbler.ngx.map;

public class SKMapViewStyle {

	private final String folderPath;
	private final String styleFileName;

	public SKMapViewStyle(String folderPath, String styleFileName) {
		this.folderPath = folderPath;
		this.styleFileName = styleFileName;
	}
}
