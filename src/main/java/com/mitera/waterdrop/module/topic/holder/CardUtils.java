/*
 * Binds a note card's views. initViews looks up the card layout's widgets into a CardViewHolder
 * and applies the custom font to the day, date, month, week and check-in fields. setCardValue then
 * fills the holder from a NoteBean: it clears reused text and image, sizes and loads the
 * thumbnail, and formats check-in days and the creation date from the first attachment. It then
 * writes the description, favour count and icon, builds the industry/company label, and binds a
 * CardListener. initViews must run on a view before setCardValue uses its holder.
 */
package com.mitera.waterdrop.module.topic.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.views.SelectableRoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CardUtils
{
	/**
	 * Each field is looked up by id in convertView; setCardValue later uses these fields without
	 * null checks.
	 */
	public static void initViews(CardViewHolder holder, View convertView)
	{
		holder.llCard = (LinearLayout) convertView.findViewById(R.id.ll_card);
		holder.ivCard = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_card);
		holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
		holder.tvIndustry = (TextView) convertView.findViewById(R.id.tv_industry);
		holder.tvFavorCount = (TextView) convertView.findViewById(R.id.tv_favor_count);
		holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
		holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_month);
		holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
		holder.tvCheckInDays = (TextView) convertView.findViewById(R.id.tv_checkin_days);
		holder.ivFavor = (ImageView) convertView.findViewById(R.id.iv_favor);
		holder.rlDate = (RelativeLayout) convertView.findViewById(R.id.rl_date);
		holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
		holder.tvDay.setTypeface(StringUtil.getCustomFont());
		holder.tvDate.setTypeface(StringUtil.getCustomFont());
		holder.tvMonth.setTypeface(StringUtil.getCustomFont());
		holder.tvWeek.setTypeface(StringUtil.getCustomFont());
		holder.tvCheckInDays.setTypeface(StringUtil.getCustomFont());
	}

	@SuppressLint("SimpleDateFormat")
	public static void setCardValue(Activity activity, CardViewHolder holder, NoteBean note, ICardListener listener)
	{
		// A null note is replaced by an empty NoteBean, so the rest runs on default values instead
		// of failing.
		if (note == null)
		{
			note = new NoteBean();
		}
		// Clears the fields that are written only when an attachment exists, so a reused holder
		// does not keep the previous note's days or date.
		holder.tvCheckInDays.setText("");
		holder.tvDate.setText("");
		holder.tvMonth.setText("");
		holder.tvWeek.setText("");
		// Requests a null URL for ivCard first, resetting it before any new image is requested
		// below.
		App.IMAGELOADER.displayImage(null, holder.ivCard, ViewUtils.setThumbnailOptions());
		// 内存图片的正方形处理
		if (note.getAffixList() != null && !note.getAffixList().isEmpty() && (note.getAffixList().get(0) != null))
		{
			// Only the first attachment is read; later entries are ignored.
			AffixBean affix = note.getAffixList().get(0);
			// Only affix type 16 gets the square image; other types keep the previous layout and
			// show no image.
			if (affix.getAffixType() == 16)
			{
				// Uses half the screen width minus 15dp for both sides, giving a square; for
				// example, a 1080px screen with 15dp equal to 45px gives 540 - 45 = 495px.
				int mWidth = App.screen_width / 2 - PxAndDipUtils.dip2px(activity, 15);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
				holder.ivCard.setLayoutParams(params);
				App.IMAGELOADER.displayImage(affix.getTinyImgUrl(), holder.ivCard, ViewUtils.setThumbnailOptions());
			}
			String checkInCount = affix.getDayNumber();
			// Pads a one-character day number to two: "7" shows as "07", "12" stays "12", and a
			// null or empty value shows "00".
			if (!TextUtils.isEmpty(checkInCount))
			{
				if (checkInCount.length() < 2)
				{
					holder.tvCheckInDays.setText("0" + checkInCount);
				}
				else
				{
					holder.tvCheckInDays.setText(checkInCount);
				}
			}
			else
			{
				holder.tvCheckInDays.setText("00");
			}
			// Date fields are only set when the first affix exists; otherwise they stay
			// cleared.
			long millis = note.getCreateTimeLong();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed to getEnglishWeek
			// unchanged.
			int week = c.get(Calendar.DAY_OF_WEEK);
			holder.tvWeek.setText(StringUtil.getEnglishWeek(week));
			// Formats in the default time zone as eight digits; substring(6) is the two-digit day
			// and substring(4, 6) the two-digit month, for example day 5 of month 3 gives "05" and
			// "03".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String ymd = sdf.format(new Date(millis));
			// The length check guards both substring calls; any other length leaves the date and
			// month cleared.
			if (ymd.length() == 8)
			{
				holder.tvDate.setText(ymd.substring(6, ymd.length()));
				holder.tvMonth.setText(StringUtil.getEnglishMonth(ymd.substring(4, 6)));
			}
		}
		// The description is written whether or not an attachment exists.
		ViewUtils.textViewSetText(holder.tvDescription, note.getContent(), "", true);
		// 喜欢统计数
		if (note.getFavourCount() <= 0)
		{
			holder.tvFavorCount.setText("0");
		}
		else
		{
			holder.tvFavorCount.setText("" + note.getFavourCount());
		}
		// 喜欢的 icon
		if (note.isFavour())
		{
			holder.ivFavor.setImageResource(R.drawable.note_favor_icon_onclick);
		}
		else
		{
			holder.ivFavor.setImageResource(R.drawable.note_favor_icon_normal);
		}
		StringBuffer sb = new StringBuffer();
		// A missing user becomes an empty UserBean, so the id and name checks below run on default
		// values.
		UserBean user = note.getUser();
		if (user == null)
		{
			user = new UserBean();
		}
		// The stored id defaults to 0; when it matches the note's user id, the card is labelled
		// "自己" instead of industry or company.
		long userId = App.getSharePref().getLong("userId", 0);
		if (userId == user.getUserId())
		{
			holder.tvIndustry.setVisibility(View.VISIBLE);
			holder.tvIndustry.setText("自己");
		}
		else
		{
			// Industry and company both present gives "industry • company", only one present gives
			// that one, and neither hides the view.
			if (TextUtils.isEmpty(user.getIndustryName()))
			{
				sb.append("");
				if (TextUtils.isEmpty(user.getCompanyName()))
				{
					sb.append("");
					holder.tvIndustry.setVisibility(View.GONE);
				}
				else
				{
					sb.append(user.getCompanyName());
					holder.tvIndustry.setVisibility(View.VISIBLE);
					holder.tvIndustry.setText(sb);
				}
			}
			else
			{
				holder.tvIndustry.setVisibility(View.VISIBLE);
				sb.append(user.getIndustryName());
				if (TextUtils.isEmpty(user.getCompanyName()))
				{
					sb.append("");
				}
				else
				{
					sb.append(" • " + user.getCompanyName());
				}
				holder.tvIndustry.setText(sb);
			}
		}
		// A new CardListener is bound on every call and replaces the previous one, so a click acts
		// on the note just bound.
		holder.ivFavor.setOnClickListener(new CardListener(holder, note, listener));
	}

}
