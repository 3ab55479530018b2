/*
 * Each public method opens its own connection from the factory and closes it in finally, so calls
 * share no connection. The table is ensured once in the constructor, before any call. Alerts are
 * written as JSON by the mapper and read back through the same mapper, keyed by cap id in the _id
 * column.
 */
package com.torsara.player.cap;

import com.torsara.common.database.ISqlConnection;
import com.torsara.common.database.ISqlConnectionFactory;
import com.torsara.common.database.JsonDataItem;
import com.torsara.player.model.cap.CapAlert;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps a copy of the alerts in the player database, one JSON row per cap id, so alerts survive a
 * restart while the server cannot be reached. Failures are logged, never thrown.
 */
@Singleton
public class DbCapAlertCache
{
  private static final String AlertsTable = "cap_alerts";

  private final ISqlConnectionFactory _connectionFactory;
  private final ObjectMapper _mapper;
  private final ILog _log;

  @Inject
  public DbCapAlertCache(ISqlConnectionFactory connectionFactory, ObjectMapper mapper, ILog log)
  {
    _connectionFactory = connectionFactory;
    _mapper = mapper;
    _log = log.getSubLog(this);

    // Runs in the constructor, so the table exists before add, remove, clear or getAlerts touch
    // it.
    _connectionFactory.ensureTableExists(AlertsTable, JsonDataItem.class);
  }

  /**
   * Adds the alert, or replaces the stored alert with the same cap id.
   */
  public void add(CapAlert alert)
  {
    ISqlConnection connection = null;
    try
    {
      // Serializing before a connection is opened means a JSON failure leaves the stored alert
      // untouched.
      String json = _mapper.writeValueAsString(alert);

      connection = _connectionFactory.create();
      // Deleting first gives replace semantics: the old row for this cap id goes before the new
      // one is inserted, so the id is not stored twice.
      connection.delete(AlertsTable, "_id = ?", new String[] { alert.getCapId() });
      connection.insert(AlertsTable, JsonDataItem.create(alert.getCapId(), json));
    }
    catch (Exception e)
    {
      _log.exception(e, String.format("add(%s)", alert.getCapId()));
    }
    finally
    {
      // Null when create itself threw, in which case there is nothing to close.
      if (connection != null)
      {
        connection.close();
      }
    }
  }

  public void remove(CapAlert alert)
  {
    ISqlConnection connection = null;
    try
    {
      connection = _connectionFactory.create();
      connection.delete(AlertsTable, "_id = ?", new String[] { alert.getCapId() });
    }
    catch (Exception e)
    {
      _log.exception(e, String.format("remove(%s)", alert.getCapId()));
    }
    finally
    {
      if (connection != null)
      {
        connection.close();
      }
    }
  }

  public void clear()
  {
    ISqlConnection connection = null;
    try
    {
      connection = _connectionFactory.create();
      connection.delete(AlertsTable);
    }
    catch (Exception e)
    {
      _log.exception(e, "clear");
    }
    finally
    {
      if (connection != null)
      {
        connection.close();
      }
    }
  }

  /**
   * Never null; rows that cannot be read are skipped.
   */
  public List<CapAlert> getAlerts()
  {
    List<CapAlert> alerts = new ArrayList<CapAlert>();

    ISqlConnection connection = null;
    try
    {
      connection = _connectionFactory.create();
      List<JsonDataItem> items = connection.select(AlertsTable);

      for (JsonDataItem item : items)
      {
        // Each row is decoded on its own, so a bad body is logged and skipped while the other rows
        // still load.
        try
        {
          alerts.add(_mapper.readValue(item.body, CapAlert.class));
        }
        catch (Exception e)
        {
          _log.error("Alert '%s' could not be decoded. %s", item._id, e.getMessage());
        }
      }
    }
    catch (Exception e)
    {
      // If the connection or the select fails, the returned list holds whatever was decoded so
      // far, possibly nothing.
      _log.exception(e, "getAlerts");
    }
    finally
    {
      if (connection != null)
      {
        connection.close();
      }
    }

    return alerts;
  }
}
