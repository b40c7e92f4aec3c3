/*
 * Stores small blobs in named record stores, using each store's first record only. The static read
 * and write helpers also serve NameEntry. A ProgressStore instance loads the highest stage won
 * into the menu canvas when it is built and writes it back on save, as a single byte.
 */
import javax.microedition.rms.RecordStore;

// Keeps the highest stage won (MenuCanvas.highestStageWon) in a record store.
public final class ProgressStore
{

    public ProgressStore(Wushu_N60 owner)
    {
        midlet = owner;
        byte data[] = read("progress");
        if(data != null)
        {
            // Only the first byte counts, and it is read as a signed byte.
            midlet.menuCanvas.highestStageWon = data[0];
        }
    }

    public final void save()
    {
        write("progress", new byte[] {
            (byte)midlet.menuCanvas.highestStageWon
        });
    }

    // The first record of the named store, or null when there is none.
    static byte[] read(String name)
    {
        try
        {
            // Passing true creates a missing store, so a first run gets an empty store and a null
            // result rather than an exception.
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte data[] = null;
            if(store.getNumRecords() > 0)
            {
                // Record ID 1 is taken to be the first record, which matches how write adds it to
                // an empty store.
                data = store.getRecord(1);
            }
            store.closeRecordStore();
            return data;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    static void write(String name, byte data[])
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // An empty store gets its first record added, and later writes overwrite record 1 in
            // place, so the store keeps one record.
            if(store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private Wushu_N60 midlet;
}
