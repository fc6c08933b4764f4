/*
 * Turns server responses, passed as any Object whose toString() is JSON text, into flags, strings,
 * maps, lists and entity objects, and for flats, grade tables and model colleges writes the parsed
 * rows to local storage through GradeService. Most methods build a JSONObject or JSONArray, read
 * fields through JSONCatch, often treat a top-level "code" of 0 as success, and on a parse
 * exception print the stack trace and return whatever they had built. Several list parsers first
 * call isSuccess(Object) as a gate. getLendKeyList, repairsList and getVisit hand each array
 * element to getLendkey, getRepair and getVisiter. The variants that take a Context use it to show
 * toasts or to reach storage.
 */
package com.evtato.hqb.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.ChangeRecord;
import com.evtato.hqb.entity.Classify;
import com.evtato.hqb.entity.Dao.Student;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.entity.GradeItem;
import com.evtato.hqb.entity.GradeTable;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.entity.Reparis;
import com.evtato.hqb.entity.SummerBean;
import com.evtato.hqb.entity.VersionInfo;
import com.evtato.hqb.entity.Visiter;
import com.evtato.hqb.entity.Worker;
import com.evtato.hqb.kd.KDBaseSetup;
import com.evtato.hqb.kd.KDGradeItem;
import com.evtato.hqb.kd.KDGradeTable;
import com.evtato.hqb.sd.entity.GradeModel;
import com.evtato.hqb.sd.entity.SDGradeItem;
import com.evtato.hqb.sd.entity.SDGradeTable;
import com.evtato.hqb.utils.constants.SystemConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析json的Util
 */
public class JsonUtils {
    private static String roomId;
    private static String roomName;

    /**
     * 描述:判断网络请求是否成功
     */
    public static boolean isOK(Context mContext, Object res) {
        // Expects the text to hold an object under "response" whose "info" is itself JSON carrying
        // a "code"; only the code text "100000" yields true. A null response shows a connectivity
        // toast, and a body of three characters or fewer shows an error toast with the raw text
        // and is logged under the tag intentError.
        boolean ok = false;
        if (res == null) {
            Toast.makeText(mContext, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
        } else {
            // The empty string is also three characters or fewer, so any body of 0 to 3
            // characters, such as "{}" or "[]", ends here as a request error without being parsed.
            if ("".equals(res.toString()) || res.toString().length() <= 3) {
                Toast.makeText(mContext, "网络请求错误" + res.toString(), Toast.LENGTH_SHORT)
                        .show();
                Log.i("intentError", res.toString());
            } else {
                // The cast on the next line relies on getMapForJson exposing the nested "response"
                // value as a JSONObject.
                Object oRes = StringUtils.getMapForJson(res.toString()).get(
                        "response");
                JSONObject object = (JSONObject) oRes;
                // any failure while reading the response counts as not OK
                try {
                    // Because each finally block returns, any exception thrown while reading
                    // "info" or its "code", including a NullPointerException from a missing key,
                    // is discarded and the current ok value is returned; ok is still false unless
                    // the code check passed.
                    try {
                        Map<String, Object> info1 = StringUtils
                                .getMapForJson(object.getString("info"));
                        // The code is compared as text after toString(), so both a numeric 100000
                        // and the string "100000" produce a match.
                        String code = info1.get("code").toString();
                        if ("100000".equals(code)) {
                            ok = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        return ok;
                    }
                } finally {
                    return ok;
                }
            }
        }
        return ok;
    }

    /**
     * 描述:判断网络请求是否成功
     */
    public static boolean isSuccess(Context mContext, Object res) {
        // Unlike isOK, this variant reads a top-level "code" and counts 0 as success; a nonzero
        // code shows the server's "msg" in a toast, while null or empty text shows the
        // connectivity toast.
        boolean ok = false;
        if (res == null || "".equals(res.toString())) {
            Toast.makeText(mContext, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
        } else {
            // Bodies of one to three characters are reported as request errors and logged rather
            // than parsed.
            if (res.toString().length() <= 3) {
                Toast.makeText(mContext, "网络请求错误" + res.toString(), Toast.LENGTH_SHORT).show();
                Log.i("intentError", res.toString());
            } else {
                try {
                    JSONObject obj = new JSONObject(res.toString());
                    Integer code = JSONCatch.parseInt("code", obj);
                    // Example: {"code":0} returns true; {"code":3,"msg":"x"} shows x in a toast
                    // and returns false.
                    if (0 == code) {
                        ok = true;
                    } else {
                        String msg = JSONCatch.parseString("msg", obj);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ok;
    }

    /**
     * 描述判断code是否等于0,如果等于0则为正确数据
     */
    public static boolean isSuccess(Object res) {
        // Silent counterpart of isSuccess(Context, Object): it shows no toasts, so it needs no
        // Context, and getVisit, getStuinfo, getDromStudent, getFlat and getFlats use it as a gate
        // before parsing. Null gives false at once, text of 0 to 3 characters is only logged, and
        // otherwise the result is true just when the top-level "code" equals 0.
        boolean flag = false;
        if (res == null) {
            return flag;
        }
        if ("".equals(res.toString()) || res.toString().length() <= 3) {
            Log.i("intentError", res.toString());
        } else {
            try {
                JSONObject obj = new JSONObject(res.toString());
                int code = JSONCatch.parseInt("code", obj);
                if (code == 0) {
                    flag = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 描述:获取返回的code
     */
    public static int getNetCode(Object res) {
        // -1 is returned when the text does not parse as a JSON object; otherwise whatever
        // JSONCatch yields for "code" is passed through. res must be non-null, since toString() is
        // called on it before any check.
        int code = -1;
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            code = JSONCatch.parseInt("code", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 描述:获取返回的data
     */
    public static JSONObject getNetData(Object res) {
        // Returns the "data" object of the response, or null when the text is not a JSON object;
        // as in getNetCode, res must be non-null because toString() is called on it unchecked.
        JSONObject data = null;
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            data = JSONCatch.parseJsonobject("data", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 描述:获取已启用且在应用设置列表中的设置标题
     */
    public static String[] getPadSet(Object res) {
        // Collects, in server order, the "title" of each "data" entry whose "isuse" is the string
        // "1" and whose title also appears in SystemConstants.getAppSetList(). A nonzero code or a
        // parse error yields an empty array. Example: entries A (isuse "1"), B (isuse "0") and C
        // (isuse "1" but not in the app list) produce just [A].
        List<String> setlist = new ArrayList<String>();
        try {
            JSONObject obj = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", obj);
            if (0 == code) {
                JSONArray data = JSONCatch.parseJsonarray("data", obj);
                // If "data" comes back null, data.length() throws a NullPointerException, which
                // the catch below turns into an empty result.
                for (int i = 0; i < data.length(); i++) {
                    String title = JSONCatch.parseString("title",
                            data.getJSONObject(i));
                    String isuse = JSONCatch.parseString("isuse",
                            data.getJSONObject(i));
                    if ("1".equals(isuse)
                            && SystemConstants.getAppSetList().contains(title)) {
                        setlist.add(title);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // toArray fills the pre-sized array, so the returned length equals the number of matching
        // titles, zero included.
        String[] set = new String[setlist.size()];
        return setlist.toArray(set);
    }

    /**
     * 描述:msg
     */
    public static String getMsg(Object res) {
        // Starts as the empty string, so a body that fails to parse returns "" instead of null; a
        // parsed body returns whatever JSONCatch gives for "msg".
        String msg = "";
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            msg = JSONCatch.parseString("msg", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 描述: 获得钥匙列表的集合
     */
    public static List<LendKey> getLendKeyList(Object res) {
        // Accepts two layouts: "data" as an array of records, or "data" as an object holding a
        // "list" array. Both lookups are made on the same key and the array result decides the
        // path: a non-empty array is parsed, an empty array gives an empty list, and only when no
        // array is found is the object's "list" read. Each record becomes a LendKey through
        // getLendkey.
        List<LendKey> klist = new ArrayList<LendKey>();
        try {
            JSONObject jres = new JSONObject(res.toString());
            JSONArray datalist = JSONCatch.parseJsonarray("data", jres);
            // The object form of "data" is only consulted in the last branch below, where records
            // sit under data.list.
            JSONObject data = JSONCatch.parseJsonobject("data", jres);
            if (null != datalist && datalist.length() > 0) {
                for (int i = 0; i < datalist.length(); i++) {
                    // getJSONObject throws JSONException for a non-object element, which stops the
                    // loop; keys added before it are still returned.
                    JSONObject obj = datalist.getJSONObject(i);
                    klist.add(getLendkey(obj));
                }
            } else if (null != datalist && 0 == datalist.length()) {

            } else {
                // When "data" is neither an array nor an object holding "list", no records are
                // added; a NullPointerException raised along the way is absorbed by the catch
                // below.
                JSONArray list = JSONCatch.parseJsonarray("list", data);
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        klist.add(getLendkey(obj));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return klist;
    }

    /**
     * 描述:获得单个钥匙对象
     */
    public static LendKey getLendkey(JSONObject data) {
        // Builds one LendKey from records of several kinds that use different field names. The
        // first chain picks the record id and a type code from whichever id field is present, the
        // code treating -1 from parseInt as absent. Later blocks may overwrite that type (7 when
        // businessName is set, 9 when inoutType is set, 2 when articleAllName is set), so the last
        // matching rule wins. Other fields are copied from the first non-empty of several
        // alternative key spellings.
        LendKey key = new LendKey();
        if (-1 != JSONCatch.parseInt("id", data)) {
            key.setBorrowkeyId(JSONCatch.parseInt("id", data));
            key.setType(1);
        } else if (-1 != JSONCatch.parseInt("borrowkeyId", data)) {
            key.setBorrowkeyId(JSONCatch.parseInt("borrowkeyId", data));
            key.setType(1);
        } else if (data.has("id") && data.has("num")) {
            key.setType(1);
        } else if (-1 != JSONCatch.parseInt("backLateId", data)) {
            key.setBorrowkeyId(JSONCatch.parseInt("backLateId", data));
            key.setType(3);
        } else if (-1 != JSONCatch.parseInt("nightId", data)) {
            key.setBorrowkeyId(JSONCatch.parseInt("nightId", data));
            key.setType(4);
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("applyId", data))) {
            key.setBorrowkeyId(Integer.valueOf(JSONCatch.parseString(
                    "applyId", data)));
            key.setType(8);
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("illegalid", data))) {
            key.setBorrowkeyId(Integer.valueOf(JSONCatch.parseString(
                    "illegalid", data)));
            // For type 10 the isOld flag is filled from "isback"; the businessName block below can
            // replace it with the value of "isOld".
            key.setIsOld(JSONCatch.parseInt("isback", data));
            key.setType(10);
        }
        // A non-empty businessName marks type 7 whichever id branch matched above, and also fills
        // the key-status fields that only this kind of record carries.
        if (!TextUtils.isEmpty(JSONCatch.parseString("businessName", data))) {
            key.setIsOld(JSONCatch.parseInt("isOld", data));
            key.setBusinessName(JSONCatch.parseString("businessName", data));
            key.setBedLogId(JSONCatch.parseString("bedLogId", data));
            key.setKeystatus(JSONCatch.parseInt("keystatus", data));
            key.setKeytype(JSONCatch.parseString("keytype", data));
            key.setModetype(JSONCatch.parseString("modetype", data));
            key.setType(7);
        }
        // inoutType other than -1 forces type 9 over any type set above; the articleAllName block
        // at the end can still change it to 2.
        if (-1 != JSONCatch.parseInt("inoutType", data)) {
            key.setInoutType(JSONCatch.parseInt("inoutType", data));
            key.setType(9);
        }
        // Fields without alternatives are copied as returned by JSONCatch, so an absent key yields
        // whatever default it gives.
        key.setCoverpeople(JSONCatch.parseString("coverpeople", data));
        key.setAddTime(JSONCatch.parseString("addTime", data));
        // Each if/else-if chain below takes the first non-empty spelling in the listed order and
        // leaves the field unset when none is present; a record with both "bedId" and "bedid" uses
        // "bedId".
        if (!TextUtils.isEmpty(JSONCatch.parseString("bedId", data))) {
            key.setBedId(JSONCatch.parseString("bedId", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("bedid", data))) {
            key.setBedId(JSONCatch.parseString("bedid", data));
        }
        key.setBpersonnelName(JSONCatch.parseString("bpersonnelName", data));
        key.setEndTime(JSONCatch.parseString("endTime", data));
        // The photo reference can come under four keys; "fileid" takes precedence over
        // "headImgurl", then "img", then "memopath".
        if (!TextUtils.isEmpty(JSONCatch.parseString("fileid", data))) {
            key.setFileid(JSONCatch.parseString("fileid", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("headImgurl", data))) {
            key.setFileid(JSONCatch.parseString("headImgurl", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("img", data))) {
            key.setFileid(JSONCatch.parseString("img", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("memopath", data))) {
            key.setFileid(JSONCatch.parseString("memopath", data));
        }
        key.setHeadurl(JSONCatch.parseString("headurl", data));
        // memo checks "memo", then "Memo", then "remark", so a lower-case memo wins over a remark.
        if (!TextUtils.isEmpty(JSONCatch.parseString("memo", data))) {
            key.setMemo(JSONCatch.parseString("memo", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("Memo", data))) {
            key.setMemo(JSONCatch.parseString("Memo", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("remark", data))) {
            key.setMemo(JSONCatch.parseString("remark", data));
        }
        // Capitalized keys are tried before lower-case ones, so a record with both "Name" and
        // "name" keeps "Name"; student names are the last fallbacks.
        if (!TextUtils.isEmpty(JSONCatch.parseString("Name", data))) {
            key.setName(JSONCatch.parseString("Name", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("name", data))) {
            key.setName(JSONCatch.parseString("name", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("studentName", data))) {
            key.setName(JSONCatch.parseString("studentName", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("studentname", data))) {
            key.setName(JSONCatch.parseString("studentname", data));
        }
        if (!TextUtils.isEmpty(JSONCatch.parseString("Phone", data))) {
            key.setPhone(JSONCatch.parseString("Phone", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("phone", data))) {
            key.setPhone(JSONCatch.parseString("phone", data));
        }
        // Room, bed and summer-bed names all land in roomPath, so the location shown depends on
        // which key the record kind provides.
        if (!TextUtils.isEmpty(JSONCatch.parseString("roomname", data))) {
            key.setRoomPath(JSONCatch.parseString("roomname", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("roomPath", data))) {
            key.setRoomPath(JSONCatch.parseString("roomPath", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("roomName", data))) {
            key.setRoomPath(JSONCatch.parseString("roomName", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("bedPath", data))) {
            key.setRoomPath(JSONCatch.parseString("bedPath", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("summerBedName",
                data))) {
            key.setRoomPath(JSONCatch.parseString("summerBedName", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("bedName", data))) {
            key.setRoomPath(JSONCatch.parseString("bedName", data));
        }
        key.setRpersonnelName(JSONCatch.parseString("rpersonnelName", data));
        // The start time falls back through the time fields of each record kind in this order; a
        // record with both "borrowkeytime" and "addTime" therefore gets borrowkeytime.
        if (!TextUtils.isEmpty(JSONCatch.parseString("startTime", data))) {
            key.setStartTime(JSONCatch.parseString("startTime", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("borrowkeytime", data))) {
            key.setStartTime(JSONCatch.parseString("borrowkeytime", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("backLateTime", data))) {
            key.setStartTime(JSONCatch.parseString("backLateTime", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("addtime", data))) {
            key.setStartTime(JSONCatch.parseString("addtime", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("addTime", data))) {
            key.setStartTime(JSONCatch.parseString("addTime", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("liveTime", data))) {
            key.setStartTime(JSONCatch.parseString("liveTime", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("outTime", data))) {
            key.setStartTime(JSONCatch.parseString("outTime", data));
        }
        // A non-empty "fulladdtime" overrides whatever start time the chain above chose, because
        // it is applied afterwards.
        if (!TextUtils.isEmpty(JSONCatch.parseString("fulladdtime", data))) {
            key.setStartTime(JSONCatch.parseString("fulladdtime", data));
        }
        key.setStatusName(JSONCatch.parseString("statusName", data));
        // studentKey and studentNumber each accept two capitalisations; for the number the
        // all-lower-case spelling is tried first, the reverse of the studentKey order.
        if (!TextUtils.isEmpty(JSONCatch.parseString("studentKey", data))) {
            key.setStudentKey(JSONCatch.parseString("studentKey", data));
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("studentkey", data))) {
            key.setStudentKey(JSONCatch.parseString("studentkey", data));
        }
        if (!TextUtils.isEmpty(JSONCatch.parseString("studentnumber", data))) {
            key.setStudentNumber(JSONCatch.parseString("studentnumber", data));
        } else if (!TextUtils
                .isEmpty(JSONCatch.parseString("studentNumber", data))) {
            key.setStudentNumber(JSONCatch.parseString("studentNumber", data));
        }
        key.setUpdateTime(JSONCatch.parseString("updateTime", data));
        // num is copied unconditionally, so records without it get JSONCatch's default for a
        // missing int.
        key.setNum(JSONCatch.parseInt("num", data));
        // flag prefers "status", then "flag", then "type", each skipped when it reads as -1; the
        // JSON "type" feeds flag here, not the LendKey type chosen above.
        if (-1 != JSONCatch.parseInt("status", data)) {
            key.setFlag(JSONCatch.parseInt("status", data));
        } else if (-1 != JSONCatch.parseInt("flag", data)) {
            key.setFlag(JSONCatch.parseInt("flag", data));
        } else if (-1 != JSONCatch.parseInt("type", data)) {
            key.setFlag(JSONCatch.parseInt("type", data));
        }
        // Goods records are recognised by articleAllName: they switch the type to 2 and take the
        // in/out direction from "inout", replacing any inoutType read earlier. goodsAllName only
        // fills the name and leaves the type alone.
        if (!TextUtils.isEmpty(JSONCatch.parseString("articleAllName", data))) {
            key.setArticleAllName(JSONCatch.parseString("articleAllName", data));
            key.setInoutType(JSONCatch.parseInt("inout", data));
            key.setType(2);
        } else if (!TextUtils.isEmpty(JSONCatch.parseString("goodsAllName",
                data))) {
            key.setArticleAllName(JSONCatch.parseString("goodsAllName", data));
        }
        return key;
    }

    /**
     * 描述获得报修列表
     */
    public static List<Reparis> repairsList(Object res) {
        // Expects the same "response" wrapper as isOK; orders sit at response.content.orderList
        // and each element's "orderInfo" object is mapped by getRepair. A missing level raises a
        // JSONException or NullPointerException, both caught, so the orders parsed before the
        // failure are returned.
        List<Reparis> list = new ArrayList<Reparis>();
        Object oRes = StringUtils.getMapForJson(res.toString()).get("response");
        JSONObject object = (JSONObject) oRes;
        try {
            JSONArray orderList = object.getJSONObject("content").getJSONArray(
                    "orderList");
            for (int i = 0; i < orderList.length(); i++) {
                // An element lacking "orderInfo" makes getJSONObject throw, which ends the loop
                // and leaves out that order and all later ones.
                JSONObject obj = orderList.getJSONObject(i);
                JSONObject orderInfo = obj.getJSONObject("orderInfo");
                list.add(getRepair(orderInfo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 描述获得报修对象
     *
     * @throws JSONException
     */
    public static Reparis getRepair(JSONObject data) throws JSONException {
        // Copies each known order field only when its key is present, so absent keys leave the
        // Reparis field unset. Values are read with getString, which gives numbers as their text
        // form, so numeric codes such as "state" arrive as strings.
        Reparis re = new Reparis();
        if (data.has("state")) {
            re.setRepairs_state(data.getString("state"));
        }
        if (data.has("orderNo")) {
            re.setRepairs_orderNo(data.getString("orderNo"));
        }
        if (data.has("addTime")) {
            re.setRepairs_addTime(data.getString("addTime"));
        }
        if (data.has("addressCode")) {
            re.setRepairs_addressCode(data.getString("addressCode"));
        }
        if (data.has("address")) {
            re.setRepairs_address(data.getString("address"));
        }
        if (data.has("proCode")) {
            re.setRepairs_proCode(data.getString("proCode"));
        }
        if (data.has("proName")) {
            re.setRepairs_proName(data.getString("proName"));
        }
        if (data.has("proDetail")) {
            re.setRepairs_proDetail(data.getString("proDetail"));
        }
        if (data.has("userId")) {
            re.setRepairs_userId(data.getString("userId"));
        }
        if (data.has("userName")) {
            re.setRepairs_userName(data.getString("userName"));
        }
        if (data.has("userTel")) {
            re.setRepairs_userTel(data.getString("userTel"));
        }
        if (data.has("style")) {
            re.setRepairs_style(data.getString("style"));
        }
        if (data.has("revFlag")) {
            re.setRepairs_revFlag(data.getString("revFlag"));
        }
        return re;
    }

    /**
     * 描述:解析寝室
     */
    public static List<Map<String, Object>> parseRoom(Context mContext, Object res) {
        // Reads data.floorList and turns each floor into a map of floor fields plus a "roomList"
        // key holding a list of room maps, keeping server order. A nonzero code shows an error
        // toast with the raw text and returns an empty list.
        List<Map<String, Object>> floorlist = new ArrayList<Map<String, Object>>();
        JSONObject jres;
        try {
            jres = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", jres);
            // Only a code of exactly 0 is parsed; any other value, including what JSONCatch gives
            // for a missing code, takes the toast branch.
            if (0 == code) {
                JSONObject data = JSONCatch.parseJsonobject("data", jres);
                JSONArray JfloorList = JSONCatch
                        .parseJsonarray("floorList", data);
                // A missing floorList leaves the result empty without a toast, since the code was
                // already 0.
                if (JfloorList != null) {
                    for (int i = 0; i < JfloorList.length(); i++) {
                        JSONObject floor = JfloorList.getJSONObject(i);
                        Map<String, Object> floormap = new HashMap<String, Object>();
                        floormap.put("floorName",
                                JSONCatch.parseString("floorName", floor));
                        floormap.put("floorType",
                                JSONCatch.parseString("floorType", floor));
                        floormap.put("floorId",
                                JSONCatch.parseString("floorId", floor));
                        floormap.put("memo", JSONCatch.parseString("memo", floor));
                        // listOrder and bedNum are stored as the Integer values from JSONCatch,
                        // while ids and names are strings; readers of the map must cast each key
                        // to its own type.
                        floormap.put("listOrder",
                                JSONCatch.parseInt("listOrder", floor));
                        floormap.put("bedNum", JSONCatch.parseInt("bedNum", floor));
                        JSONArray roomList = JSONCatch.parseJsonarray("roomList",
                                floor);
                        List<Map<String, Object>> roomlist = new ArrayList<Map<String, Object>>();
                        if (roomList != null) {
                            for (int j = 0; j < roomList.length(); j++) {
                                JSONObject room = roomList.getJSONObject(j);
                                Map<String, Object> roommap = new HashMap<String, Object>();
                                roommap.put("listOrder",
                                        JSONCatch.parseInt("listOrder", room));
                                roommap.put("status",
                                        JSONCatch.parseInt("status", room));
                                roommap.put("roomId",
                                        JSONCatch.parseString("roomId", room));
                                roommap.put("roomName",
                                        JSONCatch.parseString("roomName", room));
                                roommap.put("roomStyle",
                                        JSONCatch.parseString("roomStyle", room));
                                roommap.put("typeId",
                                        JSONCatch.parseString("typeId", room));
                                roommap.put("memo",
                                        JSONCatch.parseString("memo", room));
                                roommap.put("purpose",
                                        JSONCatch.parseString("purpose", room));
                                roommap.put("stuCount",
                                        JSONCatch.parseInt("stuCount", room));
                                roomlist.add(roommap);
                            }
                        }
                        // The room list is attached even when empty, so readers can fetch
                        // "roomList" from any floor map without a null check.
                        floormap.put("roomList", roomlist);
                        floorlist.add(floormap);
                    }
                }
            } else {
                Toast.makeText(mContext,
                        "网络请求错误" + res.toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return floorlist;
    }

    /**
     * 描述:解析楼栋并保存到本地
     */
    public static void saveFlatsJson(Context context, Object res) {
        // For each element of the "data" array, writes one row through GradeService.insertFlats
        // holding the flat id, name, college ids and the "firlever" JSONArray under "flatjson".
        // Elements handled before a JSONException are already written; no earlier rows are removed
        // here, so repeated calls behave as insertFlats decides.
        JSONObject jres;
        try {
            jres = new JSONObject(res.toString());
            JSONArray data = JSONCatch.parseJsonarray("data", jres);
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject flat = data.getJSONObject(i);
                    Map<String, Object> flatmap = new HashMap<String, Object>();
                    flatmap.put("flatid", JSONCatch.parseString("flatid", flat));
                    flatmap.put("flatname",
                            JSONCatch.parseString("flatname", flat));
                    // firlever is put into the map as a JSONArray object, not as text; how it is
                    // persisted is up to insertFlats.
                    flatmap.put("flatjson",
                            JSONCatch.parseJsonarray("firlever", flat));
                    flatmap.put("collegeids",
                            JSONCatch.parseString("collegeids", flat));
                    // The service is built from the caller's Context for each element in turn.
                    GradeService service = new GradeService(context);
                    service.insertFlats(flatmap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述:解析楼层及其房间列表
     */
    public static List<Map<String, Object>> getAllRoom(Object res) {
        // Parses a JSON array of floors into maps keyed "floorid", "collegeids", "floorname" and
        // "roomList", with rooms taken from each floor's "esclever" array. Keys are lower-case,
        // unlike the camel-case maps of parseRoom, so callers must use the spelling of the parser
        // they called.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONArray obj;
        try {
            // Text that is not a JSON array throws JSONException here and the empty list is
            // returned.
            obj = new JSONArray(res.toString());
            if (obj != null) {
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject floorobj = obj.getJSONObject(i);
                    Map<String, Object> floormap = new HashMap<String, Object>();
                    floormap.put("floorid",
                            JSONCatch.parseString("floorid", floorobj));
                    floormap.put("collegeids",
                            JSONCatch.parseString("collegeids", floorobj));
                    floormap.put("floorname",
                            JSONCatch.parseString("floorname", floorobj));
                    // Rooms sit in "esclever"; a floor without it keeps an empty room list.
                    JSONArray esclever = JSONCatch.parseJsonarray("esclever",
                            floorobj);
                    List<Map<String, Object>> roomlist = new ArrayList<Map<String, Object>>();
                    if (esclever != null) {
                        for (int j = 0; j < esclever.length(); j++) {
                            JSONObject room = esclever.getJSONObject(j);
                            Map<String, Object> roommap = new HashMap<String, Object>();
                            roommap.put("collegeids",
                                    JSONCatch.parseString("collegeids", room));
                            roommap.put("shortnames",
                                    JSONCatch.parseString("shortnames", room));
                            roommap.put("listorder",
                                    JSONCatch.parseInt("listorder", room));
                            // The key "listordereoom" is read and stored with this exact spelling;
                            // renaming it on either side breaks the match with the server field
                            // and with readers of the map.
                            roommap.put("listordereoom",
                                    JSONCatch.parseInt("listordereoom", room));
                            roommap.put("purpose",
                                    JSONCatch.parseString("purpose", room));
                            roommap.put("status",
                                    JSONCatch.parseInt("status", room));
                            roommap.put("roomid",
                                    JSONCatch.parseString("roomid", room));
                            roommap.put("roomname",
                                    JSONCatch.parseString("roomname", room));
                            roommap.put("roomstyle",
                                    JSONCatch.parseString("roomstyle", room));
                            roommap.put("ftypeid",
                                    JSONCatch.parseString("ftypeid", room));
                            roommap.put("memo", JSONCatch.parseString("memo", room));
                            roommap.put("stuCount",
                                    JSONCatch.parseInt("stuCount", room));
                            roomlist.add(roommap);
                        }
                    }
                    floormap.put("roomList", roomlist);
                    list.add(floormap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 描述:解析楼层及其房间列表，只保留与collegeIds有交集的楼层和房间
     */
    public static List<Map<String, Object>> getAllRoom(Object res, String collegeIds) {
        // Same output shape as getAllRoom(Object), but leaves out every floor, and then every
        // room, whose "collegeids" shares no id with the comma-separated collegeIds, as decided by
        // StringUtils.haveIntersect. Example: with collegeIds "3,7", a floor tagged "1,7" is kept
        // while its room tagged "2" is dropped, and a floor tagged "4" is skipped with all its
        // rooms.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONArray obj;
        try {
            obj = new JSONArray(res.toString());
            if (obj != null) {
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject floorobj = obj.getJSONObject(i);
                    String floorCollegeIds = JSONCatch.parseString("collegeids", floorobj);
                    if (!StringUtils.haveIntersect(floorCollegeIds, collegeIds, ",")) {
                        continue;
                    }
                    Map<String, Object> floormap = new HashMap<String, Object>();
                    floormap.put("floorid",
                            JSONCatch.parseString("floorid", floorobj));
                    floormap.put("collegeids",
                            JSONCatch.parseString("collegeids", floorobj));
                    floormap.put("floorname",
                            JSONCatch.parseString("floorname", floorobj));
                    JSONArray esclever = JSONCatch.parseJsonarray("esclever",
                            floorobj);
                    List<Map<String, Object>> roomlist = new ArrayList<Map<String, Object>>();
                    if (esclever != null) {
                        for (int j = 0; j < esclever.length(); j++) {
                            JSONObject room = esclever.getJSONObject(j);
                            String roomCollegeIds = JSONCatch.parseString("collegeids", room);
                            // Rooms are filtered on their own tags, independently of their floor,
                            // so a kept floor can end up with an empty room list.
                            if (!StringUtils.haveIntersect(roomCollegeIds, collegeIds, ",")) {
                                continue;
                            }
                            Map<String, Object> roommap = new HashMap<String, Object>();
                            roommap.put("collegeids",
                                    JSONCatch.parseString("collegeids", room));
                            roommap.put("shortnames",
                                    JSONCatch.parseString("shortnames", room));
                            roommap.put("listorder",
                                    JSONCatch.parseInt("listorder", room));
                            roommap.put("listordereoom",
                                    JSONCatch.parseInt("listordereoom", room));
                            roommap.put("purpose",
                                    JSONCatch.parseString("purpose", room));
                            roommap.put("status",
                                    JSONCatch.parseInt("status", room));
                            roommap.put("roomid",
                                    JSONCatch.parseString("roomid", room));
                            roommap.put("roomname",
                                    JSONCatch.parseString("roomname", room));
                            roommap.put("roomstyle",
                                    JSONCatch.parseString("roomstyle", room));
                            roommap.put("ftypeid",
                                    JSONCatch.parseString("ftypeid", room));
                            roommap.put("memo", JSONCatch.parseString("memo", room));
                            roommap.put("stuCount",
                                    JSONCatch.parseInt("stuCount", room));
                            roomlist.add(roommap);
                        }
                    }
                    floormap.put("roomList", roomlist);
                    list.add(floormap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /***
     * @description 寝室查询
     */
    public static List<Map<String, Object>> parseRoom(Context mContext, Object res, String collegeIds) {
        // Filtered form of parseRoom(Context, Object): floors are matched on "collegeIds" and
        // rooms on "stucollegeid" against the comma-separated collegeIds, and unmatched entries
        // are left out. Output keys and the toast on a nonzero code are the same as in the
        // unfiltered version.
        List<Map<String, Object>> floorlist = new ArrayList<Map<String, Object>>();
        JSONObject jres;
        try {
            jres = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", jres);
            if (0 == code) {
                JSONObject data = JSONCatch.parseJsonobject("data", jres);
                JSONArray JfloorList = JSONCatch
                        .parseJsonarray("floorList", data);
                if (JfloorList != null) {
                    for (int i = 0; i < JfloorList.length(); i++) {
                        JSONObject floor = JfloorList.getJSONObject(i);

                        // Floors carry their colleges under camel-case "collegeIds" in this
                        // response, while getAllRoom reads lower-case "collegeids".
                        String floorCollegeIds = JSONCatch.parseString("collegeIds", floor);
                        if (!StringUtils.haveIntersect(floorCollegeIds, collegeIds, ",")) {
                            continue;
                        }
                        Map<String, Object> floormap = new HashMap<String, Object>();
                        floormap.put("floorName",
                                JSONCatch.parseString("floorName", floor));
                        floormap.put("floorType",
                                JSONCatch.parseString("floorType", floor));
                        floormap.put("floorId",
                                JSONCatch.parseString("floorId", floor));
                        floormap.put("memo", JSONCatch.parseString("memo", floor));
                        floormap.put("listOrder",
                                JSONCatch.parseInt("listOrder", floor));
                        floormap.put("bedNum", JSONCatch.parseInt("bedNum", floor));
                        JSONArray roomList = JSONCatch.parseJsonarray("roomList",
                                floor);
                        List<Map<String, Object>> roomlist = new ArrayList<Map<String, Object>>();
                        if (roomList != null) {
                            for (int j = 0; j < roomList.length(); j++) {
                                JSONObject room = roomList.getJSONObject(j);
                                // A floor that matches can still lose all its rooms here, because
                                // rooms are tested against their own "stucollegeid" value.
                                String roomCollegeIds = JSONCatch.parseString("stucollegeid", room);
                                if (!StringUtils.haveIntersect(roomCollegeIds, collegeIds, ",")) {
                                    continue;
                                }
                                Map<String, Object> roommap = new HashMap<String, Object>();
                                roommap.put("listOrder",
                                        JSONCatch.parseInt("listOrder", room));
                                roommap.put("status",
                                        JSONCatch.parseInt("status", room));
                                roommap.put("roomId",
                                        JSONCatch.parseString("roomId", room));
                                roommap.put("roomName",
                                        JSONCatch.parseString("roomName", room));
                                roommap.put("roomStyle",
                                        JSONCatch.parseString("roomStyle", room));
                                roommap.put("typeId",
                                        JSONCatch.parseString("typeId", room));
                                roommap.put("memo",
                                        JSONCatch.parseString("memo", room));
                                roommap.put("purpose",
                                        JSONCatch.parseString("purpose", room));
                                roommap.put("stuCount",
                                        JSONCatch.parseInt("stuCount", room));
                                roomlist.add(roommap);
                            }
                        }
                        floormap.put("roomList", roomlist);
                        floorlist.add(floormap);
                    }
                }
            } else {
                Toast.makeText(mContext,
                        "网络请求错误" + res.toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return floorlist;
    }


    /**
     * 描述:解析床位及学生信息
     */
    public static List<Map<String, Object>> paresBedList(Context context,
                                                         Object res) {
        // Flattens list.floorList[].roomList[].bedList[] into one list of bed maps in that nesting
        // order, each tagged with its room's "roomid". Some keys are renamed: bedNum becomes
        // bedNo, stusex becomes sex, stucollegeName becomes collegeName and stuclassName becomes
        // className. A nonzero code returns an empty list.
        JSONObject obj;
        List<Map<String, Object>> bedlist = new ArrayList<Map<String, Object>>();
        try {
            obj = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", obj);
            if (0 == code) {
                JSONObject list = JSONCatch.parseJsonobject("list", obj);
                JSONArray floorlist = JSONCatch.parseJsonarray("floorList",
                        list);
                // If any of the nested arrays comes back null, length() raises a
                // NullPointerException, which the catch below absorbs, returning the beds gathered
                // up to that point.
                for (int j = 0; j < floorlist.length(); j++) {
                    JSONObject floorobj = floorlist.getJSONObject(j);
                    JSONArray roomList = JSONCatch.parseJsonarray("roomList",
                            floorobj);
                    for (int k = 0; k < roomList.length(); k++) {
                        JSONObject roomobj = roomList.getJSONObject(k);
                        JSONArray bedList = JSONCatch.parseJsonarray("bedList",
                                roomobj);
                        String roomid = JSONCatch.parseString("roomid", roomobj);
                        for (int l = 0; l < bedList.length(); l++) {
                            JSONObject bedobj = bedList.getJSONObject(l);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("bedNo",
                                    JSONCatch.parseString("bedNum", bedobj));
                            map.put("roomid", roomid);
                            map.put("bedid",
                                    JSONCatch.parseString("bedid", bedobj));
                            map.put("studentKey",
                                    JSONCatch.parseString("studentKey", bedobj));
                            map.put("studentName",
                                    JSONCatch.parseString("studentName", bedobj));
                            map.put("studentNumber", JSONCatch.parseString(
                                    "studentNumber", bedobj));
                            // lock and bedStatus are stored as integers and status as a string, so
                            // readers must cast each to its own type.
                            map.put("lock", JSONCatch.parseInt("lock", bedobj));
                            map.put("status",
                                    JSONCatch.parseString("status", bedobj));
                            map.put("bedStatus",
                                    JSONCatch.parseInt("bedStatus", bedobj));
                            map.put("headImgurl",
                                    JSONCatch.parseString("headImgurl", bedobj));
                            map.put("sex",
                                    JSONCatch.parseString("stusex", bedobj));
                            map.put("collegeName", JSONCatch.parseString(
                                    "stucollegeName", bedobj));
                            map.put("className", JSONCatch.parseString(
                                    "stuclassName", bedobj));
                            map.put("phone",
                                    JSONCatch.parseString("phone", bedobj));
                            map.put("currentAddress", JSONCatch.parseString(
                                    "currentAddress", bedobj));
                            map.put("teacherName",
                                    JSONCatch.parseString("teacherName", bedobj));
                            map.put("teacherPhone", JSONCatch.parseString(
                                    "teacherPhone", bedobj));
                            map.put("flatid",
                                    JSONCatch.parseString("flatid", bedobj));
                            map.put("collegeId",
                                    JSONCatch.parseString("collegeId", bedobj));
                            map.put("classId",
                                    JSONCatch.parseString("classId", bedobj));
                            bedlist.add(map);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bedlist;
    }

    /**
     * 描述:解析当前学期信息 .
     *
     * @param res schoolYearName学年名,semesterName学期名,
     *            endTime学期结束时间,startTime学期开始时间，
     *            currentWeek当前周,semesterid学期ID
     */
    public static Map<String, String> parseDate(Object res) {
        // Searches every school year in "data" for semesters whose isCurrent is 1 and copies that
        // semester's name, type, dates, id and week counts into the map; the top-level
        // "schoolYearName" is added whenever the code is 0. If several semesters are flagged
        // current, the last one seen overwrites the earlier ones. A nonzero code gives an empty
        // map.
        JSONObject obj;
        Map<String, String> map = new HashMap<String, String>();
        try {
            obj = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", obj);
            if (0 == code) {
                JSONArray data = JSONCatch.parseJsonarray("data", obj);
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataobj = data.getJSONObject(i);
                        JSONArray semesterList = JSONCatch.parseJsonarray(
                                "semesterList", dataobj);
                        if (semesterList != null) {
                            for (int j = 0; j < semesterList.length(); j++) {
                                JSONObject semesterobj = semesterList
                                        .getJSONObject(j);
                                int isCurrent = JSONCatch.parseInt("isCurrent",
                                        semesterobj);
                                // Only an isCurrent of exactly 1 counts; any other value,
                                // including what JSONCatch returns for a missing flag, is skipped.
                                if (1 == isCurrent) {
                                    map.put("semesterName", JSONCatch
                                            .parseString("semesterName",
                                                    semesterobj));
                                    map.put("semesterType", JSONCatch
                                            .parseString("semesterType",
                                                    semesterobj));
                                    map.put("endTime", JSONCatch.parseString(
                                            "endTime", semesterobj));
                                    map.put("startTime", JSONCatch.parseString(
                                            "startTime", semesterobj));
                                    // The map key is lower-case "semesterid" while the JSON key is
                                    // "semesterId"; callers must read the map spelling.
                                    map.put("semesterid", JSONCatch.parseString(
                                            "semesterId", semesterobj));
                                    // Week counts become strings by concatenation, so whatever
                                    // JSONCatch returns for a missing value appears as its text,
                                    // and a null Integer would become "null".
                                    map.put("countweek",
                                            ("" + JSONCatch.parseInt("countweek",
                                                    semesterobj)));
                                    map.put("currentWeek", "" + JSONCatch.parseInt("currentWeek",
                                            semesterobj));
                                }
                            }
                        }
                    }
                }
                // schoolYearName is read from the top level of the response, not from the year
                // entries, so it is filled even when no semester is current.
                map.put("schoolYearName",
                        JSONCatch.parseString("schoolYearName", obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 描述:解析设置项
     */
    public static Map<String, Integer> parseScsetups(Object res) {
        // Copies sixteen integer settings from the "data" object into a map under the same key
        // names. "code" is not checked, so an error response yields whatever JSONCatch returns for
        // absent keys rather than an empty map.
        Map<String, Integer> map = new HashMap<String, Integer>();
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            JSONObject data = JSONCatch.parseJsonobject("data", obj);
            map.put("bed", JSONCatch.parseInt("bed", data));
            map.put("bedeval", JSONCatch.parseInt("bedeval", data));
            map.put("check", JSONCatch.parseInt("check", data));
            map.put("evaluation", JSONCatch.parseInt("evaluation", data));
            map.put("goodeval", JSONCatch.parseInt("goodeval", data));
            map.put("llleval", JSONCatch.parseInt("llleval", data));
            map.put("month", JSONCatch.parseInt("month", data));
            map.put("noneval", JSONCatch.parseInt("noneval", data));
            map.put("paseval", JSONCatch.parseInt("paseval", data));
            map.put("pass", JSONCatch.parseInt("pass", data));
            map.put("photo", JSONCatch.parseInt("photo", data));
            map.put("role", JSONCatch.parseInt("role", data));
            map.put("roomeval", JSONCatch.parseInt("roomeval", data));
            map.put("takephoto", JSONCatch.parseInt("takephoto", data));
            map.put("wgphoto", JSONCatch.parseInt("wgphoto", data));
            map.put("week", JSONCatch.parseInt("week", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @description 描述:解析开启的考核表的类型及评分项
     */
    public static List<GradeTable> parseGradeItem(Context context, Object res) {
        // Builds GradeTable entries, one per type in the "typeList" of an open table, each holding
        // its items and their sub-items, with the table's id copied onto every type. A nonzero
        // code shows an error toast with the raw text.
        JSONObject ores;
        List<GradeTable> list_table = null;
        try {
            ores = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", ores);
            if (0 == code) {
                JSONArray data = JSONCatch.parseJsonarray("data", ores);
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        String isOpen = JSONCatch.parseString("isOpen", obj);
                        String tableId = JSONCatch.parseString("tableId", obj);
                        // isOpen is compared as the string "1"; closed tables contribute neither
                        // types nor items.
                        if ("1".equals(isOpen)) {
                            JSONCatch.parseString("title", obj);
                            JSONArray typeList = JSONCatch.parseJsonarray(
                                    "typeList", obj);
                            // list_table is created only inside an open table, so when the code is
                            // 0 but no table is open, or "data" is missing, the method returns
                            // null rather than an empty list and callers must check for null.
                            list_table = new ArrayList<GradeTable>();
                            if (typeList != null) {
                                for (int j = 0; j < typeList.length(); j++) {
                                    JSONObject typeobj = typeList
                                            .getJSONObject(j);
                                    GradeTable table = new GradeTable();
                                    table.setBetterValue(JSONCatch.parseString(
                                            "betterValue", typeobj));
                                    table.setListOrder(JSONCatch.parseString(
                                            "listOrder", typeobj));
                                    table.setPassContinuity(JSONCatch
                                            .parseString("passContinuity",
                                                    typeobj));
                                    table.setPassNumber(JSONCatch.parseString(
                                            "passNumber", typeobj));
                                    table.setPassValue(JSONCatch.parseString(
                                            "passValue", typeobj));
                                    table.setStandardType(JSONCatch
                                            .parseString("standardType",
                                                    typeobj));
                                    table.setTitle(JSONCatch.parseString(
                                            "title", typeobj));
                                    table.setTypeId(JSONCatch.parseString(
                                            "typeId", typeobj));
                                    // Every type row records the id of the table it came from, so
                                    // rows stay traceable once the table level is flattened away.
                                    table.setTableId(tableId);
                                    JSONArray itemList = JSONCatch
                                            .parseJsonarray("itemList", typeobj);
                                    List<GradeItem> list_item = new ArrayList<GradeItem>();
                                    if (itemList != null) {
                                        for (int k = 0; k < itemList.length(); k++) {
                                            JSONObject itemobj = itemList
                                                    .getJSONObject(k);
                                            GradeItem item = new GradeItem();
                                            String fid_item = JSONCatch
                                                    .parseString(
                                                            "fid",
                                                            itemobj);
                                            Integer fullMark = JSONCatch
                                                    .parseInt("fullMark",
                                                            itemobj);
                                            String itemId = JSONCatch
                                                    .parseString("itemId",
                                                            itemobj);
                                            String listOrder_item = JSONCatch
                                                    .parseString("listOrder",
                                                            itemobj);
                                            Integer standardType_item = JSONCatch
                                                    .parseInt("standardType",
                                                            itemobj);
                                            String title_item = JSONCatch
                                                    .parseString("title",
                                                            itemobj);
                                            String number = JSONCatch
                                                    .parseString("number",
                                                            itemobj);
                                            String typeId_item = JSONCatch
                                                    .parseString("typeId",
                                                            itemobj);
                                            JSONArray subNodes = JSONCatch
                                                    .parseJsonarray("subNodes",
                                                            itemobj);
                                            // list_sub is set on the item even when "subNodes" is
                                            // missing, so readers get an empty list rather than
                                            // null.
                                            List<GradeItem> list_sub = new ArrayList<GradeItem>();
                                            if (subNodes != null) {
                                                for (int l = 0; l < subNodes
                                                        .length(); l++) {
                                                    JSONObject subobj = subNodes
                                                            .getJSONObject(l);
                                                    GradeItem citem = new GradeItem();
                                                    // Sub-item fid, itemId, listOrder and typeId are
                                                    // read as integers and concatenated into strings,
                                                    // whereas the parent item reads the same keys
                                                    // directly as strings.
                                                    citem.setFid(""
                                                            + JSONCatch.parseInt(
                                                            "fid", subobj));
                                                    citem.setFullMark(JSONCatch.parseInt("fullMark", subobj));
                                                    // Both the full mark and the current mark start at
                                                    // fullMark, so a new item begins with its mark equal
                                                    // to its full mark; the parent item below does the
                                                    // same.
                                                    citem.setMark(JSONCatch.parseInt("fullMark", subobj));
                                                    citem.setItemId(""
                                                            + JSONCatch.parseInt("itemId", subobj));
                                                    citem.setListOrder("" + JSONCatch.parseInt("listOrder", subobj));
                                                    citem.setStandardType(JSONCatch.parseInt("standardType", subobj));
                                                    citem.setTitle(JSONCatch.parseString("title", subobj));
                                                    citem.setTypeId("" + JSONCatch.parseInt("typeId", subobj));
                                                    citem.setNumber(JSONCatch.parseString("number", subobj));
                                                    list_sub.add(citem);
                                                }
                                            }
                                            item.setFid(fid_item);
                                            item.setFullMark(fullMark);
                                            item.setMark(fullMark);
                                            item.setItemId(itemId);
                                            item.setListOrder(listOrder_item);
                                            item.setNumber(number);
                                            item.setStandardType(standardType_item);
                                            item.setTitle(title_item);
                                            item.setTypeId(typeId_item);
                                            item.setSubNodes(list_sub);
                                            list_item.add(item);
                                        }
                                    }
                                    table.setItemList(list_item);
                                    list_table.add(table);
                                }
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(context, "网络请求错误" + res.toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list_table;
    }

    /**
     * @return 描述:解析高频违规列表
     */
    public static List<GradeItem> parseIll(Object res) {
        // Parses a two-level list: each "data" entry becomes a parent GradeItem and its "subNodes"
        // become children, which additionally carry the "isconfiscat" flag. Unlike parseGradeItem,
        // marks are not pre-filled and typeId and standardType are not read. A nonzero code or
        // missing data gives an empty list.
        JSONObject ores;
        List<GradeItem> list = new ArrayList<GradeItem>();
        try {
            ores = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", ores);
            if (0 == code) {
                JSONArray data = JSONCatch.parseJsonarray("data", ores);
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        GradeItem item = new GradeItem();
                        JSONArray subNodes = JSONCatch.parseJsonarray(
                                "subNodes", obj);
                        List<GradeItem> list_sub = new ArrayList<GradeItem>();
                        if (subNodes != null) {
                            for (int l = 0; l < subNodes.length(); l++) {
                                JSONObject subobj = subNodes.getJSONObject(l);
                                GradeItem citem = new GradeItem();
                                citem.setFid(""
                                        + JSONCatch.parseInt("fid", subobj));
                                citem.setFullMark(JSONCatch.parseInt(
                                        "fullMark", subobj));
                                citem.setItemId(""
                                        + JSONCatch.parseInt("itemId", subobj));
                                citem.setListOrder(""
                                        + JSONCatch.parseInt("listOrder",
                                        subobj));
                                citem.setTitle(JSONCatch.parseString("title",
                                        subobj));
                                citem.setIsconfiscat(JSONCatch.parseInt("isconfiscat",
                                        subobj));
                                list_sub.add(citem);
                            }
                        }
                        // The parent's fid is read as an integer and turned into text, while
                        // itemId and listOrder are read as strings.
                        item.setFid("" + JSONCatch.parseInt("fid", obj));
                        item.setFullMark(JSONCatch.parseInt("fullMark", obj));
                        item.setItemId(JSONCatch.parseString("itemId", obj));
                        item.setListOrder(JSONCatch.parseString("listOrder",
                                obj));
                        item.setTitle(JSONCatch.parseString("title", obj));
                        item.setSubNodes(list_sub);
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 描述:图片上传，取data中的fileid值
     */
    public static String parseUpdowmPic(Object res) {
        // Returns the uploaded file's id as text taken from data.fileId, read as an integer; a
        // nonzero code or a parse failure returns the empty string, which callers can test to
        // detect failure.
        String fileId = "";
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", obj);
            if (0 == code) {
                JSONObject data = JSONCatch.parseJsonobject("data", obj);
                fileId = "" + JSONCatch.parseInt("fileId", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileId;
    }

    /**
     * @return 描述:检查数据
     */
    public static Map<String, Object> getCheck(Context context, Object res) {
        // Finds the first check in list.dataList whose date range contains today and returns its
        // title, tableId, checkId and the flat ids it shares with the comma-separated "flatids"
        // preference. Null or empty input returns null; when no check is current, the code is
        // nonzero or parsing fails, the result is an empty map.
        Map<String, Object> map;
        if (res != null && !"".equals(res.toString())) {
            int checkId = 0;
            map = new HashMap<String, Object>();
            String endTime, startTime;
            List<String> flatidlist = new ArrayList<String>();
            try {
                JSONObject obj = new JSONObject(res.toString());
                int code = JSONCatch.parseInt("code", obj);
                if (0 == code) {
                    JSONObject list = JSONCatch.parseJsonobject("list", obj);
                    JSONArray datalist = JSONCatch.parseJsonarray("dataList",
                            list);
                    if (datalist != null) {
                        for (int i = 0; i < datalist.length(); i++) {
                            JSONObject data = datalist.getJSONObject(i);
                            endTime = JSONCatch.parseString("endTime", data);
                            startTime = JSONCatch
                                    .parseString("startTime", data);
                            // The two subtractDay calls compare dates in yyyy-MM-dd form against
                            // startTime and endTime, both ends inclusive through the >= 0 tests; a
                            // check running from day 10 to day 12 matches on days 10, 11 and 12.
                            if (TimeUtils.subtractDay(TimeUtils.getSysdate(), startTime, "yyyy-MM-dd") >= 0 && TimeUtils.subtractDay(endTime, TimeUtils.getSysdate(), "yyyy-MM-dd") >= 0) {
                                String userflats = SharePreUtils.read(context, "flatids");
                                // If the "flatids" preference is null, split throws a
                                // NullPointerException, which is caught, and the map returned is
                                // still empty because nothing has been put yet.
                                List<String> flats = Arrays.asList(userflats.split(","));
                                JSONArray flatIds = JSONCatch.parseJsonarray(
                                        "flatIds", data);
                                if (flatIds != null) {
                                    for (int j = 0; j < flatIds.length(); j++) {
                                        JSONObject flatobj = flatIds
                                                .getJSONObject(j);
                                        String flatId = JSONCatch.parseString(
                                                "flatId", flatobj);
                                        // checkId is taken only when at least one of the check's
                                        // flats belongs to the user; otherwise it stays 0 while
                                        // title and tableId are still returned, so callers should
                                        // look at checkId or flatidlist to see whether the user
                                        // takes part.
                                        if (flats.contains(flatId)) {
                                            flatidlist.add(flatId);
                                            checkId = JSONCatch.parseInt(
                                                    "checkId", data);
                                        }
                                    }
                                }
                                map.put("title",
                                        JSONCatch.parseString("title", data));
                                map.put("checkId", checkId);
                                map.put("tableId",
                                        JSONCatch.parseString("tableId", data));
                                map.put("flatidlist", flatidlist);
                                // Returning inside the loop means later checks are not considered,
                                // even when they also cover today.
                                return map;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            map = null;
        }
        return map;
    }

    /**
     * 描述:解析访客对象
     */
    public static Visiter getVisiter(Object res) {
        // Fills a Visiter from one visit record given either as JSON text or as a JSONObject,
        // since both yield the same text through toString(). On a parse failure the Visiter is
        // returned with only the fields set before the error.
        Visiter visiter = new Visiter();
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            visiter.setCoverpeople(JSONCatch.parseString("coverpeople", obj));
            // Status is read from the capitalized key "Status" while every other field uses lower
            // camel case; a record holding only lower-case "status" gets JSONCatch's default.
            visiter.setStatus(JSONCatch.parseInt("Status", obj));
            visiter.setVisitid(JSONCatch.parseInt("visitid", obj));
            visiter.setAddTime(JSONCatch.parseString("addTime", obj));
            visiter.setAtionName(JSONCatch.parseString("ationName", obj));
            visiter.setBedId(JSONCatch.parseString("bedId", obj));
            visiter.setCredential(JSONCatch.parseString("credential", obj));
            visiter.setCredentialType(JSONCatch.parseInt("credentialType", obj));
            visiter.setEndTime(JSONCatch.parseString("endTime", obj));
            visiter.setEpersonnelName(JSONCatch.parseString("epersonnelName",
                    obj));
            visiter.setMemo(JSONCatch.parseString("memo", obj));
            visiter.setMemoPath(JSONCatch.parseString("memoPath", obj));
            visiter.setName(JSONCatch.parseString("name", obj));
            visiter.setPeopleName(JSONCatch.parseString("peopleName", obj));
            visiter.setPhone(JSONCatch.parseString("phone", obj));
            visiter.setPhotoPath(JSONCatch.parseString("photoPath", obj));
            visiter.setRoomPath(JSONCatch.parseString("roomPath", obj));
            visiter.setStartTime(JSONCatch.parseString("startTime", obj));
            visiter.setStudentKey(JSONCatch.parseString("studentKey", obj));
            visiter.setStudentNumber(JSONCatch.parseString("studentNumber", obj));
            visiter.setSpersonnelName(JSONCatch.parseString("spersonnelName", obj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return visiter;
    }

    /**
     * 描述:把实体转换为异动记录
     */
    public static ChangeRecord getChange(Object res) {
        // Maps the record under "data" into a ChangeRecord, handling two layouts. When "livetime"
        // is non-empty, submit, check and execute times are read as longs and livetime becomes the
        // flag; otherwise times and operators come from the "list" of steps and the flag from
        // whichever change-kind key is present. Name, class path and both room paths fall back
        // through alternative key spellings, the first non-empty one winning.
        ChangeRecord change = new ChangeRecord();
        JSONObject obj;
        try {
            JSONObject resobj = new JSONObject(res.toString());
            obj = JSONCatch.parseJsonobject("data", resobj);
            if (obj != null) {
                change.setMemo(JSONCatch.parseString("memo", obj));
                if (!TextUtils
                        .isEmpty(JSONCatch.parseString("studentName", obj))) {
                    change.setName(JSONCatch.parseString("studentName", obj));
                } else if (!TextUtils
                        .isEmpty(JSONCatch.parseString("name", obj))) {
                    change.setName(JSONCatch.parseString("name", obj));
                }
                if (!TextUtils.isEmpty(JSONCatch.parseString("collegeMessage", obj))) {
                    change.setClassPath(JSONCatch.parseString("collegeMessage",
                            obj));
                } else if (!TextUtils.isEmpty(JSONCatch.parseString(
                        "classPath", obj))) {
                    change.setClassPath(JSONCatch.parseString("classPath", obj));
                }
                change.setStudentA(JSONCatch.parseString("studentA", obj));
                change.setStudentB(JSONCatch.parseString("studentB", obj));
                if (!TextUtils.isEmpty(JSONCatch.parseString("roomPath", obj))) {
                    change.setRoomPath(JSONCatch.parseString("roomPath", obj));
                } else if (!TextUtils.isEmpty(JSONCatch.parseString(
                        "roomPathA", obj))) {
                    change.setRoomPath(JSONCatch.parseString("roomPathA", obj));
                } else if (!TextUtils.isEmpty(JSONCatch.parseString(
                        "bedPath", obj))) {
                    change.setRoomPath(JSONCatch.parseString("bedPath", obj));
                }
                // The new room path prefers roomnewPath, then roomPathB, then summerBedPath,
                // following the same pattern as the old-path chain above.
                if (!TextUtils.isEmpty(JSONCatch.parseString("roomnewPath",
                        obj))) {
                    change.setNewRoomPath(JSONCatch.parseString("roomnewPath",
                            obj));
                } else if (!TextUtils.isEmpty(JSONCatch.parseString(
                        "roomPathB", obj))) {
                    change.setNewRoomPath(JSONCatch.parseString("roomPathB", obj));
                } else if (!TextUtils.isEmpty(JSONCatch.parseString(
                        "summerBedPath", obj))) {
                    change.setNewRoomPath(JSONCatch.parseString("summerBedPath", obj));
                }
                change.setKeystatus(JSONCatch.parseInt("keystatus", obj));
                change.setKeytype(JSONCatch.parseString("keytype", obj));
                if (!TextUtils.isEmpty(JSONCatch.parseString("livetime", obj))) {
                    // parseLong results are concatenated into strings, so timestamps are kept as
                    // numeric text, unlike the other layout where addtime is already a string.
                    change.setAddtime(""
                            + JSONCatch.parseLong("addTime", obj));
                    change.setAdminName(JSONCatch.parseString("submitter", obj));
                    change.setCreateTime0(""
                            + JSONCatch.parseLong("checkTime", obj));
                    change.setUsername0(JSONCatch.parseString("checker", obj));
                    change.setCreateTime1(""
                            + JSONCatch.parseLong("executTime", obj));
                    change.setUsername1(JSONCatch.parseString("executor", obj));
                    change.setFlag(JSONCatch.parseString("livetime", obj));
                } else {
                    // In this layout addtime and adminName come straight from the data object as
                    // strings; the step list only supplies operators and their times.
                    JSONArray list = JSONCatch.parseJsonarray("list", obj);
                    change.setAddtime(JSONCatch.parseString("addtime", obj));
                    change.setAdminName(JSONCatch.parseString("adminName", obj));
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject listobj = list.getJSONObject(i);
                            int status = JSONCatch.parseInt("status", listobj);
                            int recordStatus = JSONCatch.parseInt(
                                    "recordStatus", listobj);
                            String createTime = JSONCatch.parseString(
                                    "createTime", listobj);
                            String username = JSONCatch.parseString(
                                    "username", listobj);
                            // A step with status or recordStatus 0 fills the first operator slot
                            // and one with 1 fills the second; a later step with the same value
                            // overwrites an earlier one, and other values are ignored. Example:
                            // steps (status 0, A) then (status 1, B) give username0 A and
                            // username1 B.
                            if (status == 0 || recordStatus == 0) {
                                change.setCreateTime0(createTime);
                                change.setUsername0(username);
                            } else if (status == 1 || recordStatus == 1) {
                                change.setCreateTime1(createTime);
                                change.setUsername1(username);
                            }
                            // These flag lookups read the data object, not the step, so every pass
                            // gives the same result; keys are tried in the order 相互调宿, 入住, 退宿, 调宿.
                            // For 入住 and 退宿 the plain roomPath also becomes the new room path,
                            // replacing what the chain above chose.
                            if (!TextUtils.isEmpty(JSONCatch.parseString("相互调宿",
                                    obj))) {
                                change.setFlag(JSONCatch.parseString("相互调宿", obj));
                            } else if (!TextUtils.isEmpty(JSONCatch.parseString(
                                    "入住", obj))) {
                                change.setFlag(JSONCatch.parseString("入住", obj));
                                change.setNewRoomPath(JSONCatch.parseString(
                                        "roomPath", obj));
                            } else if (!TextUtils.isEmpty(JSONCatch.parseString(
                                    "退宿", obj))) {
                                change.setFlag(JSONCatch.parseString("退宿", obj));
                                change.setNewRoomPath(JSONCatch.parseString(
                                        "roomPath", obj));
                            } else if (!TextUtils.isEmpty(JSONCatch.parseString(
                                    "调宿", obj))) {
                                change.setFlag(JSONCatch.parseString("调宿", obj));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return change;
    }

    /**
     * 描述:把实体转换为房间调宿
     */
    public static ChangeRecord getRoomChange(Object res) {
        // Reads the first element of data.changeList for both students, both room paths, memo, add
        // time, operator and key status, then walks data.recordList to fill the two operator slots
        // by "recordstatus" 0 or 1. The flag becomes the fixed text 房间调宿 only when at least one
        // record exists. A missing or empty changeList ends parsing through a caught exception,
        // leaving the record unfilled.
        ChangeRecord change = new ChangeRecord();
        JSONObject obj;
        try {
            JSONObject resobj = new JSONObject(res.toString());
            obj = JSONCatch.parseJsonobject("data", resobj);
            if (obj != null) {
                JSONArray list = JSONCatch.parseJsonarray("changeList", obj);
                JSONObject roomchange = list.getJSONObject(0);
                change.setMemo(JSONCatch.parseString("memo", roomchange));
                change.setStudentA(JSONCatch.parseString("astudentname",
                        roomchange));
                change.setStudentB(JSONCatch.parseString("bstudentname",
                        roomchange));
                change.setRoomPath(JSONCatch.parseString("aroompath", roomchange));
                change.setNewRoomPath(JSONCatch.parseString("broompath",
                        roomchange));
                change.setAddtime(JSONCatch.parseString("addtime", roomchange));
                change.setAdminName(JSONCatch.parseString("adminname",
                        roomchange));
                change.setKeystatus(JSONCatch.parseInt("keystatus", roomchange));
                // The key type is taken from "statustype" here, whereas getChange reads "keytype".
                change.setKeytype(JSONCatch.parseString("statustype", roomchange));
                JSONArray listobj = JSONCatch.parseJsonarray("recordList", obj);
                if (listobj != null) {
                    for (int i = 0; i < listobj.length(); i++) {
                        JSONObject eachobj = listobj.getJSONObject(i);
                        int recordStatus = JSONCatch.parseInt("recordstatus",
                                eachobj);
                        String createTime = JSONCatch.parseString("createtime",
                                eachobj);
                        String username = JSONCatch.parseString("username",
                                eachobj);
                        if (recordStatus == 0) {
                            change.setCreateTime0(createTime);
                            change.setUsername0(username);
                        } else if (recordStatus == 1) {
                            change.setCreateTime1(createTime);
                            change.setUsername1(username);
                        }
                        change.setFlag("房间调宿");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return change;
    }

    /**
     * 描述: 获得访客集合
     */
    public static List<Visiter> getVisit(Object res) {
        // Gated by isSuccess(Object), so a failed or unparsable response gives an empty list
        // without further work. Records come from data.list, and each JSONObject goes to
        // getVisiter, which re-parses it from its toString() text.
        List<Visiter> vlist = new ArrayList<Visiter>();
        if (isSuccess(res)) {
            JSONObject object;
            try {
                object = new JSONObject(res.toString());
                JSONObject data = JSONCatch.parseJsonobject("data", object);
                JSONArray list = JSONCatch.parseJsonarray("list", data);
                JSONCatch.parseInt("recordCount", data).intValue();
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        Visiter visiter = getVisiter(obj);
                        vlist.add(visiter);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return vlist;
    }

    /**
     * 描述:获学生资料
     */
    public static Student getStuinfo(Object res) {
        // Returns a Student filled from the "data" object when isSuccess(Object) accepts the
        // response, and an unfilled Student otherwise, so failure is never signalled by null.
        // fileId is the only field read as an integer; the rest are copied as text.
        Student stu = new Student();
        if (isSuccess(res)) {
            JSONObject obj;
            try {
                obj = new JSONObject(res.toString());
                JSONObject data = JSONCatch.parseJsonobject("data", obj);
                stu.setStudentNumber(JSONCatch.parseString("studentNumber",
                        data));
                stu.setName(JSONCatch.parseString("name", data));
                stu.setHeadImgurl(JSONCatch.parseString("headImgurl", data));
                stu.setSex(JSONCatch.parseString("sex", data));
                stu.setBirthDay(JSONCatch.parseString("birthDay", data));
                stu.setPolitical(JSONCatch.parseString("political", data));
                stu.setNation(JSONCatch.parseString("nation", data));
                stu.setOrigin(JSONCatch.parseString("origin", data));
                stu.setMarital(JSONCatch.parseString("marital", data));
                stu.setIdentityCard(JSONCatch.parseString("identityCard", data));
                stu.setCollegeId(JSONCatch.parseString("collegeId", data));
                stu.setCollegeName(JSONCatch.parseString("collegeName", data));
                stu.setClassId(JSONCatch.parseString("classId", data));
                stu.setClassName(JSONCatch.parseString("className", data));
                stu.setStudentGrade(JSONCatch.parseString("studentGrade", data));
                stu.setStudentType(JSONCatch.parseString("studentType", data));
                stu.setHomeAddress(JSONCatch.parseString("homeAddress", data));
                stu.setPhone(JSONCatch.parseString("phone", data));
                stu.setCurrentAddress(JSONCatch.parseString("currentAddress", data));
                stu.setMemo(JSONCatch.parseString("memo", data));
                stu.setTeacherName(JSONCatch.parseString("teacherName", data));
                stu.setTeacherPhone(JSONCatch.parseString("teacherPhone", data));
                stu.setStatusName(JSONCatch.parseString("statusName", data));
                stu.setDegree(JSONCatch.parseString("degree", data));
                stu.setFileId(JSONCatch.parseInt("fileId", data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stu;
    }

    /**
     * 描述:查询寝室成员，返回信息集合
     */
    public static List<Map<String, Object>> getDromStudent(Object res) {
        // Returns one map per bed from the top-level "list" array rather than from "data", with
        // bedNum stored as an integer and the other values as strings; a response rejected by
        // isSuccess(Object) gives an empty list.
        List<Map<String, Object>> dlist = new ArrayList<Map<String, Object>>();
        if (isSuccess(res)) {
            try {
                JSONObject obj = new JSONObject(res.toString());
                JSONArray list = JSONCatch.parseJsonarray("list", obj);
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject lobj = list.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("bedName",
                                JSONCatch.parseString("bedName", lobj));
                        map.put("bedId",
                                JSONCatch.parseString("bedId", lobj));
                        map.put("studentKey",
                                JSONCatch.parseString("studentKey", lobj));
                        map.put("studentName",
                                JSONCatch.parseString("studentName", lobj));
                        map.put("studentNumber",
                                JSONCatch.parseString("studentNumber", lobj));
                        map.put("headImgurl",
                                JSONCatch.parseString("headImgurl", lobj));
                        map.put("phone",
                                JSONCatch.parseString("phone", lobj));
                        map.put("bedNum",
                                JSONCatch.parseInt("bedNum", lobj));
                        dlist.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return dlist;
    }

    /**
     * @return 描述:获得楼栋数据
     */
    public static List<Flat> getFlat(Object res) {
        // Walks data.cmpusList[].liveAreaList[].flatList[] and makes one Flat per flat, titled
        // with the live-area title and the flat title joined by a hyphen: area "East" and flat "3"
        // give "East-3". The campus title does not enter the result, so flats with equal area and
        // flat titles under different campuses get identical titles.
        List<Flat> list = new ArrayList<Flat>();
        if (isSuccess(res)) {
            JSONObject obj;
            try {
                obj = new JSONObject(res.toString());
                JSONObject data = JSONCatch.parseJsonobject("data", obj);
                JSONArray cmpusList = JSONCatch.parseJsonarray("cmpusList",
                        data);
                if (cmpusList != null) {
                    for (int i = 0; i < cmpusList.length(); i++) {
                        JSONObject campusobj = cmpusList.getJSONObject(i);
                        JSONCatch.parseString("title", campusobj);
                        JSONArray liveAreaList = JSONCatch.parseJsonarray(
                                "liveAreaList", campusobj);
                        if (liveAreaList != null) {
                            for (int j = 0; j < liveAreaList.length(); j++) {
                                JSONObject liveAreaobj = liveAreaList
                                        .getJSONObject(j);
                                String liveArea = JSONCatch.parseString("title",
                                        liveAreaobj);
                                JSONArray flatList = JSONCatch.parseJsonarray(
                                        "flatList", liveAreaobj);
                                if (flatList != null) {
                                    for (int k = 0; k < flatList.length(); k++) {
                                        JSONObject flatobj = flatList
                                                .getJSONObject(k);
                                        String flat = JSONCatch.parseString(
                                                "title", flatobj);
                                        Flat f = new Flat();
                                        // sex and listOrder come through as integers; only flatId
                                        // and the combined title are text.
                                        f.setFlatId(JSONCatch.parseString("flatId", flatobj));
                                        f.setSex(JSONCatch.parseInt("sex", flatobj));
                                        f.setListOrder(JSONCatch.parseInt("listOrder",
                                                flatobj));
                                        f.setTitle(liveArea + "-" + flat);
                                        list.add(f);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * @return 描述:获得楼栋数据
     */
    public static List<String> getFlats(Object res) {
        // Same traversal as getFlat, but returns only the joined titles and with no separator:
        // area "East" and flat "3" give "East3". Comparisons against getFlat titles must account
        // for the missing hyphen.
        List<String> list = new ArrayList<String>();
        if (isSuccess(res)) {
            JSONObject obj;
            try {
                obj = new JSONObject(res.toString());
                JSONObject data = JSONCatch.parseJsonobject("data", obj);
                JSONArray cmpusList = JSONCatch.parseJsonarray("cmpusList",
                        data);
                if (cmpusList != null) {
                    for (int i = 0; i < cmpusList.length(); i++) {
                        JSONObject campusobj = cmpusList.getJSONObject(i);
                        JSONCatch.parseString("title", campusobj);
                        JSONArray liveAreaList = JSONCatch.parseJsonarray(
                                "liveAreaList", campusobj);
                        if (liveAreaList != null) {
                            for (int j = 0; j < liveAreaList.length(); j++) {
                                JSONObject liveAreaobj = liveAreaList
                                        .getJSONObject(j);
                                String liveArea = JSONCatch.parseString(
                                        "title", liveAreaobj);
                                JSONArray flatList = JSONCatch.parseJsonarray(
                                        "flatList", liveAreaobj);
                                if (flatList != null) {
                                    for (int k = 0; k < flatList.length(); k++) {
                                        JSONObject flatobj = flatList
                                                .getJSONObject(k);
                                        String flat = JSONCatch.parseString(
                                                "title", flatobj);
                                        list.add(liveArea + flat);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 描述:解析登录返回的用户信息
     */
    public static Map<String, Object> parseUserInfo(Object res) {
        // Copies login fields from "data" into a map, storing some under two spellings: "flatids"
        // holds flatIds with single quotes removed and trimmed while "flatIds" keeps the raw
        // value, and "adminid" and "adminId" hold the same id. Example: flatIds "'1','2'" gives
        // flatids "1,2", the comma-separated form getCheck splits when it reads the "flatids"
        // preference. No code check is made.
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            JSONObject data = JSONCatch.parseJsonobject("data", obj);
            map.put("flatids",
                    JSONCatch.parseString("flatIds", data).replaceAll("'", "")
                            .trim());
            map.put("flatIds",
                    JSONCatch.parseString("flatIds", data));
            map.put("adminid",
                    JSONCatch.parseString("adminId", data));
            map.put("adminId",
                    JSONCatch.parseString("adminId", data));
            map.put("roleId", JSONCatch.parseString("roleId", data));
            map.put("token", JSONCatch.parseString("token", data));
            map.put("userAccount",
                    JSONCatch.parseString("userAccount", data));
            map.put("userName",
                    JSONCatch.parseString("userName", data));
            map.put("schoolCode",
                    JSONCatch.parseString("schoolCode", data));
            map.put("flatJobNumber",
                    JSONCatch.parseString("flatJobNumber", data));
            map.put("roleName", JSONCatch.parseString("roleName", data));
            map.put("flatPhone", JSONCatch.parseString("flatPhone", data));
            map.put("classIds", JSONCatch.parseString("classIds", data));
            // collegeids is stripped of single quotes like flatids, giving the comma-separated
            // form that the collegeIds filters of getAllRoom and parseRoom take.
            map.put("collegeids", JSONCatch.parseString("collegeids", data).replaceAll("'", "").trim());
            map.put("extend",
                    JSONCatch.parseString("extend", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 描述:返回夏令床位查询结果
     */
    public static SummerBean getSummer(Object res) {
        // Returns only the first entry of data.dataList, converted to SummerBean by fastjson from
        // its JSON text, so the bean's property names must match the JSON keys; null means the
        // list was missing or empty, or parsing failed.
        SummerBean summerBean = null;
        try {
            JSONObject obj = new JSONObject(res.toString());
            JSONObject data = JSONCatch.parseJsonobject("data", obj);
            JSONArray dataList = JSONCatch.parseJsonarray("dataList", data);
            if (dataList != null && dataList.length() != 0) {
                JSONObject listobj = dataList.getJSONObject(0);
                summerBean = JSON.parseObject(listobj.toString(),
                        SummerBean.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return summerBean;
    }

    /**
     * 描述:将标签值的分类和标签值列表键值对保存到Map中
     */
    public static Map<String, List<String>> parseLabel(Object res) {
        // Maps each "typeid" in data.typelist to the list of its items' "itemname" values, in
        // server order. A repeated typeid replaces the earlier list because HashMap.put keeps the
        // last value, and a type without items maps to an empty list.
        JSONObject obj;
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        try {
            obj = new JSONObject(res.toString());
            JSONObject data = JSONCatch.parseJsonobject("data", obj);
            JSONArray typelist = JSONCatch.parseJsonarray("typelist", data);
            if (typelist != null) {
                for (int i = 0; i < typelist.length(); i++) {
                    JSONObject type = typelist.getJSONObject(i);
                    String typeid = JSONCatch.parseString("typeid", type);
                    JSONArray itemList = JSONCatch.parseJsonarray("itemList",
                            type);
                    List<String> item = new ArrayList<String>();
                    if (itemList != null) {
                        for (int j = 0; j < itemList.length(); j++) {
                            item.add(JSONCatch.parseString("itemname",
                                    itemList.getJSONObject(j)));
                        }
                    }
                    map.put(typeid, item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 描述:解析注册设置项
     */
    public static List<Map<String, String>> parseRegisterSetup(Object res) {
        // Returns one string map per "data" entry with isuse, schoolcode, title and titlekey;
        // isuse is read as an integer and turned into text, so 1 becomes "1", matching the string
        // comparison getPadSet applies to the same field.
        JSONObject obj;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            obj = new JSONObject(res.toString());
            JSONArray data = JSONCatch.parseJsonarray("data", obj);
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject dataobj = data.getJSONObject(i);
                    map.put("isuse",
                            ("" + JSONCatch.parseInt("isuse", dataobj)));
                    map.put("schoolcode",
                            JSONCatch.parseString("schoolcode", dataobj));
                    map.put("title", JSONCatch.parseString("title", dataobj));
                    map.put("titlekey",
                            JSONCatch.parseString("titlekey", dataobj));
                    list.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 描述:解析版本更新信息
     */
    public static VersionInfo parseVersion(Object res) {
        // Fills a VersionInfo from "data"; the object is returned even after a parse failure, with
        // unset fields, so callers must check values such as the version code rather than null
        // before acting on it.
        JSONObject obj;
        VersionInfo versionInfo = new VersionInfo();
        try {
            obj = new JSONObject(res.toString());
            JSONObject data = JSONCatch.parseJsonobject("data", obj);
            versionInfo.setDownloadUrl(JSONCatch.parseString("downloadUrl",
                    data));
            versionInfo.setMd5Value(JSONCatch.parseString("md5Value", data));
            versionInfo.setMemo(JSONCatch.parseString("memo", data));
            versionInfo
                    .setVersionCode(JSONCatch.parseInt("versionCode", data));
            versionInfo
                    .setVersionName(JSONCatch.parseString("versionName", data));
            versionInfo.setIsNecessary(JSONCatch.parseInt("isNecessary", data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * 描述:保存考核表
     */
    public static void parseAndSaveTable(Context context, Object res) {
        // For each "data" entry, stores a grade table through GradeService.insertGradeTable with
        // its id, title and type list, each taken from the camel-case key or, when that is empty
        // or missing, its lower-case alternative (tableid, tablename, typelist). The school code
        // comes from the "schoolCode" preference, not from the response. Entries handled before a
        // JSONException are already saved.
        JSONObject obj;
        try {
            GradeService service = new GradeService(context);
            obj = new JSONObject(res.toString());
            JSONArray data = JSONCatch.parseJsonarray("data", obj);
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataobj = data.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("tableId",
                            !TextUtils.isEmpty(JSONCatch.parseString("tableId",
                                    dataobj)) ? JSONCatch.parseString("tableId",
                                    dataobj) : JSONCatch.parseString("tableid",
                                    dataobj));
                    map.put("title",
                            !TextUtils.isEmpty(JSONCatch
                                    .parseString("title", dataobj)) ? JSONCatch
                                    .parseString("title", dataobj) : JSONCatch
                                    .parseString("tablename", dataobj));
                    // The type list is kept as the JSONArray itself; parseTable parses text of
                    // this shape, an array of types each holding title, typeId and itemList.
                    map.put("typeList",
                            JSONCatch.parseJsonarray("typeList", dataobj) != null ? JSONCatch
                                    .parseJsonarray("typeList", dataobj) : JSONCatch
                                    .parseJsonarray("typelist", dataobj));
                    map.put("schoolcode",
                            SharePreUtils.read(context,
                                    "schoolCode"));
                    service.insertGradeTable(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 描述:解析单个考核表
     */
    public static List<KDGradeTable> parseTable(Object res) {
        // Parses a JSON array of grade types, each with "itemList" and items' "subNodes", into
        // KDGradeTable and KDGradeItem objects; null or empty input returns an empty list at once.
        // An item's fullMark is kept as the server string while its mark is the integer read of
        // the same key turned into text, so a full mark of 5 gives mark "5".
        JSONArray data;
        List<KDGradeTable> list = new ArrayList<KDGradeTable>();
        if (res == null || TextUtils.isEmpty(res.toString())) {
            return list;
        }
        try {
            data = new JSONArray(res.toString());
            if (data != null) {
                for (int j = 0; j < data.length(); j++) {
                    JSONObject typeobj = data.getJSONObject(j);
                    KDGradeTable table = new KDGradeTable();
                    table.setListOrder(JSONCatch.parseString("listOrder",
                            typeobj));
                    table.setTitle(JSONCatch.parseString("title", typeobj));
                    table.setTypeId(JSONCatch.parseString("typeId", typeobj));
                    JSONArray itemList = JSONCatch
                            .parseJsonarray("itemList", typeobj);
                    List<KDGradeItem> list_item = new ArrayList<KDGradeItem>();
                    if (itemList != null) {
                        for (int k = 0; k < itemList.length(); k++) {
                            JSONObject itemobj = itemList.getJSONObject(k);
                            KDGradeItem item = new KDGradeItem();
                            item.setFullMark(JSONCatch.parseString("fullMark",
                                    itemobj));
                            item.setMark("" + JSONCatch.parseInt("fullMark", itemobj));
                            item.setItemId(JSONCatch.parseString("itemId",
                                    itemobj));
                            item.setFid(JSONCatch.parseString("fid", itemobj));
                            item.setListOrder(JSONCatch.parseString("listOrder",
                                    itemobj));
                            item.setTitle(JSONCatch.parseString("title", itemobj));
                            item.setNumber(JSONCatch.parseString("number", itemobj));
                            item.setTopnum(JSONCatch
                                    .parseString("topnum", itemobj));
                            item.setTypeId(JSONCatch
                                    .parseString("typeId", itemobj));
                            // A missing "subNodes" still leaves the item with an empty sub-list
                            // rather than null.
                            JSONArray subNodes = JSONCatch.parseJsonarray("subNodes", itemobj);
                            List<KDGradeItem> list_sub = new ArrayList<KDGradeItem>();
                            if (subNodes != null) {
                                for (int l = 0; l < subNodes.length(); l++) {
                                    JSONObject subobj = subNodes.getJSONObject(l);
                                    KDGradeItem citem = new KDGradeItem();
                                    citem.setFid(""
                                            + JSONCatch.parseInt("fid", subobj));
                                    citem.setFullMark(""
                                            + JSONCatch.parseInt("fullMark", subobj));
                                    citem.setMark(""
                                            + JSONCatch.parseInt("fullMark", subobj));
                                    citem.setItemId("" + JSONCatch.parseInt("itemId", subobj));
                                    citem.setListOrder(""
                                            + JSONCatch.parseInt("listOrder", subobj));
                                    citem.setTitle(JSONCatch.parseString(
                                            "title", subobj));
                                    citem.setTypeId(""
                                            + JSONCatch.parseInt("typeId", subobj));
                                    citem.setNumber(JSONCatch.parseString(
                                            "number", subobj));
                                    // topnum on sub-items is read as an integer and turned into
                                    // text, whereas items read it directly as a string.
                                    citem.setTopnum(JSONCatch.parseInt("topnum", subobj) + "");
                                    list_sub.add(citem);
                                }
                            }
                            item.setSubNodes(list_sub);
                            list_item.add(item);
                        }
                    }
                    table.setItemList(list_item);
                    list.add(table);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @return 描述:解析KD基础设置
     */
    public static KDBaseSetup getKDBaseSetup(Object res) {
        // data starts as "" so the fastjson conversion below receives a String even when the
        // response fails to parse; a parsed response passes the "data" value's text to KDBaseSetup
        // mapping.
        JSONObject obj;
        String data = "";
        try {
            obj = new JSONObject(res.toString());
            data = JSONCatch.parseString("data", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSON
                .parseObject(data, KDBaseSetup.class);
    }

    /**
     * 描述:解析分类及其人员列表
     */
    public static List<Classify> getWorkerList(Object res) {
        // Returns one Classify per "data" entry with its name, integer cxdw and a Worker list
        // built from the entry's "list". A Classify whose list is missing or empty gets no list
        // set, keeping whatever Classify starts with. Worker cxdw is read as a string, unlike the
        // Classify field of the same name.
        List<Classify> classifyList = new ArrayList<Classify>();
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            JSONArray data = JSONCatch.parseJsonarray("data", obj);
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataobj = data.getJSONObject(i);
                    Classify classify = new Classify();
                    classify.setName(JSONCatch.parseString("name", dataobj));
                    classify.setCxdw(JSONCatch.parseInt("cxdw", dataobj));
                    JSONArray list = JSONCatch.parseJsonarray("list", dataobj);
                    if (list != null && list.length() > 0) {
                        List<Worker> workerList = new ArrayList<Worker>();
                        for (int j = 0; j < list.length(); j++) {
                            Worker worker = new Worker();
                            JSONObject listobj = list.getJSONObject(j);
                            worker.setName(JSONCatch.parseString("name", listobj));
                            worker.setWorkno(JSONCatch.parseString("workno", listobj));
                            worker.setPic(JSONCatch.parseString("pic", listobj));
                            worker.setLxfs(JSONCatch.parseString("lxfs", listobj));
                            worker.setCxdw(JSONCatch.parseString("cxdw", listobj));
                            workerList.add(worker);
                        }
                        classify.setList(workerList);
                    }
                    classifyList.add(classify);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return classifyList;
    }

    /**
     * 描述:解析评分模板列表
     */
    public static List<GradeModel> getGradeModelList(Object res) {
        // Converts each "data" element to GradeModel with fastjson from its JSON text, so
        // GradeModel property names must match the server keys; elements converted before a
        // JSONException are kept.
        List<GradeModel> modelList = new ArrayList<GradeModel>();
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            JSONArray data = JSONCatch.parseJsonarray("data", obj);
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataobj = data.getJSONObject(i);
                    modelList.add(JSON.parseObject(dataobj.toString(),
                            GradeModel.class));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modelList;
    }

    /**
     * 描述:保存模板学院
     */
    public static void saveModelCollege(Context context, Object res) {
        // Calls deleteSDTable and then inserts one row per "data" entry through
        // insertSDTableModel, with modelid, collegeid and tableid as integers and school code and
        // short name as strings. The delete runs only when "data" has at least one entry, so an
        // empty or unparsable response leaves stored rows untouched; a JSONException midway stops
        // after the delete and the inserts done so far.
        GradeService service = new GradeService(context);
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            JSONArray data = JSONCatch.parseJsonarray("data", obj);
            if (data != null && data.length() > 0) {
                service.deleteSDTable();
                for (int i = 0; i < data.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject dataobj = data.getJSONObject(i);
                    map.put("modelid", JSONCatch.parseInt("modelid", dataobj));
                    map.put("collegeid",
                            JSONCatch.parseInt("collegeid", dataobj));
                    map.put("tableid", JSONCatch.parseInt("tableid", dataobj));
                    map.put("schoolcode",
                            JSONCatch.parseString("schoolcode", dataobj));
                    map.put("shortname",
                            JSONCatch.parseString("shortname", dataobj));
                    service.insertSDTableModel(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述: 遍历寝室项目数据，返回的列表始终为空
     */
    public static List<SDGradeItem> getRoomItem(Object res) {
        // Each "data" element is still fetched, so a non-object element raises a JSONException
        // that is printed.
        List<SDGradeItem> modelList = new ArrayList<SDGradeItem>();
        JSONObject obj;
        try {
            obj = new JSONObject(res.toString());
            JSONArray data = JSONCatch.parseJsonarray("data", obj);
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    data.getJSONObject(i);
                    new SDGradeItem();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modelList;
    }

    /**
     * @return 描述:解析楼层考核表模版
     */
    public static List<SDGradeTable> parseSDTable(Object res) {
        // Parses a JSON array of types keyed in lower case (typeid, typename, typelistorder,
        // itemlist) into SDGradeTable and SDGradeItem objects; null or empty input gives an empty
        // list. Each item's mark and total mark start at its fullmark, so a fullmark of 5 gives
        // mark "5" and totalmark "5".
        JSONArray data;
        List<SDGradeTable> list = new ArrayList<SDGradeTable>();
        if (res == null || TextUtils.isEmpty(res.toString())) {
            return list;
        }
        try {
            data = new JSONArray(res.toString());
            if (data != null) {
                for (int j = 0; j < data.length(); j++) {
                    JSONObject typeobj = data.getJSONObject(j);
                    SDGradeTable table = new SDGradeTable();
                    table.setTypelistorder(JSONCatch.parseString("typelistorder", typeobj));
                    table.setTypename(JSONCatch.parseString("typename", typeobj));
                    table.setTypeid(JSONCatch.parseString("typeid", typeobj));
                    // Lower-case "itemlist" is read here, unlike the camel-case "itemList" that
                    // parseTable reads.
                    JSONArray itemList = JSONCatch.parseJsonarray("itemlist", typeobj);
                    List<SDGradeItem> list_item = new ArrayList<SDGradeItem>();
                    if (itemList != null) {
                        for (int k = 0; k < itemList.length(); k++) {
                            JSONObject itemobj = itemList.getJSONObject(k);
                            SDGradeItem item = new SDGradeItem();
                            item.setFullmark(JSONCatch.parseString("fullmark", itemobj));
                            item.setMark("" + JSONCatch.parseInt("fullmark", itemobj));
                            item.setTotalmark("" + JSONCatch.parseInt("fullmark", itemobj));
                            item.setItemid(JSONCatch.parseString("itemid", itemobj));
                            item.setItemlistorder(JSONCatch.parseString("itemlistorder", itemobj));
                            item.setItemname(JSONCatch.parseString("itemname", itemobj));
                            list_item.add(item);
                        }
                    }
                    table.setItemlist(list_item);
                    list.add(table);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @return 描述:解析宿舍高频违规列表
     */
    public static List<SDGradeItem> parseSDIllegal(Object res) {
        // Builds a two-level list like parseIll but from lower-case keys: each "data" entry is a
        // type whose typeid and typetitle fill the parent's item id and name, and its "itemlist"
        // entries become children named from "itemtitle". Ids and orders are read as integers and
        // stored as text. A nonzero code gives an empty list.
        JSONObject ores;
        List<SDGradeItem> list = new ArrayList<SDGradeItem>();
        try {
            ores = new JSONObject(res.toString());
            int code = JSONCatch.parseInt("code", ores);
            if (0 == code) {
                JSONArray data = JSONCatch.parseJsonarray("data", ores);
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        SDGradeItem item = new SDGradeItem();
                        JSONArray itemlist = JSONCatch.parseJsonarray("itemlist", obj);
                        List<SDGradeItem> list_sub = new ArrayList<SDGradeItem>();
                        if (itemlist != null) {
                            for (int l = 0; l < itemlist.length(); l++) {
                                JSONObject subobj = itemlist.getJSONObject(l);
                                SDGradeItem citem = new SDGradeItem();
                                citem.setItemid("" + JSONCatch.parseInt("itemid", subobj));
                                citem.setItemlistorder("" + JSONCatch.parseInt("itemlistorder", subobj));
                                citem.setItemname(JSONCatch.parseString("itemtitle", subobj));
                                list_sub.add(citem);
                            }
                        }
                        item.setItemid("" + JSONCatch.parseInt("typeid", obj));
                        item.setItemlistorder("" + JSONCatch.parseInt("itemlistorder", obj));
                        item.setItemname(JSONCatch.parseString("typetitle", obj));
                        item.setSubNodes(list_sub);
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
