/*
 * Builds the CREATE TABLE statements for three local cache tables: login records, download
 * progress and video reward requests. When the class is first loaded, a static initializer creates
 * one table object per entry of dbNames and stores each object's SQL in createSqls. Each table
 * class builds its SQL by reading its column array at fixed indexes, so the order of names in a
 * column array decides which type each column gets. The dbNames strings are used directly as the
 * table names.
 */
package cn.com.taldavia.common.db;

import cn.com.taldavia.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache table
 */

public class CacheTables {

    /**
     * Position matters: the static block reads index 0 as the login table, 1 as the download table
     * and 2 as the reward table.
     */
    public static final String[] dbNames = new String[]{"login_cache_db",
            "download_cache_db",
            "watch_reward_cache_db"
    };

    /**
     * Filled once by the static block in the same order as dbNames, so createSqls.get(i) creates
     * the table named dbNames[i].
     */
    public static List<String> createSqls = null;
    static {
        LoginTable loginTable = new LoginTable(dbNames[0]);
        DownloadTable downloadTable = new DownloadTable(dbNames[1]);
        RewardTable rewardTable = new RewardTable(dbNames[2]);

        // Capacity comes from dbNames.length, so adding a table means extending dbNames and adding
        // a matching object and add call here.
        createSqls = new ArrayList<String>(dbNames.length);
        createSqls.add(loginTable.createSql());
        createSqls.add(downloadTable.createSql());
        createSqls.add(rewardTable.createSql());
    }

    /**
     * 登录table
     */
    public static class LoginTable {
        /**
         * createSql reads these names by index, so reordering them changes which SQL type each
         * name gets; index 0 always becomes the autoincrement primary key.
         */
        public static final String[] columns = new String[]{"login_id",// 默认唯一自增ID
                                                       "user_name",//用户名
                                                       "user_token",//用户登录token
                                                       "time_stamp",//登录时间戳
                                                       "series_login_count",//连续登录天数
                                                       "login_type",//登录类型
                                                       "is_first_login",//是否首次登录
                                                       "fist_login_time"};//首次登录时间

        private String tableName;

        public LoginTable(String tableName) {
            this.tableName = tableName;
        }

        /**
         * 创建表的sql
         *
         * @return 创建表的sql
         */
        public String createSql() {
            // For the table name login_cache_db this yields CREATE TABLE IF NOT EXISTS
            // login_cache_db(login_id INTEGER PRIMARY KEY AUTOINCREMENT,user_name TEXT NOT NULL,
            // ... ,fist_login_time INTEGER NOT NULL).
            StringBuilder sqlSb = new StringBuilder();
            sqlSb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append("(")
                    .append(columns[0]).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(columns[1]).append(" TEXT NOT NULL,")
                    .append(columns[2]).append(" TEXT NOT NULL,")
                    .append(columns[3]).append(" INTEGER NOT NULL,")
                    .append(columns[4]).append(" INTEGER NOT NULL,")
                    .append(columns[5]).append(" TEXT NOT NULL,")
                    .append(columns[6]).append(" INTEGER NOT NULL,")
                    .append(columns[7]).append(" INTEGER NOT NULL)");
            // The statement is logged before it is returned; because of IF NOT EXISTS, running it
            // against a table that already exists changes nothing.
            Logger.log(getClass().getSimpleName(), " createSQL = " + sqlSb.toString());
            return sqlSb.toString();
        }
    }

    /**
     * 观看视频领奖请求表
     */
    public static class RewardTable {
        /**
         * An autoincrement key followed by two integer columns, which createSql reads by index.
         */
        public static final String[] columns = new String[]{"reward_id",// 默认唯一自增ID
                                                       "reward_time_stamp",//领奖请求时间戳
                                                      "reward_count"};//领奖次数

        private String tableName;

        public RewardTable(String tableName) {
            this.tableName = tableName;
        }


        /**
         * 创建表的sql
         *
         * @return 创建表的sql
         */
        public String createSql() {
            StringBuilder sqlSb = new StringBuilder();
            sqlSb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append("(")
                    .append(columns[0]).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")// 默认唯一自增ID
                    .append(columns[1]).append(" INTEGER NOT NULL,")//时间戳
                    .append(columns[2]).append(" INTEGER NOT NULL)");// 领取次数
            Logger.log(getClass().getSimpleName(), " createSQL = " + sqlSb.toString());
            return sqlSb.toString();
        }
    }

    /**
     * 下载表
     */
    public static class DownloadTable {
        /**
         * createSql declares index 1 as INTEGER and indexes 2 through 5 as TEXT, all NOT NULL, so
         * every insert must supply a value for each of them.
         */
        public static final String[] columns = new String[]{"download_id",// 默认唯一自增ID
                                                       "url",// 下载url
                                                      "total_size",// 该文件总大小
                                                      "download_size",// 现在下载的文件大小
                                                     "download_status",// 该文件现在的下载状态
                                                        "file_path"// 存储当前文件路径
        };


        private String tableName;

        public DownloadTable(String tableName) {
            this.tableName = tableName;
        }

        /**
         * 创建表的sql
         *
         * @return 创建表的sql
         */
        public String createSql() {
            StringBuilder sqlSb = new StringBuilder();
            sqlSb.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append("(")
                    .append(columns[0]).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(columns[1]).append(" INTEGER NOT NULL,")
                    .append(columns[2]).append(" TEXT NOT NULL,")
                    .append(columns[3]).append(" TEXT NOT NULL,")
                    .append(columns[4]).append(" TEXT NOT NULL,")
                    .append(columns[5]).append(" TEXT NOT NULL)");
            Logger.log(getClass().getSimpleName(), " createSQL = " + sqlSb.toString());
            return sqlSb.toString();
        }
    }

}
