/*
 * Turns RTP payloads into decoded video frames and audio PCM for the player. Video packets are
 * either single H.264 NAL units or FU-A fragments (type 28). They are rebuilt into
 * start-code-prefixed frames in frameBuf and passed to the native decoder, and each decoded bitmap
 * is paced against the RTP clock before it is posted to the UI handler. A parallel set of record
 * buffers holds the same NAL bytes without start codes and sends them to vp.recorder while
 * recording is on. The hadSPS, hadPPS and hasIFrame flags gate decoding, and initializeDecoder
 * must open the decoder before video arrives because the video path calls it directly.
 */
package com.mibetro.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.mibetro.ui.VideoPlayer;
import com.mibetro.util.Consts;
import com.mibetro.util.FileManage;
import com.minovo.H264VideoCodec.ZteH264Decode;
import com.minovo.amrlib.AMRNBEnDecode;

public class RTPHandleH264 {

	/**
	 * Annex B bytes of the frame being assembled; curFrameBufPos is both the fill count and the
	 * next write offset, and flashFrame resets it to 0.
	 */
	private byte[] frameBuf;
	private int curFrameBufPos;
	/** 文件保存路径*/
	private String snapPath;
	
	/**
	 * Four-byte start code put before each NAL unit sent to the decoder, including the stored SPS
	 * and PPS; the record buffers never get it.
	 */
	private final static byte[] SPLIT_H264 = { 0x0, 0x0, 0x0, 0x1, };
	private final static int SPLIT_LEN = 4;

	/**
	 * These values are compared with the low five bits of a NAL or FU header byte.
	 */
	private final static int SPS =  7;
	private final static int PPS = 8;
	private final static int IHEADER = 5;
	private final static int PHEADER = 1;
	private final static int OTHERHEADER = 6;
	private final static int SLICE_FLAG = 28;
	/**
	 * Values of the top three bits of the FU header: start bit alone, end bit alone, or neither
	 * for a middle fragment.
	 */
	private final static int SLICE_BEGIN = 0x80;
	private final static int SLICE_MIDDLE = 0;
	private final static int SLICE_END = 0x40;
	/**
	 * 102400 bytes, the most one assembled frame can hold.
	 */
	private final static int BUF_SIZE = 1024*100;
	private final static int BUF_UNIT = 1024;
	private final static int SPSPPSSIZE = 200;
	private final static String TAG = "Media";
	
	/**
	 * hadSPS and hadPPS record that parameter sets were seen, and a PPS is accepted only after an
	 * SPS. hasIFrame must be true before any P frame is decoded.
	 */
	private boolean hadSPS;
	private boolean hadPPS;
	private boolean isIframe;
	private boolean hasIFrame;
	private boolean firstRTP;
	/**
	 * True between a start fragment and its end fragment; middle and end fragments are dropped
	 * while it is false.
	 */
	private boolean composing;
	private int mulFrameLoss;	//多帧丢失
	/**
	 * Previous video sequence number, used to detect a forward gap.
	 */
	private int lastSeqNum;
	
	private ZteH264Decode iDecoder;
	private AMRNBEnDecode amrNb;
	private Handler vpHandler;
	
	/**
	 * AMR 每帧编码后长度(ARM编码后数据定长,AMRNB和AMRWB占用空间不同,取位于输出码流头部的第2-5bit,即Mode值)
	 * AMR_FRAME_SIZES_DEFINE[0] = 12;
	 		AMR_FRAME_SIZES_DEFINE[1] = 13;
	 		AMR_FRAME_SIZES_DEFINE[2] = 15;
	 		AMR_FRAME_SIZES_DEFINE[3] = 17;
	 		AMR_FRAME_SIZES_DEFINE[4] = 19;
	 		AMR_FRAME_SIZES_DEFINE[5] = 20;
	 		AMR_FRAME_SIZES_DEFINE[6] = 26;
	 		AMR_FRAME_SIZES_DEFINE[7] = 31;
	 		AMR_FRAME_SIZES_DEFINE[8] = 5;
	 		AMR_FRAME_SIZES_DEFINE[9] = 6;
	 		AMR_FRAME_SIZES_DEFINE[10] = 5;
	 		AMR_FRAME_SIZES_DEFINE[11] = 5;
			AMR_FRAME_SIZES_DEFINE[12] = 0;
	 		AMR_FRAME_SIZES_DEFINE[13] = 0;
	 		AMR_FRAME_SIZES_DEFINE[14] = 0;
	 		AMR_FRAME_SIZES_DEFINE[15] = 0;
	 */
	private int amrFmtSizes[] = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };
	// 0~7 amrnb
	// 0~8 amrwb

	
	////////////////////////for writing record//////////////////////////	
	private int bufForRecordingPos;
	/**
	 * Capacity is BUF_SIZE-8, which is 102392 bytes, so hasRoom can refuse a record copy even when
	 * frameBuf still has space.
	 */
	private byte[] bufForRecording;
	private int spsBufForRecordingPos;
	/**
	 * SPS and PPS larger than these 192-byte buffers are rejected before anything is stored.
	 */
	private byte[] spsBufForRecording;
	private int ppsBufForRecordingPos;
	private byte[] ppsBufForRecording;
	
	private int timestampForRecording;
	
	/**
	 * A packet belongs to the frame being built only if its RTP timestamp equals this value.
	 */
	private long lastRtpTimestamp;	//last rtp parameter timestamp
	///////////////////////////////////////////////////////////////////////////
	
	//for recovering PPS and SPS when decoding begin of the stream.
	private byte[] spsBuf;
	private byte[] ppsBuf;
	
	/**
	 * Incoming payload types are matched against these to choose the video or audio path.
	 */
	private int iVideoPlType;
	private int iAudioPlType;
	
	/**
	 * Size passed to the decoder when it is opened.
	 */
	private int maxWidth;
	private int maxHeight;	
	
	//Sync playback with timestamp and syslem time
	private boolean videoHasDisplayed;
	/**
	 * Pacing baseline: the RTP timestamp and wall-clock time of the last shown frame.
	 */
	private long lastTimeStamp;
	private long lastSystemTime;
	private long intervalTimeStamp;
	private long intervalSystemTime;
	private long sleepTime;
	
	/**
	 * 90 ticks per millisecond, matching the 90 kHz video clock, so a tick difference divided by
	 * it gives milliseconds.
	 */
	private int sampleRate;		//采样频率
	private int MINSleepTime;
	private int timpTip;
	private int MAXCheckNum;
	
	
	private VideoPlayer vp;
	private Bitmap iBitmap;
	
	// /////////////////////////////////////////////////////
	public RTPHandleH264(VideoPlayer vp) {
		this.frameBuf = new byte[BUF_SIZE];
		this.curFrameBufPos      = 0;
		this.snapPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		this.hadSPS              = false;
		this.hadPPS              = false;
		this.isIframe            = false;		
		this.hasIFrame           = false;
		this.firstRTP            = true;
		this.composing           = false;					
		this.mulFrameLoss        = 0;	//多帧丢失
		this.lastSeqNum          = 0;	//seq
		this.vp                  = null;
		
		this.amrNb               = null;
		
		this.iBitmap = null;
		this.iDecoder = null;
		this.vpHandler = null;
				
		this.bufForRecordingPos = 0;
		this.bufForRecording = new byte[BUF_SIZE-8];
		this.spsBufForRecordingPos = 0;
		this.spsBufForRecording = new byte[192];
		this.ppsBufForRecordingPos = 0;
		this.ppsBufForRecording = new byte[192];
		this.timestampForRecording = 0;
		this.lastRtpTimestamp = 0;	//last rtp parameter timestamp
		//////////////////////////////////////////////////////////////////////
		//recovering SPS and PPS for begin of the stream
		//SPS and PPS will added before I-Frame
		this.spsBuf = null;
		this.ppsBuf = null;
		
		this.iVideoPlType = 96;		
		this.iAudioPlType = 97;
		
		this.maxWidth = 720;
		this.maxHeight = 576;
		// vp must not be null, since the preferences read below use it at once.
		this.vp = vp;
		
		//Video Playback
		this.vpHandler = VideoPlayer.getImageHandler();
		
		//Get configured save path of snapshot
		SharedPreferences settings = this.vp.getSharedPreferences("uiState",Context.MODE_PRIVATE);
		String fileExplorer = settings.getString("File Explorer", Consts.DEFAULTFILEEXPLORER);
		this.snapPath = fileExplorer;
		
		//Sync playback with timestamp and system time
		this.videoHasDisplayed = false;
		this.lastTimeStamp = 0;
		this.lastSystemTime = 0;
		this.intervalTimeStamp = 0; 	//差值（ms）
		this.intervalSystemTime = 0;	//系统时间差值（ms）
		this.sleepTime = 0; //需要休眠的时间（ms）
		
		this.sampleRate = 90; // 90000Hz = 90kHz
		this.MINSleepTime = 50;//ms
		this.timpTip = 15; // 休眠检查的时间
		// Waiting is cut short after 5 checks of 15 ms each, about 75 ms per frame.
		this.MAXCheckNum = 5; // 最多只检查5次, 即75ms, 防止累加偏差
    }
	
	public void setVideoInfo(int iVideoPlType){
		this.iVideoPlType = iVideoPlType;
	}
	
	public int getVideoInfo(){
		return this.iVideoPlType;
	}
	
	public void setAudioInfo(int iAudioPlType){
		this.iAudioPlType = iAudioPlType;
		Log.d("audio", "set audio info--"+this.iAudioPlType);
	}
	
	public int getAudioInfo(){
		return this.iAudioPlType;
	}
	
	public int initializeDecoder(){
		int ret = 0;
		this.iDecoder = new ZteH264Decode();
		ret = this.iDecoder.open(maxWidth, maxHeight,1);
		if (ret<0){
			Log.e(TAG,"open zteH264decoder failed!");
		}else{
			this.resetSPS();
			this.flashFrame();			
			this.amrNb = new AMRNBEnDecode();
			this.amrNb.initialize_decode();
			ret = 0;
		}
		
		return ret;
	}
	
	/**
	 * Each release is guarded by a null check, so calling this twice or before initialization does
	 * nothing.
	 */
	public void releaseDecoder(){
		if( this.iDecoder != null){
			iDecoder.close();
			this.iDecoder = null;
		}	
		
		if ( this.amrNb != null){
			amrNb.unitialize_decode();
			this.amrNb = null;
		}
	}

	/**
	 * Returns -1 for a payload type that is neither the video nor the audio type.
	 */
	public int analyzeRtpData(byte[] rtpData, int seqNum, long timeStamp, int payloadType) {

		int ret = 0;
		if (payloadType == this.iVideoPlType){
			ret = analyzeH264Data(rtpData, seqNum, timeStamp);
		}else if(payloadType == this.iAudioPlType){
			ret = analyzeAmrnbData(rtpData, seqNum, timeStamp);
		}else{
			ret = -1;
		}
        
		return ret;
	}
	
	/**
	 * The first loop counts table-of-contents bytes from index 1 until one has its follow bit
	 * clear. For example, with bytes [CMR, 0xBC, 0x3C, ...], it stops at index 2, so two frames
	 * are read and speech data starts at index 3. For 0x3C, FT is (0x3C&0x78)>>3 = 7, giving 31
	 * bytes. Each frame is decoded to 320 bytes of PCM.
	 */
	public int analyzeAmrnbData(byte[] rtpData, int seqNum, long timeStamp){
		// only for amrnb
		//rtpData[0]的最高两位为0，3-6位为CMR(cmr in amr rtp), 0位, 1位保留
		//rtpData[1]-rtpData[rtpData.length-1]为payload
		int UMask = 0x80;
		int FT_Mask = 0x78;
		int rtp_frameCount = 0;
		for (rtp_frameCount=1; rtp_frameCount<rtpData.length; rtp_frameCount++){
			if ( (rtpData[rtp_frameCount]&UMask) != UMask){	//check whether is the last frame of rtp packet.
				break;
			}
		}
		
		int curpos = 1 + rtp_frameCount;		
		// Sized for every listed frame; frames skipped for lack of data, or left undecoded when
		// amrNb is null, stay zero and are still posted.
		byte[] audioPcm = new byte[320*rtp_frameCount];
		int audioPos = 0;
		
		for (int i=0; i < rtp_frameCount; i++){
			if (1 + i >= rtpData.length){
				break;
			}
			int FT = (rtpData[1+i] & FT_Mask)>>3;
			int length = amrFmtSizes[FT];
			if (curpos + length > rtpData.length){
				break;
			}
			byte[] data = new byte[length + 1];
			// The ToC byte, with its follow bit cleared, becomes the one-byte header that the
			// decoder reads before the speech bytes.
			data[0] = (byte)(rtpData[1+i]&0x7f);
			System.arraycopy(rtpData, curpos, data, 1, length);
			curpos += length;
			byte[] audioRaw = new byte[320];
			if (amrNb != null){
				this.amrNb.decode(data, audioRaw, 0);
				System.arraycopy(audioRaw, 0, audioPcm, audioPos, 320);
				audioPos += 320;
			}
		}
		
		// 256: decoded PCM message for the player
		vpHandler.sendMessage(vpHandler.obtainMessage(Consts.UPDATE_AUIDO_PCM, audioPcm));
		
		return 0;
		
	}

	/**
	 * Returns 1 for an accepted FU-A packet, 0 for SPS, PPS, single-NAL and other types, and -1
	 * when the packet is dropped.
	 */
	public int analyzeH264Data(byte[] rtpData, int seqNum, long timeStamp) {

		boolean sameFrame = false;
		// The very first packet is compared with 0, the initial lastRtpTimestamp.
		if (lastRtpTimestamp == timeStamp){
			sameFrame = true;
		}else{
			sameFrame = false;
		}
		lastRtpTimestamp = timeStamp;	//update timestamp
		
		this.timestampForRecording = (int)timeStamp;//for writing record
		int i = 0;
		int type = 0;
		boolean bLost = false;
		
		int len = rtpData.length;//the data's length of this time receive
		
		// Seeding lastSeqNum with the first packet keeps it from being flagged as a loss.
		if (firstRTP){
		    	this.lastSeqNum = seqNum;
		    	firstRTP        = false;
		}
		// Only a forward jump of more than one counts as loss, so 10 followed by 12 is lost, while
		// a wrap from 65535 to 0 or a backward step is not.
		if(this.lastSeqNum+1<seqNum){
			bLost = true;
		}
		
		this.lastSeqNum = seqNum;
		type = rtpData[0] & 0xFF & 0x1F; // get last five bits
		
		if (SLICE_FLAG == type) { // fragment
			if (len < 2) {
				composing = false;
				return -1;
			}
			// A header with both start and end bits, or with reserved bits set, matches no branch
			// below and only leads to a return of 1.
			int FuHead = rtpData[1] & 0xFF & 0xE0; // Start[1_bit]
												// |End[2_bit]
												// |Reserved[3_bit]
			if (SLICE_BEGIN == FuHead) {
				composing = true;
				// The original NAL type is taken from the FU header's low bits.
				type              = rtpData[1] & 0xFF & 0x1F;
				byte[] IPFLAG = new byte[1];
				if (IHEADER == type) {
					this.hasIFrame    = false;
					this.isIframe = true;
					if (!hadPPS) {
						Log.d(TAG, "!hadPPS compsing false");
						composing = false;
						return -1;
					}
					IPFLAG[0] = 'e';	// 0x65:I-Frame 0x41:P-Frame
				} else {
					this.isIframe = false;
					if (!hadPPS) {
						Log.d(TAG, "!hadPPS 2 compsing false");
						composing = false;
						return -1;
					}
					if( !hasIFrame ){//pb frames capture mulit frame, mulit time, one time lost is compulsory, must discard ext if no I frame befor.
						composing = false;
						return -1;
					}
					IPFLAG[0] = 'A';
				}
				// A new timestamp starts a new frame, so any partial data from the previous one is
				// discarded.
				if(!sameFrame){
					flashFrame();
					flashRecord();
				}
				// Needs a start code, one header byte and len-2 payload bytes in frameBuf, and
				// len-1 bytes for the record. For len 1400 that is 1403 and 1399 bytes.
				if (!hasRoom(SPLIT_LEN + len - 1, len - 1)) {
					composing = false;
					flashFrame();
					flashRecord();
					return -1;
				}
				
				copyFrame(SPLIT_H264, 0, SPLIT_LEN);
				copyFrame(IPFLAG, 0, 1);
				//Removes FU NALU
				copyFrame(rtpData, 2, len - 2);
				
				copyRecordFrame(IPFLAG,0,1);
				copyRecordFrame(rtpData,2,len-2);
				
			} else if (SLICE_END == FuHead) {
				if(bLost){
					composing = false;
					return -1;
				}
				if (!sameFrame) {
					return -1;
				}				
				
				if (composing) {
					if (!hasRoom(len - 2, len - 2)) {
						composing = false;
						flashFrame();
						flashRecord();
						return -1;
					}
					if(isIframe && hadPPS){
						hasIFrame = true;
					}
					composing = false;
					//Removes FU NALU
					copyFrame(rtpData, 2, len - 2);	
					
					copyRecordFrame(rtpData,2,len-2);
															
					if(isIframe){
						iDecoder.putStream(spsBuf, spsBuf.length);
						iDecoder.putStream(ppsBuf, ppsBuf.length);
					}
					inputToDecoder();										
					decodeFrame();
					flashFrame();
					
					// Record data is written before the reset, because flashRecord sets the
					// lengths to zero.
					writeRecord(this.timestampForRecording);
					flashRecord();
					
				} else {
					return -1;
				}
				
			} else if (SLICE_MIDDLE == FuHead) {
				if(bLost){
					composing = false;
					return -1;
				}
				if (!sameFrame) {					
					return -1;
				}				
				
				if (composing) {
					if (!hasRoom(len - 2, len - 2)) {
						composing = false;
						flashFrame();
						flashRecord();
						return -1;
					}
					copyFrame(rtpData, 2, len - 2);
					copyRecordFrame(rtpData,2,len-2);
				} else {
					return -1;
				}
			} 
			// Marks that the packet was a fragment, even when its FU header matched no branch.
			i = 1; // fragment, not SPS or PPS
			
		} else if (SPS == type) {
			if (len > this.spsBufForRecording.length) {
				return -1;
			}
			// Only the first SPS after a reset reaches the decoder, while the record copy is
			// replaced by each new SPS.
			if(!hadSPS){
				this.spsBuf = new byte[len + SPLIT_LEN];
				System.arraycopy(SPLIT_H264, 0, this.spsBuf, 0, SPLIT_LEN);
				System.arraycopy(rtpData, 0, this.spsBuf, 0+SPLIT_LEN, len);
			}
			hadSPS = true;		
			flashFrame();
			copySPSRecordFrame(rtpData,0,len);
			
			writeSPSRecord(this.timestampForRecording);
			flashRecord();
			
		} else if (PPS == type) {
			// A PPS that arrives before any SPS clears all three flags and is dropped.
			if (!hadSPS) {
				resetSPS();
				return -1;
			}
			if (len > this.ppsBufForRecording.length) {
				return -1;
			}
			
			ppsBufForRecordingPos = 0;
			if(!hadPPS){
				this.ppsBuf = new byte[len + SPLIT_LEN];
				System.arraycopy(SPLIT_H264, 0, this.ppsBuf, 0, SPLIT_LEN);
				System.arraycopy(rtpData, 0, this.ppsBuf, 0+SPLIT_LEN, len);
			}
			hadPPS = true;		
			
			flashFrame();
			copyPPSRecordFrame(rtpData,0,len);
			
			writePPSRecord(this.timestampForRecording);
			flashRecord();
			
		} else if (IHEADER == type) { // decode
			// not fragmentHave I frame,so previous frame is end.
			if(!hadSPS || !hadPPS){
				return -1;
			}
			if (!sameFrame) {
				flashFrame();
				flashRecord();
			}
			if (!hasRoom(SPLIT_LEN + len, len)) {
				flashFrame();
				flashRecord();
				return -1;
			}
			hasIFrame = true;
			this.isIframe = true;
			/* I Frame */
			// Feed the decoder with the SPS
			iDecoder.putStream(this.spsBuf, this.spsBuf.length);
			// Feed the decoder with the PPS
			iDecoder.putStream(this.ppsBuf, this.ppsBuf.length);
			
			copyFrame(SPLIT_H264, 0, SPLIT_LEN);
			copyFrame(rtpData, 0, len);
			
			copyRecordFrame(rtpData,0,len);			
			
			inputToDecoder();
			decodeFrame();
			
			writeRecord(this.timestampForRecording);
			flashRecord();		
			
		} else if (PHEADER == type) {			
			if(!hadSPS || !hadPPS){
				return -1;
			}
			if(!hasIFrame){//pb frames capture mulit frame, mulit time, one time lost is compulsory, must discard ext if no I frame befor.
				return -1;
			}
			this.isIframe = false;			
			if (!sameFrame) {
				flashFrame();
			}
			/* P Frame */
			bufForRecordingPos = 0;
			if (!hasRoom(SPLIT_LEN + len, len)) {
				flashFrame();
				flashRecord();
				return -1;
			}
						
			copyFrame(SPLIT_H264, 0, SPLIT_LEN);
			copyFrame(rtpData, 0, len);
			
			copyRecordFrame(rtpData,0,len);
			
			inputToDecoder();
			decodeFrame();
			flashFrame();		
			
			writeRecord(this.timestampForRecording);
			flashRecord();		
			
		}
		
		return i;
	}
	
	/**
	 * Maps the signed byte to 0..255 and uppercases it without zero padding, so 0x0A gives "A" and
	 * -1 gives "FF".
	 */
	protected String toHex(byte b){
		int ii = (b >= 0 ? b : b+256);
		String retStr = Integer.toHexString(ii);
		return retStr.toUpperCase();
	}
	
	private void flashFrame(){
		this.curFrameBufPos = 0;
	}	
	
	/**
	 * Both buffers must have room for their part, so the frame and the record always stay in step;
	 * negative lengths are refused.
	 */
	private boolean hasRoom(int frameLen, int recordLen){
		return frameLen >= 0 && recordLen >= 0
				&& frameLen <= this.frameBuf.length - this.curFrameBufPos
				&& recordLen <= this.bufForRecording.length - this.bufForRecordingPos;
	}
	
	private void flashRecord(){
		this.bufForRecordingPos = 0;
		this.spsBufForRecordingPos = 0;
		this.ppsBufForRecordingPos = 0;	
	}
	
	private void copyFrame(byte[] data, int start, int len){
		System.arraycopy(data, start, this.frameBuf, this.curFrameBufPos, len);
		this.curFrameBufPos += len;		
	}	
	
	private void copyRecordFrame(byte[] rtpData, int start, int len){
		System.arraycopy(rtpData, start, this.bufForRecording, this.bufForRecordingPos, len);
		this.bufForRecordingPos +=	len;	
	}
	
	/**
	 * Always writes from offset 0, so only the latest SPS is kept for recording.
	 */
	private void copySPSRecordFrame(byte[] rtpData, int start, int len){
		this.spsBufForRecordingPos = 0;
		System.arraycopy(rtpData, start, this.spsBufForRecording, this.spsBufForRecordingPos, len);
		this.spsBufForRecordingPos += len;	
	}
	
	private void copyPPSRecordFrame(byte[] rtpData, int start, int len){
		this.ppsBufForRecordingPos = 0;
		System.arraycopy(rtpData, start, this.ppsBufForRecording, this.ppsBufForRecordingPos, len);
		this.ppsBufForRecordingPos += len;			
	}
	
	
	/**
	 * Sends only the filled part of frameBuf and empties it, so the next frame starts at offset 0.
	 */
	private void inputToDecoder(){
		iDecoder.putStream(this.frameBuf, this.curFrameBufPos);
		flashFrame();		
	}
	
	/**
	 * A positive result from decodeToBitmap means a picture is ready. Exceptions from snapshot or
	 * display are caught and printed, so packet handling goes on.
	 */
	private int decodeFrame(){		
		int num = iDecoder.decodeToBitmap();		
		if (num > 0) {
			
			try {
				iBitmap = iDecoder.getBitmap();						
				snap(snapPath, iBitmap);
				bitmapShow(iBitmap, lastRtpTimestamp);					
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return num;
	}
	
	/**
	 * Writes nothing unless the player is recording.
	 */
	private void writeRecord(int timeStamp){		
		if(vp.isRecording){		
			vp.recorder.writeStream(this.bufForRecording, this.bufForRecordingPos, timeStamp);
		}	
	}
	
	private void writeSPSRecord(int timeStamp){
		if(vp.isRecording){
			vp.recorder.writeStream(this.spsBufForRecording, this.spsBufForRecordingPos, timeStamp);
		}			
	}
	
	private void writePPSRecord(int timeStamp){
		if(vp.isRecording){
			vp.recorder.writeStream(this.ppsBufForRecording, this.ppsBufForRecordingPos, timeStamp);
		}	
	}
	
	/**
	 * A snapshot request is served once: the flag is cleared after every decoded frame, and saving
	 * runs on a new thread.
	 */
	private void snap(String iPath, Bitmap iBitmap) {
		if (vp.isBeginToSnap()) {
			FileManage imageManage = new FileManage(iPath, iBitmap, VideoPlayer.getImageHandler());//iPath: the buffer of path
			imageManage.setContext(vp);
			Thread imageThread = new Thread(imageManage);
			imageThread.start();
		}
		vp.setBeginToSnap(false);
	}

	/**
	 * Leaves spsBuf and ppsBuf as they are; because hadSPS and hadPPS become false, the next SPS
	 * and PPS replace them.
	 */
	private void resetSPS(){
		hadSPS          = false;
		hadPPS          = false;
		hasIFrame       = false;	
	}
	
	private void bitmapShow(Bitmap bmp, long timeStamp) {
		// 258: decoded bitmap message for the player
		sendMessageToUI(bmp, timeStamp, Consts.UPDATE_VIDEO_NON_SPSPPS);
	}
	
	//fix for sync playback between video and audio
	private void timeStampCheck(long curTimeStamp){
		
		//计算需要休眠的ms数
		this.intervalTimeStamp = (curTimeStamp-this.lastTimeStamp)/this.sampleRate;
		// For example, a step of 9000 ticks is 100 ms; if 20 ms have passed, 80 ms remain. The
		// loop sleeps 15 ms and checks again, stopping once 50 ms or less remain, here after two
		// sleeps.
		long sysTime = System.currentTimeMillis();
		this.intervalSystemTime = sysTime - this.lastSystemTime;
		this.sleepTime = this.intervalTimeStamp - this.intervalSystemTime;
		int tipNum = 0;
		while ((this.sleepTime > this.MINSleepTime) && (tipNum++ < this.MAXCheckNum) ) {
			try {
				Thread.sleep(this.timpTip);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			sysTime = System.currentTimeMillis();
			this.intervalSystemTime = sysTime - this.lastSystemTime;
			this.sleepTime = this.intervalTimeStamp - this.intervalSystemTime;
		}
				
		// The baseline moves to the time after waiting, so delays from one frame do not add up in
		// the next.
		this.lastTimeStamp = curTimeStamp;
		this.lastSystemTime = System.currentTimeMillis();
	}
	
	/**
	 * The first frame only sets the baseline. Later frames wait on the caller's thread, which also
	 * holds up packet handling until the bitmap is posted.
	 */
	private void sendMessageToUI(Object bts, long timeStamp, int messageid){
		
		if (!this.videoHasDisplayed ) {
			this.lastTimeStamp = timeStamp;
			this.lastSystemTime = System.currentTimeMillis();
			this.videoHasDisplayed = true;
		}else{
			this.timeStampCheck(timeStamp);
		}
		vpHandler.sendMessage(vpHandler.obtainMessage(messageid, bts));
		
	}
	
    
}
