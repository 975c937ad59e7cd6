/*
 * Makes a working copy of the bundled college database in a folder on external storage and opens
 * it read-write. The copy is made only when the file is missing, so later calls reuse it.
 */
package com.belsaren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.belsaren.gk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyDate {
	//存放手机内存卡的路径
	private final  String DATABASE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/schoolinform2";
	private final  String DATABASE_FILENAME="college.db";
	private Context context;
	
	public CopyDate(Context con)
	{
		context=con;
	}
    public SQLiteDatabase OpenDataBase() 
    {
    	SQLiteDatabase database=null;
    	try
    	{
	    	String databaseFilename =DATABASE_PATH+"/"+DATABASE_FILENAME; 
	        
	    	File dir = new File(DATABASE_PATH);
	        // mkdir creates only the last directory level; its parent is the external storage
	        // root.
	        if (!dir.exists())
	        {
	        	//在sdcard路径上生成文件目录
	            dir.mkdir();
	        }   
	        
	            /* 如果file不存在，在指定路径中创建file文件 */
	            try 
	            {
					// An existing file is opened as is and never refreshed from the resource.
					if (!(new File(databaseFilename)).exists()) {  
				    	InputStream is = this.context.getResources().openRawResource(R.raw.college);  
				        int bytes_read; 
				        // Copies in 8192-byte chunks until read reports end of stream.
				        byte[] buffer =new byte[8192];
				           
				        //创建输出流  
				        FileOutputStream fos = new FileOutputStream(databaseFilename);  
				        while((bytes_read = is.read(buffer)) > 0)
				        {
				            fos.write(buffer, 0, bytes_read);  
				        }  
				        //如果到最后 停止输入输出流操作  
				        fos.flush(); 
				        fos.close();  
				        is.close();  
					}
				} 
	            catch (FileNotFoundException e1) 
	            {
					Log.e("Database","File not found");
					e1.printStackTrace();
				} 
	            catch (IOException e2) 
				{
					Log.e("Database","IO exception");
					e2.printStackTrace();
					// 删除复制了一半的文件，下次重新复制
					new File(databaseFilename).delete();
				}
	            
			// Any failure here or in building the path is swallowed by the outer catch, and the
			// caller then receives null.
			database = SQLiteDatabase.openDatabase(
					databaseFilename, null, SQLiteDatabase.OPEN_READWRITE);
	
			return database;
    	}
    	catch(Exception e){}
		return database;  
    }
}
