/*
 * Stores channel settings for the signed-in account in the "channel" table, using the database
 * returned by DBAdapter.getInstance() and the AbsDAO base class. Every query, update and delete
 * here filters on the USER_ID column, matched against Account.getInstance().getUserName(), so each
 * account's row is read and changed apart from the others. getContentValue turns a ChannelData
 * into column values for writes, and getBean turns the current cursor row back into one. A single
 * shared instance is reached through getInstance.
 */
package com.torbedor.iReader.bookLibrary.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookLibrary.model.ChannelData;
import com.torbedor.iReader.idea.db.AbsDAO;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ChannelDao extends AbsDAO<ChannelData>
{
    private static final String KEY_USER_ID = "USER_ID";
    private static final String KEY_MY_CHANNEL = "myChannel";
    private static final String KEY_MORE_CHANNEL = "moreChannel";
    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_PREFERENCE = "preferenceKey";
    private static final String KEY_TIME_STAMP = "timestamp";

    private static final String KEY_PARAGRAPH_IDEA_EXT3 = "ext3";   //扩展字段
    private static final String KEY_PARAGRAPH_IDEA_EXT4 = "ext4";
    /**
     * Written from ChannelData.ext1 in getContentValue; getBean does not read it back.
     */
    private static final String KEY_ACT_DEL = "ext1"; //扩展字段
    private static final String KEY_NAVLIST = "ext2"; // 扩展字段，导航list


    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ChannelDao channelDao = new ChannelDao();

    public static ChannelDao getInstance()
    {
        return channelDao;
    }


    @Override
    protected SqlDatabase getDataBase()
    {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName()
    {
        return "channel";
    }

    @Override
    public ArrayList<DBAdapter.ColumnDef> getTableColumn()
    {
        ArrayList<DBAdapter.ColumnDef> colums = new ArrayList<DBAdapter.ColumnDef>();

        // The autoincrement key is declared but never used for lookups here; rows are found by
        // USER_ID instead.
        colums.add(new DBAdapter.ColumnDef("_id", "integer primary key autoincrement"));
        colums.add(new DBAdapter.ColumnDef(KEY_USER_ID, "text"));
        colums.add(new DBAdapter.ColumnDef(KEY_MY_CHANNEL, "text"));
        colums.add(new DBAdapter.ColumnDef(KEY_MORE_CHANNEL, "text"));
        colums.add(new DBAdapter.ColumnDef(KEY_ACTIVITY, "text"));
        colums.add(new DBAdapter.ColumnDef(KEY_PREFERENCE, "text"));
        // Declared as text, yet getContentValue puts a long into it and getBean reads it back with
        // getLong.
        colums.add(new DBAdapter.ColumnDef(KEY_TIME_STAMP, "text"));

        colums.add(new DBAdapter.ColumnDef(KEY_ACT_DEL, "text"));
        colums.add(new DBAdapter.ColumnDef(KEY_NAVLIST, "text"));

        colums.add(new DBAdapter.ColumnDef(KEY_PARAGRAPH_IDEA_EXT3, "text"));
        colums.add(new DBAdapter.ColumnDef(KEY_PARAGRAPH_IDEA_EXT4, "text"));
        return colums;
    }

    @Override
    protected ChannelData getBean(Cursor cursor)
    {
        // If a column lookup throws, the exception is caught after construction, so a partly
        // filled bean is returned rather than null.
        ChannelData channelData = null;
        try
        {
            channelData = new ChannelData();

            // Only myChannel, preferenceKey and timestamp are read back; moreChannel, activity,
            // ext1 and ext2 keep whatever defaults ChannelData gives them.
            channelData.myChannel = cursor.getString(cursor.getColumnIndex(KEY_MY_CHANNEL));
            channelData.preferenceKey = cursor.getString(cursor.getColumnIndex(KEY_PREFERENCE));
            channelData.timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TIME_STAMP));

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return channelData;
    }

    @Override
    protected ContentValues getContentValue(ChannelData channelData)
    {
        ContentValues args = new ContentValues();
        // The owner is always the current account's user name, not a value taken from channelData,
        // so a write is bound to whoever is signed in at the time.
        args.put(KEY_USER_ID, Account.getInstance().getUserName());
        args.put(KEY_MY_CHANNEL, channelData.myChannel);
        args.put(KEY_MORE_CHANNEL, channelData.moreChannel);
        args.put(KEY_ACTIVITY, channelData.activity);
        args.put(KEY_ACT_DEL, channelData.ext1);
        args.put(KEY_PREFERENCE, channelData.preferenceKey);
        args.put(KEY_TIME_STAMP, channelData.timestamp);
        args.put(KEY_NAVLIST, channelData.ext2);

        return args;
    }

    public ChannelData queryALL()
    {
        Cursor cursor = null;
        ChannelData channelData = null;
        try
        {
            // A null projection returns all columns, and the user name is bound as a selection
            // argument rather than joined into the SQL.
            cursor = getDataBase().query(getTableName(), null, KEY_USER_ID + "=?", new String[]{Account.getInstance().getUserName()}, null, null, null);
            // Only the first matching row is used; with no row for this user the method returns
            // null.
            if (cursor != null && cursor.moveToFirst())
            {
                channelData = getBean(cursor);
            }
        } catch (Exception e)
        {
        } finally
        {
            // The cursor is closed even when the query throws; any exception is swallowed, and
            // null is returned.
            Util.close(cursor);
        }
        return channelData;
    }

    @Override
    public long update(ChannelData channelData)
    {
        // A null bean returns 0 without touching the database.
        if (channelData == null)
        {
            return 0;
        }
        long rows = 0;
        try
        {
            // Overwrites every row owned by the current user and returns how many changed; when no
            // row exists yet, nothing is inserted and 0 is returned.
            rows = getDataBase().update(getTableName(), getContentValue(channelData), KEY_USER_ID + "=?", new String[]{Account.getInstance().getUserName()});
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return rows;
    }

    @Override
    public long delete(ChannelData channelData)
    {
        long rows = 0;
        try
        {
            // The argument is ignored; all rows of the current user are removed, and the count is
            // returned (0 on failure).
            rows = getDataBase().delete(getTableName(), KEY_USER_ID + "=?", new String[]{Account.getInstance().getUserName()});
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return rows;
    }
}
