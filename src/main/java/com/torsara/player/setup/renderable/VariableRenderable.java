/*
 * Text block holding placeholder keys that can be swapped for live values after construction. Each
 * constructor passes its layout arguments to TextRenderable and then maps every given name to this
 * object. getMappings exposes that map read-only. setData replaces a key in the text. Once the
 * text has been loaded, setData also regenerates the font and cache for the new text and lays it
 * out again.
 */
package com.torsara.player.setup.renderable;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.Rectangle;
import com.torsara.sdk.interfaces.FontName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VariableRenderable extends TextRenderable implements IVariable {

    public final static String IP_ADDRESS = "IP_ADDRESS";
    public final static String SSID_KEY = "SSID_VALUE";
    public final static String PHRASE_KEY = "SETUP_PHRASE";
    public final static String ETHERNET_MAC_ADDRESS = "ETHERNET_MAC_ADDRESS";
    public final static String WIFI_MAC_ADDRESS = "WIFI_MAC_ADDRESS";
    public static final String ACTIVATE_URL_KEY = "torsara.com/activate";

    /**
     * Keys are the given names and every value is this renderable; duplicate names collapse into
     * one entry.
     */
    private final Map<String, IVariable> _nameMap;

    public VariableRenderable(String data, Rectangle bounding, VAlign align, String... names) {
        this(data, bounding, align, DEFAULT_FONT, names);
    }

    public VariableRenderable(String data, Rectangle bounding, VAlign align, FontDetails fontDetails, String... names) {
        super(data, bounding, align, fontDetails);
        _nameMap = new HashMap<String, IVariable>(names.length);
        addNames(names);
    }

    public VariableRenderable(String data, Rectangle bounding, VAlign align, int hAlign, FontDetails fontDetails, String... names) {
        super(data, bounding, align, hAlign, fontDetails);
        _nameMap = new HashMap<String, IVariable>(names.length);
        addNames(names);
    }

    public VariableRenderable(String data, Rectangle bounding, Rectangle portraitBounds, VAlign align, FontDetails fontDetails, String... names) {
        super(data, bounding, portraitBounds, align, fontDetails);
        _nameMap = new HashMap<String, IVariable>(names.length);
        addNames(names);
    }

    public VariableRenderable(String data, Rectangle bounding, Rectangle portraitBounds, VAlign align, int hAlign, FontDetails fontDetails, String... names) {
        super(data, bounding, portraitBounds, align, hAlign, fontDetails);
        _nameMap = new HashMap<String, IVariable>(names.length);
        addNames(names);
    }

    private void addNames(String... names) {
        for (String name : names) {
            _nameMap.put(name, this);
        }
    }

    @Override
    public Map<String, IVariable> getMappings() {
        // A read-only view over the live map, not a copy.
        return Collections.unmodifiableMap(_nameMap);
    }

    @Override
    public void setData(String key, String data, float scale) {
        // String.replace swaps every literal occurrence. After that the key no longer appears, so
        // a later call with the same key changes nothing unless the inserted value contains it.
        _data = _data.replace(key, data);
        // Before load the cache is null, so only the string changes and load later uses the new
        // text. After load, the old font is disposed and a new one is generated from the updated
        // text.
        if (_fontCache != null) {
            _fontCache = null;
            if (_font != null) {
                _font.dispose();
                _font = null;
            }
            _font = _fontGenerator.generateFont(_fontDetails._size.getValue(), FontName.LATO, _fontDetails._type, _data);
            _font.getData().setScale(scale);
            _fontCache = new BitmapFontCache(_font);
            // The rebuilt cache is opaque, as after resize, not transparent as after load.
            _fontCache.setColor(1, 1, 1, 1);
            setTextSize();
        }
    }

}
