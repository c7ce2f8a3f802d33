/*
 * Draws decoded frames on a SurfaceView. drawFrame copies pixelBuffer into a 640x480 RGB_565
 * bitmap and draws it into videoRect, with black bars filling the rest. surfaceChanged recomputes
 * videoRect at a 4:3 ratio, and the surface callbacks toggle surfaceReady, which gates all
 * drawing. Snapshots take two steps: getDataForSnapShot copies the current bitmap, and
 * saveSnapshot writes it as PNG and drops the copy.
 */
package com.talrarel.babymonitoring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 实现视频显示，按适当比例放大的模式工作
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback{
	//=====成员变量=====
	boolean surfaceReady = false;
	/**
	 * Holder from getHolder; its canvas is locked and posted once per drawn frame.
	 */
	SurfaceHolder surfaceHolder = null;	//视频句柄
	private final Paint paint = new Paint();
	Context context = null;
	/**
	 * When false, drawFrame only fills videoRect white and does not draw the bitmap.
	 */
	boolean keepAspect = true;
	boolean dataArrived = false;
	private boolean fullScreen = false;
	Rect videoRect = new Rect(0, 0, 1, 1)	;	//视频矩形
	/**
	 * Starting at 1 means the first real surface size differs, so surfaceChanged computes
	 * videoRect on the first call.
	 */
	int surfaceWidth = 1, surfaceHeight = 1;	//缺省不应为0
	int saveFailed = 0;
	/**
	 * When false, videoRect stays the whole surface.
	 */
	boolean fitToScreen = true;
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.surfaceHolder = getHolder();
		System.out.println("surHolder="+this.surfaceHolder);
		// Registers this view for surface events, which set surfaceReady and videoRect.
		this.surfaceHolder.addCallback(this);
	}
	byte[] pixelBuffer = new byte[819200];
	int writeOffset = 0;
	int readOffset = 0;
	ByteBuffer pixelByteBuffer = ByteBuffer.wrap(pixelBuffer);

	/**
	 * RGB_565 uses two bytes per pixel, so each copy reads 640*480*2 = 614400 bytes from the start
	 * of pixelBuffer.
	 */
	Bitmap frameBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
	Bitmap snapshotBitmap = null;

	/**
	 * 标记数据已到达并绘制当前帧
	 */
	public void render(){
		if(!this.dataArrived)
			this.dataArrived = true;
		this.drawFrame();
	}

	/**
	 * 保存为文件
	 * @param path
	 * @param filename
	 * @return 是否保存成功
	 */
	public boolean saveSnapshot(String path, String filename) {
		boolean result = false;
		// Returns false without writing when no snapshot was captured or the path or file name is
		// null or empty.
		if(this.snapshotBitmap == null
				|| path == null || path.length()<=0
				|| filename == null || filename.length()<=0)
		{
			return result;
		}
		String fullPath = new StringBuffer(path)
		.append('/')
		.append(filename).toString();
		System.out.println("saveImage("+fullPath+")");

		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(fullPath);
			// The quality value 60 has no effect on PNG, which is lossless.
			this.snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 60, fileStream);
			fileStream.flush();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("saveImage(.): FileNotFoundException="+e.getMessage());	
		}
		catch (SecurityException e) {
			e.printStackTrace();
			System.out.println("saveImage(.): SecurityException="+e.getMessage());	
		}
		catch (IOException e) {
			e.printStackTrace();
			System.out.println("saveImage(.): IOException="+e.getMessage());	
		}
		finally{
			// The snapshot is dropped whether or not the save worked, so each capture is written
			// at most once.
			if(this.snapshotBitmap!=null)
				this.snapshotBitmap = null;
			if(fileStream!=null){
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	/**
	 * 将像素缓冲区的数据绘制到画面上
	 */
	protected void drawFrame(){
		try{
			if (surfaceReady){
				// Wrapping again puts the position back at 0, since copyPixelsFromBuffer moves the
				// position of the buffer it reads.
				pixelByteBuffer = ByteBuffer.wrap(pixelBuffer);

				//first copy modified buffer-data into byte-buffer
				this.frameBitmap.copyPixelsFromBuffer(pixelByteBuffer);

				//DrawFrame
				synchronized (this){
					// Drawing holds the same lock as surfaceChanged, so videoRect does not change
					// while a frame is drawn.
					Canvas canvas = this.surfaceHolder.lockCanvas(null);

					if (this.keepAspect)
					{
						// In full screen the bars lie left and right of videoRect; otherwise they
						// lie above and below it.
						if(this.fullScreen){
							this.paint.setARGB(0xff, 0, 0, 0);
							canvas.drawRect(new Rect(0, 0, this.videoRect.left, this.videoRect.bottom), this.paint);
							canvas.drawRect(new Rect(this.videoRect.right, this.videoRect.top, this.surfaceWidth, this.surfaceHeight), this.paint);
							canvas.drawBitmap(this.frameBitmap, null, this.videoRect, this.paint);
						}
						else {
							this.paint.setARGB(0xff, 0, 0, 0);
							canvas.drawRect(new Rect(0, 0, this.videoRect.right, this.videoRect.top), this.paint);
							canvas.drawRect(new Rect(this.videoRect.left, this.videoRect.bottom, this.surfaceWidth, this.surfaceHeight), this.paint);
							canvas.drawBitmap(this.frameBitmap, null, this.videoRect, this.paint);
						}
					}
					else
					{
						this.paint.setARGB(0xff, 0xff, 0xff, 0xff);
						canvas.drawRect(this.videoRect, this.paint);
					}

					if (canvas != null) this.surfaceHolder.unlockCanvasAndPost(canvas);
				}

				//mark that we handled this frame
				this.readOffset = this.writeOffset;
			}
		}
		catch(NullPointerException e){
		} 
	}
	/**
	 * 复制当前帧位图,供随后截屏保存
	 * @return true
	 */
	public boolean getDataForSnapShot(){
		int width = this.frameBitmap.getWidth();
		int height = this.frameBitmap.getHeight();
		// Copies the current frame so later decoding into frameBitmap does not change the
		// snapshot.
		this.snapshotBitmap = Bitmap.createBitmap(this.frameBitmap, 0, 0, width, height);
		return true;
	}
	//======事件=====
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	public void setDataArrived(boolean dataArrived) {
		this.dataArrived = dataArrived;
	}
	public void setFullScreen(boolean fullScreen){
		this.fullScreen = fullScreen;
	}
	/**
	 * 按画面尺寸重新计算视频矩形(4:3)并重绘
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int _width, int _height)
	{
		// videoRect is only recomputed when the size changes, but the frame is redrawn on every
		// call.
		if ((surfaceWidth!=_width || surfaceHeight!=_height))
		{
			surfaceWidth = _width;
			surfaceHeight = _height;

			synchronized (this) {

				//Setup base rectangle
				videoRect.set(0, 0, _width, _height);
				if (fitToScreen)
				{
					if(fullScreen){
						if(_width >= _height){
							// For a 1280x720 surface: right = 720*4/3 = 960, and the offset of
							// (1280-960)/2 = 160 gives x from 160 to 1120. A full-screen surface
							// taller than it is wide keeps the whole surface.
							videoRect.right = (_height * 4) / 3;
							videoRect.offset((_width - videoRect.right) / 2, 0);
						}
					}
					else {
						videoRect.bottom = (_width * 3) / 4;
						// For a 720x1280 surface: bottom = 720*3/4 = 540, and the offset of
						// (1280-540)/2-30 = 340 gives y from 340 to 880, 30 pixels above centre.
						videoRect.offset(0, (_height - videoRect.bottom) / 2 - 30);
					}
				}
			}
		}
		this.drawFrame();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// drawFrame does nothing until the surface exists and stops again after surfaceDestroyed.
		surfaceReady = true;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
