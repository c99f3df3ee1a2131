/*
 * Creates and versions the talk.db file behind TalkDBManager, with a talkdb table keyed by an
 * autoincrement tid and text columns for the conversation fields.
 */
package DBPackage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TalkHelper extends SQLiteOpenHelper {

    private static final String name = "talk.db"; // 数据库名称
    /**
     * A higher number than the one stored in the file makes onUpgrade run on the next open.
     */
    private static final int version = 1; // 数据库版本

    public TalkHelper(Context context) {
        super(context, name, null, version);
        Log.v("DBSQLiteOpenHelper", "构造器......");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the file is first created; these column names must match the ones
        // TalkDBManager inserts and reads by name.
        db.execSQL("create table talkdb(tid integer primary key autoincrement,talkid varchar(50),ownerid varchar(50),username varchar(100),tozuhe varchar(20),tozuhestyle varchar(20))");
        Log.v("DBSQLiteOpenHelper", "onCreate......创建执行一次");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("alter table talkdb add account integer");
        Log.v("DBSQLiteOpenHelper", "当数据库版本更新的时候执行........每次更新都执行 ");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
