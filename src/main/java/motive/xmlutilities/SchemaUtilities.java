package motive.xmlutilities;

import java.text.ParseException;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * XML Schema value conversions.
 */
public class SchemaUtilities {

	/** An xsd:dateTime; one with no zone is taken in the local zone. */
	public static Date parseDateTime(String value) throws ParseException {
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim()).toGregorianCalendar().getTime();
		} catch (IllegalArgumentException | DatatypeConfigurationException e) {
			throw new ParseException("Not an xsd:dateTime: " + value, 0);
		}
	}

	/** The date as an xsd:dateTime in the local zone, e.g. 2026-12-17T19:45:27+01:00 (milliseconds only when not 0). */
	public static String formatDateTime(Date date) {
		return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()));
	}
}
