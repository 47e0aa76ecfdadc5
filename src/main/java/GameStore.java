/*
 * Persists the game in the record store "puzzle". Record 1 holds 165 bytes: level, two dim bytes,
 * 81 field bytes and 81 solution bytes. Record 2 holds the input mode byte followed by the elapsed
 * time as 19 zero-padded decimal digits. The constructor loads whichever records are valid and
 * keeps the defaults otherwise, and save writes both records and closes the store.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Stores current puzzle and solution, and the time elapsed so far.
 */
public final class GameStore 
{
// + Variables

private static final int	timeDigits	= Long.toString(Long.MAX_VALUE).length() + 1;

/**
 * Opened by the constructor and closed at the end of save.
 */
private RecordStore	record;

	// Puzzle data
public byte			level	= 0;
public byte[]			dim	= {0, 0};
public byte				inputMode	= 0;
public long			elapsedTime	= 0;
public byte[]			field	= null;
public byte[]			solution	= null;

// + Methods

public GameStore()
{
	byte[]	buffer;
	int		bufferSize;

	try
    {
	    // open the store if available. Creates if not available.
		record = RecordStore.openRecordStore("puzzle", true);
		// On an empty store field and solution stay null.
		if (record.getNumRecords() == 0)
			return;

		// read the puzzle record
	    bufferSize = record.getRecordSize(1);
		buffer = new byte[bufferSize];
		try
		{
			record.getRecord(1, buffer, 0);
		}
		catch (ArrayIndexOutOfBoundsException ae)
	    {
			return;
	    }

		// A puzzle record of the wrong size is ignored, and the time record is then not read
		// either.
		if (bufferSize != 3 + 2 * 81)
			return;

		// Assign values
		level = buffer[0];
		dim[0] = buffer[1];
		dim[1] = buffer[2];
		field = new byte[81];
		System.arraycopy(buffer, 3, field, 0, 81);
		solution = new byte[81];
		System.arraycopy(buffer, 3 + 81, solution, 0, 81);

		if (record.getNumRecords() == 1)
			return;

		bufferSize = record.getRecordSize(2);
		buffer = new byte[bufferSize];
		try
		{
			record.getRecord(2, buffer, 0);
		}
		catch (ArrayIndexOutOfBoundsException ae)
		{
			return;
		}

		// timeDigits is the 19 digits of Long.MAX_VALUE plus the mode byte, so 20.
		if (bufferSize != timeDigits) 
			return;

		// Assign values
		inputMode = buffer[0];
		try
		{
			elapsedTime = Long.parseLong(new String(buffer, 1, bufferSize - 1));
		}
		catch (NumberFormatException nfe)
		{
			elapsedTime = 0L;
		}
    }
	catch (RecordStoreNotFoundException rnf)
    {
		return;
    }
	catch (RecordStoreFullException rf)
    {
		return;
    }
	catch (RecordStoreException re)
    {
		return;			
    }	
}

/**
 * A null solution stores field in its place, so the puzzle record stays 165 bytes; field must hold
 * at least 81 bytes.
 */
public final void save(final byte level, final byte[] dim, 
			final byte field[], final byte[] solution, final long elapsedTime, final byte inputMode)
{
	byte[] puzzleRecord = new byte[3 + 2 * 81];
	byte[] timeRecord = new byte[timeDigits];
	
	puzzleRecord[0] = level;
	puzzleRecord[1] = dim[0];
	puzzleRecord[2] = dim[1];
	System.arraycopy(field, 0, puzzleRecord, 3, 81);
	System.arraycopy(solution != null ? solution : field, 0, puzzleRecord, 3 + 81, 81);
	
	timeRecord[0] = inputMode;
	// Padding keeps the text at exactly 19 bytes, e.g. 65000 becomes fourteen zeros then "65000".
	System.arraycopy(padLeft(Long.toString(elapsedTime)).getBytes(), 0, timeRecord, 1, timeDigits - 1);
	
	try
	{
	    // Add it as the first record.		
		if (record.getNumRecords() == 0)
			record.addRecord(puzzleRecord, 0, puzzleRecord.length);
		else 
			record.setRecord(1, puzzleRecord, 0, puzzleRecord.length);

		if (record.getNumRecords() == 1)
			record.addRecord(timeRecord, 0, timeRecord.length);
		else 
			record.setRecord(2, timeRecord, 0, timeRecord.length);

	    // close
		record.closeRecordStore();
	}
	catch (RecordStoreException re)
	{
	}
}

/**
 * Prefixes zeros up to 19 characters; longer strings come back unchanged.
 */
public final String padLeft(final String s)
{
	String tmp = s;
	String zeroStr = "0";
	int ld = Long.toString(Long.MAX_VALUE).length() - s.length();
	for (int i = 0; i < ld; i++) 
		tmp = zeroStr + tmp;
	return tmp;
}

}
