/*
 * Persists per-feed social items as JSON rows in one SQL table, keyed by item id and carrying the
 * feed id in a column. The constructor wipes the table when the stored schema version setting is
 * below CurrentDbVersion, then makes sure the table exists. Reads run on the caller's thread,
 * while add and remove each start a new thread, so callers get no result and a write may land
 * after a later read. Each operation opens its own connection and closes it in finally. _execLock
 * serializes the feed select, the feed delete and the delete-then-insert in add. Errors are logged
 * rather than thrown.
 */
package com.torsara.player.social;

import com.torsara.common.database.ISqlConnection;
import com.torsara.common.database.ISqlConnectionFactory;
import com.torsara.common.database.JsonSocialItem;
import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.IValueMetricProvider;
import com.torsara.common.metric.MetricCategory;
import com.torsara.common.metric.ValueMetric;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DbSocialCache implements ISocialItemCache {

    /**
     * Stored in the SocialDbVersion setting. Raising this number wipes all cached items once on
     * the next start.
     */
    private final static int CurrentDbVersion = 2;
    
    private static final String ItemsTable = "social_items";
    
    private final static String DbVersionSetting = "SocialDbVersion";
    
    private final ISqlConnectionFactory _connectionFactory;
    private final SocialItemParser _parser;
    private final ObjectMapper _mapper;
    
    private final ILog _log;
    
    private final Object _execLock;

    @Inject
    public DbSocialCache(ISqlConnectionFactory connectionFactory, SocialItemParser parser, Settings settings, IMetricProvider metricProvider, ObjectMapper mapper, ILog log) {
        _connectionFactory = connectionFactory;
        _parser = parser;
        _mapper = mapper;
        _log = log.getSubLog(this);
        _execLock = new Object();

        // A missing setting reads as 0, so a first start also drops the table before creating it.
        if (settings.getInt(DbVersionSetting, 0) < CurrentDbVersion) {
            _log.info("Clearing the social items table, because of db version update.");
            dropTable();
            // The version is written only after the drop, so the wipe runs once per version
            // change.
            settings.setInt(DbVersionSetting, CurrentDbVersion);
        }
        ensureTableExists();
        
        metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    private void dropTable() {
        _connectionFactory.dropTable(ItemsTable);
    }

    private void ensureTableExists() {
        _connectionFactory.ensureTableExists(ItemsTable, JsonSocialItem.class);
    }
    
    /**
     * Returns parsed items for one feed, or an empty list if the connection or select fails. If an
     * exception occurs partway through, the items gathered so far are returned. Rows with a null
     * or undecodable body are deleted while the connection is still open, so they are skipped on
     * later reads too.
     */
    public List<SocialItemInFeed> getItemsForFeed(String feedId) {
        List<SocialItemInFeed> items = new ArrayList<>();
        
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
            
            List<JsonSocialItem> jsonItems;
            synchronized (_execLock) {
                jsonItems = connection.select(ItemsTable, "feedId = ?", new String[] { feedId });
            }

            _log.debug("Feed '%s' has %d items.", feedId, jsonItems.size());

            for (JsonSocialItem jsonItem : jsonItems) {
                String itemId = jsonItem._id;
                
                String body = jsonItem.body;
                if (body == null) {
                    _log.error("Body from item '%s' in feed '%s' was null.", itemId, feedId);
                    deleteItem(jsonItem._id, connection);
                    continue;
                }
                SocialItemInFeed item = _parser.toSocialItemInFeed(body);
                if (item == null) {
                    _log.error("Item '%s' in feed '%s' could not be decoded.", itemId, feedId);
                    deleteItem(jsonItem._id, connection);
                    continue;
                }
                items.add(item);
            }
        } catch (Exception e) {
            _log.exception(e, String.format("getItemsForFeed(%s)", feedId));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        
        return items;
    }

    /**
     * Deletes an item using the caller's open connection.
     */
    private void deleteItem(String itemId, ISqlConnection connection) {
        // Exceptions are logged and swallowed so that one failed delete does not abort the
        // caller's read loop.
        try {
            connection.delete(ItemsTable, "_id = ?", new String[] { itemId });
        } catch (Exception e) {
            _log.exception(e, String.format("deleteItem(%s)", itemId));
        }
    }
    
    /**
     * Removes every row of one feed under the lock and logs how many rows were deleted.
     */
    public void deleteItemsForFeed(String feedId) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();
    
            synchronized (_execLock) {
                int count = connection.delete(ItemsTable, "feedId = ?", new String[] { feedId });
                _log.debug("[Feed: %s] Deleted %d items from feed.", feedId, count);
            }
        } catch (Exception e) {
            _log.exception(e, "deleteItemsForFeed");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * Runs on a new thread each call. Any existing row with the same item id is deleted before the
     * insert, both under the lock, so the id maps to one row. If serialization fails, it is logged
     * and nothing is written.
     */
    @Override
    public void add(final SocialItemInFeed item) {
        Thread cacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                _log.debug("Caching social item '%s'.", item.getId());
            
                ISqlConnection connection = null;
                try {
                    connection = _connectionFactory.create();
                
                    String json = null;
                    try {
                        json = _mapper.writeValueAsString(item);
                    } catch (JsonProcessingException e) {
                        _log.exception(e, "onCacheSocialItem");
                    }
                
                    if (json != null) {
                        String itemId = item.getId();
                        synchronized (_execLock) {
                            connection.delete(ItemsTable, "_id = ?", new String[] { itemId });
                            connection.insert(ItemsTable, JsonSocialItem.create(itemId, item.getFeedId(), json));
                        }
                    }
                } catch (Exception e) {
                    _log.exception(e, "onCacheSocialItem");
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
        
        cacheThread.start();
    }
    /**
     * With no feed id, every row with this item id is removed, whatever its feed.
     */
    @Override
    public void remove(String itemId) {
        remove(itemId, null);
    }

    /**
     * Runs on a new thread each call. A non-null feedId restricts the delete to that feed. A log
     * line is written only when at least one row was removed.
     */
    @Override
    public void remove(final String itemId, final String feedId) {
       
        Thread cacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String methodName = String.format("remove(itemId: %s%s)", itemId,
                  feedId != null ? String.format(", feedId: %s", feedId) : "");
                ISqlConnection connection = null;
                try {
                    connection = _connectionFactory.create();
            
                    String query;
                    String[] whereArgs;
                    if (feedId != null) {
                        query = "_id = ? and feedId = ?";
                        whereArgs = new String[] { itemId, feedId };
                    } else {
                        query = "_id = ?";
                        whereArgs = new String[] { itemId };
                    }
            
                    int deleted = connection.delete(ItemsTable, query, whereArgs);
                    if (deleted > 0) {
                        _log.info("[Method: %s] Item deleted.", methodName);
                    }
                } catch (Exception e) {
                    _log.exception(e, methodName);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
        cacheThread.start();
        
    }
    
    /**
     * Deletes all rows synchronously on the caller's thread. The table itself is kept.
     */
    public void clear() {
        _log.info("Clearing social items table.");

        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();

            connection.delete(ItemsTable);
        } catch (Exception e) {
            _log.exception(e, "clear");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Reports the row count of the items table. It opens a connection on each read and reports 0
     * if counting fails.
     */
    private class ValueMetricProvider implements IValueMetricProvider {
        @Override
        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<>(1);
            metrics.add(new ValueMetric(MetricCategory.Social, "SocialItemsInDb", getCachedItemsCount()));
            return metrics;
        }

        private int getCachedItemsCount() {
            int itemsCount = 0;

            ISqlConnection connection = null;
            try {
                connection = _connectionFactory.create();
                itemsCount = connection.count(ItemsTable);
            } catch (Exception e) {
                _log.exception(e, "getCachedItemsCount");
            }finally {
                if (connection != null) {
                    connection.close();
                }
            }

            return itemsCount;
        }
    }

}
