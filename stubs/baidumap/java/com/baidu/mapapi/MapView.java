// Stand-in for the map SDK (com.baidu.mapapi), which no registry serves; written from its callers.
// A map view without tiles (the SDK's renderer and tile service can't be had): it keeps a center, a zoom
// level (3..18) and its spans, maps GeoPoints to pixels with a Web-Mercator projection (256 << zoom pixels
// around the world), draws its overlays, pans on drag, offers taps to its overlays, places child views
// (popups) at GeoPoints, and tells its MKMapViewListener on the UI thread after every move or zoom.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	public static final int MIN_ZOOM_LEVEL = 3;
	public static final int MAX_ZOOM_LEVEL = 18;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final int BACKGROUND = 0xFFE9E5DC;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MercatorProjection();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private double centerLat = 0;
	private double centerLon = 0;
	private int zoomLevel = 12;
	private MKMapViewListener listener;
	private boolean moveFinishPending = false;
	private boolean moveFinishPosted = false;
	private View zoomControls;

	private float downX, downY, lastX, lastY;
	private boolean dragging = false;
	private final int touchSlop;

	private final Runnable moveFinish = new Runnable() {
		public void run() {
			moveFinishPosted = false;
			if (!moveFinishPending || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			moveFinishPending = false;
			if (listener != null) {
				listener.onMapMoveFinish();
			}
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setClickable(true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint((int) Math.round(centerLat * 1E6), (int) Math.round(centerLon * 1E6));
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	/** Latitude from the top to the bottom edge of the view, in 1E-6 degrees (0 before the view has a size). */
	public int getLatitudeSpan() {
		double cy = mercatorY(centerLat);
		double top = latitudeAt(cy - getHeight() / 2.0);
		double bottom = latitudeAt(cy + getHeight() / 2.0);
		return (int) Math.round((top - bottom) * 1E6);
	}

	/** Longitude from the left to the right edge of the view, in 1E-6 degrees (0 before the view has a size). */
	public int getLongitudeSpan() {
		return (int) Math.round(Math.min(360.0, getWidth() * 360.0 / worldSize()) * 1E6);
	}

	/** Shows or hides the built-in zoom buttons ("+" and "-") at the bottom right. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			LinearLayout buttons = new LinearLayout(getContext());
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.addView(zoomButton("-", "zoom out", -1));
			buttons.addView(zoomButton("+", "zoom in", 1));
			zoomControls = buttons;
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	private Button zoomButton(String text, String description, final int step) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setContentDescription(description);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				applyZoom(zoomLevel + step);
			}
		});
		return b;
	}

	int applyZoom(int level) {
		zoomLevel = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, level));
		mapChanged();
		return zoomLevel;
	}

	void applyCenter(GeoPoint point) {
		centerLat = clampLatitude(point.getLatitudeE6() / 1E6);
		centerLon = normalizeLongitude(point.getLongitudeE6() / 1E6);
		mapChanged();
	}

	private void panBy(float dx, float dy) {
		double w = worldSize();
		double x = mercatorX(centerLon) + dx;
		double y = Math.max(0, Math.min(w, mercatorY(centerLat) + dy));
		centerLon = normalizeLongitude(x * 360.0 / w - 180.0);
		centerLat = latitudeAt(y);
		requestLayout();
		invalidate();
	}

	private void mapChanged() {
		requestLayout();
		invalidate();
		moveFinishPending = true;
		postMoveFinish();
	}

	private void postMoveFinish() {
		if (moveFinishPending && !moveFinishPosted && getWidth() > 0 && getHeight() > 0) {
			moveFinishPosted = true;
			mainHandler.post(moveFinish);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		postMoveFinish();
	}

	@Override
	protected void onDetachedFromWindow() {
		mainHandler.removeCallbacks(moveFinish);
		moveFinishPosted = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each frame is only this flat colour with the overlays on top, drawn once with shadow
		// false; the SDK's MapView paints map imagery under its overlays, so a test here can check
		// overlay drawing but sees no map content.
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				panBy(lastX - x, lastY - y);
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				panBy(lastX - x, lastY - y);
				dragging = false;
				mapChanged();
			} else {
				tap((int) x, (int) y);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				mapChanged();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void tap(int x, int y) {
		GeoPoint point = projection.fromPixels(x, y);
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (int i = copy.size() - 1; i >= 0; i--) {
			if (copy.get(i).onTap(point, this)) {
				return;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int childW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
		int childH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, childW, childH);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int left, top;
			if (lp.point != null) {
				projection.toPixels(lp.point, p);
				left = p.x + lp.x - cw / 2;
				top = p.y + lp.y - ch;
			} else {
				left = getWidth() - cw;
				top = getHeight() - ch;
			}
			child.layout(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
		return new LayoutParams(p.width, p.height, null, 0, 0);
	}

	private double worldSize() {
		return 256.0 * (1 << zoomLevel);
	}

	private double mercatorX(double lon) {
		return (lon + 180.0) / 360.0 * worldSize();
	}

	private double mercatorY(double lat) {
		double s = Math.sin(Math.toRadians(clampLatitude(lat)));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
	}

	private double latitudeAt(double y) {
		double n = Math.PI - 2 * Math.PI * y / worldSize();
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	private static double clampLatitude(double lat) {
		return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
	}

	private static double normalizeLongitude(double lon) {
		double l = (lon + 180.0) % 360.0;
		if (l < 0) {
			l += 360.0;
		}
		return l - 180.0;
	}

	private class MercatorProjection implements Projection {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double w = worldSize();
			double dx = mercatorX(in.getLongitudeE6() / 1E6) - mercatorX(centerLon);
			// the shorter way round the world
			if (dx > w / 2) {
				dx -= w;
			} else if (dx < -w / 2) {
				dx += w;
			}
			double dy = mercatorY(in.getLatitudeE6() / 1E6) - mercatorY(centerLat);
			out.x = (int) Math.round(getWidth() / 2.0 + dx);
			out.y = (int) Math.round(getHeight() / 2.0 + dy);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double w = worldSize();
			double wx = mercatorX(centerLon) + x - getWidth() / 2.0;
			double wy = Math.max(0, Math.min(w, mercatorY(centerLat) + y - getHeight() / 2.0));
			double lon = normalizeLongitude(wx * 360.0 / w - 180.0);
			return new GeoPoint((int) Math.round(latitudeAt(wy) * 1E6), (int) Math.round(lon * 1E6));
		}
	}

	/** Places a child view (a popup) with its bottom centre at point, moved by (x, y) pixels; without a point, at the bottom right. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
		}
	}
}
