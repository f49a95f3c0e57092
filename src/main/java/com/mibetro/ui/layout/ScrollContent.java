/*
 * Base for screen modules that inflates one layout against a host activity and gives subclasses
 * helpers for showing request state and passing results through a Handler. The constructor keeps
 * the root view, resources and a CodeParser; listWidget, the reload and loading widgets and
 * handler start null and must be assigned by a subclass before the notify or send helpers that use
 * them. Start calls hide the reload and loading views, failure calls show the reload layout and
 * button and toast the message, and the list variants switch the pull-to-refresh spinner and tip
 * text inside listWidget. Workers post through sendInvokeList, sendInvokeFailedMsg or sendMsg, and
 * the receiving side unpacks msg.obj with getInvokeList or getInvokeFailedMsg.
 */
package com.mibetro.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.ui.PullToRefreshListView;
import com.mibetro.util.codeParser.CodeParser;

import java.util.List;

/**
 * 所有业务UI的父类。提供一系列工具方法，以及成员变量。
 */
public abstract class ScrollContent
{
	/**
	 * Built in the constructor from the host activity; sendInvokeFailedMsg uses it to turn an
	 * integer error code into the text that is posted to handler.
	 */
	protected CodeParser codeParser = null;

	//---------------------------------- 包含列表的Layout -----------------------------------//

	/**
	 * 列表控件
	 */
	protected PullToRefreshListView listWidget = null;

	//---------------------------------- 主UI界面上的控件 Begin -----------------------------------//

	/**
	 * 主UI界面上的重新加载布局.
	 */
	protected LinearLayout deviceReloadLayout = null;

	/**
	 * 主UI界面上的重新加载布局中的重新加载按钮.
	 */
	protected Button deviceReloadBtn = null;

	/**
	 * 主UI界面上的代表加载进度的进度条.
	 */
	protected ProgressBar deviceLoadingProgress = null;

	/**
	 * 主UI界面上的代表加载进度的文本框.
	 */
	protected TextView deviceLoadingProgressTip = null;

	//---------------------------------- 主UI界面上的控件 End -----------------------------------//

	/**
	 * 系统提供的一个消息处理器.
	 */
	protected Handler handler = null;

	/**
	 * 这里的activity是一个界面切换的宿主.
	 */
	protected Activity activity;

	protected Context context;

	protected int resourceID;

	protected LayoutInflater inflater;

	/**
	 * Root of the layout inflated in the constructor; findViewById searches only beneath it, so a
	 * view swapped in through setView changes what later lookups find.
	 */
	protected View view;

	protected Resources mRes;

	public ScrollContent(Activity activity, int resource)
	{
		this.activity = activity;
		this.context = activity;
		this.resourceID = resource;
		this.inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's layout params from the XML are not applied here;
		// the container that later adds getView() supplies them.
		this.view = inflater.inflate(resource, null);

		this.mRes = context.getResources();
		this.codeParser = new CodeParser(activity);
	}

	/**
	 * 根据ID获取View.
	 * @param id
	 * @return
	 */
	protected View findViewById(int id)
	{
		return view.findViewById(id);
	}

	/**
	 * 获取视图.
	 * @return
	 */
	public View getView()
	{
		return view;
	}

	/**
	 * 设置视图.
	 * @param view
	 */
	public void setView(View view)
	{
		this.view = view;
	}

	/**
	 * 调用宿主的一个切换动画.
	 * @param enterAnim
	 * @param exitAnim
	 */
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		// The platform applies this to the next activity change, so it takes effect when called
		// right after startActivity or a finish on the host.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 启动UI.
	 * <br><b>注:</b><i>什么时候用startActivity()、什么时候用startActivityForResult()?</i>
	 * <p>我先说说如何用startActivityForResult(): 
	 * 如果你在startActivity(intent)之后不需要对Activity的关闭事件进行监听，
	 * 也就是说在activity被关闭之后你不需要做出什么动作的话，用startActivity()。 
	 * 如果你需要在activity被关闭之后做一些动作，用startActivityForResult()。</p>
	 * @param intent
	 */
	public void startActivity(Intent intent)
	{
		activity.startActivity(intent);
	}

	/**
	 * 启动UI.
	 * <br><b>注:</b><i>什么时候用startActivity()、什么时候用startActivityForResult()?</i>
	 * <p>我先说说如何用startActivityForResult(): 
	 * 如果你在startActivity(intent)之后不需要对Activity的关闭事件进行监听，
	 * 也就是说在activity被关闭之后你不需要做出什么动作的话，用startActivity()。 
	 * 如果你需要在activity被关闭之后做一些动作，用startActivityForResult()。</p>
	 * @param intent
	 * @param requestCode
	 */
	public void startActivityForResult(Intent intent, int requestCode)
	{
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 下拉刷新相关控件初始化.
	 * @param lastUpdated 最后刷新时间
	 */
	protected void onListViewDataLoadCompleted(CharSequence lastUpdated)
	{
		// Assumes listWidget has been assigned by the subclass and holds views with both ids; the
		// footer is shown again here after notifyMainUIInvokeStart hid it.
		listWidget.setFooterVisible();
		TextView refresh_updated_tip = (TextView) listWidget.findViewById(R.id.refresh_updated_tip);
		refresh_updated_tip.setText(lastUpdated);
		//隐藏控件的显示   
		ProgressBar pull_to_refresh_progress = (ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress);
		pull_to_refresh_progress.setVisibility(View.GONE);
	}

	/**
	 * 下拉刷新相关控件初始化.
	 */
	protected void onListViewDataLoading()
	{
		//显示控件的显示   
		ProgressBar pull_to_refresh_progress = (ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress);
		pull_to_refresh_progress.setVisibility(View.VISIBLE);
	}

	/**
	 * 下拉刷新相关控件初始化.
	 * @param lastUpdated 错误消息
	 */
	protected void onListViewDataLoadError(CharSequence lastUpdated)
	{
		// Unlike the completed case, the footer is left as it is; only the tip text and the
		// spinner change.
		TextView refresh_updated_tip = (TextView) listWidget.findViewById(R.id.refresh_updated_tip);
		refresh_updated_tip.setText(lastUpdated);
		//隐藏控件的显示   
		ProgressBar pull_to_refresh_progress = (ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress);
		pull_to_refresh_progress.setVisibility(View.GONE);
	}

	/**
	 * 通知父容器，子模块开始访问接口数据。并更新UI.<br>
	 * <br>该方法主要是针对除在Widget中实现类分组列表的子模块.<br>
	 * 
	 */
	protected void notifyMainUIInvokeStart()
	{
		// Every widget the start overloads touch is hidden, including the list footer; the loading
		// progress views are hidden as well, not shown.
		deviceReloadLayout.setVisibility(View.GONE);
		deviceReloadBtn.setVisibility(View.GONE);

		deviceLoadingProgress.setVisibility(View.GONE);
		deviceLoadingProgressTip.setVisibility(View.GONE);
		listWidget.setFooterGone();
	}

	/**
	 * 通知父容器，子模块开始访问接口数据。并更新UI.<br>
	 * <br>该方法主要是针对除在Widget中实现类分组列表的子模块.<br>
	 * 
	 * @param loadingID
	 *            loading
	 */
	protected void notifyMainUIInvokeStart(int loadingID)
	{
		deviceReloadLayout.setVisibility(View.GONE);
		deviceReloadBtn.setVisibility(View.GONE);

		// The activity builds this dialog in its own dialog callback; the failed overload that
		// takes the same id removes it.
		activity.showDialog(loadingID);

		deviceLoadingProgress.setVisibility(View.GONE);
		deviceLoadingProgressTip.setVisibility(View.GONE);
		listWidget.setFooterGone();
	}

	/**
	 * 通知父容器，子模块处理结束。<br>
	 * <br>该方法主要是针对不能在Widget中实现类分组列表的子模块.<br>
	 * 
	 */
	protected void notifyMainUIInvokeFinished()
	{
		// Hides the four main widgets but leaves the list footer as the start call left it.
		deviceLoadingProgress.setVisibility(View.GONE);
		deviceLoadingProgressTip.setVisibility(View.GONE);
		deviceReloadBtn.setVisibility(View.GONE);
		deviceReloadLayout.setVisibility(View.GONE);
	}

	/**
	 * 通知父容器，子模块处理失败。<br>
	 * <br>该方法主要是针对不能在Widget中实现类分组列表的子模块.<br>
	 * 
	 * @param code
	 *            提示消息
	 * @param loadingID
	 *            loading
	 */
	protected void notifyMainUIInvokeFailed(String code, int loadingID)
	{
		deviceLoadingProgress.setVisibility(View.GONE);
		deviceLoadingProgressTip.setVisibility(View.GONE);
		// The reload layout and its button are the only views made visible, so the user has a way
		// to retry after the toast.
		deviceReloadLayout.setVisibility(View.VISIBLE);
		deviceReloadBtn.setVisibility(View.VISIBLE);

		// removeDialog both dismisses and discards the dialog with this id, so a later showDialog
		// builds it anew.
		activity.removeDialog(loadingID);
		Toast.makeText(activity, code, Toast.LENGTH_LONG).show();
	}

	/**
	 * 提示加载失败 有提示框
	 * 
	 * @param code
	 *            提示消息
	 */
	protected void notifyMainUIInvokeFailed(String code)
	{
		deviceLoadingProgress.setVisibility(View.GONE);
		deviceLoadingProgressTip.setVisibility(View.GONE);
		deviceReloadLayout.setVisibility(View.VISIBLE);
		deviceReloadBtn.setVisibility(View.VISIBLE);
		// 关闭默认的等待对话框
		activity.removeDialog(2048);
		Toast.makeText(activity, code, Toast.LENGTH_LONG).show();
	}

	/**
	 * 通知Widget，子模块开始访问接口数据。并更新UI.<br>
	 * <br>该方法主要是针对列表类模块，Widget中实现了Paging的支持.<br>
	 * 
	 */
	protected void notifyWidgetInvokeStart()
	{
		//显示控件的显示   
		ProgressBar pull_to_refresh_progress = (ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress);
		pull_to_refresh_progress.setVisibility(View.VISIBLE);
	}

	/**
	 * 通知Widget，子模块处理结束。<br>
	 * <br>该方法主要是针对列表类模块，Widget中实现了Paging的支持.<br>
	 * 
	 */
	protected void notifyWidgetInvokeFinished()
	{
		//隐藏控件的显示   
		ProgressBar pull_to_refresh_progress = (ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress);
		pull_to_refresh_progress.setVisibility(View.GONE);
	}

	/**
	 * 通知Widget，子模块处理失败。<br>
	 * <br>该方法主要是针对列表类模块，Widget中实现了Paging的支持.<br>
	 * 
	 * @param code
	 *            代码
	 */
	protected void notifyWidgetInvokeFailed(String code)
	{
		//隐藏控件的显示   
		ProgressBar pull_to_refresh_progress = (ProgressBar) listWidget.findViewById(R.id.pull_to_refresh_progress);
		pull_to_refresh_progress.setVisibility(View.GONE);
		// The failure text ends up in the refresh tip and the footer is shown through
		// onListViewDataLoadCompleted, which hides the spinner a second time.
		onListViewDataLoadCompleted(code);
	}

	/**
	 * 向父容器、Widget发送消息：成功.<br>
	 * 此处使用List作为参数.
	 * 
	 * @param what
	 *            消息码.
	 * @param list
	 *            返回结果.
	 */
	protected void sendInvokeList(int what, List<Object> list)
	{
		// The list rides in msg.obj and is read back with getInvokeList; handler starts null and
		// must be set by the subclass before any send method.
		handler.sendMessage(handler.obtainMessage(what, list));
	}

	/**
	 * 向父容器、Widget发送消息：失败.<br>
	 * 此处使用String（错误提示）作为参数.
	 * 
	 * @param what
	 *            消息码.
	 * @param errorCode
	 *            错误码.
	 */
	protected void sendInvokeFailedMsg(int what, int errorCode)
	{
		// The code becomes text before posting, so the receiver gets a String in msg.obj that
		// getInvokeFailedMsg returns.
		String errorMessage = codeParser.parseIntToString(errorCode);
		handler.sendMessage(handler.obtainMessage(what, errorMessage));
	}

	/**
	 * 解析消息中的成功信息.<br>
	 * 在父容器、Widget中使用，用来从消息中取得列表数据.
	 * 
	 * @param msg
	 *            消息
	 * @return List<Object>
	 */
	protected List<Object> getInvokeList(Message msg)
	{
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) (List<?>) msg.obj;
		return list;
	}

	/**
	 * 解析消息中的错误信息.<br>
	 * 在父容器、Widget中使用，用来从消息中取得错误信息.
	 * 
	 * @return String
	 */
	protected String getInvokeFailedMsg(Message msg)
	{
		// A message sent by sendMsg has no obj, so this returns null for it; an obj of another
		// type throws ClassCastException.
		return (String) msg.obj;
	}

	/**
	 * 发送消息.
	 * 
	 * @param code
	 *            错误码.
	 */
	protected void sendMsg(int what, int code)
	{
		// The code travels in msg.arg1 with arg2 set to 0 and no obj, so receivers read arg1
		// instead of calling getInvokeFailedMsg.
		handler.sendMessage(handler.obtainMessage(what, code, 0));
	}

	/**
	 * 判断个字符串是否为空.如果不为空，则再前面加上&
	 * @param str
	 * @return
	 */
	protected String pad(String str)
	{
		// pad("a=1") gives "&a=1", while null and "" both give "", so an absent value adds nothing
		// when results are concatenated.
		if (str == null || "".equals(str))
			return "";
		else
			return new StringBuffer("&").append(str).toString();

	}
}
