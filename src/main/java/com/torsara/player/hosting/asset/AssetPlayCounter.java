/*
 * Keeps per-asset play counts in the asset_play_counts table, one row per asset id, through a
 * connection factory. Each call opens its own connection and closes it in finally. Any failure is
 * logged rather than thrown.
 */
package com.torsara.player.hosting.asset;

import com.torsara.common.database.ISqlConnection;
import com.torsara.common.database.ISqlConnectionFactory;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.interfaces.ILog;

public class AssetPlayCounter implements IAssetPlayCounter {
    private static final String TableName = "asset_play_counts";

    private final ISqlConnectionFactory _connectionFactory;
    private final ILog _log;

    public AssetPlayCounter(ISqlConnectionFactory connectionFactory,
                            ILog log) {
        _connectionFactory = connectionFactory;

        // Creating the table up front lets get, inc and clear assume that it exists.
        _connectionFactory.ensureTableExists(TableName,
                AssetPlayCountData.class);

        _log = log.getSubLog(this);
    }

    /**
     * Returns 0 both when the asset has no row and when the query fails.
     */
    @Override
    public int get(String assetId) {
        int ret = 0;
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();

            AssetPlayCountData data = (AssetPlayCountData) connection.selectSingle(TableName,
                    "_id = ?",
                    new String[]{assetId});

            if (data != null) {
                ret = data.count;
            }
        } catch (Exception e) {
            _log.exception(e, String.format("get(%s)", assetId));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return ret;
    }

    /**
     * A missing row is first inserted with count 0 and then updated to 1. An existing count of 4
     * becomes 5.
     */
    @Override
    public void inc(String assetId) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();

            AssetPlayCountData data = (AssetPlayCountData) connection.selectSingle(TableName,
                    "_id = ?",
                    new String[]{assetId});

            if (data == null) {
                data = AssetPlayCountData.create(assetId);
                connection.insert(TableName, data);
            }

            ++data.count;

            // Only the count column is written, and the row is matched on the asset id.
            connection.update(TableName,
                    "_id = ?",
                    new String[]{assetId},
                    data,
                    "count");

        } catch (Exception e) {
            _log.exception(e, String.format("inc(%s)", assetId));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Deletes the asset's row, so a later get returns 0 and the next inc starts again from 1.
     */
    @Override
    public void clear(String assetId) {
        ISqlConnection connection = null;
        try {
            connection = _connectionFactory.create();

            connection.delete(TableName,
                    "_id = ?",
                    new String[]{assetId});

        } catch (Exception e) {
            _log.exception(e, String.format("clear(%s)", assetId));
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
