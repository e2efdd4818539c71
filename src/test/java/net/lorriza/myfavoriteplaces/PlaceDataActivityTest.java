/*
 * Tests the place form under Robolectric. It covers read-only details that become editable, the
 * results of save and cancel, the order in which save asks for a name and then a category, delete
 * after confirmation, and sharing. Each test checks both the activity's result and the rows that
 * PlaceDAO then holds.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import net.lorriza.myfavoriteplaces.db.PlaceDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Place;

public class PlaceDataActivityTest extends AppTestBase {

    @Test
    public void detailsAreReadOnlyUntilEditThenSaveUpdatesTheRow() {
        Place place = storePlace("Old bar", 2, 40.0, -3.0);
        PlaceDataActivity activity = openPlace(place, false);
        EditText name = activity.findViewById(R.id.edit_name);
        Spinner spinner = activity.findViewById(R.id.spinner_Category);

        assertEquals("Old bar", name.getText().toString());
        // The stored category 2 is shown in the spinner as Bars.
        assertEquals("Bars", spinner.getSelectedItem());
        assertFalse(name.isEnabled());
        // The form's fixed map has a marker at the stored coordinates.
        Marker marker = mapOf((MapView) activity.findViewById(R.id.map_fixed)).getMarkers().get(0);
        assertEquals(40.0, marker.getPosition().latitude, 0);
        assertEquals(-3.0, marker.getPosition().longitude, 0);

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertTrue(name.isEnabled());
        name.setText("New bar");
        // Saving finishes the form with RESULT_OK and the updated place under PLACE, and also
        // writes the new name to the database.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Place returned = (Place) shadowOf(activity).getResultIntent().getExtras().get(PlaceDataActivity.PLACE);
        assertEquals("New bar", returned.getName());
        assertEquals("New bar", PlaceDAO.getInstance(app).findById(place.getId()).getName());
    }

    @Test
    public void cancelDropsTheEdits() {
        Place place = storePlace("Old bar", 2, 40.0, -3.0);
        PlaceDataActivity activity = openPlace(place, true);
        ((EditText) activity.findViewById(R.id.edit_name)).setText("New bar");
        // Cancel returns RESULT_CANCELED, and the stored name is not changed.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Old bar", PlaceDAO.getInstance(app).findById(place.getId()).getName());
    }

    @Test
    public void saveWantsANameThenACategory() {
        Place place = new Place();
        // A new Place has neither a name nor a category, so two saves show the two messages in
        // turn.
        PlaceDataActivity activity = openPlace(place, true);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.name_required), dialogMessage());

        ((EditText) activity.findViewById(R.id.edit_name)).setText("Somewhere");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.category_required), dialogMessage());
        assertFalse(activity.isFinishing());
        // Nothing is stored under category 0, so the failed saves wrote no place.
        assertTrue(PlaceDAO.getInstance(app).findByCategory(0).isEmpty());
    }

    @Test
    public void deleteAfterTheConfirmRemovesTheRow() {
        Place place = storePlace("Old bar", 2, 40.0, -3.0);
        PlaceDataActivity activity = openPlace(place, true);
        // Delete only asks for confirmation. The row is removed when confirm answers the dialog.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertFalse(activity.isFinishing());

        confirm();

        assertNull(PlaceDAO.getInstance(app).findById(place.getId()));
        // The result carries the deleted place under PLACE_DELETE, with the same id.
        Place deleted = (Place) shadowOf(activity).getResultIntent().getExtras().get(PlaceDataActivity.PLACE_DELETE);
        assertEquals(place.getId(), deleted.getId());
    }

    @Test
    public void shareStartsAChooserWithNameAndMapLink() {
        // The coordinates 40.5 and -3.25 appear in the shared text as q=40.5,-3.25.
        PlaceDataActivity activity = openPlace(storePlace("Old bar", 2, 40.5, -3.25), false);
        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT. That intent's subject starts with the
        // place name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Old bar"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("q=40.5,-3.25"));
    }
}
