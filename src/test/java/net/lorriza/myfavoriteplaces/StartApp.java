/*
 * Resolves the package's launcher activity through the package manager and drives it from create
 * to resume with Robolectric's setup before reading anything. It then reports three things in
 * order. First is the options menu, filled into the menu of a PopupMenu that is never shown. Next
 * is the visible view tree under the content view, walked depth-first by print. Last, the whole
 * decor view is drawn into a bitmap. Nothing is asserted, so the test fails only when a step
 * throws.
 */
package net.lorriza.myfavoriteplaces;


import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host as the launcher would, with location allowed, and prints what its
 * screen shows (saved as target/start.png too). Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        grantLocation(40.4168, -3.7038);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first match is used; if the manifest declares no launcher activity, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        System.out.println("Started " + info.activityInfo.name + ", title \"" + activity.getTitle() + "\"");
        // onCreateOptionsMenu needs a Menu to fill, and a PopupMenu that is never shown supplies
        // one.
        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        activity.onCreateOptionsMenu(popup.getMenu());
        for (int i = 0; i < popup.getMenu().size(); i++) {
            System.out.println("  menu: " + popup.getMenu().getItem(i).getTitle());
        }
        print(activity.findViewById(android.R.id.content), "  ");

        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; createBitmap throws if either side is zero, so this
        // step depends on setup having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName throws for an id not found in the resources, such as one made by
        // View.generateViewId.
        String id = view.getId() != View.NO_ID ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof MapView) {
            GoogleMap map = mapOf((MapView) view);
            System.out.println(indent + "  map centred on " + map.getCameraPosition().target.latitude + ","
                    + map.getCameraPosition().target.longitude + ", " + map.getMarkers().size() + " markers");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces: the content view prints at two, its children at
                // four.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
