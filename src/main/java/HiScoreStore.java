/*
 * Keeps one score in memory and persists it in a named record store as a single record of seven
 * zero-padded digits. setScore overwrites the value without comparing it with the old one.
 * saveScores rewrites the store from scratch, and loadScores reads record 1 back into the array
 * that getScores hands out by reference.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class HiScoreStore {

	private String storeName = null;
	
	private int score = 0;
	
	private final int count = 1;
	
	private int[] scores = new int[count];

	public HiScoreStore(String storeName) {
		this.storeName = storeName;
		resetScores();
	}
	
	public final void resetScores() {
		for (int i = 0; i < count; i++) {
			scores[i] = 0;
		}
	}
	
	private void storeValue() {
		for (int i = 0; i < count; i++) {
			scores[i] = score;
		}
	}
	
	public final void setScore(int value) {
		this.score = value;
		storeValue();
	}
	
	/**
	 * Returns the internal array itself, so a caller that keeps it sees later loads and setScore
	 * calls.
	 */
	public final int[] getScores() {
		return scores;
	}
	
	public final void deleteStore() {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException ex) {
		} catch (RecordStoreException ex) {
		} catch (Exception e) {
		}
	}
	
	private void closeStore(RecordStore record) {
		try {
			if (record != null) {
				record.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
		}
	}
	
	public final int loadScores() {
		RecordStore record = null;
		String buffer = null;
		
		// each score is stored as seven zero-padded digits
		int threshold = 7;
		byte[] data;
		
		int flag = 0;
		buffer = "";
		
		try {
			record = RecordStore.openRecordStore(storeName, false);
			data = record.getRecord(1);
			buffer = new String(data);
			record.closeRecordStore();
			
			for (int i = 0; i < count; i++) {
				// For i = 0 the characters at offsets 0 to 6 are parsed, so a stored "0001250"
				// loads as 1250.
				scores[i] = Integer.parseInt(buffer.substring(i * threshold, (i * threshold) + threshold));
			}
		} catch (RecordStoreNotOpenException ex) {
			flag = 1;
		} catch (RecordStoreException ex) {
			// Flag 2 also covers a store that does not exist yet, because opening without create
			// throws a subclass of RecordStoreException.
			flag = 2;
			closeStore(record);
		}
		return flag;
	}
	
	public final int saveScores() {
		RecordStore record = null;
		String buffer = null;
		
		// After the delete the reopened store is normally empty, so the record is added and gets
		// ID 1, the ID loadScores reads.
		deleteStore();
		
		int flag = 0;
		buffer = "";
		
		for (int i = 0; i < count; i++) {
			int digits = Integer.toString(scores[i]).length();
			// Example: 1250 has 4 digits, so 3 zeros are prepended, giving "0001250".
			int needed = 7 - digits;
			
			for (int j = 0; j < needed; j++) {
				buffer += "0";
			}
			buffer += scores[i];
		}
		
		byte[] data = buffer.getBytes();
		
		try {
			record = RecordStore.openRecordStore(storeName, true);
			int maxRecNum = 1;
			int recNum = record.getNumRecords();
			
			if (recNum == 0 && recNum < maxRecNum) {
				record.addRecord(data, 0, data.length);
			} else {
				record.setRecord(1, data, 0, data.length);
			}
			
			record.closeRecordStore();
		} catch (RecordStoreNotOpenException ex) {
			flag = -1;
		} catch (RecordStoreException ex) {
			flag = -2;
			closeStore(record);
		}
		return flag;
	}
}
