// Stand-in for the app's API server, the "my" tab's part: the user's own account (company, industry, login
// phone, password, logout).
package com.mitera.waterdrop.server;

import static com.mitera.waterdrop.server.StubServer.empty;
import static com.mitera.waterdrop.server.StubServer.ok;
import static com.mitera.waterdrop.server.StubServer.reply;

import com.mitera.waterdrop.server.StubServer.User;

import java.util.Map;

class Mine {

    private final StubServer server;

    Mine(StubServer server) {
        this.server = server;
        server.signed("/api/user/updateCompany", (u, p) -> {
            if (empty(p.get("name"))) {
                return reply(0, "公司简称不能为空");
            }
            Map<String, Object> r = ok("保存成功");
            r.put("companyId", server.company(u, p.get("name")));
            return r;
        });
        server.signed("/api/user/updateIndustry", (u, p) -> {
            String industry = StubServer.industryName(server.data.getAsJsonArray("industry"), p.get("code"), "");
            if (industry == null) {
                return reply(0, "行业方向有误");
            }
            u.industryId = Long.parseLong(p.get("code"));
            u.industryName = industry;
            return ok("保存成功");
        });
        server.signed("/api/user/bind", this::bind);
        server.signed("/api/user/changePassword", (u, p) -> {
            if (u.password == null || !u.password.equals(p.get("oldPassword"))) {
                return reply(0, "原密码错误");
            }
            if (empty(p.get("newPassword"))) {
                return reply(0, "请输入新密码");
            }
            u.password = p.get("newPassword");
            return server.login(u, "密码修改成功");
        });
        server.signed("/api/user/logout", (u, p) -> {
            server.byTicket.values().removeIf(known -> known == u);
            return ok("已退出");
        });
    }

    /** Gives a user who came through WeChat or Weibo a phone and password to log in with. */
    private Map<String, Object> bind(User u, Map<String, String> p) {
        String phone = p.get("account");
        if (u.phone != null) {
            return reply(0, "已设置过登录手机号");
        }
        if (phone == null || server.byPhone.containsKey(phone)) {
            return reply(0, "该手机号已注册");
        }
        if (empty(p.get("password"))) {
            return reply(0, "请输入密码");
        }
        if (!server.useCode(phone, "2", p.get("phoneCode"))) {
            return reply(0, "验证码错误");
        }
        u.phone = phone;
        u.password = p.get("password");
        server.byPhone.put(phone, u);
        return ok("设置成功");
    }
}
