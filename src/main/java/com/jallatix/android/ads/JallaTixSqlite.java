/*
 * Opens a SQLite database at schema version 10 whose onCreate makes one table, named by the
 * caller, with an integer Id key and a non-null MsgString text column. onUpgrade does nothing, so
 * the existing table is left unchanged when the version changes.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sqlite管理 1.建表
 * 
 */
public class JallaTixSqlite extends SQLiteOpenHelper
{
    private String tableName = null;

    public JallaTixSqlite(Context context, String name, String table)
    {
        super(context, name, null, 10);
        this.tableName = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        StringBuilder sql = new StringBuilder();

        sql.append("create table if not exists ").append(this.tableName);
        sql.append(" ([Id] INTEGER PRIMARY KEY,[MsgString] text not null)");
        if (db != null)
        {
            db.execSQL(sql.toString());
            return;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

}
