/*
 * Represents one cooperation record between a merchant and a store place and builds such records
 * from JSON results. jsonToMerChantCoopInfos walks the "items" array of a result object and, for
 * each element, calls jsonToMerchantCoopInfo. That method copies six string keys into a new
 * instance one at a time. A missing or unreadable key is logged and its field is left null,
 * without failing the rest of the record.
 */
package com.belleren.baoyanghuimerchant.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户关系的实体类
 */
public class MerchantPlaceCoopsInfo implements Serializable {

    //商家门店名
    private String placeName;
    //唯一id
    private String id;
    //商家ID
    private String merchantId;
    //地址
    private String address;
    private String placeId;
    //目前合作状态
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Each key is read in its own try block, so a missing key makes getString throw. The exception
     * is logged, that one field stays null, and the remaining keys are still read. For example, an
     * item with only id and status yields an object whose other four fields are null.
     */
    public static MerchantPlaceCoopsInfo jsonToMerchantCoopInfo(JSONObject item){
        MerchantPlaceCoopsInfo m = new MerchantPlaceCoopsInfo();

        try {
            m.setId(item.getString("id"));
        } catch (Exception e) {
            Log.d("-------",e.toString());
        }

        try {
            m.setPlaceName(item.getString("placeName"));
        } catch (Exception e) {
            Log.d("-------",e.toString());
        }

        try {
            m.setMerchantId(item.getString("merchantId"));
        } catch (Exception e) {
            Log.d("-------",e.toString());
        }

        try {
            m.setAddress(item.getString("address"));
        } catch (Exception e) {
            Log.d("-------",e.toString());
        }

        try {
            m.setPlaceId(item.getString("placeId"));
        } catch (Exception e) {
            Log.d("-------",e.toString());
        }

        try {
            m.setStatus(item.getString("status"));
        } catch (Exception e) {
            Log.d("-------",e.toString());
        }
        return m;
    }

    /**
     * Returns a new list, never null. If resultData is null, lacks "items", or holds a non-object
     * element, the exception is caught below. The list then holds only the items converted before
     * that point, so a failure at index 2 returns the first two.
     */
    public static List<MerchantPlaceCoopsInfo> jsonToMerChantCoopInfos(JSONObject resultData){
        List<MerchantPlaceCoopsInfo> cs = new ArrayList<MerchantPlaceCoopsInfo>();
        try {
            JSONArray itemsArr = resultData.getJSONArray("items");
            for (int i = 0; i < itemsArr.length(); i++) {
                // The cast throws for a non-object element, which ends the whole loop through the
                // outer catch.
                JSONObject item = (JSONObject) itemsArr.get(i);
                MerchantPlaceCoopsInfo info = new MerchantPlaceCoopsInfo();
                // These reads give "" when placeName, status or merchantId is absent, so such an
                // item is kept like any other.
                info.setPlaceName(item.optString("placeName"));
                info.setStatus(item.optString("status"));
                info.setMerchantId(item.optString("merchantId"));
                // The object added is the one jsonToMerchantCoopInfo builds from the same item, so
                // every entry in the list follows that method's per-key rules.
                cs.add(MerchantPlaceCoopsInfo.jsonToMerchantCoopInfo(item));
            }
        } catch (Exception e) {
            // The error is only printed, so callers get the partial list with no sign that parsing
            // stopped early.
            e.printStackTrace();
        }
        return cs;
    }


}
