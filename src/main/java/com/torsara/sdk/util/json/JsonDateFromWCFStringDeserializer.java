/*
 * Parses a /Date(ms)/ or /Date(ms+hhmm)/ string into a DateTime, keeping only the milliseconds
 * that come before any offset.
 */
package com.torsara.sdk.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import org.joda.time.DateTime;

public class JsonDateFromWCFStringDeserializer extends JsonDeserializer<DateTime>
{
	@Override
    public DateTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) 
    {
		DateTime date;
		
		try 
		{
			// /Date(1332083352000)/
			String dateString = jsonParser.getText();
			int start = dateString.indexOf('(');
			int end = dateString.indexOf(')');
			String num = dateString.substring(start + 1, end);
			// The offset after '+' or '-' is dropped; the milliseconds are already UTC.
			int offsetStart = num.indexOf('+');
			if (offsetStart == -1)
			{
				// Searching from index 1 keeps a leading minus sign, so a value before 1970 such
				// as -5000-0100 is cut to -5000.
				offsetStart = num.indexOf('-', 1);
			}
			if (offsetStart != -1)
			{
				num = num.substring(0, offsetStart);
			}
			long ms = Long.valueOf(num);
			date = new DateTime(ms);

		} 
		catch (Exception e)
		{
			// Any failure, such as missing parentheses or non-numeric text, yields the epoch
			// instead of throwing.
			date = new DateTime(0L);
		}
		
		return date;

    }
}
