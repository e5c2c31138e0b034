/*
 * Binds one note record onto the views of a list-row holder. setNoteValue is the entry point: it
 * fills the title, post count and author line, hides every type section through resetAllViews, and
 * runs setAt. It then calls setText, setImage, setVote and setCheckIn for each flag bit set in the
 * note's type, and setDefault for type values from 0x10 up. The helpers keep no state of their
 * own: everything lives in the NoteViewHolder, whose views initViews must look up first, and later
 * helpers read visibility that earlier ones set. startVoting redraws the vote bars after an option
 * is picked, using counts that include that vote.
 */
package com.mitera.waterdrop.module.topic.holder;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.AtCompanyBean;
import com.mitera.waterdrop.module.topic.bean.AtIndustryBean;
import com.mitera.waterdrop.module.topic.bean.CardDateBean;
import com.mitera.waterdrop.module.topic.bean.CardDetailBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.module.topic.bean.VoteBean;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.views.chart.model.LineSet;
import com.mitera.waterdrop.views.chart.view.LineChartView;
import com.mitera.waterdrop.views.num.RiseNumTextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Has only static methods and no fields, so each call works purely on the holder and bean passed
 * in. Each setter sets both the shown and the hidden state of the views it touches, so the result
 * does not depend on what an earlier bind of the same holder left behind.
 */
public class NoteUtils {

    /**
     * 说说@
     */
    public static void setAt(Activity activity, NoteViewHolder holder, NoteBean noteBean) {
        // Shows the @-industry and @-company tags and sets the content box margins around them. It
        // runs after resetAllViews has hidden ll_content, so the content box becomes visible here
        // only when at least one tag bean exists; text notes get it from setText.
        ViewUtils.textViewSetText(holder.tv_note_content, noteBean.getContent(), "", false);

        AtIndustryBean atIndustryBean = noteBean.getAtIndustry();
        AtCompanyBean atCompanyBean = noteBean.getAtCompany();

        if (atIndustryBean == null && atCompanyBean == null) {
            holder.ll_item_note_at.setVisibility(View.GONE);
        } else {
            holder.ll_content.setVisibility(View.VISIBLE);
            holder.ll_item_note_at.setVisibility(View.VISIBLE);
            // Fresh params are built on every bind so a margin from an earlier note never carries
            // over. The top margin is 10 dp only when the note has no text, and 0 dp otherwise.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(TextUtils.isEmpty(noteBean.getContent())){
                layoutParams.topMargin = PxAndDipUtils.dip2px(activity, 10);
            } else {
                layoutParams.topMargin = PxAndDipUtils.dip2px(activity, 0);
            }

            holder.ll_item_note_at.setLayoutParams(layoutParams);
            holder.ll_item_note_at.setOrientation(LinearLayout.HORIZONTAL);
            holder.ll_item_note_at.setBackgroundResource(R.drawable.industry_tip_bg);
        }

        // The industry label carries the tag icon. A " • " separator is appended whenever a
        // company bean exists, so industry "Finance" followed by a company reads "Finance • " and
        // then the company label.
        if (atIndustryBean != null && !TextUtils.isEmpty(atIndustryBean.getName())) {
            holder.tv_at_industry.setVisibility(View.VISIBLE);
            holder.tv_at_industry.setCompoundDrawablesWithIntrinsicBounds(R.drawable.industry_icon_tip, 0, 0, 0);
            holder.tv_at_industry.setCompoundDrawablePadding(10);
            if(atCompanyBean != null){
                ViewUtils.textViewSetText(holder.tv_at_industry, atIndustryBean.getName()+" • ", "", false);
            } else {
                ViewUtils.textViewSetText(holder.tv_at_industry, atIndustryBean.getName(), "", false);
            }

        } else {
            holder.tv_at_industry.setVisibility(View.GONE);
        }

        // The industry label's right padding is 0 px when a company label follows it and 15 px
        // otherwise. The company label gets the tag icon only when no industry name is shown, so a
        // visible company label never puts a second icon in the row.
        if (atCompanyBean != null && !TextUtils.isEmpty(atCompanyBean.getName())) {
            holder.tv_at_industry.setPadding(10, 5, 0, 5);
            holder.tv_at_com.setVisibility(View.VISIBLE);
            if(atIndustryBean != null && !TextUtils.isEmpty(atIndustryBean.getName())){
                ViewUtils.textViewSetText(holder.tv_at_com, atCompanyBean.getName(), "", false);

                holder.tv_at_com.setCompoundDrawablesWithIntrinsicBounds(0 , 0, 0, 0);
                holder.tv_at_com.setCompoundDrawablePadding(0);
            } else {
                holder.tv_at_com.setCompoundDrawablesWithIntrinsicBounds(R.drawable.industry_icon_tip , 0, 0, 0);
                holder.tv_at_com.setCompoundDrawablePadding(10);
                ViewUtils.textViewSetText(holder.tv_at_com, atCompanyBean.getName(), "", false);
            }
        } else {
            holder.tv_at_industry.setPadding(10, 5, 15, 5);
            holder.tv_at_com.setVisibility(View.GONE);
        }

        // Vertical margins of the content box depend on whether the text is narrower than the
        // screen minus 20 dp, and on whether the tag row shows. Example: a 1080 px screen at
        // density 3 leaves 1020 px. Text measuring 800 px gets 30 dp above and below, or 35 dp
        // with tags; text measuring 1500 px gets 17 dp, or 25 dp.
        if (!TextUtils.isEmpty(noteBean.getContent())) {

            int widthOfContentTv = ViewUtils.getStringWidth(activity, noteBean.getContent(), holder.tv_note_content);
            int widthOfScreen = App.screen_width - PxAndDipUtils.dip2px(activity, 20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            lp.leftMargin = lp.rightMargin = PxAndDipUtils.dip2px(activity, 10);
            if (widthOfContentTv < widthOfScreen) {
                if (holder.ll_item_note_at.getVisibility() == View.GONE) {
                    lp.topMargin = lp.bottomMargin = PxAndDipUtils.dip2px(activity, 30);
                } else {
                    lp.topMargin = lp.bottomMargin = PxAndDipUtils.dip2px(activity, 35);
                }
            } else {
                if (holder.ll_item_note_at.getVisibility() == View.GONE) {
                    lp.topMargin = lp.bottomMargin = PxAndDipUtils.dip2px(activity, 17);
                } else {
                    lp.topMargin = lp.bottomMargin = PxAndDipUtils.dip2px(activity, 25);
                }
            }

            // These params replace ll_content's; setImage may overwrite them again for notes that
            // also carry a picture.
            holder.ll_content.setLayoutParams(lp);
        }
    }

    /**
     * Text notes: shows the content box, the divider and the text, plus the favour count with an
     * icon chosen by isFavour. Must run before setImage, which reads ll_content's visibility to
     * decide its margins.
     */
    public static void setText(NoteViewHolder holder, NoteBean noteBean) {
        holder.ll_content.setVisibility(View.VISIBLE);
        holder.rl_divider.setVisibility(View.VISIBLE);

        // 文字类型
        ViewUtils.textViewSetText(holder.tv_note_content, noteBean.getContent(), "", false);
        if (noteBean.isFavour()) {
            holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
        } else {
            holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
        }
        ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(noteBean.getFavourCount()), "", true);
    }

    /**
     * Image notes: finds the image affix, sizes the picture frame to the full screen width and
     * loads the thumbnail. The position argument goes unchanged into the NoteListener attached to
     * the picture.
     */
    public static void setImage(Activity activity, NoteViewHolder holder, NoteBean noteBean, int position, INoteListener iNoteListener) {
        // 图片类型
        List<AffixBean> lstAffixBean = noteBean.getAffixList();

        AffixBean affixBean = null;
        // The scan stops at the first affix whose type is 2. An absent or empty list leaves
        // affixBean null, which hides the picture frame.
        if (lstAffixBean != null && lstAffixBean.size() > 0) {
            for (int i = 0; i < lstAffixBean.size(); i++) {
                affixBean = lstAffixBean.get(i);
                if (affixBean != null && affixBean.getAffixType() == 2) {
                    break;
                }
            }
        }

        if (affixBean == null) {
            holder.fl_note_pic.setVisibility(View.GONE);
        } else {

            // When text shows above the picture, the content box is re-margined from the
            // visibility of its first two children: 22 dp below when both are visible, 16 dp when
            // only the first is, and 19 dp when the first is hidden. The top margin is always 4
            // dp. Without text the divider is hidden instead.
            if(holder.ll_content.getVisibility() == View.VISIBLE){
                holder.rl_divider.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_params.leftMargin = ll_params.rightMargin = PxAndDipUtils.dip2px(activity, 10);
                if(holder.ll_content.getChildAt(0).getVisibility() == View.VISIBLE){
                    if(holder.ll_content.getChildAt(1).getVisibility() == View.VISIBLE){
                        ll_params.bottomMargin = PxAndDipUtils.dip2px(activity, 22);
                    } else {
                        ll_params.bottomMargin = PxAndDipUtils.dip2px(activity, 16);
                    }

                } else {
                    if(holder.ll_content.getChildAt(1).getVisibility() == View.VISIBLE){
                        ll_params.bottomMargin = PxAndDipUtils.dip2px(activity, 19);
                    } else {
                        ll_params.bottomMargin = PxAndDipUtils.dip2px(activity, 19);
                    }
                }
                ll_params.topMargin = PxAndDipUtils.dip2px(activity, 4);
                holder.ll_content.setLayoutParams(ll_params);
            } else {
                holder.rl_divider.setVisibility(View.GONE);
            }

            holder.fl_note_pic.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams llLayoutParams;
            FrameLayout.LayoutParams layoutParams;
            // Height keeps the thumbnail's aspect ratio at full screen width; an 800×600 thumbnail
            // on a 1080 px screen gives (600 / 800) × 1080 = 810 px. The float cast matters, since
            // integer division here would give 0.
            if (!TextUtils.isEmpty(affixBean.getTinyUrl())) {
                int imageHeight = (int) (((float) affixBean.getTinyHeight() / affixBean.getTinyWidth()) * App.screen_width);
                llLayoutParams = new LinearLayout.LayoutParams(App.screen_width, imageHeight);
                layoutParams = new FrameLayout.LayoutParams(App.screen_width, imageHeight);
                // Cancels whatever load is still tied to this ImageView before starting the new
                // one, so an image requested for an earlier note cannot land here afterwards.
                App.IMAGELOADER.cancelDisplayTask(holder.iv_pic);
                App.IMAGELOADER.displayImage(affixBean.getTinyUrl(), holder.iv_pic, ViewUtils.setThumbnailOptions());
            } else {
                // Without a thumbnail URL the frame becomes a screen-wide square showing the
                // loading placeholder.
                llLayoutParams = new LinearLayout.LayoutParams(App.screen_width, App.screen_width);
                layoutParams = new FrameLayout.LayoutParams(App.screen_width, App.screen_width);
                holder.iv_pic.setImageResource(R.drawable.loading_bg);
            }
            holder.fl_note_pic.setLayoutParams(llLayoutParams);
            holder.iv_pic.setLayoutParams(layoutParams);
            // FIT_XY stretches the image to the computed box, which already has the thumbnail's
            // proportions.
            holder.iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);

            if (noteBean.isFavour()) {
                holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
            } else {
                holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
            }

            ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(noteBean.getFavourCount()), "", true);

            // A new listener is built on every bind so a click on the picture refers to this note
            // and affix.
            NoteListener noteListener = new NoteListener(activity, holder, noteBean, affixBean, position, iNoteListener);
            holder.iv_pic.setOnClickListener(noteListener);
        }

    }

    /**
     * Vote notes: finds the vote affix, shows up to four option rows, and either leaves them
     * clickable for voting or draws result bars. The favour slot is reused for the affix's total
     * vote count with a vote icon.
     */
    public static void setVote(Activity activity, NoteViewHolder holder, NoteBean noteBean, int position, INoteListener iNoteListener) {
        holder.rl_divider.setVisibility(View.GONE);
        // 投票类型
        List<AffixBean> lstAffixBean = noteBean.getAffixList();

        AffixBean affixBean = null;
        // The scan stops at the first affix of type 4. A null or empty list keeps affixBean null,
        // which hides the vote block and brings the divider back.
        if (lstAffixBean != null && lstAffixBean.size() > 0) {
            for (int i = 0; i < lstAffixBean.size(); i++) {
                affixBean = lstAffixBean.get(i);
                if (affixBean != null && affixBean.getAffixType() == 4) {
                    break;
                }
            }
        }

        if (affixBean == null) {
            holder.rl_divider.setVisibility(View.VISIBLE);
            holder.ll_vote.setVisibility(View.GONE);
        } else {
            holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vote_count_icon, 0);
            ViewUtils.textViewSetText(holder.tv_vote_or_favor_count,  String.valueOf(affixBean.getCount()), "",true);

            List<VoteBean> lstVoteBean = affixBean.getVoteOptionList();

            if (lstVoteBean != null) {

                // Only four options fit the holder's four rows. subList returns a view of the
                // first four entries, not a copy.
                if (lstVoteBean.size() > 4) {
                    lstVoteBean = lstVoteBean.subList(0, 4);
                }

                // voteSize is taken after trimming, so the loops below never index past row 3 of
                // the holder arrays.
                int voteSize = lstVoteBean.size();

                // Each case sets all four rows, so rows left visible by a note with more options
                // are hidden again. An empty list hides the whole block.
                switch (voteSize) {
                    case 0:
                        holder.ll_vote.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.ll_vote.setVisibility(View.VISIBLE);
                        holder.fl_votes[0].setVisibility(View.VISIBLE);
                        holder.fl_votes[1].setVisibility(View.GONE);
                        holder.fl_votes[2].setVisibility(View.GONE);
                        holder.fl_votes[3].setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.ll_vote.setVisibility(View.VISIBLE);
                        holder.fl_votes[0].setVisibility(View.VISIBLE);
                        holder.fl_votes[1].setVisibility(View.VISIBLE);
                        holder.fl_votes[2].setVisibility(View.GONE);
                        holder.fl_votes[3].setVisibility(View.GONE);
                        break;

                    case 3:
                        holder.ll_vote.setVisibility(View.VISIBLE);
                        holder.fl_votes[0].setVisibility(View.VISIBLE);
                        holder.fl_votes[1].setVisibility(View.VISIBLE);
                        holder.fl_votes[2].setVisibility(View.VISIBLE);
                        holder.fl_votes[3].setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.ll_vote.setVisibility(View.VISIBLE);
                        holder.fl_votes[0].setVisibility(View.VISIBLE);
                        holder.fl_votes[1].setVisibility(View.VISIBLE);
                        holder.fl_votes[2].setVisibility(View.VISIBLE);
                        holder.fl_votes[3].setVisibility(View.VISIBLE);
                        break;
                }

                // An option id of 0 selects the not-voted layout: bars hidden at zero width,
                // percentages hidden, and option text in the has_not_vote colour.
                if (affixBean.getVoteOptionId() == 0) {
                    // 未投票
                    for (int i = 0; i < voteSize; i++) {
                        VoteBean voteBean = lstVoteBean.get(i);
                        holder.fl_vote_bgs[i].setVisibility(View.INVISIBLE);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

                        holder.fl_vote_bgs[i].setLayoutParams(params);

                        holder.tv_vote_contents[i].setTextColor(activity.getResources().getColor(R.color.has_not_vote));
                        holder.tv_vote_contents[i].setText(voteBean.getVoteContent());
                        holder.ll_percents[i].setVisibility(View.GONE);
                    }

                    // One listener serves all four rows, hidden ones included. setOnClickListener
                    // also makes each row clickable again after a bind that disabled it.
                    NoteListener noteListener = new NoteListener(activity, holder, noteBean, affixBean, position, iNoteListener);
                    for (int i = 0; i < holder.fl_votes.length; i++) {
                        holder.fl_votes[i].setOnClickListener(noteListener);
                    }

                } else {
                    // 已投票
                    for (int i = 0; i < voteSize; i++) {
                        VoteBean voteBean = lstVoteBean.get(i);

                        ViewUtils.textViewSetText(holder.tv_vote_contents[i], voteBean.getVoteContent(), "", true);
                        // Each bar's width is its share of the total at full screen width.
                        // Example: 3 of 8 votes gives 0.375, a 405 px bar on a 1080 px screen, and
                        // the label 37 because the int cast truncates.
                        float x = (float) voteBean.getVoteCount() / affixBean.getCount();
                        holder.fl_vote_bgs[i].setVisibility(View.VISIBLE);
                        // Removes any view animation still attached to the bar before its static
                        // width is set.
                        holder.fl_vote_bgs[i].clearAnimation();

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (x * App.screen_width),
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        params.leftMargin = 0;
                        holder.fl_vote_bgs[i].setLayoutParams(params);
                        holder.ll_percents[i].setVisibility(View.VISIBLE);

                        holder.tv_vote_contents[i].setTextColor(activity.getResources().getColor(R.color.has_vote));
                        holder.tv_percents[i].setTextColor(activity.getResources().getColor(R.color.has_vote));

                        // The check icon marks the option whose id equals the affix's chosen
                        // option id.
                        if (voteBean.getOptionId() == affixBean.getVoteOptionId()) {
                            holder.tv_percents[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.has_vote_icon, 0, 0, 0);
                        } else {
                            holder.tv_percents[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }

                        ViewUtils.textViewSetText(holder.tv_percents[i], String.valueOf((int)(x * 100)), "", true);
                    }

                    // Once a vote exists, all four rows stop reacting to taps.
                    for (int i = 0; i < holder.fl_votes.length; i++) {
                        holder.fl_votes[i].setClickable(false);
                    }
                }

            } else {
                holder.ll_vote.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Check-in notes: fills the card with a title, a count summary, a line chart of check-in times
     * and a month calendar, then colours it from the post id. The content box is hidden for this
     * type.
     */
    public static void setCheckIn(Activity activity, NoteViewHolder holder, NoteBean noteBean) {
        holder.ll_content.setVisibility(View.GONE);
        holder.ll_checkin.setVisibility(View.VISIBLE);
        holder.rl_divider.setVisibility(View.VISIBLE);

        // Chooses calendar or chart, plus the matching switch icon, from the chart's current
        // visibility. When a check-in affix exists, the block near the end hides the calendar and
        // shows the chart, and the colour branch replaces the icon.
        if (holder.line_chart.getVisibility() == View.VISIBLE) {
            holder.ll_calendar.setVisibility(View.GONE);
            holder.iv_switch.setImageResource(R.drawable.iv_checkin_green);
        } else {
            holder.ll_calendar.setVisibility(View.VISIBLE);
            holder.iv_switch.setImageResource(R.drawable.iv_calendar_green);
        }

        if (noteBean.isFavour()) {
            holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
        } else {
            holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
        }

        ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(noteBean.getFavourCount()), "",true);

        // 签到类型
        long mNotePostId = noteBean.getPostId();

        List<AffixBean> lstAffixBean = noteBean.getAffixList();

        AffixBean affixBean = null;
        if (lstAffixBean != null && lstAffixBean.size() > 0) {
            for (int i = 0; i < lstAffixBean.size(); i++) {
                affixBean = lstAffixBean.get(i);
                if (affixBean != null && affixBean.getAffixType() == 8) {
                    break;
                }
            }
        }

        // Without a check-in affix the whole card is hidden, while the favour count set above
        // stays.
        if (affixBean == null) {
            holder.ll_checkin.setVisibility(View.GONE);
        } else {
            String count = "";
            // Display caps: 1000 or more check-ins show as "999+", and 100 or more days show as
            // "99".
            if (affixBean.getCardCount() >= 1000) {
                count = String.valueOf("999+");
            } else {
                count = String.valueOf(affixBean.getCardCount());
            }

            String totalDays = "";
            if (affixBean.getCardDays() >= 100) {
                totalDays = String.valueOf("99");
            } else {
                totalDays = String.valueOf(affixBean.getCardDays());
            }

            ViewUtils.textViewSetText(holder.tv_checkin_title, affixBean.getCardName(), "",false);
            // Html.fromHtml renders the small and big tags as different text sizes, with the
            // &nbsp; runs as fixed spacing. The line reads "打卡 N 次" followed by "累计 D 天".
            holder.tv_checkin_desc.setText(Html.fromHtml("<small>打卡&nbsp;&nbsp;</small><big>" + count + "</big><small>次&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</small>"
                    + "<small>累计&nbsp;&nbsp;</small><big>" + totalDays + "</big><small>天</small>"));

            // 统计图
            holder.line_chart.reset();
            // Together with reset, clears data and tooltips from an earlier bind before this
            // note's chart is drawn.
            holder.line_chart.dismissAllTooltips();
            holder.line_chart.setYAxis(false);
            holder.line_chart.setXAxis(false);
            holder.line_chart.setLabelColor(Color.argb(178, 255, 255, 255));

            List<CardDetailBean> lstCardDetailBean = affixBean.getCardDetailList();

            if (lstCardDetailBean != null && !lstCardDetailBean.isEmpty()) {
                // Sorting uses CardDetailBean's own ordering and reorders the bean's list in
                // place.
                Collections.sort(lstCardDetailBean);

                int size = lstCardDetailBean.size();
                int length = size;

                // Below seven records the chart gets one extra leading point, and x labels run "0"
                // to n. From seven records on, labels count back from the total check-in count.
                // Example: 5 records give labels 0 to 5, where points 0 and 1 both come from the
                // first record. 7 records with a card count of 40 give labels 34 to 40.
                if (size < 7) {
                    length = size + 1;
                } else {
                    length = size;
                }
                String[] xLabel = new String[length];
                long[] yLabel = new long[length];

                for (int i = 0; i < length; i++) {
                    if (lstCardDetailBean.size() < 7) {
                        if (i == 0) {
                            CardDetailBean detailBean = lstCardDetailBean.get(0);
                            xLabel[0] = "0";
                            // Each y value is the record time modulo 86,400,000, one day in
                            // milliseconds, so points from different days are compared by time
                            // within the day.
                            yLabel[0] = detailBean.getCreateTimeLong() % (24 * 3600 * 1000);
                        } else {
                            CardDetailBean detailBean = lstCardDetailBean.get(i - 1);
                            xLabel[i] = String.valueOf(i);
                            yLabel[i] = detailBean.getCreateTimeLong() % (24 * 3600 * 1000);
                        }
                    } else {
                        CardDetailBean detailBean = lstCardDetailBean.get(i);
                        xLabel[i] = String.valueOf(affixBean.getCardCount() - (length - 1 - i));
                        yLabel[i] = detailBean.getCreateTimeLong() % (24 * 3600 * 1000);
                    }
                }

                // maxY takes the smallest y value and minY the largest. Both are then rounded by
                // StringUtil.getCeilTime with opposite flags, and the axis runs from maxY to minY.
                long maxY = StringUtil.getMin(yLabel);
                long minY = StringUtil.getMax(yLabel);
                maxY = StringUtil.getCeilTime(maxY, false);
                minY = StringUtil.getCeilTime(minY, true);

                if (lstCardDetailBean.size() < 7) {
                    // For short series the leading padding point is replaced by maxY + 238, using
                    // the already rounded maxY.
                    yLabel[0] = maxY + 238;
                }

                holder.line_chart.setVerticalGrid(ViewUtils.setLineChartPaint(), xLabel.length);

                // The step is half the range in long arithmetic, so the halving truncates before
                // Math.ceil sees it; a range of 7,200,001 gives a step of 3,600,000.
                holder.line_chart.setAxisBorderValues(maxY, minY, (long) Math.ceil(((minY - maxY) / 2)));
                LineSet lineSet = ViewUtils.setLineAttrs(activity, mNotePostId);

                lineSet.addPoints(xLabel, yLabel);
                if (lineSet != null) {
                    holder.line_chart.addData(lineSet);
                }

                // A tooltip with the last point's time is placed at x = 70 + 39.4 × (n − 1) dp,
                // which is 306.4 dp for seven points. Its y starts at 138 dp when the value equals
                // maxY and falls by 150 dp across the range. A negative y, such as −12 dp when the
                // value equals minY, is clamped to −3 dp.
                TextView tipLayout = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_tooltip, null);
                tipLayout.setText(StringUtil.formatTimeY(yLabel[yLabel.length - 1], false));

                float x = (float) 70 + 39.4F * (yLabel.length - 1);
                float y = (float) 138 - ((float) 150 / (minY - maxY)) * (yLabel[yLabel.length - 1] - maxY);
                if (y < 0) {
                    y = -3;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(PxAndDipUtils.dip2px(activity, 50), PxAndDipUtils.dip2px(activity, 30));
                layoutParams.leftMargin = PxAndDipUtils.dip2px(activity, x);
                layoutParams.topMargin = PxAndDipUtils.dip2px(activity, y);
                tipLayout.setLayoutParams(layoutParams);
                holder.line_chart.showTooltip(tipLayout);

                holder.line_chart.show();
            }

            // 日历图
            Calendar calendar = Calendar.getInstance();
            // The device's current day of month picks which calendar cell gets the today marker.
            // ViewUtils.getCalendar supplies the day numbers for the grid cells.
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            List<Integer> lstCalendar = ViewUtils.getCalendar(calendar);

            // Only even-indexed children of the grid are read, as rows of day cells; odd ones are
            // skipped. Each cell is a FrameLayout whose children 0, 1 and 2 are the background
            // image, day text and marker, copied into holder.iv_bgs, tvs and iv_tips in reading
            // order. Those arrays need room for every cell, and lstCalendar must not have more
            // entries than there are cells.
            int k = 0;
            int size = holder.ll_calendar_grid.getChildCount();
            for (int i = 0; i < size; i++) {
                if (i % 2 == 0) {
                    LinearLayout linearLayout = (LinearLayout) holder.ll_calendar_grid.getChildAt(i);
                    int childCount = linearLayout.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        FrameLayout frameLayout = (FrameLayout) linearLayout.getChildAt(j);
                        ImageView iv_bg = (ImageView) frameLayout.getChildAt(0);
                        TextView tv = (TextView) frameLayout.getChildAt(1);
                        ImageView iv_tip = (ImageView) frameLayout.getChildAt(2);
                        holder.tvs[k] = tv;
                        holder.iv_bgs[k] = iv_bg;
                        holder.iv_tips[k] = iv_tip;
                        k++;
                    }
                }
            }


            List<CardDateBean> lstCardDateBean = affixBean.getCardDateList();
            // Every cell first gets the plain look: day text, today marker only on the current
            // day, and no filled background. The check-in dates below may then fill it.
            for (int i = 0; i < lstCalendar.size(); i++) {
                holder.tvs[i].setText(String.valueOf(lstCalendar.get(i)));
                if (lstCalendar.get(i) == currentDay) {
                    holder.iv_tips[i].setVisibility(View.VISIBLE);
                    holder.tvs[i].setTextColor(Color.WHITE);
                } else {
                    holder.iv_tips[i].setVisibility(View.INVISIBLE);
                    holder.tvs[i].setTextColor(Color.argb(180, 255, 255, 255));
                }
                holder.iv_bgs[i].setVisibility(View.INVISIBLE);

                if (lstCardDateBean != null) {
                    for (CardDateBean dateBean : lstCardDateBean) {
                        String date = dateBean.getCreateTimeStr();
                        // Only 8-character date strings are matched, by their last two characters
                        // read as a number; a string ending in "05" fills the cell showing 5.
                        // Strings of other lengths are ignored.
                        if (date.length() == 8) {
                            if (Integer.valueOf(date.substring(6, date.length())) == lstCalendar.get(i)) {
                                holder.iv_bgs[i].setVisibility(View.VISIBLE);
                                holder.tvs[i].setTextColor(Color.WHITE);
                            }
                        }
                    }
                }
            }

            // With a check-in affix present, the chart is always the visible view when this method
            // returns.
            if (holder.ll_calendar.getVisibility() == View.VISIBLE) {
                holder.ll_calendar.setVisibility(View.GONE);
                holder.line_chart.setVisibility(View.VISIBLE);
            }

            // Card colours follow the post id modulo 3: 0 gives orange, 1 green, anything else
            // blue. Post id 7 leaves 1 and a green card. A negative id leaves a negative remainder
            // and falls to blue.
            if (mNotePostId % 3 == 0) {
                holder.ll_checkin.setBackgroundResource(R.drawable.checkin_bg_orange);
                holder.checkin_divider.setBackgroundColor(activity.getResources().getColor(R.color.divider_checkin_orange));
                holder.iv_switch.setImageResource(R.drawable.iv_calendar_orange);
            } else if (mNotePostId % 3 == 1) {
                holder.ll_checkin.setBackgroundResource(R.drawable.checkin_bg_green);
                holder.checkin_divider.setBackgroundColor(activity.getResources().getColor(R.color.divider_checkin_green));
                holder.iv_switch.setImageResource(R.drawable.iv_calendar_green);
            } else {
                holder.ll_checkin.setBackgroundResource(R.drawable.checkin_bg_blue);
                holder.checkin_divider.setBackgroundColor(activity.getResources().getColor(R.color.divider_checkin_blue));
                holder.iv_switch.setImageResource(R.drawable.iv_calendar_blue);
            }
        }
    }

    /**
     * Fallback for type values of 0x10 and above: shows a fixed message saying the app version
     * does not support this and asking for an upgrade. It also hides the tag row and still sets
     * the favour count and icon.
     */
    public static void setDefault(NoteViewHolder holder, NoteBean noteBean) {

        holder.ll_content.setVisibility(View.VISIBLE);
        holder.rl_divider.setVisibility(View.VISIBLE);
        holder.ll_item_note_at.setVisibility(View.GONE);

        ViewUtils.textViewSetText(holder.tv_note_content, "您的版本不支持此功能，请升级", "", false);

        if (noteBean.isFavour()) {
            holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
        } else {
            holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
        }

        ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(noteBean.getFavourCount()), "",true);
    }

    /**
     * 初始化控件
     */
    public static void initViews(NoteViewHolder holder, View itemView) {
        // Looks up every view the setters use and must run before any of them. The fl_vote_bgs,
        // fl_votes, ll_percents, tv_percents and tv_vote_contents arrays must already hold four
        // slots each, one per vote row. The calendar cell arrays are filled later by setCheckIn
        // instead.
        holder.rl_topic_top = (RelativeLayout) itemView.findViewById(R.id.rl_topic_top);
        holder.tv_note_title = (TextView) itemView.findViewById(R.id.tv_note_title);
        holder.ll_content = (LinearLayout) itemView.findViewById(R.id.ll_content);
        holder.tv_note_content = (TextView) itemView.findViewById(R.id.tv_note_content);
        holder.tv_note_count = (TextView) itemView.findViewById(R.id.tv_note_count);

        holder.tv_at_industry = (TextView) itemView.findViewById(R.id.tv_at_industry);
        holder.ll_item_note_at = (LinearLayout) itemView.findViewById(R.id.ll_item_note_at);
        holder.tv_at_com = (TextView) itemView.findViewById(R.id.tv_at_com);

        // 投票
        holder.ll_vote = (LinearLayout) itemView.findViewById(R.id.ll_vote);
        holder.fl_vote_bgs[0] = (FrameLayout) itemView.findViewById(R.id.fl_vote_bg_1);
        holder.fl_vote_bgs[1] = (FrameLayout) itemView.findViewById(R.id.fl_vote_bg_2);
        holder.fl_vote_bgs[2] = (FrameLayout) itemView.findViewById(R.id.fl_vote_bg_3);
        holder.fl_vote_bgs[3] = (FrameLayout) itemView.findViewById(R.id.fl_vote_bg_4);
        holder.fl_votes[0] = (FrameLayout) itemView.findViewById(R.id.fl_vote_1);
        holder.fl_votes[1] = (FrameLayout) itemView.findViewById(R.id.fl_vote_2);
        holder.fl_votes[2] = (FrameLayout) itemView.findViewById(R.id.fl_vote_3);
        holder.fl_votes[3] = (FrameLayout) itemView.findViewById(R.id.fl_vote_4);
        holder.ll_percents[0] = (LinearLayout) itemView.findViewById(R.id.ll_percent_1);
        holder.ll_percents[1] = (LinearLayout) itemView.findViewById(R.id.ll_percent_2);
        holder.ll_percents[2] = (LinearLayout) itemView.findViewById(R.id.ll_percent_3);
        holder.ll_percents[3] = (LinearLayout) itemView.findViewById(R.id.ll_percent_4);
        holder.tv_percents[0] = (RiseNumTextView) itemView.findViewById(R.id.tv_percent_1);
        holder.tv_percents[1] = (RiseNumTextView) itemView.findViewById(R.id.tv_percent_2);
        holder.tv_percents[2] = (RiseNumTextView) itemView.findViewById(R.id.tv_percent_3);
        holder.tv_percents[3] = (RiseNumTextView) itemView.findViewById(R.id.tv_percent_4);
        holder.tv_vote_contents[0] = (TextView) itemView.findViewById(R.id.tv_vote_content_1);
        holder.tv_vote_contents[1] = (TextView) itemView.findViewById(R.id.tv_vote_content_2);
        holder.tv_vote_contents[2] = (TextView) itemView.findViewById(R.id.tv_vote_content_3);
        holder.tv_vote_contents[3] = (TextView) itemView.findViewById(R.id.tv_vote_content_4);
        // 图片
        holder.fl_note_pic = (FrameLayout) itemView.findViewById(R.id.fl_note_pic);
        holder.iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
        // 签到
        holder.ll_checkin = (LinearLayout) itemView.findViewById(R.id.ll_checkin);
        holder.tv_checkin_title = (TextView) itemView.findViewById(R.id.tv_checkin_title);
        holder.tv_checkin_desc = (TextView) itemView.findViewById(R.id.tv_checkin_desc);
        holder.iv_switch = (ImageView) itemView.findViewById(R.id.iv_switch);
        holder.line_chart = (LineChartView) itemView.findViewById(R.id.line_chart);
        // Kept as a plain View because only its background colour is ever set.
        holder.checkin_divider = itemView.findViewById(R.id.checkin_divider);
        holder.ll_calendar = (LinearLayout) itemView.findViewById(R.id.ll_calendar);
        holder.ll_calendar_grid = (LinearLayout) itemView.findViewById(R.id.ll_calendar_grid);

        //底部
        holder.rl_divider = (RelativeLayout) itemView.findViewById(R.id.rl_divider);
        holder.tv_user_info = (TextView) itemView.findViewById(R.id.tv_user_info);
        holder.tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
        holder.tv_vote_or_favor_count = (TextView) itemView.findViewById(R.id.tv_vote_or_favor_count);
    }

    /**
     * Redraws the vote rows right after option position is picked, with the chosen option and the
     * total each counted one higher. Example: counts 3 and 5 out of 8, picking option 0, give 4/9
     * → 44 and 5/9 → 55. The affix must carry an option list, since its size is read without a
     * null check.
     */
    public static void startVoting(Activity activity, NoteViewHolder holder, int position, AffixBean affixBean) {
        // All four bars and percent rows are switched on first, whatever the number of options.
        for (int i = 0; i < holder.ll_percents.length; i++) {
            holder.fl_vote_bgs[i].setVisibility(View.VISIBLE);
            holder.ll_percents[i].setVisibility(View.VISIBLE);
        }

        List<VoteBean> lstVoteBean = affixBean.getVoteOptionList();

        if (lstVoteBean != null && lstVoteBean.size() > 4) {
            lstVoteBean = lstVoteBean.subList(0, 4);
        }

        int voteSize = lstVoteBean.size();

        for (int i = 0; i < voteSize; i++) {
            VoteBean voteBean = lstVoteBean.get(i);

            float x = 0f;
            if (position == i) {
                x = (float) (voteBean.getVoteCount() + 1) / (affixBean.getCount() + 1);
                holder.tv_percents[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.has_vote_icon, 0, 0, 0);
            } else {
                x = (float) voteBean.getVoteCount() / (affixBean.getCount() + 1);
                holder.tv_percents[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (x * App.screen_width),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // Each bar gets its final width but a left margin of minus that width. setTransAnim is
            // then given 0 and the width, and setRisingAnim receives the new whole percentage.
            params.leftMargin = -(int) (x * App.screen_width);
            holder.fl_vote_bgs[i].setLayoutParams(params);

            ViewUtils.setTransAnim(holder.fl_vote_bgs[i], 0f, (int) (x * App.screen_width));
            ViewUtils.setRisingAnim(holder.tv_percents[i], (int)(x * 100));

            holder.tv_vote_contents[i].setTextColor(activity.getResources().getColor(R.color.has_vote));
            holder.tv_percents[i].setTextColor(activity.getResources().getColor(R.color.has_vote));
        }
    }

    /**
     * Hides the five type-specific sections so setNoteValue shows only what the current note's
     * type calls for. The title, counts and author line are not touched here.
     */
    public static void resetAllViews(NoteViewHolder holder) {
        holder.ll_content.setVisibility(View.GONE);
        holder.ll_vote.setVisibility(View.GONE);
        holder.ll_checkin.setVisibility(View.GONE);
        holder.rl_divider.setVisibility(View.GONE);
        holder.fl_note_pic.setVisibility(View.GONE);
    }

    /**
     * Main bind entry: fills the header and author line, resets the sections, then applies the
     * tags and each type part in a fixed order. Every type setter receives position 0 from here.
     */
    public static void setNoteValue(Activity activity, NoteViewHolder holder, NoteBean noteBean, INoteListener iNoteListener) {
        // 设置数据Notedetail
        ViewUtils.textViewSetText(holder.tv_note_title, noteBean.getTopicName(), "",false);

        // Post counts above 9999 display as "9999+".
        if (noteBean.getPostCountInTopic() <= 9999) {
            holder.tv_note_count.setText("共 " + noteBean.getPostCountInTopic() + " 条贴子");
        } else {
            holder.tv_note_count.setText("共 9999+ " + "条贴子");
        }

        StringBuffer sbUserInfo = new StringBuffer();
        UserBean userBean = noteBean.getUser();

        // A missing user is replaced by an empty UserBean so the checks below need no null tests.
        if (userBean == null) {
            userBean = new UserBean();
        }

        // The author line reads "自己" (self) when the author's id equals the userId kept in the
        // app's shared preferences, with 0 used when none is stored. Otherwise it shows the
        // industry and company joined by " • ", or whichever one is present. When both are empty
        // the view is hidden.
        if (App.getSharePref().getLong("userId", 0) == userBean.getUserId()) {
            // 自己
            holder.tv_user_info.setText("自己");
        } else if (TextUtils.isEmpty(userBean.getIndustryName())) {
            sbUserInfo.append("");
            if (TextUtils.isEmpty(userBean.getCompanyName())) {
                sbUserInfo.append("");
                holder.tv_user_info.setVisibility(View.GONE);
            } else {
                sbUserInfo.append(userBean.getCompanyName());
                holder.tv_user_info.setVisibility(View.VISIBLE);
                holder.tv_user_info.setText(sbUserInfo);
            }
        } else {
            holder.tv_user_info.setVisibility(View.VISIBLE);
            sbUserInfo.append(userBean.getIndustryName());
            if (TextUtils.isEmpty(userBean.getCompanyName())) {
                sbUserInfo.append("");
            } else {
                sbUserInfo.append(" • " + userBean.getCompanyName());
            }
            holder.tv_user_info.setText(sbUserInfo);
        }

        resetAllViews(holder);

        // @公司行业
        setAt(activity, holder, noteBean);

        // type is a bit set: 1 text, 2 image, 4 vote, 8 check-in, and any value from 0x10 up also
        // gets the upgrade message. Bits combine; type 3 runs setText then setImage, and that
        // order matters because setImage reads the content box visibility that setText sets.
        int type = noteBean.getType();

        if ((type & 0x0001) == 1) {
            setText(holder, noteBean);
        }

        if ((type & 0x0002) == 2) {
            setImage(activity, holder, noteBean, 0, iNoteListener);
        }

        if ((type & 0x0004) == 4) {
            setVote(activity, holder, noteBean, 0, iNoteListener);
        }

        if ((type & 0x0008) == 8) {
            setCheckIn(activity, holder, noteBean);
        }

        if (type >= 0x0010) {
            setDefault(holder, noteBean);
        }

        ViewUtils.textViewSetText(holder.tv_comment_count, String.valueOf(noteBean.getCommentCount()), "",true);

        // The topic header row is hidden on every bind through this method.
        holder.rl_topic_top.setVisibility(View.GONE);

        // One listener with no affix and position 0 serves the favour count, both tag labels and
        // the calendar/chart switch. It is rebuilt each bind so it refers to the current note.
        NoteListener noteListener = new NoteListener(activity, holder, noteBean, null, 0, iNoteListener);

        holder.tv_vote_or_favor_count.setOnClickListener(noteListener);
        holder.tv_at_industry.setOnClickListener(noteListener);
        holder.tv_at_com.setOnClickListener(noteListener);
        holder.iv_switch.setOnClickListener(noteListener);
    }
}
