package com.evratra.xunmaiim.baidu;

/**
 * Converts coordinates between Baidu's BD-09 and the GCJ-02 used by Gaode (AMap). Both methods
 * take latitude then longitude and return {latitude, longitude}.
 */
public class BaiDuMapUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 百度坐标(BD-09)转高德坐标(GCJ-02)
	 */
	public static double[] baiduToGaode(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	/**
	 * 高德坐标(GCJ-02)转百度坐标(BD-09)
	 */
	public static double[] gaodeToBaidu(double gd_lat, double gd_lon) {
		double x = gd_lon;
		double y = gd_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}
}
