/*
 * Plays one RTSP camera or recording stream on an OpenGL ES 2.0 surface and steers the camera with
 * pan, tilt, zoom and focus commands sent over UDP. onCreate reads the URL and an optional list of
 * cameras or recordings, builds the views, parses the URL with getRTSPParams, and then calls
 * start(), which runs startMediaPlayer on a new thread. The stream player reports progress,
 * decoded frames and PCM audio back through the static ImageHandler, which updates the shared
 * flags (isPlaying, canSnapPicture, canRecord, videoHasDisplayed) on the UI thread. Buttons,
 * touches, flings and pinches become PTZ opcodes that getControlPackge wraps in a SIP INFO message
 * with an XML body. Recording, snapshots, next/previous navigation and full-screen layout are
 * driven from onClick, and onPause tears the stream down through pause().
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.audio.PCMPlay;
import com.mibetro.entities.Camera;
import com.mibetro.entities.Parcelable.ObjectParcelable;
import com.mibetro.entities.Recorder;
import com.mibetro.opengl.GLES20BMPRender;
import com.mibetro.opengl.GLES20SurfaceView;
import com.mibetro.socket.MediaPlayer;
import com.mibetro.socket.RTPHandleH264;
import com.mibetro.util.Common;
import com.mibetro.util.Consts;
import com.mibetro.util.ExternalStorageStateCheck;
import com.mibetro.util.RtspUrl;
import com.minovo.record.Record3GP;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressLint({"ParserError", "ParserError"})   
public class VideoPlayer extends Activity implements Runnable, OnTouchListener,
        OnClickListener, OnScaleGestureListener, OnGestureListener,
        OnDoubleTapListener {
    /*---------------------------记录参数---------------------------------*/
    private String rtsp = "rtsp://media.example:9003/s?A=00000000&C=1&CP=5061";

    // Index into camerList of the entry now playing; the next and previous buttons keep it between
    // 0 and size-1 and getRTSPParams reads the entry's display name from it.
    private int position = 0;
    // UDP socket bound to a random local port and used only to send PTZ packets; it is created
    // lazily by createControlSocket and closed in onDestroy.
    private DatagramSocket controlSocket = null;
    // Transport codes handed to MediaPlayer; RTPMODE is overwritten in onCreate from the "Network
    // Con Type" preference before any stream starts.
    private static int UDPMODE = 0;
    private static int TCPMODE = 1;
    // Starts as UDP, but getVideoPlayMode replaces it before the player is built.
    private int RTPMODE = UDPMODE;

    // Milliseconds during which the pause button refuses another toggle. lastClickTime is also
    // reset each time startMediaPlayer runs, so the button stays locked for this period after
    // every stream start.
    private static final int clickablePeriod = 5000;

    /*---------------------------UI---------------------------------*/
    private int videoScreenWid;
    // Root layout; its background switches between a black drawable in full screen and the
    // portrait background otherwise.
    private LinearLayout vpLL = null;
    private LinearLayout textStatus = null;
    private LinearLayout controlLayout = null;
    private LinearLayout controlLayout2 = null;
    private ImageButton fullScreen = null;
    private ImageButton next = null;
    private ImageButton previous = null;
    private ImageButton pause = null;
    private ImageButton snap = null;
    private ImageButton back = null;
    private ImageButton openPTZ = null;
    private ImageButton left = null;
    private ImageButton right = null;
    private ImageButton up = null;
    private ImageButton down = null;
    private ImageButton zoomIn = null;
    private ImageButton zoomOut = null;
    private ImageButton near = null;
    private ImageButton far = null;
    private ImageButton record = null;
    private ImageView imageLogo = null;

    // Status line that almost every ImageHandler message writes into.
    private TextView rtspInfoShow = null;
    private TextView cameraInfoShow = null;
    private TextView ptzTextView = null;
    private TextView fullscreenTextView = null;

    // Parsed form of the current URL; host, auth code, controllability and control port are copied
    // out of it by getRTSPParams.
    private RtspUrl rtspURL = null;

    /*---------------------------rtsp参数---------------------------------*/
    private String host = null;
    // Code taken from the URL and placed in the DestID attribute of every PTZ XML message.
    private String auth = null;
    // Text shown under the video: a Camera's name, a Recorder's begin time, or empty when there is
    // no list.
    private String cameraName = null;
    // Destination UDP port for PTZ packets; the 5060 default is replaced by the port parsed from
    // the URL.
    private int controlPort = 5060;

    /*---------------------------播放控制参数---------------------------------*/
    private RTPHandleH264 RTPHandlerH264 = null;
    // Static so other classes can reach it through getImageHandler; each onCreate replaces it with
    // a handler bound to the new activity.
    private static ImageHandler imageHandler = null;
    // Width of the range of local ports tried for the control socket; added to 10000 it gives
    // ports 10000 to 49999.
    private int portRange = 40000;

    // Step size sent as Param1 in each PTZ message; loaded from the "CLOUNDSTEPCONTROLPOSITION"
    // preference in initView.
    private int cloundStepControlStep = 1;

    // True while the stream counts as active. It starts true so that the first onPause tears the
    // stream down, and the ImageHandler clears it on connection failures.
    private boolean isPlaying = true;
    // Changed only by widgetGone and widgetVisible, so it always matches the layout currently
    // applied.
    private boolean isFullScreen = false;
    /*---------snapshot----------*/
    private boolean beginToSnap = false;
    /*---------record----------*/
    private boolean beginToRecord = true;
    // Exposed through a getter and setter only; nothing in this class reads it.
    private boolean canBeSnap = false;
    /*---------stream Switch---------------*/
    private boolean unsupportStream = false;
    /*---------control----------*/
    private boolean isControlable = false;
    // Set once setWidgetState has created the socket; sendControlPackage retries creation while it
    // is false.
    private boolean hasControlSocket = false;

    // Cleared at each stream start and set by the first decoded frame; until then the status text
    // can show the "receiving" notice.
    private boolean videoHasDisplayed = false;

    // Toggle state of the PTZ panel, flipped by the openPTZ button in portrait layout only.
    private boolean ptzOpend = false;

    /*---------------------------播放控制参数---------------------------------*/
    private IncomingDialogReceiver incomingDialogReceiver = null;
    /*---------------------------snapshot---------------------------------*/
    private boolean canSnapPicture = false;
    // Time of the last accepted pause click or stream start, used by the clickablePeriod guard.
    private long lastClickTime = 0L;
    /*---------------------------screen info----------------------------*/
    private int screenWidth = 0;
    // Display size captured once in initView; the layout values below are derived from these.
    private int screenHeight = 0;
    // Portrait height of the video area: half of the longer screen side.
    private int minHeight = 0;
    // Minimum width of the video area, always the current display width.
    private int minWidth = 0;
    /*---------------------------music type----------------------------*/
    private int snap_type = 1;
    // Selectors for playMusic: snap_type plays the shutter click and recorder_type plays the
    // record sound.
    private int recorder_type = 2;
    /*--------orientation----------*/
    private int orientation = 1;// 0->横屏，1->竖屏 初始值为竖屏模式

    // "Sound Switching" preference; when false neither the snap sound nor the record sound is
    // played.
    private boolean soundSwitching = true;

    /*-------surfaceview----------*/
    private GLES20SurfaceView gles20Surface = null;
    // Renderer attached to the GL surface; decoded bitmaps reach the screen through
    // gles20Surface.setBMP.
    private GLES20BMPRender gles20Render = null;
    // Container of the GL surface and the loading spinner; widgetGone and widgetVisible resize it.
    private RelativeLayout surfaceLayout = null;

    // Loading spinner over the video, hidden when the first frame arrives.
    private ProgressBar videoLoadProgress = null;

    // Most recent decoded frame received by the handler.
    private Bitmap iBitmap = null;

    /*------record----------*/
    public boolean isRecording = false;
    // A new instance is created for each recording and destroyed by StopRecording.
    public Record3GP recorder = null;

    // Checks whether external storage is usable before recording starts.
    private ExternalStorageStateCheck externalStorageState = null;

    // Folder for recordings, read from the "record store address" preference with a default from
    // Consts.
    private String recordStoreAddressStr = null;
    private String recordFileName = null;
    // Names recordings with millisecond precision so that two consecutive recordings do not share
    // a name.
    private SimpleDateFormat tmpSimpleDateFormat = null;
    // False until a frame has been decoded; a fresh play from the pause button resets it, so
    // recording cannot start on a stream that shows nothing yet.
    private boolean canRecord = false;

    /*----------------------gesture----------------------------------*/
    private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleGestureDetector = null;
    // Entries are Camera or Recorder objects. Navigation skips any other type, and the list is
    // null when neither the intent data nor the extras supply one.
    private List<Object> camerList = null;

    // True when the last PTZ command came from a fling or pinch. In that case lifting the finger
    // does not send PTZ_STOP, so the camera keeps moving until a single tap stops it.
    private boolean gestureFling = false;
    private final String TAG = "Media";

    // PCM sink obtained from the stream player; the UPDATE_AUIDO_PCM messages write into it.
    private PCMPlay audioPlayer = null;
    // Stream player for the current URL; it is replaced on every start and nulled by close().
    private MediaPlayer player = null;
    // When true the layout follows the device orientation: the full-screen helpers do not request
    // an orientation and the full-screen button stays hidden. No code in this class assigns it.
    private boolean sensor = true;

    // Startup order matters: the window features come before setContentView, the handler exists
    // before any check posts to it, and the views and listeners exist before the URL is parsed and
    // playback starts.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.videoplayer);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Created before checkCpuSupport and getRTSPParams, because both report failures by
        // posting to this handler.
        imageHandler = new ImageHandler(this);
        RTPMODE = getVideoPlayMode();

        Intent intent = getIntent();
        // A data URI plays a single stream: it becomes a one-entry camera list at position 0, so
        // next and previous report the first or last entry.
        rtsp = intent.getDataString();
        if (rtsp != null) {
            position = 0;
            camerList = new ArrayList<Object>();
            Camera camera = new Camera();
            camera.setRtsp(rtsp);
            camerList.add(camera);
        } else {
            // Otherwise the URL, the start index and a parcelable wrapper of the entry list come
            // from the extras; if the wrapper or its object is missing, camerList stays null.
            Bundle bundle = intent.getExtras();
            rtsp = bundle.getString("url");
            position = bundle.getInt("pos");
            ObjectParcelable op = bundle.getParcelable("RTSP_MANAGER");

            camerList = op == null ? camerList : op.getObject() == null ? camerList
                    : (List<Object>) op.getObject();
        }

        // Handed to MediaPlayer in startMediaPlayer and used for the video RTP stream.
        RTPHandlerH264 = new RTPHandleH264(this);
        // 初始化控件，注册监听
        initView();
        registerListener();
        // 如果符合系统，则开始播放
        if (checkCpuSupport() && getRTSPParams(rtsp)) {
            // Reapplies the orientation layout that initView already chose, now that the URL parse
            // has set isControlable and the openPTZ button can be shown or hidden correctly.
            if (orientation == 0) {
                setFullScreenThrowConfigChange(sensor);
            } else {
                setUnFullScreen(sensor);
            }
            setWidgetState();
            start();
        }
    }

    // Full-screen layout: a black background, a video area videoScreenWid wide (4:3 of the screen
    // height, so 640 on an 800x480 landscape screen) and every control hidden with GONE so the
    // video takes all the space.
    private void widgetGone() {
        vpLL.setBackgroundResource(R.drawable.black);
        surfaceLayout.setLayoutParams(new LinearLayout.LayoutParams(
                videoScreenWid, LinearLayout.LayoutParams.FILL_PARENT));
        this.gles20Surface.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        this.gles20Surface.setFullscreen(true);

        back.setVisibility(View.GONE);
        pause.setVisibility(View.GONE);
        openPTZ.setVisibility(View.GONE);
        // 全屏幕按钮在横屏幕模式下不需要显示
        fullScreen.setVisibility(View.GONE);
        snap.setVisibility(View.GONE);

        up.setVisibility(View.GONE);
        down.setVisibility(View.GONE);
        zoomIn.setVisibility(View.GONE);
        zoomOut.setVisibility(View.GONE);
        near.setVisibility(View.GONE);
        far.setVisibility(View.GONE);
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        rtspInfoShow.setVisibility(View.GONE);
        cameraInfoShow.setVisibility(View.GONE);
        imageLogo.setVisibility(View.GONE);
        textStatus.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        controlLayout2.setVisibility(View.GONE);

        isFullScreen = true;

    }

    // Portrait layout: the video area is full width and minHeight tall, the playback controls
    // show, and the PTZ arrows become INVISIBLE rather than GONE so that they keep their space
    // until the panel is opened.
    private void widgetVisible() {

        vpLL.setBackgroundResource(R.drawable.bg_portrait_video_play);

        surfaceLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, minHeight));
        this.gles20Surface.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        this.gles20Surface.setFullscreen(false);

        back.setVisibility(View.VISIBLE);
        pause.setVisibility(View.VISIBLE);
        // The PTZ toggle appears only for URLs that getRTSPParams marked controllable.
        if (isControlable) {
            openPTZ.setVisibility(View.VISIBLE);
        } else {
            openPTZ.setVisibility(View.GONE);

        }
        // 全屏幕按钮在重力感应控制屏幕模式下不需要显示

        if (sensor) {
            fullScreen.setVisibility(View.GONE);
            fullscreenTextView.setVisibility(View.GONE);
        } else {
            fullScreen.setVisibility(View.VISIBLE);
            fullscreenTextView.setVisibility(View.VISIBLE);
        }

        snap.setVisibility(View.VISIBLE);
        rtspInfoShow.setVisibility(View.VISIBLE);
        cameraInfoShow.setVisibility(View.VISIBLE);
        imageLogo.setVisibility(View.VISIBLE);

        up.setVisibility(View.INVISIBLE);
        down.setVisibility(View.INVISIBLE);

        zoomIn.setVisibility(View.INVISIBLE);
        zoomOut.setVisibility(View.INVISIBLE);
        near.setVisibility(View.INVISIBLE);
        far.setVisibility(View.INVISIBLE);

        left.setVisibility(View.INVISIBLE);
        right.setVisibility(View.INVISIBLE);

        textStatus.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        controlLayout2.setVisibility(View.VISIBLE);
        record.setVisibility(View.VISIBLE);

        isFullScreen = false;

    }

    // Used by the button and by double tap. It does nothing while sensor is true, because
    // onConfigurationChanged then applies the layouts when the device rotates.
    private void setFullScreen(boolean sensor) {
        if (!sensor) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            widgetGone();
        }
    }

    // With sensor on, it only adjusts the full-screen and PTZ toggles and keeps the current
    // layout; otherwise it forces portrait and restores every widget.
    private void setUnFullScreen(boolean sensor) {
        if (sensor) {
            fullScreen.setVisibility(View.GONE);
            fullscreenTextView.setVisibility(View.GONE);
            if (isControlable) {
                openPTZ.setVisibility(View.VISIBLE);
                ptzTextView.setVisibility(View.VISIBLE);
            } else {
                openPTZ.setVisibility(View.GONE);
                ptzTextView.setVisibility(View.GONE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            widgetVisible();
        }
    }

    // Config-change variant: it always applies the full-screen layout and requests landscape only
    // when orientation is not sensor-driven.
    private void setFullScreenThrowConfigChange(boolean sensor) {
        if (!sensor) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        widgetGone();
    }

    // Portrait counterpart; it hides the full-screen button again after widgetVisible, whatever
    // the sensor setting.
    private void setUnFullScreenThrowConfigChange(boolean sensor) {
        if (!sensor) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        widgetVisible();
        fullScreen.setVisibility(View.GONE);
    }

    // 获取该播放界面的使用模式,从uiState配置里取得
    private int getVideoPlayMode() {
        // A missing preference counts as true, so UDP is the default transport.
        SharedPreferences uiState = getSharedPreferences("uiState",
                Activity.MODE_PRIVATE);
        boolean udp = uiState.getBoolean("Network Con Type", true);// true:udp
                                                                   // , false:tcp
        int i;
        if (udp) {
            Log.d("AMR", "udp mode");
            i = UDPMODE;
        } else {
            Log.d("AMR", "tcp mode");
            i = TCPMODE;
        }
        return i;
    }

    // 检验系统是否支持（这里仅支持armCPU）
    private boolean checkCpuSupport() {
        // Reports NOT_SUPPORT_ARM_CPU through the handler and returns false on a non-ARM CPU;
        // onCreate, next and previous all stop there.
        boolean success = true;
        if (!Common.isARMCPU()) {
            imageHandler.sendEmptyMessage(Consts.NOT_SUPPORT_ARM_CPU);
            success = false;
        }
        return success;
    }

    // RtspUrl throws IllegalArgumentException for a malformed URL, which is shown as
    // RTSPFORMATEERROR. On success it copies host, auth code, controllability and control port
    // into fields and picks the display name from the list entry at position. reuseLayout calls it
    // again after every pause, so these fields always describe the URL in rtsp.
    private boolean getRTSPParams(String rtsp) {
        try {
            this.rtspURL = new RtspUrl(rtsp);
        } catch (IllegalArgumentException e) {
            imageHandler.sendEmptyMessage(Consts.RTSPFORMATEERROR);
            return false;
        }
        this.host = rtspURL.getHost();
        this.auth = rtspURL.getAuCode();
        if (this.camerList == null) {
            cameraName = "";
        } else {
            // position must be a valid index here; onCreate takes it from the "pos" extra and
            // navigation keeps it inside the list.
            Object obj = this.camerList.get(position);
            if (obj instanceof Camera) {
                cameraName = ((Camera) obj).getName();
            } else if (obj instanceof Recorder) {
                cameraName = ((Recorder) obj).getBeginTime();
            } else {
                cameraName = "";
            }
        }
        this.isControlable = rtspURL.isControlable();
        this.controlPort = rtspURL.getControlPort();
        return true;
    }

    // 设置相对应的控制组件状态
    private void setWidgetState() {
        // Runs once after a successful parse: it shows the PTZ toggle for controllable streams,
        // shows the info texts, and opens the control socket ahead of the first command.
        if (isControlable) {
            openPTZ.setVisibility(View.VISIBLE);
        } else {
            openPTZ.setVisibility(View.GONE);
        }
        // 通道信息初始可见
        rtspInfoShow.setVisibility(View.VISIBLE);
        cameraInfoShow.setVisibility(View.VISIBLE);

        // 如果无socket,创建socket
        if (createControlSocket()) {
            hasControlSocket = true;
        }

    }

    // Each call creates a new thread and a new MediaPlayer, so callers close the previous player
    // first (next and previous call pause()) or start only from a stopped state.
    private void start() {
        new Thread(this).start();
    }

    public void run() {

        // Executes on the worker thread created by start(); the network setup in startMediaPlayer
        // stays off the UI thread.
        startMediaPlayer();
    }

    // Builds a player for the current URL and runs prepare, openAudioChannel, getAudioPlayer and
    // start in that order; the audio sink exists only after openAudioChannel. Exceptions are
    // printed and not rethrown.
    private void startMediaPlayer() {
        videoHasDisplayed = false;
        // This runs on a worker thread, so UI changes go through the handler: pause icon shown,
        // camera text cleared.
        sendMessage(Consts.UPDATE_PLAYICON_TO_PAUSE_STATE, null);
        // Resets the pause-button lockout so a second click cannot interrupt the stream setup just
        // launched.
        lastClickTime = System.currentTimeMillis();
        player = new MediaPlayer(RTPMODE, rtsp, RTPHandlerH264, imageHandler,
                this);
        if (player != null) {
            try {
                player.prepare();
                player.openAudioChannel();
                this.audioPlayer = player.getAudioPlayer();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // Lets other components post status, frame and audio messages to the current activity's
    // handler.
    public static ImageHandler getImageHandler() {
        return imageHandler;
    }

    // Closes and drops the player; calling it when nothing is playing does nothing.
    private void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    // Fixed return values: no focus, no logo, no title.
    public boolean getFocus() {
        return false;
    }

    public Bitmap getLogo() {
        return null;
    }

    public String getUITitle() {
        return null;
    }

    // Shows all eight PTZ controls and the panel container for a controllable stream; for any
    // other stream it hides the controls and the toggle itself.
    private void openPTZ() {
        if (!isControlable) {
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.INVISIBLE);
            zoomIn.setVisibility(View.INVISIBLE);
            zoomOut.setVisibility(View.INVISIBLE);
            near.setVisibility(View.INVISIBLE);
            far.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
            right.setVisibility(View.INVISIBLE);
            openPTZ.setVisibility(View.INVISIBLE);
        } else {
            up.setVisibility(View.VISIBLE);
            down.setVisibility(View.VISIBLE);
            zoomIn.setVisibility(View.VISIBLE);
            zoomOut.setVisibility(View.VISIBLE);
            near.setVisibility(View.VISIBLE);
            far.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            openPTZ.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    // Hides the PTZ controls again with INVISIBLE, keeping their layout space; it acts only on
    // controllable streams.
    private void closePTZ() {

        if (isControlable) {
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.INVISIBLE);
            zoomIn.setVisibility(View.INVISIBLE);
            zoomOut.setVisibility(View.INVISIBLE);
            near.setVisibility(View.INVISIBLE);
            far.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
            right.setVisibility(View.INVISIBLE);
        }

    }

    // Returns true if a socket already exists. Otherwise it binds a random port: nextInt(40000)
    // yields 0 to 39999, so with the 10000 offset the port lies between 10000 and 49999, e.g.
    // 23456 + 10000 = 33456. A bind failure returns false and leaves the field null.
    private boolean createControlSocket() {
        boolean success = true;
        if (this.controlSocket == null) {
            Random rand = new Random();
            int port = rand.nextInt(portRange) + 10000;
            try {
                this.controlSocket = new DatagramSocket(port);
            } catch (SocketException e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    // Builds the SIP/XML command for the opcode, resolves host and sends the same datagram twice
    // in a row to serverPort. It runs on whichever thread calls it, which for touch and gesture
    // callbacks is the UI thread. It returns false when the host cannot be resolved or the send
    // throws.
    private boolean sendControlPackage(int PTZ, int serverPort) {
        boolean success = true;

        // Retries socket creation if the attempt in setWidgetState did not succeed.
        if (!hasControlSocket) {
            createControlSocket();
        }
        String controlPackage = getControlPackge(PTZ);
        // Encoded with the platform default charset; the body's Content-Length is counted in
        // characters before this conversion.
        byte[] packageBytes = controlPackage.getBytes();
        try {
            InetAddress inetAddr = InetAddress.getByName(host);
            DatagramPacket DP2send = new DatagramPacket(packageBytes,
                    packageBytes.length, inetAddr, serverPort);
            // The datagram is sent twice and UDP gives no acknowledgement, so the receiver gets
            // the command twice unless a copy is lost.
            this.controlSocket.send(DP2send);
            this.controlSocket.send(DP2send);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    // Marks the command as a button press so the matching ACTION_UP sends PTZ_STOP.
    private boolean sendControlPackageWithClick(int PTZ, int serverPort) {
        gestureFling = false;
        return sendControlPackage(PTZ, serverPort);
    }

    // Marks the command as a fling or pinch, so lifting the finger does not stop the motion; a
    // later single tap does.
    private boolean sendControlPackageWithGestureFling(int PTZ, int serverPort) {
        gestureFling = true;
        return sendControlPackage(PTZ, serverPort);
    }

    // The XML body carries the opcode as OpId, the configured step as Param1, a fixed Param2 of 0
    // and the auth code as DestID. The SIP INFO header in front of it declares the body's length,
    // e.g. a 200-character body gives "Content-Length:200". That length matches the byte count
    // only while every value stays single-byte.
    private String getControlPackge(int PTZ) {
        int stepControlStep = this.cloundStepControlStep;
        StringBuffer controlMsg = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<Message Version=\"1.0\">")
                .append("<IE_HEADER MessageType=\"MSG_PTZ_SET_REQ\" UserID=\"demo\" DestID=\"")
                .append(auth).append("\"/>").append("<IE_PTZ OpId=\"")
                .append(PTZ).append("\" Param1=\"").append(stepControlStep)
                .append("\"  Param2=\"0\"/>").append("</Message>");
        // Must be measured after the body is complete and before the header is built, because the
        // header embeds it.
        int len = controlMsg.length();

        StringBuffer sipHead = new StringBuffer(
                "INFO sip:gebroadcast@x SIP/2.0\r\n")
                .append("Content-Type:application/global_eye_v10+xml\r\n")
                .append("Content-Length:").append(len).append("\r\n")
                .append("To:<sip:gebroadcast@x>\r\n")
                .append("From:<sip:test@y>\r\n").append("CSeq:1234 INFO\r\n")
                .append("Call-ID:01234567890abcdef\r\n")
                .append("Max-Forwards:70\r\n")
                .append("Via:SIP/2.0/UDP 127.0.0.1;branch=z9hG4bK776asdhds\r\n")
                .append("Contact:<sip:test@y>\r\n\r\n");

        // The header already ends with the blank line that separates it from the body, so the body
        // is appended directly.
        String packge = sipHead.append(controlMsg).toString();
        return packge;
    }

    // Reads the orientation from the current resources instead of newConfig: landscape applies the
    // full-screen layout and portrait the normal one; any other value leaves the layout unchanged.
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenThrowConfigChange(sensor);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setUnFullScreenThrowConfigChange(sensor);
        }
    }

    // Derives the layout geometry from the display. On a 480x800 portrait screen, videoScreenWid =
    // 480*4/3 = 640, minHeight = 800>>1 = 400 and minWidth = 480. On an 800x480 landscape screen,
    // videoScreenWid = 480*4/3 = 640, minHeight = 800>>1 = 400 and minWidth = 800.
    private void initView() {
        // Get the screen width.
        WindowManager wManager = getWindowManager();
        screenWidth = wManager.getDefaultDisplay().getWidth();
        screenHeight = wManager.getDefaultDisplay().getHeight();

        boolean full = false;
        // full is true only when width strictly exceeds height; it selects the renderer geometry
        // below.
        if (screenWidth > screenHeight) {
            full = true;
        }

        // A square screen takes the landscape branch (orientation 0) although full stays false.
        if (screenWidth < screenHeight) {
            orientation = 1;// 初始值为竖屏模式
            videoScreenWid = screenWidth * 4 / 3;
            minHeight = screenHeight >> 1;
            minWidth = screenWidth;
        } else {
            orientation = 0; // 全屏模式
            videoScreenWid = screenHeight * 4 / 3;
            minHeight = screenWidth >> 1;
            minWidth = screenWidth;
        }

        fullscreenTextView = (TextView) findViewById(R.id.buttonExplain_Fullscreensel);
        ptzTextView = (TextView) findViewById(R.id.buttonExplain_OpenPTZ);
        fullScreen = (ImageButton) findViewById(R.id.fullscreen);

        rtspInfoShow = (TextView) findViewById(R.id.rtspInfoShow);
        cameraInfoShow = (TextView) findViewById(R.id.cameraInfoShow);
        vpLL = (LinearLayout) findViewById(R.id.vpLL);
        textStatus = (LinearLayout) findViewById(R.id.statustext);
        controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
        controlLayout2 = (LinearLayout) findViewById(R.id.controlLayout2);

        pause = (ImageButton) findViewById(R.id.pause);
        snap = (ImageButton) findViewById(R.id.snap);
        next = (ImageButton) findViewById(R.id.next);
        previous = (ImageButton) findViewById(R.id.pre);

        back = (ImageButton) findViewById(R.id.back);
        openPTZ = (ImageButton) findViewById(R.id.openptz);
        left = (ImageButton) findViewById(R.id.left);
        right = (ImageButton) findViewById(R.id.right);
        up = (ImageButton) findViewById(R.id.up);
        down = (ImageButton) findViewById(R.id.down);
        zoomIn = (ImageButton) findViewById(R.id.zoomIn);
        zoomOut = (ImageButton) findViewById(R.id.zoomOut);
        near = (ImageButton) findViewById(R.id.near);
        far = (ImageButton) findViewById(R.id.far);
        imageLogo = (ImageView) findViewById(R.id.imageLogo);
        record = (ImageButton) findViewById(R.id.record);

        videoLoadProgress = (ProgressBar) findViewById(R.id.videoLoadProgress);
        surfaceLayout = (RelativeLayout) findViewById(R.id.surfacelayout);
        surfaceLayout.setMinimumWidth(minWidth);
        surfaceLayout.setMinimumHeight(minHeight);
        surfaceLayout.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth, minHeight));

        gles20Surface = new GLES20SurfaceView(this);
        // The GL ES 2.0 context version has to be set before setRenderer, so this comes first.
        gles20Surface.setEGLContextClientVersion(2);
        gles20Surface.requestFocus();
        gles20Surface.setFocusableInTouchMode(true);
        surfaceLayout.addView(gles20Surface);
        // Removing and re-adding the spinner makes it the last child, so it is drawn above the GL
        // surface.
        surfaceLayout.removeView(videoLoadProgress);
        surfaceLayout.addView(videoLoadProgress);
        gles20Render = new GLES20BMPRender(this);
        gles20Render.setGLES20SurfaceView(gles20Surface);
        // Renderer geometry from the display. On an 800x480 landscape screen the arguments are
        // 480, 400, 640 and 480; on a 480x800 portrait screen they are 480, 400, 640 and 480 as
        // well, taken from the other sides.
        if (full) {
            gles20Render.setOpenglScreen(
                    getWindowManager().getDefaultDisplay().getHeight(),
                    getWindowManager().getDefaultDisplay().getWidth() >> 1,
                    getWindowManager().getDefaultDisplay().getHeight() * 4 / 3,
                    getWindowManager().getDefaultDisplay().getHeight());
        } else {
            gles20Render.setOpenglScreen(
                    getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight() >> 1,
                    getWindowManager().getDefaultDisplay().getWidth() * 4 / 3,
                    getWindowManager().getDefaultDisplay().getWidth());
        }
        gles20Surface.setRenderer(gles20Render);
        gles20Surface.showRender(gles20Render);
        // The renderer draws continuously and picks up whatever bitmap setBMP last supplied.
        gles20Surface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        gles20Surface.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        this.gestureDetector = new GestureDetector(this, this);
        this.scaleGestureDetector = new ScaleGestureDetector(this, this);

        // Applies the initial layout; onCreate applies it again after the URL has been parsed.
        if (orientation == 0) {
            setFullScreenThrowConfigChange(sensor);
        } else {
            setUnFullScreen(sensor);
        }

        // Preferences read once per activity: PTZ step, recording folder and sound switch.
        SharedPreferences uiState = this.getSharedPreferences("uiState",
                Context.MODE_PRIVATE);
        cloundStepControlStep = uiState.getInt("CLOUNDSTEPCONTROLPOSITION", Consts.DEFAULTCLOUNDSTEPCONTROLPOSITION);
        recordStoreAddressStr = uiState.getString("record store address",
                Consts.DEFAULTRECORDSTOREADDRESS);
        soundSwitching = uiState.getBoolean("Sound Switching", true);
        externalStorageState = new ExternalStorageStateCheck();
        tmpSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
    }

    // Playback buttons use click events. The PTZ arrows use raw touch events so that pressing
    // starts movement and releasing sends a stop. The GL surface's touches feed the gesture and
    // scale detectors through onTouch.
    private void registerListener() {
        pause.setOnClickListener(this);
        back.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        openPTZ.setOnClickListener(this);
        snap.setOnClickListener(this);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        record.setOnClickListener(this);

        left.setOnTouchListener(this);
        right.setOnTouchListener(this);
        up.setOnTouchListener(this);
        down.setOnTouchListener(this);
        zoomIn.setOnTouchListener(this);
        zoomOut.setOnTouchListener(this);
        near.setOnTouchListener(this);
        far.setOnTouchListener(this);

        this.gles20Surface.setOnTouchListener(this);
        this.gles20Surface.setFocusable(true);
        this.gles20Surface.setClickable(true);
        this.gles20Surface.setLongClickable(true);
        // Long press detection is switched on, though onLongPress does nothing.
        this.gestureDetector.setIsLongpressEnabled(true);
    }

    // Order matters: the recording is stopped, its file is then registered with the media store,
    // and only after that is the recorder destroyed. The path joins the recorder's path and name
    // with no separator added.
    private void StopRecording() {
        record.setImageResource(R.drawable.record);
        recorder.stopRecord();
        String absPath = recorder.getPath() + recorder.getName();
        insertToContentResolver(absPath);
        recorder.destroy();
    }

    private void insertToContentResolver(String fileName) {
        ContentValues values = new ContentValues();
        values.put(VideoColumns.DATA, fileName);
        Uri uri = getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.i(TAG, "insert jpg:" + uri.toString());

        // Broadcast to update data
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + fileName)));
    }

    // Returns true when the folder already exists or mkdirs creates it, and false only when
    // creation fails.
    private boolean CreateFolder(String folderAddress) {
        boolean isFolderCreated = true;
        File fileForCreatingFolder = new File(folderAddress);
        if (!fileForCreatingFolder.exists()) {
            if (fileForCreatingFolder.mkdirs()) {
                isFolderCreated = true;
            } else {
                isFolderCreated = false;
            }
        }
        return isFolderCreated;
    }

    // Lets worker threads and UI code post a status code with an optional string to the handler.
    private void sendMessage(int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        imageHandler.sendMessage(message);
    }

    @Override
    public void finish() {
        super.finish();
    }

    // Stops playback: play icon message, GL pause, player close, and a running recording finished
    // and registered. reuseLayout then resumes the surface and sets isPlaying back to true, so a
    // caller that means "stopped" has to clear isPlaying afterwards.
    private void pause() {
        sendMessage(Consts.UPDATE_PLAYICON_TO_PLAY_STATE, null);
        this.gles20Surface.onPause();
        close();
        if (isRecording) {
            isRecording = false;
            StopRecording();
        }
        reuseLayout();
    }

    // Resumes the GL surface and re-parses rtsp, so that isControlable, host, auth, control port
    // and camera name describe the stream about to start, which matters after next or previous
    // changed the URL.
    private void reuseLayout() {
        this.gles20Surface.onResume();
        isPlaying = true;
        if (!getRTSPParams(rtsp)) {
        } // 这一行保证isControlable的值
    }

    // ---------------contron playing begin-----------------------
    public boolean isBeginToSnap() {
        // Set to true by the snap button; this class never clears it, so clearing is up to callers
        // of setBeginToSnap.
        return beginToSnap;
    }

    public void setBeginToSnap(boolean beginToSnap) {
        this.beginToSnap = beginToSnap;
    }

    public boolean isBeginToRecord() {
        return beginToRecord;
    }

    public void setBeginToRecord(boolean beginToRecord) {
        this.beginToRecord = beginToRecord;
    }

    public boolean isCanBeSnap() {
        return canBeSnap;
    }

    public void setCanBeSnap(boolean canBeSnap) {
        this.canBeSnap = canBeSnap;
    }

    // Each sound's player is released once it has played.
    private final android.media.MediaPlayer.OnCompletionListener releaseWhenPlayed = new android.media.MediaPlayer.OnCompletionListener() {
        public void onCompletion(android.media.MediaPlayer mp) {
            mp.release();
        }
    };

    // Plays the shutter click for snap_type and the record sound for recorder_type; any other type
    // plays nothing. Each player releases itself through releaseWhenPlayed.
    private void playMusic(int type) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (type == snap_type) {
            android.media.MediaPlayer mp = android.media.MediaPlayer.create(
                    this, R.raw.cameraclick);
            mp.setOnCompletionListener(releaseWhenPlayed);
            mp.start();
        } else if (type == recorder_type) {
            android.media.MediaPlayer mp = android.media.MediaPlayer.create(
                    this, R.raw.videorecord);
            mp.setOnCompletionListener(releaseWhenPlayed);
            mp.start();
        }
    }

    // The phone-state receiver is registered on each resume and unregistered in onPause, so the
    // two calls stay paired.
    @Override
    protected void onResume() {
        IntentFilter callInIntentFilter = new IntentFilter();
        callInIntentFilter.addAction("android.intent.action.PHONE_STATE");
        incomingDialogReceiver = new IncomingDialogReceiver();
        registerReceiver(incomingDialogReceiver, callInIntentFilter);
        super.onResume();
        // Resumes GL rendering that onPause or pause() suspended.
        this.gles20Surface.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(incomingDialogReceiver);
        super.onPause();
        // The isPlaying guard keeps an already stopped stream from being closed and paused again
        // when the activity leaves the foreground. pause() ends in reuseLayout, which sets
        // isPlaying to true, so the flag is cleared after the call.
        if (isPlaying) {
            pause();
            isPlaying = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only the control socket is released here; the stream was already closed in onPause.
        super.onDestroy();
        if (controlSocket != null) {
            controlSocket.close();
        }
    }

    // -----gestures---------------
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // One finger: the event goes to the gesture detector, a PTZ button's ACTION_DOWN sends its
    // move command, and any ACTION_UP sends PTZ_STOP unless the last command came from a fling.
    // Two fingers go to the scale detector; three or more are ignored. The detector's result is
    // returned.
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        int fingerCount = event.getPointerCount();
        if (1 == fingerCount) { // 单触点触摸
            result = this.gestureDetector.onTouchEvent(event);
            int action = event.getAction(); // 触摸行为
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (v == left) {
                    this.sendControlPackageWithClick(Consts.PTZ_TURN_LEFT, this.controlPort);
                } else if (v == right) {
                    this.sendControlPackageWithClick(Consts.PTZ_TURN_RIGHT, this.controlPort);
                } else if (v == up) {
                    this.sendControlPackageWithClick(Consts.PTZ_TURN_UP, this.controlPort);
                } else if (v == down) {
                    this.sendControlPackageWithClick(Consts.PTZ_TURN_DOWN, this.controlPort);
                } else if (v == zoomIn) {
                    this.sendControlPackageWithClick(Consts.PTZ_ZOOM_IN, this.controlPort);
                } else if (v == zoomOut) {
                    this.sendControlPackageWithClick(Consts.PTZ_ZOOM_OUT, this.controlPort);
                } else if (v == near) {
                    this.sendControlPackageWithClick(Consts.PTZ_FOCUS_NEAR, this.controlPort);
                } else if (v == far) {
                    this.sendControlPackageWithClick(Consts.PTZ_FOCUS_FAR, this.controlPort);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Skipped after a fling or pinch, so that motion continues until a single tap on
                // the surface.
                if (!gestureFling) {
                    this.sendControlPackage(Consts.PTZ_STOP, this.controlPort); // 停止云台控制
                }
                break;
            default:
                break;
            }
        } else if (2 == fingerCount) { // 多触点触摸
            result = this.scaleGestureDetector.onTouchEvent(event);
        }
        return result;
    }

    /*-------View.OnClickListener-------------*/
    public void onClick(View v) {
        // Toggles playback, but refuses clicks within clickablePeriod of the last accepted click
        // or stream start; e.g. a click 3000 ms after a start shows CLICK_BUTTON_LATER and changes
        // nothing.
        if (v == pause) {
            // 提示
            this.toastTip(this.getString(R.string.buttonExplain_Play), pause);
            Log.i(TAG, "isPlaying:" + isPlaying);
            if (System.currentTimeMillis() - lastClickTime < clickablePeriod) {
                this.sendMessage(Consts.CLICK_BUTTON_LATER, null);
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
            // pause() leaves isPlaying true, so it is cleared afterwards to record the stopped
            // state.
            if (isPlaying) {
                pause();
                isPlaying = false;
            } else {
                // Recording stays disabled until the restarted stream delivers its first frame.
                canRecord = false;
                isPlaying = true;
                start();
            }
        } else if (v == back) {
            // A running recording is stopped and registered before the activity finishes.
            if (isRecording) {
                isRecording = false;
                StopRecording();
            }
            finish();
        } else if (v == this.fullScreen) {
            this.toastTip(this
                    .getString(R.string.buttonExplain_Fullscreensel),
                    this.fullScreen);
            // Full screen is allowed only once a frame has been decoded and while the normal
            // layout is shown.
            if (this.canSnapPicture && !isFullScreen) {

                setFullScreen(sensor);
            }
        } else if (v == this.openPTZ) {
            this.toastTip(this.getString(R.string.buttonExplain_OpenPTZ),
                    this.openPTZ);
            // The PTZ panel toggles only in the normal layout; in full screen the click only shows
            // the tip.
            if (!isFullScreen && !ptzOpend) {
                ptzOpend = true;
                this.openPTZ();
            } else if (!isFullScreen) {
                ptzOpend = false;
                this.closePTZ();
            }

        } else if (v == this.snap) {
            this.toastTip(this.getString(R.string.buttonExplain_Snap),
                    this.snap);
            // Snapshots need a decoded frame; otherwise only a prompt is shown.
            if (!this.canSnapPicture) {
                this.sendMessage(Consts.MEDIA_PROMPT,
                        this.getString(R.string.CAN_NOT_SNAP_PICTURE));
            } else {
                // Raises the flag that requests a snapshot; saving the picture is not done in this
                // class.
                this.beginToSnap = true;
                if (this.soundSwitching) {
                    this.playMusic(this.snap_type);
                }
            }
        } else if (v == this.next) {
            this.toastTip(this.getString(R.string.buttonExplain_Next),
                    this.next);
            if (checkCpuSupport() == false) {
                return;
            }

            // With no list, or when already on the last entry, it reports IS_LAST_VIDEO and keeps
            // the current stream.
            if (this.camerList == null || this.position >= this.camerList.size() - 1) {
                this.sendMessage(Consts.IS_LAST_VIDEO, null);
            } else {
                // The new URL is the entry's base URL followed by its PTZ and control-port parts,
                // each prefixed with "&" by pad and left out when empty; e.g. base "B", PTZ part
                // "X" and an empty port part give "B&X".
                this.position++;
                Object obj = this.camerList.get(this.position);
                if (obj instanceof Camera) {
                    Camera camera = (Camera) obj;
                    // 拼接RTSP Take
                    this.rtsp = new StringBuffer().append(camera.getRtsp())
                            .append(pad(camera.getRtspPTZ())).append
                            (pad(camera.getRtspControlPort())).toString();
                    Log.d(TAG, "position " + this.position + " rtsp:" + rtsp
                            + ",name:" + camera.getName());
                } else if (obj instanceof Recorder) {
                    Recorder recorder = (Recorder) obj;
                    // 拼接RTSP Take
                    this.rtsp = new StringBuffer().append(recorder.getRtsp())
                            .append(pad(recorder.getRtspPTZ())).append
                            (pad(recorder.getRtspControlPort())).toString();
                    Log.d(TAG, "position " + this.position + " rtsp:" + rtsp
                            + ",name:" + recorder.getContentName());
                } else {
                    // An entry that is neither Camera nor Recorder is not played, but position has
                    // already advanced past it.
                    return;
                }
                // The old player is closed before start() creates the new one; pause() leaves
                // isPlaying true, which fits the stream that is starting.
                pause();
                start();
            }
        } else if (v == this.previous) {
            this.toastTip(this.getString(R.string.buttonExplain_Pre),
                    this.previous);
            if (checkCpuSupport() == false) {
                return;
            }
            // At index 0 or below it reports IS_FIRST_VIDEO and keeps the current stream.
            if (this.position <= 0) {
                this.sendMessage(Consts.IS_FIRST_VIDEO, null);
            } else {
                // The URL is rebuilt with the same pad rules as the next button.
                this.position--;
                Object obj = this.camerList.get(this.position);
                if (obj instanceof Camera) {
                    Camera camera = (Camera) obj;
                    // 拼接RTSP Take
                    this.rtsp = new StringBuffer().append(camera.getRtsp())
                            .append(pad(camera.getRtspPTZ())).append
                            (pad(camera.getRtspControlPort())).toString();
                    Log.d(TAG, "position " + this.position + " rtsp:" + rtsp
                            + ",name:" + camera.getName());
                } else if (obj instanceof Recorder) {
                    Recorder recorder = (Recorder) obj;
                    // 拼接RTSP Take
                    this.rtsp = new StringBuffer().append(recorder.getRtsp())
                            .append(pad(recorder.getRtspPTZ())).append
                                    (pad(recorder.getRtspControlPort()))
                            .toString();
                    Log.d(TAG, "position " + this.position + " rtsp:" + rtsp
                            + ",name:" + recorder.getContentName());
                } else {
                    return;
                }

                pause();
                start();

            }
        } else if (v == this.record) {
            // 录像
            this.toastTip(this.getString(R.string.buttonExplain_Record),
                    this.record);
            // Recording needs a decoded frame first; the sound below plays before the remaining
            // checks, even if they fail.
            if (!this.canRecord) {
                this.sendMessage(Consts.MEDIA_PROMPT,
                        this.getString(R.string.CAN_NOT_RECORD));
                return;
            }

            if (this.soundSwitching) {
                this.playMusic(this.recorder_type);
            }
            // While playing, a click toggles recording; when the stream is stopped it only shows
            // the CAN_NOT_RECORD prompt.
            if (isPlaying) {
                if (!isRecording) {
                    if (externalStorageState.checkStorageMedia()) {
                        String sdcardPath = Environment
                                .getExternalStorageDirectory().getPath();
                        android.os.StatFs fileSystemState = new android.os.StatFs(
                                sdcardPath);
                        // Free space is block size times available blocks; e.g. 4096-byte blocks
                        // times 1000 available give 4096000 bytes, which is compared with
                        // Consts.AVAILABLESIZE.
                        long blockSize = fileSystemState.getBlockSize();
                        long availableBlocks = fileSystemState
                                .getAvailableBlocks();
                        if ((blockSize * availableBlocks) < Consts.AVAILABLESIZE) {
                            isRecording = false;
                            externalStorageState
                                    .setError(Consts.STORAGESTATE_FULL);
                            this.sendMessage(Consts.MEDIA_PROMPT,
                                    this.getString(R.string.storage_is_full));
                        } else {
                            // If the folder cannot be created, no recorder is made, isRecording
                            // stays false and no prompt is shown.
                            if (CreateFolder(recordStoreAddressStr)) {
                                this.recorder = new Record3GP();
                                isRecording = true;
                                recorder.create(10);
                                recorder.setFilePath(recordStoreAddressStr);
                                // Names the file from the current time with millisecond precision
                                // and a .3gp extension.
                                recordFileName = tmpSimpleDateFormat
                                        .format(new Date(
                                                System.currentTimeMillis()))
                                        + ".3gp";
                                recorder.setFileName(recordFileName);
                                recorder.startRecord();
                                record.setImageResource(R.drawable.recording);
                            }
                        }
                    } else {
                        isRecording = false;
                        this.sendMessage(Consts.MEDIA_PROMPT,
                                this.getString(R.string.unuseful_sdcard));
                    }
                } else {
                    // Cleared before StopRecording so that pause() and the back button do not stop
                    // the same recording again.
                    isRecording = false;
                    StopRecording();
                    this.sendMessage(Consts.MEDIA_PROMPT,
                            this.getString(R.string.record_successfully));
                }
            } else {
                this.sendMessage(Consts.MEDIA_PROMPT,
                        this.getString(R.string.CAN_NOT_RECORD));
            }
        }

    }

    // Null or empty gives ""; any other value gives "&" followed by it, e.g. "X" becomes "&X".
    private String pad(String str) {
        return (str == null || "".equals(str))? "" : 
            new StringBuffer("&").append(str).toString();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    private void toastTip(String tip, View view) {

        // Positions a custom text toast over the button's window location, raised by half the
        // button height; a button at (100, 600) with height 80 gives a toast at (100, 560).
        int[] loc = new int[2];
        view.getLocationInWindow(loc);

        Toast toast = new Toast(this);
        TextView toastView = new TextView(this);
        toastView.setBackgroundColor(0x33000000);
        toastView.setTextColor(Color.WHITE);
        toastView.setText(tip);
        toast.setView(toastView);
        toast.setDuration(1000);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, loc[0], loc[1]
                - (view.getHeight() >> 1));
        toast.show();
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap always sends PTZ_STOP; this is how motion started by a fling or pinch ends.
        this.sendControlPackage(Consts.PTZ_STOP, this.controlPort); // 停止云台控制
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A fling counts when it moves more than 100 px along an axis faster than 200 px/s on that
        // axis. Horizontal tests come first, so a qualifying diagonal fling turns left or right.
        // E.g. x from 400 to 250 at -800 px/s: 150 > 100 and 800 > 200, so it turns left.
        if ((e1.getX() - e2.getX() > 100) && Math.abs(velocityX) > 200) { // 左快滑
            this.sendControlPackageWithGestureFling(Consts.PTZ_TURN_LEFT, this.controlPort);
        } else if ((e2.getX() - e1.getX() > 100) && Math.abs(velocityX) > 200) { // 右快滑
            this.sendControlPackageWithGestureFling(Consts.PTZ_TURN_RIGHT, this.controlPort);
        } else if ((e2.getY() - e1.getY() > 100) && Math.abs(velocityY) > 200) { // 下快滑
            this.sendControlPackageWithGestureFling(Consts.PTZ_TURN_DOWN, this.controlPort);
        } else if ((e1.getY() - e2.getY() > 100) && Math.abs(velocityY) > 200) { // 上快滑
            this.sendControlPackageWithGestureFling(Consts.PTZ_TURN_UP, this.controlPort);
        }

        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true keeps the detector tracking the pinch until onScaleEnd.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // A factor above 1 zooms in and one below 1 zooms out; exactly 1 sends nothing. The fling
        // variant keeps the finger lift from sending a stop.
        float factor = detector.getScaleFactor();
        if (1 < factor) {
            this.sendControlPackageWithGestureFling(Consts.PTZ_ZOOM_IN, this.controlPort);
        } else if (1 > factor) {
            this.sendControlPackageWithGestureFling(Consts.PTZ_ZOOM_OUT, this.controlPort);
        }
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    // ----------------------double touch------------------------
    public boolean onDoubleTap(MotionEvent e) {
        // Switches between the two layouts; both helpers only request a new orientation while
        // sensor is false.
        if (!isFullScreen) {
            setFullScreen(sensor);
        } else {
            setUnFullScreen(sensor);
        }

        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    // ------------ImageHander
    public static class ImageHandler extends Handler {

        /**
         * The activity is obtained through a WeakReference and the resolved reference is kept in
         * vp. The handler is built on the UI thread in onCreate, so its messages run on that
         * thread's looper even when worker threads post them.
         */
        WeakReference<VideoPlayer> wr = null;
        VideoPlayer vp = null;

        ImageHandler(VideoPlayer activity) {
            wr = new WeakReference<VideoPlayer>(activity);
            vp = wr.get();
        }

        /**
         * Dispatches on msg.what. Connection failures clear isPlaying and change the pause icon,
         * status codes only set rtspInfoShow, frames update the GL surface and PCM payloads go to
         * the audio sink.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
            /** Connect servers DESCRIBE 成功 */
            case Consts.NOTIFY_VIDEO_RTSP_DESCRIBE_CONNECT_SUCCESS_INFO:

                // Only the status text changes; the play state is untouched on success.
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.NOTIFY_VIDEO_RTSP_DESCRIBE_CONNECT_SUCCESS_INFO));
                break;
            /** Connect servers DESCRIBE 失败 */
            case Consts.NOTIFY_VIDEO_RTSP_DESCRIBE_CONNECT_FAILED_INFO:

                // A preceding MINOVO_ERROR_UNSUPPORTED_STREAM_FROMAT message turns this DESCRIBE
                // failure into the unsupported-format text, and the flag is consumed here.
                if (vp.unsupportStream) {
                    vp.rtspInfoShow
                            .setText(vp.getString(R.string.UNSUPPORTED_STREAM_FORMATE));
                    vp.unsupportStream = false;
                } else {
                    vp.rtspInfoShow
                            .setText(vp.getString(R.string.NOTIFY_VIDEO_RTSP_DESCRIBE_CONNECT_FAILED_INFO));
                }
                vp.isPlaying = false;
                vp.pause.setImageResource(R.drawable.playpause);
                break;
            /** Connect servers SETUP 失败 */
            case Consts.NOTIFY_VIDEO_RTSP_SETUP_CONNECT_FAILED_INFO:
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.NOTIFY_VIDEO_RTSP_SETUP_CONNECT_FAILED_INFO));
                vp.isPlaying = false;
                vp.pause.setImageResource(R.drawable.playpause);
                break;
            /** Connect servers PLAY 成功 */
            case Consts.NOTIFY_VIDEO_RTSP_PLAY_CONNECT_SUCCESS_INFO:
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.NOTIFY_VIDEO_RTSP_PLAY_CONNECT_SUCCESS_INFO));
                break;
            /** Connect servers PLAY 失败 */
            case Consts.NOTIFY_VIDEO_RTSP_PLAY_CONNECT_FAILED_INFO:
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.NOTIFY_VIDEO_RTSP_PLAY_CONNECT_FAILED_INFO));
                vp.isPlaying = false;
                vp.pause.setImageResource(R.drawable.playpause);
                break;
            /** Connect servers TEARDOWN 成功 */
            case Consts.NOTIFY_VIDEO_RTSP_TEARDOWN_CONNECT_SUCCESS_INFO:
                vp.pause.setImageResource(R.drawable.playpause);
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.NOTIFY_VIDEO_RTSP_TEARDOWN_CONNECT_SUCCESS_INFO));
                break;
            /** connect servers TEARDOWN 失败 */
            case Consts.NOTIFY_VIDEO_RTSP_TEARDOWN_CONNECT_FAILED_INFO:
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.NOTIFY_VIDEO_RTSP_TEARDOWN_CONNECT_FAILED_INFO));
                vp.isPlaying = false;
                vp.pause.setImageResource(R.drawable.playpause);
                break;
            /** OTHER **/
            case Consts.MINOVO_ERROR_DESCRIBE_TIMEOUT:
                // Every timeout and response-code error shows its text, sets the pauseplay icon
                // and marks playback as stopped.
                vp.rtspInfoShow.setText(vp.getString(R.string.MINOVO_ERROR_TIMEOUT));
                vp.pause.setImageResource(R.drawable.pauseplay);
                vp.isPlaying = false;
                break;
            case Consts.MINOVO_ERROR_SETUP_TIMEOUT:
                vp.rtspInfoShow.setText(vp.getString(R.string.MINOVO_ERROR_TIMEOUT));
                vp.pause.setImageResource(R.drawable.pauseplay);
                vp.isPlaying = false;
                break;
            case Consts.MINOVO_ERROR_PLAY_TIMEOUT:
                vp.rtspInfoShow.setText(vp.getString(R.string.MINOVO_ERROR_TIMEOUT));
                vp.pause.setImageResource(R.drawable.pauseplay);
                vp.isPlaying = false;
                break;
            case Consts.MINOVO_ERROR_DESCRIBE_RESPONSE_CODE:
                vp.rtspInfoShow.setText(vp.getString(R.string.MINOVO_ERROR_DESCRIBE_RESPONSE_CODE));
                vp.pause.setImageResource(R.drawable.pauseplay);
                vp.isPlaying = false;
                break;
            case Consts.MINOVO_ERROR_SETUP_RESPONSE_CODE:
                vp.rtspInfoShow.setText(vp.getString(R.string.MINOVO_ERROR_DESCRIBE_RESPONSE_CODE));
                vp.pause.setImageResource(R.drawable.pauseplay);
                vp.isPlaying = false;
                break;
            case Consts.MINOVO_ERROR_PLAY_RESPONSE_CODE:
                vp.rtspInfoShow.setText(vp.getString(R.string.MINOVO_ERROR_DESCRIBE_RESPONSE_CODE));
                vp.pause.setImageResource(R.drawable.pauseplay);
                vp.isPlaying = false;
                break;
            case Consts.MINOVO_ERROR_READ_TIMEOUT:
                vp.rtspInfoShow.setText(vp.getString(R.string.MINOVO_ERROR_TIMEOUT));
                vp.pause.setImageResource(R.drawable.pauseplay);
                vp.isPlaying = false;
                break;
            case Consts.MINOVO_ERROR_SETUP_SESSIONID_NULL:
                vp.rtspInfoShow.setText(vp.getString(R.string.MINOVO_ERROR_SETUP_SESSIONID_NULL));
                vp.pause.setImageResource(R.drawable.pauseplay);
                vp.isPlaying = false;
                break;
            case Consts.UPDATE_PLAYICON_TO_PAUSE_STATE:
                vp.pause.setImageResource(R.drawable.pauseplay);
                // Sent at each stream start: the icon changes and the camera name is cleared until
                // packet statistics arrive.
                vp.cameraInfoShow.setText("");
                break;
            case Consts.UPDATE_PLAYICON_TO_PLAY_STATE:
                vp.pause.setImageResource(R.drawable.playpause);
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.PAUSE_SUCCESS_REQUEST_VIDEO_AGAIN));
                break;
            case Consts.MINOVO_RECEIVING_NET_DATA:
                // 接收具体数据
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.MINOVO_RECEIVING_NET_DATA));
                break;

            // A malformed URL from the player and a parse failure in getRTSPParams share one text.
            case Consts.MINOVO_ERROR_RTSP_URL:
            case Consts.RTSPFORMATEERROR:
                // rtsp 描述出错
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.MINOVO_ERROR_RTSP_URL));
                break;
            case Consts.MINOVO_ERROR_RTSP_SOCKET_SETUP:
                vp.rtspInfoShow.setText(vp.getString(R.string.CONNECT_TIMEOUT));
                vp.isPlaying = false;
                vp.pause.setImageResource(R.drawable.playpause);
                break;
            case Consts.IncomingDialogBroadcastMsg:
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.NOTIFY_INCOMING_DIALOG));
                break;
            case Consts.NOT_SUPPORT_ARM_CPU:
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.NOT_SUPPORT_ARM_CPU));
                break;
            /**** 异常信息显示 ****/
            case Consts.MINOVO_ERROR_IOEXCEPTION: {
                // The status line shows the player's I/O error text; the play state is not
                // changed.
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.MINOVO_ERROR_IOEXCEPTION));
                break;
            }
            // In full screen the message is dropped, and its early return also skips
            // super.handleMessage. Otherwise the status line shows the string payload and the
            // camera name is displayed.
            case Consts.LOST_PACKET_AND_CODE_RATING: {
                if (!vp.isFullScreen) {
                    if (vp.videoHasDisplayed == false && vp.isPlaying) {
                        vp.rtspInfoShow
                                .setText(vp.getString(R.string.receivingData));
                    } else {
                        vp.rtspInfoShow.setText(vp.getString(R.string.blank));
                    }
                    vp.rtspInfoShow.setVisibility(View.VISIBLE);
                    vp.rtspInfoShow.setText((String) msg.obj);
                    vp.cameraInfoShow.setText(vp.cameraName);
                } else {
                    return;
                }
                break;
            }
            // Only sets the flag and stop state; the following DESCRIBE failure message shows the
            // text.
            case Consts.MINOVO_ERROR_UNSUPPORTED_STREAM_FROMAT: {
                // 针对不支持的流格式
                vp.unsupportStream = true;
                vp.isPlaying = false;
                vp.pause.setImageResource(R.drawable.playpause);
                break;
            }
            case Consts.STORAGESTATE_SNAP_SUCCESS: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_SNAP_SUCCESS));
                break;
            }
            case Consts.STORAGESTATE_FULL: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_FULL));
                break;
            }
            /**** 本地存储异常 ****/
            case Consts.STORAGESTATE_FILEPATHERROR: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_FILEPATHERROR));
                break;
            }
            case Consts.STORAGESTATE_WRITELOGERROR: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_WRITELOGERROR));
                break;
            }
            case Consts.STORAGESTATE_IOException: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_IOException));
                break;
            }

            // Each storage state code maps to its own status string with no other effect.
            case Consts.STORAGESTATE_MEDIA_MOUNTED: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_MOUNTED));
                break;
            }
            case Consts.STORAGESTATE_MEDIA_MOUNTED_READ_ONLY: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_MOUNTED_READ_ONLY));
                break;
            }
            case Consts.STORAGESTATE_MEDIA_SHARED: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_SHARED));
                break;
            }
            case Consts.STORAGESTATE_MEDIA_BAD_REMOVAL: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_BAD_REMOVAL));
                break;
            }
            case Consts.STORAGESTATE_MEDIA_UNMOUNTABLE: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_UNMOUNTABLE));
                break;
            }
            case Consts.STORAGESTATE_MEDIA_NOFS: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_NOFS));
                break;
            }
            case Consts.STORAGESTATE_MEDIA_CHECKING: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_CHECKING));
                break;
            }
            case Consts.STORAGESTATE_MEDIA_UNMOUNTED: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_UNMOUNTED));
                break;
            }
            case Consts.STORAGESTATE_MEDIA_REMOVED: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.STORAGESTATE_MEDIA_REMOVED));
                break;
            }

            // The first decoded frame enables snapshots and recording, hands the bitmap to the GL
            // surface and hides the loading spinner.
            case Consts.UPDATE_VIDEO_NON_SPSPPS: {
                vp.canSnapPicture = true;
                vp.canRecord = true;
                vp.iBitmap = (Bitmap) msg.obj;
                if (vp.gles20Render != null) {
                    vp.gles20Surface.setBMP(vp.iBitmap);
                }
                vp.videoHasDisplayed = true;
                // 如果视频已显示，则进度条隐藏
                if (vp.videoHasDisplayed) {
                    vp.videoLoadProgress.setVisibility(View.GONE);
                }
            }

                break;

            case Consts.IS_LAST_VIDEO: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.IS_LAST_VIDEO));
                break;
            }
            case Consts.IS_FIRST_VIDEO: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.IS_FIRST_VIDEO));
                break;
            }
            case Consts.CLICK_BUTTON_LATER: {
                vp.rtspInfoShow
                        .setText(vp.getString(R.string.CLICK_BUTTON_LATER));
                break;
            }

            case Consts.MEDIA_PROMPT: {
                vp.rtspInfoShow.setText((String) msg.obj);
                break;
            }
            // ---------------------------audio---------------------------------
            case Consts.UPDATE_AUIDO_PCM: {
                // Audio is written on the UI thread; payloads that arrive before openAudioChannel
                // has set the sink are dropped.
                if (vp.audioPlayer != null) {
                    vp.audioPlayer.write((byte[]) msg.obj);
                }
                break;
            }
            case Consts.RECEIVE_RTP_COST_TIME: {
                vp.rtspInfoShow.setText((String) msg.obj);
                break;
            }
            default:
                break;
            }
            // Reached for every handled code except the full-screen packet-statistics case.
            super.handleMessage(msg);
        }
    }

    // Reacts to any phone-state broadcast by posting a message that shows the incoming-call
    // notice; it does not pause the stream.
    public class IncomingDialogReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                Message msg = new Message();
                msg.what = Consts.IncomingDialogBroadcastMsg;
                imageHandler.sendMessage(msg);

            }
        }
    }

}
