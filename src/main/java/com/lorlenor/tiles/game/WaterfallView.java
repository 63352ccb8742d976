/*
 * A transparent SurfaceView overlay that draws note rectangles from four lists shared through
 * WaterfallActivitystep. surfaceCreated sets the four paint colors and starts a render thread on
 * run. Every 6 ms that thread locks the canvas, clears it and fills each int[] as left, top,
 * right, bottom in orange, red, green or yellow. surfaceDestroyed clears the running flag and
 * joins the thread, so no frame is drawn after the surface is gone.
 */
package com.lorlenor.tiles.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class WaterfallView extends SurfaceView
  implements SurfaceHolder.Callback, Runnable
{
  private Paint greenPaint = new Paint();
  private SurfaceHolder holder;
  private Paint orangePaint = new Paint();
  private Paint redPaint = new Paint();
  /**
   * Volatile because the UI thread writes it in surfaceDestroyed while the render thread reads it
   * on each loop.
   */
  private volatile boolean running;
  private Thread renderThread;
  private Paint yellowPaint = new Paint();

  public WaterfallView(Context paramContext)
  {
    super(paramContext);
    new ArrayList<>();
    new ArrayList<>();
    new Random();
    this.running = true;

    this.holder = getHolder();
    // 设置透明，否则看不到动画
    this.setZOrderOnTop(true);
    getHolder().setFormat(PixelFormat.TRANSLUCENT);

    this.holder.addCallback(this);
    setFocusable(true);
  }

  // One-hand mode leaves the melody to the player: the other part's (orange, red) rects are not drawn.
  private boolean oneHand()
  {
    Context context = getContext();
    // Waterfallhh uses soundPanelVisible, WaterfallActivitystep uses oneHandMode, and any other
    // context gives false.
    return context instanceof Waterfallhh ? Waterfallhh.soundPanelVisible : context instanceof WaterfallActivitystep && WaterfallActivitystep.oneHandMode;
  }

  private void drawNotes(Canvas canvas)
  {
    if (!oneHand()){
    // Each list is locked while it is walked, so code that changes these lists must lock on the
    // same list object, or the iteration can fail mid-draw.
    synchronized (WaterfallActivitystep.tapNotes)
    {
      for (int[] points : (List<int[]>) WaterfallActivitystep.tapNotes)
      {
        canvas.drawRect(points[0], points[1], points[2], points[3], this.orangePaint);
      }
    }
    }

    if (!oneHand()) {
      synchronized (WaterfallActivitystep.holdNotes) {
      for (int[] points : (List<int[]>) WaterfallActivitystep.holdNotes)
      {
        canvas.drawRect(points[0], points[1], points[2], points[3], this.redPaint);
      }
      }
    }

    // The green and yellow lists are drawn in every mode.
    synchronized (WaterfallActivitystep.slideNotes)
    {
      for (int[] points : (List<int[]>) WaterfallActivitystep.slideNotes)
      {
        canvas.drawRect(points[0], points[1], points[2], points[3], this.greenPaint);
      }

    }

    synchronized (WaterfallActivitystep.chordNotes)
    {
      for (int[] points : (List<int[]>) WaterfallActivitystep.chordNotes)
      {
        canvas.drawRect(points[0], points[1], points[2], points[3], this.yellowPaint);
      }

    }

  }

  @Override
  public void run()
  {
    System.nanoTime();
    while (this.running)
    {
      try
      {

        Thread.sleep(6L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }

      // lockCanvas returns null when the surface is not ready, and that frame is then skipped.
      Canvas canvas = this.holder.lockCanvas(null);
      if (canvas != null)
      {
        // 第一步，清除掉
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 第二步，拿到画笔工具
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(180);
        paint.setAntiAlias(false);

        // 绘制图型
        drawNotes(canvas);
        this.holder.unlockCanvasAndPost(canvas);
      }
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    this.running = true;
    this.orangePaint.setColor(Color.argb(180, 252, 144, 5));
    this.redPaint.setColor(Color.argb(180, 252, 22, 5));
    this.greenPaint.setColor(Color.argb(180, 11, 251, 5));
    this.yellowPaint.setColor(Color.argb(180, 208, 252, 5));
    this.renderThread = new Thread(this);
    this.renderThread.start();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    this.running = false;
    Thread thread = this.renderThread;
    if (thread != null)
    {
      try
      {
        // join waits for the current frame to finish. If the wait is interrupted, the interrupt
        // flag is restored and the thread reference is still cleared.
        thread.join();
      }
      catch (InterruptedException localInterruptedException)
      {
        Thread.currentThread().interrupt();
      }
      this.renderThread = null;
    }
  }
}
