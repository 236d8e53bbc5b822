// Plain stand-in of the map SDK: a type that only appears as a map listener parameter.
package com.skobbler.ngx.map;

public class SKCoordinateRegion {
}
