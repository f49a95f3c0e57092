/*
 * Lets the user pick a begin and end date and time for one camera's recordings, then opens the
 * recorder list screen with that query. onCreate takes the camera from the launching intent,
 * initWidget fills the four picker buttons with defaults, and registerListener sends every tap to
 * onClick. A date or time button records itself in curBtn and opens a shared picker dialog; the
 * dialog's listener writes the chosen values into the m-fields and repaints curBtn. On search, the
 * button labels themselves are read back as the query, so the labels are the only lasting record
 * of each end of the range.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Parcelable.DeviceParcelable;
import com.mibetro.util.Consts;
import com.mibetro.util.codeParser.CodeParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ParserError")
public class RecorderSearch extends Activity implements android.view.View.OnClickListener {  
	
	
	 
	 private Button search=null;
	 private CheckBox allCheckBox=null;
	 private Button  beginDateBtn=null;
	 private Button  beginTimeBtn=null;
	 private Button  endDateBtn=null;
	 private Button  endTimeBtn=null;
	 /**
	  * Target of whichever picker dialog is open; onClick must set it before showDialog, or the
	  * picked value lands on the previously chosen button.
	  */
	 private Button curBtn=null;
	 
	 private final int DATE_DIALOG_ID = 0;
	 private final int TIME_DIALOG_ID = 1;
     /**
      * One set of picker fields serves both begin and end, so the value picked for one end is the
      * starting point the next dialog is built from.
      */
     private int mYear;
     private int mMonth;
     private int mDay;
     private int mHour;
     private int mMinute;
     private Camera camera=null;
     /**
      * Sent unchanged with every search.
      */
     private String recordPos="0";
     private String allTime;
	
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.recorder_search);
        // Expects a DeviceParcelable under CAMERA_DETAIL; the camera's puid, channel number and id
        // are passed on to the list screen.
        DeviceParcelable cp= (DeviceParcelable)getIntent().getParcelableExtra("CAMERA_DETAIL");
		camera= (Camera)cp.getDevice();
		initWidget();
		registerListener();
    }
       
   /**
    * 初始化控件
    */
   private void initWidget(){
	    search=(Button)this.findViewById(R.id.recorderSearch);
	    allCheckBox=(CheckBox)this.findViewById(R.id.AllRecorder);
	    beginDateBtn=(Button)this.findViewById(R.id.beginDate);
	    beginTimeBtn=(Button)this.findViewById(R.id.beginTime);
	    endDateBtn=(Button)this.findViewById(R.id.endDate);
	    endTimeBtn=(Button)this.findViewById(R.id.endTime);
	    
	    final Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
	    Calendar cc = Calendar.getInstance();
	    mHour = cc.get(Calendar.HOUR_OF_DAY);
	    mMinute = cc.get(Calendar.MINUTE); 
	    // Begin defaults to 00:01 today and end to the current time, so the first search covers
	    // today up to now.
	    updateDefaultTimeDisplay(beginTimeBtn);
	    updateDefaultDateDisplay(beginDateBtn);
	    updateTimeDisplay(endTimeBtn);
	    updateDateDisplay(endDateBtn);
   }
   
   /**
    * 注册事件监听
    */
   private void registerListener(){
	     search.setOnClickListener(this);
	     allCheckBox.setOnClickListener(this);
	     beginDateBtn.setOnClickListener(this);
	     beginTimeBtn.setOnClickListener(this);
	     endDateBtn.setOnClickListener(this);
	     endTimeBtn.setOnClickListener(this);
   }
   
 
  
	@SuppressLint("ParserError") @Override
	public void onClick(View v) {
		    
		     if(search==v)
		     {   
		    	 String bgDate=beginDateBtn.getText().toString().trim();
		    	 String bgTime=beginTimeBtn.getText().toString().trim();
		    	 String edDate=endDateBtn.getText().toString().trim();
		    	 String edTime=endTimeBtn.getText().toString().trim();
		    	 // With the all-recordings box ticked, the range is not checked, though both ends
		    	 // are still sent.
		    	 if(!allCheckBox.isChecked()){
		    		int code= timeChecked(bgDate, bgTime, edDate, edTime);
		    		if(code!=0){
		    			// timeChecked returns a Consts error code, which CodeParser turns into the
		    			// text shown.
		    			CodeParser parser=new CodeParser(this);
		    			String msg =parser.parseIntToString(code);
		    			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		    			return;
		    		}
		    	 }
		    	 
		    	 Intent intent=new Intent("com.mibetro.ui.RecorderList");
				 Bundle bundle=new Bundle();
		    	 // "0" asks the list screen for all recordings, "1" for the given range.
		    	 allTime=allCheckBox.isChecked()?"0":"1";
				 bundle.putString("puid",camera.getPuid());
			     bundle.putString("channelno", camera.getChannelNo());
			     bundle.putString("cameraid",camera.getId());
			     bundle.putString("recordPos",recordPos);
			     bundle.putString("beginTime",dataBindTime(bgDate,bgTime));
			     bundle.putString("endTime",dataBindTime(edDate,edTime));
			     bundle.putString("alltime", allTime);
			     intent.putExtras(bundle);
				 startActivity(intent);  
		       
		     }
		     else if(beginDateBtn==v)
		     {
		    	curBtn=beginDateBtn;
		 		showDialog(DATE_DIALOG_ID);
		     }
		     else if(beginTimeBtn==v)
		     {
		    	curBtn=beginTimeBtn;
			 	showDialog(TIME_DIALOG_ID);
		     }
		     else if(endDateBtn==v)
		     {
		    	curBtn=endDateBtn;
		    	showDialog(DATE_DIALOG_ID);
		     }
		     else if(endTimeBtn==v)
		     {
		    	curBtn=endTimeBtn;
			 	showDialog(TIME_DIALOG_ID);
		     }
	}
  
	private String dataBindTime(String date,String time)
	{
		// Removes the separators from the button labels by splitting on them and joining the
		// pieces, so a "yyyy-MM-dd" date and "08:30" give "yyyyMMdd0830", the same twelve-digit
		// shape checkTimeFormate parses.
		StringBuffer newTime=new StringBuffer();
		int loop=0;
		String[] dateArray=date.split("-");
		String[] timeArray=time.split(":");
		for(loop=0;loop<dateArray.length;loop++)
		{
			newTime.append(dateArray[loop]);
		}
		for(loop=0;loop<timeArray.length;loop++)
		{
			newTime.append(timeArray[loop]);
		}
		return newTime.toString();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

   			public void onDateSet(DatePicker view, int year, 
    			                  int monthOfYear, int dayOfMonth) {
   				mYear = year;
   				mMonth = monthOfYear;
   				mDay = dayOfMonth;
   				updateDateDisplay(curBtn);
	        }
    };
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
        new TimePickerDialog.OnTimeSetListener() {

    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    			mHour = hourOfDay;
    			mMinute = minute;
    			updateTimeDisplay(curBtn);
    		}
        };

	/**
	 * Writes the label as yyyy-MM-dd, the shape timeChecked and dataBindTime split and parse.
	 */
	private void updateDateDisplay(Button btn) {
		btn.setText(new StringBuilder()
		// Month is 0 based so add 1
		.append(mYear).append("-")
		.append(pad(mMonth + 1)).append("-")
		.append(pad(mDay)));
	}
    
	private void updateTimeDisplay(Button btn) {
		btn.setText(new StringBuilder().append(pad(mHour)).append(":")
		.append(pad(mMinute)));
	}
	
	private void updateDefaultDateDisplay(Button btn) {
		btn.setText(new StringBuilder()
		// Month is 0 based so add 1
		.append(mYear).append("-")
		.append(pad(mMonth+1)).append("-")
		.append(pad(mDay)));
	}
	
	/**
	 * Always shows 00:01 whatever the current picker fields hold.
	 */
	private void updateDefaultTimeDisplay(Button btn) {
		btn.setText(new StringBuilder().append(pad(0)).append(":")
		.append(pad(1)));
	}
	
	private static String pad(int c) {
		// Makes two digits for the labels: 7 gives "07", 12 stays "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/**
	 * Activity.showDialog builds each id's dialog once and reuses it, so the m-field values at
	 * first creation are the ones the dialog opens with.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
			mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
			mMinute, false);  
			break;
                }
                  // Ids other than the two constants give null.
                  return dialog;
	}
	

	
		
	/**
	 * 检查日期格式
	 */
	private boolean checkTimeFormate(String time){
		// Parses the value and formats it back, so only text that survives the round trip passes;
		// a minute of 61 is rolled into the next hour by the lenient parser, the formatted text
		// differs, and the check fails.
		boolean flag=false;
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		try {
			Date date=df.parse(time); 
			String dateStr= df.format(date);
			if(time.equals(dateStr)){
				flag=true;
			}
		} catch (ParseException e) {
			flag=false;
		}
		return flag;
	}
	/**
	 * 检查开始时间，结束时间是否合法
	 */
	private int timeChecked(String beginDate,String beginTime,String endDate,String endTime){
		// Returns 0 for a usable range, else the first Consts code that applies.
		int code=0;
		
		// Only the time labels are checked for being empty; the date labels are always filled by
		// updateDateDisplay.
		if(beginTime==null||"".equals(beginTime)){
			code=Consts.START_TIME_EMPTY;
			return code;
		}
		if(endTime==null||"".equals(endTime)){
			code=Consts.TERMINAL_TIME_EMPTY;
			return code;
		}
		// The pattern matches a date label followed directly by a time label, as the two are
		// joined on the next lines.
		DateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm");
		try {
			Date begin=df.parse(beginDate+beginTime);
			Date end=df.parse(endDate+endTime);
			long beginDateTime=begin.getTime();
		    long endDateTime=end.getTime();
			// Equal begin and end count as invalid, so a range must span at least one minute.
			if(endDateTime<=beginDateTime){
				code= Consts.TERMINAL_TIME_EXIST_BEFORE_START_TIME;
				return code;
			}
		} catch (ParseException e) {
			// On a parse failure code stays 0 and the search goes ahead.
			e.printStackTrace();
		}
		return code;
	}
}
