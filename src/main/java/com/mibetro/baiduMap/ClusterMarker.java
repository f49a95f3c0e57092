/*
 * Cluster builds this marker in its constructor, but it neither draws nor reacts to taps until
 * both setLocation and creatClusterMarker have been called, because draw and onTap return early
 * while location or drawable is null. The number drawn is a snapshot taken by creatClusterMarker,
 * so it must be called again after the cluster's marker list changes. Each tap rebuilds the popup
 * from the cluster's current markers. The popup reuses CameraMarker's hidePopups, listItem and
 * play, so its rows and playback match the single-camera popup.
 */
package com.mibetro.baiduMap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.mibetro.R;
import com.mibetro.entities.Camera;
import com.mibetro.ui.BaiduMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The map mark of a Cluster: the cluster icon centred on the cluster's centre with the number of its
 * cameras on it. Tapping it opens a popup that lists the cluster's cameras (and their other streams);
 * choosing one plays it as a camera row's play entry does.
 */
public class ClusterMarker extends Overlay {

	private Cluster cluster;
	private BaiduMap mBaiduMap;
	/**
	 * Stays null until setLocation is called, and both draw and onTap do nothing while it is null.
	 */
	private GeoPoint location = null;
	private Drawable drawable = null;
	/**
	 * Holds the text drawn on the icon; it stays empty until creatClusterMarker records the
	 * cluster's size.
	 */
	private String count = "";
	/**
	 * The constructor makes this white, bold and centred with a black shadow, so the number stays
	 * readable on any icon colour.
	 */
	private Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View cameraListDialog = null;

	public ClusterMarker(Cluster cluster) {
		this.cluster = cluster;
		this.mBaiduMap = cluster.getMarkerClusterer().getBaiduMap();
		countPaint.setColor(Color.WHITE);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);
		countPaint.setTextAlign(Paint.Align.CENTER);
		countPaint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
	}

	public void setLocation(GeoPoint location) {
		this.location = location;
	}

	/** Takes the cluster icon and the cluster's current number of cameras. */
	public void creatClusterMarker() {
		// The icon's bounds must already be set, because both the drawing offset and the text size
		// are computed from them.
		drawable = mBaiduMap.getClusterDrawable();
		count = String.valueOf(cluster.getCameraMarkers().size());
		// The text is 45% of the icon height but never smaller than 10 px: a 40 px icon gives 18,
		// and a 20 px icon gives 9, raised to 10.
		countPaint.setTextSize(Math.max(10f, drawable.getBounds().height() * 0.45f));
	}

	public View getCameraListDialog() {
		return cameraListDialog;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || location == null || drawable == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(location, null);
		Rect b = drawable.getBounds();
		canvas.save();
		// Unlike CameraMarker, the icon is centred on the point: a 40x40 icon at pixel (100,200)
		// is drawn from (80,180).
		canvas.translate(p.x - b.width() / 2f, p.y - b.height() / 2f);
		drawable.draw(canvas);
		canvas.restore();
		// Ascent is negative and descent positive, so subtracting their mean centres the glyphs
		// vertically on p.y: with ascent -14 and descent 4 the baseline is p.y+5.
		float baseline = p.y - (countPaint.ascent() + countPaint.descent()) / 2f;
		canvas.drawText(count, p.x, baseline, countPaint);
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		if (location == null || drawable == null) {
			return false;
		}
		Point p = mapView.getProjection().toPixels(location, null);
		Point t = mapView.getProjection().toPixels(geoPoint, null);
		Rect b = drawable.getBounds();
		// The hit box is the icon's rectangle around the centre, with 1 px of slack. For a 40x40
		// icon, a tap up to 21 px away on each axis counts. Returning false leaves the tap to
		// other overlays.
		if (Math.abs(t.x - p.x) > b.width() / 2 + 1 || Math.abs(t.y - p.y) > b.height() / 2 + 1) {
			return false;
		}
		showCameraListDialog(mapView);
		return true;
	}

	private void showCameraListDialog(MapView mapView) {
		// Hides every popup first, then drops this marker's previous popup, so repeated taps do
		// not stack copies on the map.
		CameraMarker.hidePopups(mapView);
		if (cameraListDialog != null) {
			mapView.removeView(cameraListDialog);
		}
		// each marker's camera followed by its other streams, each once
		final List<Object> cameras = new ArrayList<Object>();
		// Duplicates across markers and their substream lists are found with List.contains, that
		// is, with Camera's equals. Cameras appear in marker order, and each marker's camera comes
		// before its other streams.
		for (CameraMarker marker : cluster.getCameraMarkers()) {
			if (!cameras.contains(marker.getCamera())) {
				cameras.add(marker.getCamera());
			}
			for (Camera c : marker.getSubstreamCameraList()) {
				if (!cameras.contains(c)) {
					cameras.add(c);
				}
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Object c : cameras) {
			items.add(CameraMarker.listItem((Camera) c));
		}
		// Inflated fresh on every tap, so the list always reflects the cluster's markers at tap
		// time.
		cameraListDialog = LayoutInflater.from(mBaiduMap).inflate(R.layout.clustermarker_popup_dialog, null);
		ListView listView = (ListView) cameraListDialog.findViewById(R.id.camera_list_view);
		listView.setAdapter(new SimpleAdapter(mBaiduMap, items, R.layout.clustermarker_popup_dialog_item,
				new String[] { "image", "title" }, new int[] { R.id.camera_item_image, R.id.camera_item_title }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The rows were built from cameras in the same order, so the clicked position
				// indexes cameras directly.
				CameraMarker.play(mBaiduMap, cameras, position, view);
			}
		});
		// Anchored at the cluster's location, with a y offset of minus half the icon height, which
		// is the distance from the centre to the icon's top edge.
		mapView.addView(cameraListDialog, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, location, 0, -drawable.getBounds().height() / 2));
		// Raises the popup above the map's other child views.
		cameraListDialog.bringToFront();
	}
}
