// Stand-in for Baidu map search's GeoCodeResult (address to position); the stand-in GeoCoder makes
// none, as nothing asks it for that.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
