/*
 * Turns a type code into a table of raw resource ids looked up by name at run time, then returns
 * single ids wrapped in new ViewGif objects through getEmoji(index, type).
 */
package com.evratra.xunmaiim.utilities;

import com.evratra.xunmaiim.QYXApplication;

public class ViewGif {
	public int resourceId;
	private int[] resourceIds = null;

	public ViewGif(int id, int type) {
		resourceId = id;
	}

	public ViewGif(int type) {
		initResourceId(type);
	}

	public ViewGif getEmoji(int id, int type) {
		return new ViewGif(resourceIds[id], type);
	}

	public int size() {
		return resourceIds.length;
	}

	private void initResourceId(int type) {
		if (resourceIds == null) {
			String result = "";
			if (type == 1) {
				result = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32";
			}
			// For type 1 the names run from yutumei_1_cover to yutumei_32_cover. Any other type
			// leaves result empty, so split yields one empty name, getIdentifier returns 0, and
			// size() is 1.
			String[] ids = result.split(",");
			resourceIds = new int[ids.length];
			int length = ids.length;
			for (int i = 0; i < length; i++) {
				String temp = "";
				if (type == 1) {
					temp = "yutumei_" + ids[i] + "_cover";
				}
				int resourceId = QYXApplication.getInstance().getApplicationContext().getResources().getIdentifier(temp, "raw", QYXApplication.getInstance().getApplicationContext().getPackageName());
				resourceIds[i] = resourceId;
			}
		}
	}
}
