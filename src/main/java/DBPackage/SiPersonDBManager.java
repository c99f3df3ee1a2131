/*
 * Stores group-member rows in the newsipersondb table of the database that SiPersonHelper opens,
 * and reads them back as SiPersonVO lists. The constructor opens one writable handle in db. add,
 * query, queryTheCursor, update, delete and closeDB share that handle, while find and findUserid
 * ask the helper for a readable handle of their own. Each read is limited to rows whose ownerid
 * equals the value UrlVO.getShareData gives for "uid", so rows written under another owner id stay
 * out of the results until that owner is current.
 */
package DBPackage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import urlget.UrlVO;

public class SiPersonDBManager {

    /**
     * Kept after construction so find and findUserid can ask it for a database handle.
     */
    private SiPersonHelper helper;
    /**
     * Writable handle opened once in the constructor and used until closeDB closes it.
     */
    private SQLiteDatabase db;

    /**
     * Used only to look up the current owner id through UrlVO.getShareData on every read.
     */
    private Context mcontext;


    /**
     * Opening the database here creates a missing file and runs SiPersonHelper.onCreate, so the
     * table exists before any other method is called.
     */
    public SiPersonDBManager(Context context) {
        Log.d("db", "DBManager --> Constructor");
        mcontext=context;
        helper = new SiPersonHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, mode,mFactory);
        // 所以要确保context已初始化,我们可以把实例化DBManager(mContext,context)的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    /**
     *
     * @param sipersons 添加群成员到群成员数据库
     */
    public void add(ArrayList<SiPersonVO> sipersons) {
        // All inserts share one transaction: if any execSQL throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole batch. No duplicate check is made, so
        // adding the same member twice gives two rows with different siid values. An empty list
        // commits an empty transaction.
        Log.d("db", "DBManager --> add");
        // 采用事务处理，确保数据完整性
        db.beginTransaction(); // 开始事务
        try {
            // Values bind to the eight named columns in order; siid is left out so SQLite assigns
            // the next autoincrement key.
            for(int i=0;i<sipersons.size();i++)
            {
                //可以做一下根据ownerid或者userid,先确定数据库没有这条记录后才加入
            db.execSQL(
                    "INSERT INTO newsipersondb(userid,ownerid,username,userimg,isunread,datestr,isdelete,issuper)" +
                            " VALUES(?, ?, ?, ?,?,?,?,?)",
                    new Object[]{sipersons.get(i).getUserid(),sipersons.get(i).getOwnerid(),sipersons.get(i).getUsername(), sipersons.get(i).getUserimg(),
                            sipersons.get(i).getIsunread(),sipersons.get(i).getDatestr(),sipersons.get(i).getIsdelete(),sipersons.get(i).getIssuper()});
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction(); // 处理完成
        }
    }


    /**
     * 查询当前用户的所有数据
     *
     * @return ArrayList<SiPersonVO>
     */
    public ArrayList<SiPersonVO> query() {
        // Returns all of the current owner's rows, including those with any isdelete value, unlike
        // find. The cursor is read to the end and closed before returning, so an owner with no
        // rows gives an empty list.
        Log.d("db", "DBManager --> query");
        ArrayList<SiPersonVO> sipersons = new ArrayList<SiPersonVO>();
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
            SiPersonVO siperson = new SiPersonVO();
            // Columns are looked up by name, so their order in the table does not matter; siid is
            // read as an integer and every other field as a string.
            siperson.setId(c.getInt(c.getColumnIndex("siid")));
            siperson.setUserid(c.getString(c.getColumnIndex("userid")));
            siperson.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
            siperson.setUsername(c.getString(c.getColumnIndex("username")));
            siperson.setUserimg(c.getString(c.getColumnIndex("userimg")));
            siperson.setIsunread(c.getString(c.getColumnIndex("isunread")));
            siperson.setDatestr(c.getString(c.getColumnIndex("datestr")));
            siperson.setIsdelete(c.getString(c.getColumnIndex("isdelete")));
            siperson.setIssuper(c.getString(c.getColumnIndex("issuper")));
                  sipersons.add(siperson);
        }
        c.close();
        return sipersons;
    }


    /**
     * 查询当前用户的所有数据
     *
     * @return Cursor
     */
    public Cursor queryTheCursor() {
        // Unlike query, this hands the open cursor to the caller, who must close it.
        Log.d("db", "DBManager --> queryTheCursor");


        return db.rawQuery("SELECT * FROM newsipersondb where ownerid=?", new String[]{UrlVO.getShareData("uid",mcontext)});
    }


    //查找群成员数据库中所有未删除的数据
    public ArrayList<SiPersonVO> find() {
        // The isdelete filter compares text, so only rows stored with exactly the string "false"
        // are returned; a row whose isdelete is null or "true" is left out.
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from newsipersondb where ownerid=? and isdelete=? ", new String[]{UrlVO.getShareData("uid",mcontext),"false" });
        ArrayList<SiPersonVO> sipersons = new ArrayList<SiPersonVO>();
        while (c.moveToNext()) {
            SiPersonVO siperson = new SiPersonVO();
            siperson.setId(c.getInt(c.getColumnIndex("siid")));
            siperson.setUserid(c.getString(c.getColumnIndex("userid")));
            siperson.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
            siperson.setUsername(c.getString(c.getColumnIndex("username")));
            siperson.setUserimg(c.getString(c.getColumnIndex("userimg")));
            siperson.setIsunread(c.getString(c.getColumnIndex("isunread")));
            siperson.setDatestr(c.getString(c.getColumnIndex("datestr")));
            siperson.setIsdelete(c.getString(c.getColumnIndex("isdelete")));
            siperson.setIssuper(c.getString(c.getColumnIndex("issuper")));
            sipersons.add(siperson);
        }
        c.close();
        return sipersons;
    }


    //根据群成员id，查找群成员所有数据
    public ArrayList<SiPersonVO> findUserid(String userid) {
        // Matches both the current owner and the given userid, so the same member under another
        // owner is not returned. The result is a list because add can store several rows for one
        // userid, and it is empty when none match.
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from newsipersondb where ownerid=? and userid=?", new String[]{UrlVO.getShareData("uid",mcontext),userid });
        ArrayList<SiPersonVO> sipersons = new ArrayList<SiPersonVO>();
        while (c.moveToNext()) {
            SiPersonVO siperson = new SiPersonVO();
            siperson.setId(c.getInt(c.getColumnIndex("siid")));
            siperson.setUserid(c.getString(c.getColumnIndex("userid")));
            siperson.setOwnerid(c.getString(c.getColumnIndex("ownerid")));
            siperson.setUsername(c.getString(c.getColumnIndex("username")));
            siperson.setUserimg(c.getString(c.getColumnIndex("userimg")));
            siperson.setIsunread(c.getString(c.getColumnIndex("isunread")));
            siperson.setDatestr(c.getString(c.getColumnIndex("datestr")));
            siperson.setIsdelete(c.getString(c.getColumnIndex("isdelete")));
            siperson.setIssuper(c.getString(c.getColumnIndex("issuper")));
            sipersons.add(siperson);
        }
        c.close();
        return sipersons;
    }


    /**
     * 更新之类的群成员信息，根据userid来确定
     *
     * @param person
     */
    public void update(SiPersonVO person) {
        // Runs on the shared writable handle without a transaction; when no row matches, nothing
        // is written and no row is inserted.
        Log.d("db", "DBManager --> updatePhone");
        ContentValues cv = new ContentValues();
        cv.put("userid", person.getUserid());
        cv.put("ownerid", person.getOwnerid());
        cv.put("username", person.getUsername());
        cv.put("userimg", person.getUserimg());
        cv.put("isunread", person.getIsunread());
        cv.put("datestr", person.getDatestr());
        cv.put("isdelete", person.getIsdelete());
        cv.put("issuper", person.getIssuper());

        // The match is on userid and ownerid, so another owner's row for the same member is left
        // alone; all eight columns are replaced, null values included.
        db.update("newsipersondb", cv, "userid = ? and ownerid = ?", new String[]{person.getUserid(), person.getOwnerid()});
    }


    /**
     * 删除群成员信息，根据群的拥有者id将群成员全部删除
     */
    public void delete(String ownid) {
        // Removes every row of the given owner, whatever its isdelete value; ownid comes from the
        // caller rather than from UrlVO, so this can clear an owner other than the current one.
        Log.d("db", "DBManager --> delete");
        db.beginTransaction();
        try {
            db.delete("newsipersondb", "ownerid=?", new String[]{ownid});
            db.setTransactionSuccessful();  //一条完整的事务
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 关闭数据库
     */
    public void closeDB() {
        // After this, add, query, queryTheCursor, update and delete would work on the closed
        // handle, so they belong before this call.
        Log.d("db", "DBManager --> closeDB");
        db.close();
    }

}
