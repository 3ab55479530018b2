/*
 * Serves a fixed list of assets, copied at construction, as maps parsed with Jackson from each
 * asset's JSON value. Lookups ignore the asset name argument: getSingle uses the first asset, and
 * getList returns every asset whose value parses.
 */
package com.torsara.player.hosting.asset;

import com.torsara.sdk.interfaces.IAssetProvider;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetProvider implements IAssetProvider {
    private final ILog _log;
    private final ObjectMapper _mapper;
    private final List<Asset> _assets;

    public AssetProvider(List<Asset> assets,
                         ILog log) {
        _assets = new ArrayList<Asset>(assets);
        _log = log.getSubLog(this);
        _mapper = new ObjectMapper(new JsonFactory());
    }

    @Override
    public Map<String, Object> getSingle(String assetName) {
        if (_assets.size() >= 1) {
            return getValue(_assets.get(0));
        } else {
            return null;
        }
    }


    /**
     * Turns the value back into text and parses that into a HashMap. On a parse error it logs and
     * returns null.
     */
    private Map<String, Object> getValue(Asset asset) {
        Map<String, Object> ret = null;
        try {
            TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
            };

            ret = _mapper.readValue(asset.getValue().toString(), typeRef);
        } catch (Exception e) {
            _log.exception(e, "getValue");
        }
        return ret;
    }

    @Override
    public List<Map<String, Object>> getList(String assetName) {
        return get();
    }

    @Override
    public List<Map<String, Object>> get() {
        // With no assets, the shared empty list is returned, and callers cannot add to it.
        List<Map<String, Object>> ret = Collections.emptyList();
        if (!_assets.isEmpty()) {
            ret = new ArrayList<Map<String, Object>>(_assets.size());
            for (Asset asset : _assets) {
                Map<String, Object> value = getValue(asset);
                // Assets whose value fails to parse are left out, so the result can be shorter
                // than the asset list.
                if (value != null) {
                    ret.add(value);
                }
            }
        }
        return ret;
    }
}
