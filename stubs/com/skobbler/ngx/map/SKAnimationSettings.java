// Plain stand-in of the map SDK: how an annotation appears when added (nothing is animated here).
package com.skobbler.ngx.map;

public enum SKAnimationSettings {
	ANIMATION_NONE,
	ANIMATION_PIN_DROP
}
