/*
 * Drives topic creation end to end under Robolectric, from the Discover tab's "+" through the type
 * screen to the card or common form, then on to the success screen and the new topic's page. The
 * helpers form, addAt and atIndustry walk the screens in order. One-element arrays act as
 * out-parameters, so each test keeps the screens and starting Intents it later hands to back to
 * unwind the stack. ats reads the @ list back as plain names for assertions. One test also asks
 * the server directly what it stored. Another pins each field's counter text and the order of the
 * save-time checks.
 */
package com.mitera.waterdrop.module.discover.activity;

import static com.mitera.waterdrop.module.my.activity.SettingsTest.back;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.open;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.tapRow;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.text;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.toast;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.utils.GsonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicCreateTest {

    /** From the app's start, the Discover tab's "+" and the kind tapped: the form, with the screens before it. */
    static Activity form(int kind, Activity[] typeScreen, Intent[] toForm) throws Exception {
        // Only MainTabAct has the tab host, so launch must land there before the Discover tab
        // (index 1) can be selected.
        Activity main = AppRunner.launch();
        assertEquals(MainTabAct.class, main.getClass());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Lets the selected tab lay out before its title-bar "+" is looked up and clicked.
        AppRunner.idle(200);
        typeScreen[0] = open(main, R.id.iv_right_btn, new Intent[1]);
        assertEquals(TopicTypeAct.class, typeScreen[0].getClass());
        // kind is the view id on the type screen for the topic kind to tap, such as the card or
        // common entry; toForm receives the Intent that starts the form.
        return open(typeScreen[0], kind, toForm);
    }

    /** The names that the form's @ list shows, in order. */
    static List<String> ats(Activity form) throws Exception {
        // getChildCount and getChildAt see only rows the ListView has laid out, so the list gets
        // time to render before it is read.
        AppRunner.idle(200);
        ListView lv = (ListView) form.findViewById(R.id.lv_topic_common);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.tv_publish_topic_at);
            // Rows whose name view is hidden are skipped. That is how the trailing "+" row stays
            // out, since the list reads as empty once every real row is removed.
            if (name.getVisibility() == View.VISIBLE) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the @ list's "+" row and, in the menu it opens, the item; returns the screen that starts. */
    static Activity addAt(Activity form, int item, Intent[] started) throws Exception {
        AppRunner.idle(200);
        ListView lv = (ListView) form.findViewById(R.id.lv_topic_common);
        // The "+" row is taken to be the last laid-out child, so this needs the whole list on
        // screen.
        lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.ll_item_topic_publish).performClick();
        // item is the view id of a menu entry in the dialog just shown; getLatestDialog returns
        // the most recent one, so no other dialog may open in between.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // The starting Intent is stored in started[0] before the screen is started, because the
        // caller needs it to close the screen with back.
        return AppRunner.start(started[0] = AppRunner.nextStarted(form));
    }

    /** Adds an @ industry through the industry pages: 金融, then 银行. */
    static void atIndustry(Activity form) throws Exception {
        // Two pages are involved, a category level and its leaf, so each starting Intent is kept
        // for unwinding.
        Intent[] toLevel = new Intent[1], toLeaf = new Intent[1];
        Activity level = addAt(form, R.id.rl_opic_publish_industry, toLevel);
        tapRow((AbsListView) level.findViewById(R.id.industry_list), "金融");
        Activity leaf = AppRunner.start(toLeaf[0] = AppRunner.nextStarted(level));
        tapRow((AbsListView) leaf.findViewById(R.id.industry_list), "银行");
        // The pages are closed innermost first, each against the screen below it. Only after both
        // are closed does the form show the combined "金融-银行" entry.
        back(level, toLeaf[0], leaf);
        back(form, toLevel[0], level);
    }

    @Test
    public void aCardTopicMadeFromTheDiscoverTabOpensItsPageAndClosesTheSteps() throws Exception {
        AppRunner.loggedIn("13913000001", "secret01");
        Activity[] typeScreen = new Activity[1];
        Intent[] toForm = new Intent[1], toDone = new Intent[1];
        // R.id.tv_topic_type_card is the card entry on the type screen, so the form must be a
        // TopicCardAct.
        Activity form = form(R.id.tv_topic_type_card, typeScreen, toForm);
        assertEquals(TopicCardAct.class, form.getClass());
        type(form, R.id.et_topic_commom_name, "读书打卡十三");
        type(form, R.id.et_topic_commom_content, "每天读书一小时");
        type(form, R.id.et_topic_card_name, "读书");
        atIndustry(form);
        // A picked industry appears as its category and leaf joined by "-".
        assertEquals(Collections.singletonList("金融-银行"), ats(form));

        Activity done = open(form, R.id.tv_public_title_save, toDone);
        assertEquals(TopicPublishSucceedAct.class, done.getClass());
        Activity page = open(done, R.id.tv_topic_succeed, new Intent[1]);
        assertEquals(ComprehendAct.class, page.getClass());
        // The page fills its title after a server reply, so the test waits for non-empty text
        // instead of reading at once.
        AppRunner.waitFor(() -> text(page, R.id.tv_company_name).length() > 0);
        // The page prefixes the topic title with "#".
        assertEquals("#读书打卡十三", text(page, R.id.tv_company_name));
        assertEquals("打卡", text(page, R.id.tv_operation));
        // The new topic's id is read from the Intent that opened the success screen; if the extra
        // is missing, 0 is sent. The reply is read as JSON and its "topic" object is taken.
        JsonObject topic = GsonMapper.getInstance().fromJson(AppRunner.post("/api/post/listByTopic", "t",
                App.getUserInfo().getTicket(), "topicId", String.valueOf(toDone[0].getLongExtra("topicId", 0))),
                JsonObject.class).getAsJsonObject("topic");
        // The server records this card topic as type 1; the common-topic test expects topicType 0
        // for its own.
        assertEquals(1, topic.get("type").getAsInt());
        assertEquals("读书", topic.getAsJsonObject("topicAffix").getAsJsonArray("cardDetailList").get(0)
                .getAsJsonObject().get("cardName").getAsString());

        // Unwinds success screen, then form. The type screen finishing afterwards shows the flow
        // closes its own steps instead of returning to them.
        back(form, toDone[0], done);
        back(typeScreen[0], toForm[0], form);
        assertTrue(typeScreen[0].isFinishing());
    }

    @Test
    public void aCommonTopicShowsThePickedCompanyAndSendsNoAtOnceEveryRowIsRemoved() throws Exception {
        // A second account sets a company and creates a topic whose title the logged-in user will
        // reuse, so a duplicate exists before the form is filled.
        String other = AppRunner.register("13913000011", "secret11").getTicket();
        AppRunner.post("/api/user/updateIndustryCompany", "t", other, "code", "102", "name", "水滴公司十三");
        AppRunner.post("/api/topic/add", "t", other, "title", "有了的话题十三", "desc", "别人的话题", "type", "0");
        AppRunner.loggedIn("13913000012", "secret12");
        Intent[] toSearch = new Intent[1], toDone = new Intent[1];
        // Neither the type screen nor the form's Intent is needed here, so throwaway arrays are
        // passed.
        Activity form = form(R.id.tv_topic_type_common, new Activity[1], new Intent[1]);
        assertEquals(TopicCommonAct.class, form.getClass());
        type(form, R.id.et_topic_commom_name, "有了的话题十三");
        type(form, R.id.et_topic_commom_content, "大家来聊聊");

        Activity search = addAt(form, R.id.rl_opic_publish_comp, toSearch);
        type(search, R.id.et_my_cpmpany_name_change, "水滴公司");
        AbsListView suggestions = (AbsListView) search.findViewById(R.id.lv_comp_name_reming);
        // Suggestions arrive from the server as the name is typed, so the test waits until the
        // list has rows before tapping one.
        AppRunner.waitFor(() -> suggestions.getCount() > 0);
        tapRow(suggestions, "水滴公司十三");
        back(form, toSearch[0], search);
        assertEquals(Collections.singletonList("水滴公司十三"), ats(form));
        atIndustry(form);
        // The industry was added after the company but is listed first, so the list does not keep
        // the order of adding.
        assertEquals(Arrays.asList("金融-银行", "水滴公司十三"), ats(form));
        // The duplicate title is refused on save; endsWith allows any text the toast puts before
        // the reason.
        assertTrue(toast(form, R.id.tv_public_title_save).endsWith("该话题已存在"));

        ListView lv = (ListView) form.findViewById(R.id.lv_topic_common);
        // Removing the first row shifts the other row to index 0. The idle lets the list re-lay
        // out so the second click hits the remaining row, not a stale view.
        lv.getChildAt(0).findViewById(R.id.iv_publish_remove).performClick();
        AppRunner.idle(200);
        lv.getChildAt(0).findViewById(R.id.iv_publish_remove).performClick();
        assertEquals(Collections.emptyList(), ats(form));
        // A fresh title avoids the duplicate refusal, so the save now goes through with no @ rows
        // at all.
        type(form, R.id.et_topic_commom_name, "新的话题十三");
        Activity done = open(form, R.id.tv_public_title_save, toDone);
        assertEquals(TopicPublishSucceedAct.class, done.getClass());
        assertEquals(0, toDone[0].getIntExtra("topicType", -1));
    }

    @Test
    public void theFormsCountWhatIsLeftAndRefuseEmptyOrTooLongFields() throws Exception {
        AppRunner.loggedIn("13913000031", "secret31");
        Activity form = form(R.id.tv_topic_type_card, new Activity[1], new Intent[1]);
        // Empty fields show their range, 1-12 for the name and 1-4 for the card name. Saving with
        // nothing filled in names the topic name first.
        assertEquals("输入1-12字", text(form, R.id.tv_topic_commom_name));
        assertEquals("输入1-4字", text(form, R.id.tv_topic_card_name));
        assertEquals("话题名不能为空", toast(form, R.id.tv_public_title_save));

        // Thirteen characters is one over the 12 limit. The counter switches to the over-limit
        // text and save is refused.
        type(form, R.id.et_topic_commom_name, "十三个字的话题名称长了一点");
        assertEquals("最多输入12字", text(form, R.id.tv_topic_commom_name));
        assertEquals("话题名最多12个字", toast(form, R.id.tv_public_title_save));
        // "ab话题" and "a话题" both leave 9 of 12. Each of them counts as 3, so the counter does not
        // weigh the two Latin letters as two full characters.
        type(form, R.id.et_topic_commom_name, "ab话题");
        assertEquals("您还能输入9字", text(form, R.id.tv_topic_commom_name));
        type(form, R.id.et_topic_commom_name, "a话题");
        assertEquals("您还能输入9字", text(form, R.id.tv_topic_commom_name));
        type(form, R.id.et_topic_commom_name, "");
        assertEquals("输入1-12字", text(form, R.id.tv_topic_commom_name));
        // Exactly 12 characters passes the name check, so save moves on to the next field's check:
        // an empty introduction.
        type(form, R.id.et_topic_commom_name, "十二个字的话题名称刚刚好");
        assertEquals("话题简介不能为空", toast(form, R.id.tv_public_title_save));

        // A 50-char array starts as all '\0' characters; replace turns every one into '简', giving
        // exactly 50 of them.
        String fifty = new String(new char[50]).replace('\0', '简');
        // One Latin letter past the 50-character limit is enough to go over.
        type(form, R.id.et_topic_commom_content, fifty + "a");
        assertEquals("最多输入50字", text(form, R.id.tv_topic_commom_content));
        assertEquals("话题简介最多50个字", toast(form, R.id.tv_public_title_save));
        type(form, R.id.et_topic_commom_content, fifty);
        assertEquals("您还能输入0字", text(form, R.id.tv_topic_commom_content));
        // Once the introduction fits, the remaining check is the empty card name. Save checks
        // name, then introduction, then card name, each for empty before too long.
        assertEquals("卡名不能为空", toast(form, R.id.tv_public_title_save));

        // Four characters fill the 4 limit exactly, leaving 0, and one more letter goes over.
        type(form, R.id.et_topic_card_name, "早起跑步");
        assertEquals("您还能输入0字", text(form, R.id.tv_topic_card_name));
        type(form, R.id.et_topic_card_name, "早起跑步a");
        assertEquals("最多输入4字", text(form, R.id.tv_topic_card_name));
        assertEquals("卡名最多4个字", toast(form, R.id.tv_public_title_save));
    }
}
