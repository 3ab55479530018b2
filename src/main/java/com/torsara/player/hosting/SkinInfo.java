/*
 * Reads string values for the current skin from theme/values.json through the asset resolver, and
 * resolves other theme files by name. Each lookup reads and parses the whole file again, so edits
 * to the file are picked up, but every call costs a file read.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.ISkinInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class SkinInfo implements ISkinInfo
{
	private static final String VALUE_FILE = "values.json";
	private static final String THEME_DIRECTORY = "theme/";

	private final FileHandleResolver _assetResolver;
	private final ObjectMapper _mapper;
	private final ILog _log;

	public SkinInfo(FileHandleResolver assetResolver, ObjectMapper mapper, ILog log)
	{
		_assetResolver = assetResolver;
		_mapper = mapper;
		_log = log;
	}

	@Override
	public String getString(String keyword)
	{
		// Stays null when the key is missing or the file can't be read or parsed.
		String value = null;

		JsonNode valueNode = getNode(keyword);
		if (valueNode != null)
		{
			value = valueNode.asText();
		}

		return value;
	}

	@Override
	public List<String> getStringList(String keyword)
	{
		List<String> values = new ArrayList<>();

		JsonNode node = getNode(keyword);
		if (node != null)
		{
			// An array or object with children gives one entry per child; a scalar or an empty
			// container gives one entry with its text, so an empty array yields a single empty
			// string.
			if (node.size() > 0)
			{
				for (JsonNode childNode : node)
				{
					values.add(childNode.asText());
				}
			}
			else
			{
				values.add(node.asText());
			}
		}

		return values;
	}

	/**
	 * @param keyword to look for in values json file
	 * @return node for keyword, null if not found
	 */
	private JsonNode getNode(String keyword)
	{
		JsonNode node = null;
		FileHandle file = _assetResolver.resolve(THEME_DIRECTORY + VALUE_FILE);
		if (file != null)
		{
			String fileContent = file.readString();
			if (fileContent != null)
			{
				try
				{
					JsonNode root = _mapper.readTree(fileContent);
					// findValue searches the whole tree and returns the first field with this
					// name, so a nested key matches too.
					node = root.findValue(keyword);
				}
				catch (Exception e)
				{
					// A parse error is logged and treated as key not found.
					_log.exception(e, String.format("getNode(%s)", keyword));
				}
			}
		}

		return node;
	}

	@Override
	public FileHandle getFile(String fileName)
	{
		return _assetResolver.resolve(THEME_DIRECTORY + fileName);
	}
}
