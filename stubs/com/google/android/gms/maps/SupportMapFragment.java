package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for the Maps SDK's SupportMapFragment: the map renderer is not rebuilt. It shows a plain
 * map of the whole world (longitude -180..180 across, latitude 90..-90 down) with its markers, and
 * hands its {@link GoogleMap} to onMapReady once its view exists. A tap on the map becomes a
 * position for the click listener; {@link GoogleMap#dragMarker} drags a marker.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();
    private OnMapReadyCallback mCallback;

    public void getMapAsync(OnMapReadyCallback callback) {
        mCallback = callback;
        if (getView() != null) {
            callback.onMapReady(mMap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMap.mView = view;
        if (mCallback != null) {
            mCallback.onMapReady(mMap);
        }
    }

    private class MapView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(170, 211, 223));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
                // The tap maps linearly over the whole world and ignores the camera, whereas the
                // Maps SDK projects through the camera.
                mMap.click(new LatLng(90 - event.getY() * 180 / getHeight(), event.getX() * 360 / getWidth() - 180));
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Marker marker : mMap.mMarkers) {
                mPaint.setColor(Color.HSVToColor(new float[] {marker.getHue(), 1f, 1f}));
                LatLng position = marker.getPosition();
                float x = (float) ((position.longitude + 180) * getWidth() / 360);
                float y = (float) ((90 - position.latitude) * getHeight() / 180);
                canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, mPaint);
            }
        }
    }
}
