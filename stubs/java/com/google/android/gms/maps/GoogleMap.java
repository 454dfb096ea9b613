// Stand-in for Google Maps' GoogleMap: keeps the markers, lines, polygons, camera, map type
// and style it is given, calls the listeners the app sets, and draws everything plainly on a blank
// background (no tiles, no network) inside its MapView. The real Maps client needs Play services
// and Google's servers, which are not available here.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObjectOwner;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private Integer styleBackground;
    private boolean trafficEnabled;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;

    private Marker infoWindowMarker;
    private Bitmap infoWindowBitmap;
    private CancelableCallback pendingCallback;
    private final Runnable cameraSettled = this::onCameraSettled;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean panning;

    private final MapObjectOwner owner = new MapObjectOwner() {
        @Override
        public void invalidate() {
            view.postInvalidate();
        }

        @Override
        public void remove(Object mapObject) {
            if (mapObject == infoWindowMarker) GoogleMap.this.hideInfoWindow();
            markers.remove(mapObject);
            polylines.remove(mapObject);
            view.postInvalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) GoogleMap.this.hideInfoWindow();
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    // ---- Map objects ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(owner, options);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(owner, options);
        polygons.add(polygon);
        view.postInvalidate();
        return polygon;
    }

    /** Removes every marker, line and polygon. */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        polylines.clear();
        polygons.clear();
        view.postInvalidate();
    }

    // ---- Camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelPendingCallback();
        setCamera(apply(update));
        settleLater(null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cancelPendingCallback();
        setCamera(apply(update));
        settleLater(callback);
    }

    /**
     * The camera jumps at once; the callback's onFinish and the camera-idle listener come on the
     * main thread afterwards, as they do after a real animation. A newer camera change first
     * cancels the callback still waiting.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    private CameraPosition apply(CameraUpdate update) {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        return update.change.apply(camera, width, height, density());
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        view.postInvalidate();
    }

    private void settleLater(CancelableCallback callback) {
        pendingCallback = callback;
        mainHandler.removeCallbacks(cameraSettled);
        mainHandler.post(cameraSettled);
    }

    private void cancelPendingCallback() {
        CancelableCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) callback.onCancel();
    }

    private void onCameraSettled() {
        CancelableCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) callback.onFinish();
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    // ---- Type, style, settings ----

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.postInvalidate();
    }

    /** Returns false when the style JSON cannot be read. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            styleBackground = backgroundOf(new JSONArray(style.getJson()));
        } catch (JSONException e) {
            return false;
        }
        view.postInvalidate();
        return true;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- Listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // ---- What a tap does (also the hooks a test calls) ----

    /**
     * A tap on the marker: the marker-click listener runs; when there is none or it returns false,
     * the camera centres on the marker and its info window opens. Returns the listener's answer.
     */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
        return false;
    }

    /** A tap on the marker's info window. */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    /** A tap on the map away from markers: closes the open info window, then the map-click listener. */
    public void performMapClick(LatLng point) {
        hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** What the map holds now, for a caller that checks what was put on it. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    // ---- Info window ----

    private void showInfoWindow(Marker marker) {
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) content = frame(contents);
            }
        }
        if (content == null && marker.getTitle() != null) content = frame(defaultContents(marker));
        infoWindowMarker = content == null ? null : marker;
        infoWindowBitmap = content == null ? null : render(content);
        view.postInvalidate();
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowBitmap = null;
        view.postInvalidate();
    }

    private View defaultContents(Marker marker) {
        Context context = view.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            layout.addView(snippet);
        }
        return layout;
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(view.getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(4 * density());
        background.setStroke(Math.max(1, (int) density()), Color.LTGRAY);
        frame.setBackground(background);
        int padding = (int) (8 * density());
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(contents, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private Bitmap render(View content) {
        int maxWidth = view.getWidth() > 0 ? view.getWidth() * 9 / 10 : (int) (300 * density());
        content.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, content.getMeasuredWidth());
        int height = Math.max(1, content.getMeasuredHeight());
        content.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---- Drawing ----

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private PointF toScreen(LatLng point) {
        double size = Mercator.worldSize(camera.zoom, density());
        double dx = Mercator.x(point.longitude) - Mercator.x(camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        double dy = Mercator.y(point.latitude) - Mercator.y(camera.target.latitude);
        return new PointF((float) (view.getWidth() / 2.0 + dx * size), (float) (view.getHeight() / 2.0 + dy * size));
    }

    private LatLng fromScreen(float x, float y) {
        double size = Mercator.worldSize(camera.zoom, density());
        double worldX = Mercator.x(camera.target.longitude) + (x - view.getWidth() / 2.0) / size;
        double worldY = Mercator.y(camera.target.latitude) + (y - view.getHeight() / 2.0) / size;
        return new LatLng(Mercator.latitude(worldY), Mercator.longitude(worldX));
    }

    private Bitmap iconOf(Marker marker) {
        BitmapDescriptor icon = marker.getIcon() != null ? marker.getIcon() : BitmapDescriptorFactory.defaultMarker();
        return icon.getBitmap(view.getContext());
    }

    private RectF markerRect(Marker marker, Bitmap icon) {
        PointF p = toScreen(marker.getPosition());
        float left = p.x - marker.getAnchorU() * icon.getWidth();
        float top = p.y - marker.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    private RectF infoWindowRect() {
        RectF markerRect = markerRect(infoWindowMarker, iconOf(infoWindowMarker));
        float left = markerRect.centerX() - infoWindowBitmap.getWidth() / 2f;
        float top = markerRect.top - infoWindowBitmap.getHeight();
        return new RectF(left, top, left + infoWindowBitmap.getWidth(), markerRect.top);
    }

    private int backgroundColor() {
        switch (mapType) {
            case MAP_TYPE_SATELLITE:
            case MAP_TYPE_HYBRID:
                return 0xff34432f;
            case MAP_TYPE_TERRAIN:
                return styleBackground != null ? styleBackground : 0xffe4ead5;
            default:
                return styleBackground != null ? styleBackground : 0xfff1efe9;
        }
    }

    /** The colour a style gives the land as a whole, or null when it gives none. */
    private static Integer backgroundOf(JSONArray rules) throws JSONException {
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            String feature = rule.optString("featureType", "all");
            String element = rule.optString("elementType", "all");
            if (!feature.equals("all") && !feature.equals("landscape")) continue;
            if (!element.equals("all") && !element.equals("geometry") && !element.equals("geometry.fill")) continue;
            JSONArray stylers = rule.optJSONArray("stylers");
            for (int j = 0; stylers != null && j < stylers.length(); j++) {
                String color = stylers.getJSONObject(j).optString("color", "");
                if (!color.isEmpty()) {
                    try {
                        return Color.parseColor(color);
                    } catch (IllegalArgumentException ignored) {
                        // not a colour this map can draw; look further
                    }
                }
            }
        }
        return null;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor());

        for (Polygon polygon : polygons) drawPolygon(canvas, polygon);
        for (Polyline polyline : polylines) drawPolyline(canvas, polyline);

        List<Marker> sorted = new ArrayList<>(markers);
        sorted.sort(Comparator.comparingDouble(Marker::getZIndex));
        for (Marker marker : sorted) {
            if (marker.isVisible() && marker.getPosition() != null) drawMarker(canvas, marker);
        }

        if (infoWindowMarker != null && infoWindowBitmap != null && infoWindowMarker.isVisible()) {
            RectF rect = infoWindowRect();
            canvas.drawBitmap(infoWindowBitmap, rect.left, rect.top, null);
        }
    }

    private Path pathOf(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = toScreen(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }

    private void drawPolyline(Canvas canvas, Polyline polyline) {
        if (polyline.getPoints().size() < 2) return;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(polyline.getWidth());
        paint.setColor(polyline.getColor());
        canvas.drawPath(pathOf(polyline.getPoints(), false), paint);
    }

    private void drawPolygon(Canvas canvas, Polygon polygon) {
        if (!polygon.isVisible() || polygon.getPoints().size() < 2) return;
        Path path = pathOf(polygon.getPoints(), true);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(polygon.getFillColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density());
        paint.setColor(polygon.getStrokeColor());
        canvas.drawPath(path, paint);
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        Bitmap icon = iconOf(marker);
        RectF rect = markerRect(marker, icon);
        canvas.drawBitmap(icon, rect.left, rect.top, null);
    }

    // ---- Touch: a tap clicks, a drag pans ----

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    panning = true;
                    cancelPendingCallback();
                }
                if (panning) {
                    panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) settleLater(null);
                else tap(event.getX(), event.getY());
                panning = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (panning) settleLater(null);
                panning = false;
                return true;
            default:
                return true;
        }
    }

    private void panBy(float dx, float dy) {
        double size = Mercator.worldSize(camera.zoom, density());
        double worldX = Mercator.x(camera.target.longitude) + dx / size;
        double worldY = Mercator.y(camera.target.latitude) + dy / size;
        LatLng target = new LatLng(Mercator.latitude(worldY), Mercator.longitude(worldX));
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    private void tap(float x, float y) {
        if (infoWindowMarker != null && infoWindowBitmap != null && infoWindowRect().contains(x, y)) {
            performInfoWindowClick(infoWindowMarker);
            return;
        }
        List<Marker> sorted = new ArrayList<>(markers);
        sorted.sort(Comparator.comparingDouble(Marker::getZIndex));
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Marker marker = sorted.get(i);
            if (marker.isVisible() && marker.getPosition() != null && markerRect(marker, iconOf(marker)).contains(x, y)) {
                performMarkerClick(marker);
                return;
            }
        }
        performMapClick(fromScreen(x, y));
    }
}
