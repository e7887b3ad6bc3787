/*
 * Keeps one string as record 1 of the "AirRacing" record store, so it survives restarts. store
 * adds the record the first time and overwrites it after that. load returns the string, or null
 * when there is none. Both methods print errors rather than throw.
 */
import javax.microedition.rms.RecordStore;

/** The pilot history, kept in one record of a record store across restarts. */
final class SaveStore {

    private static final String NAME = "AirRacing";

    static void store(String data) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(NAME, true);
            try {
                // Encoded with the platform default charset, and load decodes with the same
                // default.
                byte[] bytes = data.getBytes();
                // Record IDs start at 1, so the first added record is the one that setRecord and
                // getRecord use.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(bytes, 0, bytes.length);
                } else {
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                }
            } finally {
                // Closed even if the write fails.
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static String load() {
        String data = null;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(NAME, true);
            if (recordStore.getNumRecords() > 0) {
                data = new String(recordStore.getRecord(1));
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }
}
