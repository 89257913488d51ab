/*
 * Holds the SQL statements that build the app's SQLite tables and their indexes. The tables cover
 * friends, news, system notices and their counts, group chats and group members, friend requests,
 * chat messages, and a TOP_MSG table. Each constant is a single statement. An index statement
 * needs its table to exist, so a table's string must run before the strings for its indexes. Plain
 * CREATE TABLE fails when the table already exists, so these strings only work when the tables are
 * first created.
 */
package com.pelvalor.android.database;

public class DbConstant {
    /**
     * cust_id is a TEXT primary key, so each customer id can appear at most once, and FriendDB's
     * update-then-insert logic depends on that. Columns declared BIGINT get SQLite integer
     * affinity. The spare_field columns are stored as text and have no meaning assigned in this
     * class.
     */
    public final static String CREATE_FRIEND = "CREATE TABLE FRIENDS(cust_id TEXT PRIMARY KEY,"
            + "nick_name TEXT,remarks_name TEXT,real_name TEXT,"
            + "pinyin_name TEXT,label TEXT,mobile TEXT,birthday TEXT,"
            + "email TEXT,idenum TEXT,age BIGINT,is_remind BIGINT,"
            + "is_top BIGINT,sex BIGINT,friend_json TEXT,spare_field TEXT,"
            + "spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT);";
    public final static String CREATE_FRIENDS_CUST_ID_INDEX = "CREATE INDEX \"friends_cust_id\" ON \"FRIENDS\" (\"cust_id\")";

    /**
     * AUTOINCREMENT makes _id strictly increasing and never reuses the id of a deleted row. SQL
     * keywords are case-insensitive, so "Create" behaves the same as "CREATE".
     */
    public final static String CREATE_NEWS = "Create TABLE NEWS(_id INTEGER PRIMARY KEY AUTOINCREMENT,from_cust_name TEXT,msg_no TEXT,from_cust_id BIGINT,msg_type BIGINT,time TEXT,news_json TEXT)";
    public final static String CREATE_NEWS_MSG_NO_INDEX = "CREATE INDEX \"news_msg_no\" ON \"NEWS\" (\"msg_no\")";
    public final static String CREATE_NEWS_INDEX = "CREATE INDEX \"news_msg_type\" ON \"NEWS\" (\"msg_type\")";

    /**
     * SYSTEM_INFO has msg_type and msg_no like NEWS, and both columns get their own index below,
     * so lookups on either column can use an index.
     */
    public final static String CREATE_SYSTEM = "Create TABLE SYSTEM_INFO(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_type BIGINT,msg_no TEXT,msg_time TEXT,content_json TEXT)";

    public final static String CREATE_SYSTEM_MSG_TYPE_INDEX = "CREATE INDEX \"system_info_msg_type\" ON \"SYSTEM_INFO\" (\"msg_type\")";

    public final static String CREATE_SYSTEM_MSG_NO_INDEX = "CREATE INDEX \"system_info_msg_no\" ON \"SYSTEM_INFO\" (\"msg_no\")";

    public final static String CREATE_GROUP_TALK = "Create TABLE GROUP_TALK(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id BIGINT, group_name TEXT,group_type INTEGER,created_date TEXT, introduce TEXT, creator_cust_id TEXT,creator_cust_name TEXT,my_name_in_group TEXT,is_top INTEGER,is_show_member_name INTEGER,is_remind INTEGER,is_save_to_book INTEGER,is_admin INTEGER,max_count INTEGER,has_count INTEGER,org_type_id INTEGER,org_id INTEGER,is_sound INTEGER,is_shock INTEGER,group_info_json TEXT,join_status INTEGER,request_count INTEGER,spare_field TEXT,spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT)";
    public final static String CREATE_GROUP_TALK_CUST = "Create TABLE GROUP_TALK_CUST(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id BIGINT,nick_name TEXT,role TEXT,cust_id BIGINT,rank_name TEXT,group_member_json TEXT,cust_class BIGINT)";
    /**
     * Because the index is unique on the pair (group_id, cust_id), a second insert of the same
     * member into the same group fails. The same cust_id can still be stored once in each of
     * several groups.
     */
    public final static String CREATE_GROUP_TALK_CUST_UNIQUE_INDEX = "CREATE UNIQUE INDEX \"group_talk_cust_group_cust_id_unique\" ON \"GROUP_TALK_CUST\" (\"group_id\",\"cust_id\")";

    public final static String CREATE_REQUEST = "Create TABLE FRIENDS_REQUEST(_id INTEGER PRIMARY KEY AUTOINCREMENT,notice_id BIGINT,from_cust_name TEXT,from_cust_id BIGINT,content TEXT,request_type TEXT,request_time TEXT,request_status TEXT)";
    public final static String CREATE_REQUEST_INDEX = "CREATE INDEX \"friends_request_request_time\" ON \"FRIENDS_REQUEST\" (\"request_time\")";

    /**
     * Same shape as SYSTEM_INFO, except that msg_count replaces content_json. Each row therefore
     * holds a number for a message type and number rather than message content.
     */
    public final static String CREATE_SYSTEM_COUNT = "Create TABLE SYSTEM_COUNT_INFO(_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_type BIGINT,msg_no TEXT,msg_time TEXT,msg_count BIGINT)";
    public final static String CREATE_SYSTEM_COUNT_MSG_NO_INDEX = "CREATE INDEX \"system_count_msg_no\" ON \"SYSTEM_COUNT_INFO\" (\"msg_no\")";
    public final static String CREATE_SYSTEM_COUNT_MSG_TYPE_INDEX = "CREATE INDEX \"system_count_msg_type\" ON \"SYSTEM_COUNT_INFO\" (\"msg_type\")";

    /**
     * msg_time is BIGINT while insert_time and msg_expire_time are TEXT. Comparisons on msg_time
     * are numeric; on the other two they are string comparisons, so 900 sorts after 1000 when
     * stored as text.
     */
    public final static String CREATE_TBL_MSG = "Create TABLE MSG(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_no TEXT,msg_type TEXT,msg_id TEXT,chat_type INTEGER,cust_type INTEGER,msg_time BIGINT,video_chat_result BIGINT,msg_expire_time TEXT,chat_id BIGINT,from_cust_id BIGINT, from_cust_name TEXT,to_cust_id BIGINT,to_cust_name TEXT,content TEXT,content_json TEXT,category BIGINT,durationTime INTEGER,video TEXT,latitude TEXT,longitude TEXT,file_path TEXT,file_size TEXT,file_id TEXT,file_hash TEXT,pic_width TEXT,pic_height TEXT,send_status TEXT,file_name TEXT,have_read INTEGER,insert_time TEXT,business_crad_type INTEGER,business_crad_id TEXT,business_crad_name TEXT,red_packet_id TEXT,status_code TEXT,is_sys INTEGER,spare_field TEXT,spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT,spare_field5 TEXT,spare_field6 TEXT,spare_field7 TEXT,spare_field8 TEXT,spare_field9 TEXT)";
    /**
     * The two composite indexes list the same columns in opposite orders. A filter on from_cust_id
     * alone can use this index, and a filter on to_cust_id alone can use the next one, because
     * each column leads one of them.
     */
    public final static String CREATE_TBL_MSG_INDEX = "CREATE INDEX \"msg_from_to_cust_id\" ON \"MSG\" (\"from_cust_id\",\"to_cust_id\")";
    public final static String CREATE_TBL_MSG_INDEX1 = "CREATE INDEX \"msg_to_from_cust_id\" ON \"MSG\" (\"to_cust_id\",\"from_cust_id\")";
    public final static String CREATE_TBL_MSG_INDEX2 = "CREATE INDEX \"msg_chat_id\" ON \"MSG\" (\"chat_id\")";
    public final static String CREATE_TBL_MSG_INDEX3 = "CREATE INDEX \"msg_msg_time\" ON \"MSG\" (\"msg_time\")";
    public final static String CREATE_TBL_MSG_INDEX4 = "CREATE INDEX \"msg_msg_id\" ON \"MSG\" (\"msg_id\")";

    /**
     * Each TOP_MSG row carries msg_count and is_top alongside the message fields. The msg_time
     * index lets queries filter or order these rows by time without scanning the whole table.
     */
    public final static String CREATE_TBL_TOP_MSG = "Create TABLE TOP_MSG(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_no TEXT,msg_id TEXT,msg_type TEXT,chat_type INTEGER,cust_type INTEGER,is_editor INTEGER,is_at INTEGER,msg_time BIGINT,from_cust_id BIGINT,chat_id BIGINT,from_cust_name TEXT,chat_name TEXT,content TEXT,content_json TEXT,category BIGINT,msg_count INTEGER,is_top INTEGER,spare_field TEXT,spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT)";
    public final static String CREATE_TBL_TOP_MSG_INDEX = "CREATE INDEX \"top_msg_msg_time\" ON \"TOP_MSG\" (\"msg_time\")";

    public final static String CREATE_GROUPS = "Create TABLE TOP_MSG(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_no TEXT,msg_id TEXT,msg_type TEXT,chat_type INTEGER,cust_type INTEGER,is_editor INTEGER,is_at INTEGER,msg_time BIGINT,from_cust_id BIGINT,chat_id BIGINT,from_cust_name TEXT,chat_name TEXT,content TEXT,content_json TEXT,category BIGINT,msg_count INTEGER,is_top INTEGER,spare_field TEXT,spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT)";
}
