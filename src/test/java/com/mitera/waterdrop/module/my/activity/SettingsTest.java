/*
 * Holds the helpers the My-tab tests share to seed the server, sign in, tap through screens and
 * read results. It also tests the settings screens: company name, industry, phone binding,
 * password change, logout and input checks. open taps a view, waits for the Intent it starts and
 * starts that screen. back hands a finished screen's result to its caller, child first. Server
 * state is set through AppRunner.post and read back by a fresh login, while App's saved user info
 * and shared preferences hold the app's own login.
 */
package com.mitera.waterdrop.module.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginRespBean;
import com.mitera.waterdrop.module.my.bean.UpdateIndustryCompBean;
import com.mitera.waterdrop.module.my.login.LoginAct;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the app for the logged-in user and shows the My tab. */
    static Activity myTab() throws Exception {
        Activity main = AppRunner.launch();
        assertEquals(MainTabAct.class, main.getClass());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Lets the tab's content load before callers read its views.
        AppRunner.idle(200);
        return main;
    }

    /** Taps the view and returns the screen it starts, with the Intent that started it. */
    public static Activity open(Activity screen, int id, Intent[] started) throws Exception {
        screen.findViewById(id).performClick();
        // started[0] is written inside the lambda because a captured local must be effectively
        // final; callers keep that Intent for back.
        AppRunner.waitFor(() -> (started[0] = AppRunner.nextStarted(screen)) != null);
        return AppRunner.start(started[0]);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void back(Activity caller, Intent started, Activity done) {
        // The result is only final once the screen is finishing. Passing the original Intent lets
        // the caller match its request.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the Toast the app shows in answer. */
    public static String toast(Activity screen, int id) throws Exception {
        // Reset first, so a toast from an earlier tap cannot end the wait.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the row showing the given text, as a finger would. */
    public static void tapRow(AbsListView list, String text) throws Exception {
        // Idling lets the list lay out its children, and only laid-out, visible children are
        // searched.
        AppRunner.idle(200);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                // Child index plus the first visible position gives the adapter position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("no row " + text);
    }

    /**
     * Searches depth-first. A TextView matches only on exact text, a ViewGroup matches if any
     * descendant does, and any other view never matches.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject call(String path, String... keyValues) throws Exception {
        // Parses the raw response; no result code is checked here.
        return GsonMapper.getInstance().fromJson(AppRunner.post(path, keyValues), JsonObject.class);
    }

    /** A user of the server in that industry and company, logged in again so that the login carries them. */
    static LoginBean member(String phone, String industry, String company) throws Exception {
        // Every member gets the same password, so serverLogin below can log in again with it to
        // read the updated industry and company.
        String ticket = AppRunner.register(phone, "secret").getTicket();
        AppRunner.post("/api/user/updateIndustryCompany", "t", ticket, "code", industry, "name", company);
        return GsonMapper.getInstance().fromJson(serverLogin(phone, "secret"), LoginRespBean.class).getResult();
    }

    /** Leaves the app as a login leaves it, for that user. */
    static void signIn(LoginBean login) {
        App.saveUserInfo(login);
        // commit writes at once, so the next launch sees the user as logged in and past the first
        // start.
        App.getSharePref().edit().putBoolean("IS_APP_FIRST_START", false).putBoolean("HAS_LOGIN", true)
                .putLong("userId", login.getUser().getUserId()).commit();
    }

    static String serverLogin(String phone, String password) throws Exception {
        return AppRunner.post("/api/user/login", "account", phone, "password", MD5Util.getMD5String(password));
    }

    @Test
    public void settingsChangeTheCompanyAndTheIndustry() throws Exception {
        // Another user creates the company first, so its name is offered as a suggestion and its
        // id can be checked at the end.
        String other = AppRunner.register("13914000050", "secret50").getTicket();
        long companyId = GsonMapper.getInstance().fromJson(AppRunner.post("/api/user/updateIndustryCompany", "t", other,
                "code", "102", "name", "水滴科技14"), UpdateIndustryCompBean.class).getCompanyId();
        LoginBean login = AppRunner.loggedIn("13914000005", "secret05");
        AppRunner.post("/api/user/updateIndustryCompany", "t", login.getTicket(), "code", "101", "name", "蜗牛14");
        // A fresh login carries the industry and company just set, and saving it lets the settings
        // screen show them.
        login = GsonMapper.getInstance().fromJson(serverLogin("13914000005", "secret05"), LoginRespBean.class).getResult();
        App.saveUserInfo(login);
        Activity main = myTab();
        Intent[] toSettings = new Intent[1], toName = new Intent[1], toIndustry = new Intent[1], toLeaf = new Intent[1];
        Activity settings = open(main, R.id.rl_my_settings, toSettings);
        assertEquals("蜗牛14", text(settings, R.id.tv_my_compamy));
        assertEquals("互联网-移动互联网", text(settings, R.id.tv_my_industry));
        // Only the first three and last four digits of the phone show.
        assertEquals("139****0005", text(settings, R.id.tv_my_phone_number));

        Activity name = open(settings, R.id.rl_my_company, toName);
        assertEquals("蜗牛14", text(name, R.id.et_my_cpmpany_name_change));
        // Typing a prefix brings up suggestions, and the row is then chosen by its exact text.
        type(name, R.id.et_my_cpmpany_name_change, "水滴");
        AbsListView suggestions = (AbsListView) name.findViewById(R.id.lv_comp_name_reming);
        AppRunner.waitFor(() -> suggestions.getCount() > 0);
        tapRow(suggestions, "水滴科技14");
        name.findViewById(R.id.tv_public_title_save).performClick();
        AppRunner.waitFor(name::isFinishing);
        // Settings updates from the returned result, so the result is handed back before the label
        // is read.
        back(settings, toName[0], name);
        assertEquals("水滴科技14", text(settings, R.id.tv_my_compamy));

        Activity industry = open(settings, R.id.rl_my_industry, toIndustry);
        tapRow((AbsListView) industry.findViewById(R.id.industry_list), "金融");
        // Picking a top level starts a second-level screen; its Intent is kept for back.
        Activity leaf = AppRunner.start(toLeaf[0] = AppRunner.nextStarted(industry));
        tapRow((AbsListView) leaf.findViewById(R.id.industry_list), "银行");
        AppRunner.waitFor(leaf::isFinishing);
        // Results go back child first: leaf to industry, then industry to settings.
        back(industry, toLeaf[0], leaf);
        back(settings, toIndustry[0], industry);
        assertEquals("金融-银行", text(settings, R.id.tv_my_industry));

        // The server must now hold the new company id and name together with the industry id and
        // name.
        String again = serverLogin("13914000005", "secret05");
        assertTrue(again, again.contains("\"companyId\":" + companyId + ",\"companyName\":\"水滴科技14\",\"industryId\":201,"
                + "\"industryName\":\"金融-银行\""));
        assertEquals("金融-银行", App.getUserInfo().getUser().getIndustryName());
    }

    @Test
    public void aFailedIndustrySaveKeepsTheLevelsOwnPath() throws Exception {
        LoginBean login = AppRunner.loggedIn("13914000051", "secret51");
        Intent[] toSettings = new Intent[1], toIndustry = new Intent[1], toLeaf = new Intent[1];
        Activity settings = open(myTab(), R.id.rl_my_settings, toSettings);
        Activity industry = open(settings, R.id.rl_my_industry, toIndustry);
        tapRow((AbsListView) industry.findViewById(R.id.industry_list), "互联网");
        Activity leaf = AppRunner.start(toLeaf[0] = AppRunner.nextStarted(industry));
        AbsListView grid = (AbsListView) leaf.findViewById(R.id.industry_list);

        AppRunner.post("/api/user/logout", "t", login.getTicket());
        ShadowToast.reset();
        tapRow(grid, "游戏");
        AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("0请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isEnabled());

        // Saving a fresh login gives the app a valid ticket without leaving the screen.
        App.saveUserInfo(GsonMapper.getInstance().fromJson(serverLogin("13914000051", "secret51"),
                LoginRespBean.class).getResult());
        tapRow(grid, "电子商务");
        AppRunner.waitFor(leaf::isFinishing);
        // The result names the top level and the leaf joined by "-".
        assertEquals("互联网-电子商务", shadowOf(leaf).getResultIntent().getStringExtra("identitystr"));
    }

    /** Leaves the app as a Weibo sign-in leaves it: a user with no phone, logged in. */
    static LoginBean weiboUser(String uid) throws Exception {
        // Logs in through the third-party login with type 1, then saves the app state as signIn
        // does, plus WD_WAYS_OF_LOGIN set to 2.
        String json = AppRunner.post("/api/user/thirdOssLogin", "token", "wb-token", "userId", uid,
                "expires", "3600", "type", "1");
        LoginBean login = GsonMapper.getInstance().fromJson(json, LoginRespBean.class).getResult();
        App.saveUserInfo(login);
        App.getSharePref().edit().putBoolean("IS_APP_FIRST_START", false).putBoolean("HAS_LOGIN", true)
                .putLong("userId", login.getUser().getUserId()).putInt("WD_WAYS_OF_LOGIN", 2).commit();
        return login;
    }

    @Test
    public void aWeiboUserSetsALoginPhone() throws Exception {
        LoginBean login = weiboUser("wb-14-006");
        Intent[] toSettings = new Intent[1], toPhone = new Intent[1], toCode = new Intent[1], toDone = new Intent[1];
        Activity settings = open(myTab(), R.id.rl_my_settings, toSettings);
        // The reminder shows because this user has no phone yet.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_my_phone_remind).getVisibility());

        Activity phone = open(settings, R.id.rl_my_phone_set, toPhone);
        type(phone, R.id.et_phone, "13914000006");
        Activity code = open(phone, R.id.tv_next, toCode);
        // lastCode reads the last code the test server issued for that number.
        type(code, R.id.et_active_code, AppRunner.SERVER.lastCode("13914000006", 2));
        type(code, R.id.et_active_pwd, "secret06");
        Activity done = open(code, R.id.tv_change_pwd_but, toDone);
        assertEquals("设置手机登录方式成功", text(done, R.id.tv_set_pwd_remind_1));
        // Results go back child first, so settings sees the bound phone.
        back(phone, toCode[0], code);
        back(settings, toPhone[0], phone);
        assertEquals("139****0006", text(settings, R.id.tv_my_phone_number));
        assertEquals(View.GONE, settings.findViewById(R.id.tv_my_phone_remind).getVisibility());

        String again = serverLogin("13914000006", "secret06");
        // The phone login must succeed and return the same user id as the Weibo login.
        assertTrue(again, again.startsWith("{\"code\":1,") && again.contains("\"userId\":" + login.getUser().getUserId()));
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        AppRunner.loggedIn("13914000007", "secret07");
        Intent[] toSettings = new Intent[1], toChange = new Intent[1], toDone = new Intent[1];
        Activity settings = open(myTab(), R.id.rl_my_settings, toSettings);
        Activity change = open(settings, R.id.rl_my_phone_set, toChange);
        type(change, R.id.et_old_pwd, "secret07");
        // Login trims what is typed, so the new password is saved as the login will send it.
        type(change, R.id.et_new_pwd, " newpass07 ");
        Activity done = open(change, R.id.tv_change_pwd_but, toDone);
        assertEquals("修改密码成功", text(done, R.id.tv_set_pwd_remind_1));

        // The old password is refused, with code 0.
        assertTrue(serverLogin("13914000007", "secret07").startsWith("{\"code\":0,"));
        String again = serverLogin("13914000007", "newpass07");
        assertTrue(again, again.startsWith("{\"code\":1,"));
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheTicket() throws Exception {
        String ticket = AppRunner.loggedIn("13914000008", "secret08").getTicket();
        Activity main = myTab();
        Intent[] toSettings = new Intent[1];
        Activity settings = open(main, R.id.rl_my_settings, toSettings);
        settings.findViewById(R.id.rl_my_login_out).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出当前账号？", shadowOf(ask).getMessage().toString());
        // Confirming finishes settings, and its result goes to the main screen.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(settings::isFinishing);
        back(main, toSettings[0], settings);

        // Given that result, the main screen opens LoginAct and finishes itself.
        assertEquals(LoginAct.class, AppRunner.follow(main).getClass());
        assertTrue(main.isFinishing());
        // The old ticket is refused by the server.
        String answer = AppRunner.post("/api/post/hasNew", "t", ticket);
        assertTrue(answer, answer.startsWith("{\"code\":0,"));
    }

    @Test
    public void inputChecks() throws Exception {
        // This number is only registered so that binding it later is refused as taken. The Weibo
        // user has no phone, so the phone row opens the binding screens.
        AppRunner.register("13914000009", "secret09");
        weiboUser("wb-14-009");
        Intent[] toSettings = new Intent[1], started = new Intent[1], toPhone = new Intent[1], toCode = new Intent[1];
        Activity settings = open(myTab(), R.id.rl_my_settings, toSettings);

        Activity name = open(settings, R.id.rl_my_company, started);
        // The messages give the bounds as 2 to 6 characters or 4 to 12 letters. Tested below them
        // are "水" (1) and "abc" (3), and above them 7 characters and 13 letters.
        assertEquals("公司简称不能为空", toast(name, R.id.tv_public_title_save));
        type(name, R.id.et_my_cpmpany_name_change, "水");
        assertEquals("公司简称不能少于2个字或4个英文字母", toast(name, R.id.tv_public_title_save));
        type(name, R.id.et_my_cpmpany_name_change, "abc");
        assertEquals("公司简称不能少于2个字或4个英文字母", toast(name, R.id.tv_public_title_save));
        type(name, R.id.et_my_cpmpany_name_change, "一二三四五六七");
        assertEquals("公司简称不能多于6个字或12个英文字母", toast(name, R.id.tv_public_title_save));
        type(name, R.id.et_my_cpmpany_name_change, "abcdefghijklm");
        assertEquals("公司简称不能多于6个字或12个英文字母", toast(name, R.id.tv_public_title_save));
        // None of the refused saves started a screen.
        assertNull(AppRunner.nextStarted(name));

        Activity phone = open(settings, R.id.rl_my_phone_set, toPhone);
        assertEquals("请输入手机号", toast(phone, R.id.tv_next));
        type(phone, R.id.et_phone, "1391400");
        assertEquals("手机号格式有误", toast(phone, R.id.tv_next));
        type(phone, R.id.et_phone, "13914000009");
        assertEquals("0该手机号已注册", toast(phone, R.id.tv_next));
        type(phone, R.id.et_phone, "13914000059");
        Activity code = open(phone, R.id.tv_next, toCode);
        assertEquals("请输入短信验证码", toast(code, R.id.tv_change_pwd_but));
        type(code, R.id.et_active_code, "000000");
        type(code, R.id.et_active_pwd, "12345");
        // Five characters is below the six-character minimum.
        assertEquals("请设置至少6位的新密码", toast(code, R.id.tv_change_pwd_but));
        type(code, R.id.et_active_pwd, "secret59");
        assertEquals("0验证码错误", toast(code, R.id.tv_change_pwd_but));
        // With the issued code the binding succeeds, and the results go back so settings learns of
        // the new phone.
        type(code, R.id.et_active_code, AppRunner.SERVER.lastCode("13914000059", 2));
        open(code, R.id.tv_change_pwd_but, started);
        back(phone, toCode[0], code);
        back(settings, toPhone[0], phone);

        Activity change = open(settings, R.id.rl_my_phone_set, started);
        // Now that the user has a phone, the same row opens the password change screen.
        assertEquals(MySetChangePwdAct.class, change.getClass());
        assertEquals("请输入原密码", toast(change, R.id.tv_change_pwd_but));
        type(change, R.id.et_old_pwd, "secret59");
        // Blank input counts as empty, and " 12345 " counts as five characters, which matches
        // trimming before the checks.
        type(change, R.id.et_new_pwd, "   ");
        assertEquals("请输入新密码", toast(change, R.id.tv_change_pwd_but));
        type(change, R.id.et_new_pwd, " 12345 ");
        assertEquals("请设置至少6位的新密码", toast(change, R.id.tv_change_pwd_but));
        type(change, R.id.et_old_pwd, "secret99");
        type(change, R.id.et_new_pwd, "newpass59");
        assertEquals("0原密码错误", toast(change, R.id.tv_change_pwd_but));
        // No refused attempt started a screen.
        assertNull(AppRunner.nextStarted(change));
    }
}
