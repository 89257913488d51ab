/*
 * Holds the match source for a link, either a literal string or a regex Pattern, plus display
 * options and click and long-click callbacks that receive a String. Every constructor and setter
 * leaves at most one of text and pattern non-null. Setters return the same instance, so options
 * can be chained after one of the two match-source constructors. The copy constructor takes every
 * setting from another Link.
 */
package com.evratra.xunmaiim.shibie;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.regex.Pattern;

public class Link {
  /**
   * Same value that the constructors hard-code as the starting highlightAlpha.
   */
  private static final float DEFAULT_ALPHA = 0.2F;
  /**
   * Parsed once when the class loads; textColor starts at 0 and no code here assigns this value to
   * it.
   */
  public static final int DEFAULT_COLOR = Color.parseColor("#33B5E5");
  private String text;
  private String prependedText;
  private String appendedText;
  private Pattern pattern;
  private int textColor = 0;
  private float highlightAlpha;
  private boolean underlined;
  private boolean bold;
  private Typeface typeface;
  private OnClickListener clickListener;
  private OnLongClickListener longClickListener;

  /**
   * The three defaults set first are all overwritten by the copied values. Pattern, Typeface and
   * listener references are shared with source rather than cloned. A null source throws
   * NullPointerException on the first getter call.
   */
  public Link(Link source) {
    this.underlined = true;
    this.bold = false;
    this.highlightAlpha = 0.2F;
    this.text = source.getText();
    this.prependedText = source.getPrependedText();
    this.appendedText = source.getAppendedText();
    this.pattern = source.getPattern();
    this.clickListener = source.getClickListener();
    this.longClickListener = source.getLongClickListener();
    this.textColor = source.getTextColor();
    this.highlightAlpha = source.getHighlightAlpha();
    this.underlined = source.isUnderlined();
    this.bold = source.isBold();
    this.typeface = source.getTypeface();
  }

  /**
   * Text-based link: pattern is cleared, so only the literal string is set. Underline starts on,
   * bold off and alpha at 0.2.
   */
  public Link(String text) {
    this.underlined = true;
    this.bold = false;
    this.highlightAlpha = 0.2F;
    this.text = text;
    this.pattern = null;
  }

  /**
   * Pattern-based counterpart of the text constructor, with the same style defaults and text
   * cleared.
   */
  public Link(Pattern pattern) {
    this.underlined = true;
    this.bold = false;
    this.highlightAlpha = 0.2F;
    this.pattern = pattern;
    this.text = null;
  }

  /**
   * setText and setPattern each null the other field, so the later of the two calls decides the
   * match source.
   */
  public Link setText(String text) {
    this.text = text;
    this.pattern = null;
    return this;
  }

  public Link setPrependedText(String prependedText) {
    this.prependedText = prependedText;
    return this;
  }

  public Link setAppendedText(String appendedText) {
    this.appendedText = appendedText;
    return this;
  }

  public Link setPattern(Pattern pattern) {
    this.pattern = pattern;
    this.text = null;
    return this;
  }

  public Link setOnClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
    return this;
  }

  public Link setOnLongClickListener(OnLongClickListener longClickListener) {
    this.longClickListener = longClickListener;
    return this;
  }

  public Link setTextColor(int color) {
    this.textColor = color;
    return this;
  }

  public Link setUnderlined(boolean underlined) {
    this.underlined = underlined;
    return this;
  }

  public Link setBold(boolean bold) {
    this.bold = bold;
    return this;
  }

  /**
   * Stored as given; no range check is done here.
   */
  public Link setHighlightAlpha(float alpha) {
    this.highlightAlpha = alpha;
    return this;
  }

  public Link setTypeface(Typeface typeface) {
    this.typeface = typeface;
    return this;
  }

  public String getText() {
    return this.text;
  }

  public String getPrependedText() {
    return this.prependedText;
  }

  public String getAppendedText() {
    return this.appendedText;
  }

  public Pattern getPattern() {
    return this.pattern;
  }

  public int getTextColor() {
    return this.textColor;
  }

  public float getHighlightAlpha() {
    return this.highlightAlpha;
  }

  public boolean isUnderlined() {
    return this.underlined;
  }

  public boolean isBold() {
    return this.bold;
  }

  public Typeface getTypeface() {
    return this.typeface;
  }

  public OnClickListener getClickListener() {
    return this.clickListener;
  }

  public OnLongClickListener getLongClickListener() {
    return this.longClickListener;
  }

  public static abstract interface OnLongClickListener {
    public abstract void onLongClick(String text);
  }

  public static abstract interface OnClickListener {
    public abstract void onClick(String text);
  }
}
