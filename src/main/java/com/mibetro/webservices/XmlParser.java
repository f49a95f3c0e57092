/*
 * Parses an XML response string into lists of Camera, Recorder, Office and AlarmException objects,
 * plus per-type count fields, a last-page flag and an error code, all kept as instance state.
 * parseAll walks the document with a pull parser and calls reset() at the document start. After
 * that, each start tag whose name matches one of the known element names (compared
 * case-insensitively) either becomes one entity appended to the matching list or sets one scalar
 * field. Callers run parseAll first and then read the results through the getters, which hand out
 * the field lists themselves. Camera coordinates pass through getXY, which turns a fixed-point
 * digit string into a decimal string.
 */
package com.mibetro.webservices;

import android.util.Xml;

import com.mibetro.entities.AlarmException;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Office;
import com.mibetro.entities.Recorder;
import com.mibetro.interfacec.IDevicesParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description: 返回值字符串解析类 <br/>
 */
public class XmlParser implements IDevicesParser {
    private final String TAG = "XmlParser";
    /**
     * Result lists, one per element type. They are null until the first parseAll; after that,
     * reset() gives each a fresh empty list, so a caller holding a list from an earlier parse
     * keeps the old contents.
     */
    private List<Object> cameraList = null;
    /**
     * Filled from IE_CAMERALIST_OF_FAVORITE_RSP elements, with the same Camera mapping that
     * cameraList uses.
     */
    private List<Object>favoriteList=null;
    private List<Object> officeList = null;
    private List<Object> puList = null;
    /**
     * Offices from IE_ROOT_OFFICE_RSP, kept apart from officeList, which receives
     * IE_OFFICE_LIST_RSP.
     */
    private List<Object> parentOffice = null;
    /**
     * Recording entries from IE_RECORD_LIST_RSP.
     */
    private List<Object> recorderList = null;

    /**
     * The three alarm lists hold AlarmException entries with the alarm flag set to true; the two
     * exception lists hold entries with it set to false.
     */
    private List<Object>curAlarmList=null;
    /**
     * Alarms from IE_CURRENT_ALARM_LIST_OF_SOME_CAMERA_RSP, parsed exactly like curAlarmList but
     * collected separately.
     */
    private List<Object>curOneAlarmList=null;
    private List<Object>curExceptionList=null;
    private List<Object>pastAlarmList=null;
    private List<Object>pastExceptionList=null;
    /**
     * Copied from the isLastPage attribute of IE_MV_LAST_PAGE. reset() restores "1", so a response
     * without that element reads as the last page, and an element lacking the attribute leaves
     * null here.
     */
    private String isLastPage="1";
    /**
     * Each count comes straight from the count attribute of its matching *_COUNT element, not from
     * a list size. reset() does not clear counts, so each keeps its value from an earlier parse
     * until a response carries its element.
     */
    private int cameraCount=0;
    private int favoriteCount=0;
    private int puCount=0;
    private int officeCount=0;
    private int recorderCount=0;
    private int curAlarmCount=0;
    private int curOneAlarmCount=0;
    private int curExceptionCount=0;
    private int pastAlarmCount=0;
    private int pastExceptionCount=0;
    /**
     * ErrorCode attribute of IE_RESULT, set back to 0 at each document start.
     */
    private int errorcode=0;
    @Override
    public String serialize(List<Camera> cameras) {
        return null;
    }


    public String getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(String isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * Runs on START_DOCUMENT. It allocates new lists instead of clearing the old ones, so lists a
     * caller already obtained are left as they were; count fields are not touched.
     */
    private void reset() {
        officeList = new ArrayList<Object>();
        cameraList = new ArrayList<Object>();
        favoriteList=new ArrayList<Object>();
        puList = new ArrayList<Object>();
        parentOffice = new ArrayList<Object>();
        recorderList = new ArrayList<Object>();
        curAlarmList = new ArrayList<Object>();
        curOneAlarmList = new ArrayList<Object>();
        curExceptionList = new ArrayList<Object>();
        pastAlarmList = new ArrayList<Object>();
        pastExceptionList = new ArrayList<Object>();
        isLastPage="1";
        errorcode=0;
    }

    /**
     * Reads the whole input in one pass, so results from earlier calls are either replaced (lists,
     * flag, error code) or kept (counts), as reset() decides. Malformed XML raises
     * XmlPullParserException. A missing or non-numeric number attribute makes Integer.parseInt
     * throw NumberFormatException, which stops the parse with the lists holding only the elements
     * read so far.
     */
    @Override
    public void parseAll(String input) throws XmlPullParserException,
            IOException {
        // A new parser is created per call, so no parser state carries over between inputs.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(input));
        // For a freshly set input the first event is START_DOCUMENT, which triggers reset() before
        // any element is stored.
        int eventCode = parser.getEventType();
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_DOCUMENT:
                    reset();
                    break;

                case XmlPullParser.START_TAG:

                    // Read once per start tag and passed to every attribute lookup for that
                    // element.
                    String namespace = parser.getNamespace();
                    // Each branch handles one element name. An element whose name matches none
                    // falls through without effect, and the loop still visits its child elements.
                    if (parser.getName().equalsIgnoreCase("IE_CAMERA_LIST_RSP")) {
                        Camera onecamera = new Camera();


                        String camera_id = parser.getAttributeValue(namespace, "camera_id");
                        String connect_device = parser.getAttributeValue(namespace, "connect_device");
                        String encoder_type = parser.getAttributeValue(namespace, "encoder_type");
                        String connect_port = parser.getAttributeValue(namespace, "connect_port");
                        String device_name = parser.getAttributeValue(namespace, "device_name");
                        String device_state = parser.getAttributeValue(namespace, "device_state");
                        String stream_type = parser.getAttributeValue(namespace, "stream_type");
                        String rtsp = parser.getAttributeValue(namespace, "rtsp");
                        String stream_name = parser.getAttributeValue(namespace, "stream_name");
                        String office_id = parser.getAttributeValue(namespace, "office_id");
                        String office_name = parser.getAttributeValue(namespace, "office_name");
                        String function_type = parser.getAttributeValue(namespace, "function_type");
                        String rtspPTZ = parser.getAttributeValue(namespace, "rtspPTZ");
                        String rtspControlPort = parser.getAttributeValue(namespace, "rtspControlPort");
                        String templet_id = parser.getAttributeValue(namespace, "templet_id");
                        String locationType = parser.getAttributeValue(namespace, "locationType");
                        // Coordinates are looked up under both the upper- and lower-case attribute
                        // name. A missing or empty value becomes "0", so getXY takes its early
                        // return instead of slicing a string shorter than six characters.
                        String x = this.getAttributeValueIgnoreCase(parser,namespace, "x");
                        String y = this.getAttributeValueIgnoreCase(parser,namespace, "y");
                        if(x==null || "".equals(x)){
                            x="0";
                        }
                        if(y==null || "".equals(y)){
                            y="0";
                        }
                        // Every attribute except the coordinates is passed on as read, including
                        // null for an absent one.
                        onecamera.setId(camera_id);
                        onecamera.setPuid(connect_device);
                        onecamera.setChannelNo(connect_port);
                        onecamera.setName(device_name);
                        onecamera.setState(device_state);
                        onecamera.setStreamType(stream_type);
                        onecamera.setRtsp(rtsp);
                        onecamera.setStream_name(stream_name);
                        onecamera.setOfficeId(office_id);
                        onecamera.setOfficeName(office_name);
                        onecamera.setServerType(function_type);
                        onecamera.setRtspPTZ(rtspPTZ);
                        onecamera.setRtspControlPort(rtspControlPort);
                        onecamera.setTemplet_id(templet_id);
                        onecamera.setLocationType(locationType);
                        // Example: an x of "116397128" is stored as "116.397128", and "121000000"
                        // as "121".
                        onecamera.setX(getXY(x));
                        onecamera.setY(getXY(y));
                        cameraList.add(onecamera);
                        // This extra next() moves past the event right after the start tag, which
                        // for an empty element is its END_TAG. Together with the loop's own next()
                        // at the bottom, two events are consumed per matched element, so a start
                        // tag in that position would not be examined.
                        eventCode = parser.next();
                    }else if(parser.getName().equalsIgnoreCase("IE_CAMERALIST_OF_FAVORITE_RSP")){
                        Camera onecamera = new Camera();
                        String camera_id = parser.getAttributeValue(namespace, "camera_id");
                        String connect_device = parser.getAttributeValue(namespace, "connect_device");
                        String encoder_type = parser.getAttributeValue(namespace, "encoder_type");
                        String connect_port = parser.getAttributeValue(namespace, "connect_port");
                        String device_name = parser.getAttributeValue(namespace, "device_name");
                        String device_state = parser.getAttributeValue(namespace, "device_state");
                        String stream_type = parser.getAttributeValue(namespace, "stream_type");
                        String rtsp = parser.getAttributeValue(namespace, "rtsp");
                        String stream_name = parser.getAttributeValue(namespace, "stream_name");
                        String office_id = parser.getAttributeValue(namespace, "office_id");
                        String office_name = parser.getAttributeValue(namespace, "office_name");
                        String function_type = parser.getAttributeValue(namespace, "function_type");
                        String rtspPTZ = parser.getAttributeValue(namespace, "rtspPTZ");
                        String rtspControlPort = parser.getAttributeValue(namespace, "rtspControlPort");
                        String templet_id = parser.getAttributeValue(namespace, "templet_id");
                        String locationType = parser.getAttributeValue(namespace, "locationType");
                        String x = this.getAttributeValueIgnoreCase(parser,namespace, "x");
                        String y = this.getAttributeValueIgnoreCase(parser,namespace, "y");
                        if(x==null || "".equals(x)){
                            x="0";
                        }
                        if(y==null || "".equals(y)){
                            y="0";
                        }
                        onecamera.setId(camera_id);
                        onecamera.setPuid(connect_device);
                        onecamera.setChannelNo(connect_port);
                        onecamera.setName(device_name);
                        onecamera.setState(device_state);
                        onecamera.setStreamType(stream_type);
                        onecamera.setRtsp(rtsp);
                        onecamera.setStream_name(stream_name);
                        onecamera.setOfficeId(office_id);
                        onecamera.setOfficeName(office_name);
                        onecamera.setServerType(function_type);
                        onecamera.setRtspPTZ(rtspPTZ);
                        onecamera.setRtspControlPort(rtspControlPort);
                        onecamera.setTemplet_id(templet_id);
                        onecamera.setLocationType(locationType);
                        onecamera.setX(getXY(x));
                        onecamera.setY(getXY(y));
                        favoriteList.add(onecamera);
                        eventCode = parser.next();

                    } else if (parser.getName().equalsIgnoreCase("IE_RECORD_LIST_RSP")) {
                        // No recording attribute is converted or defaulted, so absent ones are set
                        // as null; the ContentId attribute is stored as the content name.
                        Recorder onerecorder = new Recorder();
                        String beginTime = parser.getAttributeValue(namespace, "BeginTime");
                        String contentId = parser.getAttributeValue(namespace, "ContentId");
                        String contentSize = parser.getAttributeValue(namespace, "ContentSize");
                        String endTime = parser.getAttributeValue(namespace, "EndTime");
                        String channel = parser.getAttributeValue(namespace, "channel");
                        String puid = parser.getAttributeValue(namespace, "puid");
                        String rtsp = parser.getAttributeValue(namespace, "rtsp");
                        String rtspPTZ = parser.getAttributeValue(namespace, "rtspPTZ");
                        String rtspControlPort = parser.getAttributeValue(namespace, "rtspControlPort");

                        onerecorder.setBeginTime(beginTime);
                        onerecorder.setContentName(contentId);
                        onerecorder.setContentSize(contentSize);
                        onerecorder.setEndTime(endTime);
                        onerecorder.setChannel(channel);
                        onerecorder.setRtsp(rtsp);
                        onerecorder.setRtspPTZ(rtspPTZ);
                        onerecorder.setRtspControlPort(rtspControlPort);
                        onerecorder.setPuid(puid);

                        recorderList.add(onerecorder);
                        eventCode = parser.next();

                    }else if (parser.getName().equalsIgnoreCase("IE_OFFICE_LIST_RSP")) {
                        Office oneoffice = new Office();
                        String id = parser.getAttributeValue(namespace, "OfficeID");
                        String name = parser.getAttributeValue(namespace, "OfficeName");
                        String upOfficeId = parser.getAttributeValue(namespace, "UpOfficeID");
                        String onlineCameraNum = parser.getAttributeValue(namespace, "onlineCameraNum");
                        String totalCameraNum = parser.getAttributeValue(namespace, "totalCameraNum");
                        // Office coordinates get the same "0" default but, unlike cameras, are
                        // stored without getXY, so they keep the raw digit string.
                        String x = this.getAttributeValueIgnoreCase(parser,namespace, "x");
                        String y = this.getAttributeValueIgnoreCase(parser,namespace, "y");
                        if(x==null || "".equals(x)){
                            x="0";
                        }
                        if(y==null || "".equals(y)){
                            y="0";
                        }
                        String map = parser.getAttributeValue(namespace, "Map");
                        String city_id = parser.getAttributeValue(namespace, "city_id");
                        String province_id = parser.getAttributeValue(namespace, "province_id");

                        oneoffice.setId(id);
                        oneoffice.setName(name);
                        oneoffice.setUpOfficeId(upOfficeId);
                        // Both camera totals must be present decimal integers; a missing one makes
                        // Integer.parseInt throw before the office is added.
                        oneoffice.setSubCameraNum(Integer.parseInt(totalCameraNum));
                        oneoffice.setSubOnlineCameraNum(Integer.parseInt(onlineCameraNum));
                        oneoffice.setX(x);
                        oneoffice.setY(y);
                        oneoffice.setMap(map);
                        oneoffice.setProvince_id(province_id);
                        oneoffice.setCity_id(city_id);
                        officeList.add(oneoffice);
                        eventCode = parser.next();
                    } else if (parser.getName().equalsIgnoreCase("IE_ROOT_OFFICE_RSP")) {
                        Office oneoffice = new Office();
                        String id = parser.getAttributeValue(namespace, "OfficeID");
                        String name = parser.getAttributeValue(namespace, "OfficeName");
                        String upOfficeId = parser.getAttributeValue(namespace, "UpOfficeID");
                        String onlineCameraNum = parser.getAttributeValue(namespace, "onlineCameraNum");
                        String totalCameraNum = parser.getAttributeValue(namespace, "totalCameraNum");
                        String x = this.getAttributeValueIgnoreCase(parser,namespace, "x");
                        String y = this.getAttributeValueIgnoreCase(parser,namespace, "y");
                        if(x==null || "".equals(x)){
                            x="0";
                        }
                        if(y==null || "".equals(y)){
                            y="0";
                        }
                        String map = parser.getAttributeValue(namespace, "Map");
                        String city_id = parser.getAttributeValue(namespace, "city_id");
                        String province_id = parser.getAttributeValue(namespace, "province_id");
                        oneoffice.setId(id);
                        oneoffice.setName(name);
                        oneoffice.setUpOfficeId(upOfficeId);
                        oneoffice.setSubCameraNum(Integer.parseInt(totalCameraNum));
                        oneoffice.setSubOnlineCameraNum(Integer.parseInt(onlineCameraNum));
                        oneoffice.setX(x);
                        oneoffice.setY(y);
                        oneoffice.setMap(map);
                        oneoffice.setProvince_id(province_id);
                        oneoffice.setCity_id(city_id);
                        parentOffice.add(oneoffice);
                        eventCode = parser.next();
                    }else if (parser.getName().equalsIgnoreCase("IE_CURRENT_ALARM_LIST_RSP")) {
                        AlarmException oneCurAlarm=new AlarmException();
                        String device_name = parser.getAttributeValue(namespace, "device_name");
                        String encoder_deviceid = parser.getAttributeValue(namespace, "encoder_deviceid");
                        String cameraID = parser.getAttributeValue(namespace, "cameraid");
                        String di_port = parser.getAttributeValue(namespace, "di_port");
                        String alarm_flag = parser.getAttributeValue(namespace, "alarm_flag");
                        String deviceCode = parser.getAttributeValue(namespace, "device_type");
                        String alarmLevel = parser.getAttributeValue(namespace, "alarm_level");
                        String alarm_time = parser.getAttributeValue(namespace, "alarm_time");
                        String affirm_state = parser.getAttributeValue(namespace, "affirm_state");
                        String affirm_people = parser.getAttributeValue(namespace, "affirm_people");
                        String affirm_time = parser.getAttributeValue(namespace, "affirm_time");
                        
                        oneCurAlarm.setDeviceName(device_name);
                        oneCurAlarm.setEncoderID(encoder_deviceid);
                        oneCurAlarm.setCameraID(cameraID);
                        oneCurAlarm.setChannel(di_port);
                        oneCurAlarm.setAlarmType(alarm_flag);
                        oneCurAlarm.setDeviceCode(deviceCode);
                        oneCurAlarm.setAlarmTime(alarm_time);
                        oneCurAlarm.setAlarmLevel(alarmLevel);
                        oneCurAlarm.setAffirmState(affirm_state);
                        oneCurAlarm.setAffirmUser(affirm_people);
                        oneCurAlarm.setAffirmTime(affirm_time);
                        oneCurAlarm.setAlarm(true);
                        curAlarmList.add(oneCurAlarm);
                        eventCode = parser.next();
                    } else if(parser.getName().equalsIgnoreCase("IE_CURRENT_ALARM_LIST_OF_SOME_CAMERA_RSP")){
                        AlarmException oneCurAlarm=new AlarmException();
                        String device_name = parser.getAttributeValue(namespace, "device_name");
                        String encoder_deviceid = parser.getAttributeValue(namespace, "encoder_deviceid");
                        String cameraID = parser.getAttributeValue(namespace, "cameraid");
                        String di_port = parser.getAttributeValue(namespace, "di_port");
                        String alarm_flag = parser.getAttributeValue(namespace, "alarm_flag");
                        String deviceCode = parser.getAttributeValue(namespace, "device_type");
                        String alarmLevel = parser.getAttributeValue(namespace, "alarm_level");
                        String alarm_time = parser.getAttributeValue(namespace, "alarm_time");
                        String affirm_state = parser.getAttributeValue(namespace, "affirm_state");
                        String affirm_people = parser.getAttributeValue(namespace, "affirm_people");
                        String affirm_time = parser.getAttributeValue(namespace, "affirm_time");

                        oneCurAlarm.setDeviceName(device_name);
                        oneCurAlarm.setEncoderID(encoder_deviceid);
                        oneCurAlarm.setCameraID(cameraID);
                        oneCurAlarm.setChannel(di_port);
                        oneCurAlarm.setAlarmType(alarm_flag);
                        oneCurAlarm.setDeviceCode(deviceCode);
                        oneCurAlarm.setAlarmTime(alarm_time);
                        oneCurAlarm.setAlarmLevel(alarmLevel);
                        oneCurAlarm.setAffirmState(affirm_state);
                        oneCurAlarm.setAffirmUser(affirm_people);
                        oneCurAlarm.setAffirmTime(affirm_time);
                        oneCurAlarm.setAlarm(true);
                        curOneAlarmList.add(oneCurAlarm);
                        eventCode = parser.next();

                    } else if(parser.getName().equalsIgnoreCase("IE_PAST_ALARM_LIST_RSP")){
                        AlarmException oneCurAlarm=new AlarmException();
                        String device_name = parser.getAttributeValue(namespace, "device_name");
                        String encoder_deviceid = parser.getAttributeValue(namespace, "encoder_deviceid");
                        String cameraID = parser.getAttributeValue(namespace, "cameraid");
                        String di_port = parser.getAttributeValue(namespace, "di_port");
                        String alarm_flag = parser.getAttributeValue(namespace, "alarm_flag");
                        String deviceCode = parser.getAttributeValue(namespace, "device_type");
                        String alarmLevel = parser.getAttributeValue(namespace, "alarm_level");
                        String alarm_time = parser.getAttributeValue(namespace, "alarm_time");
                        String affirm_state = parser.getAttributeValue(namespace, "affirm_state");
                        String affirm_people = parser.getAttributeValue(namespace, "affirm_people");
                        String affirm_time = parser.getAttributeValue(namespace, "affirm_time");
                        
                        oneCurAlarm.setDeviceName(device_name);
                        oneCurAlarm.setEncoderID(encoder_deviceid);
                        oneCurAlarm.setCameraID(cameraID);
                        oneCurAlarm.setChannel(di_port);
                        oneCurAlarm.setAlarmType(alarm_flag);
                        oneCurAlarm.setDeviceCode(deviceCode);
                        oneCurAlarm.setAlarmTime(alarm_time);
                        oneCurAlarm.setAlarmLevel(alarmLevel);
                        oneCurAlarm.setAffirmState(affirm_state);
                        oneCurAlarm.setAffirmUser(affirm_people);
                        oneCurAlarm.setAffirmTime(affirm_time);
                        oneCurAlarm.setAlarm(true);
                        pastAlarmList.add(oneCurAlarm);
                        eventCode = parser.next();

                    } else if(parser.getName().equalsIgnoreCase("IE_CURRENT_EXCEPTION_LIST_RSP")){
                        AlarmException oneCurEx=new AlarmException();
                        String device_name = parser.getAttributeValue(namespace, "device_name");
                        String device_id = parser.getAttributeValue(namespace, "device_id");
                        String alarmType = parser.getAttributeValue(namespace, "exception_type");
                        String deviceCode = parser.getAttributeValue(namespace, "detail_type");
                        String alarmLevel = parser.getAttributeValue(namespace, "exception_level");
                        String alarmTime = parser.getAttributeValue(namespace, "occur_time");
                        String affirmState = parser.getAttributeValue(namespace, "affirm_state");
                        String confirm_time = parser.getAttributeValue(namespace, "confirm_time");
                        String confirm_user = parser.getAttributeValue(namespace, "confirm_user");
                       
                        oneCurEx.setDeviceName(device_name);
                        oneCurEx.setEncoderID(device_id);
                        oneCurEx.setAlarmType(alarmType);
                        oneCurEx.setDeviceCode(deviceCode);
                        oneCurEx.setAlarmTime(alarmTime);
                        oneCurEx.setAlarmLevel(alarmLevel);
                        oneCurEx.setAffirmState(affirmState);
                        oneCurEx.setAffirmUser(confirm_user);
                        oneCurEx.setAffirmTime(confirm_time);
                        oneCurEx.setAlarm(false);
                        curExceptionList.add(oneCurEx);
                        eventCode = parser.next();
                    }else if(parser.getName().equalsIgnoreCase("IE_PAST_EXCEPTION_LIST_RSP")){
                        AlarmException oneCurEx=new AlarmException();
                        String device_name = parser.getAttributeValue(namespace, "device_name");
                        String device_id = parser.getAttributeValue(namespace, "device_id");
                        String alarmType = parser.getAttributeValue(namespace, "exception_type");
                        String deviceCode = parser.getAttributeValue(namespace, "detail_type");
                        String alarmLevel = parser.getAttributeValue(namespace, "exception_level");
                        String alarmTime = parser.getAttributeValue(namespace, "occur_time");
                        String affirmState = parser.getAttributeValue(namespace, "affirm_state");
                        String confirm_time = parser.getAttributeValue(namespace, "confirm_time");
                        String confirm_user = parser.getAttributeValue(namespace, "confirm_user");

                        oneCurEx.setDeviceName(device_name);
                        oneCurEx.setEncoderID(device_id);
                        oneCurEx.setAlarmType(alarmType);
                        oneCurEx.setDeviceCode(deviceCode);
                        oneCurEx.setAlarmTime(alarmTime);
                        oneCurEx.setAlarmLevel(alarmLevel);
                        oneCurEx.setAffirmState(affirmState);
                        oneCurEx.setAffirmUser(confirm_user);
                        oneCurEx.setAffirmTime(confirm_time);
                        oneCurEx.setAlarm(false);
                        pastExceptionList.add(oneCurEx);
                        eventCode = parser.next();
                    }else if(parser.getName().equalsIgnoreCase("IE_MV_LAST_PAGE")){
                        // Only the attribute is read, and it is kept as the string received.
                        isLastPage=parser.getAttributeValue(namespace, "isLastPage");
                        eventCode = parser.next();
                    } else if(parser.getName().equalsIgnoreCase("IE_CAMERA_COUNT")){
                        cameraCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    } else if(parser.getName().equalsIgnoreCase("IE_CAMERALIST_OF_FAVORITE_COUNT")){
                        favoriteCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    } else if(parser.getName().equalsIgnoreCase("IE_RECORD_COUNT")){
                        recorderCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    }  else if(parser.getName().equalsIgnoreCase("IE_OFFICE_COUNT")){
                        officeCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    }   else if(parser.getName().equalsIgnoreCase("IE_PU_COUNT")){
                        puCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    } else if(parser.getName().equalsIgnoreCase("IE_CURRENT_ALARM_COUNT")){
                        curAlarmCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    }  else if(parser.getName().equalsIgnoreCase("IE_CURRENT_ALARM_OF_SOME_CAMERA_COUNT")){
                        curOneAlarmCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    } else if(parser.getName().equalsIgnoreCase("IE_CURRENT_EXCEPTION_COUNT")){
                        curExceptionCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    }  else if(parser.getName().equalsIgnoreCase("IE_PAST_ALARM_COUNT")){
                        pastAlarmCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    } else if(parser.getName().equalsIgnoreCase("IE_PAST_EXCEPTION_COUNT")){
                        pastExceptionCount=Integer.parseInt(parser.getAttributeValue(namespace, "count"));
                        eventCode = parser.next();

                    } else  if(parser.getName().equalsIgnoreCase("IE_RESULT")){
                        // Unlike the other branches, this one makes no extra next() call, so only
                        // the loop's own next() advances past IE_RESULT. Its ErrorCode must be a
                        // decimal integer.
                        errorcode=Integer.parseInt(parser.getAttributeValue(namespace, "ErrorCode"));
                    }
                    break;
                // End tags carry no data here, since every element is read entirely from its start
                // tag's attributes.
                case XmlPullParser.END_TAG:
                    String nameend = parser.getName();
                    break;

                default:
                    break;
            }
            // Advances one event per loop pass; the loop ends once END_DOCUMENT is reached.
            eventCode = parser.next();

        }
    }

    /**
     * Looks an attribute up under the all-upper and all-lower forms of name and prefers the
     * upper-case value when both exist; for "x" that means "X" first, then "x". For a one-letter
     * name this covers every spelling, while for longer names a mixed-case attribute is not found.
     * Returns null when neither form is present.
     */
    private String getAttributeValueIgnoreCase(XmlPullParser parser, String namespace, String name) {
        String  upperName = name.toUpperCase();
        String  lowerName = name.toLowerCase();
        String upperValue= parser.getAttributeValue(namespace, upperName);
        String lowerValue= parser.getAttributeValue(namespace, lowerName);
        return upperValue==null?lowerValue:upperValue;
    }

    // The last six digits of a coordinate are its fractional part
    private String getXY(String xy) {
        // Callers pass "0" for a missing coordinate and it comes back unchanged. The slicing below
        // needs at least six characters and would throw StringIndexOutOfBoundsException on a
        // shorter string.
        if("0".equals(xy)){
            return xy;
        }
        int length= xy.length();
        // Example: "116397128" has length 9, so intPart is "116" and fraction is "397128". A
        // six-character input gives an empty intPart, so "500000" comes out as ".5".
        String intPart= xy.substring(0,length-6);
        String fraction= xy.substring(length-6,xy.length());
        // 去掉后面的零
        while(fraction.endsWith("0")&&fraction.length()>1){
            fraction = fraction.substring(0, fraction.length() - 1);
        }

        // The trimming loop stops at one character, so an all-zero fraction ends as "0" and only
        // the integer part is returned. For example, "121000000" gives "121", while "120500000"
        // gives "120.5".
        if(!"0".equals(fraction)){
            return new StringBuffer(intPart).append(".").append(fraction).toString();
        }else{
            return intPart;
        }
    }

    /**
     * Returns the list object itself, so changes a caller makes are seen here until the next
     * parseAll replaces it.
     */
    public List<Object> getCameraList() {
        return cameraList;
    }

    /**
     * A list set here is used until the next parseAll, whose reset() swaps in a new empty list.
     */
    public void setCameraList(List<Object> cameraList) {
        this.cameraList = cameraList;
    }

    public List<Object> getOfficeList() {
        return officeList;
    }

    public void setOfficeList(List<Object> officeList) {
        this.officeList = officeList;
    }

    public List<Object> getPuList() {
        return puList;
    }

    public void setPuList(List<Object> puList) {
        this.puList = puList;
    }


    /**
     * After a parse, 0 means either no IE_RESULT element was seen or its ErrorCode was 0.
     */
    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

	/**
	 * Value of the last IE_CAMERA_COUNT parsed by this instance, possibly from an earlier
	 * response, since reset() keeps counts.
	 */
	public int getCameraCount() {
		return cameraCount;
	}

	/**
	 * A value set here survives later parses unless a response contains IE_CAMERA_COUNT.
	 */
	public void setCameraCount(int cameraCount) {
		this.cameraCount = cameraCount;
	}

	public int getPuCount() {
		return puCount;
	}

	public void setPuCount(int puCount) {
		this.puCount = puCount;
	}

	public int getOfficeCount() {
		return officeCount;
	}

	public void setOfficeCount(int officeCount) {
		this.officeCount = officeCount;
	}

	/**
	 * Offices from IE_ROOT_OFFICE_RSP only; IE_OFFICE_LIST_RSP entries are in getOfficeList().
	 */
	public List<Object> getParentOffice() {
		return parentOffice;
	}

	public void setParentOffice(List<Object> parentOffice) {
		this.parentOffice = parentOffice;
	}

	/**
	 * Recorder objects, one per IE_RECORD_LIST_RSP element, in document order.
	 */
	public List<Object> getRecorderList() {
		return recorderList;
	}

	public void setRecorderList(List<Object> recorderList) {
		this.recorderList = recorderList;
	}

	/**
	 * Kept across parses like every count; it is not derived from getRecorderList().size().
	 */
	public int getRecorderCount() {
		return recorderCount;
	}

	public void setRecorderCount(int recorderCount) {
		this.recorderCount = recorderCount;
	}

	/**
	 * Entries are AlarmException objects with the alarm flag true; the list is typed Object, so
	 * callers cast.
	 */
	public List<Object> getCurAlarmList() {
		return curAlarmList;
	}

	public void setCurAlarmList(List<Object> curAlarmList) {
		this.curAlarmList = curAlarmList;
	}

	/**
	 * Holds AlarmException entries with the alarm flag false and no camera id or channel set.
	 */
	public List<Object> getCurExceptionList() {
		return curExceptionList;
	}

	public void setCurExceptionList(List<Object> curExceptionList) {
		this.curExceptionList = curExceptionList;
	}

	public List<Object> getPastAlarmList() {
		return pastAlarmList;
	}

	public void setPastAlarmList(List<Object> pastAlarmList) {
		this.pastAlarmList = pastAlarmList;
	}

	public List<Object> getPastExceptionList() {
		return pastExceptionList;
	}

	public void setPastExceptionList(List<Object> pastExceptionList) {
		this.pastExceptionList = pastExceptionList;
	}


	/**
	 * Camera objects built the same way as getCameraList() entries, including coordinates
	 * converted by getXY.
	 */
	public List<Object> getFavoriteList() {
		return favoriteList;
	}


	public void setFavoriteList(List<Object> favoriteList) {
		this.favoriteList = favoriteList;
	}


	public int getCurAlarmCount() {
		return curAlarmCount;
	}


	public void setCurAlarmCount(int curAlarmCount) {
		this.curAlarmCount = curAlarmCount;
	}


	/**
	 * Entries from IE_CURRENT_ALARM_LIST_OF_SOME_CAMERA_RSP, kept separate from getCurAlarmList().
	 */
	public List<Object> getCurOneAlarmList() {
		return curOneAlarmList;
	}


	public void setCurOneAlarmList(List<Object> curOneAlarmList) {
		this.curOneAlarmList = curOneAlarmList;
	}


	public int getCurOneAlarmCount() {
		return curOneAlarmCount;
	}


	public void setCurOneAlarmCount(int curOneAlarmCount) {
		this.curOneAlarmCount = curOneAlarmCount;
	}


	public int getCurExceptionCount() {
		return curExceptionCount;
	}


	public void setCurExceptionCount(int curExceptionCount) {
		this.curExceptionCount = curExceptionCount;
	}


	public int getPastAlarmCount() {
		return pastAlarmCount;
	}


	public void setPastAlarmCount(int pastAlarmCount) {
		this.pastAlarmCount = pastAlarmCount;
	}


	public int getPastExceptionCount() {
		return pastExceptionCount;
	}


	public void setPastExceptionCount(int pastExceptionCount) {
		this.pastExceptionCount = pastExceptionCount;
	}


	public int getFavoriteCount() {
		return favoriteCount;
	}


	/**
	 * A value set here survives later parses unless a response contains
	 * IE_CAMERALIST_OF_FAVORITE_COUNT.
	 */
	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}


}
