/*
 * Stores conversation rows in the talkdb table of talk.db and returns them as TalkVO lists. One
 * writable handle opened in the constructor serves every method until closeDB. Reads return only
 * rows whose ownerid equals the value UrlVO.getShareData gives for "uid".
 */
package DBPackage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import urlget.UrlVO;

public class TalkDBManager {

    private TalkHelper helper;
    private SQLiteDatabase db;

    private Context mcontext;


    public TalkDBManager(Context context) {
        Log.d("db", "DBManager --> Constructor");
        mcontext=context;
        // Opening here creates talk.db and runs TalkHelper.onCreate on first use, so talkdb exists
        // before add or query.
        helper = new TalkHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, mode,mFactory);
        // 所以要确保context已初始化,我们可以把实例化DBManager(mContext,context)的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    /**
     *
     * @param tofriend 添加会话到会话数据库
     */
    public void add(ArrayList<TalkVO> tofriend) {
        // One transaction covers the whole list, so a failing insert rolls back all of it. tid is
        // left for SQLite to assign, and no duplicate check is made.
        Log.d("db", "DBManager --> add");
        // 采用事务处理，确保数据完整性
        db.beginTransaction(); // 开始事务
        try {
            for(int i=0;i<tofriend.size();i++)
            {
                //可以做一下根据ownerid或者userid,先确定数据库没有这条记录后才加入
                db.execSQL(
                        "INSERT INTO talkdb(talkid,username,tozuhe,tozuhestyle,ownerid)" +
                                " VALUES(?, ?, ?, ?,?)",
                        new Object[]{tofriend.get(i).getTalkid(),tofriend.get(i).getUsername(), tofriend.get(i).getTozuhe(),
                                tofriend.get(i).getTozuhestyle(),tofriend.get(i).getOwnerid()});
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); // 处理完成
        }
    }


    /**
     * 查询当前用户的所有数据
     *
     * @return ArrayList<TalkVO>
     */
    public ArrayList<TalkVO> query() {
        // Reads the cursor from queryTheCursor to the end and closes it; tid becomes the TalkVO
        // id, which deletetalk takes back as its key.
        Log.d("db", "DBManager --> query");
        ArrayList<TalkVO> talks = new ArrayList<TalkVO>();
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
            TalkVO talk = new TalkVO();
            talk.setId(c.getInt(c.getColumnIndex("tid")));
            talk.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
            talk.setTalkid(c.getString(c.getColumnIndex("talkid")));
            talk.setUsername(c.getString(c.getColumnIndex("username")));
            talk.setTozuhe(c.getString(c.getColumnIndex("tozuhe")));
            talk.setTozuhestyle(c.getString(c.getColumnIndex("tozuhestyle")));
            talks.add(talk);
        }
        c.close();
        return  talks;
    }


    /**
     * 查询当前用户的所有数据
     *
     * @return Cursor
     */
    public Cursor queryTheCursor() {
        // The caller owns the returned cursor and must close it.
        Log.d("db", "DBManager --> queryTheCursor");
        return db.rawQuery("SELECT * FROM talkdb where ownerid=?", new String[]{UrlVO.getShareData("uid",mcontext)});
    }



    /**
     * 根据tid删除数据
     */
    public void deletetalk(String tid) {
        // Deletes by the key tid, so at most one row is removed; an unknown tid removes nothing.
        Log.d("db", "DBManager --> delete");
        db.beginTransaction();
        try {
            db.delete("talkdb", "tid=?", new String[]{tid});
            db.setTransactionSuccessful();  //一条完整的事务
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据拥有者id删除数据
     */
    public void delete(String ownid) {
        // Deletes all conversations of the given owner id, which need not be the current one.
        Log.d("db", "DBManager --> delete");
        db.beginTransaction();
        try {
            db.delete("talkdb", "ownerid=?", new String[]{ownid});
            db.setTransactionSuccessful();  //一条完整的事务
        } finally {
            db.endTransaction();
        }
    }



    /**
     * 关闭数据库
     */
    public void closeDB() {
        Log.d("db", "DBManager --> closeDB");
        db.close();
    }

}
