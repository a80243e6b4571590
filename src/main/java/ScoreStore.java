/*
 * Stores five high scores as 4-byte ints in record 1 of a record store, which the constructor
 * creates with zeros if it does not exist yet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore {
	private final int count = 5;
	private String storeName = "flay_car";

	public ScoreStore() {
		this.ensureStore();
	}

	public void saveScores(int[] scores) {
		// One pass moves the last score up to its rank in the descending list
		for(int i = scores.length - 2; i >= 0; --i) {
			if(scores[i + 1] > scores[i]) {
				int j = scores[i + 1];
				scores[i + 1] = scores[i];
				scores[i] = j;
			}
		}

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(this.storeName, false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			int k;
			for(k = 0; k < scores.length; ++k) {
				dos.writeInt(scores[k]);
			}

			byte[] bytes = baos.toByteArray();
			if(bytes != null) {
				// Record 1 is the only record, added by ensureStore when the store was created.
				store.setRecord(1, bytes, 0, bytes.length);
			}

			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RecordStoreUtil.close(store);
		}

	}

	private void ensureStore() {
		try {
			// Opening without create fails when the store is absent; the exception is swallowed so
			// creation follows.
			RecordStore existing = RecordStore.openRecordStore(this.storeName, false);
			if(existing != null) {
				existing.closeRecordStore();
				return;
			}
		} catch (Exception e) {
			;
		}

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(this.storeName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			for(int i = 0; i < this.count; ++i) {
				dos.writeInt(0);
			}

			byte[] bytes = baos.toByteArray();
			store.addRecord(bytes, 0, bytes.length);
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RecordStoreUtil.close(store);
		}

	}

	public int[] readScores() {
		// The array starts as zeros, so any read failure returns five zero scores.
		int[] scores = new int[this.count];

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(this.storeName, false);
			byte[] record = store.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(record);
			DataInputStream dis = new DataInputStream(bais);

			for(int i = 0; i < this.count; ++i) {
				scores[i] = dis.readInt();
			}

			dis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RecordStoreUtil.close(store);
		}

		return scores;
	}
}
