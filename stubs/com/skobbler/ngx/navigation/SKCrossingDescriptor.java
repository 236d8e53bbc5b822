// Plain stand-in of the map SDK: describes a crossing for a visual advice image. The straight-line
// route has no crossings, so it carries nothing.
package com.skobbler.ngx.navigation;

public class SKCrossingDescriptor {
}
