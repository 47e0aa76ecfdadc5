/*
 * Static holder for UI strings read from menu.txt, with text helpers shared with App. readResource
 * turns a resource into a UTF-8 string. splitLines, splitCommas and lastContentLine split text,
 * and the line helpers skip blank and '#' comment lines. loadMenu requires exactly nine content
 * lines, and parseMenu checks each one's field count while filling the public fields. App reads
 * these fields only after loadMenu returns 0.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Allows access to localized strings.
 */
public final class ConfigLoader
{
// + Variables

private static String locale =  System.getProperty("microedition.locale");
/**
 * Built once when the class loads; the locale that loadMenu reads later does not change it.
 */
private static final String aboutTitleText = "M-SuDoKu-LE v0.1.0[" + locale + "] (C) 2008 sam.rivers";

	// Menus
public static String menuItems	= null;
/**
 * Its length of 3 is the count parseMenu requires before replacing the array.
 */
public static String[] menuLabels	= new String[3];

public static String inputLabels	= null;
public static String cheatLabels	= null;
public static String solutionLabels	= null;

/**
 * Order is hours, minutes, seconds, as formatTime indexes them.
 */
public static String[] timeUnits	= new String[3];

	// Game
public static String title;
public static String solvedMessage;
public static String aboutText;

// + Methods

public static final String readResource(final String name, final Object loader)
{
    // Returns null when the resource is missing.
    final InputStream r	= loader.getClass().getResourceAsStream(name);
    String res	= null;
    final int maxBufferSize	= 2048;
	final byte	buffer[]	= new byte[maxBufferSize];
    final ByteArrayOutputStream tmp	= new ByteArrayOutputStream(buffer.length);
    int count = maxBufferSize;
	System.gc();
    
	if (r == null)
    	return null;

	try
    {
		// Copies in 2048-byte chunks until read reports no more bytes.
		while ((count = r.read(buffer)) > 0)
	    {
            tmp.write(buffer, 0, count);
	    }
		try
	    {
	    	// Falls back to the platform default encoding if UTF-8 decoding throws.
	    	res = new String(tmp.toByteArray(), "UTF-8");
	    }
        catch (Exception nu)
	    {
	    	res = tmp.toString();
	    }
		// a file saved with a byte order mark starts with it: strip it
		if (res.startsWith("\uFEFF")) res = res.substring(1);
		r.close();
		tmp.close();
    }
	catch (IOException ioe)
    {
    }
    return res;
}

/**
 * Splits on '\n' and strips a trailing '\r'. Null input gives null, and text with no content gives
 * an empty array. E.g. "a\r\n#x\n\nb" gives ["a","b"].
 */
public static final String[] splitLines(final String toSplit)
{
	int idx = 0;
    final Vector<String>		linee= new Vector<String>();
	System.gc();
	if (toSplit == null)
	    return null;
	do        
    {    	
		int nl;
		if ((nl = toSplit.indexOf("\n", idx)) >= 0)
	    {
			String riga = toSplit.substring(idx, nl);
			if (riga.endsWith("\r")) riga = riga.substring(0, riga.length() - 1);
		    if (!"".equals(riga) && !riga.trim().startsWith("#"))
		    {
		    	linee.addElement(riga);
		    }
			idx = nl + 1;
	    }
		else
	    {
			String riga = toSplit.substring(idx);
			if (riga.startsWith("\r")) riga = riga.substring(1);
		    if (!"".equals(riga) && !riga.trim().startsWith("#"))
		    {
		    	linee.addElement(riga);
		    }
			idx = toSplit.length();
	    }
    }    
	while (idx < toSplit.length());
	
	final String[]		chunks	= new String[linee.size()];
	linee.copyInto(chunks);
	
	return chunks;
}

/**
 * n commas give n+1 fields, with empty fields kept and nothing trimmed, e.g. "a,,b" gives
 * ["a","","b"]; null input gives null.
 */
public static final String[] splitCommas(final String toSplit)
{
	int idx = 0;
	System.gc();
	if (toSplit == null)
		return null;

	Vector<String> linee = new Vector<String>();
	
	int comma;
	while ((comma = toSplit.indexOf(',', idx)) >= 0)
    {
    	linee.addElement(toSplit.substring(idx, comma));
		idx = comma + 1;
    }
    linee.addElement(toSplit.substring(idx));
	
	final String[] chunks = new String[linee.size()];
	linee.copyInto(chunks);	
	return chunks;
}

/**
 * Returns text from the start of the first newline-terminated content line through the end of the
 * input, so "# c\nff,1,2,3\n" gives "ff,1,2,3\n"; text without a newline is returned whole.
 */
public static final String lastContentLine(final String toSplit)
{
	int idx = 0;
	int idx2 = 0;
	int escape = 0;
	String riga;
	System.gc();
	if (toSplit == null)
	    return null;
	while (escape == 0)        
    {    	
		int nl;
		if ((nl = toSplit.indexOf("\n", idx)) >= 0)
	    {
			riga = toSplit.substring(idx, nl);
			if (riga.endsWith("\r")) riga = riga.substring(0, riga.length() - 1);
		    if (!"".equals(riga) && !riga.trim().startsWith("#"))
		    {
				escape = 1;
		    }
			idx2 = idx;
			idx = nl + 1;
	    }
		else
	    {
			escape = 1;
	    }
    }    
	if (idx2 < toSplit.length())
		riga = toSplit.substring(idx2);
	else
		riga = null;
	
	return riga;
}

/**
 * Returns 0 on success and 1 for a missing file, a content-line count other than nine, or any
 * parse failure.
 */
public static final byte loadMenu(final MIDlet loader)
{
	locale = System.getProperty("microedition.locale");
	final String[] linee = splitLines(readResource("menu.txt", loader));
	System.gc();
	if (linee == null || linee.length != 9)
	    return 1;
	byte	err = (byte) (parseMenu(loader, linee) == 0 ? 0 : 1);
	return err;
}

public static final int countChar(char c, String toSplit) {

	int ix = 0;
	int cont = 0;
	while ((ix = toSplit.indexOf(c, ix)) >= 0) 
	{
    	cont++;
		ix++;
    }
	return cont;
}

/**
 * Fields are assigned as parsing proceeds, so a failure part-way leaves the earlier fields
 * updated.
 */
public static final byte parseMenu(MIDlet loader, String[] linee)
{
	int		count;
	menuItems	= linee[0];
	// 8 comma separated menuItems
	count = countChar(',', menuItems);
	if (count != 7)
	    {
			return 1;
	    }
	final String[]	items	= splitCommas(linee[1]);
	if (items.length != menuLabels.length)
	    return 1;
	menuLabels	= items;

	inputLabels	= linee[2];
	// 2 comma separated inputLabels
	count = countChar(',', inputLabels);
	if (count != 1)
	    return 1;

	cheatLabels	= linee[3];
	// 4 comma separated cheatLabels
	count = countChar(',', cheatLabels);
	if (count != 3)
	    return 1;
		
	solutionLabels	= linee[4];
	// 3 comma separated solutionLabels
	count = countChar(',', solutionLabels);
	if (count != 2)
	    return 1;
		
    final String[]		ul	= splitCommas(linee[5]);
    if (ul.length != timeUnits.length)
	    return 1;
    timeUnits = ul;
		
    final String[]	strings	= splitCommas(linee[6]);
    if (strings.length != 3)
	    return 1;
    // Joins the fixed title, the first part and a fixed project address on one line, then puts the
    // other two parts on their own lines.
    aboutText = aboutTitleText + "\n\n" + strings[0] + " " + "http://puzzles.example/M-SuDoKu-LE/" + "\n"
    	+ strings[1] + "\n" + strings[2];
	title = linee[7];
    final String[]	stringh	= splitCommas(linee[8]);
    if (stringh.length != 3)
	    return 1;
    // Ends in ": " so App can append the formatted time.
    solvedMessage = stringh[0] + "\n" + stringh[1] + "\n" + stringh[2] + ": ";
	return 0;
}
}
