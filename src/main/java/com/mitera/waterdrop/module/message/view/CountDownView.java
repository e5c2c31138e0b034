/*
 * Draws a horizontal bar whose coloured right-hand part shrinks as a remaining-time value counts
 * down against a maximum. Layout attributes set the starting remaining time, the maximum and the
 * colour. start() posts a runnable on the view's Handler once a second; each run lowers
 * surplusTime by one and requests a redraw, and stop() removes the runnable. onDraw turns the
 * ratio of remaining to maximum into the coloured width and reports both values to the Callback on
 * every draw. complete() fires when the count drops below zero.
 */
package com.mitera.waterdrop.module.message.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.lib.log.Logger;

/**
 * 倒计时模块
 */
public class CountDownView extends View {

	private Paint transparentPaint;
	private Paint colorPaint;
	private float maxTime;
	private float surplusTime;

	private float height, width;

	private Handler handler = new Handler();
	private boolean starting = false;

	public CountDownView(Context context) {
		this(context, null);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 先获取到我们自定义的属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CountDownTimerAttrs, defStyle, 0);
		// Styleable indices are 1 for remaining time, 0 for maximum and 2 for colour. The defaults
		// are 0, 0 and transparent, and with a maximum of 0 onDraw draws nothing.
		float surplus = a.getFloat(1, 0f);
		setSurplusTime(surplus);
		float max = a.getFloat(0, 0f);
		setMaxTime(max);
		int color = a.getColor(2, Color.TRANSPARENT);
		setColor(color);
		a.recycle();

		starting = false;
	}

	public void setColor(int color){
		// Both paints are rebuilt on each call. The transparent paint fills the elapsed left part
		// and colorPaint fills the remaining right part.
		colorPaint = new Paint();
		colorPaint.setAntiAlias(true);
		colorPaint.setColor(color);

		transparentPaint = new Paint();
		transparentPaint.setAntiAlias(true);
		transparentPaint.setColor(Color.TRANSPARENT);

		this.postInvalidate();
	}

	/**
	 * 设置最大时间
	 */
	public void setMaxTime(float maxTime) {
		this.maxTime = maxTime;
		this.postInvalidate();
	}

	public float getMaxTime() {
		return maxTime;
	}

	/**
	 * 剩余时间
	 */
	public void setSurplusTime(float surplusTime) {
		this.surplusTime = surplusTime;
		this.postInvalidate();
	}

	public float getSurplusTime() {
		return this.surplusTime;
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// invalidate only schedules a draw on this thread, so the frame that follows shows the
			// value after the decrement. Example: surplus 3 draws 2, 1 and 0 on the first three
			// ticks. The fourth tick reaches -1, which is clamped to 0, and then stop() and
			// complete() run.
			invalidate();
			surplusTime --;
			Logger.i("当前剩余时间为："+surplusTime);
			if(surplusTime < 0){
				surplusTime = 0;
				stop();//停止倒计时
				if(callback != null){
					callback.complete();
				}
			}else{
				handler.postDelayed(runnable, 1000L);
			}
		}
	};
	
	public boolean isStarting(){
		return starting;
	}

	public void start() {
		// Stopping first clears any pending run, so calling start twice does not queue two
		// runnables that would each decrement once per second.
		stop();
		starting = true;
		Logger.i("启动计时器");
		handler.postDelayed(runnable, 1000L);
	}

	public void stop() {
		Logger.i("停止计时器");
		starting = false;
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		width = getWidth();
		height = getHeight();

		if (width <= 0 || height <= 0) {
			return;
		}

		if(maxTime <= 0){
			return;
		}

		if(surplusTime < 0){
			return;
		}

		// The clamp writes back to the field, so a remaining time larger than the maximum is
		// lowered to the maximum for good.
		if(surplusTime > maxTime){
			surplusTime = maxTime;
		}

		// Example: width 300, max 60 and surplus 15 give a ratio of 0.25 and w = 75. Columns 0 to
		// 225 are transparent and 225 to 300 are coloured.
		float lastPer = surplusTime / maxTime;//获取剩余比例
		float w = (width * lastPer);//根据剩余比例计算着色部分宽度

		canvas.drawRect(0, 0, width-w, height, transparentPaint);//空白部分
		canvas.drawRect(width-w, 0, width, height, colorPaint);//着色部分

		// This runs on every draw, including redraws not caused by a tick, and both values are cut
		// down to int.
		if(callback!=null){
			callback.callback((int) maxTime,(int) surplusTime);
		}
	}

	private Callback callback;

	public interface Callback{
		public void callback(int max,int surplus);
		public void complete();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
