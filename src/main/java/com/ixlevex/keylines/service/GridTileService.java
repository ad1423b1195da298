package com.ixlevex.keylines.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.ixlevex.keylines.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * <p/>
 * <p>
 * A QuickSettings Tile service which allows the user to turn the grid on and off anywhere in the
 * system.
 * </p>
 *
 * @see GridService
 */
public class GridTileService extends TileService {

    FirebaseAnalytics firebaseAnalytics;

    // Listen for on click events from the service and check tile state, then handle accordingly
    @Override
    public void onClick() {
        super.onClick();
        Tile tile = getQsTile();
        // Tapping flips between active and inactive and starts or stops the grid service to match;
        // an unavailable tile stays unavailable.
        switch (tile.getState()) {
            case Tile.STATE_INACTIVE:
                setTileState(Tile.STATE_ACTIVE, tile);
                // Started through the application context so the service's lifetime is not tied to
                // this tile service.
                getApplicationContext().startService(new Intent(this, GridService.class));
                break;
            case Tile.STATE_ACTIVE:
                setTileState(Tile.STATE_INACTIVE, tile);
                getApplicationContext().stopService(new Intent(this, GridService.class));
                break;
            case Tile.STATE_UNAVAILABLE:
                setTileState(Tile.STATE_UNAVAILABLE, tile);
                break;
        }
    }

    // Log analytics to Firebase
    @Override
    public void onTileAdded() {
        // Fetched on each event rather than held from creation, since the field is not set
        // anywhere else.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("tile_added", "tile_added");
        firebaseAnalytics.logEvent("quicksettings_tile", bundle);
        super.onTileAdded();
    }


    // Log analytics to Firebase
    @Override
    public void onTileRemoved() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("tile_removed", "tile_removed");
        firebaseAnalytics.logEvent("quicksettings_tile", bundle);
        super.onTileRemoved();
    }

    // Check if service is running and set tile state accordingly
    @Override
    public void onStartListening() {
        if (checkServiceRunning(GridService.class)) {
            setTileState(Tile.STATE_ACTIVE, getQsTile());
        } else {
            setTileState(Tile.STATE_INACTIVE, getQsTile());
        }
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    // Set the state of the tile based on the toggle
    void setTileState(int tileState, Tile tile) {
        // Each state sets its icon and state and then calls updateTile, without which the shown
        // tile would not change.
        Icon icon;
        switch (tileState) {
            case Tile.STATE_INACTIVE:
                icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_image_grid_off);
                tile.setIcon(icon);
                tile.setState(Tile.STATE_INACTIVE);
                tile.updateTile();
                break;
            case Tile.STATE_ACTIVE:
                icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_image_grid_on);
                tile.setIcon(icon);
                tile.setState(Tile.STATE_ACTIVE);
                tile.updateTile();
                break;
            case Tile.STATE_UNAVAILABLE:
                icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_image_grid_off);
                tile.setIcon(icon);
                tile.setState(Tile.STATE_UNAVAILABLE);
                tile.updateTile();
                break;
        }
    }

    // Check if service is running and return result
    private boolean checkServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service and matches it by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
