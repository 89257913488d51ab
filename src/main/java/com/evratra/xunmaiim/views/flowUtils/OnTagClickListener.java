/*
 * Callback handed the FlowTagLayout, a child view and that child's position when the child is
 * clicked.
 */
package com.evratra.xunmaiim.views.flowUtils;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
