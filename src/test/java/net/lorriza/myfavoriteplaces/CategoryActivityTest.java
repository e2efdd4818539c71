/*
 * Drives the category editor under Robolectric in two ways. The first test opens the editor from a
 * new place's form, names the category, picks an icon through the image picker and checks the
 * stored category and the form's spinner. The second test sends an empty name. Native graphics
 * mode gives real bitmaps, so the icon's size can be checked.
 */
package net.lorriza.myfavoriteplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Category;
import net.lorriza.myfavoriteplaces.db.pojo.Place;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryActivityTest extends AppTestBase {

    @Test
    public void aCategoryAddedFromAPlaceIsSavedWithItsIconAndSelected() throws Exception {
        PlaceDataActivity placeData = openPlace(new Place(), true);

        placeData.findViewById(R.id.BAddCategory).performClick();
        CategoryActivity editor = opened(placeData, CategoryActivity.class);
        ((EditText) editor.findViewById(R.id.edit_name)).setText("Beaches");
        editor.findViewById(R.id.BSearchIcon).performClick();

        SearchImagesActivity picker = opened(editor, SearchImagesActivity.class);
        assertEquals("Beaches", picker.getIntent().getStringExtra(SearchImagesActivity.QUERY));
        // Called with 300 and 100, this gives an icon that is checked below as 150 wide and 50
        // high, which keeps the same 3:1 proportion at half size.
        pick(picker, 300, 100, Color.BLUE);
        row(picker, 0).findViewById(R.id.image).performClick();
        returnTo(editor, picker);

        shadowOf(editor).clickMenuItem(R.id.action_ok);
        returnTo(placeData, editor);

        // The editor returns the category under the key "category". Its id is used to reread the
        // row, so the assertions check what was stored and not the copy held in memory.
        Category returned = (Category) shadowOf(editor).getResultIntent().getExtras().get("category");
        Category saved = CategoryDAO.getInstance(app).findById(returned.getId());
        assertEquals("Beaches", saved.getName());
        assertEquals(50, saved.getIcon().getHeight());
        assertEquals(150, saved.getIcon().getWidth());
        // The place form's spinner now has the new category selected, matched by its name.
        assertEquals("Beaches", ((Spinner) placeData.findViewById(R.id.spinner_Category)).getSelectedItem());
    }

    @Test
    public void okWithoutANameWarnsAndSavesNothing() {
        Category category = new Category();
        Intent intent = new Intent(app, CategoryActivity.class).putExtra("category", category);
        // The editor is started directly with an empty Category, with no place form behind it.
        CategoryActivity editor = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();

        shadowOf(editor).clickMenuItem(R.id.action_ok);

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(editor.isFinishing());
        // Five is the count of categories seeded at first start, so an unchanged count shows that
        // nothing was inserted.
        assertEquals(5, CategoryDAO.getInstance(app).findAll().size());
    }
}
