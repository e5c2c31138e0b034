/*
 * Static helpers for Android screens: length feedback for text input, cached image-loader options
 * and a chart grid paint, simple animations, chart line styling, and a 28-day calendar list.
 * getChineseCount gives a weighted length in which each Chinese ideograph counts 2 and any other
 * char 1; getNameLength, EditSaveLengthTips and getEditViewLength all build on it. The image
 * options and the grid Paint live in static fields that are filled on the first request and reused
 * afterwards. setRisingAnim finishes by calling textViewSetText.
 */
package com.mitera.waterdrop.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.views.PagerSlidingTabStrip;
import com.mitera.waterdrop.views.chart.Tools;
import com.mitera.waterdrop.views.chart.model.LineSet;
import com.mitera.waterdrop.views.num.RiseNumTextView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * view 操作提示内容类
 *
 */
public class ViewUtils {
    /**
     * 图片加载配置
     **/
    public static DisplayImageOptions optionsBanner;
    /**
     * Each option field starts null and is filled by its matching set...Options method on first
     * call; the fields are public, so a value assigned from outside is what later calls return.
     */
    public static DisplayImageOptions optionsThumbnail;
    public static DisplayImageOptions optionsLargeImage;
    public static DisplayImageOptions optionsLargeImage2;
    /** 图表 点线色 */
    private static final int[] GRADIENT_COLORS = {
            Color.argb(180, 255, 255, 255),
            Color.argb(0, 255, 255, 255)
            };
    /**
     * Paired with GRADIENT_COLORS, which fades white from alpha 180 to fully transparent; both
     * two-entry arrays go to setGradientFill in setLineAttrs.
     */
    private static final float[] GRADIENT_POS = {
            0.0f, 6.0f
            };
    /**
     * Created once by setLineChartPaint and handed to every caller, so a change one caller makes
     * to it shows up for all.
     */
    private static Paint mLineGridPaint;

    /**
     * textview显示 设置
     *
     */
    public static void textViewSetText(TextView textView, String stringValue, String defitionValue, boolean ISFullDigtal) {
        //如果值为空，defition不空,显示defition,否则都设为""
        if (TextUtils.isEmpty(stringValue)) {
            // An empty or null value falls back to the trimmed default, or to an empty string when
            // the default is empty too.
            if (!TextUtils.isEmpty(defitionValue)) {
                textView.setText(defitionValue.trim());
            } else {
                textView.setText("");
            }
            // With no value, ISFullDigtal alone decides whether the view stays visible or is
            // removed from layout with GONE.
            if (ISFullDigtal) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        //值不为空，显示值
        else {
            // A non-empty value always makes the view visible, undoing a GONE left by an earlier
            // call.
            textView.setVisibility(View.VISIBLE);
            textView.setText(stringValue.trim());
        }
    }

    /**
     * editview 删除操作
     *
     */
    public static void clearText(EditText et) {
        if (et != null) {
            // Text made only of whitespace counts as empty here, so it is left in the field rather
            // than cleared.
            if (!TextUtils.isEmpty(et.getText().toString().trim())) {
                et.getText().clear();
            }
        }
    }

    /**
     * 中文字符数统计 (中文为两个字符计数,英文为1个字符计数)
     *
     */
    public static int getChineseCount(CharSequence str) {
        // One character in the range U+4E00 to U+9FA5; characters outside it, Chinese punctuation
        // included, count only once.
        String regEx = "[\\u4e00-\\u9fa5]";
        int count = 0;
        if (str != null) {
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                // The pattern has no capture groups, so groupCount() is 0 and this loop adds
                // exactly 1 per matched ideograph.
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 1;
                }
            }
            // Adding the full length makes each ideograph count 2 and every other char 1: "ab中"
            // gives 1 match plus length 3, which is 4. A null input returns 0.
            count += str.length();
        }
        return count;
    }

    /**
     * 昵称编辑 中文算两个字 长度计算
     * 中文长度:Math.abs((getChineseCount(s) - s.length())
     * edit_name_length 6
     */
    public static void getNameLength(Activity context, CharSequence s, TextView tv, TextView tv_save) {
        // strLength is in half-character units, so the 6-character limit is 12 units; nameLength
        // is the whole characters left, with the integer division dropping a half character.
        int strLength = getChineseCount(s);
        int nameLength = 6 - strLength / 2;

        if (s.length() > 0) {
            // Fewer than 4 units, such as one Chinese character or up to 3 Latin ones, is under
            // the 2-character minimum, so saving is disabled.
            if ((strLength / 2) <= 1) {
                tv.setText(Html.fromHtml("<font color=#797979>输入2-6个字</font>"));
                tv_save.setBackgroundResource(R.drawable.tv_dialog_com_bg_disabled);
                tv_save.setClickable(false);
            } else {
                // An odd count means half a character is already used, so one fewer remains:
                // "abc中" is 5 units, 5/2 is 2, nameLength is 4 and 3 is shown. At 13 units
                // nameLength is 0 and the limit message appears.
                if (strLength % 2 > 0) {
                    if (nameLength > 0) {
                        tv.setText(Html.fromHtml("<font color=#797979>还可以输入</font><font color=#58aeef>" + (nameLength - 1)
                                + "</font><font color=#797979>个字</font>"));
                        tv_save.setBackgroundResource(R.drawable.selector_save_dialog_com);
                        tv_save.setClickable(true);
                    } else {
                        tv.setText(Html.fromHtml("<font color=#797979>最多可输入</font><font color=#ff3b30>6</font><font color=#797979>个字</font>"));
                        tv_save.setBackgroundResource(R.drawable.tv_dialog_com_bg_disabled);
                        tv_save.setClickable(false);
                    }
                } else {
                    // Even counts show nameLength directly; exactly 12 units shows 0 and still
                    // allows saving, while 14 or more gives a negative value and disables it.
                    if (nameLength >= 0) {
                        tv.setText(Html.fromHtml("<font color=#797979>还可以输入</font><font color=#58aeef>" + nameLength 
                                + "</font><font color=#797979>个字</font>"));
                        tv_save.setBackgroundResource(R.drawable.selector_save_dialog_com);
                        tv_save.setClickable(true);
                    } else {
                        tv.setText(Html.fromHtml("<font color=#797979>最多可输入</font><font color=#ff3b30>6</font><font color=#797979>个字</font>"));
                        tv_save.setBackgroundResource(R.drawable.tv_dialog_com_bg_disabled);
                        tv_save.setClickable(false);
                    }
                }
            }
        } else {
            // Empty input gets the same prompt and disabled button as a name that is too short.
            tv.setText(Html.fromHtml("<font color=#797979>输入2-6个字</font>"));
            tv_save.setBackgroundResource(R.drawable.tv_dialog_com_bg_disabled);
            tv_save.setClickable(false);
        }
    }

    /**
     * 设置导航栏值
     * @param tabs      工具条
     * @param dm    屏幕显示参数
     */
    public static void setTabsValue(PagerSlidingTabStrip tabs, DisplayMetrics dm) {
        if (tabs != null && dm != null) {
            // Underline and indicator heights of 0 dp convert to 0 pixels at any density; the 15
            // sp text size is converted to pixels with the given metrics.
            tabs.setShouldExpand(true);
            tabs.setDividerColor(Color.TRANSPARENT);
            tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
            tabs.setUnderlineColor(Color.parseColor("#58aeef")); // 设置ViewPager底部颜色
            tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));//底部线值
            tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
            tabs.setIndicatorColor(Color.parseColor("#53cac3")); //游标颜色
            tabs.setTextColor(Color.parseColor("#A5AEC5"));
            tabs.setSelectedTextColor(Color.parseColor("#58aeef"));
            tabs.setTabBackground(0);
        }
    }

    /**
     * banner option
     *
     */
    public static DisplayImageOptions setBannerImageOptions() {
        // All three placeholder slots use the banner drawable. RGB_565 stores 16 bits per pixel
        // with no alpha, half the memory of ARGB_8888, and each image fades in over 500 ms.
        if (optionsBanner == null) {
            optionsBanner = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.iv_default_banner) // resource
                    .showImageForEmptyUri(R.drawable.iv_default_banner) // resource
                    .showImageOnFail(R.drawable.iv_default_banner) // resource
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
        }
        return optionsBanner;
    }

    /**
     * 缩略图 option
     *
     */
    public static DisplayImageOptions setThumbnailOptions() {
        // Same settings as the banner options, with a generic loading drawable for the loading,
        // empty-URI and failure cases.
        if (optionsThumbnail == null) {
            optionsThumbnail = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_bg).showImageForEmptyUri(R.drawable.loading_bg) // resource
                    .showImageOnFail(R.drawable.loading_bg) // resource
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
        }
        return optionsThumbnail;
    }

    /**
     * 大图 option
     *
     */
    public static DisplayImageOptions setLargeImageOptions() {
        if (optionsLargeImage == null) {
            // Unlike the banner and thumbnail options, no loading, empty-URI or failure images are
            // set here.
            optionsLargeImage = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
        }
        return optionsLargeImage;
    }

    /**
     * 大图 option (不缩放)
     *
     */
    public static DisplayImageOptions setLargeImageOptions2() {
        if (optionsLargeImage2 == null) {
            // Differs from setLargeImageOptions only in ImageScaleType.NONE, so the decoded bitmap
            // is not scaled to the target view's size.
            optionsLargeImage2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(500)).build();
        }
        return optionsLargeImage2;
    }

    /**
     * 左右移动、
     * 从fromX移到toX
     */
    public static void setTransAnim(FrameLayout fl, float fromX, float toX) {
        // Only X changes and Y stays 0. This is a view animation, so the layout's real position
        // and touch area stay put; fill-after only keeps it drawn at toX.
        TranslateAnimation ta = new TranslateAnimation(fromX, toX, 0f, 0f);
        ta.setDuration(350);// 设定动画时长
        ta.setFillAfter(true);// 设定动画停在末尾
        ta.setFillBefore(false);// 设定动画还原位置
        ta.setFillEnabled(true);
        ta.setInterpolator(new DecelerateInterpolator());
        fl.startAnimation(ta);

    }

    /**
     * 横向缩放动画
     */
    public static void setScaleAnim(FrameLayout fl, float toX) {
        AnimatorSet as = new AnimatorSet();
        // scaleX always starts from 1.0, so a view already scaled elsewhere jumps back to full
        // width before moving to toX.
        as.playTogether(ObjectAnimator.ofFloat(fl, "scaleX", 1.0f, toX));
        as.setInterpolator(new DecelerateInterpolator());
        as.setDuration(350).start();
    }

    /***
     * 数字上添加动画
     * @param tv 数字控件
     * @param num 数字
     */
    public static void setRisingAnim(final RiseNumTextView tv, final int num) {
        // The number counts up for 1000 ms; at the end the listener writes num as plain text
        // through textViewSetText, with the flag true so the view stays visible.
        tv.withNumber(num);
        tv.setDuration(1000);
        tv.start();
        tv.setOnEnd(new RiseNumTextView.EndListener() {
            @Override
            public void onEndFinish() {
                ViewUtils.textViewSetText(tv, String.valueOf(num), "", true);
            }
        });
    }
    /**
     * 长度控制 (中文算两个字符, 上限 length 个字)
     */
    public static boolean EditSaveLengthTips(EditText eidtText,String nullStr,String outBoundStr , int length) {
        String note = "";
        // The text is trimmed first, so input made only of spaces gets the nullStr tip.
        note = eidtText.getText().toString().trim();
        if (TextUtils.isEmpty(note)) {
            Tips.tipLong(nullStr);
            return false;
        }else if(getChineseCount(note)>length*2){
            Tips.tipLong(outBoundStr);
            return false;
        }else {
            return true;
        }

    }
    /**
     * eiteview输入信息长度
     *
     */
    public static void getEditViewLength(CharSequence s, int length,TextView textView) {
        // Shows used/limit, where used is the weighted count halved and rounded up.
        int strLength = getChineseCount(s);
        int nameLegth = length*2;

        if (s.length() > 0) {
            // An odd count such as "abc" (3 units) shows 2/length; in either branch the used
            // number turns red once the units exceed length*2.
            if (strLength % 2 > 0) {
                if (nameLegth >= strLength) {
                    textView.setText(Html.fromHtml("<font color=#797979>" + (strLength / 2 + 1) + "/" + length + "</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#ff3b30>" + (strLength / 2 + 1) + "</font><font color=#797979>/"
                            + length + "</font>"));
                }
            } else {
                if (nameLegth >= strLength) {
                    textView.setText(Html.fromHtml("<font color=#797979>" + strLength / 2 + "/" + length + "</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#ff3b30>" + (strLength / 2) + "</font><font color=#797979>/"
                            + length + "</font>"));
                }
            }

        } else {
            // Empty input shows 0/length.
            textView.setText(Html.fromHtml("<font color=#797979>" + "0/" + length + "</font>"));
        }
    }
    /** 获取 文字的 长度*/
    public static int getStringWidth(Activity activity, String str, TextView tv) {
        Rect bounds = new Rect(); // str is your String
        TextPaint paint = tv.getPaint();
        // getTextBounds gives the tight box around the drawn glyphs in the TextView's current size
        // and typeface, so outer spaces add nothing and the width can be smaller than
        // measureText's advance.
        paint.getTextBounds(str, 0, str.length(), bounds);
        int width = bounds.width();
        return width;
    }

    public static Paint setLineChartPaint() {
        if (mLineGridPaint == null) {
            mLineGridPaint = new Paint();
            // White at alpha 51 of 255, about 20% opacity; Tools converts the 0.5 dp stroke to
            // pixels.
            mLineGridPaint.setColor(Color.argb(51, 255, 255, 255));
            mLineGridPaint.setStyle(Paint.Style.STROKE);
            mLineGridPaint.setAntiAlias(true);
            mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(0.5f));
        }
        return mLineGridPaint;
    }

    /**
     * 设置 线的样式
     *
     */
    public static LineSet setLineAttrs(Activity activity, long time) {
        LineSet lineSet = new LineSet();
        lineSet.setDots(true);
        // The dot color cycles on time % 3, where 0 is orange, 1 green and anything else blue, so
        // time 7 gives green; a negative time not divisible by 3 leaves a negative remainder and
        // lands on blue.
        if (time % 3 == 0) {
            lineSet.setDotsColor(activity.getResources().getColor(R.color.line_dot_orange));
        } else if (time % 3 == 1) {
            lineSet.setDotsColor(activity.getResources().getColor(R.color.line_dot_green));
        } else {
            lineSet.setDotsColor(activity.getResources().getColor(R.color.line_dot_blue));
        }
        lineSet.setDotsRadius(Tools.fromDpToPx(2.5f));// 2.5f
        lineSet.setDotsStrokeThickness(Tools.fromDpToPx(1f)); // 1f
        /** 点描边颜色 */
        lineSet.setDotsStrokeColor(Color.WHITE);
        lineSet.setLineThickness(Tools.fromDpToPx(1f));// 1f
        lineSet.setLineColor(Color.WHITE);
        lineSet.setDashed(false);
        lineSet.setSmooth(false);
        lineSet.setFill(false);// false
        lineSet.setGradientFill(GRADIENT_COLORS, GRADIENT_POS);
        return lineSet;
    }

    /**
     * 获得日历List
     */
    public static List<Integer> getCalendar(Calendar cal) {
        // Returns day-of-month numbers, oldest first, that end on the Saturday of cal's week
        // (DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7); the entries carry no month, so
        // only their position shows which month each belongs to.
        List<Integer> dates = new ArrayList<Integer>();
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        int mWeek = cal.get(Calendar.DAY_OF_WEEK);
        int monthCount = StringUtil.getDaysForCurrMonth(cal);
        int last = StringUtil.getDaysForLastMonth(cal);

        dates.add(mDay);
        // 添加本周剩余时间
        for (int i = 1; i < 8 - mWeek && mDay + i <= monthCount; i++) {
            // These values stop at the month end. The rest of the week is filled from the next
            // month below.
            dates.add(mDay + i);
        }

        // 当前月信息不满一周 下一月填充
        if (monthCount - mDay < 7 - mWeek) {
            // Adds the days after month end that are needed to reach Saturday: on day 30 of 31, a
            // Tuesday (3), the list is 30, 31, then 1, 2, 3; the loop below then prepends 29 down
            // to 7.
            for (int i = 1; i <= mDay + 7 - mWeek - monthCount; i++) {
                dates.add(i);
            }
        }
        // 上一月添加
        for (int i = mDay - 1; i >= 1; i--) {
            // 28 天限制
            if (dates.size() < 28) {
                // Inserting at index 0 while counting down keeps the list in ascending order.
                dates.add(0, i);
            }
        }
        // 上一月不满28条 往前加
        int curDates = dates.size();
        // curDates is fixed before the loop so the count does not shrink as entries go in: day 3
        // on a Sunday gives 1 to 9, so 19 previous-month days, last down to last-18, are
        // prepended, and the list always ends with 28 entries.
        for (int i = 0; i < 28 - curDates; i++) {
            if (dates.size() < 28) {
                dates.add(0, last - i);
            }
        }

        return dates;
    }

}
