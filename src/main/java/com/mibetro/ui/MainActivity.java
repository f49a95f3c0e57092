/*
 * Hosts four content screens in a ScrollLayout with a tab bar and a sliding indicator, and keeps a
 * web-service session alive while the screens are shown. onCreate reads the server address, user
 * name and session id from the "uiState" preferences and builds a SOAPIO client from them. It also
 * starts a Timer whose HeartBeat task sends the session id every 10 seconds on the timer's thread.
 * Tab clicks ask the ScrollLayout to snap to a screen, and the layout reports screen changes to
 * onChange, which slides the indicator and swaps the tab backgrounds. finish logs out and cancels
 * the timer, and both the back key and the menu's back item go through it.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibetro.R;
import com.mibetro.interfacec.LayoutChangeListener;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.ui.content.CameraContent;
import com.mibetro.ui.content.CurAlarmContent;
import com.mibetro.ui.content.FavoriteContent;
import com.mibetro.ui.content.OfficeContent;
import com.mibetro.ui.layout.ScrollLayout;
import com.mibetro.util.Consts;
import com.mibetro.webservices.SOAPIO;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"ParserError", "ParserError"})
public class MainActivity extends Activity implements LayoutChangeListener, View.OnClickListener,
        WebservicesInvokeListener {

    // Web-service client built in onCreate. It is used from two threads: the timer thread for
    // heartbeats and the calling thread for logout in finish.
    private SOAPIO<Object> soapIO = null;
    // Server address read from preferences (empty string if absent); it builds soapIO and is
    // passed again to logout.
    private String wpuIP = null;
    private String userName = null;
    // Runs HeartBeat. It is cancelled in finish and again in onDestroy; Timer.cancel has no effect
    // after the first call.
    private Timer timer = null;

    protected final int heartbeatPeroid = 10000;// 发送心跳的间隔时间
    // Session id from preferences; it is handed to soapIO and sent again with every heartbeat.
    private String jsessionid = null;

    // Holds the four content views as screens 0 to 3, in the order onCreate adds them.
    protected ScrollLayout layout;
    protected CameraContent cameraContent;
    protected OfficeContent officeContent;
    protected CurAlarmContent curAlarmContent;
    protected FavoriteContent favoriteContent;

    // tab1 to tab4 select screens 0 to 3 in onClick, and onChange repaints them as a left, two
    // middle and a right segment.
    protected LinearLayout tab1;
    protected LinearLayout tab2;
    protected LinearLayout tab3;
    protected LinearLayout tab4;
    // Sliding indicator under the tabs, moved only by TranslateAnimations with fill-after, so its
    // visible place is the end of the last animation.
    protected ImageView imageView;

    // Holds the latest progress dialog; every onCreateDialog case overwrites it.
    private AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置屏幕常亮

        setContentView(R.layout.main);

        SharedPreferences sp = getSharedPreferences("uiState", Context.MODE_PRIVATE);
        // Each key defaults to an empty string when the preference is missing.
        jsessionid = sp.getString("JSESSIONID", "");
        wpuIP = sp.getString("WPUIP", "");
        userName = sp.getString("userName", "");

        // The preferences must be read first, because the client is built from wpuIP and then
        // given the session id.
        soapIO = new SOAPIO<Object>(wpuIP, this);
        soapIO.setJsessionid(jsessionid);
        soapIO.registerListener(this);

        timer = new Timer();
        HeartBeat task = new HeartBeat();
        // Delay 0 sends the first heartbeat at once, so jsessionid must already be set here.
        timer.schedule(task, 0, heartbeatPeroid);

        layout = (ScrollLayout) findViewById(R.id.scrolllayout);
        layout.addChangeListener(this);

        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab3 = (LinearLayout) findViewById(R.id.tab3);
        tab4 = (LinearLayout) findViewById(R.id.tab4);
        // Marks the first tab as pressed to match setToScreen(0) at the end of onCreate.
        tab1.setPressed(true);
        this.imageView = (ImageView) findViewById(R.id.top_bar_select);
        // The indicator is laid out under the second tab, where onChange's offsets start from. Once
        // the tabs are laid out it stands at the first tab's offset, where onChange's moves from 0 start:
        // an animation already over (started at time 0) that keeps its end.
        this.imageView.post(new Runnable() {
            public void run() {
                int first = -((LinearLayout) tab1.getParent()).getWidth();
                TranslateAnimation ta = new TranslateAnimation(first, first, 0, 0);
                ta.setFillAfter(true);
                ta.setStartTime(0);
                imageView.setAnimation(ta);
                imageView.invalidate();
            }
        });

        cameraContent = new CameraContent(this, R.layout.cameracontentlist);
        officeContent = new OfficeContent(this, R.layout.officecontentlist);
        curAlarmContent = new CurAlarmContent(this, R.layout.curalarmcontentlist);
        favoriteContent = new FavoriteContent(this, R.layout.favoritecontentlist);

        View cameraView = cameraContent.getView();
        View officeView = officeContent.getView();
        View curAlarmView = curAlarmContent.getView();
        View favoriteView = favoriteContent.getView();

        // Camera content receives the favorite content's Handler, so favoriteContent must be
        // constructed before this line.
        Handler hanlder = favoriteContent.getHandler();
        cameraContent.setFavoriteHandler(hanlder);

        // The order of addView fixes the screen indices that onClick passes and onChange receives.
        layout.addView(cameraView);
        layout.addView(officeView);
        layout.addView(curAlarmView);
        layout.addView(favoriteView);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);

        layout.setToScreen(0);
    }

    public void enableScroll(boolean flag) {
    }

    @Override
    public void onClick(View v) {
        // Maps each tab to its screen index; a click on any other view is ignored.
        if (v == tab1) {
            layout.snapToScreenFromClick(0, 0);
        } else if (v == tab2) {
            layout.snapToScreenFromClick(1, 0);
        } else if (v == tab3) {
            layout.snapToScreenFromClick(2, 0);
        } else if (v == tab4) {
            layout.snapToScreenFromClick(3, 0);
        }
    }

    @Override
    public void onChange(int oldView, int currentView) {
        // Re-selecting the same screen leaves the indicator and backgrounds unchanged.
        if (oldView == currentView)
            return;
        // Offsets are relative to the indicator's laid-out place under the second tab. Screen 0 is
        // minus tab1's parent width, screen 1 is 0, screen 2 is tab2's parent left, and screen 3
        // is tab3's parent left. For example, with 120-pixel parents side by side from x=0, these
        // are -120, 0, 120 and 240. Each move starts at the old screen's offset and ends at the
        // new one's.
        TranslateAnimation ta = null;
        // Each case handles the other three indices, so ta is set only when both indices are in
        // 0..3 and differ.
        switch (currentView) {
            case 0: {
                if (oldView == 1) {
                    LinearLayout parent = (LinearLayout) tab1.getParent();
                    ta = new TranslateAnimation(0, -parent.getWidth(), 0, 0);
                } else if (oldView == 2) {
                    LinearLayout parent = (LinearLayout) tab2.getParent();
                    ta = new TranslateAnimation(parent.getLeft(), -((LinearLayout) tab1.getParent()).getWidth(), 0, 0);
                } else if (oldView == 3) {
                    LinearLayout parent = (LinearLayout) tab3.getParent();
                    ta = new TranslateAnimation(parent.getLeft(), -((LinearLayout) tab1.getParent()).getWidth(), 0, 0);
                }

                // The pressed drawable marks the new screen's tab; the other tabs get their normal
                // left, middle or right drawable.
                tab1.setBackgroundResource(R.drawable.navigation_left_pressed);
                tab2.setBackgroundResource(R.drawable.navigation_middle_normal);
                tab3.setBackgroundResource(R.drawable.navigation_middle_normal);
                tab4.setBackgroundResource(R.drawable.navigation_right_normal);
            }
            break;
            case 1: {
                if (oldView == 0) {
                    LinearLayout parent = (LinearLayout) tab1.getParent();
                    ta = new TranslateAnimation(-parent.getWidth(), 0, 0, 0);
                } else if (oldView == 2) {
                    LinearLayout parent = (LinearLayout) tab2.getParent();
                    ta = new TranslateAnimation(parent.getLeft(), 0, 0, 0);
                } else if (oldView == 3) {
                    LinearLayout parent = (LinearLayout) tab3.getParent();
                    ta = new TranslateAnimation(parent.getLeft(), 0, 0, 0);
                }

                tab1.setBackgroundResource(R.drawable.navigation_left_normal);
                tab2.setBackgroundResource(R.drawable.navigation_middle_pressed);
                tab3.setBackgroundResource(R.drawable.navigation_middle_normal);
                tab4.setBackgroundResource(R.drawable.navigation_right_normal);
            }
            break;
            case 2: {
                if (oldView == 3) {
                    LinearLayout parent = (LinearLayout) tab3.getParent();
                    ta = new TranslateAnimation(parent.getLeft(), ((LinearLayout) tab2.getParent()).getLeft(), 0, 0);
                } else if (oldView == 1) {
                    LinearLayout parent = (LinearLayout) tab2.getParent();
                    ta = new TranslateAnimation(0, parent.getLeft(), 0, 0);
                } else if (oldView == 0) {
                    LinearLayout parent2 = (LinearLayout) tab2.getParent();
                    ta = new TranslateAnimation(-((LinearLayout) tab1.getParent()).getWidth(), parent2.getLeft(), 0, 0);
                }
                tab1.setBackgroundResource(R.drawable.navigation_left_normal);
                tab2.setBackgroundResource(R.drawable.navigation_middle_normal);
                tab3.setBackgroundResource(R.drawable.navigation_middle_pressed);
                tab4.setBackgroundResource(R.drawable.navigation_right_normal);
            }
            break;
            case 3: {
                if (oldView == 0) {
                    LinearLayout parent = (LinearLayout) tab2.getParent();
                    ta = new TranslateAnimation(-((LinearLayout) tab1.getParent()).getWidth(), ((LinearLayout) tab3.getParent()).getLeft(), 0, 0);
                } else if (oldView == 1) {
                    LinearLayout parent = (LinearLayout) tab1.getParent();
                    ta = new TranslateAnimation(0, ((LinearLayout) tab3.getParent()).getLeft(), 0, 0);
                } else if (oldView == 2) {
                    LinearLayout parent = (LinearLayout) tab2.getParent();
                    ta = new TranslateAnimation(parent.getLeft(), ((LinearLayout) tab3.getParent()).getLeft(), 0, 0);
                }

                tab1.setBackgroundResource(R.drawable.navigation_left_normal);
                tab2.setBackgroundResource(R.drawable.navigation_middle_normal);
                tab3.setBackgroundResource(R.drawable.navigation_middle_normal);
                tab4.setBackgroundResource(R.drawable.navigation_right_pressed);
            }
            break;
        }

        // The move lasts 300 ms, and fill-after keeps the indicator at the new offset, where the
        // next change starts from.
        ta.setDuration(300);
        ta.setFillAfter(true);
        this.imageView.startAnimation(ta);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result code 12 reaches the caller, then finish logs out; the back key is reported as
            // consumed.
            setResult(12);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void finish() {
        // Logout runs on whatever thread calls finish; its return code is only logged.
        int ret = soapIO.logout(userName, wpuIP);
        Log.e("logout", "logout:" + ret);
        // Stopping the timer here ends heartbeats before the activity goes away.
        timer.cancel();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Cancelling again covers destruction that does not pass through finish.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog result;
        switch (id) {
            // Every case builds a ProgressDialog, stores it in the dialog field, shows it at once
            // and returns it. The legacy showDialog API caches the dialog per id, so its message
            // is set only the first time. Unknown ids return null.
            case Consts.CREATE_ADD_FAVORITE_DIALOG:
                dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.AddToFavoriteWating));
                dialog.show();
                result = dialog;
                break;

            case Consts.CREATE_DEL_FAVORITE_DIALOG:
                dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.DelFromFavoriteWating));
                dialog.show();
                result = dialog;
                break;

            case Consts.CREATE_OFFICE_DIALOG:
                dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.IS_LOADING_PLEASE_WAIT));
                dialog.show();
                result = dialog;
                break;

            // Same message as CREATE_OFFICE_DIALOG.
            case Consts.CREATE_ALARM_LINKAGE_RECORD_DIALGO:
                dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.IS_LOADING_PLEASE_WAIT));
                dialog.show();
                result = dialog;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The Activity base version forwards to onCreateDialog(int), so calls that pass a Bundle
        // still reach the switch above.
        return super.onCreateDialog(id, args);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_menu, menu);
        // Installs the inflater factory after the menu resource is inflated.
        setMenuBackground();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_imageManage:
                // Starts the image and recorder screens by intent action string, without naming a
                // class.
                Intent intent_image = new Intent("com.mibetro.ui.ImageManage");
                startActivity(intent_image);
                break;

            case R.id.menu_recorderManage:
                Intent intent_recorder = new Intent("com.mibetro.ui.RecorderManage");
                startActivity(intent_recorder);
                break;

            case R.id.menu_back:
                // Goes through the overridden finish, so logout and the timer cancel happen here
                // too.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setMenuBackground() {
        // The factory intercepts only the platform's icon menu item view. It creates that view by
        // its full class name with a null prefix. For any other name, or if creation throws, it
        // returns null and the inflater builds the view itself.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        final LayoutInflater f = getLayoutInflater();
                        final View view = f.createView(name, null, attrs);

                        // The posted Runnable's body is empty, so the view is returned exactly as
                        // createView made it.
                        new Handler().post(new Runnable() {
                            public void run() {
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }
                return null;
            }
        });
    }

    public class IncomingDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the phone-state action is matched, and the branch takes no action.
            if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {

            }
        }
    }

    private class HeartBeat extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread every heartbeatPeroid milliseconds, sending
            // the session id read in onCreate.
            soapIO.sendHeartbeat(jsessionid);
        }
    }

    @Override
    public void onInvokeStarted(String actionName) {

    }

    @Override
    public void onInvokeFinished(String actionName, int errorcode, int[] param, List<Object>... resultBeans) {

    }

    @Override
    public void onInvokeFailed(String actionName, int errorcode) {

    }
}
