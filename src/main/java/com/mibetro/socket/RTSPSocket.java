/*
 * Drives an RTSP client session over a Connection, sending OPTIONS, DESCRIBE, SETUP and PLAY in
 * order and TEARDOWN on close, and posting progress and error codes to a UI Handler. Each request
 * goes out through sendMessage, which clears responseReceived; the reply comes back through
 * rtspMessageIndication (this object is passed to Connection.createConnection as the listener),
 * which stores it and wakes waiteForResponse blocked on responseSync. DESCRIBE parsing fills the
 * codec names, payload types, audio parameters, describeInfo and tracks, and SETUP and PLAY build
 * their requests from those, so the steps must run in the order connect() uses. In UDP mode SETUP
 * sends random local ports and records the server's ports; in TCP mode it asks for interleaved
 * channels 0-1 and 2-3 instead.
 */
package com.mibetro.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mibetro.interfacec.RtspListener;
import com.mibetro.util.Consts;
import com.mibetro.util.RtspUrl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

public class RTSPSocket implements RtspListener {
	
	/**
	 * Static, so every RTSPSocket instance shares one counter; each request built in this class
	 * takes the current value and advances it.
	 */
	private static int CSeq = 1;
	private String TAG = "rtsp";
	public static final String AMR = "AMR";
	private static final String H264 = "H264";
	private static final String Activity = "Activity";
	private String url = null;
	/**
	 * Starts as "" and is filled by parseSessionInfo from the first SETUP reply; later SETUPs,
	 * PLAY and TEARDOWN send it in their Session header.
	 */
	private String sessionId = "";
	private boolean playing = false;
	private boolean stopped = true;
	/**
	 * Base URL taken from the DESCRIBE reply by getDescribeInfo; SETUP appends "/trackID=<id>" to
	 * it, and PLAY and TEARDOWN use it as-is.
	 */
	private String describeInfo = "";
	/**
	 * trackID values in SDP order. The first entry is set up first. parseTrackInformation refills
	 * it on every DESCRIBE.
	 */
	private Vector<Object> tracks = new Vector<Object>(2);
	private long netOpenTime = 0;
	private InputStream is = null;
	private OutputStream os = null;
	private static final int UDPMODE = 0;
	private static final int TCPMODE = 1;
	private int mode = UDPMODE;
	private static final String VERSION = "RTSP/1.0";
	private static final String CRLF = "\r\n";
	private static final String RTSP_OK = "RTSP/1.0 200 OK";
	private static final String TRACK_LINE = "a=control:trackID=";
	private static final String MPEG4 = "MP4V-ES";
	private String videoFormat = H264;
	private String audioFormat;
	private static final String RANGE = "Range: npt=0.000-";
	private static final String USER_AGENT = "User-Agent: Google Android 2.1";
	/**
	 * The constructor replaces this: in UDP mode it ends in "client_port=" so doSetup appends
	 * "<rtp>-<rtcp>", and in TCP mode it ends in ";" so doSetup appends "interleaved=...".
	 */
	private String TRANSPORT_DATA = "Transport: RTP/AVP;unicast";
	/**
	 * Set false by the send methods and true by rtspMessageIndication; waiteForResponse reads it
	 * under responseSync to tell a reply from a timeout.
	 */
	private boolean responseReceived = false; 
	private Object responseSync = new Object();
	/**
	 * Milliseconds each do* method waits for a reply before reporting its timeout code.
	 */
	private final int TIMER_1 = 30000; 
	private final int TIMER_2 = 2000; 
	private String response = ""; 
	private Connection connection = null; 
	private RtspUrl rtspURL = null; 
	/**
	 * Last failure code. Nothing resets it, so after a true return it may still hold an earlier
	 * code or the non-fatal unsupported-audio code from doDescribe.
	 */
	private int ERRORCODE = 0; 
	private String host = null; 
	private int port = 0; 
	/**
	 * Base for the local RTP port. doSetup adds a random offset to the current value on each call,
	 * so repeated calls keep raising it.
	 */
	private int localRTPPort = 10000;
	private int localRTCPPort = 0;
	private int localRTPAudioPort = 10002;
	private int localRTCPAudioPort = 0;
	private int remoteRTPAudioPort = 0;
	private int remoteRTCPAudioPort = 0;
	private int remoteRTPPort = 0;
	private int remoteRTCPPort = 0;
	private int seed = 1000; 
	private Handler handler = null; 
	/**
	 * Defaults replaced by the payload numbers parsed from the a=rtpmap lines in doDescribe.
	 */
	int videoPayloadType = 96; 
	int audioPayloadType = 97; 
	/**
	 * Kept at 8000 Hz and one channel unless the audio rtpmap carries both "/rate/channels" parts.
	 */
	int iAudioSampleRate=8000;
	int iChannelNum=1;
	
	/**
	 * Builds the RtspUrl here; createConnection later reads its host and port. A mode other than
	 * UDPMODE or TCPMODE leaves TRANSPORT_DATA at its initial value.
	 */
	public RTSPSocket(String url,int mode,Handler handler) throws IllegalArgumentException{	
		this.url = url;
		this.mode = mode;
		this.handler = handler;
		if( mode == UDPMODE )
		{
			TRANSPORT_DATA = "Transport: RTP/AVP;unicast;client_port=";
		}
		else if( mode == TCPMODE )
			TRANSPORT_DATA = "Transport: RTP/AVP/TCP;unicast;";
		rtspURL = new RtspUrl(url);
	}
	

	/**
	 * Passes this object as the listener, so server replies arrive in rtspMessageIndication.
	 * Returns true or throws; failure is reported only as IOException.
	 */
	public boolean createConnection() throws IOException{
		this.host = rtspURL.getHost();
		this.port = rtspURL.getPort();
		connection = Connection.createConnection(this,host,port);
		return true;
	}
	

	/**
	 * Nulls the field after closing, so a second call does nothing.
	 */
	public void closeConection(){
		if(connection!=null)
		{
			connection.close();
			connection = null;
		}
	}
	

	/**
	 * Returns true only when the reply begins "RTSP/1.0 200 OK". A send failure sets 529, no reply
	 * within TIMER_1 sets 769, and any other status line sets 773.
	 */
	public boolean doOptions()
	{
		String cmd = null;
		boolean result = false;
		
		cmd = "OPTIONS "+url+" "+VERSION+CRLF+"CSeq: "+(CSeq++)+CRLF+USER_AGENT+CRLF+CRLF;
		Log.d(TAG,cmd);
		try {
			sendMessage(cmd);
		} catch (IOException e1) {
			ERRORCODE = 529;
			return false;
		}	
		
		// waiteForResponse returns true when no reply arrived in time.
		boolean timeOut = waiteForResponse(TIMER_1);
		if( timeOut )
		{
			ERRORCODE = 769;
		}
		else
		{
			Log.d(TAG,"response:" + response);
			if( response.startsWith(RTSP_OK))
			result = true;
			else{ 	
				ERRORCODE = 773;
				Log.e(TAG,"optons failed!!!" + ERRORCODE);
			}
		}
		return result;
	}
	

	/**
	 * Accepts only H264 video. Audio may be absent ("") or AMR; another audio codec sets an error
	 * code but parsing goes on. Substring and parseInt failures from the SDP helpers are caught
	 * and reported as the describe-response code. Returns true only when at least one trackID line
	 * was found.
	 */
	public boolean doDescribe()
	{
		String cmd = null;
		boolean timeOut = false;
		boolean result = false;
		
		cmd = "DESCRIBE "+url+" "+VERSION+CRLF+"CSeq: "+(CSeq++)+CRLF+USER_AGENT+CRLF+CRLF;
		Log.d(TAG,cmd);
		try {
			sendMessage(cmd);
		} catch (IOException e) {
			
			ERRORCODE = 529;
			return false;
		}
		
			timeOut = waiteForResponse(TIMER_1);
			Log.d(TAG,"response:" + response);
			if( timeOut )
			{
				ERRORCODE = Consts.MINOVO_ERROR_DESCRIBE_TIMEOUT;
			}
			else
			{
				if( !response.startsWith(RTSP_OK))
				{					
					ERRORCODE = Consts.MINOVO_ERROR_DESCRIBE_RESPONSE_CODE;
					Log.e(TAG,response);
				}
				else
				{
					try
					{
						String video = getVideoInfo(response);
						if(!video.equals(H264))
						{
							ERRORCODE = Consts.MINOVO_ERROR_UNSUPPORTED_VIDEOENCODE_FROMAT;
						}
						else
						{
							String audio = getAudioInfo(response);
							// an unsupported audio codec is reported but the session continues
							if(!audio.equals("") && !audio.equals(AMR))
							{
								ERRORCODE = Consts.MINOVO_ERROR_UNSUPPORTED_AUDIOENCODE_FROMAT;
							}
							// The formats are stored only after the video check passes, so a
							// rejected reply leaves the earlier values in place.
							videoFormat = video;
							audioFormat = audio;
							Log.d(TAG,response.trim());
							// describeInfo and tracks must both be set here because doSetup and
							// doPlay build their request URLs from them.
							describeInfo = this.getDescribeInfo(response);
							this.parseTrackInformation(response);
							if(tracks.isEmpty())
							{
								ERRORCODE = Consts.MINOVO_ERROR_DESCRIBE_RESPONSE_CODE;
							}
							else
								result = true;
						}
					}
					catch(IndexOutOfBoundsException e)
					{
						ERRORCODE = Consts.MINOVO_ERROR_DESCRIBE_RESPONSE_CODE;
						Log.e(TAG,"describe response could not be parsed");
					}
					catch(NumberFormatException e)
					{
						ERRORCODE = Consts.MINOVO_ERROR_DESCRIBE_RESPONSE_CODE;
						Log.e(TAG,"describe response could not be parsed");
					}
				}
			}
		return result;
	}
	

	/**
	 * Requires a successful doDescribe, since tracks.elementAt(0) throws when the list is empty.
	 * The first track is set up without a Session header; the Session value from its reply then
	 * goes on every later SETUP. In UDP mode each reply's server_port pair is parsed, and any
	 * parse failure returns false at once.
	 */
	public boolean doSetup()
	{
		String cmd = null;
		boolean timeOut = false;
		boolean result =false;
		// nextInt(1000) gives 0 to 999. With an offset of 437 the ports become RTP 10437, RTCP
		// 10438, audio RTP 10439 and audio RTCP 10440.
		localRTPPort += new Random().nextInt(seed);
		localRTCPPort = localRTPPort+1;		
		localRTPAudioPort = localRTPPort+2;
		localRTCPAudioPort = localRTPAudioPort+1;
		if( mode == UDPMODE )
			cmd = "SETUP "+describeInfo+"/trackID="+(tracks.elementAt(0))+" "+VERSION
						+CRLF+"CSeq: "+(CSeq++)+CRLF
						+TRANSPORT_DATA+localRTPPort
						+"-"+localRTCPPort+CRLF
						+USER_AGENT+CRLF+CRLF;
		else if( mode == TCPMODE )
			cmd = "SETUP "+describeInfo+"/trackID="+(tracks.elementAt(0))+" "+VERSION
					+CRLF+"CSeq: "+(CSeq++)+CRLF
					+TRANSPORT_DATA+"interleaved=0-1"+CRLF
					+USER_AGENT+CRLF+CRLF;
				Log.d(TAG,cmd+CRLF);
			try {
				sendMessage(cmd);
			} catch (IOException e1) {
				
				ERRORCODE = 529;
				return false;
			}
			timeOut = waiteForResponse(TIMER_1);
			if( timeOut )
			{
				ERRORCODE = Consts.MINOVO_ERROR_SETUP_TIMEOUT;
			}
			else
			{
				Log.d(TAG,"response:" + response);
				if( !response.startsWith(RTSP_OK))
				{		
					ERRORCODE = Consts.MINOVO_ERROR_SETUP_RESPONSE_CODE;
				}
				else
				{
					Log.d(TAG,response.trim());
					this.parseSessionInfo(response);
					// parseSessionInfo sets "" when the reply has no "Session: " header, so that
					// case ends here with the session-id error.
					if ("".equals(sessionId) || sessionId ==null)
					{
						ERRORCODE = Consts.MINOVO_ERROR_SETUP_SESSIONID_NULL;
					}
					else
					{
						// TCP mode skips port parsing because the media is interleaved on the RTSP
						// connection itself, on channels 0-1.
						if( mode == UDPMODE )
						{
							try
							{
								this.parseServerPort(response);
							}
							catch(IndexOutOfBoundsException e)
							{
								ERRORCODE = Consts.MINOVO_ERROR_SETUP_RESPONSE_CODE;
								return false;
							}
							catch(NumberFormatException e)
							{
								ERRORCODE = Consts.MINOVO_ERROR_SETUP_RESPONSE_CODE;
								return false;
							}
						}
						// set up the remaining tracks within the same session
						int cntOfTracks = tracks.size();
						// Every track after the first gets the same audio port pair, or channels
						// 2-3 in TCP mode, and in UDP mode each of their replies overwrites the
						// remote audio ports.
						for(int i=1; i<cntOfTracks; i++){
							if( mode == UDPMODE )
								cmd = "SETUP "+describeInfo+"/trackID="+(tracks.elementAt(i))+" "+VERSION
											+CRLF+"CSeq: "+(CSeq++)+CRLF
											+USER_AGENT+CRLF
											+"Session: "+sessionId+CRLF
											+TRANSPORT_DATA+localRTPAudioPort+"-"+localRTCPAudioPort+CRLF
											+USER_AGENT+CRLF+CRLF;
							else if( mode == TCPMODE )
								cmd = "SETUP "+describeInfo+"/trackID="+(tracks.elementAt(i))+" "+VERSION
								+CRLF+"CSeq: "+(CSeq++)+CRLF
								+USER_AGENT+CRLF
								+"Session: "+sessionId+CRLF
								+TRANSPORT_DATA+"interleaved=2-3"+CRLF
								+USER_AGENT+CRLF+CRLF;
							Log.d(TAG,cmd+CRLF);
							try {
								sendMessage(cmd);
							} catch (IOException e) {
								ERRORCODE = 529;
								return false;
							}
							timeOut = waiteForResponse(TIMER_1);
							if( timeOut )
							{
								ERRORCODE = Consts.MINOVO_ERROR_SETUP_TIMEOUT;
								return false;
							}
							
							Log.d(TAG,"response:" + response);
							Log.d(TAG,response.trim());
							if( !response.startsWith(RTSP_OK))
							{		
								ERRORCODE = Consts.MINOVO_ERROR_SETUP_RESPONSE_CODE;
								return false;
							}
							else{
								if( mode == UDPMODE )
								{
									try
									{
										this.parseServerAudioPort(response);
									}
									catch(IndexOutOfBoundsException e)
									{
										ERRORCODE = Consts.MINOVO_ERROR_SETUP_RESPONSE_CODE;
										return false;
									}
									catch(NumberFormatException e)
									{
										ERRORCODE = Consts.MINOVO_ERROR_SETUP_RESPONSE_CODE;
										return false;
									}
								}
							}
						}
						result = true;		
					}
				}	
		}
		return result;
	}
	

	/**
	 * Asks for playback from time 0 in the session from doSetup. On a 200 reply it turns off
	 * keep-alive on the connection before returning true.
	 */
	public boolean doPlay()
	{
		String cmd = null;
		boolean timeOut = false;
		boolean result =false;
		cmd = "PLAY "+describeInfo+" "+VERSION
					+CRLF+"CSeq: "+(CSeq++)+CRLF
					+"Session:" + sessionId+CRLF
					+RANGE+CRLF
					+USER_AGENT+CRLF+CRLF;
		Log.d(TAG,cmd+CRLF);
		
		try {
			sendMessage(cmd);
		} catch (IOException e1) {
			ERRORCODE = 529;
			return false;
		}	
		timeOut = waiteForResponse(TIMER_1);
		if( timeOut )
		{
			ERRORCODE = Consts.MINOVO_ERROR_PLAY_TIMEOUT;
		}
		else
		{
			if( !response.startsWith(RTSP_OK))
			{		
				ERRORCODE = Consts.MINOVO_ERROR_PLAY_RESPONSE_CODE;
			}
			else
			{
				Log.d(TAG,response.trim()+",CSeq="+(CSeq++));
				if(connection !=null){
					connection.setKeepAlive(false);
				}
				result = true;
			}
		}
		return result;
	}
	

	/**
	 * Sends TEARDOWN without waiting for a reply and always returns true. sendTeardownMessage
	 * skips the send when the connection is already gone.
	 */
	public boolean doTeardown()
	{
		if(sessionId!=null)
		{
			String cmd = null;
			cmd = "TEARDOWN "+describeInfo+" "+VERSION+CRLF+"CSeq: "+(CSeq++)+CRLF+"Session: "+sessionId+CRLF+USER_AGENT+CRLF+CRLF;
			Log.d(TAG,cmd);
			sendTeardownMessage(cmd);
		}
		if(connection!=null)
			connection.setKeepAlive(false);
		return true;
	}
	

	/**
	 * Runs the full handshake in order. Sends 521 at the start, 261 after DESCRIBE and 263 after
	 * PLAY. When a step fails, its ERRORCODE is sent and the connection closed. If connecting
	 * itself fails, 529 (connection failed) is sent.
	 */
	public boolean connect()
	{
		boolean result = false;
		this.sendMessageToUI(Consts.MINOVO_RECEIVING_NET_DATA);
		try {
			this.createConnection();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG,"rtsp connect failed");
			sendMessageToUI(Consts.MINOVO_ERROR_RTSP_SOCKET_SETUP);
			return result;
		}
		//options
		if(!this.doOptions())
		{
			
			sendMessageToUI(this.getERRORCODE());
			closeConection();
		}
		else
		{//describe
			if(!this.doDescribe())
			{				
				sendMessageToUI(this.getERRORCODE());
				closeConection();			
			}
			else
			{		
				this.sendMessageToUI(Consts.NOTIFY_VIDEO_RTSP_DESCRIBE_CONNECT_SUCCESS_INFO);
				//setup
				if(!this.doSetup())
				{					
					sendMessageToUI(this.getERRORCODE());
					closeConection();		
				}
				else
				{				
					this.localRTPPort = getLocalRTPPort();
					this.localRTCPPort = getLocalRTCPPort();
					this.localRTPAudioPort = getLocalRTPAudioPort();
					this.localRTCPAudioPort = getLocalRTCPAudioPort();
					this.remoteRTPPort = getRemoteRTPPort();
					this.remoteRTCPPort = getRemoteRTCPPort();
					this.remoteRTPAudioPort = getRemoteRTPAudioPort();
					this.remoteRTCPAudioPort = getRemoteRTCPAudioPort();
				
					if(!this.doPlay())
					{			
						sendMessageToUI(this.getERRORCODE());
						closeConection();					
					}
					else
					{					
						sendMessageToUI(Consts.NOTIFY_VIDEO_RTSP_PLAY_CONNECT_SUCCESS_INFO);
						result = true;
					}
				}
		  }
		}
		return result;
	}

	/**
	 * Teardown runs before the connection is closed, because the TEARDOWN request needs the open
	 * connection to be sent.
	 */
	public void close()
	{
		doTeardown();
		sendMessageToUI(Consts.NOTIFY_VIDEO_RTSP_TEARDOWN_CONNECT_SUCCESS_INFO);
		closeConection();
	}
	

	/**
	 * Example: "a=control:trackID=1\r\n...a=control:trackID=2" gives ["1", "2"]. Each value ends
	 * at the next CRLF, or at the end of the text for the last line. Lines without the "trackID="
	 * form are not matched.
	 */
	private void parseTrackInformation(String response)
	{
		int index1 = -1;
		int index2 = -1;
		String track = "";
		String temp = response;
		tracks.clear();
		while( ( index1 = temp.indexOf(TRACK_LINE) ) != -1 )
		{
			temp = temp.substring(index1+TRACK_LINE.length());
			index2 = temp.indexOf(CRLF);
			if( index2 < 0 )
				index2 = temp.length();
			track = temp.substring(0, index2).trim();
			tracks.addElement(track);	
		}
		return ;
	}

	/**
	 * Takes the text between the first "Session: " and the end of its line. Example:
	 * "Session: 1234;timeout=60\r\nTransport" gives "1234;timeout=60".
	 */
	private void parseSessionInfo(String response){
		int index1 = -1;
		int index2 = -1;
		String session = "";
		index1 = response.indexOf("Session: ");
		index2 = response.indexOf(CRLF, index1);	
		if( (-1 != index1) && (-1 != index2) && (index2 >= index1+"Session: ".length()) )
		{
			session = response.substring(index1+"Session: ".length(), index2).trim();
			this.sessionId = session;
		}
		else
			this.sessionId = "";
	}
	
	/**
	 * Example: "server_port=6970-6971;ssrc=..." sets 6970 and 6971. The value ends at a ';' on its
	 * line, else at CRLF or LF. With no server_port, ports stays "" and substring throws
	 * StringIndexOutOfBoundsException, which doSetup maps to 775.
	 */
	private void parseServerPort(String response){
		int index1 = -1;
		int index2 = -1;
		String ports = "";
		index1 = response.indexOf("server_port=");
		index2 = response.indexOf(";",index1);	
		if(index2<0 || response.indexOf("\n",index1) < index2){
			index2 = response.indexOf(CRLF,index1);
			if(index2<0){
				index2=response.indexOf("\n", index1);
			}
		}
		if( (-1 != index1) && (-1 != index2) )
		{
			ports = response.substring(index1+"server_port=".length(), index2).trim();
		}
		this.remoteRTPPort = Integer.parseInt(ports.substring(0,ports.indexOf("-")));
		this.remoteRTCPPort = Integer.parseInt(ports.substring(ports.indexOf("-")+1));
		Log.d(TAG,"parse rtp port:"+remoteRTPPort+", rtcpport:"+remoteRTCPPort);
	}

	private void parseServerAudioPort(String response){
		int index1 = -1;
		int index2 = -1;
		String ports = "";
		index1 = response.indexOf("server_port=");
		index2 = response.indexOf(";",index1);	
		if(index2<0 || response.indexOf("\n",index1) < index2){
			index2 = response.indexOf(CRLF,index1);
			if(index2<0){
				index2=response.indexOf("\n", index1);
			}
		}
		if( (-1 != index1) && (-1 != index2) )
		{
			ports = response.substring(index1+"server_port=".length(), index2).trim();
		}
		this.remoteRTPAudioPort = Integer.parseInt(ports.substring(0,ports.indexOf("-")));
		this.remoteRTCPAudioPort = Integer.parseInt(ports.substring(ports.indexOf("-")+1));
		Log.d(TAG,"parse rtp audio port:"+remoteRTPAudioPort+", audio rtcpport:"+remoteRTCPAudioPort);
	}
	
	private String getDescribeInfo(String response){
		String info = response;
		int index1 = -1;
		int index2 = -1;	
		index1 = info.indexOf("rtsp://");	
		if(index1<0){
			index1=info.indexOf("RTSP://");
		}
		index2 = info.indexOf("\r\n",index1);			
		if( (-1 != index1) && (-1 != index2) )
		{
			info = response.substring(index1,index2);
		}
		return info;
	}	
	

	/**
	 * Example: "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n" sets videoPayloadType to 96
	 * (text between the rtpmap colon and the next space) and returns "H264" (text between that
	 * space and the first '/'). With no m=video, the search starts from the beginning of the
	 * reply. A missing piece throws StringIndexOutOfBoundsException or NumberFormatException,
	 * which doDescribe catches.
	 */
	public String getVideoInfo(String response){
		String line = "";
		String video = "";
		String type = "";
		int index1 = -1;
		int index2 = -1;		
		index1 = response.indexOf("m=video");
		index1 = response.indexOf("a=rtpmap:",index1);
		index2 = response.indexOf(":",index1);
		video = response.substring(index2+1,response.indexOf(" ",index1));
		videoPayloadType = Integer.parseInt(video);
		Log.d(TAG,"parse video payload type :"+videoPayloadType);
		line = response.substring(index1, response.indexOf("\r\n",index1));
		index1 = line.indexOf(" ",0);
		index2 = line.indexOf("/");		
		if( -1 == index2 )
			type = line.substring(index1+1);
		else{
			type = line.substring(index1+1, index2);
			Log.d(TAG,"video type is "+type);
		}
		return type;
	}

	/**
	 * Returns "" when the reply has no m=audio line. Example: "a=rtpmap:97 AMR/8000/1" sets
	 * audioPayloadType to 97, iAudioSampleRate to 8000 and iChannelNum to 1, and returns "AMR".
	 */
	public String getAudioInfo(String response){
		String audioType = "";
		String line = "";
		String rst = "";
		int index1 = -1;
		int index2 = -1;
		index1 = response.indexOf("m=audio");
		if(index1<0){
			return "";
		}
		else{
			index1 = response.indexOf("a=rtpmap:",index1);
			index2 = response.indexOf(":",index1);		
			rst = response.substring(index2+1,response.indexOf(" ",index1));
			Log.d(TAG, "audio payload type is:"+rst);
			audioPayloadType = Integer.parseInt(rst);
			Log.d(TAG,"parse audio payload type :"+audioPayloadType);
			line = response.substring(index1,response.indexOf("\r\n",index1));
			
			index1 = line.indexOf(" ",0);
			index2 = line.indexOf("/");		
			if( -1 == index2 )
				audioType = line.substring(index1+1);
			else{
				audioType = line.substring(index1+1, index2);
				Log.d(TAG,"audio type is "+audioType);
				// A second '/' is required before rate and channels are read; "AMR/8000" alone
				// leaves both fields at their previous values.
				int index3 = line.indexOf("/", index2+1);
				if(index3>=0){
					rst= line.substring(index2+1, index3);
					iAudioSampleRate = Integer.parseInt(rst);
					Log.d(TAG,"audio sampleRate is:"+iAudioSampleRate);
					rst = line.substring(index3+1, line.length());
					iChannelNum = Integer.parseInt(rst);
					Log.d(TAG,"audio channel is:"+iChannelNum);
				}
			}
			return audioType;
		}
	}
	
	public boolean isPlaying(){
		return playing;
	}
	
	public String getSessionId(){
		return sessionId;
	}

	public void setSessionId(String sessionId){
		this.sessionId = sessionId;
	}

	public long getNetOpenTime()
	{
		return netOpenTime;
	}
	
	public void setNetOpenTime( long time)
	{
		this.netOpenTime = time;
	}
	
	public boolean isStopped()
	{
		return stopped;
	}
	
	public void setStopped(boolean play)
	{
		this.stopped = play;
	}
	
	public int getVideoPayloadType()
	{
		return videoPayloadType;
	}
	
	public int getAudioPayloadType()
	{
		return audioPayloadType;
	}
	
	public int getAudioSampleRate()
	{
		return iAudioSampleRate;
	}
	
	public int getChannelNum()
	{
		return iChannelNum;
	}
	
	/**
	 * Ignored, so a dropped connection does not wake a pending waiteForResponse; that wait then
	 * ends only by timeout.
	 */
	public void rtspConnectionTerminated(int socketID)
	{	
	}

	/**
	 * Clears responseReceived before sending, so a reply to an earlier request is not taken for
	 * this one. The do* callers turn an IOException into code 529.
	 */
	public void sendMessage(String cmd) throws IOException
	{
		responseReceived = false;
			connection.sendData(cmd.getBytes());	
		Log.d(TAG,"after send data------");
	}

	public void sendTeardownMessage(String cmd){
		responseReceived = false;
		if(connection!=null)
			connection.sendData(cmd.getBytes());
		
	}
	
	/**
	 * Keeps only the latest reply; a second message before the waiter reads response replaces the
	 * first. The flag and text are set before notify, so the woken waiter sees both.
	 */
	public void rtspMessageIndication(String message)
	{
		responseReceived = true;
		response = message;
		synchronized( responseSync )
		{
			responseSync.notify();
		}
	}
	

	/**
	 * Waits only if no reply has arrived yet, so a reply that came between sending and this call
	 * is not missed. An interrupt ends the wait early and counts as a timeout unless a reply has
	 * arrived. Returns true for a timeout.
	 */
	private boolean waiteForResponse(int time)
	{
		synchronized( responseSync )
		{
			try
			{
				if( !responseReceived )
					responseSync.wait(time);
			}
			catch( InterruptedException e )
			{
			}
			boolean timeOut = responseReceived ? false : true;
			return timeOut;
		}
	}
	
	/**
	 * The message's what field is the code; the Handler given to the constructor must be non-null.
	 */
	protected void sendMessageToUI(int msgtype){
		Message msg = handler.obtainMessage(msgtype);
		handler.sendMessage(msg);
	}

	public int getERRORCODE() {
		return ERRORCODE;
	}

	public void setERRORCODE(int ERRORCODE) {
		this.ERRORCODE = ERRORCODE;
	}

	public int getLocalRTPAudioPort() {
		return localRTPAudioPort;
	}

	public int getLocalRTCPAudioPort() {
		return localRTCPAudioPort;
	}

	public void setLocalRTCPPort(int localRTCPPort) {
		this.localRTCPPort = localRTCPPort;
	}
	
	public int getLocalRTPPort() {
		return localRTPPort;
	}

	public void setLocalRTPPort(int localRTPPort) {
		this.localRTPPort = localRTPPort;
	}
	
	public int getLocalRTCPPort() {
		return localRTCPPort;
	}

	public int getRemoteRTPPort() {
		return remoteRTPPort;
	}

	public void setRemoteRTPPort(int remoteRTPPort) {
		this.remoteRTPPort = remoteRTPPort;
	}
	
	public int getRemoteRTCPPort() {
		return remoteRTCPPort;
	}

	public void setRemoteRTCPPort(int remoteRTCPPort) {
		this.remoteRTCPPort = remoteRTCPPort;
	}
	
	public int getRemoteRTPAudioPort() {
		return remoteRTPAudioPort;
	}
	
	public int getRemoteRTCPAudioPort() {
		return remoteRTCPAudioPort;
	}
		
	public String getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(String streamFormat) {
		this.videoFormat = streamFormat;
	}
	
	public String getAudioFromat() {
		return audioFormat;
	}
	
	public void setAudioFormat(String audioFormat) {
		this.audioFormat = audioFormat;
	}

	public InputStream getIs() {
		return is;
	}

	public void setIs(InputStream is) {
		this.is = is;
	}
	
	public OutputStream getOs() {
		return os;
	}

	public void setOs(OutputStream os) {
		this.os = os;
	}
	public String getHost(){
		return host;
	}
	public int getPort(){
		return port;
	}
	
}
