/*
 * Stores tracking messages as Id and text rows in TrackMsgTable of the JallatixDb database and
 * reads them back. Callers insert with an explicit id, can read the highest id, read every row as
 * TrackEntity objects or the first row as an [id, message] pair, and delete rows by id. Each call
 * gets the database from the helper, and finalize closes it.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.database.Cursor;

import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.TrackEntity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sqlite数据库的管理 1.创建表 2.保存点击事件 3.查询点击事件 4.删除回传的数据
 * 
 */
public class JallaTixSqliteManager
{
    private JallaTixSqlite sqlite = null;

    public JallaTixSqliteManager(Context context)
    {
        // Field initializers run before this constructor body, so the database and table names are
        // already set when passed here.
        sqlite = new JallaTixSqlite(context, this.databaseName, this.tableName);
    }
    
    public JallaTixSqliteManager(JallaTixView jallaTixView)
    {
        
    }
 

    private String databaseName = "JallatixDb";

    private String tableName = "TrackMsgTable";

    private String messageColumn = "MsgString";

    private String idColumn = "Id";

    /**
     * 新增纪录
     * 
     * @param index
     *            ,id
     * @param msg
     *            内容
     */
    public void insertRecord(int index, String msg)
    {
        JallaTixUtility.DebugLog("InsertMsg",msg);
        JallaTixUtility.DebugLog("insertM4",msg);
        // The id is formatted into the SQL and the message is bound as a parameter. A duplicate id
        // violates the primary key, and execSQL then throws SQLException.
        String sql = String.format("INSERT INTO [%s] values(%d,?)",
                this.tableName, index);
        sqlite.getWritableDatabase().execSQL(sql, new Object[] { msg });

    }

    /**
     * 执行SQL语句
     */
    public void execSQl(String values) {
    	// Runs the string as given; it must be a single statement with no bound values.
    	sqlite.getWritableDatabase().execSQL(values);
    }
    
    public int getMaxIndex()
    {
        String sql = String.format("SELECT Max(Id) from %s", this.tableName);
        Cursor c = sqlite.getReadableDatabase().rawQuery(sql, new String[]
        {});

        // MAX over an empty table still yields one NULL row, so this branch only covers a cursor
        // with no rows.
        if (!c.moveToFirst())
        {
        	c.close();
            return 0;
        }

        int id = c.getInt(0);
        c.close();
        return id;
    }

 
    public CopyOnWriteArrayList GetAllRecord()
    {
        String sql = String.format("SELECT * from %s order by 'id' desc",
                this.tableName);
      
        Cursor c = sqlite.getReadableDatabase().rawQuery(sql, new String[]{});
        CopyOnWriteArrayList   recordList = new CopyOnWriteArrayList();

        // Each row becomes a TrackEntity of id and message.
        while (c.moveToNext())
        {
            String msg = c.getString(c.getColumnIndex(this.messageColumn));
            int id = c.getInt(c.getColumnIndex(this.idColumn));
            recordList.add(new TrackEntity(id, msg));
        }
    
        c.close();

        return recordList;
    }

    /**
     * 查询记录
     * 
     * @return [Id,Message]
     */
    public String[] queryRecord()
    {

        // limit 0,1 returns at most one row, so the result is one record, or null when the table
        // is empty.
        String sql = String.format(
                "SELECT * from %s order by 'id' desc limit 0,1", this.tableName);
        Cursor c = sqlite.getReadableDatabase().rawQuery(sql, new String[]
        {});

        if (!c.moveToFirst())
        {
        	c.close();
            return null;
        }

        String msg = "";
       
        msg = c.getString(c.getColumnIndex(this.messageColumn));
        int id = c.getInt(c.getColumnIndex(this.idColumn));
        c.close();
        // The id is returned as a String, matching the String parameter of deleteRecord.
        return new String[]
        { String.valueOf(id), msg };
    }

    /**
     * 删除上报数据
     */
    public void deleteRecord(String index)
    {
        // A null id is ignored; any other id is bound as a value in the WHERE clause.
        if (null == index)
        {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE from ");
        sql.append(this.tableName).append(" where Id=?");
        sqlite.getWritableDatabase().execSQL(sql.toString(), new Object[] { index });
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Closes the helper's database when the manager is garbage-collected.
        sqlite.close();
        super.finalize();
    }

}
