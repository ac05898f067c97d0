/*
 * Stores the game's int array as one record in the RMS record store "richman" and reads it back.
 * saveData writes each int as four big-endian bytes through DataOutputStream, then overwrites the
 * first record or adds one. loadData decodes a fixed count of 392 ints with DataInputStream.
 * hasSave reports whether the store exists and holds a record, and deleteStore removes the store.
 * All RMS and stream exceptions are swallowed, so callers see failure only through hasSave or
 * through zeros in the loaded array.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS 缓存与载入类
 * 负责处理游戏进度的持久化保存（保存到名为 "richman" 的记录存储中）
 */
public class RecordStorage {
    /**
     * 删除名为 "richman" 的记录存储
     */
    public static void deleteStore() {
        try {
            // A missing store throws, and that is ignored, so the call has no effect when nothing
            // was saved.
            RecordStore.deleteRecordStore("richman");
        } catch (Exception ex) {
        }
    }

    /**
     * 保存整数数组数据到 RMS
     *
     * @param data 要保存的游戏数据
     */
    public static void saveData(int[] data) {
        // The store holds exactly one record, replaced only once the new data is written, so a
        // failed save keeps the old one.
        RecordStore recordStore = null;
        try {
            // Passing true creates the store if it is absent; if opening still fails, recordStore
            // stays null, enumerateRecords below throws into the catch, and nothing is written.
            recordStore = RecordStore.openRecordStore("richman", true);
        } catch (RecordStoreException e) {
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < data.length; i++) {
                dos.writeInt(data[i]);
            }
            // Each int takes four bytes, so a 392-int array becomes a 1568-byte record.
            byte[] bt = baos.toByteArray();
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            if (re.hasNextElement())
                recordStore.setRecord(re.nextRecordId(), bt, 0, bt.length);
            else
                recordStore.addRecord(bt, 0, bt.length);
            dos.close();
            dos = null;
            baos.close();
            baos = null;

        } catch (Exception e) {
        }

        dos = null;
        baos = null;
        if (recordStore != null) //关闭记录集
        {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 从 RMS 中读取第一条记录，共 392 个整数。
     *
     * @return 读取的数据
     */
    public static int[] loadData() {
        int[] data = null;
        RecordStore recordStore = null;
        try {
            // Opening with true creates an empty store when none exists, unlike hasSave, which
            // opens with false.
            recordStore = RecordStore.openRecordStore("richman", true);
        } catch (RecordStoreException e1) {
        }

        // The length is fixed at 392 ints; a shorter record makes readInt throw EOFException,
        // which leaves the rest of the array at 0.
        data = new int[272 + 120];
        RecordEnumeration re = null;
        int recordId = 0;

        try {
            // only one record actually.
            re = recordStore.enumerateRecords(null, null, false);
            // With no record, nextRecordId throws and recordId stays 0; getRecord(0) then throws
            // as well, since RMS record ids start at 1, and an all-zero array is returned.
            recordId = re.nextRecordId();
        } catch (Exception e) {
        }

        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // 1. read data
            bais = new ByteArrayInputStream(recordStore.getRecord(recordId));
            dis = new DataInputStream(bais);
            for (int i = 0; i < data.length; i++) {
                data[i] = dis.readInt();
            }
        } catch (Exception ex1) {
        }

        dis = null;
        bais = null;
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex2) {
            }
        }

        return data;
    }

    public static boolean hasSave() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("richman", false);
        } catch (RecordStoreException e) {
            return false;
        }

        try {
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            // The finally block closes the store on both false returns as well as on success.
            if (re.numRecords() <= 0)
                return false;
        } catch (Exception ex) {
            return false;
        } finally {
            if (recordStore != null) //关闭记录集
            {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }

        return true;
    }
}
