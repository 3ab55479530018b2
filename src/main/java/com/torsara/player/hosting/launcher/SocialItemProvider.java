/*
 * Keeps the social feeds of one app asset and hands out their items one at a time, with
 * call-to-action entries mixed in. Callers add feeds with addFeed, then add and remove items by
 * feed id. getNextItem rotates across the feeds, and each feed rotates across its own items. Every
 * public method that touches the feed list holds one lock, and the nested per-feed class is only
 * reached under it. A shared SocialItemCounter goes up for each call-to-action of a new feed (when
 * call to actions are enabled) and for each inserted item, and goes down for each removed item.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.model.social.SocialOperation;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.FacebookPageDef;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialItemProvider
{
  private final ObjectMapper _mapper;
  private final ILog _log;
  private final String _appId;
  private final boolean _addCallToAction;
  private final SocialItemCounter _counter;
  private final List<SocialItemProviderFeed> _feeds;

  /**
   * Index of the feed that served the last item; it starts at 0, so with several feeds the first
   * getNextItem call serves the feed at index 1.
   */
  private int _feedIdx;
  /**
   * Guards _feeds and all state inside each feed, including item lists and cursors.
   */
  private final Object _lock;

  /**
   * assetId is used only to name the sub-log; the feed list starts empty.
   */
  public SocialItemProvider(String appId, String assetId, boolean addCallToAction, SocialItemCounter counter, ObjectMapper mapper, ILog log)
  {
    _appId = appId;
    _addCallToAction = addCallToAction;
    _counter = counter;
    _mapper = mapper;
    _log = log.getSubLog(String.format("SocialItemProvider(%s)", assetId));
    
    _feeds = new ArrayList<>();
    _lock = new Object();
  }

  public String getAppId()
  {
    return _appId;
  }

  /**
   * Adds a feed only if no feed has the same id. A duplicate id returns false and leaves the
   * existing feed and the counter as they were.
   */
  public boolean addFeed(SocialFeedDefinition feedDef)
  {
    boolean feedAdded = false;

    synchronized (_lock)
    {
      String feedId = feedDef.getId();
      SocialItemProviderFeed feed = findFeed(feedId);
      if (feed == null)
      {
        feed = new SocialItemProviderFeed(feedDef, _addCallToAction, _mapper, _log);
        if (_addCallToAction)
        {
          // getCallToActions builds a fresh list from the definition, apart from the list the feed
          // keeps, and each entry bumps the counter once.
          List<CTADef> callToActions = feed.getCallToActions();
          for (CTADef callToAction : callToActions)
          {
            _counter.inc(callToAction.getId());
          }
        }

        _feeds.add(feed);

        feedAdded = true;
      }
    }

    return feedAdded;
  }

  /**
   * Reads the feed list under the lock.
   */
  public List<SocialFeedDefinition> getFeeds()
  {
    // The result is a new list in insertion order, so feeds added later don't appear in it.
    List<SocialFeedDefinition> feedDefs = new ArrayList<>();
    synchronized (_lock)
    {
      for (SocialItemProviderFeed feed : _feeds)
      {
        feedDefs.add(feed.getDef());
      }
    }

    return feedDefs;
  }

  /**
   * Moves round-robin to the next feed and returns that feed's next node; with feeds A, B, C and
   * _feedIdx at 0, calls go B, C, A, B. Feeds must have been added first, because the index is
   * taken modulo the feed count.
   */
  public JsonNode getNextItem()
  {
    JsonNode itemNode;

    synchronized (_lock)
    {
      _feedIdx = (_feedIdx + 1) % _feeds.size();
      itemNode = _feeds.get(_feedIdx).getNextItem();
    }

    return itemNode;
  }

  /**
   * Joins every feed's items, feed by feed in insertion order, each feed's part in its stored
   * order.
   */
  public List<SocialItemInFeed> getItems()
  {
    List<SocialItemInFeed> items = new ArrayList<>();

    // Uses the same lock as addFeed and getNextItem.
    synchronized (_lock)
    {
      for (SocialItemProviderFeed feed : _feeds)
      {
        items.addAll(feed.getItems());
      }
    }

    return items;
  }

  /**
   * Sends the item to the feed named by its feed id and returns None when that feed is unknown or
   * the item is not newer. Only an Insert bumps the counter, so an Update leaves the count for
   * that item id unchanged.
   */
  public SocialOperation addItem(SocialItemInFeed item)
  {
    SocialOperation op = SocialOperation.None;
    synchronized (_lock)
    {
      SocialItemProviderFeed feed = findFeed(item.getFeedId());
      if (feed != null)
      {
        op = feed.addItem(item);
        if (op == SocialOperation.Insert)
        {
          _counter.inc(item.getId());
        }
      }
    }

    return op;
  }

  /**
   * Linear search by id that returns the first match or null; callers already hold _lock.
   */
  private SocialItemProviderFeed findFeed(String feedId)
  {
    SocialItemProviderFeed result = null;

    for (SocialItemProviderFeed feed : _feeds)
    {
      if (feed.getId().equals(feedId))
      {
        result = feed;
        break;
      }
    }

    return result;
  }

  /**
   * Returns the removed item, or null when the feed or the item is missing. The counter goes down
   * only when something was actually removed, matching the increment in addItem.
   */
  public SocialItemInFeed removeItem(String itemId, String feedId)
  {
    SocialItemInFeed item = null;
    synchronized (_lock)
    {
      SocialItemProviderFeed feed = findFeed(feedId);
      if (feed != null)
      {
        item = feed.removeItem(itemId);
        if (item != null)
        {
          _counter.dec(item.getId());
        }
      }
    }

    return item;
  }

  /**
   * One feed's items, plus its rotating call-to-action list and a cursor for each.
   */
  private static class SocialItemProviderFeed
  {
    /**
     * Number of social items shown between two call to actions.
     */
    private static final int CallToActionRatio = 3;

    private final SocialFeedDefinition _feedDef;
    private final ObjectMapper _mapper;
    private final ILog _log;

    private final List<SocialItemInFeed> _items;
    /**
     * Null when call to actions are disabled; otherwise built once, at construction.
     */
    private final List<CTADef> _callToActions;

    private int _itemIdx;
    private int _callToActionIdx;
    /**
     * Items left before the next call to action: 0 means the next call shows one, and -1 means
     * none is ever shown.
     */
    private int _callToActionCounter;

    private SocialItemProviderFeed(SocialFeedDefinition feedDef, boolean addCallToAction, ObjectMapper mapper, ILog log)
    {
      _feedDef = feedDef;
      _mapper = mapper;
      _log = log;

      _items = new ArrayList<>();
      // getCallToActions reads _feedDef, so _feedDef must be assigned before this line.
      // resetCallToActionCounter must come after it, because it tests _callToActions.
      _callToActions = addCallToAction ? getCallToActions() : null;
      resetCallToActionCounter();
    }

    /**
     * Builds one entry per keyword and per mention for Twitter, one per tag for Instagram, one per
     * page link for Facebook, and a single entry with no keyword for Yelp; any other network gives
     * an empty list.
     */
    private List<CTADef> getCallToActions()
    {
      List<CTADef> ctaDefs = new ArrayList<>();

      SocialNetwork socialNetwork = _feedDef.getSocialNetwork();
      switch (socialNetwork)
      {
        case Twitter:
        {
          for (String keyword : _feedDef.getKeywords())
          {
            ctaDefs.add(new CTADef(socialNetwork, CTAKeywordType.Hashtag, keyword));
          }

          for (String mention : _feedDef.getMentions())
          {
            ctaDefs.add(new CTADef(socialNetwork, CTAKeywordType.Mention, mention));
          }

          break;
        }
        case Instagram:
        {
          for (String hashtag : _feedDef.getTags())
          {
            ctaDefs.add(new CTADef(socialNetwork, CTAKeywordType.Hashtag, hashtag));
          }
          
          break;
        }
        case Facebook:
        {
          for (FacebookPageDef pageDef : _feedDef.getPages())
          {
            ctaDefs.add(new CTADef(socialNetwork, CTAKeywordType.Page, pageDef.PageLink));
          }
          
          break;
        }
        case Yelp:
        {
          ctaDefs.add(new CTADef(socialNetwork));
          break;
        }
      }

      return ctaDefs;
    }

    // -1 disables calls to action; otherwise one is shown after every CallToActionRatio items.
    private void resetCallToActionCounter()
    {
      _callToActionCounter = _callToActions == null || _callToActions.isEmpty() ? -1 : CallToActionRatio;
    }

    public String getId()
    {
      return _feedDef.getId();
    }

    public SocialFeedDefinition getDef()
    {
      return _feedDef;
    }

    /**
     * Matches by the item's equals. A new item is appended and the list is re-sorted by natural
     * order. An equal item already present is replaced at the same position only when the incoming
     * last saved time is strictly later; an equal or older time gives None.
     */
    public SocialOperation addItem(SocialItemInFeed item)
    {
      SocialOperation op = SocialOperation.None;

      int itemIdx = _items.indexOf(item);
      if (itemIdx == -1)
      {
        _log.debug("Adding item '%s'.", item.getId());
        _items.add(item);
        Collections.sort(_items);
        
        op = SocialOperation.Insert;
      }
      else
      {
        SocialItemInFeed oldItem = _items.get(itemIdx);
        if (item.getLastSavedTime().isAfter(oldItem.getLastSavedTime()))
        {
          _log.debug("Updating item '%s'.", item.getId());
          _items.remove(itemIdx);
          _items.add(itemIdx, item);
          
          op = SocialOperation.Update;
        }
      }

      return op;
    }

    /**
     * Scans from the end, so only the last item in list order with a matching id is removed.
     */
    public SocialItemInFeed removeItem(String itemId)
    {
      SocialItemInFeed item = null;

      for (int i = _items.size() - 1; i >= 0; i--)
      {
        SocialItemInFeed candidate = _items.get(i);
        if (candidate.getId().equals(itemId))
        {
          _items.remove(i);
          item = candidate;
          break;
        }
      }

      return item;
    }

    /**
     * With CallToActionRatio 3 and items A, B, the calls return A, B, A, a call to action, then B,
     * A, B and another call to action, stepping through the call-to-action list one entry at a
     * time. Returns null when the feed has neither items nor call to actions.
     */
    public JsonNode getNextItem()
    {
      ObjectNode itemNode = null;

      // A feed with no items but with call to actions goes straight to a call to action, so it
      // still returns something.
      if (_items.isEmpty() && _callToActionCounter > 0)
      {
        _callToActionCounter = 0;
      }

      if (_callToActionCounter == 0)
      {
        CTADef callToAction = _callToActions.get(_callToActionIdx);
        _callToActionIdx = (_callToActionIdx + 1) % _callToActions.size();

        itemNode = callToAction.toObjectNode(_mapper);
        // The Type field tells call-to-action nodes apart from social item nodes.
        itemNode.put("Type", "CallToAction");
        resetCallToActionCounter();
      }
      else if (!_items.isEmpty())
      {
        // Removals can leave the cursor past the end, so it wraps back to the first item.
        if (_itemIdx >= _items.size())
        {
          _itemIdx = 0;
        }

        SocialItemInFeed item = _items.get(_itemIdx);
        _itemIdx++;

        itemNode = toObjectNode(item);
        itemNode.put("Type", "SocialItem");

        // Counts down only when call to actions are enabled, so -1 stays -1.
        if (_callToActionCounter != -1)
        {
          _callToActionCounter--;
        }
      }

      return itemNode;
    }

    /**
     * Converts through the mapper; if conversion fails it logs the exception and returns null.
     */
    private ObjectNode toObjectNode(Object data)
    {
      ObjectNode node = null;

      try
      {
        node = (ObjectNode)_mapper.valueToTree(data);
      }
      catch (Exception e)
      {
        _log.exception(e, String.format("toObjectNode(%s)", data.getClass().getSimpleName()));
      }

      return node;
    }

    /**
     * Returns a copy so callers can walk it outside the lock.
     */
    public List<SocialItemInFeed> getItems()
    {
      return new ArrayList<>(_items);
    }
  }
}
