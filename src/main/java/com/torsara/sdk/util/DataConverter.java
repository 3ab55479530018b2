package com.torsara.sdk.util;

import java.util.UUID;

/**
 * Represents utility functionality to exchange data with transformation/formatting or output/presentation functions
 */
public class DataConverter
{
	/**
	 * Random version 4 UUID string, 36 characters with dashes.
	 */
	public static String generateId()
	{
		return UUID.randomUUID().toString();
	}
}
