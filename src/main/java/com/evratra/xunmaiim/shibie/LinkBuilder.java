package com.evratra.xunmaiim.shibie;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Turns the parts of a TextView's current text that match the given links into clickable spans,
 * keeping the spans the text already has (such as emoji images).
 */
public class LinkBuilder {
  private final TextView textView;
  private final List<Link> links = new ArrayList<Link>();

  private LinkBuilder(TextView textView) {
    this.textView = textView;
  }

  public static LinkBuilder on(TextView textView) {
    return new LinkBuilder(textView);
  }

  public LinkBuilder addLinks(List<Link> links) {
    this.links.addAll(links);
    return this;
  }

  /**
   * Every match of each link is styled with the link's colour (Link.DEFAULT_COLOR when 0),
   * underline, bold and typeface, and a tap on it calls the link's click listener with the
   * matched text.
   */
  public void build() {
    SpannableString text = new SpannableString(textView.getText());
    String plain = text.toString();
    for (Link link : links) {
      if (link.getPattern() != null) {
        Matcher matcher = link.getPattern().matcher(plain);
        while (matcher.find()) {
          if (matcher.end() > matcher.start()) {
            applyLink(text, link, matcher.start(), matcher.end());
          }
        }
      } else if (link.getText() != null && link.getText().length() > 0) {
        int start = plain.indexOf(link.getText());
        while (start >= 0) {
          applyLink(text, link, start, start + link.getText().length());
          start = plain.indexOf(link.getText(), start + link.getText().length());
        }
      }
    }
    textView.setText(text);
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void applyLink(SpannableString text, final Link link, int start, int end) {
    final String clickedText = text.subSequence(start, end).toString();
    final int color = link.getTextColor() == 0 ? Link.DEFAULT_COLOR : link.getTextColor();
    textView.setHighlightColor(Color.argb(Math.round(link.getHighlightAlpha() * 255),
        Color.red(color), Color.green(color), Color.blue(color)));
    text.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        if (link.getClickListener() != null) {
          link.getClickListener().onClick(clickedText);
        }
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(link.isUnderlined());
        ds.setFakeBoldText(link.isBold());
        if (link.getTypeface() != null) {
          ds.setTypeface(link.getTypeface());
        }
      }
    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
}
