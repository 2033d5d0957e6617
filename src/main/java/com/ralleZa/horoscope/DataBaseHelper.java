/*
 * Opens a prebuilt SQLite file read-only by path and returns query results, while the
 * SQLiteOpenHelper create and upgrade hooks do nothing. DB_PATH points at the external files
 * directory when one is available and otherwise at internal files. openDataBase opens the file
 * only if checkDataBase finds it there.
 */
package com.ralleZa.horoscope;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper{ 
	public String DB_NAME ="pm25.db";
   	/**
   	 * The initializer calls ApplicationBanner.getAppContext(), so the Application must have been
   	 * created first.
   	 */
   	public String DB_PATH =ApplicationBanner.getAppContext().getFilesDir().toString() + "/";
   	
   	
   	
    public boolean copyDBNeeded;
  
    public DataBaseHelper(Context context) { 

    	super(context, "pm25.db", null, 1);
    	
    	
    	File ext = context.getExternalFilesDir(null);
    	if (ext != null)
    		DB_PATH=ext.getAbsolutePath() + "/";
    	
    	

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
    
    public void createDataBase() throws IOException{
    	
    }
 	
   public boolean checkDataBase(){
    	   	
    	boolean isfile=false;
    	File filedb=new File(DB_PATH + DB_NAME);
    	isfile=filedb.exists();
    	
    	if(isfile){
    		Log.i("is file","");
    	}else{
    		Log.i("isnt file","");
    	}

    	return isfile;
   }

	private SQLiteDatabase myDataBase;
	 
  	public void openDataBase() throws SQLException{
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	if(checkDataBase()){
        	// When the file is missing, myDataBase keeps its previous value, and querybundle and
        	// query use that value directly.
        	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }
    
    }
  
   @Override
   public synchronized void close() {
  	 if(myDataBase != null)
		  myDataBase.close();
  	 super.close();
   }
   
   
   /**
    * Each row becomes a Bundle that maps column names to values read as strings; a query with no
    * rows returns an empty list.
    */
   public ArrayList<Bundle> querybundle(String q) { 
   	
   	Cursor c=myDataBase.rawQuery(q, null);
   	
   	ArrayList<Bundle> resultary = new ArrayList<Bundle>();

   	if( c.moveToFirst()) { 
			for(int count=0 ; count < c.getCount(); count++){
			    
				Bundle unit =new Bundle(); 
				
				for(int i=0; i<c.getColumnCount();i++){
					unit.putString(c.getColumnName(i), c.getString(i));
				}
			   
				resultary.add(unit);
			    c.moveToNext();
			}
     }  
   	c.close();
  	return resultary; 
   }
   
   public Cursor query(String q) { 
   	return this.myDataBase.rawQuery(q, null);
   }
    


      
}
