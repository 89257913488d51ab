/*
 * Callback pair telling a listener that an Emoji was selected or deleted.
 */
package com.evratra.xunmaiim.utilities;

import com.pelvalor.android.weight.edittext.Emoji;

public abstract interface OnEmojiSelected {
  public abstract void onEmojiSelected(Emoji emoji);
  public abstract void onEmojiDeleted(Emoji emoji);
}
