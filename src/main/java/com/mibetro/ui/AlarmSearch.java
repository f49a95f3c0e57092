/*
 * Lets the user search a camera's alarms, either past alarms in a chosen date and time range or
 * current alarms, filtered by alarm type. Four picker buttons share one date dialog and one time
 * dialog; curBtn records which button opened a dialog, and the shared
 * mYear/mMonth/mDay/mHour/mMinute fields carry the picked value back into that button's text. A
 * past search reads the button texts, validates them with timeChecked, and either shows a message
 * for the error code or starts the list screen with the range and the mapped alarm type.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Parcelable.DeviceParcelable;
import com.mibetro.util.Consts;
import com.mibetro.util.codeParser.CodeParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError" })
public class AlarmSearch extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

	private Button pastSearch =  null;
	private Button currentSearch = null;
	private Spinner alarmTypeSp = null;
	private Button beginDateBtn = null;
	private Button beginTimeBtn = null;
	private Button endDateBtn = null;
	private Button endTimeBtn = null;
	// Button that the most recent picker dialog writes to; set in onClick just before showDialog.
	private Button curBtn = null;

	private ArrayAdapter<CharSequence>  alarmTypeAdapter = null;

	// Holds 0 until onItemSelected runs, which is not the -1 that spinner position 0 maps to.
	private int alarmTypeCode = 0;

	private int mYear;
	private int mMonth;
	private int mDay;

	// The dialog ids are the keys that onCreateDialog switches on.
	private final int DATE_DIALOG_ID = 0;
	private final int TIME_DIALOG_ID = 1;

	private int mHour;
	private int mMinute;

	private Camera camera = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_search);
		// The camera supplies the puid, channel number and id that both search intents pass on.
		DeviceParcelable cp = (DeviceParcelable)getIntent().getParcelableExtra("CAMERA_DETAIL");
		camera = (Camera)cp.getDevice();
		initWidget();
		registerListener();
	}

	 private void initWidget()
	    {
	        pastSearch = (Button)findViewById(R.id.pastAlarmSearch);
	        currentSearch =(Button)findViewById(R.id.currentAlarmSearch);
	        alarmTypeSp = (Spinner)findViewById(R.id.alarm_type);
	        beginDateBtn = (Button)findViewById(R.id.alarm_search_beginDate);
	        beginTimeBtn = (Button)findViewById(R.id.alarm_search_beginTime);
	        endDateBtn = (Button)findViewById(R.id.alarm_search_endDate);
	        endTimeBtn = (Button)findViewById(R.id.alarm_search_endTime);

	        alarmTypeAdapter = ArrayAdapter.createFromResource(this, R.array.alarmtypeCode,
	                android.R.layout.simple_spinner_item);
	        alarmTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        alarmTypeSp.setAdapter(alarmTypeAdapter);

	        // The date and time fields start at the current moment, and they also seed the picker
	        // dialogs.
	        final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);

	        final Calendar cc = Calendar.getInstance();
	        mHour = cc.get(Calendar.HOUR_OF_DAY);
	        mMinute = cc.get(Calendar.MINUTE);

	        // The begin buttons show 00:01 on the first day of the current month, while the end
	        // buttons show now, so the default range always lies within one month.
	        updateDefalutTimeDisplay(beginTimeBtn);
	        updateDefalutDateDisplay(beginDateBtn);

	        updateTimeDisplay(endTimeBtn);
	        updateDateDisplay(endDateBtn);
	    }
	 private void registerListener(){
		 pastSearch.setOnClickListener(this);
		 currentSearch.setOnClickListener(this);
		 alarmTypeSp.setOnItemSelectedListener(this);
		 beginDateBtn.setOnClickListener(this);
		 beginTimeBtn.setOnClickListener(this);
		 endDateBtn.setOnClickListener(this);
		 endTimeBtn.setOnClickListener(this);
	 }

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the stored buttons.
		if(pastSearch ==v){
			String bgDate =beginDateBtn.getText().toString().trim();
	    	String bgTime = beginTimeBtn.getText().toString().trim();
	    	String edDate =endDateBtn.getText().toString().trim();
	    	String edTime =endTimeBtn.getText().toString().trim();
	    	// A non-zero code is a message id that CodeParser turns into text for the toast.
	    	int code =timeChecked(bgDate, bgTime, edDate, edTime);
			if(code!=0){
				CodeParser parser =new CodeParser(this);
	    		String msg =parser.parseIntToString(code);
	    		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent("com.mibetro.ui.PastAlarmList");
				Bundle bundle = new Bundle();
		    	bundle.putString("puid", camera.getPuid());
		    	bundle.putString("channelno", camera.getChannelNo());
		    	bundle.putString("cameraid", camera.getId());
				// Range bounds are sent as digit strings built by dataBindTime.
				bundle.putString("beginTime", dataBindTime(bgDate,bgTime));
				bundle.putString("endTime",dataBindTime(edDate,edTime));
				bundle.putInt("alarmTypeCode", this.alarmTypeCode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else if(currentSearch==v){
			Intent intent = new Intent("com.mibetro.ui.CurOneAlarmList");
			Bundle bundle = new Bundle();
	    	bundle.putString("puid", camera.getPuid());
	    	bundle.putString("channelno", camera.getChannelNo());
	    	bundle.putString("cameraid", camera.getId());
	    	bundle.putInt("alarmTypeCode", this.alarmTypeCode);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(beginDateBtn==v){
			// The begin and end date buttons open the same dialog, so curBtn decides where
			// onDateSet writes.
			curBtn=beginDateBtn;
			showDialog(DATE_DIALOG_ID);
		}else if(beginTimeBtn==v){
			curBtn=beginTimeBtn;
			showDialog(TIME_DIALOG_ID);
		}else if(endDateBtn==v){
			curBtn=endDateBtn;
			showDialog(DATE_DIALOG_ID);
		}else if(endTimeBtn==v){
			curBtn=endTimeBtn;
			showDialog(TIME_DIALOG_ID);
		}
	}
	// Strips the separators and concatenates the parts, so a yyyy-MM-dd date and an HH:mm time
	// become the twelve digits yyyyMMddHHmm.
	private String dataBindTime(String date,String time){

		StringBuffer newTime = new StringBuffer();

		String[] dateArray = date.split("-");
		String[] timeArray = time.split(":");

		for(int i=0;i<dateArray.length;i++){
			newTime.append(dateArray[i]);
		}
		for(int j=0;j<timeArray.length;j++){
			newTime.append(timeArray[j]);
		}
		return newTime.toString();
	}
	// Assumes a yyyy-MM-dd string; index 1 is the two-digit month text as shown by
	// updateDateDisplay.
	private String getMonth(String date){
		String month = date.split("-")[1];
		return month;
	}
	private String getYear(String date){
		String year =date.split("-")[0];
		return year;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Updates the shared date fields as well, so the next dialog that is built starts from
            // this value.
            updateDateDisplay(curBtn);
        }
    };

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        // hourOfDay is 0 to 23 even though the dialog is built in 12-hour mode, so the button text
        // stays in 24-hour form.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            updateTimeDisplay(curBtn);
        }
    };

    private void updateDateDisplay(Button btn) {
    	// Calendar months are zero-based, so month index 2 is shown as "03".
    	btn.setText(mYear + "-" + pad(mMonth + 1) + "-" + pad(mDay));
    }

    private void updateTimeDisplay(Button btn) {
    	btn.setText(pad(mHour) + ":" + pad(mMinute));
    }

    private void updateDefalutDateDisplay(Button btn) {
    	btn.setText(mYear + "-" + pad(mMonth + 1) + "-" + pad(1));
    }

    private void updateDefalutTimeDisplay(Button btn) {
    	btn.setText(pad(0) + ":" + pad(1));
    }

    // Left-pads single digits to two characters: pad(7) gives "07" and pad(12) gives "12".
    // Negative values are not expected.
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ad = null;
        switch (id) {
        case DATE_DIALOG_ID:
            ad = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
        case TIME_DIALOG_ID:
            // The final argument false selects the 12-hour display.
            ad = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
            break;
        }
        return ad;
    }

	// Returns 0 when the range is valid, or else the first Consts error code that matches, in this
	// order: empty begin time, empty end time, end not after begin, different years, different
	// months.
	private int timeChecked(String beginDate, String beginTime, String endDate, String endTime) {
		int res = 0;

		/*
		 * To check whether the begin time and end time are filled in.
		 * */
		if(beginTime == null || "".equals(beginTime)){
			res = Consts.START_TIME_EMPTY;
			return res;
		}else if(endTime ==null || "".equals(endTime)){
			res = Consts.TERMINAL_TIME_EMPTY;
			return res;
		}else{

			/*
			 * To check that the end time is later than the begin time.
			 * */
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-ddHH:mm");
			Date begin = null;
			Date end = null;
			try {
				begin = df.parse(beginDate+beginTime);
				end = df.parse(endDate+endTime);

				long beginDateTime = begin.getTime();
				long endDateTime = end.getTime();

				// Equal begin and end instants are rejected as well as reversed ones.
				if(endDateTime <=beginDateTime){
					res = Consts.TERMINAL_TIME_EXIST_BEFORE_START_TIME;
					return res;
				}

			} catch (ParseException e) {
				// When parsing fails, the ordering check is skipped and the year and month
				// comparisons still run.
				e.printStackTrace();
			}
			/*
			 * To check whether the beginDate and endDate lie in the same month.
			 * */
			if(!(getYear(beginDate).equals(getYear(endDate)))){
				res = Consts.AlarmQueryTimeMustBetweenThisYear;
			}else if(!(getMonth(beginDate).equals(getMonth(endDate)))){
				res = Consts.AlarmQueryTimeMustBetweenThisMonth;
			}

		}
		return res;

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The spinner is filled from R.array.alarmtypeCode, so position is an index into that
		// array.
		this.alarmTypeCode = this.alarmTypeCodeMap(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// Maps a spinner position to the alarm type code sent to the list screens. Position 0 and any
	// position not listed give -1; for example, position 3 gives 7.
	private int alarmTypeCodeMap(int pos){
		int code = -1;
		switch(pos){
			case 0://全部
				code = -1;
				break;
			case 1://移动检测
				code = 3;
				break;
			case 2://遮挡检测
				code =4;
				break;
			case 3://视频移动
				code =7;
				break;
			case 4://硬盘满
				code =11;
				break;
			case 5://硬盘异常
				code =12;
				break;
			case 6://无硬盘
				code =13;
				break;
			case 7://网络断开
				code =14;
				break;
			case 8://IP冲突
				code =15;
				break;
			case 9://扩展硬盘满
				code =16;
				break;
			case 10://扩展硬盘异常
				code =17;
				break;
			case 11://扩展硬盘无
				code =18;
				break;
			case 12://扩展模块断开
				code =19;
				break;
			case 13://黑屏报警
				code =20;
				break;
			case 14://音频异常
				code =21;
				break;
			case 15://画面抖动
				code =22;
				break;
			case 16://窄带阈值
				code =23;
				break;
			case 17://门禁强拆
				code =90;
				break;
			case 18://门禁胁迫报警
				code =92;
				break;
			case 19://手动触发报警
				code =26;
				break;
			case 20://周界报警
				code =27;
				break;
			case 21://手动停止报警
				code =29;
				break;
			case 22://工控联动报警
				code =30;
				break;
			case 23://电压检测
				code =31;
				break;
			case 24://火灾报警
				code =32;
				break;
			case 25://紧急求助
				code =33;
				break;
			case 26://键盘报警
				code =34;
				break;
			case 27://红外报警
				code =91;
				break;
		}

		return code;
	}

}
