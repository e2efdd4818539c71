/*
 * Builds a plain-text send intent with a map link to the place's coordinates and shared app
 * strings, then shows the system chooser.
 */
package net.lorriza.myfavoriteplaces.managers;

import android.content.Context;
import android.content.Intent;

import net.lorriza.myfavoriteplaces.R;
import net.lorriza.myfavoriteplaces.db.pojo.Place;

public class ShareManager {

    public static void share(Context ctx, Place place){
        // The link carries only latitude and longitude and has no scheme; the place name goes only
        // into the subject.
        String mapUrl = "maps.google.es/maps?geo=0,0&q=" + place.getLat() + "," + place.getLng();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, place.getName() + " (" + ctx.getResources().getString(R.string.share_with_app) + ")");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, mapUrl + "\n\n" + ctx.getResources().getString(R.string.share_with_app) + "\n\n" + ctx.getResources().getString(R.string.download_from));
        // The chooser shows the app picker on each share instead of sending straight to a default
        // app.
        ctx.startActivity(Intent.createChooser(sharingIntent, ctx.getResources().getString(R.string.share_with)));
    }
}
