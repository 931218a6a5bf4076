/*
 * Prepares the app's SQLite file and points SQLiteOpenbase at it. write() derives the databases
 * directory from the files directory, copies the bundled asset there only when no file exists yet,
 * and copies it on into the files directory. It also records the name and path in the "checked"
 * preferences. write2SDCard() repeats the path setup and the final copy only. Both set the static
 * appPath and only log failures.
 */
package com.selvator.lock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.raldato.core.sqlite.SQLiteOpenbase;

import java.io.File;

public class DatabaseTools {
    public static String DbName = "db.s3db";
    public static String appPath;

    public static void write(Context context){
        try{
            appPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
            // Replaces "files" in the path, so /data/user/0/app/files becomes
            // /data/user/0/app/databases/. The trailing slash is later joined to DbName.
            appPath = appPath.replace("files", "databases") + "/";

            SQLiteOpenbase.DB_NAME = DatabaseTools.DbName;
            SQLiteOpenbase.DB_PATH = appPath;

            //创建路径，数据库不存在时从assets复制
            File dbfile = new File(appPath);
            if (!dbfile.exists())
                dbfile.mkdir();
            // An existing database is never overwritten, so data from earlier runs survives.
            if (!com.raldato.core.helper.File.exists(appPath + DatabaseTools.DbName)){
                com.raldato.core.helper.File.write(appPath + DatabaseTools.DbName, com.raldato.core.helper.File.getAssetsByte(DatabaseTools.DbName, context));
            }
            //复制一份数据库到应用自己的files目录（SD卡上其它应用可读）
            com.raldato.core.helper.File.write(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + DatabaseTools.DbName, com.raldato.core.helper.File.readFile(appPath + DatabaseTools.DbName));

            //创建或打开配置文件
            SharedPreferences.Editor editor = context.getSharedPreferences("checked", Context.MODE_PRIVATE).edit();
            editor.putString("DB_NAME", DatabaseTools.DbName);
            editor.putString("DB_PATH", appPath);
            // commit() writes synchronously, so both values are stored before write() returns.
            editor.commit();
        }
        catch (Exception ex){
            Log.e("初始化错误：" , ex.getMessage());
        }
    }

    /**
     * Reads the databases copy, normally created by write(). If it is missing, the read fails and
     * the error is only logged.
     */
    public static void write2SDCard(Context context){
        try{
            appPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
            appPath = appPath.replace("files", "databases") + "/";
            SQLiteOpenbase.DB_NAME = DatabaseTools.DbName;
            SQLiteOpenbase.DB_PATH = appPath;
            com.raldato.core.helper.File.write(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + DatabaseTools.DbName, com.raldato.core.helper.File.readFile(appPath + DatabaseTools.DbName));
        }
        catch (Exception ex){
            Log.e("初始化错误：", ex.getMessage());
        }
    }
}
