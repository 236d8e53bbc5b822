// Plain stand-in of the map SDK: the view an annotation is shown with.
package com.skobbler.ngx.map;

import android.view.View;

public class SKAnnotationView {

	private View view = null;

	public SKAnnotationView() {
	}

	public void setView(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
