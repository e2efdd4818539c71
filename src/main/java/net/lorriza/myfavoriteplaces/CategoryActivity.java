/*
 * Lets the user edit one category's name and icon, then hands the stored category back to whoever
 * opened the screen. onCreate fills the name field and icon view from the Category in the starting
 * intent. The icon button opens SearchImagesActivity, and the bitmap it returns replaces the held
 * icon. OK checks the name, copies the name and held icon into the category, saves it through
 * CategoryDAO and finishes with it as the result. A picked icon therefore reaches the database
 * only through OK.
 */
package net.lorriza.myfavoriteplaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.lorriza.myfavoriteplaces.db.CategoryDAO;
import net.lorriza.myfavoriteplaces.db.pojo.Category;

/**
 * Edits the name and icon of the Category passed under "category" (id 0 adds a new one), saves it
 * on OK and returns the saved Category under "category".
 */
public class CategoryActivity extends AppCompatActivity {

    /**
     * onActivityResult matches this request code to recognise the icon search's answer; results
     * only come back to the activity that started the request.
     */
    private static final int RESPONSE_SEARCH_IMAGES = 1000;

    private EditText editName;
    private ImageView categoryIcon;

    private Category category;
    /**
     * Pending icon: it starts as the category's current icon and is replaced by a picked one. It
     * is copied into the category only on OK, so cancelling leaves the category as it came.
     */
    private Bitmap icon;



    ///////////////////////////////////////////////////////////////////
    // EVENTS
    ///////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initElements();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ok_cancel, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                onClickOk();
                return true;
            case R.id.action_cancel:
                onClickCancel();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A back press or cancel in the picker, or a result without extras, leaves the held icon
        // and the view unchanged.
        if (requestCode == RESPONSE_SEARCH_IMAGES && resultCode == Activity.RESULT_OK && result != null && result.getExtras() != null) {
            // The picker puts the image straight into the result extras as a Bitmap.
            icon = (Bitmap) result.getExtras().get(SearchImagesActivity.RESPONSE_IMAGE);
            categoryIcon.setImageBitmap(icon);
        }
    }
    ///////////////////////////////////////////////////////////////////



    private void initElements() {
        // The screen must be started with extras holding a Category under "category"; with no
        // extras, getExtras() is null and this line throws.
        category = (Category) getIntent().getExtras().get("category");
        icon = category.getIcon();

        editName = findViewById(R.id.edit_name);
        categoryIcon = findViewById(R.id.category_icon);

        editName.setText(category.getName());
        categoryIcon.setImageBitmap(icon);

        findViewById(R.id.BSearchIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearchIcon();
            }
        });
    }



    private void onClickSearchIcon() {
        Intent intent = new Intent(this, SearchImagesActivity.class);
        intent.putExtra(SearchImagesActivity.ICON_MODE, true);
        // The current text is the search query, so a name typed before searching guides the images
        // offered; an empty field sends an empty query.
        intent.putExtra(SearchImagesActivity.QUERY, editName.getText().toString());
        startActivityForResult(intent, RESPONSE_SEARCH_IMAGES);
    }



    private void onClickOk() {
        String name = editName.getText().toString();

        // Name is required
        if (name.isEmpty()) {
            // The dialog's OK moves focus back to the name field; the return below keeps the
            // screen open without saving.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.name_required)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editName.requestFocus();
                            dialog.dismiss();
                        }
                    });
            dialog.create().show();
            return;
        }

        category.setName(name);
        category.setIcon(icon);
        // The object save returns replaces the field and is the one sent back to the caller.
        category = CategoryDAO.getInstance(this).save(category);

        Intent intent = new Intent();
        intent.putExtra("category", category);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }



    private void onClickCancel() {
        // No intent is attached, so the caller's onActivityResult gets null data along with
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
