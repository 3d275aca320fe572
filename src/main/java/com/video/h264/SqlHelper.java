/*
 * Stores device records in a single SQLite table, opening or creating the database file at a fixed
 * path on construction and creating the table if it is missing. Writes go through two
 * ContentValues builders. The twelve-argument one fills every column, while the seven-argument one
 * fills only the connection fields, and insert2 then adds an empty device id because that column
 * is not null. Reads either scan every row comparing the first column with a given name, or hand a
 * Cursor to the caller or to a callback. All methods share the one db handle, so none may run
 * after close.
 */
package com.video.h264;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class SqlHelper {

	 public  static final String RECORD_NAME="recordname";
	 public  static final String USERNAME="username";
	 public  static final String PASSWORD="passwrold";
	 public  static final String IPADDRESS="ipadress";
	 public  static final String PORT="port";
	 public  static final String DEFAULT_RECORD="default_record";
     public  static final String TOTAL_COUNT="total_count";
     public  static final String LISTRECORD="slect_record";
     public  static final String DEFAULT_CHANNEL="default_channel";
     public  static final String CURRENT_RECORD="current_record";
     public  static final String ALARM_OPEN="alarm_open";
     public  static final String ALARM_COUNT="alarm_count";
     public  static final String DEVICEID="deviceid";  //云id
     public  static final String VERIFICATION="verification";  //验证方式
     public  static final String VERSION="version";            //云配版本
     
    private  String table = "tsee";   //table name
    private SQLiteDatabase db;       //databse

    public SqlHelper()
    {
    	// Each instance opens its own handle here and keeps it until close or finalization.
    	db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.lorsaza/tsee5_4.db", null);

        // Column order here fixes what getString(0) reads in the scans below: queries with null
        // columns return every column in table order, so index 0 is always RECORD_NAME.
        String sql = "create table if not exists "+ table + "("
         + RECORD_NAME +" text not null,"
         + USERNAME +" text not null,"
         + PASSWORD + " text not null,"
         + IPADDRESS + " text not null,"
         + PORT + " integer,"
         + DEFAULT_RECORD + " integer,"
         + TOTAL_COUNT +" integer,"
         + ALARM_OPEN +" integer,"
         + ALARM_COUNT +" integer,"
         + DEVICEID +" text not null," 
         + VERIFICATION +" integer,"
         + VERSION +" integer)";  

         db.execSQL(sql);                       //create table if not exists
    }
    
    /**
     * Closing here covers an instance that is collected without close having been called; close
     * checks isOpen, so running after an explicit close does nothing.
     */
    @Override
    protected void finalize() throws Throwable {
    	close();
    	super.finalize();
    }
    
    /**
     * Fills all twelve columns, so an update built from it overwrites every column of each
     * matching row.
     */
    private ContentValues MakeContentValues(String recordname,String username,String passwrold,String ipadress,
    		                                  int port,int default_record,int total_count,int alarm_open,int alarm_count ,String ID,int veri,int version){
           
    	   ContentValues args = new ContentValues(); 
           args.put(RECORD_NAME, recordname); 
           args.put(USERNAME, username);
           args.put(PASSWORD, passwrold);
           args.put(IPADDRESS,ipadress); 
           args.put(PORT,port);
           args.put(DEFAULT_RECORD,default_record);
           args.put(TOTAL_COUNT,total_count);
           args.put(ALARM_OPEN, alarm_open);
           args.put(ALARM_COUNT,alarm_count);
           args.put(DEVICEID,ID);
           args.put(VERIFICATION, veri);
           args.put(VERSION, version);
           return args; 
	   
   }
   
   public void insert(String recordname,String username,String passwrold,String ipadress,int port,int default_record,int total_count,
   		              int alarm_open,int alarm_count ,String ID,int veri,int version){
           
	   ContentValues args = MakeContentValues(recordname, username, passwrold, ipadress, port, default_record, total_count, alarm_open, alarm_count,ID,veri,version); 
       db.insert(table, null, args); 
   
   }
   
   /**
    * where and whereArgs follow SQLiteDatabase.update: each ? in where is bound from whereArgs in
    * order, and a null where updates every row.
    */
   public void update(String where,String[] whereArgs,String recordname,String username,String passwrold,String ipadress,int port,int default_record,int total_count,int alarm_open,int alarm_count,String ID,int veri,int version){

       ContentValues args = MakeContentValues(recordname, username, passwrold, ipadress, port, default_record, total_count, alarm_open, alarm_count,ID,veri, version); 
	   
       db.update(table, args, where, whereArgs);
   }
   
   /**
    * Only the seven connection columns are written, so alarm, device id, verification and version
    * keep their stored values; where is used with no bound arguments, so any values must be
    * written into it.
    */
   public void update2(String where,String recordname,String username,String passwrold,String ipadress,int port,int default_record,int total_count){
	   
	   ContentValues args = MakeContentValues(recordname, username, passwrold, ipadress, port, default_record, total_count); 
       db.update(table, args, where, null);
       
   }

   /**
    * Leaves the alarm, device id, verification and version columns out; on insert those default to
    * NULL, which is why insert2 puts DEVICEID itself.
    */
   private ContentValues MakeContentValues(String recordname,String username,String passwrold,String ipadress,int port,int default_record,int total_count){
       
       ContentValues args = new ContentValues(); 
       args.put(RECORD_NAME, recordname); 
       args.put(USERNAME, username);
       args.put(PASSWORD, passwrold);
       args.put(IPADDRESS,ipadress); 
       args.put(PORT,port);
       args.put(DEFAULT_RECORD,default_record);
       args.put(TOTAL_COUNT,total_count);
       return args; 
   }
   
   public void insert2(String recordname,String username,String passwrold,String ipadress,int port,int default_record,int total_count){
       
	   ContentValues args = MakeContentValues(recordname, username, passwrold, ipadress, port, default_record, total_count); 
       args.put(DEVICEID, "");  // the column is not null
       db.insert(table, null, args); 
   
   }
	
   public void delete(String where,String[] whereArgs){
	   
       db.delete(table, where, whereArgs);
   }
   
   /**
    * where is not passed to SQL but compared in Java with each row's record name; returns true on
    * the first exact, case-sensitive match, and false when the table is empty.
    */
   public boolean query(String where){
	   
       // An empty selection selects all rows, and with no ORDER BY the rows come back in whatever
       // order SQLite returns them.
       Cursor mycursor =  db.query(table, null, "", null, null, null, null, null); 	 
   	   if(mycursor.moveToFirst())         
        {
   		   do{
               String name=mycursor.getString(0);
               if(name.equals(where))
               {
            	   	Log.e("","find it");
            	   	mycursor.close();
               	   return true;
               }
   		   }while(mycursor.moveToNext());
      }
   	  mycursor.close();
   	  return false;
   }
   
   /**
    * Counts the rows scanned before the one whose record name equals where: with rows A, B, C,
    * queryIndex("C") returns 2. A name that is not found also yields 0, the same value as the
    * first row.
    */
   public int queryIndex(String where){
	   
       int temp = 0;
       Cursor mycursor =  db.query(table, null, "", null, null, null, null, null); 	 
   	   if(mycursor.moveToFirst())         
        {
   		   do{
               String name=mycursor.getString(0);
               if(name.equals(where))
               {
            	   mycursor.close();
            	   return temp;
               }
               else
            	   temp ++;
   		   }while(mycursor.moveToNext());
        }
      mycursor.close();  
      return 0;
   }
   
   /**
    * Returns an open Cursor filtered by the raw SQL where clause; the caller owns it and must
    * close it.
    */
   public Cursor getCurosr(String where){
	   
	    return db.query(table, null, where, null, null, null, null, null); 	 
	     		   
   }
   
   /**
    * Collects the record name of every row into an array in cursor order; an empty table gives
    * null, not an empty array.
    */
   public String[] getList(){
	   
	   Cursor mycursor =  db.query(table, null, "", null, null, null, null, null); 	 
	   	int size = 0;
	   	String[] list = null; 
	   	if(mycursor.moveToFirst())         
	    {
	    	
	    	ArrayList<String> helper = new ArrayList<String>();
	 		   do{
	 			  String temp2 = mycursor.getString(0);
	 			  helper.add(temp2);
	 			  size++;                     //get total count
	 		   }while(mycursor.moveToNext());
	 		   if(size!=0){
	 			    list = new String[size];
	 			    for(int i=0;i<size;i++)
	 				list[i] = helper.get(i);
	 		   }
	     }  
	    mycursor.close();
	    return list;
	    
   }
   
   /**
    * The isOpen check lets this run twice, once from a caller and once from finalize.
    */
   public void close()
   {	   
	   if(db.isOpen()==true)
		   db.close();
  
   }
   
   /**
    * The Cursor passed in sits on the current row and is closed by iterate after the loop, so the
    * callback must not keep it; moving it would change which rows the loop visits.
    */
   public interface IterateCallBack
   {
	   void onIterate(Cursor cur);
   }

   public void iterate(IterateCallBack callBack)
   {
	   // A null callback skips the query entirely.
	   if(null!=callBack)
	   {
		   Cursor mycursor = db.query(table, null, null, null, null, null, null, null);
		   if(mycursor.moveToFirst())
		   {
			   do{
				   callBack.onIterate(mycursor);
			   }while(mycursor.moveToNext());
		   }
		   mycursor.close();
		   
	   }
   }
}
