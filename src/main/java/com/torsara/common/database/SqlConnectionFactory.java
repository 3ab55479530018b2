/*
 * Singleton SQLiteOpenHelper for one database file that hands out pooled SqlConnection objects,
 * all sharing one map of table definitions, and drops outdated tables on schema upgrades.
 * ensureTableExists and dropTable take a connection from create and close it in a finally block.
 * asyncLoad passes a cached table definition to SqlLoaderCallbacks, which loads the table through
 * the LoaderManager. close disposes every pooled connection before the helper itself closes.
 */
package com.torsara.common.database;

import android.app.LoaderManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsara.sdk.interfaces.ILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SqlConnectionFactory extends SQLiteOpenHelper implements ISqlConnectionFactory {

    //region Fields
    private static final String DATABASE_NAME = "playerDatabase.db";

    /**
     * When this is higher than the version stored in the file, the next getWritableDatabase runs
     * onUpgrade, so each new value needs a matching case there.
     */
    public static final int DATABASE_VERSION = 32;

    private final ILog _log;
    private final SqlLoaderCallbacks _loaderCallbacks;
    /**
     * Grows whenever every pooled connection is in use, and is emptied only by close.
     */
    private final List<SqlConnection> _connections;
    /**
     * The one definition map given to every SqlConnection, including the temporary one made in
     * onUpgrade.
     */
    private final Map<String, TableDef> _tableDefs;
    //endregion

    //region Constructor
    @Inject
    public SqlConnectionFactory(Context context, LoaderManager loaderManager, ILog log) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        _log = log.getSubLog(this);
        // The callbacks get this helper, so the loaders read the same database file as the pooled
        // connections.
        _loaderCallbacks = new SqlLoaderCallbacks(context, this, loaderManager, log);
        _connections = new ArrayList<SqlConnection>();
        _tableDefs = new HashMap<String, TableDef>();
    }
    //endregion

    //region SQLiteOpenHelper callbacks
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * The branch for each version step from the old to the new version runs in turn, so jumping
     * several versions at once drops the tables of every step. Dropped tables are
     * created again later by ensureTableExists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Wraps the database handed to the callback instead of calling create; this connection is
        // neither pooled nor disposed, and sharing _tableDefs means each dropped table loses its
        // cached definition too.
        final ISqlConnection connection = new SqlConnection(db, _tableDefs);

        try {
            // Example: going from 29 to 32 runs steps 30, 31 and 32, dropping app_loader, apps,
            // downloadcache, unsent_messages and edu_settings.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                switch (version) {
                    case 31:
                        connection.dropTable("unsent_messages");
                        break;
                    case 30:
                        connection.dropTable("app_loader");
                        connection.dropTable("apps");
                        connection.dropTable("downloadcache");
                        break;
                    case 29:
                    case 28:
                        connection.dropTable("app_loader");
                        connection.dropTable("apps");
                        break;

                    case 27:
                    case 26:
                        connection.dropTable("unsent_messages");
                        break;

                    case 32:
                        connection.dropTable("edu_settings");
                        break;
                    // Any other version step drops every listed table.
                    default:
                        final String[] tables = {"unsent_messages", "social_items", "venue_contents", "downloadcache", "apps", "app_loader" };
                        for (String table : tables) {
                            connection.dropTable(table);
                        }
                        break;

                }
            }
        } catch (DbException e) {
            // The try surrounds the whole loop, so one failed drop skips all remaining steps; the
            // error is only logged and the database still opens.
            _log.exception(e, "onUpgrade");
        }
    }
    //endregion

    //region ISqlConnectionFactory implementation
    @Override
    public ISqlConnection create() throws DbException {
        SqlConnection connection = null;

        // Searching, creating and calling use() all happen under one lock, so two threads cannot
        // claim the same free connection.
        synchronized (_connections) {
            for (SqlConnection value : _connections) {
                if (!value.isInUse()) {
                    connection = value;
                    break;
                }
            }

            if (connection == null) {
                // The first call to getWritableDatabase may run onCreate or onUpgrade before
                // returning.
                connection = new SqlConnection(getWritableDatabase(), _tableDefs);

                _connections.add(connection);
            }

            connection.use();
        }

        return connection;
    }

    @Override
    public void ensureTableExists(String table, Class type) {
        ISqlConnection connection = null;

        try {
            // Any failure is only logged, so callers get no signal that the table is missing.
            connection = create();
            connection.createTable(table, type);
        } catch (Exception e) {
            _log.exception(e, "ensureTableExists");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public void dropTable(String table) {
        ISqlConnection connection = null;

        try {
            connection = create();
            connection.dropTable(table);
        } catch (Exception e) {
            _log.exception(e, String.format("dropTable(%s)", table));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public void asyncLoad(String table, ISqlLoaderListener listener) {
        TableDef tableDef = null;

        synchronized (_tableDefs) {
            // Yields null for a table that createTable has not registered yet; it is passed on
            // unchanged.
            tableDef = _tableDefs.get(table);
        }

        _loaderCallbacks.initLoader(tableDef, listener);
    }
    //endregion

    //region SQLiteOpenHelper overrides
    @Override
    public void close() {
        // Each connection is disposed and the list cleared, so later create calls open fresh
        // connections.
        for (SqlConnection connection : _connections) {
            connection.dispose();
        }

        _connections.clear();

        super.close();
    }
    //endregion
}
