/*
 * Shows the finding-way spots as pins on the map view shared through mApp, optionally kept to one
 * layer. onCreate wires the back button, converts each kept spot's longitude and latitude with one
 * Projection, adds a numbered Marker per spot and centres the map on the first one. The map view
 * is then put into the screen's frame layout, and onDestroy removes it again, so the same view can
 * be shown by the next screen.
 */
package com.talvetix.history.screen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.view.Marker;
import com.dw.projection.Projection;
import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Spot;

/**
 * Route finding: the finding-way spots of road.json as pins on the app's map. "layer_index" keeps
 * the spots of one layer; -1 (or none) keeps all.
 */
public class HistoryAct_Roadfinding extends Activity_Base {

    private FrameLayout layout_mapview;

    @Override
    protected int setContentView() {
        return R.layout.history_act_roadfinding;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the default -1 every spot is kept; with 2, only spots whose getLayerIndex() is 2.
        int layerIndex = getIntent().getIntExtra("layer_index", -1);

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Latitude/longitude to map coordinates, as on the spot page's map.
        Projection projection = new Projection();
        projection.SetSrcType(1, 0);
        projection.SetDstType(1, 7);
        Bitmap pin = createResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin_spot));

        // Clears the pins left on the shared map from earlier use, so only this screen's spots are
        // shown and the marker numbers start at 0.
        mApp.getMap().removeOverlayAll();
        Coordinate first = null;
        int pins = 0;
        for (Item_Spot spot : getFindingWayData()) {
            if (layerIndex != -1 && spot.getLayerIndex() != layerIndex) {
                continue;
            }
            Coordinate coordinate = new Coordinate();
            // x takes the longitude and y the latitude, in that order, before the conversion.
            coordinate.setXY(spot.getLongitude(), spot.getLatitude());
            coordinate = projection.Conv(coordinate);
            // Numbered in list order, so getOverlay(n) is the n-th spot's pin.
            Marker marker = new Marker(pins++, coordinate, spot.getTitle()[mApp.getLanguage()], pin);
            mApp.getMap().addOverlay(marker);
            marker.setOffset(0, -pin.getHeight() / 2);
            if (first == null) {
                first = coordinate;
            }
        }
        try {
            // first stays null when no spot passed the filter; the map is then not re-centred.
            if (first != null) {
                mApp.getMap().setMapCenter(first, 4);
            }
        } catch (NullPointerException e) {
            System.out.print("MapView Scale Null");
        }
        // The map view is shared through mApp; onDestroy detaches it again.
        layout_mapview = (FrameLayout) findViewById(R.id.layout_mapview);
        layout_mapview.addView(mApp.getMap(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mApp.setTypeFace(layout_base);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A view can have only one parent, so the shared map must be detached here before another
        // layout can add it.
        layout_mapview.removeAllViews();
    }
}
