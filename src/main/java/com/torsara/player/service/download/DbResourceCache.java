/*
 * Keeps a database table of downloaded resources and prunes the resource folder by last use. Each
 * operation opens its own connection and closes it in finally. Any exception is logged and
 * swallowed, so callers never see an error: get returns null and a failed write is simply lost.
 * The constructor creates the table if it is missing. initialize must supply the folder path
 * before removeOldResources runs, since that is the only method that reads it.
 */
package com.torsara.player.service.download;

import com.torsara.common.database.ISqlConnection;
import com.torsara.common.database.ISqlConnectionFactory;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.Resource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

@Singleton
public class DbResourceCache implements IResourceCache {
    private static final String ID_WHERE_CLAUSE = "_id = ?";
    private static final String TABLE_NAME = "downloadcache";
    private final ISqlConnectionFactory _connectionFactory;
    private final ILog _log;
    private String _resourcePath;

    @Inject
    public DbResourceCache(ISqlConnectionFactory connectionFactory, ILog log) {
        _connectionFactory = connectionFactory;
        _log = log.getSubLog(this);

        // Runs once per instance, before any query, so the later methods can assume the table
        // exists.
        _connectionFactory.ensureTableExists(TABLE_NAME, Resource.class);
    }

    @Override
    public void initialize(String resourcePath) {
        _resourcePath = resourcePath;
    }

    @Override
    public void put(Resource resource) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            connection.insert(TABLE_NAME, resource);
        } catch (Exception e) {
            _log.exception(e, String.format("put(%s)", resource.getId()));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public Resource get(String id) {
        Resource resource = null;

        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            // The id is bound to the "?" placeholder as an argument instead of being spliced into
            // the clause text.
            resource = (Resource) connection.selectSingle(TABLE_NAME, ID_WHERE_CLAUSE, new String[] { id });

            if (resource != null) {
                // Only the lastUsage column is written back, so each read counts as a use and
                // keeps the resource from being pruned by removeOldResources.
                resource.setLastUsage();
                connection.update(TABLE_NAME, ID_WHERE_CLAUSE, new String[] { id }, resource, "lastUsage");
            }
        } catch (Exception e) {
            _log.exception(e, String.format("getFromCacheById(%s)", id));
            // Also discards a resource that was read before the update failed, so this partial
            // success still returns null.
            resource = null;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        return resource;
    }

    @Override
    public void remove(String id) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            connection.delete(TABLE_NAME, ID_WHERE_CLAUSE, new String[] { id });
        } catch (Exception e) {
            _log.exception(e, String.format("remove(%s)", id));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public void clear() {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            connection.delete(TABLE_NAME);
        } catch (Exception e) {
            _log.exception(e, "clear");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public void removeOldResources(ReadableInstant oldTime) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();

            List<Resource> resources = connection.select(TABLE_NAME);

            Map<String, Resource> currentResources = new HashMap<String, Resource>();
            Map<String, Resource> oldResources = new HashMap<String, Resource>();
            for (Resource resource : resources) {
                // The cutoff is strict, so a resource last used exactly at oldTime counts as old.
                if (DateTime.parse(resource.getLastUsage()).isAfter(oldTime)) {
                    // Keyed by full file path so that folder entries can be matched against it,
                    // and of two rows with the same path only the later one is kept.
                    currentResources.put(resource.getFullFilePath(), resource);
                } else {
                    oldResources.put(resource.getFullFilePath(), resource);
                }
            }

            File dir = new File(_resourcePath);
            String[] files = dir.list();
            // Example: with a current a.png, an old b.png and a stray c.tmp in the folder, b.png
            // and c.tmp are deleted and only b.png's row is removed.
            for (String file : files) {
                String fullPath = new File(_resourcePath, file).getPath();

                // Deletes every file that does not back a current resource, whether or not it has
                // a row. The match is on exact path strings, so the folder path must be in the
                // same form as the stored paths.
                if (!currentResources.containsKey(fullPath)) {
                    _log.debug("Deleting resource '%s'", fullPath);
                    new File(fullPath).delete();

                    // Rows are removed only for old resources whose file is still in the folder,
                    // so old rows without a file stay in the table.
                    Resource resource = oldResources.get(fullPath);
                    if (resource != null) {
                        connection.delete(TABLE_NAME, ID_WHERE_CLAUSE, new String[] { resource.getId() });
                    }
                }
            }
        } catch (Exception e) {
            _log.exception(e, "removeOldResources");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
