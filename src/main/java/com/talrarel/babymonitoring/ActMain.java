/*
 * Shows a live camera stream and manages its session. onCreate reads the device record and binds
 * the views, then calls initAndStart. For an HTTP stream, initAndStart starts a local server and
 * an FLV splitter; otherwise it initialises Speex. In both cases it then sets up the H.264 decoder
 * and audio track and starts the decode threads. stopAV takes these down again and clears decoder,
 * and the state fields go back to -1 so the next start sets everything up afresh. A timer on
 * handler counts ticks: after enough ticks it opens the timeout dialog, and after repeated idle
 * ticks it stops playback. Dialog results come back through onActivityResult, keyed by request
 * code.
 */
package com.talrarel.babymonitoring;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvanex.core.api.Logger;
import com.alvanex.core.api.LoggerFactory;
import com.common.util.DecodeAV;
import com.common.util.ToastUtil;

import java.io.File;
import java.util.Calendar;

/**
 * 主界面活动类
 */
public class ActMain extends Activity
	implements Runnable
{
	//--- instance references ---
	public static ActMain instance = null;	//活动实例

	//--- external references ---
	public static final Logger logger = LoggerFactory.getLogger();
	/**
	 * Static, so it is shared by every instance; shutdown requests stream 0 and deinitialises it,
	 * and the peer-to-peer reconnect path clears its devices and refreshes discovery.
	 */
	public static UdpP2PManager avControl = new UdpP2PManager();
	public static long lastTick = 0;

	//--- UI widgets ---
	protected TextView mainText;			//面板文本区
	protected TextView bandText;			//面板条幅区
	protected RelativeLayout controlLayout;	//主布局
	protected LinearLayout frameLayout;		//主视频布局
	protected Button snapButton;			//截图按钮
	protected Button logoutButton;			//登出按钮

	// HTTP 请求行
	protected StringBuffer requestLine = new StringBuffer("GET ");
	/**
	 * stopAV sets this field to null, so the reconnect path (request code 4) assigns a new
	 * DecodeAV before starting again.
	 */
	DecodeAV decoder = new DecodeAV();	//JNI接口宿主类
	/**
	 * initAndStart sets this false and stopAV sets it true before the decode threads are stopped.
	 */
	boolean stopping = false;
	int frameInfo[] = new int[4];
	/**
	 * 640*480*2 = 614400 bytes, room for one 640x480 frame at two bytes per pixel; frameBufferSize
	 * holds the same count.
	 */
	byte[] frameBuffer = new byte[640*480*2];
	int frameBufferSize = 640*480*2;

	VideoView videoView = null;
	int frameWidth = 0, frameHeight = 0;

	/**
	 * -1 means not initialised. initAndStart sets these up only when they are negative, and
	 * stopAV resets them to -1 after release, so each one is set up once per start/stop cycle.
	 */
	int videoDecoderState = -1, speexState = -1; 
	int splitterState = -1; // 解包器(demuxer)的执行状态

	AudioTrack audioTrack = null;
	private int minBufSize = 0;

	/**
	 * Runs this activity's run method as the session timer; startTask posts it and cancelTimer
	 * removes it.
	 */
	MainHandler handler = new MainHandler(this);

	//--- task timer ---
	boolean running = true;
	/**
	 * -1 means no timer is pending; startTask stores the delay that run uses to repost itself.
	 */
	protected int taskDelay = -1;
	/**
	 * Counts timer ticks up to 59 and resets to 0 when the timeout dialog opens or initAndStart
	 * runs.
	 */
	protected long elapsedTicks = 0;
	/**
	 * Counts consecutive ticks without interaction; any tick with userInteracted set resets it.
	 */
	protected int idleTicks = 0;	//闲置计数
	/**
	 * Written through setInteracted under the instance lock; run clears it at the end of each
	 * tick, so each tick needs fresh interaction.
	 */
	private boolean userInteracted = false;	//当前用户的交互标志

	//--- new members ---
	DeviceInfo devItem = null;	//所操作的设备信息指针
	/**
	 * Both threads are created in each initAndStart, then stopped and set to null in stopAV.
	 */
	H264DecodeThread videoThread = null;
	SpeexDecodeThread audioThread = null;

	/** 界面消息处理 */
	MainUiHandler msgHandler = new MainUiHandler(this);
	/** SD-Path */
	protected String sdPath = null;

	public static void log(String msg) {
	}

	/**
	 * 创建截屏文件的文件名
	 */
	public static String buildSnapFileName(){
		// Builds yyyyMMdd_HH.mm.ss.png from local time, padding single digits with a leading zero,
		// so month 3 becomes "03" and minute 7 becomes "07".
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1; // 0~11 to 1~12
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);

		StringBuffer fileName = new StringBuffer();
		fileName.append(year);
		if (month < 10) fileName.append('0');
		fileName.append(month);
		if (day < 10) fileName.append('0');
		fileName.append(day);
		fileName.append('_');
		if (hour < 10) fileName.append('0');
		fileName.append(hour);
		fileName.append('.');
		if (min < 10) fileName.append('0');
		fileName.append(min);
		fileName.append('.');
		if (sec < 10) fileName.append('0');
		fileName.append(sec);

		fileName.append(".png");
		return fileName.toString();
	}

	/**
	 * 取消计时任务
	 */
	private void cancelTimer(){
		// Only removes the pending run when a delay was set, then marks the timer idle so a
		// repeated call does nothing.
		if(this.taskDelay >= 0){
			this.handler.removeCallbacks(this);
			this.taskDelay = -1;
		}
	}

	/**
	 * 初始化音频播放器
	 */
	protected int initAudioTrack() {
		// The player is fixed at 16000 Hz, mono, 16-bit PCM. The method returns -1 when the size
		// query reports an error, -2 when the constructor rejects its arguments, and 1 on success.
		minBufSize = AudioTrack.getMinBufferSize(16000,	//采样率
				AudioFormat.CHANNEL_CONFIGURATION_MONO, //单声道
				AudioFormat.ENCODING_PCM_16BIT);
		if (minBufSize==AudioTrack.ERROR_BAD_VALUE||
				(minBufSize==AudioTrack.ERROR)
				) {
			return -1;
		}
		try{
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,    //音频流类型
					16000,                                            //采样率
					AudioFormat.CHANNEL_CONFIGURATION_MONO,            //通道
					AudioFormat.ENCODING_PCM_16BIT,                    //音频数据位宽
					minBufSize,                                        //音频缓冲区
					AudioTrack.MODE_STREAM);                        //播放模式，流
		}catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return -2;
		}
		System.out.println("m_iMinBufSize="+minBufSize);

		return 1;
	}

	/**
	 * 初始化解码器并启动音视频线程
	 */
	protected int initAndStart(boolean connect){
		// Returns 0 on success, -2 if the local server fails and -3 if the splitter fails. Callers
		// post UPDATE_FAIL_STARTAV after 50 ms when the result is negative.
		this.elapsedTicks = 0;
		this.idleTicks	= 0;

		this.running	= true;
		this.stopping = false;

		// The static queues are emptied so packets left from an earlier session are not decoded.
		DecodeAV.audioQueue.clear();
		DecodeAV.videoQueue.clear();
		int spxRet = -1, rs=0;

		// An HTTP stream needs the local server and FLV splitter, which decodes audio at 8000 Hz;
		// otherwise only the Speex decoder is set up, also with 8000 and 1.
		if (this.devItem.isHttpStream){
			log("8161 initAndStart(.), 1");
			this.decoder.resume();
			if(this.splitterState < 0){
				this.splitterState = this.decoder.flv_InitSplitter();
			}
			System.out.println("flv_InitSplitter="+this.splitterState);
			// 网络端口号，随机生成，范围：51000～51999
			int localPort = (int)(51000+System.currentTimeMillis()%1000);
			rs = this.decoder.startServer(localPort);
			if(rs<0){
				return -2;
			}
			// 等待40毫秒
			try {
				// Pauses for 40 ms after startServer and before the splitter is started on the
				// same local port.
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int port = 80; // default HTTP port
			try {
				// A missing or non-numeric port makes parseInt throw NumberFormatException, so
				// port stays 80.
				port = Integer.parseInt(this.devItem.serverPort);
			} catch (NumberFormatException e) {}
			// 启动解包器
			rs = this.decoder.flv_StartSplitterWithAudioDec(localPort, this.devItem.serverHost, port, this.requestLine.toString(), 1, 8000);
			// The splitter is given localPort, the device host and port, and the request line,
			// which reads "GET " followed by streamPath.
			System.out.println("CommHttp, flv_StartSplitter(.)="+rs);
			if(rs<0){
				// Closes the server opened above before returning -3; splitterState keeps its
				// value, so the next attempt does not set up the splitter again.
				this.decoder.closeServer();
				log("8161 initAndStart(.), 2, failed to flv_StartSplitterWithAudioDec");
				return -3;
			}
		}
		else {
			if (this.speexState < 0) {
				this.speexState = this.decoder.my_speex_init(1, 8000);
			}
		}

		// Runs only when no decoder is set up, so a repeated start without stopAV reuses the
		// existing one.
		if(this.videoDecoderState<0){
			this.videoDecoderState = this.decoder.IniH264Dec();
		}
		log("comm initAndStart(.), 3, m_retInitVDecoder="+this.videoDecoderState);

		this.audioThread = new SpeexDecodeThread(this);
		if(this.audioThread!=null){
			// The audio thread only starts when the audio track was created; on -1 or -2 the track
			// is released and video still starts.
			spxRet = this.initAudioTrack(); // 1, -1, -2
			if(spxRet>0){
				//启动音频播放线程
				this.audioThread.start();
				log("comm initAndStart(.), 4, Spx Thread start");
			}
			else {
				this.releaseAudioTrack();
			}
		}
		// 等待4毫秒
		try {
			Thread.sleep(4);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.videoThread = new H264DecodeThread(this);

		if(this.videoThread!=null){
			//启动视频解码线程
			this.videoThread.setPriority(Thread.MAX_PRIORITY);
			this.videoThread.start();
			log("comm initAndStart(.), 5, H264Dec Thread start");
		}
		System.out.println("--initAndStart(.) is OK");
		// Returns 0 even when audio could not start or IniH264Dec returned a negative state.
		return 0;
	}

	/**
	 * 启动后台任务
	 * @see ActMain#stopTask()
	 * @see DlgSessTimeout
	 */
	protected void startTask(int delay){
		// A negative delay is ignored and no timer is posted.
		if(delay >= 0){
			this.taskDelay = delay;
			this.handler.postDelayed(this, this.taskDelay);
			System.out.println(formatLog("ActMain: startTask()"));
		}
	}
	/**
	 * 释放音频播放器
	 */
	protected void releaseAudioTrack() {
		if(this.audioTrack!=null){
			// Stops, then releases, and sets the field to null so a second call does nothing.
			this.audioTrack.stop();
			this.audioTrack.release();
			this.audioTrack = null;
		}
	}
	/**
	 * 设置全屏模式显示
	 */
	public void setFullScreenMode(boolean fullScrn){
		// Landscape hides the text, layouts and buttons and sets FLAG_FULLSCREEN; portrait shows
		// them again. Each branch adds one flag and clears the other, so only one of the two is
		// set.
		if(fullScrn){
			this.mainText.setVisibility(View.GONE);
			this.bandText.setVisibility(View.GONE);
			this.controlLayout.setVisibility(View.GONE);
			this.snapButton.setVisibility(View.GONE);
			this.logoutButton.setVisibility(View.GONE);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		else {
			this.mainText.setVisibility(View.VISIBLE);
			this.bandText.setVisibility(View.VISIBLE);
			this.controlLayout.setVisibility(View.VISIBLE);
			this.snapButton.setVisibility(View.VISIBLE);
			this.logoutButton.setVisibility(View.VISIBLE);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	/**
	 * 确认指定目录存在,不存在则进行创建
	 */
	protected boolean ensureDirectory(String path){
		boolean value = true;
		// Returns false only when mkdir throws SecurityException; mkdir creates just the last
		// element, so parent folders must already exist.
		File dir = new File(path);
		if (!dir.exists()) {
			try {
				dir.mkdir();
			}
			catch(SecurityException se) {
				System.out.println(se.getMessage());
				value = false;
			}
		}
		return value;
	}
	/**
	 * 格式化调试信息,加上当前时间
	 */
	public String formatLog(String s){
		// No zero padding is applied: hour 9, minute 5, second 3 and millisecond 7 give "9:5:3.7 "
		// followed by the message.
		Calendar retime = Calendar.getInstance();
		int hour = retime.get(Calendar.HOUR_OF_DAY);
		int min = retime.get(Calendar.MINUTE);
		int sec = retime.get(Calendar.SECOND);
		int mil = retime.get(Calendar.MILLISECOND);
		StringBuffer buffer = new StringBuffer();
		buffer.append(hour);
		buffer.append(':');
		buffer.append(min);
		buffer.append(':');
		buffer.append(sec);
		buffer.append('.');
		buffer.append(mil);
		buffer.append(' ');
		buffer.append(s);
		return buffer.toString();
	}
	/** 设置控制界面的交互标志
	 * @param flag
	 */
	void setInteracted(boolean flag){
		synchronized(this){
			this.userInteracted = flag;
		}
	}
	/**
	 * 查验SD卡是否加载好
	 */
	public boolean isSdCardMounted(){
		return android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
	}
	/**
	 * 界面元素绑定
	 */
	protected void bindViews(){
		this.mainText = (TextView)findViewById(R.id.ui_main1);
		this.bandText = (TextView)findViewById(R.id.ui_color_band);
		this.controlLayout = (RelativeLayout)findViewById(R.id.ui_relat_layout);
		this.frameLayout = (LinearLayout)findViewById(R.id.ui_linearlayout_inframe);

		this.videoView = (VideoView)findViewById(android.R.attr.theme);
		this.snapButton = (Button)findViewById(R.id.btnSnap);
		this.snapButton.setOnClickListener(new SnapClickListener(this));
		this.logoutButton = (Button)findViewById(R.id.btnLogout);
		this.logoutButton.setOnClickListener(new LogoutClickListener(this));

		// The snap button starts disabled here.
		this.snapButton.setEnabled(false);
	}
	/**
	 * 停止音视频
	 * @see ActMain#shutdown()
	 */
	protected void stopAV(){
		System.out.println("---will stopAV(),decodeH264="+this.decoder);
		// decoder is set to null at the end, so a later call skips everything and only prints.
		if(this.decoder!=null){
			try {
				// The timer is cancelled first so run cannot tick during teardown.
				this.stopTask();
				this.stopping = true;
				// For HTTP streams the decoder, local server and splitter are stopped before the
				// threads; splitterState goes back to -1.
				if (this.devItem.isHttpStream && this.decoder!=null) {
					this.decoder.stop();
					this.decoder.closeServer();
					this.decoder.flv_StopSplitter();
					this.decoder.flv_DeInitSplitter();
					// -1 lets the next initAndStart set the splitter up again.
					this.splitterState = -1;
				}

				System.out.println("---stopAV(),VA doing...");
				// The threads are stopped and dropped before the queues are cleared and the
				// decoders released.
				if(this.videoThread!=null){
					this.videoThread.stopThread();
					this.videoThread = null;
				}
				if(this.audioThread!=null){
					this.audioThread.stopThread();
					this.audioThread = null;
				}
				System.out.println("---stopAV(),VA done");
				// 清空音视频队列
				if(this.decoder != null){
					DecodeAV.videoQueue.clear();
					DecodeAV.audioQueue.clear();
				}
				if(this.videoDecoderState>=0){
					this.decoder.UniniH264Dec();
					this.videoDecoderState = -1;
				}
				// The Speex decoder is only released for non-HTTP streams, which matches where
				// initAndStart creates it.
				if (!devItem.isHttpStream) {
					if(this.speexState>=0){
						this.decoder.my_speex_destroy();
						this.speexState = -1;
					}
				}
				this.releaseAudioTrack();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if(this.decoder!=null){
				this.decoder = null;
			}
			System.out.println("---stopAV()");
		}
	}
	/**
	 * 关闭所有除UI外的资源
	 * @see ActMain#onStop()
	 * @see ActMain#onDestroy()
	 */
	protected void shutdown(){
		// Asks for stream 0 before stopAV and deinitialises avControl afterwards.
		avControl.requestStream(0);
		this.stopAV();
		avControl.deinitialize();
	}
	/**
	 * @see ActMain#startTask(int)
	 * @see DlgSessTimeout
	 */
	protected void stopTask(){
		cancelTimer();
		System.out.println("ActMain: stopTask()");
	}
	//======活动管理=====
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// With RESULT_OK, code 0 goes back to login, 1 saves a snapshot, 2 starts playback, 3
		// stops and returns to login, and 4 reconnects. With RESULT_CANCELED, only code 3 is
		// handled; other results are ignored.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 0){
				// 登出,返回登录界面
				Intent intent=new Intent();
				// CLEAR_TOP together with finish returns to the login screen and closes this
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ActMain.this,ActLogin.class);
				startActivity(intent);
				this.finish();
			}
			else if(requestCode == 1){
				// 截屏
				if(!this.isSdCardMounted()){
					ToastUtil.showToast(ActMain.this, this.getText(R.string.toast_noSDCard).toString());
				}
				else {
					// The folders sdPath/DCIM and then sdPath/DCIM/Snapshots are created one level
					// at a time, because ensureDirectory creates only the last element.
					String path = this.sdPath + "/DCIM";
					if(ActMain.this.ensureDirectory(path)){
						path += "/Snapshots";
						if(!ActMain.this.ensureDirectory(path)){
							ToastUtil.showToast(ActMain.this, ActMain.this.getText(R.string.toast_snap_createdir).toString());
						}
						else {
							String fileName = buildSnapFileName();
							// saveSnapshot only writes a bitmap that was captured earlier with
							// getDataForSnapShot; otherwise it returns false and the failure toast
							// is shown.
							boolean saved = this.videoView.saveSnapshot(path, fileName);
							if(saved){
								// 执行系统媒体刷新，用于让媒体库即刻更新
								Uri imgUri = Uri.parse("file://"+path+"/"+fileName);
								// The media scanner broadcast makes the new PNG appear in the
								// media library at once.
								ActMain.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));
								StringBuffer buffer = new StringBuffer(ActMain.this.getText(R.string.toast_snap1));
								ToastUtil.showToast(ActMain.this, buffer.toString());
							}
							else{
								String str = getText(R.string.toast_snap2).toString();
								ToastUtil.showToast(ActMain.this, str);
							}
						}
					}// END(DCIM)
					else {
						ToastUtil.showToast(this, this.getText(R.string.toast_snap_createdir).toString());
					}
				}// 截屏
			}
			else if(requestCode == 2){
				System.out.println("==initAndStart0");
				int result = this.initAndStart(false);
				// The frame is shown even when the start failed, and the retry message is then
				// posted.
				this.frameLayout.setVisibility(View.VISIBLE);
				if(result < 0){
					this.msgHandler.sendEmptyMessageDelayed(MainUiHandler.UPDATE_FAIL_STARTAV, 50);
					return;
				}
			} // decode
			else if(requestCode == 3){
				System.out.println("ActMain: will stop video and audio");
				// DlgSessTimeout returns RESULT_OK when its 30 s timer runs out, so an unanswered
				// timeout dialog ends the session here.
				this.stopAV();
				this.msgHandler.sendEmptyMessageDelayed(MainUiHandler.RETURN_ACT_LOGIN, 0);
			}
			else if(requestCode == 4){
				// 会话断开后重新连接
				System.out.println("ACT_REQCODE_SessDisconn, Activity.RESULT_OK");
				// The UI update is queued before stopAV and runs after this method returns.
				this.msgHandler.sendEmptyMessageDelayed(MainUiHandler.MSG_UPDATE_UI_INTIME, 0);
				this.stopAV();
				// stopAV leaves decoder null, and initAndStart needs an instance.
				decoder = new DecodeAV();

				// For peer-to-peer devices, the queues are emptied, the stream is set to 0 and
				// discovery is rebuilt before starting again.
				if (!devItem.isHttpStream) {
					// p2p
					DecodeAV.audioQueue.clear();
					DecodeAV.videoQueue.clear();
					ActMain.avControl.requestStream(0);
					ActMain.avControl.clearDevices();
					ActMain.avControl.refreshDiscovery();
				}

				int ret = this.initAndStart(true);
				if(ret < 0){
					this.msgHandler.sendEmptyMessageDelayed(MainUiHandler.UPDATE_FAIL_STARTAV, 50);
				}
			}
		}
		else if(resultCode == Activity.RESULT_CANCELED){
			if(requestCode == 3){
				System.out.println("ActMain:onActivityResult");
				// A cancelled timeout dialog restarts the timer with 10 s ticks; elapsedTicks was
				// already reset to 0 when the dialog opened.
				this.startTask(10000);
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig); //检查屏幕的方向：纵向或横向.
		// Portrait leaves full screen and landscape enters it, on both the activity and videoView;
		// other orientations change nothing.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			if(this.videoView!=null){
				this.setFullScreenMode(false);
				this.videoView.setFullScreen(false);
			}
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(this.videoView!=null){
				this.setFullScreenMode(true);
				this.videoView.setFullScreen(true);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 窗体保持长亮 */
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.main);
		bindViews();
		// instance is set after bindViews, so the static reference points to an activity whose
		// views are bound.
		this.instance = this;
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(this.videoView!=null){
				this.setFullScreenMode(true);
				this.videoView.setFullScreen(true);
			}
		}
		Intent intent = this.getIntent();
		// The "DevItem_Info" extra must be present, because isHttpStream is read from it right
		// below and in every start and stop.
		this.devItem = (DeviceInfo)intent.getSerializableExtra("DevItem_Info");
		this.sdPath = intent.getStringExtra("SDPATH");
		String nick = intent.getStringExtra("Nick");
		// A missing "Nick" extra shows as "null Cam".
		this.mainText.setText(nick+" Cam");

		if (this.devItem.isHttpStream) {
			// Appended once per onCreate, giving the request line "GET " followed by streamPath.
			this.requestLine.append(this.devItem.streamPath);
		}

		int ret = this.initAndStart(true);
		if(ret < 0){
			this.msgHandler.sendEmptyMessageDelayed(MainUiHandler.UPDATE_FAIL_STARTAV, 50);
		}
	}
	@Override
	protected void onDestroy(){
		this.shutdown();
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		// shutdown runs here and again in onDestroy; stopAV does nothing the second time, since
		// decoder is already null.
		this.shutdown();
		this.finish();
		super.onStop();
	}

	/**
	 * 会话计时任务:超时弹出超时对话框,连续闲置则断开音视频
	 */
	@Override
	public void run()
	{
		// With startTask(10000), 59 ticks take about 590 s before the timeout dialog opens.
		++this.elapsedTicks;

		// The timer stops for the dialog and starts again only when it returns RESULT_CANCELED for
		// code 3.
		if(this.elapsedTicks >= 59){
			this.elapsedTicks = 0;
			this.cancelTimer();
			Intent intent=new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ActMain.this,DlgSessTimeout.class);
			startActivityForResult(intent, 3);
			System.out.println(formatLog("ActMain: send ACT_REQCODE_SessTimeout"));
		}
		else {
			// Reposted before the idle check; if that check stops audio and video, stopAV cancels
			// this post.
			this.handler.postDelayed(this, this.taskDelay);
			if(!this.userInteracted)
				++this.idleTicks;
			else {
				this.idleTicks = 0;
			}

			// Two ticks in a row without setInteracted(true) stop playback; with 10 s ticks that
			// is about 20 s.
			if(this.idleTicks >= 2){
				this.idleTicks = 0;
				this.stopAV();
				this.msgHandler.sendEmptyMessageDelayed(MainUiHandler.POPUP_SESS_DISCONN, 0);
				System.out.println(formatLog("ActMain: send POPUP_SESS_DISCONN"));
			}
			this.setInteracted(false);
		}
	}
}
