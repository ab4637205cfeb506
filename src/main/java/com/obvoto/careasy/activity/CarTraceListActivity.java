/*
 * Shows one vehicle's recorded route on a Baidu map. onCreate reads the car numbers and ids from
 * the intent, then fills the car spinner and sets up the map controller. refreshData then starts a
 * CarTraceTask with the apply id, the chosen car number and the trace address, but only when the
 * network is up. The conversion helpers turn BusLocation latitude and longitude strings into
 * GeoPoints in millionths of a degree, and showTrackOverlay draws trackList as a red line with
 * start and end markers. The handler, spinner listener, timer task, load thread and task are each
 * constructed with this activity; onDestroy releases the map and cancels the timer.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.BusLocation;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.MarkerOverlay;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CarTraceListActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Set in initViews and read again on each refreshData, so a refresh reflects the current
	 * connection.
	 */
	private boolean networkOk;

	private ImageView backButton;
	
	private ImageView refreshButton;
	
	private Drawable startIcon;	
	private Drawable endIcon;
	private MarkerOverlay overlay;	

	private TextView titleView;
	
	private ArrayAdapter spinnerAdapter = null;
	
	private Intent intent;
	private Bundle extras;
	/**
	 * Raw car number string, possibly several numbers joined by '|'; it must be present, because
	 * initViews splits it without a null check.
	 */
	private String carNo;
	private String id;
	private String applyId;
	
	MapView mapView;
	
	private Spinner carSpinner;
	
	String[] carNos;
	
	MapController mapController=null; 
	String selectedCarNo;
	
	/**
	 * Starts at -1; nothing shown here changes it.
	 */
	int selectedIndex=-1;
	
	/**
	 * Flipped to true in onDestroy; it is package-visible so the helpers holding this activity can
	 * read it.
	 */
	boolean destroyed=false;
	
	/**
	 * startTimer takes its size, so it must be assigned before startTimer runs.
	 */
	List pointList;
	
	/**
	 * BusLocation records that buildTrackGraphic draws; it must hold at least one entry, because
	 * the first and last entries are read without a size check.
	 */
	List trackList=new ArrayList();
	
	ProgressBar progressBar;
	
	int pointCount;
	private Timer timer;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new CarTraceHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_car_listlocation);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		
		// Extras must be read before initViews, which splits carNo.
		loadIntentExtras();
		
		initViews();
		
		// Requests the track for the first car straight away; with no network only a toast
		// appears.
		refreshData();
		
	}

	
	private void initViews(){				
		
		networkOk = NetworkUtils.isNetworkAvailable(this);
		
		backButton = (ImageView)findViewById(R.id.btn_title_back);
		
		refreshButton = (ImageView)findViewById(R.id.refresh);
		
		mapView = (MapView)findViewById(R.id.mymapCoverLayout);
		
		titleView = (TextView)findViewById(R.id.titlsname); 	
		
		progressBar = (ProgressBar)findViewById(R.id.failedprogress); 
		
		titleView.setText(R.string.cartrace);
		
		// split takes a regex, so '|' is escaped; unescaped it would match the empty string.
		// Example: "A123|B456" gives ["A123", "B456"], and a value without '|' gives a one-item
		// array.
		carNos = carNo.split("\\|");
		
		carSpinner = (Spinner)findViewById(R.id.spcars);
		spinnerAdapter = new ArrayAdapter(this,
			android.R.layout.simple_spinner_item,
			carNos);
		//spinner显示的条目布局
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carSpinner.setAdapter(spinnerAdapter);
		// The spinner is positioned on index 0 before the listener is attached, so selectedCarNo
		// can be read from it directly below.
		carSpinner.setSelection(0, true); 


        mapView.setBuiltInZoomControls(true);   
        mapController = mapView.getController();   
        
        mapController.enableClick(true);   
        mapController.setZoom(15);   
		
		// The first car number becomes the one sent in requestTrack.
		selectedCarNo=carSpinner.getSelectedItem().toString();
		
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		
		// The refresh button is hidden, so the refresh case in onClick fires only if it is shown
		// again.
		refreshButton.setVisibility(View.GONE);
		
		carSpinner.setOnItemSelectedListener(new CarTraceSpinnerListener(this));
		
		// Start and end marker images, used by buildTrackGraphic through addMarker.
		startIcon = getResources().getDrawable(R.drawable.car_easy_map_qi);
		endIcon = getResources().getDrawable(R.drawable.car_easy_map_zhong);
	}
	
	private void loadIntentExtras() {
		intent = getIntent();
		if (intent == null)
			return;
		extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		
		carNo = extras.getString("carNo");				
		id = extras.getString("id");
		applyId = extras.getString("applyId");
		
	}
	
	/**
	 * Converts decimal-degree strings to GeoPoint microdegrees: each value is multiplied by
	 * 1,000,000 and truncated to int, so "39.915123" becomes 39915123. A string that is not a
	 * number throws NumberFormatException.
	 */
	final List toGeoPointList(List busLocList) {
		List geoPointList = new ArrayList();
		for (int i=0; i<busLocList.size(); i++) {
			BusLocation bl = (BusLocation) busLocList.get(i);
			String LatString=bl.getLatitude();
			String LongString=bl.getLongitude();
			int latitude =(int)( Double.parseDouble(LatString) * 1000000);  
			int longitude =(int)( Double.parseDouble(LongString) * 1000000);  
			GeoPoint pt = new GeoPoint(latitude, longitude);								
			geoPointList.add(pt);
		}
		return geoPointList;
	}
	
	/**
	 * pointCount is a snapshot of pointList's size. The task runs at once and then every 1000 ms
	 * on the Timer's own background thread, not the UI thread.
	 */
	final void startTimer() {
		
		pointCount = pointList.size();
		
		timer = new Timer();
		timer.schedule(new CarTraceTimerTask(this), 0, 1000);
		
	}
	
	final void startLoading() {		
		new CarTraceLoadThread(this).start();    		
	}
	
	/**
	 * Does nothing when the drawable or mapView is null. Otherwise it adds a new MarkerOverlay
	 * holding one item at the point, then animates the map to the same point, so the last call
	 * decides where the map ends up centred.
	 */
	private void addMarker(Drawable marker, BusLocation bl) { 

        if (marker != null && mapView != null) {                
            overlay = new MarkerOverlay(marker, mapView);  
            mapView.getOverlays().add(overlay);
            // Whitespace is trimmed before parsing here; the second parse below uses the raw
            // strings.
            String latString=bl.getLatitude().trim();
            String longString=bl.getLongitude().trim();
                        
            int latitude =(int)( Double.parseDouble(latString)*1000000);
            int longitude =(int)( Double.parseDouble(longString)*1000000);
            GeoPoint pt = new GeoPoint(latitude, longitude);
            OverlayItem item = new OverlayItem(
            		pt,
            		"item0",
            		"item0");
            overlay.addItem(item);
            if (bl != null) {
                MapController map = mapView.getController();
                String LatString=bl.getLatitude();
                String LongString=bl.getLongitude();
                int Latitude =(int)( Double.parseDouble(LatString)*1000000);
                int Longitude =(int)( Double.parseDouble(LongString)*1000000);
                pt = new GeoPoint(Latitude, Longitude);
                map.animateTo(pt);
            } 
        }           
    } 
	
	/**
	 * Uses the same microdegree conversion as toGeoPointList, but fills an array sized to the
	 * list, which is the form setPolyLine takes.
	 */
	private GeoPoint[] toGeoPointArray(List busLocList) {
		GeoPoint[] geoPointArray = new GeoPoint[busLocList.size()];
		for (int i=0; i<busLocList.size(); i++) {
			BusLocation bl = (BusLocation) busLocList.get(i);
			String LatString=bl.getLatitude();
			String LongString=bl.getLongitude();
			int latitude =(int)( Double.parseDouble(LatString) * 1000000);  
			int longitude =(int)( Double.parseDouble(LongString) * 1000000);  
			GeoPoint pt = new GeoPoint(latitude, longitude);	
			geoPointArray[i]= pt;
		}
		return geoPointArray;
	}
	
	/**
	 * Needs a non-empty trackList. With a single point, the start and end markers sit on the same
	 * spot and the map animates to the last point.
	 */
	private Graphic buildTrackGraphic() {
		Geometry lineGeometry = new Geometry();
		
		GeoPoint[] lineArray = toGeoPointArray(trackList);			
		
		// Markers go on the first and last recorded positions; the end marker is added second, so
		// the map finishes centred on the end point.
		addMarker(startIcon, (BusLocation)trackList.get(0));
		addMarker(endIcon, (BusLocation)trackList.get(trackList.size()-1));
		
		lineGeometry.setPolyLine(lineArray);

		//设定轨迹线样式
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		// Alpha 0xFF (255) makes the line fully opaque red; the line width passed below is 5.
		lineColor.alpha = 0xFF;

		lineSymbol.setLineSymbol(lineColor, 5);
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		return lineGraphic;
	}
	
	
	
	/**
	 * Each call adds a new GraphicsOverlay, and nothing here removes the earlier ones; refresh
	 * redraws the map with the overlays it now holds.
	 */
	final void showTrackOverlay() {
		GraphicsOverlay overlay = new GraphicsOverlay(mapView);		
		mapView.getOverlays().add(overlay);
		overlay.setData(buildTrackGraphic());
		mapView.refresh();
		
	}
	
	final void refreshData() {		       	
    	// networkOk is rechecked on each refresh.
    	networkOk = NetworkUtils.isNetworkAvailable(this);
    	if (networkOk) {    		
			requestTrack();
		} else {
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void requestTrack() {
		// doInBackground receives the parameters by position: apply id, then car number, then
		// server address.
		new CarTraceTask(this).execute(new String[]{applyId, selectedCarNo, AppConstants.CAR_TRACE});
		
	}
	
	
	@Override
	protected void onDestroy() {
		// mapView is set to null after destroy, so the null check keeps a second teardown from
		// touching it.
		if (mapView != null) {
			mapView.destroy();
			mapView = null;
		}
		destroyed=true;
		
		if(timer!=null){
			timer.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map keep its own state alongside the activity's saved state.
		mapView.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on Back and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		// The map is paused before super.onPause, and onResume resumes it before super.onResume.
		mapView.onPause();
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_title_back:
			this.finish();
			break;							
		case R.id.refresh:
			refreshData();
			break;
		}
		
	}

}
