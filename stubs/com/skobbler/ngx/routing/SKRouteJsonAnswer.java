// Plain stand-in of the map SDK: a server-style route answer. The plain route calculation never
// gives one; it only appears as a route listener parameter.
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {
}
