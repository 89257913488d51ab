/*
 * Shared integer and string codes in three groups: result codes prefixed ALI_, result and
 * business-type codes prefixed RED_, and red-packet type strings. getBizTypeContent turns the
 * business-type codes into display labels.
 */
package com.evratra.xunmaiim;

import java.util.HashMap;
import java.util.Map;

public class RespCode {

    /**
     * SDK_PAY_FLAG and SDK_AUTH_FLAG share the values 1 and 2 with RED_RECHARGE and RED_WITHDRAW,
     * so a bare int only has meaning together with the code path that produced it.
     */
    public static final int SDK_PAY_FLAG = 1;

    public static final int SDK_AUTH_FLAG = 2;

    public static final int ALI_PAYING = 8000;

    public static final int ALI_PAY_OK = 9000;

    public static final int ALI_FAIL = 4000;

    public static final int ALI_REPEAT_REQUEST = 5000;

    public static final int ALI_CANCEL = 6001;

    public static final int ALI_NETWORK_CONNECTIONS_FALSE = 6002;

    public static final int ALI_PAY_RESULT_ANKNOW = 6004;

    /**
     * RED_OK is 0, and the other RED_ result codes sit in the range 1100 to 1106.
     */
    public static final int RED_OK = 0;

    public static final int RED_SYSTEM_ERROR = 1100;

    public static final int RED_ILLEGAL = 1101;

    public static final int RED_NUMBER_REPEAT = 1102;

    public static final int RED_PWD_ERROR = 1103;

    public static final int RED_ACCOUNT_FROZE = 1104;

    public static final int RED_INSUFFICIENT_BALANCE = 1105;

    public static final int RED_MANY_PWD_ERROR = 1106;

    /**
     * RED_RP_RETURN (23) is declared after RED_RP_TIMER (24), so declaration order is not numeric
     * order.
     */
    public static final int RED_RECHARGE = 1;

    public static final int RED_WITHDRAW = 2;

    public static final int RED_PAY = 3;

    public static final int RED_REFUND_PART = 4;

    public static final int RED_REFUND_FULL = 5;

    public static final int RED_TRANSFER_OUT = 11;

    public static final int RED_TRANSFER_IN = 12;

    public static final int RED_RP_SEND = 21;

    public static final int RED_RP_RECV = 22;

    public static final int RED_RP_TIMER = 24;

    public static final int RED_RP_RETURN = 23;

    public static final int RED_REWARD_SEND = 31;

    public static final int RED_REWARD_RECV = 32;

    /**
     * Codes 3301 to 3304 have no entry in getBizTypeContent's map.
     */
    public static final int RED_FINISH = 3301;

    public static final int RED_NO_FRIEND = 3302;

    public static final int RED_NO_GROUP_MEMBER = 3303;

    public static final int RED_OUT_TIME = 3304;

    /**
     * Red-packet types are Strings, so they must be compared with equals, not ==.
     */
    public static final String RED_RP_TYPE_PERSON = "1";

    public static final String RED_RP_TYPE_GROUP = "2";

    public static final String RED_RP_TYPE_MOVE = "3";

    /**
     * Builds a new HashMap on every call, keyed by the literal prefix "bizetype" plus the decimal
     * code. For example, RED_TRANSFER_OUT (11) gives the key "bizetype11". Callers must build the
     * same key, and any code outside the thirteen entries gets null from get.
     */
    public static Map<String, String> getBizTypeContent() {
        Map<String, String> mapsMap = new HashMap<String, String>();
        mapsMap.put("bizetype" + RED_RECHARGE, "充值");
        mapsMap.put("bizetype" + RED_WITHDRAW, "提现");
        mapsMap.put("bizetype" + RED_PAY, "支付");
        mapsMap.put("bizetype" + RED_REFUND_PART, "部分退款");
        mapsMap.put("bizetype" + RED_REFUND_FULL, "全额退款");
        mapsMap.put("bizetype" + RED_TRANSFER_OUT, "转账（转出）");
        mapsMap.put("bizetype" + RED_TRANSFER_IN, "转账（转入）");
        mapsMap.put("bizetype" + RED_RP_SEND, "红包（发出）");
        mapsMap.put("bizetype" + RED_RP_RECV, "红包（收到）");
        mapsMap.put("bizetype" + RED_RP_RETURN, "红包（退回）");
        mapsMap.put("bizetype" + RED_RP_TIMER, "红包（定时发出）");
        mapsMap.put("bizetype" + RED_REWARD_SEND, "打赏（发出）");
        mapsMap.put("bizetype" + RED_REWARD_RECV, "打赏（收到）");

        return mapsMap;
    }



}
