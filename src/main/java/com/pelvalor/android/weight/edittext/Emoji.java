/*
 * Turns bracketed emoji names in text into inline images for Android text. Text is HTML-escaped
 * line by line and joined with <br>. decodeEmoji then rewrites each known "[name]" into an <img>
 * tag whose src is the bare name. Html.fromHtml hands each src to an inner image getter, which
 * resolves it to a drawable and sizes it either by a divisor or to a fixed square. Lookups read
 * the application's parallel _texts and _resourceId arrays; the int constructor separately builds
 * a map from bracketed name to raw resource id.
 */
package com.pelvalor.android.weight.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.pelvalor.android.weight.QuaviViaWeightApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Emoji data comes from the parallel _texts and _resourceId arrays of QuaviViaWeightApplication,
 * matched by index.
 */
public class Emoji {

    public int resourceId;
    public String text;
    /**
     * Static, so the int constructor's assignment changes the value for every instance.
     */
    public static int emoji_size = 20;


    private Emoji(int resourceId, String text) {
        this.resourceId = resourceId;
        this.text = text;
    }

    public Emoji(){

    }

    /**
     * Fills mEmojisName and mEmojisId, which the field initializers below create before this body
     * runs. Only non-empty texts count, and _i advances only for them, so the third non-empty text
     * maps to raw resource "mood02" and the eleventh to "mood10". getIdentifier yields 0 when no
     * such resource exists.
     */
    public Emoji(int _size){

        this.emoji_size = _size;
        int emoticonsId;
        String emoticonsName;
        int _i =0;
        for(int i=0; i<QuaviViaWeightApplication.getInstance()._texts.length;i++){
            if(!TextUtils.isEmpty(QuaviViaWeightApplication.getInstance()._texts[i])){
                // Keys keep the brackets, so "smile" is stored as "[smile]", unlike the bare names
                // that getEmojiByText matches.
                emoticonsName = "["+QuaviViaWeightApplication.getInstance()._texts[i]+"]";
                String imgName ="mood";
                if(_i>=10){
                    imgName=imgName+_i;
                }else{
                    imgName=imgName+"0"+_i;
                }
                emoticonsId = QuaviViaWeightApplication.getAppContext().getResources().getIdentifier(imgName,"raw",QuaviViaWeightApplication.getAppContext().getPackageName());
                mEmojisName.add(emoticonsName);
                mEmojisId.put(emoticonsName, emoticonsId);
                _i++;
            }
        }
    }
    public Map<String, Integer> mEmojisId = new HashMap<String, Integer>();
    public ArrayList<String> mEmojisName = new ArrayList<String>();

    /**
     * location indexes both arrays directly, and a value outside them throws
     * ArrayIndexOutOfBoundsException.
     */
    public Emoji getEmoji(int location){
        return new Emoji(QuaviViaWeightApplication.getInstance()._resourceId[location],QuaviViaWeightApplication.getInstance()._texts[location]);
    }

    /**
     * Performs a linear, exact match on the bare name without brackets and returns null when
     * nothing matches.
     */
    public Emoji getEmojiByText(String text) {
        for (int i = 0, length = QuaviViaWeightApplication.getInstance()._texts.length; i < length; i++) {
            if (QuaviViaWeightApplication.getInstance()._texts[i].equals(text)) {
                return new Emoji(QuaviViaWeightApplication.getInstance()._resourceId[i],QuaviViaWeightApplication.getInstance()._texts[i]);
            }
        }
        return null;
    }

    /**
     * Same search as getEmojiByText, but returns 0 instead of null when the name is absent.
     */
    public int getResourceIdByText(String text) {
        for (int i = 0, length = QuaviViaWeightApplication.getInstance()._texts.length; i < length; i++) {
            if (QuaviViaWeightApplication.getInstance()._texts[i].equals(text)) {
                return QuaviViaWeightApplication.getInstance()._resourceId[i];
            }
        }
        return 0;
    }

    public int size() {
        // Counts every array slot, including the empty texts that the int constructor skips.
        return QuaviViaWeightApplication.getInstance()._resourceId.length;
    }

    /**
     * rate divides the image's intrinsic size. Text preparation works like this: "a\nb" is escaped
     * and joined to "a<br>b<br>", then the trailing <br> is cut, giving "a<br>b" before emoji
     * decoding.
     */
    public Spanned getSpannedRate(String description, Context mContext, int rate){
        String spanDescription = "";
        if (!TextUtils.isEmpty(description)) {
            String[] paragraphs = description.split("\n");
            for (String paragraph : paragraphs) {
                spanDescription += TextUtils.htmlEncode(paragraph) + "<br>";
            }

            if (spanDescription.endsWith("<br>")) {
                spanDescription = spanDescription.substring(0, spanDescription.length() - "<br>".length());
            }
        }
        return Html.fromHtml(decodeEmoji(spanDescription), new ImageGetter(mContext,rate), null);
    }

    /**
     * Prepares text the same way as getSpannedRate, but uses the int as the side length in pixels
     * of every image.
     */
    public Spanned getSpanned(String description, Context mContext, int rate){
        String spanDescription = "";
        if (!TextUtils.isEmpty(description)) {
            String[] paragraphs = description.split("\n");
            for (String paragraph : paragraphs) {
                spanDescription += TextUtils.htmlEncode(paragraph) + "<br>";
            }

            if (spanDescription.endsWith("<br>")) {
                spanDescription = spanDescription.substring(0, spanDescription.length() - "<br>".length());
            }
        }
        return Html.fromHtml(decodeEmoji(spanDescription), new ImageGetterWithSideLength(mContext, rate), null);
    }

    /**
     * Scans the string once, with mark set while inside brackets. For "hi[smile]" with smile
     * known, "hi[" is copied, "smile" collects separately, and at ']' the trailing '[' is deleted
     * and <img src="smile"> is appended. An unknown or empty name is restored as "[name]". A
     * second '[' flushes the text gathered so far and starts a new name, and an unclosed name is
     * flushed at the end.
     */
    public String decodeEmoji(String str) {
        boolean mark = false;
        StringBuilder emojiStringBuiler = new StringBuilder();
        StringBuilder strBuilder = new StringBuilder();
        for (char ch : str.toCharArray()) {
            if (ch == '[') {
                mark = true;
                strBuilder.append(emojiStringBuiler);
                strBuilder.append(ch);
                emojiStringBuiler = new StringBuilder();
            } else if ((!mark) || (ch == ']')) {
                if ((ch == ']') && (mark)) {
                    String emojiString = emojiStringBuiler.toString();
                    Emoji emoji = null;
                    if (!TextUtils.isEmpty(emojiString))
                        emoji = getEmojiByText(emojiString);
                    if (emoji != null) {
                        String img = "<img src=" + "\"" + emojiStringBuiler
                                .toString() + "\">";
                        strBuilder.deleteCharAt(strBuilder.length() - 1);
                        strBuilder.append(img);
                    } else {
                        strBuilder.append(emojiString + "]");
                    }
                    emojiStringBuiler = new StringBuilder();
                    mark = false;
                } else {
                    strBuilder.append(ch);
                }
            } else
                emojiStringBuiler.append(ch);
        }

        if (mark) {
            strBuilder.append(emojiStringBuiler);
        }

        String s = strBuilder.toString();
        // Every "&mid" is rewritten to "&amp;mid" before Html.fromHtml parses the markup.
        Pattern p = Pattern.compile("&mid");
        s = p.matcher(s).replaceAll("&amp;mid");
        return s;
    }


    /**
     * Runs the same pipeline with ImageGetter at rate 3 but returns only plain text, so each image
     * becomes a placeholder character.
     */
    public String getEmoji(String description, Context mContext){
        String spanDescription="";
        if (!TextUtils.isEmpty(description)) {
            String[] paragraphs = description.split("\n");
            for (String paragraph : paragraphs) {
                spanDescription += TextUtils.htmlEncode(paragraph) + "<br>";
            }

            if (spanDescription.endsWith("<br>")) {
                spanDescription = spanDescription.substring(0, spanDescription.length() - "<br>".length());
            }
        }
        Spanned span = Html.fromHtml(decodeEmoji(spanDescription), new ImageGetter(mContext,3), null);
        return span.toString();
    }


    /**
     * Html.fromHtml calls this with each img src, which decodeEmoji set to the bare emoji name.
     */
    private class ImageGetter implements Html.ImageGetter {
        private Context _context;
        private int int_rate;
        public ImageGetter(Context context ,int rate){
            _context = context;
            int_rate = rate;
        }

        @Override
        public Drawable getDrawable(String source) {
            int id =0;
            // Emoji names are tried first, then Baccarat. If neither matches, id stays 0 and
            // loading that resource throws Resources.NotFoundException.
            if(getEmojiByText(source) != null)
                id = getEmojiByText(source).resourceId;
            else if(Baccarat.getBaccaratByText(source) != null){
                id = Baccarat.getBaccaratByText(source).resourceId;
            }
            Drawable d = _context.getResources().getDrawable(id);
            // Uses integer division, so a 60-pixel-wide drawable at rate 3 is drawn 20 pixels
            // wide. A rate of 0 throws ArithmeticException.
            d.setBounds(0, 0, d.getIntrinsicWidth() / int_rate, d.getIntrinsicHeight() / int_rate);
            return d;
        }

    }
    /**
     * Uses the same lookup as ImageGetter, but bounds every drawable to a square of the given
     * side, ignoring its intrinsic size.
     */
    private class ImageGetterWithSideLength implements Html.ImageGetter {
        private Context _context;
        private int int_side_length;
        public ImageGetterWithSideLength(Context context ,int sideLength){
            _context = context;
            int_side_length = sideLength;
        }

        @Override
        public Drawable getDrawable(String source) {
            int id =0;
            if(getEmojiByText(source) != null)
                id = getEmojiByText(source).resourceId;
            else if(Baccarat.getBaccaratByText(source) != null){
                id = Baccarat.getBaccaratByText(source).resourceId;
            }
            Drawable d = _context.getResources().getDrawable(id);
            d.setBounds(0, 0, int_side_length, int_side_length);
            return d;
        }

    }
}
