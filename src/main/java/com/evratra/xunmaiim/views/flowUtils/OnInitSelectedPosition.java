/*
 * Single-method callback that answers whether the item at a given position counts as selected.
 */
package com.evratra.xunmaiim.views.flowUtils;

public interface OnInitSelectedPosition{
    boolean isSelectedPosition(int position);
}
