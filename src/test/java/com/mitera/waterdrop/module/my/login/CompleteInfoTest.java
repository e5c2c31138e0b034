/*
 * Drives the profile screen reached after sign-up: the user picks an industry in two taps and a
 * company from server suggestions, then completing must open the main tabs, and the server must
 * have stored the choice. A first account is registered only to put the company on the server, so
 * the second user's suggestion list has a row to tap and its id is known in advance. Two helpers
 * read a view's text and tap a list row by the text it shows.
 */
package com.mitera.waterdrop.module.my.login;

import static com.mitera.waterdrop.module.my.login.RegisterTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.UpdateIndustryCompBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompleteInfoTest {

    @Test
    public void aNewUserPicksAnIndustryAndASuggestedCompanyThenReachesTheMainTabs() throws Exception {
        String ticket = AppRunner.register("13655500010", "secret1").getTicket();
        // The returned companyId is what the second user must end up with, so picking a suggestion
        // is checked to reuse this server record.
        long companyId = GsonMapper.getInstance().fromJson(AppRunner.post("/api/user/updateIndustryCompany",
                "t", ticket, "code", "201", "name", "阿里巴巴"), UpdateIndustryCompBean.class).getCompanyId();

        Activity info = RegisterTest.signUp("13655500011", "secret1");
        // Tapping complete with nothing chosen must bring up the industry tip; RegisterTest.tip
        // waits for any earlier tip to hide before tapping.
        assertEquals("请完善行业方向", tip(info, R.id.tv_complete));

        info.findViewById(R.id.tv_select_industry).performClick();
        Dialog industry = ShadowDialog.getLatestDialog();
        // Two taps: a top-level row, then a row of the sub-list it brings up. The second tap must
        // close the dialog and write both names, joined by a hyphen, into the field.
        tapRow((AbsListView) industry.findViewById(R.id.industry_list), "互联网");
        tapRow((AbsListView) industry.findViewById(R.id.industry_list), "移动互联网");
        assertFalse(industry.isShowing());
        assertEquals("互联网-移动互联网", text(info, R.id.tv_select_industry));
        assertEquals("请完善所在公司", tip(info, R.id.tv_complete));

        info.findViewById(R.id.tv_select_company).performClick();
        Dialog company = ShadowDialog.getLatestDialog();
        ((TextView) company.findViewById(R.id.et_dialog_com)).setText("阿里");
        AbsListView suggestions = (AbsListView) company.findViewById(R.id.com_list);
        // Suggestions arrive only after the text is typed, so the test polls until the list has
        // rows instead of tapping at once.
        AppRunner.waitFor(() -> suggestions.getCount() > 0);
        tapRow(suggestions, "阿里巴巴");
        company.findViewById(R.id.tv_dialog_save).performClick();
        assertFalse(company.isShowing());
        assertEquals("阿里巴巴", text(info, R.id.tv_select_company));

        info.findViewById(R.id.tv_complete).performClick();
        assertEquals(MainTabAct.class, RegisterTest.next(info).getClass());
        // Both the app's cached user and the server's login reply must carry the company id from
        // the first account.
        assertEquals(companyId, App.getUserInfo().getUser().getCompanyId());
        String login = AppRunner.post("/api/user/login", "account", "13655500011",
                "password", MD5Util.getMD5String("secret1"));
        // contains matches one literal substring, so these four fields must come back adjacent, in
        // this order and without spaces.
        assertTrue(login, login.contains("\"companyId\":" + companyId + ",\"companyName\":\"阿里巴巴\",\"industryId\":101,"
                + "\"industryName\":\"互联网-移动互联网\""));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row showing the given text, as a finger would. */
    private static void tapRow(AbsListView list, String text) throws Exception {
        // Idles 200 ms so the list has laid out its rows. Only rows on screen, held as child
        // views, are searched, and each child is cast to TextView.
        AppRunner.idle(200);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                // Child indexes count from the first visible row, so the adapter position adds
                // that offset: with row 3 at the top, child 2 is position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when no visible row shows the text, so a row scrolled off screen also fails
        // here.
        fail("no row " + text);
    }
}
