/*
 * Groups the red-envelope response records as static nested beans, each with a static factory that
 * copies named fields out of a fastjson JSONObject or JSONArray. The factories share no state, and
 * each call builds new objects. Amounts are read as BigDecimal so money values keep their exact
 * decimal form, while counts and paging values are often kept as the strings the server sends. Int
 * fields are unboxed from getInteger, so a missing integer key throws NullPointerException. A
 * missing string or BigDecimal key just leaves the field null.
 */
package com.evratra.xunmaiim.activity.redenvelopes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包相关数据
 */
public class RedData {
    /**
     * 用户发和收的红包数量金额
     */
    public static class TotalRedDetail implements Serializable {
        private static final long serialVersionUID = 1L;
        public BigDecimal recvAmount;//收到总金额
        /**
         * Counts are kept as strings, unlike the BigDecimal amounts beside them.
         */
        public String recvCount;//收到总数量
        public BigDecimal sendAmount;//送出总金额
        public String sendCount;//送出总数量

        /**
         * Reads all four keys from one object. It has no int fields, so absent keys only leave
         * nulls.
         */
        public static TotalRedDetail getTotalRedDetail(JSONObject jsonObject) {
            TotalRedDetail totalRedDetail = new TotalRedDetail();
            totalRedDetail.recvAmount = jsonObject.getBigDecimal("recvAmount");
            totalRedDetail.sendAmount = jsonObject.getBigDecimal("sendAmount");
            totalRedDetail.recvCount = jsonObject.getString("recvCount");
            totalRedDetail.sendCount = jsonObject.getString("sendCount");

            return totalRedDetail;
        }
    }

    /**
     * 账单实体
     */
    public static class BillingData implements Serializable{
        private static final long serialVersionUID = 1L;

        public int acctId;// 渠道账号id
        public String addTime;// 添加时间

        public BigDecimal amount;//金额
        public int bizType;// 业务类型1:消费; 2:充值; 3:退款;
        public int chargeType;// 资金流向 1:收入; 2:支出;

        public int currencyType;// 币种 1:CNY人民币 2:USD美元 3:HKD港元 4:
        // EUR欧元 5:JPY日元 6:新加坡币 7:马币
        public int custId;// 客户id

        public String dealDate;// 交易日期yyyyMMdd
        public int dealId;// 交易id
        public String dealNo;// 交易流水号
        public int id;// id
        public String reason;// 原因

        /**
         * Walks the array in order and appends one bean per element; an empty array gives an empty
         * list. The keys acctId, bizType, chargeType, currencyType, custId, dealId and id must all
         * be present, or unboxing fails.
         */
        public static List<BillingData> getBillingDatas(JSONArray jsonArray) {
            List<BillingData> listBillingDatas = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BillingData billingData = new BillingData();
                billingData.acctId = jsonObject.getInteger("acctId");
                billingData.addTime = jsonObject.getString("addTime");
                billingData.amount = jsonObject.getBigDecimal("amount");
                billingData.bizType = jsonObject.getInteger("bizType");
                billingData.chargeType = jsonObject.getInteger("chargeType");
                billingData.currencyType = jsonObject.getInteger("currencyType");
                billingData.custId = jsonObject.getInteger("custId");
                billingData.dealDate = jsonObject.getString("dealDate");
                billingData.dealId = jsonObject.getInteger("dealId");
                billingData.dealNo = jsonObject.getString("dealNo");
                billingData.id = jsonObject.getInteger("id");
                billingData.reason = jsonObject.getString("reason");
                listBillingDatas.add(billingData);
            }
            return listBillingDatas;
        }
    }

    /**
     * 红包历史信息
     */
    public static class UserRecv implements Serializable {
        private static final long serialVersionUID = 1L;

        public String addTime;//抢到红包的时间
        public BigDecimal amount;//金额
        public int custId;//抢到红包的人
        public String custName;//抢到红包人名字
        public int getType;//接收直接 1:钱包面对面;2:群红包
        public int rpId;//接收红包id


        /**
         * Builds one record from a single object. custId, getType and rpId must be present, since
         * they unbox into int fields.
         */
        public static UserRecv getUserRecv(JSONObject jsonObject) {
            UserRecv userRecv = new UserRecv();
            userRecv.addTime = jsonObject.getString("addTime");
            userRecv.amount = jsonObject.getBigDecimal("amount");
            userRecv.custId = jsonObject.getInteger("custId");
            userRecv.custName = jsonObject.getString("custName");
            userRecv.getType = jsonObject.getInteger("getType");
            userRecv.rpId = jsonObject.getInteger("rpId");
            return userRecv;
        }
    }

    /**
     * 往年抢到红包详情实体
     */
    public static class YearRedDetail implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Kept as the raw array. Its entries are not converted into beans here, so the caller has
         * to parse them.
         */
        public JSONArray pageList;
        /**
         * Paging values and totals are stored as strings exactly as sent.
         */
        public String pageNum;
        public BigDecimal sumAmount;//总金额
        public String pageSize;
        public String sumLunkiest;//总最佳红包数
        public String total;


        /**
         * Copies the page and the sums from one object. There are no int fields, so missing keys
         * only leave nulls.
         */
        public static YearRedDetail getYearRedDetail(JSONObject jsonObject) {
            YearRedDetail yearRedDetail = new YearRedDetail();
            yearRedDetail.pageList = jsonObject.getJSONArray("pageList");
            yearRedDetail.pageNum = jsonObject.getString("pageNum");
            yearRedDetail.sumAmount = jsonObject.getBigDecimal("sumAmount");
            yearRedDetail.pageSize = jsonObject.getString("pageSize");
            yearRedDetail.sumLunkiest = jsonObject.getString("sumLunkiest");
            yearRedDetail.total = jsonObject.getString("total");
            return yearRedDetail;
        }
    }


    /**
     * 抢红包请求返回实体
     */
    public static class AllRecv implements Serializable {
        private static final long serialVersionUID = 1L;

        public String addTime;//红包拆开时间
        public String luckiest;//最佳
        public String greeting;//贺词
        public BigDecimal amount;//收到的金额
        public int custId;
        public String custName;//拆红包者名字
        public int rpId;//红包id
        public int getType;//接收方式 1:钱包面对面;2:群红包


        /**
         * An element without luckiest gets "0", and one without greeting gets an empty string. A
         * key that is present with a JSON null value still yields null, because containsKey is
         * true.
         */
        public static List<AllRecv> getAllRecv(JSONArray jsonArray) {
            List<AllRecv> allRecvs = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                AllRecv allRecv = new AllRecv();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                allRecv.amount = jsonObject.getBigDecimal("amount");
                if (jsonObject.containsKey("luckiest")) {
                    allRecv.luckiest = jsonObject.getString("luckiest");
                } else {
                    allRecv.luckiest = "0";
                }
                if (jsonObject.containsKey("greeting")) {
                    allRecv.greeting = jsonObject.getString("greeting");
                } else
                    allRecv.greeting = "";

                // getType, custId and rpId must be present, since they unbox into int fields.
                allRecv.addTime = jsonObject.getString("addTime");
                allRecv.getType = jsonObject.getInteger("getType");
                allRecv.custId = jsonObject.getInteger("custId");
                allRecv.custName = jsonObject.getString("custName");
                allRecv.rpId = jsonObject.getInteger("rpId");
                allRecvs.add(allRecv);
            }
            return allRecvs;
        }
    }


    /**
     * 抢到的红包详情实体
     */
    public static class OpenRedDetail implements Serializable {
        private static final long serialVersionUID = 1L;

        public String addTime;//红包拆开时间
        public String blessing;//贺词

        public int custId;
        public String custName;//拆红包者名字
        public int getType;//接收方式 1:钱包面对面;2:群红包
        public int id;//自增id
        public int moneyType;//币种 1:CNY人民币 2:USD美元 3:HKD港元 4:
        // EUR欧元 5:JPY日元 6:新加坡币 7:马币
        public int recvId;//抢红包记录Id
        public String reqNo;//请求流水号（唯一）
        public int rpType;//红包种类 1:单个; 2:拼手气; 3:普通;

        public BigDecimal singleAmount;//领取金额，若为0表示未领取
        public BigDecimal takeAmount;//可领取金额（若已领取，则与领取
        //金额相同）

        public int takeNum;//领取数量，若为0表示未领取
        public String takeTimes;//领取次数，如“5/5”
        public String themeType;//红包封面编号
        public BigDecimal totalAmount;//总金额
        public int totalNum;//总数量

        /**
         * Reads every field from one object. custId, getType, id, moneyType, recvId, rpType,
         * takeNum and totalNum must all be present, or unboxing fails.
         */
        public static OpenRedDetail getOpenRedDetail(JSONObject jsonObject) {
            OpenRedDetail openRedDetail = new OpenRedDetail();
            openRedDetail.addTime = jsonObject.getString("addTime");
            openRedDetail.blessing = jsonObject.getString("blessing");
            openRedDetail.custId = jsonObject.getInteger("custId");
            openRedDetail.custName = jsonObject.getString("custName");
            openRedDetail.getType = jsonObject.getInteger("getType");
            openRedDetail.id = jsonObject.getInteger("id");
            openRedDetail.moneyType = jsonObject.getInteger("moneyType");
            openRedDetail.recvId = jsonObject.getInteger("recvId");
            openRedDetail.reqNo = jsonObject.getString("reqNo");
            openRedDetail.rpType = jsonObject.getInteger("rpType");
            openRedDetail.singleAmount = jsonObject.getBigDecimal("singleAmount");
            openRedDetail.takeAmount = jsonObject.getBigDecimal("takeAmount");
            openRedDetail.takeNum = jsonObject.getInteger("takeNum");
            openRedDetail.takeTimes = jsonObject.getString("takeTimes");
            openRedDetail.themeType = jsonObject.getString("themeType");
            openRedDetail.totalAmount = jsonObject.getBigDecimal("totalAmount");
            openRedDetail.totalNum = jsonObject.getInteger("totalNum");
            return openRedDetail;
        }
    }

    /**
     * 红包详情数据实体
     */
    public static class RedDetail implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Unlike the other beans, custId and the flag values are kept as strings, so checks
         * against them must compare with text such as "1".
         */
        public String currencyType;// 币种
        public String acctStatus;// 1=激活状态
        public BigDecimal balance;// 余额
        public String custId;// 客户id

        public String useFingerprint; // 开启指纹 1--开启 0--关闭
        public String settingTradePwd; // 是否设置过支付密码 1--设置 0--未设置

        /**
         * Only balance is read as BigDecimal, and every other key is taken as a string. No key
         * here can fail through unboxing, and missing keys just leave nulls.
         */
        public static RedDetail getRedDetail(JSONObject jsonObject) {
            RedDetail redDetail = new RedDetail();
            redDetail.currencyType = jsonObject.getString("currencyType");
            redDetail.acctStatus = jsonObject.getString("acctStatus");
            redDetail.balance = jsonObject.getBigDecimal("balance");
            redDetail.custId = jsonObject.getString("custId");
            redDetail.useFingerprint = jsonObject.getString("useFingerprint");
            redDetail.settingTradePwd = jsonObject.getString("settingTradePwd");
            return redDetail;
        }
    }

}
