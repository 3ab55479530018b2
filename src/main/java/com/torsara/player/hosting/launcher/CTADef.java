/*
 * Holds one call-to-action definition: a social network plus an optional keyword type and keyword.
 * It gets a generated id at construction and can be serialised to a JSON object node.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.util.DataConverter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CTADef {

    private final String _itemId;
    private final SocialNetwork _socialNetwork;
    private final CTAKeywordType _keywordType;
    private final String _keyword;

    public CTADef(SocialNetwork socialNetwork) {
        // A definition with no keyword type and no keyword.
        this(socialNetwork, null, null);
    }

    @SuppressWarnings({"ConstantConditions"})
    public CTADef(SocialNetwork socialNetwork, CTAKeywordType keywordType, String keyword) {
        // Every instance gets a new id, so two definitions with identical values still have
        // different ids.
        _itemId = DataConverter.generateId();
        _socialNetwork = socialNetwork;
        _keywordType = keywordType;
        _keyword = keyword;
    }

    public String getId() {
        return _itemId;
    }

    public SocialNetwork getSocialNetwork() {
        return _socialNetwork;
    }

    public CTAKeywordType getKeywordType() {
        return _keywordType;
    }

    public String getKeyword() {
        return _keyword;
    }

    public ObjectNode toObjectNode(ObjectMapper mapper) {
        ObjectNode node = mapper.createObjectNode();
        // The social network is required because name() is called on it. The optional fields are
        // left out of the node rather than written as null.
        node.put("SocialNetwork", _socialNetwork.name());
        if (_keywordType != null)
            node.put("KeywordType", _keywordType.name());
        if (_keyword != null)
            node.put("Keyword", _keyword);
        return node;
    }
}
