package com.mibetro.baiduMap;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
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
import com.mibetro.interfacec.SingleItemClickListener;
import com.mibetro.ui.BaiduMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One camera on the map: its icon with the bottom centre at the camera's location (X longitude,
 * Y latitude, already in the map's datum). Tapping the icon opens a popup that lists the camera and
 * the other streams of the same camera id that the clusterer found (substreams); choosing one plays
 * it as a camera row's play entry does.
 */
public class CameraMarker extends Overlay {

	private BaiduMap mBaiduMap;
	private Drawable icon;
	private Camera camera;
	private boolean isSearched;
	private GeoPoint location;
	private boolean isInCluster = false;
	private List<Camera> substreamCameraList = new ArrayList<Camera>();
	// rows of the popup list, keys "image" and "title"
	private List<Map<String, Object>> substreamListItem = new ArrayList<Map<String, Object>>();
	private boolean hasInitView = false;
	private View substreamDialog = null;
	private SimpleAdapter substreamAdapter = null;
	private List<Object> popupCameras = new ArrayList<Object>();

	public CameraMarker(BaiduMap ctx, Drawable icon, Camera cam, boolean isSearched) {
		this.mBaiduMap = ctx;
		this.icon = icon;
		this.camera = cam;
		this.isSearched = isSearched;
		this.location = new GeoPoint((int) (Double.parseDouble(cam.getY()) * 1E6),
				(int) (Double.parseDouble(cam.getX()) * 1E6));
	}

	public Camera getCamera() {
		return camera;
	}

	public GeoPoint getLocation() {
		return location;
	}

	public boolean getIsSearched() {
		return isSearched;
	}

	public boolean getIsInCluster() {
		return isInCluster;
	}

	public void setIsInCluster(boolean isInCluster) {
		this.isInCluster = isInCluster;
	}

	public List<Camera> getSubstreamCameraList() {
		return substreamCameraList;
	}

	public List<Map<String, Object>> getSubstreamListItem() {
		return substreamListItem;
	}

	public void setHasInitView(boolean hasInitView) {
		this.hasInitView = hasInitView;
	}

	public View getSubstreamDialog() {
		return substreamDialog;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point p = mapView.getProjection().toPixels(location, null);
		Rect b = icon.getBounds();
		canvas.save();
		canvas.translate(p.x - b.width() / 2f, p.y - b.height());
		icon.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		Point p = mapView.getProjection().toPixels(location, null);
		Point t = mapView.getProjection().toPixels(geoPoint, null);
		Rect b = icon.getBounds();
		if (Math.abs(t.x - p.x) > b.width() / 2 + 1 || t.y < p.y - b.height() - 1 || t.y > p.y + 1) {
			return false;
		}
		showSubstreamDialog(mapView);
		return true;
	}

	private void showSubstreamDialog(MapView mapView) {
		hidePopups(mapView);
		if (!hasInitView || substreamDialog == null) {
			if (substreamDialog != null) {
				mapView.removeView(substreamDialog);
			}
			substreamDialog = LayoutInflater.from(mBaiduMap).inflate(
					R.layout.cameramarker_popup_dialog, null);
			ListView listView = (ListView) substreamDialog.findViewById(R.id.substream_list_view);
			substreamAdapter = new SimpleAdapter(mBaiduMap, substreamListItem,
					R.layout.cameramarker_popup_dialog_item, new String[] { "image", "title" },
					new int[] { R.id.substream_item_image, R.id.substream_item_title });
			listView.setAdapter(substreamAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					play(mBaiduMap, popupCameras, position, view);
				}
			});
			mapView.addView(substreamDialog, new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					location, 0, -icon.getBounds().height()));
			hasInitView = true;
		}
		// the camera first, then its other streams, each once
		popupCameras = new ArrayList<Object>();
		popupCameras.add(camera);
		for (Camera c : substreamCameraList) {
			if (!popupCameras.contains(c)) {
				popupCameras.add(c);
			}
		}
		substreamListItem.clear();
		for (Object c : popupCameras) {
			substreamListItem.add(listItem((Camera) c));
		}
		substreamAdapter.notifyDataSetChanged();
		substreamDialog.setVisibility(View.VISIBLE);
		substreamDialog.bringToFront();
	}

	/** A popup row: the online/offline icon and "name(stream)" as the camera list shows it. */
	static Map<String, Object> listItem(Camera c) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("image", "0".equals(c.getState()) ? R.drawable.camera_online : R.drawable.camera_offline);
		String streamName = c.getStream_name();
		item.put("title", (streamName == null || "".equals(streamName)) ? c.getName()
				: c.getName() + "(" + streamName + ")");
		return item;
	}

	/** Plays cameras[pos] through the camera row's play entry, with cameras as the player's list. */
	static void play(BaiduMap baiduMap, List<Object> cameras, int pos, View view) {
		SingleItemClickListener<Camera> player = new SingleItemClickListener<Camera>(baiduMap, null,
				(Camera) cameras.get(pos), "cameraItemName", pos);
		player.setCamerList(cameras);
		player.onClick(view);
	}

	/** Hides every popup on the map, so a new one does not overlap an older one. */
	static void hidePopups(MapView mapView) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View child = mapView.getChildAt(i);
			if (((MapView.LayoutParams) child.getLayoutParams()).point != null) {
				child.setVisibility(View.GONE);
			}
		}
	}
}
