package eu.gardano.jmp.file;

import eu.gardano.jmp.text.Converter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * File layout: row 0, then one row per entry. Each row is a 4-byte link int, a lock byte, then
 * entry-size data bytes. With entry size 10, row 2 has its link at byte 30, its lock at 34 and
 * data from 35 to 44. A link of -2 marks a used row, -1 ends the free chain, and any other value
 * is the next free row. Row 0 holds the chain head.
 */
public class DbCache {

    // ---------------------- Properties ----------------------
    private final MappedByteBuffer _mbb;
    private final FileChannel _fch;
    private final int _iEntryCount;
    private final int _iFullEntrySize;
    private TreeMap<Object,Integer> _tmpIndex; // Key -> physical row indice

    // ---------------------- Ctor ----------------------
    protected DbCache(int iEntryCount, int iEntrySize, FileChannel fch, MappedByteBuffer mbb) {
        _iEntryCount = iEntryCount;
        _iFullEntrySize = iEntrySize;
        _fch = fch;
        _mbb = mbb;
    } // end ctor

    // ---------------------- Methods ----------------------
    public void buildIndex(IDbCacheKeyBuilder keyBuilder) {
        if (keyBuilder == null)
            throw new NullPointerException();
        // Replaces any previous index. The TreeMap uses natural ordering, so keys must be mutually
        // comparable and non-null. When two used rows give equal keys, the later row wins.
        this._tmpIndex = new TreeMap<>();
        byte[] bytes = null;
        int i;
        // The buffer position is shared, so each positioning and the read or write after it stay
        // inside one block synchronized on _mbb. setIndiceInRow re-enters the same monitor.
        synchronized (_mbb) {
            // Loop through the entries
            for (int k = 1; k <= _iEntryCount; k++) {
                bytes = new byte[_iFullEntrySize];
                _mbb.position(k * _iFullEntrySize);
                _mbb.get(bytes);

                i = Converter.bytesToInt(bytes);
                if (i != -2) // -2 marks a used entry
                    continue; // not used; so continue

                // Build the key from data, and store it within the local ascending TreeMap
                byte[] abData = new byte[_iFullEntrySize - 4 - 1]; // -4 for linking, and -1 for lock
                // The key comes from the data part only, skipping the link int and the lock byte.
                System.arraycopy(bytes, 5, abData, 0, abData.length);
                Object objKey = keyBuilder.buildKey(abData);

                // Add entry in index
                this._tmpIndex.put(objKey, k); // WARN: Store the linking indice
            } // end loop through entries
        } // end sync
    } // end method

    public boolean hasIndex() {
        return (this._tmpIndex != null);
    }

    /**
     * force pushes mapped changes to the file before the channel closes. Afterwards isEnabled and
     * hasIndex both return false.
     */
    public void disable() throws IOException {
        // Force any cached data to be written now : see MappedByteBuffer
        _mbb.force();
        // Flush all and close
        _fch.close();
        // Discard index, if any
        if (this._tmpIndex != null)
            this._tmpIndex.clear();
        this._tmpIndex = null;
    } // end method

    public boolean isEnabled() {
        return (_mbb != null && _fch != null && _fch.isOpen());
    }

    /**
     * Takes the physical row as is, with row 0 allowed. Moves the shared buffer position, so
     * callers hold the _mbb monitor.
     */
    private byte readLockAt(int iRow) { // Shift entry indice by 1 -> Do not shift here
        if (iRow < 0 || iRow > _iEntryCount)
            throw new IllegalArgumentException();
        byte[] lockBytes = new byte[1];
        _mbb.position( (iRow * _iFullEntrySize) + 4 ); // +4 for int
        _mbb.get(lockBytes);
        return lockBytes[0];
    }

    private int readIndiceInRow(int iRow) { // Shift entry indice by 1 -> Do not shift here
        if (iRow < 0 || iRow > _iEntryCount)
            throw new IllegalArgumentException();
        byte[] bytes = new byte[4];
        _mbb.position(iRow * _iFullEntrySize);
        _mbb.get(bytes);
        return Converter.bytesToInt(bytes);
    } // end method

    private void setIndiceInRow(int iRow, int iValue) { // Shift entry indice by 1 -> Do not shift here
        if (iRow < 0 || iRow > _iEntryCount)
            throw new IllegalArgumentException();
        byte[] bytes = Converter.intToBytes(iValue);
        synchronized(_mbb) {
            _mbb.position(iRow * _iFullEntrySize);
            _mbb.put(bytes);
        }
    } // end method

    public int putData(IDbCacheEntry entry) { // Returns the physical row indice of the entry
        byte[] bytes = entry.serialise();
        // The payload must fit in the data part of a row, at most the entry size in bytes.
        if (bytes.length > (_iFullEntrySize - 5)) // -5 : 4 for linking, and 1 for lock
            throw new IllegalArgumentException(); // data length is too big
        // Process to put data
        int iCurrent;
        synchronized(_mbb) {
            // Pops the head of the free chain: row 0 takes the head's successor, and the head row
            // becomes used. Once the last free row is taken, row 0 holds -1 and the next call
            // throws.
            iCurrent = readIndiceInRow(0);
            if (iCurrent <= 0)
                throw new IllegalStateException(); // No more available entry
            int iNext = readIndiceInRow(iCurrent);
            setIndiceInRow(0, iNext); // Pointing to the next available entry
            setIndiceInRow(iCurrent, -2); // Mark as used - no longer available; do not shift index
            // Only bytes.length bytes are written. The rest of the slot keeps what the row held
            // before, and peekData returns that too.
            _mbb.position((iCurrent * _iFullEntrySize) + 4 + 1);
            _mbb.put(bytes);
            // Keeps an existing index current. Without one, the new row is only found once
            // buildIndex rescans.
            if (this._tmpIndex != null) { // Temp index is used in case indexation has already been done.
                Object objKey = entry.buildKey();
                this._tmpIndex.put(objKey, iCurrent); // WARN: Store linking indice
            }
        }
        // This is the physical row. removeAt, lockEntry and unlockEntry expect one less, so
        // subtract 1 before passing it to them.
        return iCurrent; // Physical row indice, not shifted
    } // end method

    /**
     * With the chain 3 -> 2 -> 1 -> -1 this returns 1.
     */
    private int lookForLastEntryIndice() { // Return the PHYSICAL row indice of the last free entry
        int iValue = readIndiceInRow(0); // Get head of the free entries chain
        if (iValue == -1)
            return -1; // No free entry
        while (iValue != -1) { // Loop until find last entry
            int iNewValue = readIndiceInRow(iValue);
            if (iNewValue == -1) // iValue is the last entry -> return it
                return iValue;
            iValue = iNewValue; // Move to next entry
        } // end loop
        // Invalid case
        throw new IllegalStateException();
    } // end method

    /**
     * !!! WARNING !!! DO NOT SHIFT THE ENTRY INDICE BY 1 AGAIN !!!
     *
     * @param iRow : Physical row indice -> iRow = logical entry indice - 1
     */
    public byte[] removeAt(int iRow) { // Shift entry indice by 1 -> iRow = entry indice - 1
        // Takes the physical row minus 1 and shifts it here, so valid arguments run from 0 to
        // entry count - 1. The key-based callers subtract 1 from the stored row for this reason.
        if (++iRow <= 0 || iRow > _iEntryCount)
            throw new IllegalArgumentException(); // Row indice is out of range
        byte[] data;
        synchronized(_mbb) {
            int iValue = readIndiceInRow(iRow);
            if (iValue != -2)
                throw new IllegalStateException(); // Row is not marked as used
            // Check lock of the entry, if use by external work -> Exception
            _mbb.position(iRow * _iFullEntrySize + 4);
            byte[] lockBytes = new byte[1];
            _mbb.get(lockBytes);
            // A row still counted as locked cannot be freed. Rows therefore rejoin the free chain
            // with lock 0, and putData does not need to clear the lock byte.
            if (lockBytes[0] > 0)
                throw new SecurityException();
            // Read data
            data = new byte[_iFullEntrySize - 5]; // 4 for linking, and 1 for lock
            _mbb.position((iRow * _iFullEntrySize) + 5); // ! WARNING ! indice column is omitted
            _mbb.get(data);
            // Mark as free
            int iLastEntryIndice = this.lookForLastEntryIndice();
            // The chain was empty, so this row becomes both head and tail.
            if (iLastEntryIndice == -1) { // No free entry
                // Make the entry the new head of the free chain
                setIndiceInRow(0, iRow);
                setIndiceInRow(iRow, -1);
            } else {
                // Append the entry at the end of the free chain
                setIndiceInRow(iRow, -1); // Make free this entry
                setIndiceInRow(iLastEntryIndice, iRow);
            }
        } // end sync
        return data;
    }

    /**
     * !!! DO NOT SHIFT THE ENTRY INDICE BY 1 AGAIN !!!
     */
    public byte[] remove(Object objKey) {
        if (objKey == null)
            throw new NullPointerException();
        if (this._tmpIndex == null)
            throw new NullPointerException(); // Cache is not indexed
        // The index changes under the same lock as putData, so a row is never freed twice.
        synchronized(_mbb) {
            Integer indice = this._tmpIndex.get(objKey);
            byte[] data = this.removeAt(indice - 1); // Avoid to shift the entry indice 2 times
            this._tmpIndex.remove(objKey);
            return data;
        }
    }

    /**
     * Returns the entry data AND remove it from cache !
     */
    public byte[] getData(Object objKey) {
        if (objKey == null)
            throw new NullPointerException();
        if (this._tmpIndex == null)
            throw new NullPointerException(); // Cache is not indexed
        // The index changes under the same lock as putData, so a row is never freed twice.
        synchronized(_mbb) {
            Integer indice = this._tmpIndex.get(objKey);
            if (indice == null)
                throw new IllegalStateException();
            // If removeAt throws, the key stays in the index, since its removal below is only
            // reached on success.
            byte[] data = this.removeAt(indice - 1); // Avoid to shift the entry indice 2 times
            this._tmpIndex.remove(objKey);
            return data;
        }
    }

    /**
     * Returns entry copied data, without touching cache
     */
    public byte[] peekData(Object objKey) {
        if (objKey == null)
            throw new NullPointerException();
        if (this._tmpIndex == null)
            throw new NullPointerException(); // Cache is not indexed
        Integer indice = this._tmpIndex.get(objKey);
        if (indice == null)
            throw new IllegalStateException();
        byte[] data = new byte[_iFullEntrySize - 4 - 1];
        synchronized(_mbb) {
            // Uses the stored physical row directly, without shifting. Ignores the lock and leaves
            // the row in place.
            _mbb.position((indice * _iFullEntrySize) + 4 + 1);
            _mbb.get(data);
        }
        return data;
    }

    public boolean containsKey(Object objKey) {
        // Unlike the other key methods, an unindexed cache reports false here instead of throwing.
        if (this._tmpIndex == null)
            return false;
        return this._tmpIndex.containsKey(objKey);
    }

    /**
     * Shifted argument as in removeAt. The row is not checked for being in use.
     */
    public byte lockEntry(int iRow) {
        if (++iRow <= 0 || iRow > _iEntryCount)
            throw new IllegalArgumentException();
        synchronized(_mbb) {
            _mbb.position(iRow * _iFullEntrySize + 4);
            byte[] lockBytes = new byte[1];
            _mbb.get(lockBytes);
            // The lock byte is a signed holder counter capped at Byte.MAX_VALUE (127); one more
            // increment would wrap to a negative value.
            if (lockBytes[0] == Byte.MAX_VALUE)
                throw new IllegalStateException(); // Too many working threads are executing at the same time  ...
            lockBytes[0]++;
            _mbb.position(iRow * _iFullEntrySize + 4);
            _mbb.put(lockBytes);
            return lockBytes[0];
        } // end sync
    } // end method

    /**
     * Clears the lock however many holders were counted. The shifted row must be in use, otherwise
     * IllegalArgumentException.
     */
    public void forceEntryUnlocking(int iRow) {
        synchronized(_mbb) {
            // Row entry must be marked as used
            int iValue = readIndiceInRow(++iRow);
            if (iValue != -2)
                throw new IllegalArgumentException(); // Row is not marked as used
            byte[] lockBytes = new byte[1];
            lockBytes[0] = 0;
            _mbb.position(iRow * _iFullEntrySize + 4);
            _mbb.put(lockBytes);
        }
    } // end method

    public void forceUnlockData(Object objKey) {
        if (objKey == null)
            throw new NullPointerException();
        if (this._tmpIndex == null)
            throw new NullPointerException(); // Cache is not indexed
        Integer indice = this._tmpIndex.get(objKey);
        if (indice == null)
            throw new IllegalStateException(); // Entry not found
        this.forceEntryUnlocking(indice - 1); // Avoid to shift the entry indice 2 times
    }

    public byte[] updateData(IDbCacheEntry entry) {
        if (entry == null)
            throw new NullPointerException();
        if (this._tmpIndex == null)
            throw new IllegalStateException(); // Cache is not indexed
        // As in putData, the new data must fit in the data part of the row.
        byte[] bytes = entry.serialise();
        if (bytes.length > (_iFullEntrySize - 5)) // -5 : 4 for linking, and 1 for lock
            throw new IllegalArgumentException(); // data length is too big
        // Search the entry by key to use indice
        byte[] data;
        synchronized(_mbb) {
            // Build key
            Object objKey = entry.buildKey();
            // Search the key in the index list
            Integer indice = this._tmpIndex.get(objKey);
            if (indice == null)
                throw new IllegalArgumentException(); // Key not found !
            // Get old data
            data = new byte[_iFullEntrySize - 4 - 1]; // -4 : int for linking, and -1: byte for lock
            // Old bytes are read before the new ones are written under one lock, so the returned
            // data is exactly what was replaced.
            _mbb.position((indice * _iFullEntrySize) + 4 + 1);
            _mbb.get(data);
            // Replace old data
            _mbb.position((indice * _iFullEntrySize) + 4 + 1);
            _mbb.put(bytes);
        } // end sync

        return data;
    } // end method

    public int getEntries() {
        return _iEntryCount;
    }

    /**
     * Counts by walking the free chain rather than scanning rows. With 3 -> 2 -> 1 -> -1 it
     * returns 3.
     */
    public int getAvailableEntries() {
        synchronized(_mbb) {
           int iValue = readIndiceInRow(0);
            if (iValue == -1)
                return 0; // No entry available
            int iCount = 0;
            // Iterate from first entry until that entry point to nothing
            while (iValue != -1) { // Loop until find last entry
                int iNewValue = readIndiceInRow(iValue);
                if (iNewValue == -1) { // iValue is the last entry
                    return ++iCount; // Count it and return the total
                }
                iValue = iNewValue; // Move to next entry
                ++iCount;
            } // end loop
        } // end sync
        // Invalid case
        throw new IllegalStateException();
    }

    public byte lockData(Object objKey) {
        if (objKey == null)
            throw new NullPointerException();
        if (this._tmpIndex == null)
            throw new NullPointerException(); // Cache is not indexed
        Integer indice = this._tmpIndex.get(objKey);
        if (indice == null)
            throw new IllegalStateException(); // Entry not found
        return this.lockEntry(indice - 1); // Avoid to shift the entry indice 2 times
    }

    public byte unlockEntry(int iRow) {
        if (++iRow <= 0 || iRow > _iEntryCount)
            throw new IllegalArgumentException();
        synchronized(_mbb) {
            _mbb.position(iRow * _iFullEntrySize + 4);
            byte[] lockBytes = new byte[1];
            _mbb.get(lockBytes);
            // Never goes below zero. Returns the remaining holder count.
            if (lockBytes[0] == 0)
                return 0; // Already set to zero
            lockBytes[0]--;
            _mbb.position(iRow * _iFullEntrySize + 4);
            _mbb.put(lockBytes);
            return lockBytes[0];
        } // end sync
    } // end method

    public List<Object> getKeysInAscendingOrder() {
        // Returns null, not an empty list, when unindexed. Otherwise it returns a new list that
        // later index changes do not alter.
        if (this._tmpIndex == null)
            return null; // Cache is not indexed
        ArrayList<Object> keys = new ArrayList<>();
        Set<Object> set = this._tmpIndex.navigableKeySet();
        Iterator<Object> itr = set.iterator();
        while (itr.hasNext()) {
            keys.add(itr.next());
        }
        return keys;
    }

    public byte unlockData(Object objKey) {
        if (objKey == null)
            throw new NullPointerException();
        if (this._tmpIndex == null)
            throw new NullPointerException(); // Cache is not indexed
        Integer indice = this._tmpIndex.get(objKey);
        if (indice == null)
            throw new IllegalStateException(); // Entry not found
        return this.unlockEntry(indice - 1); // Avoid to shift the entry indice 2 times
    }

    // ---------------------- Debugging methods ----------------------
    public String getLinking() {
        StringBuilder sb = new StringBuilder();

        // The reads below move the shared buffer position, so they hold the _mbb monitor.
        synchronized(_mbb) {
            for (int k = 0; k <= _iEntryCount; k++) {
                // Add separator if have more than ones
                if (sb.length() > 0)
                    sb.append("\n");
                // Add infos about current entry
                if (k == 0) {
                    sb.append(
                        String.format(
                            "%d > %d",
                            k,
                            readIndiceInRow(k)
                        )
                    );
                } else {
                    sb.append(
                        String.format(
                            "%d > %d (lock = %d)",
                            k,
                            readIndiceInRow(k),
                            readLockAt(k)
                        )
                    );
                }
            } // end infos building loop
        } // end sync

        return sb.toString();
    } // end method

    public String getIndex() {
        if (this._tmpIndex == null)
            return "null";

        StringBuilder sb = new StringBuilder();

        Set<Map.Entry<Object,Integer>> set = this._tmpIndex.entrySet();
        Iterator<Map.Entry<Object,Integer>> itr = set.iterator();
        Map.Entry<Object,Integer> ent;
        while (itr.hasNext()) {
            // Add separator if have more than ones
            if (sb.length() > 0)
                sb.append("\n");
            // Add infos in StringBuilder for current entry
            ent = itr.next();
            sb.append(
                String.format(
                    "%s -> %d",
                    ent.getKey().toString(),
                    ent.getValue()
                )
            );
        } // end loop

        return sb.toString();
    } // end method

    // ---------------------- Loading / Creating methods ----------------------
    public static DbCache loadCache(File filCache, int iEntrySize, IDbCacheKeyBuilder keyBuilder) throws IOException {
        RandomAccessFile raf = null;
        try {
            final int iFullEntrySize = iEntrySize + 4 + 1; // +4 for linking, and +1 for locking

            // Mapping all file
            raf = new RandomAccessFile(filCache, "rw");
            FileChannel fch = raf.getChannel();
            long l = fch.size();
            // Subtracts 1 for row 0. A 75-byte file with entry size 10 has 15-byte rows and 4
            // entries.
            int iEntryCount = (int)(l / iFullEntrySize) - 1; // Find entries count: -1 for index
            MappedByteBuffer mbb = fch.map(FileChannel.MapMode.READ_WRITE, 0, l);

            // CPU-CYCLE >>>
            int i = 0, iUsedEntries = 0;
            byte[] bytes = new byte[iFullEntrySize];

            // Find used entries by looping through all of them
            for (int k = 1; k <= iEntryCount; k++) {
                mbb.position(k * iFullEntrySize); // Try to move MappedByteBuffer to next entry
                mbb.get(bytes);
                i = Converter.bytesToInt(bytes);
                if (i == -2) // -2 marks a used entry
                    ++iUsedEntries;
            } // end loop

            // Find free entries linked to the 0-based first entry : NOT looping through all entries !
            int iNonUsedEntries = 0;
            mbb.position(0);
            mbb.get(bytes);
            i = Converter.bytesToInt(bytes);
            // Each step counts one free row and stops after the row that links to -1.
            if (i != -1) { // -1 ends the free entries chain
                boolean fEnd = false;
                while (!fEnd) {
                    mbb.position(i * iFullEntrySize); // Try to move MappedByteBuffer to next entry
                    mbb.get(bytes);
                    i = Converter.bytesToInt(bytes);
                    if (i == -1)
                        fEnd = true;
                    ++iNonUsedEntries;
                } // end loop
            }
            // <<< end CPU-CYCLE

            if ((iUsedEntries + iNonUsedEntries) != iEntryCount)
                throw new IllegalStateException(); // Corrupted cache file !

            // Create cache container
            DbCache cache = new DbCache(iEntryCount, iFullEntrySize, fch, mbb);

            // Without a key builder the cache stays unindexed, and key lookups throw until
            // buildIndex runs.
            if (keyBuilder != null)
                cache.buildIndex(keyBuilder);

            return cache;

        } catch (Throwable thw) {
            // The file stays open for the cache; close it only on failure
            if (raf != null)
                try {
                    raf.close();
                } catch (Throwable ex) { }
            // Rethrowing a Throwable compiles under the IOException clause because the variable is
            // effectively final and the try body throws only IOException or unchecked types.
            throw thw;
        }
    }

    public static DbCache newCache(File filCache, int iEntrySize, int iEntriesCount, IDbCacheKeyBuilder keyBuilder) throws IOException {
        RandomAccessFile raf = null;
        try {
            // Any existing file is deleted, so its contents are lost.
            if (filCache.exists()) {
                Path path = filCache.toPath();
                Files.delete(path);
            }

            raf = new RandomAccessFile(filCache, "rw");
            FileChannel fch = raf.getChannel();
            int iFullEntrySize = iEntrySize + 4 + 1; // +4 for linking, and +1 for locking

            // Fill with zeros from start to end
            byte[] entryBytes = new byte[iFullEntrySize];
            Arrays.fill(entryBytes, (byte)0);
            ByteBuffer buffer = ByteBuffer.wrap(entryBytes);
            for (int k = 0; k < iEntriesCount + 1; k++) // +1 for index
                fch.write(buffer);

            // Mapping all file
            long l = (iEntriesCount + 1) * iFullEntrySize; // +1 for entry0
            // A READ_WRITE mapping past the end of the file grows the file to (count + 1) rows.
            MappedByteBuffer mbb = fch.map(FileChannel.MapMode.READ_WRITE, 0, l);
            mbb.rewind();

            // Write entry 0, which should not be locked using byte 4
            Arrays.fill(entryBytes, (byte)0);
            byte[] valueBytes = Converter.intToBytes(iEntriesCount);
            // Builds the free chain count -> count-1 -> ... -> 1 -> -1. With 3 entries, row 0 = 3,
            // row 3 = 2, row 2 = 1 and row 1 = -1, so the first put uses the highest row.
            System.arraycopy(valueBytes, 0, entryBytes, 0, 4); // Phy.Idx.0 = iEntriesCount : head of the free chain
            mbb.position(0);
            mbb.put(entryBytes);

            // Entry 1 : Hooked to -1 and must not be locked either
            valueBytes = Converter.intToBytes(-1);
            System.arraycopy(valueBytes, 0, entryBytes, 0, 4); // Phy.Idx.1 = -1 : end of the free chain
            mbb.position(iFullEntrySize);
            mbb.put(entryBytes);

            // Entry 2 .. iEntriesCount Hook the previous entry
            for (int k = 2; k <= iEntriesCount; k++) {
                // Write the entries pointing to the previous entry
                int i = k - 1; // Phy.Idx.2 = 1 [entry1] ; Phy.Idx.3 = 2 [entry2], and so on
                valueBytes = Converter.intToBytes(i);
                System.arraycopy(valueBytes, 0, entryBytes, 0, 4);
                mbb.position(k * iFullEntrySize);
                mbb.put(entryBytes);
            } // end loop through entries

            // Force any cached data to be written now : see MappedByteBuffer
            mbb.force();

            // Create cache container
            DbCache cache = new DbCache(iEntriesCount, iFullEntrySize, fch, mbb);

            if (keyBuilder != null)
                cache.buildIndex(keyBuilder);

            return cache;

        } catch (Throwable thw) {
            // The file stays open for the cache; close it only on failure
            if (raf != null)
                try {
                    raf.close();
                } catch (Throwable ex) { }
            throw thw;
        } // end try
    } // end method

} // end class
