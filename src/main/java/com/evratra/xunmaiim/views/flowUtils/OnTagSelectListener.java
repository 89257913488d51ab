/*
 * Callback handed the FlowTagLayout, a list of selected positions as Integers and one item
 * position.
 */
package com.evratra.xunmaiim.views.flowUtils;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList, int position);
}
