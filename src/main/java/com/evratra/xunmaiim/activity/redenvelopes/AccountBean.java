/*
 * Holds one payment account record and builds a list of them from a fastjson array, one bean per
 * element, in array order. Each element must carry every integer key read below. getInteger
 * returns null for a missing key, and unboxing that into an int field throws NullPointerException.
 */
package com.evratra.xunmaiim.activity.redenvelopes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号实体类
 */
public class AccountBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int accType;
    public String acctName;// 账号姓名
    public String acctNo;// 账号
    public int addTime;// 添加时间

    public int custId;// 客户Id
    public int id;// 账号id
    public String idNo;// 证件号
    public int idType;// 证件类型
    public int isDefault;// 是否为默认账号
    public String mobile;// 电话号码
    public int status;// 账号状态
    public int version;

    /**
     * An empty array yields an empty list. String fields stay null when their keys are absent,
     * unlike the int fields.
     */
    public static List<AccountBean> getAccountBeans(JSONArray jsonArray) {
        List<AccountBean> accountBeans = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            AccountBean accountBean = new AccountBean();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            accountBean.accType = jsonObject.getInteger("accType");
            accountBean.acctName = jsonObject.getString("acctName");
            accountBean.acctNo = jsonObject.getString("acctNo");
            accountBean.addTime = jsonObject.getInteger("addTime");
            accountBean.custId = jsonObject.getInteger("custId");
            accountBean.id = jsonObject.getInteger("id");
            accountBean.idNo = jsonObject.getString("idNo");
            accountBean.idType = jsonObject.getInteger("idType");
            accountBean.isDefault = jsonObject.getInteger("isDefault");
            accountBean.mobile = jsonObject.getString("mobile");
            accountBean.status = jsonObject.getInteger("status");
            accountBean.version = jsonObject.getInteger("version");
            accountBeans.add(accountBean);
        }
        return accountBeans;
    }
}
