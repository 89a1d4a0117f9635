/*
 * Static helpers that turn bytes into text, format floats with DecimalFormat, style whole strings
 * with spans, join iterables and give defaults for null strings. The methods share no state, and
 * each works on its own arguments. getHtmlText is the only method tied to the nested types: it
 * swaps every URLSpan for a WebURLSpan, so a click opens the given activity with the link in an
 * "url" extra.
 */
package com.weltarix.recadascommunicator.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * String方面的公共方法类
 */
public class StringUtil {

    /**
     * byte转String
     *
     * @param s 入参：byte数组
     * @return  返回：String
     */
    public static String ByteToString(byte[] s) {
        // Each byte is cast straight to a char and the loop stops at the first 0x00, so {0x41,
        // 0x42, 0x00, 0x43} gives "AB". A null array throws at s.length.
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            if (s[i] == (byte) 0x00) break;
            r.append((char) s[i]);
        }
        return r.toString();
    }

    /**
     * byte转String
     *
     * @param s 入参：byte数组
     * @return  返回：String
     */
    public static String ByteToString1(byte[] s) {
        // Same byte-per-char conversion as ByteToString, stopping at the first 0x00.
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            if (s[i] == (byte) 0x00) break;
            r.append((char) s[i]);
        }
        return r.toString();
    }

    /**
     * float拼接成数组
     *
     * @param fArray float可变数组
     * @return 返回float数组
     */
    public static float[] assembleScoreArray(float... fArray) {
        // The varargs values are copied into a new array of the same length, so calling it with no
        // arguments returns an empty array.
        float[] pArray = new float[fArray.length];
        System.arraycopy(fArray, 0, pArray, 0, fArray.length);
        return pArray;
    }

    /**
     * 将float类型转成String类型
     *
     * @param f float数值
     * @return 返回String
     */
    public static String getFloatToString(float f) {
        // Pattern "0" rounds to a whole number with DecimalFormat's default half-even rounding, so
        // 2.5f gives "2" and 3.5f gives "4".
        DecimalFormat format = new DecimalFormat("0");
        return format.format(f);
    }

    /**
     * 将float类型转成String类型
     *
     * @param f float数值
     * @return 返回String
     */
    public static String getFloatToString1(float f) {
        // One decimal is always shown: 2f gives "2.0" and 1.25f gives "1.2" under half-even
        // rounding.
        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(f);
    }

    /**
     * 将float类型转成String类型
     *
     * @param f float数值
     * @return 返回String
     */
    public static String getFloatToString2(float f) {
        // Two decimals are always shown: 2f gives "2.00" and 3.14159f gives "3.14".
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(f);
    }

    /**
     * 将float类型转成String类型，并根据条件显示模式
     *
     * @param f float数值
     * @return 返回String
     */
    public static String getFloatToString3(float f) {
        //３位数千加一逗号显示
        DecimalFormat format;
        // The number of digits after the dot in Float.toString picks the pattern: 1234.5f
        // ("1234.5", one digit) gives "1,234.5", and 1234.56f gives "1,234.56".
        String str = String.valueOf(f);
        if (str.indexOf(".") > 0) {
            if (str.length() - str.indexOf(".") - 1 == 0) {
                format = new DecimalFormat("###,##0.");
            } else if (str.length() - str.indexOf(".") - 1 == 1) {
                format = new DecimalFormat("###,##0.0");
            } else {
                format = new DecimalFormat("###,##0.00");
            }
        } else {
            format = new DecimalFormat("###,##0");
        }
        // A trailing '0' overrides the pattern chosen above and drops the fraction: 1000.0f
        // ("1000.0") is shown as "1,000".
        if (String.valueOf(str.charAt(str.length() - 1)).equals("0")) {
            format = new DecimalFormat("###,###");
        }
        double a = 0;
        try {
            // The value is parsed back from the string rather than widened from the float, so 0.1f
            // is formatted as 0.1 and not as 0.10000000149.
            a = Double.parseDouble(str);
        } catch (Exception e) {

        }
        return format.format(a);
    }

    /**
     * 根据条件选择对应精度数值
     *
     * @param f float数值
     * @return 返回float数值
     */
    public static float getFloatToString4(float f) {
        String str = String.valueOf(f);
        // Adds 1 when the first digit after the dot is above zero but keeps the fraction, so 2.3f
        // becomes 3.3f and 2.0f stays 2.0f. For -2.3f the string "-2.3" also passes, giving -1.3f.
        if (str.indexOf(".") > 0 && (Integer.parseInt(String.valueOf(str.charAt(str.indexOf(".") + 1)))) > 0) {
            f += 1;
        }
        return f;
    }

    /**
     * 将字符串中的URLSpan用自定义Span替换掉,使其点击后在指定的Activity中打开.
     *
     * @param context 上下文
     * @param text    要转换的字符串
     * @param cls     要使用的Activity
     * @return 返回SpannableStringBuilder 字符串拼接
     */
    public static SpannableStringBuilder getHtmlText(Context context, CharSequence text,
                                                     Class<? extends AppCompatActivity> cls) {
        SpannableStringBuilder spStrBuilder;
        if (text instanceof Spannable) {
            // The URL spans and their positions are read from the original text before clearSpans
            // wipes the copy. Every other span, such as bold, is dropped as well. Positions stay
            // valid because the builder holds the same characters.
            final int end = text.length();
            final Spannable sp = (Spannable) text;
            final URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            spStrBuilder = new SpannableStringBuilder(text);
            spStrBuilder.clearSpans();
            for (URLSpan urlSpan : urls) {
                WebURLSpan myURLSpan = new WebURLSpan(context,
                        urlSpan.getURL(), cls);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a link out of the
                // new span.
                spStrBuilder.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
                        sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Text that is not Spannable, such as a plain String, is returned as an unchanged copy.
            spStrBuilder = new SpannableStringBuilder(text);
        }
        return spStrBuilder;
    }

    /**
     * 获取阵容字符串
     *
     * @param lineup Sring类型
     * @return 根据条件返回对应格式String
     */
    public static String getLineupStr(String lineup) {
        // String.valueOf turns null into "null", which has 4 characters and is returned as is.
        // Only exactly 3 characters are split up, so "442" becomes "4-4-2".
        String temp = String.valueOf(lineup);
        char[] chars = temp.toCharArray();
        if (chars.length == 3) {
            temp = new StringBuffer().append(chars[0]).append("-")
                    .append(chars[1]).append("-").append(chars[2]).toString();
        }
        return temp;
    }

    /**
     * 获取字符串
     *
     * @param text String类型
     * @return 返回String类型
     */
    public static String getString(String text) {
        if (text == null)
            return "";
        return text;
    }

    /**
     * 获取字符串
     *
     * @param text 需要替换的文字
     * @param str  替换成的文字
     * @return 返回String
     */
    public static String getString(String text, String str) {
        // Only null is replaced by the fallback; an empty string is returned unchanged.
        if (text == null)
            return str;
        return text;
    }

    /**
     * 获取对阵字样
     *
     * @param text    String类型
     * @return 返回String类型
     */
    public static String getStringVS(String text) {
        if (text == null)
            return "";

        // "2:1" becomes "2 - 1". "1:2:3" has three parts and is returned unchanged. "3:" is also
        // returned unchanged, because split drops the trailing empty part and leaves one element.
        String[] arTxt = text.split(":");
        if (arTxt.length == 2)
            return arTxt[0] + " - " + arTxt[1];

        return text;
    }

    /**
     * 拼接字符串
     *
     * @param texts texts里面的元素
     * @param sp    拼接的字符
     * @return 返回String类型的元素
     */
    public static <T extends Iterable<String>> String join(T texts, String sp) {
        // The separator goes only between elements, so an empty iterable gives "" and ["a","b"]
        // with "," gives "a,b". A null element is appended as "null".
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        for (String text : texts) {
            if (first) {
                first = false;
            } else {
                builder.append(sp);
            }
            builder.append(text);
        }
        return builder.toString();
    }

    /**
     * 拼接字符串
     *
     * @param objs objs里面的元素
     * @param sp   拼接的字符
     * @param <T>  继承于Iterable
     * @return 返回String类型的元素
     */
    public static <T extends Iterable> String joinStringAble(T objs, String sp) {
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        // Unlike join, each element goes through toString(), so any element type is allowed, but a
        // null element throws NullPointerException.
        for (Object obj : objs) {
            if (first) {
                first = false;
            } else {
                builder.append(sp);
            }
            builder.append(obj.toString());
        }
        return builder.toString();
    }

    /**
     * 判断数组是否为空
     *
     * @param array String数组
     * @return 返回boolean类型
     */
    public static boolean isEmptyArrays(String[] array) {
        // True for a null or zero-length array.
        return !(array != null && array.length > 0);
    }

    /**
     * 判断list是否为空
     *
     * @param list list
     * @return 返回boolean类型
     */
    public static boolean isEmptyList(List<?> list) {
        // True for a null or empty list; size() > 0 and !isEmpty() test the same thing.
        return !(list != null && list.size() > 0 && !list.isEmpty());
    }

    /**
     * 生成n个*
     *
     * @param n n个数值
     * @return 返回String类型
     */
    public static String makeSymbol(int n) {
        // makeSymbol(3) gives "***"; zero or a negative n gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < n; ++i) {
            builder.append("*");
        }
        return builder.toString();
    }

    /**
     * 设置文字颜色
     *
     * @param context 上下文
     * @param text    文本字段
     * @param color   颜色的id
     * @return 返回SpannableString
     */
    public static SpannableString setTextColor(Context context, String text, int color) {
        SpannableString span = new SpannableString(text);
        // color is a color resource id, resolved through the context's resources.
        // SPAN_INCLUSIVE_EXCLUSIVE colors text later inserted at the start but not text appended
        // at the end.
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 设置文字颜色和大小
     *
     * @param context 上下文
     * @param text    文字
     * @param size    大小
     * @param color   颜色的id
     * @return 返回SpannableString
     */
    public static SpannableString setTextColor2(Context context, String text, int size, int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // With dip set to false, size is taken in pixels.
        span.setSpan(new AbsoluteSizeSpan(size, false), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 设置文字大小
     *
     * @param text 文字
     * @param size 大小
     * @return 返回SpannableString
     */
    public static SpannableString setTextSize(String text, int size) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(size, false), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 设置文字格式
     *
     * @param text  文字
     * @param style 样式
     * @return 返回SpannableString
     */
    public static SpannableString setTextStyle(String text, int style) {
        SpannableString span = new SpannableString(text);
        // style is a Typeface style constant such as Typeface.BOLD, applied to the whole text.
        StyleSpan styleSpan = new StyleSpan(style);
        span.setSpan(styleSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * subBytes
     * @param src   入参byte
     * @param begin 开始计算的索引
     * @param count 要读取的字节数
     * @return 切割的字节数组
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // subBytes({1,2,3,4}, 1, 2) gives {2,3}. A negative count throws
        // NegativeArraySizeException, and begin + count past src.length makes arraycopy throw
        // IndexOutOfBoundsException.
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * byte转String
     * @param data 入参byte数组
     * @return 返回String
     */
    public static String utfToString(byte[] data) {
        String dataStr = null;
        try {
            // Every Java platform must support UTF-8, so the catch that returns null is not
            // expected to run. Malformed byte sequences are decoded to replacement characters.
            dataStr = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    /**
     * Forwards a click on the span to the wrapped listener. Because it is also a
     * View.OnClickListener, it can be set directly on a view.
     */
    public static class HcClickableSpan extends ClickableSpan implements View.OnClickListener {

        private View.OnClickListener mListener;

        /**
         * -1 means no custom color, so the link color set by super.updateDrawState stays. Opaque
         * white (0xFFFFFFFF) equals -1, so passing it also keeps the default.
         */
        private int mColor = -1;

        public HcClickableSpan(View.OnClickListener l) {
            mListener = l;
        }

        public HcClickableSpan(View.OnClickListener l, int color) {
            mListener = l;
            mColor = color;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Underlining is always forced on, whatever the base class set.
            ds.setUnderlineText(true);
            if (mColor != -1)
                ds.setColor(mColor);
        }
    }

    /**
     * 点击文字的点击事件
     */
    private static class WebURLSpan extends ClickableSpan {

        private String mUrl;

        private Context mContext;

        final Class<? extends AppCompatActivity> mWebActivity;

        /**
         * Holds the link's URL, the context used to start the activity, and the activity class to
         * open.
         */
        public WebURLSpan(Context context, String url, Class<? extends AppCompatActivity> webActivity) {
            mUrl = url;
            mContext = context;
            mWebActivity = webActivity;
        }

        @Override
        public void onClick(View widget) {
            // An explicit intent opens the chosen activity with the link under the "url" key. No
            // FLAG_ACTIVITY_NEW_TASK is added, so the context given to getHtmlText is expected to
            // be an Activity.
            final Intent intent = new Intent(mContext, mWebActivity);
            intent.putExtra("url", mUrl);
            mContext.startActivity(intent);
        }

    }

}
