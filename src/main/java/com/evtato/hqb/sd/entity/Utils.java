/*
 * Turns a JSON array of grading tables into SDGradeItem lists for one table id. getRoomGrade reads
 * each matching table's "roomjson" array into a flat list of item nodes. getBedGrade reads
 * "bedjson" into bed nodes, each holding its "beditem" scores as subNodes. Both methods catch
 * JSONException and return whatever was collected before the error.
 */
package com.evtato.hqb.sd.entity;

import com.evtato.hqb.utils.JSONCatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Returns room-level items for every table whose "tableid" equals the given id; if several
     * tables match, their items are appended in array order, and the result is empty when none
     * match.
     */
    public static List<SDGradeItem> getRoomGrade(String json, String tableid) {
        List<SDGradeItem> templist = new ArrayList<SDGradeItem>();
        try {
            // json must be non-null; the array is parsed afresh on each call.
            JSONArray jsonArray = new JSONArray(json.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tablejson = jsonArray.getJSONObject(i);
                String id = JSONCatch.parseString("tableid", tablejson);
                // Calls equals on the requested id, so the argument must be non-null, while the
                // parsed id may be anything.
                if (tableid.equals(id)) {
                    JSONArray outerroomjson = null;
                    outerroomjson = JSONCatch.parseJsonarray("roomjson", tablejson);
                    // A matching table without "roomjson" adds nothing, and the loop moves on to
                    // the next table.
                    if (outerroomjson == null) {
                        continue;
                    }
                    for (int j = 0; j < outerroomjson.length(); j++) {
                        JSONObject itemjson = outerroomjson.getJSONObject(j);
                        SDGradeItem item = new SDGradeItem();
                        // Room items leave totalmark unset, so only bed sub-items carry the
                        // baseline that SDGradeItem.isChanged compares against.
                        item.setMark(JSONCatch.parseString("score", itemjson));
                        item.setFullmark(JSONCatch.parseString("fullmark", itemjson));
                        item.setItemname(JSONCatch.parseString("itemname", itemjson));
                        item.setItemid(JSONCatch.parseString("itemid", itemjson));
                        item.setItemlistorder(JSONCatch.parseString("itemlistorder", itemjson));
                        templist.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            // On a malformed element the list still holds the items parsed before it, so callers
            // can receive a partial result rather than an empty one.
            e.printStackTrace();
        }
        return templist;
    }
    /**
     * Builds one parent node per bed of each matching table. Example: a table with tableid "5" and
     * two beds, each with three beditem entries, yields two parents with three subNodes each.
     */
    public static List<SDGradeItem> getBedGrade(String json,String tableid){
        List<SDGradeItem> outerlist = new ArrayList<SDGradeItem>();
        try {
            JSONArray jsonArray = new JSONArray(json.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemjson = jsonArray.getJSONObject(i);
                String id = JSONCatch.parseString("tableid",itemjson);
                if (tableid.equals(id)) {
                    JSONArray outerroomjson = null;
                    outerroomjson = JSONCatch.parseJsonarray("bedjson", itemjson);
                    if (outerroomjson == null) {
                        continue;
                    }
                    for (int j = 0; j < outerroomjson.length(); j++) {
                        JSONObject bedjson = outerroomjson.getJSONObject(j);
                        SDGradeItem outerbed = new SDGradeItem();
                        // The bed node takes only identity fields; its own Mark and scores stay
                        // null, and scores live in its subNodes.
                        outerbed.setBedId(JSONCatch.parseString("bedid", bedjson));
                        outerbed.setStudentname(JSONCatch.parseString("studentName", bedjson));
                        outerbed.setBedNo(JSONCatch.parseString("bedNo", bedjson));
                        outerbed.setStudentno(JSONCatch.parseString("studentKey", bedjson));

                        JSONArray beditem = JSONCatch.parseJsonarray("beditem", bedjson);
                        List<SDGradeItem> innerlist = new ArrayList<SDGradeItem>();
                        for (int k = 0; k < beditem.length(); k++) {
                            JSONObject subbeditem = beditem.getJSONObject(k);
                            SDGradeItem subitem = new SDGradeItem();
                            subitem.setMark(JSONCatch.parseString("score", subbeditem));
                            // Both Mark and totalmark come from "score", giving the sub-item an
                            // unchanged baseline that later edits to Mark are measured against.
                            subitem.setTotalmark(JSONCatch.parseString("score", subbeditem));
                            subitem.setFullmark(JSONCatch.parseString("fullmark", subbeditem));
                            subitem.setItemlistorder(JSONCatch.parseString("itemlistorder", subbeditem));
                            subitem.setItemname(JSONCatch.parseString("itemname", subbeditem));
                            subitem.setItemid(JSONCatch.parseString("itemid", subbeditem));
                            innerlist.add(subitem);
                        }
                        // Each bed receives its own new list, so editing one bed's items never
                        // touches another bed's.
                        outerbed.setSubNodes(innerlist);
                        outerlist.add(outerbed);
                    }
                }
            }
        } catch (JSONException e) {
            // As in getRoomGrade, an exception keeps the beds already added, so the returned list
            // may be shorter than the JSON.
            e.printStackTrace();
        }
        return outerlist;
    }
}
