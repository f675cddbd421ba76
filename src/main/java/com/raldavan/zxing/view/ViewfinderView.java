/*
 * Draws the scanning overlay over a camera preview. It darkens everything outside the framing
 * rectangle from CameraManager, then either shows a frozen result bitmap inside it or animates
 * green corner marks, a moving scan line and candidate points. Points added through
 * addPossibleResultPoint are drawn at full size on one draw, then at half size and half alpha on
 * the next, by swapping two collections on each draw. While no result bitmap is set, each draw
 * schedules a repaint of the frame area after ANIMATION_DELAY ms, so the animation keeps going
 * until setResultBitmap stops it and clearResultBitmap restarts it.
 */
package com.raldavan.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.com.teldadex.R;

import com.google.zxing.ResultPoint;
import com.raldavan.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

  private static final String TAG = "log";

  /**
   * 刷新界面的时间
   */
  private static final long ANIMATION_DELAY = 10L;
  private static final int OPAQUE_ALPHA = 255;

  /**
   * 扫描框四个角的宽度
   */
  private static final int CORNER_THICKNESS = 10;
  /**
   * 小圆点的大小
   */
  private static final int RESULT_POINT_RADIUS = 6;
  /**
   * 每次刷新界面时，扫描线往下移动的距离
   */
  private static final int SCAN_STEP = 5;
  /**
   * 扫描线离扫描框的边距
   */
  private static final int LINE_OFFSET = 5;
  /**
   * 矩形四个角的长度
   */
  private int CORNER_LONG;
  /**
   * 扫描线位置是否已初始化
   */
  boolean initialized;
  /**
   * 扫描线
   */
  private int scanLineY;
  /**
   * 画笔
   */
  private Paint paint;
  /**
   * 扫描结果图片
   */
  private Bitmap resultBitmap;
  private static final int MIN_LINE_HEIGHT = 16;
  private static final int MAX_LINE_HEIGHT = 30;
  /**
   * 扫描框外的遮罩颜色
   */
  private final int maskColor;
  /**
   * 有结果图片时扫描框外的颜色
   */
  private final int resultColor;
  /**
   * Colour for candidate points; the previous draw's points reuse it at half alpha.
   */
  private final int possibleResultColor;

  /**
   * Points reported since the last draw; onDraw swaps in a fresh set once it has drawn them.
   */
  private Collection<ResultPoint> possibleResultPoints;
  /**
   * Points drawn at full size on the previous draw, drawn again faintly; null when that draw had
   * none.
   */
  private Collection<ResultPoint> lastPossibleResultPoints;


  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    // The corner length is 20 density-independent pixels turned into pixels, e.g. 40 px at density
    // 2.0.
    super(context, attrs);

    // Initialize these once for performance rather than calling them every time in onDraw().
    CORNER_LONG = (int)(context.getResources().getDisplayMetrics().density*20);
    paint = new Paint();
    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    possibleResultColor = resources.getColor(R.color.possible_result_points);
    possibleResultPoints = new HashSet<ResultPoint>(5);
  }

  @Override
  public void onDraw(Canvas canvas) {

    //矩形框
    Rect frame = CameraManager.get().getFramingRect();
    // Until the camera reports a framing rectangle nothing is drawn and no repaint is scheduled,
    // so the view stays blank until something else invalidates it.
    if (frame == null) {
      return;
    }
    // The scan line starts at the frame top on the first draw that has a frame; later draws keep
    // its position even if the frame moves.
    if (!initialized) {
      initialized = true;
      scanLineY = frame.top;
      int scanLineBottom = frame.bottom;
    }

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Draw the exterior (i.e. outside the framing rect) darkened
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    //将框架外全灰化
    canvas.drawRect(0, 0, width, frame.top, paint);
    // The four mask rectangles surround the frame: a full-width top strip, left and right strips
    // down to frame.bottom+1, and a bottom strip from there; the +1 leaves the row at frame.bottom
    // and the column at frame.right uncovered.
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);

    if (resultBitmap != null) {

      //填充二维码图片
      // Draw the opaque result bitmap over the scanning rectangle
      paint.setAlpha(OPAQUE_ALPHA);
      // The bitmap is drawn at its own size from the frame's top-left corner, so it is not scaled
      // to fit the frame.
      canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
    } else {

      //绘制扫描框4个角
      paint.setColor(Color.GREEN);
      // Each corner is two bars inside the frame, one CORNER_LONG wide and CORNER_THICKNESS tall
      // and one the other way round, so together they form an L.
      canvas.drawRect(frame.left, frame.top, frame.left + CORNER_LONG, frame.top + CORNER_THICKNESS, paint);
      canvas.drawRect(frame.left, frame.top, frame.left + CORNER_THICKNESS, frame.top + CORNER_LONG, paint);
      canvas.drawRect(frame.right - CORNER_LONG, frame.top, frame.right , frame.top + CORNER_THICKNESS, paint);
      canvas.drawRect(frame.right - CORNER_THICKNESS, frame.top, frame.right, frame.top + CORNER_LONG, paint);
      canvas.drawRect(frame.left, frame.bottom - CORNER_THICKNESS, frame.left + CORNER_LONG, frame.bottom, paint);
      canvas.drawRect(frame.left, frame.bottom - CORNER_LONG, frame.left + CORNER_THICKNESS, frame.bottom, paint);
      canvas.drawRect(frame.right - CORNER_LONG, frame.bottom - CORNER_THICKNESS, frame.right, frame.bottom, paint);
      canvas.drawRect(frame.right - CORNER_THICKNESS, frame.bottom - CORNER_LONG, frame.right, frame.bottom, paint);

      //扫描线下移
      scanLineY += SCAN_STEP;
      //扫到框框底部重新开始
      if (scanLineY >= frame.bottom) {
        // Example: with top 100 and bottom 300 the line moves 5 px per draw, reaches 300 after 40
        // draws and jumps back to 100.
        scanLineY = frame.top;
      }

      // The line image is stretched into a band 20 px tall, centred on scanLineY and as wide as
      // the frame, so just after a reset it sticks 10 px above the frame.
      Rect lineRect = new Rect(frame.left, scanLineY - 10, frame.right, scanLineY + 10);
      Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.divider_qrcode_scan);
      canvas.drawBitmap(lineBitmap,null,lineRect,paint);

      //可能的结果点
      Collection<ResultPoint> currentPossible = possibleResultPoints;
      Collection<ResultPoint> currentLast = lastPossibleResultPoints;
      // If nothing new was reported, the faint set is dropped, so old points vanish after one
      // extra draw; otherwise the new points become the next draw's faint set and a fresh set
      // collects later reports.
      if (currentPossible.isEmpty()) {
        lastPossibleResultPoints = null;
      } else {
        possibleResultPoints = new HashSet<ResultPoint>(5);
        lastPossibleResultPoints = currentPossible;
        paint.setAlpha(OPAQUE_ALPHA);
        paint.setColor(possibleResultColor);
        for (ResultPoint point : currentPossible) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),
              RESULT_POINT_RADIUS, paint);
        }
      }
      // currentLast was captured before the swap, so these are the points drawn at full size on
      // the previous draw.
      if (currentLast != null) {
        paint.setAlpha(OPAQUE_ALPHA / 2);
        paint.setColor(possibleResultColor);
        for (ResultPoint point : currentLast) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),
              RESULT_POINT_RADIUS / 2, paint);
        }
      }

      // Request another update at the animation interval, but only repaint the laser line,
      // not the entire viewfinder mask.
      postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
  }

  /**
   * With the bitmap gone, onDraw goes back to the animated branch, which schedules its own
   * repaints again.
   */
  public void clearResultBitmap() {
    resultBitmap = null;
    invalidate();
  }

  /**
   * Draw a bitmap with the result points highlighted instead of the live scanning display.
   *
   * 扫描结束后即不在画动态点
   * @param barcode An image of the decoded barcode.
   */
  public void setResultBitmap(Bitmap barcode) {
    this.resultBitmap = barcode;
    invalidate();
  }

  /**
   * No repaint is requested here; the point shows on the next scheduled draw, and it lands in
   * whichever set onDraw last put in place.
   */
  public void addPossibleResultPoint(ResultPoint point) {
    possibleResultPoints.add(point);
  }

}
