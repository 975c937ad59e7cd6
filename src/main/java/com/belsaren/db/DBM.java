/*
 * Thin query layer over the SQLite file prepared by CopyDate. The constructor opens the connection
 * and closeDB ends it. Every query returns an open Cursor that the caller must iterate and close.
 * Some methods bind values through ? placeholders, while others splice caller-supplied text
 * straight into the SQL.
 */
package com.belsaren.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belsaren.Variable.FindVariable;

public class DBM {
	private SQLiteDatabase db;
	private CopyDate date;
	/***
	 * 构造dbm 并且建立与数据库connection
	 * @param context 应从调用的地方出来该上下文（.this）
	 */
	public DBM(Context context)
	{
		date = new CopyDate(context);
		// db is null when OpenDataBase failed, and every method below dereferences it.
		db=date.OpenDataBase();
	}
	
	//执行sql操作，出错时忽略
	public void addSql(String sql)
	{
		try
		{
			// Errors are swallowed, so a failed statement looks the same as one that succeeded.
			db.execSQL(sql);
		}
		catch(Exception e){}
	}	
	//执行sql，返回opencursor
	public Cursor addSqlAndGetId(String sql)
	{
		db.execSQL(sql);
		// last_insert_rowid() is per connection. Selecting it FROM passenger yields one row per
		// passenger row, each holding the id of the latest insert through db.
		String upString = "select last_insert_rowid() from passenger";
		Cursor cursor = db.rawQuery(upString, null);
		return cursor;
	}
	
	public Cursor queryProvince()
    {	
    	Cursor c;
    	String sql = "SELECT id,name FROM province";
        c = db.rawQuery(sql, null);
        return c;
    }
	
	public Cursor queryProvince(String sql)
    {	
    	Cursor c;
        c = db.rawQuery(sql, null);
        return c;
    }
	
	
	
	
	
	//根据条件查询大学名
	public Cursor queryCollege()
	{
		Cursor c;
		String str1="";
		String str2="";
		String is211= FindVariable.td211;
		String is985= FindVariable.td985;
		
		if(is211.equals("1"))
		{
			str1= " and is211=1";
		}
		if(is985.equals("1"))
		{
			str2= " and is985=1 ";
		}
	
		// Filters are built from FindVariable. For example, td211 "1", td985 "0" and code 11 give
		// "... where type='大学' and proid=11 and is211=1".
		String sql = "SELECT id,name FROM college where type='大学' and proid="+FindVariable.code+str1+str2;
		c = db.rawQuery(sql,null);
		
		return c;
	}
	
	// 判断是否收藏过
	public Cursor queryIsFavorit(String college_id, String year) {
		String sql = "SELECT count(*) as count FROM collect "
				+ " where college_code=" + college_id + " and year=" + year;
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	// 从数据库取出收藏项
	public Cursor queryFavoritCollege(String userId) {
		Cursor c;
		String sql = "SELECT user_id,college_name,college_code,pro_id,hight_score,aver_score,type,year "
				+ "FROM collect WHERE user_id=?";
				
		c = db.rawQuery(sql, new String[] { String.valueOf(userId) });
		return c;
	}

	

	public Cursor queryTheCursor(String str)
    {	
    	Cursor c;
    	String sql = "SELECT zprovince,zcity,zstop_name FROM ztarget_stations where zcarry_sta_name = ? ";
        c = db.rawQuery(sql, new String[] { String.valueOf(str) });
        return c;
    }
	
	/***
	 * 统一的查询接口
	 * @param str 查询条件
	 * @return 结果集
	 */
	public Cursor queryArrive(String str)
    {	
    	Cursor c;
    	String sql = "SELECT zprovince,zcity,zstop_name FROM ztarget_stations where " 
    			+ str + " ";
        c = db.rawQuery(sql, null);
        return c;
    }
	
	public Cursor queryPassenger()
    {
    	Cursor c;
    	String sql = "SELECT id,name,id_type,id_num,ticket_type FROM passenger";

    	c = db.rawQuery(sql, null);
    	return c;
    }
    public Cursor queryFavorit()
    {
    	Cursor c;
    	String sql = "SELECT COUNT(id) as count FROM favorit";

    	c = db.rawQuery(sql, null);
    	return c;
    }
    
    //查询版本
    public Cursor queryVersion()
    {
    	Cursor c;
    	String sql = "SELECT ZVERSION FROM ZD_VERSION";
        c = db.rawQuery(sql, null);
        return c;
    }

	
	
	//查询ID是否存在
    public Cursor queryId(String id,String tab)
    {
    	Cursor c;
    	// A table name cannot be bound as a parameter, so tab is concatenated while id is bound.
    	String sql = "SELECT COUNT(*) as count FROM "+tab+" where ZTABLEID = ? ";
        c = db.rawQuery(sql, new String[] { String.valueOf(id) });
        return c;
    }
    
    public Cursor queryMap()
	{
		Cursor c;
        String sql = "SELECT id,netname,netaddress,nettel,latitude,longitude FROM s_stationNetInfo";  

        c = db.rawQuery(sql, null);
        
        return c;
	}
	public Cursor queryStationMessage(String tab)
	{
		Cursor c;
		String sql = "SELECT ZADDRESS,ZNAME,ZOPENTIME,ZOTHERNAME,ZTELNUMBER,ZTRAFFICROTE FROM ZSTATIONINFO where ZNAME = ?";
        c = db.rawQuery(sql, new String[] { String.valueOf(tab) });
        return c;
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDB()
	{
		db.close();
	}
}
