/*
 * Models one parts order and its line items, and turns a JSON result into a list of them.
 * jsonToPartsOrder reads each element of the "items" array and copies each known key into a new
 * PartsOrderInfo inside its own try block. It passes the "orderItem" array to toPartsOrderItem,
 * which does the same for each line, producing PartsOrderItemInfo objects. A missing or mistyped
 * key quietly leaves that field at its default, and the order is still added.
 */
package com.belleren.baoyanghuimerchant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prices, fees, deductions and times are kept as strings exactly as received, and only
 * merchantGetMoney is numeric.
 */
public class PartsOrderInfo implements Serializable {
    private String consigneeAddress;
    private String consigneeName;
    private String createdAt;
    private String expressFee;
    private String name;
    private String orderId;
    private String orderPrice;
    private String orderStatus;
    private String orderType;
    /**
     * This stays null when the source item has no "orderItem" array, while an empty array gives an
     * empty list.
     */
    private List<PartsOrderItemInfo> partsOrderItem;
    private String payTime;
    private String payType;
    private String pointDeduction;
    /**
     * 商铺用户所得
     */
    private double merchantGetMoney;

    public double getMerchantGetMoney() {
        return merchantGetMoney;
    }

    public void setMerchantGetMoney(double merchantGetMoney) {
        this.merchantGetMoney = merchantGetMoney;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPointDeduction() {
        return pointDeduction;
    }

    public void setPointDeduction(String pointDeduction) {
        this.pointDeduction = pointDeduction;
    }

    public String getExpressFee() {
        return expressFee;
    }

    public void setExpressFee(String expressFee) {
        this.expressFee = expressFee;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public List<PartsOrderItemInfo> getPartsOrderItem() {
        return partsOrderItem;
    }

    public void setPartsOrderItem(List<PartsOrderItemInfo> partsOrderItem) {
        this.partsOrderItem = partsOrderItem;
    }

    /**
     * 解析json成配件订单列表
     */
    public static List<PartsOrderInfo> jsonToPartsOrder(JSONObject resultData) {
        // This list is always returned, never null, and it holds every order parsed before any
        // failure that escapes the per-field blocks.
        List<PartsOrderInfo> list = new ArrayList<>();
        try {
            JSONArray itemsArr = resultData.getJSONArray("items");
            for (int i = 0; i < itemsArr.length(); i++) {
                // A non-object element throws here, so the outer catch ends parsing and only the
                // earlier orders are returned.
                JSONObject items = (JSONObject) itemsArr.get(i);
                PartsOrderInfo parts = new PartsOrderInfo();
                // These per-field catches are empty, so a missing key leaves the field null
                // without any log entry.
                try {
                    parts.setExpressFee(items.getString("expressFee"));
                } catch (Exception e) {
                }
                try {
                    parts.setName(items.getString("name"));
                } catch (Exception e) {
                }
                try {
                    parts.setOrderId(items.getString("orderId"));
                } catch (Exception e) {
                }
                try {
                    parts.setOrderPrice(items.getString("orderPrice"));
                } catch (Exception e) {
                }
                try {
                    parts.setOrderStatus(items.getString("orderStatus"));
                } catch (Exception e) {
                }
                try {
                    parts.setOrderType(items.getString("orderType"));
                } catch (Exception e) {
                }
                try {
                    parts.setPayTime(items.getString("payTime"));
                } catch (Exception e) {
                }
                try {
                    parts.setPayType(items.getString("payType"));
                } catch (Exception e) {
                }
                try {
                    parts.setPointDeduction(items.getString("pointDeduction"));
                } catch (Exception e) {
                }
                try {
                    parts.setCreatedAt(items.getString("createdAt"));
                } catch (Exception e) {
                }
                try {
                    parts.setConsigneeName(items.getString("consigneeName"));
                } catch (Exception e) {
                }
                try {
                    parts.setConsigneeAddress(items.getString("consigneeAddress"));
                } catch (Exception e) {
                }
                try {
                    // The JSON key is "orderItem" even though the field is partsOrderItem. If the
                    // key is missing, getJSONArray throws before toPartsOrderItem runs, so the
                    // field stays null.
                    parts.setPartsOrderItem(toPartsOrderItem(items.getJSONArray("orderItem")));
                } catch (Exception e) {
                }
                /**
                 * 商铺用户所得
                 */
                try {
                    // getDouble also accepts a numeric string, so "12.5" becomes 12.5. If the key
                    // is missing or not numeric, the field keeps its default of 0.0.
                    parts.setMerchantGetMoney(items.getDouble("merchantGetMoney"));
                } catch (Exception e) {
                }
                // The order is added whatever its fields ended up as, so an element with none of
                // the expected keys still yields an order with every field at its default.
                list.add(parts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns a new list, never null. A null array or a non-object element makes the loop throw,
     * the exception is printed, and the lines read so far are returned. For example, a bad element
     * at index 1 returns a one-item list.
     */
    public static ArrayList<PartsOrderItemInfo> toPartsOrderItem(JSONArray jsonArray) {
        ArrayList<PartsOrderItemInfo> lst = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject items = (JSONObject) jsonArray.get(i);
                PartsOrderItemInfo detailSet = new PartsOrderItemInfo();
                try {
                    detailSet.setId(items.getString("id"));
                } catch (Exception e) {
                }
                try {
                    detailSet.setItemId(items.getString("itemId"));
                } catch (Exception e) {
                }
                try {
                    detailSet.setItemCategory(items.getString("itemCategory"));
                } catch (Exception e) {
                }
                try {
                    detailSet.setItemContent(items.getString("itemContent"));
                } catch (Exception e) {
                }
                try {
                    detailSet.setUnitPrice(items.getString("unitPrice"));
                } catch (Exception e) {
                }
                try {
                    detailSet.setItemType(items.getString("itemType"));
                } catch (Exception e) {
                }
                try {
                    // buyCount and unitPrice are stored as strings, and no numeric parsing or
                    // totals are computed here.
                    detailSet.setBuyCount(items.getString("buyCount"));
                } catch (Exception e) {
                }
                lst.add(detailSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }
}
