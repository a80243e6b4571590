/*
 * Stores a Persistable's whole state as one record in a MIDP record store named by getName(). load
 * feeds record 1 to the object through a data stream. save serializes the object in memory first,
 * then overwrites record 1 or adds a record to an empty store. Each call opens and closes its own
 * store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class RecordStoreUtil
{
	public static void load(Persistable persistable)
	{
		String name = persistable.getName();
		RecordStore rs = null;
		try
		{
			// Passing false makes a missing store throw rather than be created, so load leaves the
			// object unchanged.
			rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getRecord(1);
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream din = new DataInputStream(bin);
			persistable.load(din);
			din.close();
			bin.close();
		}
		catch (Exception e)
		{ // a missing or unreadable record store is ignored
		}
		finally
		{
			close(rs);
		}
	}

	public static boolean save(Persistable persistable)
	{
		boolean res = true;
		String name = persistable.getName();
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, true);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			persistable.save(dout);
			byte[] data = bout.toByteArray();
			if (data != null)
			{
				// A store created by this call has no records, so the first save adds one.
				if (rs.getNumRecords() > 0)
					rs.setRecord(1, data, 0, data.length);
				else
					rs.addRecord(data, 0, data.length);
			}
			dout.close();
			bout.close();
		}
		catch (Exception e)
		{
			res = false;
		}
		finally
		{
			// A failed close makes save return false even after a successful write.
			if (!close(rs))
				res = false;
		}
		return res;
	}

	/**
	 * Closes a store that was opened, even after a failed read or write; false if that throws.
	 */
	static boolean close(RecordStore rs)
	{
		try
		{
			if (rs != null)
				rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static boolean exists(Persistable persistable)
	{
		boolean res = false;
		String name = persistable.getName();
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, false);
			if (rs != null)
			{
				rs.closeRecordStore();
				res = true;
			}
		}
		catch (Exception e)
		{ // the record store does not exist or cannot be opened
		}
		return res;
	}
}
