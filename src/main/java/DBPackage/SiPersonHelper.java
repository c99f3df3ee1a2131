/*
 * Creates and versions the newsiperson.db file behind SiPersonDBManager, defining the
 * newsipersondb table with an autoincrement siid key and text columns for the member fields.
 */
package DBPackage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SiPersonHelper extends SQLiteOpenHelper {

    private static final String name = "newsiperson.db"; // 数据库名称
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
     * onUpgrade run on the next open.
     */
    private static final int version = 1; // 数据库版本

    public SiPersonHelper(Context context) {
        super(context, name, null, version);
        Log.v("DBSQLiteOpenHelper", "构造器......");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file holds no database yet; flags such as isdelete are varchar, so
        // they hold text values.
        db.execSQL("create table newsipersondb(siid integer primary key autoincrement,userid varchar(50),ownerid varchar(50),username varchar(100),userimg varchar(300),isunread varchar(20),datestr varchar(100),isdelete varchar(20),issuper varchar(20))");

         Log.v("DBSQLiteOpenHelper", "onCreate......创建执行一次");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("alter table newsipersondb add account integer");
        Log.v("DBSQLiteOpenHelper", "当数据库版本更新的时候执行........每次更新都执行 ");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
