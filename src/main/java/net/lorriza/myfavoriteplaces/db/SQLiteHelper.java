/*
 * Base class of the DAOs: opens the myfavoriteplaces.db file and, through SQLiteOpenHelper, builds
 * it from raw SQL resources on first open or when its stored version is below DATABASE_VERSION.
 * The schema script and a seed-data script chosen by device language are opened as streams in the
 * constructor and run by executeVersion.
 */
package net.lorriza.myfavoriteplaces.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import net.lorriza.myfavoriteplaces.R;

public abstract class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "myfavoriteplaces.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLES[] = {"Category", "Place", "PlacePhoto"};

    private final InputStream createSQL;
    private final InputStream dataSQL;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        createSQL = context.getResources().openRawResource(R.raw.database_schema);
        // A Spanish-language device gets the Spanish seed data; every other language gets English.
        dataSQL = context.getResources().openRawResource(("es".equals(Locale.getDefault().getLanguage()) ? R.raw.initialdate_es : R.raw.initialdate_en));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeVersion(db, createSQL);
        executeVersion(db, dataSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops all three tables and rebuilds them from the scripts, so rows the user
        // saved are lost.
        for(String tableName : TABLES) {
            String sql = "drop table if exists " + tableName + ";";
            db.execSQL(sql);
        }
        executeVersion(db, createSQL);
        executeVersion(db, dataSQL);
    }

    // Reads a SQL script and runs each ';'-separated statement
    private void executeVersion(SQLiteDatabase db, InputStream is) {
        StringBuilder sql = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line = null;

            while ((line = reader.readLine()) != null) {
                sql.append(line);
                sql.append(" ");
            }
        } catch (IOException error) {
            sql = null;
        }

        // Lines were joined with spaces so a statement may span lines; splitting on ';' means the
        // scripts may use it only as a terminator, and blank pieces, such as the text after the
        // last ';', are skipped.
        String[] allSQL = sql.toString().split(";");
        for (String statement : allSQL) {
            if (!statement.trim().isEmpty())
                db.execSQL(statement);
        }
    }

}
