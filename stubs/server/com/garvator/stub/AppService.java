/*
 * Stand-in for the app's backend, AppService.asmx (served by StubServer): form parameters in, JSON
 * out, "error":"0" on success, else "error":"1" with "error_messages". Every answer is computed from
 * the seed data (stubs/server/seed.json, or the file the system property stub.seed names) and the
 * writes kept in memory. Keys starting with "_" link rows and are not sent; "/img/" and "/page/"
 * values are made absolute with the server's own address.
 */
package com.garvator.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class AppService {

    private static final int PAGE = 10;
    private static final List<String> MEMBER_METHODS = Arrays.asList("GetmemberByToken", "GetPraise", "SetCommnet",
            "AddFocus", "SetConsulting", "GetmySalsList", "SetOrder");
    private final String base;
    private final JSONObject data;
    private int nextId = 10000;

    AppService(String base, String seedPath) {
        this.base = base;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed data " + seedPath, e);
        }
    }

    /** The WeChat token exchange: the openid is derived from the auth code. */
    static JSONObject accessToken(Map<String, String> p) {
        // WeChat's own token endpoint also checks appid, secret and grant_type and accepts each
        // code only once. This stub reads only code, never fails for a non-empty one, and answers
        // the same code the same way every time.
        String code = p.get("code");
        try {
            if (code == null || code.isEmpty()) {
                return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
            }
            return new JSONObject().put("access_token", "at-" + code).put("expires_in", 7200)
                    .put("refresh_token", "rt-" + code).put("openid", "openid-" + code).put("scope", "snsapi_userinfo");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JSONObject call(String method, Map<String, String> p) {
        try {
            return answer(method, p);
        } catch (JSONException | NumberFormatException e) {
            return fail("参数错误：" + e.getMessage());
        }
    }

    private JSONObject answer(String method, Map<String, String> p) throws JSONException {
        String missing = missing(p, required(method));
        if (missing != null) {
            return fail("缺少参数：" + missing);
        }
        String pkid = p.get("pkid");
        switch (method) {
            case "GetCategoryList":
                return ok().put("CategoryList", out(where("categories", r -> is(r, "_parent", pkid))));
            case "GetImmigrantListByPkid": {
                JSONArray classes = new JSONArray();
                for (JSONObject c : page(where("classes", r -> is(r, "_country", pkid)), p.get("number"))) {
                    String cls = c.getString("Pkid");
                    classes.put(out(c).put("Result", out(where("projects", r -> is(r, "_class", cls)))));
                }
                return ok().put("ym_Classlist", classes);
            }
            case "GetImmigrantProlistIsSort": {
                List<JSONObject> list = where("projects", r -> pkid.equals("8") || is(r, "_country", pkid));
                list.sort((a, b) -> a.optInt("_sort") - b.optInt("_sort"));
                return ok().put("ym_Prolist", out(page(list, p.get("number"))));
            }
            case "SearchProject":
                return ok().put("ym_Prolist", out(where("projects", r -> r.optString("Title").contains(p.get("key")))));
            case "GetHouseList": {
                String place = p.get("CategoryId");
                List<JSONObject> list = where("houses", r -> (place.equals("0") || is(r, "_country", place) || is(r, "_area", place))
                        && any(p, "Cid", r) && any(p, "Cid2", r) && any(p, "Cid3", r) && any(p, "Cid4", r));
                JSONArray houses = new JSONArray();
                for (JSONObject h : page(list, p.get("number"))) {
                    houses.put(out(h).put("CountryPic", abs(find("categories", h.getString("_country")).getString("Images"))));
                }
                return ok().put("CategoryList", houses);
            }
            case "GetCategoryInfoList": {
                JSONObject category = find("categories", pkid);
                String title = category == null ? "" : category.getString("Title");
                JSONArray courses = new JSONArray();
                for (JSONObject c : page(where("courses", r -> is(r, "_category", pkid)), p.get("number"))) {
                    String id = c.getString("Pkid");
                    int follows = where("follows", r -> is(r, "_pkid", id) && is(r, "_type", "357")).size();
                    courses.put(out(c).put("CategoruName", title).put("Follow", String.valueOf(c.getInt("_follow") + follows)));
                }
                return ok().put("CategoryList", courses);
            }
            case "GetFrontWord":
                return ok().put("banner", out(page(where("words", r -> is(r, "_type", p.get("type"))), p.get("page"))));
            case "GetSalsList": {
                String pid = p.get("pid");
                List<JSONObject> list = where("sales", r -> isEmpty(pkid) || is(r, "Pkid", pkid));
                if (!isEmpty(pid)) {
                    List<JSONObject> forProject = new ArrayList<>();
                    for (JSONObject s : list) {
                        JSONArray projects = s.getJSONArray("_projects");
                        for (int i = 0; i < projects.length(); i++) {
                            if (projects.getString(i).equals(pid)) {
                                forProject.add(s);
                            }
                        }
                    }
                    return ok().put("salesList", out(forProject));
                }
                // A customer's pkid (我的客户's portraits): the member, in a consultant row.
                JSONObject who = list.isEmpty() && !isEmpty(pkid) ? find("members", pkid) : null;
                return ok().put("salesList", who == null ? out(list) : new JSONArray().put(customer(who)));
            }
            case "SetRefreshPraise": {
                JSONObject course = find("courses", pkid);
                if (course == null) {
                    return fail("课程不存在");
                }
                course.put("Praise", course.getInt("Praise") + 1);
                return ok().put("success", "点赞成功");
            }
            case "GetCommomt": {
                List<JSONObject> list = where("comments", r -> is(r, "_target", pkid) && is(r, "_type", p.get("type")));
                Collections.reverse(list);
                return ok().put("CategoryList", out(list));
            }
            case "WxLogin": {
                String openid = p.get("openid");
                if (openid.isEmpty()) {
                    return fail("openid不能为空");
                }
                JSONObject m = first(where("members", r -> is(r, "_openid", openid)));
                if (m == null) {
                    int id = nextId++;
                    m = new JSONObject().put("Pkid", id).put("Realname", "").put("Nickname", "微信用户").put("Tel", "")
                            .put("Email", "").put("Pic", "/img/portrait.png").put("Occupation", "").put("TypeId", 1)
                            .put("Introduction", "").put("Cache2", "").put("_openid", openid)
                            .put("_token", "token-" + id).put("_history", new JSONArray());
                    data.getJSONArray("members").put(m);
                }
                return ok().put("token", m.getString("_token"));
            }
        }
        // The rest need a member
        if (!MEMBER_METHODS.contains(method)) {
            return fail("未知的方法：" + method);
        }
        String token = p.containsKey("token") ? p.get("token") : p.get("Token");
        JSONObject m = token == null ? null : first(where("members", r -> is(r, "_token", token)));
        if (m == null) {
            return fail("用户不存在，请重新登录");
        }
        String member = m.getString("Pkid");
        switch (method) {
            case "GetmemberByToken":
                return ok().put("member", out(m));
            case "GetPraise": {
                JSONArray list = new JSONArray();
                JSONArray history = m.getJSONArray("_history");
                for (int i = history.length() - 1; i >= 0; i--) {
                    JSONObject seen = history.getJSONObject(i);
                    JSONObject c = find("courses", seen.getString("course"));
                    list.put(new JSONObject().put("Pkid", c.getInt("Pkid")).put("Title", c.getString("Title"))
                            .put("Pic", abs(c.getString("Images"))).put("UserId", m.getInt("Pkid")).put("TypeId", 357)
                            .put("Aid", c.getInt("_category")).put("Enabled", true).put("CreateTime", seen.getString("time"))
                            .put("Cache1", abs(c.getString("PicURL"))).put("Cache2", c.getString("Author"))
                            .put("Cache3", c.getInt("Praise")));
                }
                return ok().put("memberInfo", list);
            }
            case "SetCommnet": {
                if (p.get("Content").trim().isEmpty()) {
                    return fail("评论内容不能为空");
                }
                if (find("courses", pkid) == null) {
                    return fail("课程不存在");
                }
                data.getJSONArray("comments").put(new JSONObject().put("Pkid", nextId++).put("Relation", member)
                        .put("Images", m.getString("Pic")).put("Nickname", m.getString("Nickname"))
                        .put("Content", p.get("Content")).put("Comment", Double.parseDouble(p.getOrDefault("Comment", "0")))
                        .put("CreateTime", now()).put("_target", pkid).put("_type", p.get("type")));
                return ok().put("success", "评论成功");
            }
            case "AddFocus": {
                String type = p.get("type");
                if (!where("follows", r -> is(r, "_member", member) && is(r, "_pkid", pkid) && is(r, "_type", type)).isEmpty()) {
                    return ok().put("success", "已关注");
                }
                data.getJSONArray("follows").put(new JSONObject().put("_member", member).put("_pkid", pkid).put("_type", type));
                return ok().put("success", "关注成功");
            }
            case "SetConsulting": {
                if (find("sales", p.get("sid")) == null) {
                    return fail("顾问不存在");
                }
                data.getJSONArray("consultations").put(new JSONObject().put("_member", member).put("_sales", p.get("sid"))
                        .put("_project", p.get("pid")).put("_isProject", p.get("isProject")).put("Url", p.get("url"))
                        .put("CreateTime", now()));
                return ok().put("success", "咨询成功");
            }
            case "GetmySalsList":
                return myConsulting(m, p.get("type"));
            case "SetOrder": {
                if (p.get("Realname").isEmpty() || p.get("Tel").isEmpty()) {
                    return fail("请填写姓名和电话");
                }
                if (find("sales", p.get("salseId")) == null) {
                    return fail("顾问不存在");
                }
                int id = nextId++;
                String number = new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
                data.getJSONArray("orders").put(new JSONObject().put("Pkid", id).put("OrderId", number).put("_member", member)
                        .put("_project", p.get("pid")).put("_sales", p.get("salseId")).put("Realname", p.get("Realname"))
                        .put("Tel", p.get("Tel")).put("Email", p.get("Email")).put("Address", p.get("Address"))
                        .put("Payway", p.get("payway")).put("CreateTime", now()));
                return ok().put("order", new JSONObject().put("success", String.valueOf(id)).put("value", number));
            }
            default:
                throw new IllegalStateException(method);
        }
    }

    /** wdzx: the consultants this member asked; wdkh: the members who asked the consultant this member is. */
    private JSONObject myConsulting(JSONObject m, String type) throws JSONException {
        JSONArray list = new JSONArray();
        if (type.equals("wdzx")) {
            for (JSONObject c : where("consultations", r -> is(r, "_member", m.optString("Pkid")))) {
                list.put(out(find("sales", c.getString("_sales"))).put("CreateTime", c.getString("CreateTime")));
            }
        } else if (type.equals("wdkh")) {
            for (JSONObject c : where("consultations", r -> m.has("_sales") && is(r, "_sales", m.optString("_sales")))) {
                JSONObject project = find("projects", c.optString("_project"));
                list.put(customer(find("members", c.getString("_member"))).put("Url", abs(c.getString("Url")))
                        .put("GoodCountry", project == null ? "" : project.getString("Title"))
                        .put("CreateTime", c.getString("CreateTime")));
            }
        } else {
            return fail("类型错误");
        }
        return ok().put("followstate", list);
    }

    /** A member in a consultant row's fields: name, portrait and occupation. */
    private JSONObject customer(JSONObject who) throws JSONException {
        return new JSONObject().put("Pkid", who.getInt("Pkid")).put("Realname", who.getString("Realname"))
                .put("Nickname", who.getString("Nickname")).put("Pic", abs(who.getString("Pic")))
                .put("Occupation", who.getString("Occupation")).put("Iyear", "").put("Url", "")
                .put("GoodCountry", "").put("IsSale", false).put("CreateTime", "");
    }

    private static String[] required(String method) {
        switch (method) {
            case "GetImmigrantListByPkid":
            case "GetImmigrantProlistIsSort":
            case "GetCategoryInfoList":
            case "GetCategoryList":
            case "SetRefreshPraise":
                return new String[]{"pkid"};
            case "GetCommomt":
                return new String[]{"pkid", "type"};
            case "SearchProject":
                return new String[]{"key"};
            case "GetHouseList":
                return new String[]{"CategoryId"};
            case "GetFrontWord":
            case "GetmySalsList":
                return new String[]{"type"};
            case "WxLogin":
                return new String[]{"openid"};
            case "SetCommnet":
                return new String[]{"pkid", "type", "Content"};
            case "AddFocus":
                return new String[]{"pkid", "type"};
            case "SetConsulting":
                return new String[]{"sid", "url", "isProject", "pid"};
            case "SetOrder":
                return new String[]{"pid", "Realname", "Tel", "Email", "Address", "salseId", "payway"};
            default:
                return new String[0];
        }
    }

    private static String missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null) {
                return name;
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A condition id: "0" or absent matches every row. */
    private static boolean any(Map<String, String> p, String key, JSONObject row) {
        String v = p.get(key);
        return isEmpty(v) || v.equals("0") || is(row, "_" + key.toLowerCase(), v);
    }

    private static boolean is(JSONObject row, String key, String value) {
        return row.has(key) && row.optString(key).equals(value);
    }

    private List<JSONObject> where(String table, Predicate<JSONObject> test) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (test.test(rows.getJSONObject(i))) {
                list.add(rows.getJSONObject(i));
            }
        }
        return list;
    }

    private JSONObject find(String table, String pkid) throws JSONException {
        return first(where(table, r -> is(r, "Pkid", pkid)));
    }

    private static JSONObject first(List<JSONObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<JSONObject> page(List<JSONObject> list, String number) {
        int from = Math.min(list.size(), PAGE * (isEmpty(number) ? 0 : Integer.parseInt(number)));
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private JSONArray out(List<JSONObject> rows) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(out(row));
        }
        return array;
    }

    /** The row as sent: without link keys, with absolute image and page addresses. */
    private JSONObject out(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.startsWith("_")) {
                Object v = row.get(key);
                copy.put(key, v instanceof String ? abs((String) v) : v);
            }
        }
        return copy;
    }

    private String abs(String v) {
        return v.startsWith("/img/") || v.startsWith("/page/") ? base + v : v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", "0");
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("error", "1").put("error_messages", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
