/*
 * Writes a DateTime as the string /Date(ms)/, the milliseconds since the epoch with no offset,
 * which is the form the deserializer reads.
 */
package com.torsara.sdk.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import org.joda.time.DateTime;

public class JsonDateToWCFStringSerializer extends JsonSerializer<DateTime> {

	@Override
	public void serialize(DateTime dateTime, JsonGenerator jsonGenerator, SerializerProvider provider)
	{
		try 
		{
            String wcfJsonDate = "/Date(" + dateTime.getMillis() + ")/";
            jsonGenerator.writeString(wcfJsonDate);
		} 
		catch (Exception e)
		{
			// A write error is printed and not rethrown, so serialization carries on.
			e.printStackTrace();
		}
	}

}
