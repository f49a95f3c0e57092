/*
 * Finds the first recording linked to an alarm by calling a SOAP service through ksoap2. query
 * sends the alarm's encoder id, channel and camera id with a window from one second before to one
 * second after the alarm time, passes the session in a Cookie header, and parses the reply with
 * XmlParser. The outcome is stored in code, 0 on success, and a found Recorder in recorder, so
 * callers run query and then read getRecorder. The constructor points the endpoint at the given
 * server address.
 */
package com.mibetro.util;

import android.annotation.SuppressLint;

import com.mibetro.entities.AlarmException;
import com.mibetro.entities.Recorder;
import com.mibetro.webservices.XmlParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 根据传来的alarmException找到对应的录像记录
 */
@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError", "ParserError", "ParserError", "ParserError",
		"ParserError" })
public class AlarmLinkageRecord
{

	/**
	 * 包含alarm相关信息的alarmException
	 */
	private AlarmException ae = null;

	// 调用的方法名
	private String recorderMethodName = "getRecorderList";

	// 命名空间
	private String namespace = "http://android.vendor.example";
	// 调用的方法名称
	private String recorderSoapAction = "http://android.vendor.example/getRecorderList";

	// EndPoint
	private String webservicesURL = "http://10.45.148.42/services/UserSession";

	// 超时时间
	private int timeout = 30000;

	private int code = 0;
	
	// Stays null until a query finds a record; a later query that finds none, or fails, leaves the
	// previous value here.
	private Recorder recorder = null;

	public AlarmLinkageRecord(AlarmException ae, String webSvrAddress)
	{
		this.ae = ae;
		// webSvrAddress becomes the host part of the endpoint; the scheme and service path are
		// added around it.
		webservicesURL = "http://" + webSvrAddress + "/services/UserSession";
	}

	/**
	 * 向服务器发送请求，根据alarm相关信息查询录像记录
	 * @param loginUserName 用户名
	 * @param curPage 页码
	 * @param pageSize 每页条数
	 * @param phpSessionId 会话cookie
	 * @return 0：成功，找到录像回放 -536864101：设备没有关联录像回放  -536864102：录像记录为空  -536864086：连接超时
	 * -536864085：数据解析发生错误   -536864087：数据请求异常   
	 */
	public int query(String loginUserName, int curPage, int pageSize,
			String phpSessionId)
	{
		// Entries that are not alarms return this code at once, with no network call and no change
		// to recorder.
		if (!ae.isAlarm())
		{
			code = Consts.ExceptionNotSupportRecorder;
			return code;
		}

		String puid = ae.getEncoderID();
		String channel = ae.getChannel();
		String cameraID = ae.getCameraID();
		String time = ae.getAlarmTime();
		// The search window spans two seconds around the alarm: a time of 8:08:08 gives 080807 to
		// 080809 on the same day in yyyyMMddHHmmss form. If the time cannot be parsed, the trimmed
		// text is sent unchanged.
		String beginTime = getNextTime(time, -1L);
		String endTime = getNextTime(time, 1L);
		
		String recordPos = "0";
		String allTime = "1";
		String isPaging = "1";

		SoapObject request = new SoapObject(namespace, recorderMethodName);

		request.addProperty("username", loginUserName);
		request.addProperty("pageNum", curPage);
		request.addProperty("pageSize",
				pageSize);
		request.addProperty("puid", puid);
		request.addProperty("channel", channel);
		request.addProperty("cameraID", cameraID);
		request.addProperty("recordPos", recordPos);
		request.addProperty("beginTime", beginTime);
		request.addProperty("endTime", endTime);
		request.addProperty("allTime", allTime);
		request.addProperty("isPaging", isPaging);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(webservicesURL, timeout);
		// 获取cookie（session）
		transport.debug = true;
		// phpSessionId is sent as the whole Cookie header value, so it must already be in the form
		// the server expects.
		List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
		HeaderProperty headerPropertyObj = new HeaderProperty(
				"Cookie", phpSessionId);
		headerList.add(headerPropertyObj);
		// 调用
		try
		{
			// Blocking call that can wait up to timeout milliseconds, so query belongs on a worker
			// thread rather than the UI thread.
			transport.call(recorderSoapAction, envelope, headerList);

			String result = envelope.getResponse().toString();
			XmlParser xmlParser = new XmlParser();
			xmlParser.parseAll(result);
			// A non-zero error code from the reply is returned as is; only 0 goes on to read the
			// recorder list.
			int code_parse = xmlParser.getErrorcode();
			// 程序错误号
			if (code_parse == 0)
			{
				// Only the first entry is kept even when the page holds several, and an empty or
				// missing list yields AlarmLinkageRecorderIsZero.
				List<Object> recorderList = xmlParser.getRecorderList();
				if (null != recorderList && recorderList.size() > 0)
				{
					// 直接获得第一个录像
					recorder = (Recorder) recorderList.get(0);
					code = 0;
				}
				else
				{
					code = Consts.AlarmLinkageRecorderIsZero;
				}
			}
			else
			{
				code = code_parse;
			}
		}
		catch (IOException e)
		{
			// Each failure type maps to its own code constant; recorder is left unchanged.
			e.printStackTrace();
			code = Consts.ERROR_WEBSERVICES_getAlarmLinkageRecordList_IOException;
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			code = Consts.ERROR_WEBSERVICES_getAlarmLinkageRecordList_XmlPullParserException;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			code = Consts.ERROR_WEBSERVICES_getAlarmLinkageRecordList_Exception;
		}
		return code;
	}

	/**
	 * 告警时间取前一秒和后一秒.
	 * 
	 * @param str
	 *            日期 eg.2012-12-12 8:8:8
	 * @param second
	 *            秒
	 * @return eg.20121212080808
	 */
	private String getNextTime(String str, long second)
	{
		// Returns the trimmed input unchanged, or "" for null, when parsing fails, for example
		// with no space or fewer than three date or time parts.
		String realTime = "";
		try
		{
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");

			Calendar cal = Calendar.getInstance();

			str = str == null ? "" : str.trim();
			String[] daytime = str.split(" ");
			String[] days = daytime[0].split("-");
			String[] times = daytime[1].split(":");

			int year = Integer.parseInt(days[0]);

			// A single leading zero is dropped before parsing, so "08" and "8" both read as 8.
			int month = Integer
					.parseInt((days[1].startsWith("0") && days[1].length() > 1) ? days[1]
							.substring(1) : days[1]);

			int day = Integer
					.parseInt((days[2].startsWith("0") && days[2].length() > 1) ? days[2]
							.substring(1) : days[2]);

			int hour = Integer
					.parseInt((times[0].startsWith("0") && times[0].length() > 1) ? times[0]
							.substring(1) : times[0]);

			int minute = Integer
					.parseInt((times[1].startsWith("0") && times[1].length() > 1) ? times[1]
							.substring(1) : times[1]);

			int second_ = Integer
					.parseInt((times[2].startsWith("0") && times[2].length() > 1) ? times[2]
							.substring(1) : times[2]);

			// Calendar months start at 0; the millisecond field keeps its current value, which the
			// yyyyMMddHHmmss format drops.
			cal.set(year, month - 1, day, hour, minute, second_);
			long timesMillis = cal.getTimeInMillis();// 毫秒

			// Shifting through milliseconds carries over into the other fields: 23:59:59 plus one
			// second formats as 000000 on the next day.
			timesMillis = timesMillis + second * 1000;
			cal.setTimeInMillis(timesMillis);

			Date nextDate = cal.getTime();

			realTime = dateTimeFormat.format(nextDate);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return str;
		}
		return realTime;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public Recorder getRecorder()
	{
		return recorder;
	}

	public void setRecorder(Recorder recorder)
	{
		this.recorder = recorder;
	}

}
