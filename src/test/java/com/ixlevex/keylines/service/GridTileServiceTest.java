/*
 * Checks the quick settings tile of the grid. One tap is expected to turn an inactive tile active
 * and start GridService, and a second tap turns it inactive and stops the service; Host's
 * nextStarted and nextStopped report the class names. Listening while Host reports the grid as
 * running must mark the tile active.
 */
package com.ixlevex.keylines.service;

import android.service.quicksettings.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixlevex.keylines.Host.gridRunning;
import static com.ixlevex.keylines.Host.nextStarted;
import static com.ixlevex.keylines.Host.nextStopped;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GridTileServiceTest {
    static final String GRID = GridService.class.getName();

    @Test
    public void aTapTogglesTheGridAndTheTile() {
        GridTileService service = Robolectric.buildService(GridTileService.class).create().get();
        Tile tile = service.getQsTile();
        // Setting the state first fixes the tile's starting point, whatever state it was created
        // with.
        tile.setState(Tile.STATE_INACTIVE);
        service.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals(GRID, nextStarted());
        service.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals(GRID, nextStopped());
    }

    @Test
    public void listeningShowsARunningGrid() {
        gridRunning(true);
        GridTileService service = Robolectric.buildService(GridTileService.class).create().get();
        // Inactive beforehand, so only onStartListening can make the tile active.
        service.getQsTile().setState(Tile.STATE_INACTIVE);
        service.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
    }
}
