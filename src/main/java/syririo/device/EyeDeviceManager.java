/*
 * Holds device records in memory as a list of EyeDeviceInfo looked up by name, and persists them
 * through SqlHelper and SharedPreferences. loadStoreAll fills the list from the database once.
 * removeDeviceInfo and saveStore then write changes back by name, each opening and closing its own
 * helper through the shared mHelper field. The duplicate checks compare a record with the others
 * by host, port or device info. genListData flattens the list into parallel group and child lists,
 * and setToSettings and getFromSettings copy one record to and from preferences.
 */
package syririo.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.lorsaza.R;
import com.video.h264.SqlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EyeDeviceManager {

    private static EyeDeviceManager mInstance = null;

    /**
     * Preference keys used by setToSettings and getFromSettings. Changing a value would stop
     * settings already saved under the old key from being read.
     */
    public static String SET_USERNAME = "username";
    public static String SET_PASSWORLD = "passworld";
    public static String SET_SERVER = "server";
    public static String SET_PORT = "port";
    public static String SET_DEFALTCHANNEL = "default_channel";
    public static String SET_RECORDNAME = "recordname";
    public static String SET_TOTALCOUNT = "totalcount";
    public static String SET_RECORDID = "record_id";
    public static String ALARM_OPEN = "alarm_open";
    public static String ALARM_COUNT = "alarm_count";
    public static String DEVICEID = "deviceid";
    public static String VERIFICATION = "verification";
    public static String VERSION = "version";

    /**
     * In-memory records, kept in the order they were loaded and then created. mHelper is opened
     * for each database operation and reset to null after it.
     */
    private LinkedList<EyeDeviceInfo> mDevices = null;
    private SqlHelper mHelper = null;
    /**
     * Set by loadStoreAll even when loading fails, and never cleared in this class, so any later
     * load does nothing.
     */
    private boolean mLoaded = false;

    public EyeDeviceManager() {
        mDevices = new LinkedList<>();
    }

    public static EyeDeviceManager getInstance() {
        if (mInstance == null)
            mInstance = new EyeDeviceManager();
        return mInstance;
    }

    public boolean isEmpty() {
        return mDevices.isEmpty();
    }

    public int size() {
        return mDevices.size();
    }

    /**
     * Returns the existing record for the name instead of adding a second one. If the constructor
     * throws, null is returned and the list is unchanged. Nothing is written to the database until
     * saveStore runs.
     */
    public EyeDeviceInfo createDeviceInfo(String name) {
        EyeDeviceInfo device = getDeviceInfo(name);
        if (device == null)
            try {
                device = new EyeDeviceInfo(name);
                mDevices.add(device);
            } catch (Exception e) {
                device = null;
            }
        return device;
    }

    /**
     * Does nothing for an unknown name. Otherwise it removes the record from memory and deletes
     * every row whose recordname equals the name, opening a fresh helper for that one call.
     */
    public void removeDeviceInfo(String name) {
        EyeDeviceInfo device = getDeviceInfo(name);
        if (device != null) {
            mDevices.remove(device);
            if (mHelper == null)
                mHelper = new SqlHelper();
            // The name goes in as a parameter, so no name is read as SQL, not even a column's.
            mHelper.delete("recordname=?", new String[] { name });
            mHelper.close();
            mHelper = null;
        }
    }

    /**
     * Exact, case-sensitive match on name. Null and empty names never match, so createDeviceInfo
     * then tries to build a new record for them.
     */
    public EyeDeviceInfo getDeviceInfo(String name) {
        if (name == null || name.length() == 0)
            return null;
        int size = mDevices.size();
        for (int i = 0; i < size; ++i) {
            EyeDeviceInfo tmp = mDevices.get(i);
            if (tmp.getName().equals(name)) {
                return tmp;
            }
        }
        return null;
    }

    /*
     * Closes and saves the alarm of every other record that has the same
     * deviceInfo and an open alarm. Always returns false.
     */
    public boolean isSameAlarm(String name, String deviceInfo) {
        if (name == null || name.length() == 0 || deviceInfo == null || deviceInfo.length() == 0)
            return false;
        int nSize = mDevices.size();
        for (int i = 0; i < nSize; i++) {
            EyeDeviceInfo tmp = mDevices.get(i);
            if (tmp.getDeviceInfo().equals(deviceInfo)) {
                if (tmp.getAlarmOpen() == 1) {
                    if (!tmp.getName().equals(name)) {
                        tmp.setAlarmOpen(0);
                        EyeDeviceManager manager = getInstance();
                        manager.saveStore(tmp.getName());
                        Log.e("EyeDeviceManager", tmp.getName() + "close alarm");
                    }
                }
            }

        }
        return false;
    }

    /**
     * True when a record with another name already uses the same host and port. The caller's own
     * record is skipped, so saving it unchanged is not a clash. Example: with record A on host h
     * and port 80, the call (B, h, 80) gives true and (A, h, 80) gives false.
     */
    public boolean isSameDevice(String name, String host, int port) {
        if (name == null || name.length() == 0)
            return false;
        int size = mDevices.size();
        for (int i = 0; i < size; ++i) {
            EyeDeviceInfo tmp = mDevices.get(i);
            if (tmp.getHost().equals(host) && tmp.getPort() == port) {
                if (!tmp.getName().equals(name))
                    return true;
            }
        }
        return false;
    }

    /**
     * Same check on host alone, so a record on a different port still counts as the same device.
     */
    public boolean isSameDevice(String name, String host) {
        if (name == null || name.length() == 0)
            return false;
        int size = mDevices.size();
        for (int i = 0; i < size; ++i) {
            EyeDeviceInfo tmp = mDevices.get(i);
            if (tmp.getHost().equals(host)) {
                if (!tmp.getName().equals(name))
                    return true;
            }
        }
        return false;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Clears the list and rebuilds it from each database row, reading columns by position 0 to 11.
     * Channel default and total are narrowed to byte, so a stored 200 becomes -56. A row whose
     * record fails to build is skipped. An exception from the helper stops loading but keeps the
     * rows read so far, and the manager is still marked loaded.
     */
    public void loadStoreAll() {
        if (!mLoaded) {
            mDevices.clear();
            SqlHelper.IterateCallBack callback = new SqlHelper.IterateCallBack() {
                @Override
                public void onIterate(Cursor cursor) {
                    String name = cursor.getString(0);
                    String user = cursor.getString(1);
                    String passworld = cursor.getString(2);
                    String server = cursor.getString(3);
                    int port = cursor.getInt(4);
                    byte nDefa = (byte) cursor.getInt(5);
                    byte nTotal = (byte) cursor.getInt(6);
                    int alarmOpen = cursor.getInt(7);
                    int alarmCount = cursor.getInt(8);
                    String deviceInfo = cursor.getString(9);
                    int verification = cursor.getInt(10);
                    int version = cursor.getInt(11);
                    EyeDeviceInfo device = null;
                    try {
                        device = new EyeDeviceInfo(name);
                        device.setUser(user);
                        device.setPassword(passworld);
                        device.setHost(server);
                        device.setPort(port);
                        device.setChanDefault(nDefa);
                        device.setChanTotal(nTotal);
                        device.setAlarmOpen(alarmOpen);
                        device.setAlarmCount(alarmCount);
                        device.setDeviceInfo(deviceInfo);
                        device.setVeri(verification);
                        device.setVersion(version);

                    } catch (Exception e) {
                        device = null;
                    }
                    if (device != null)
                        mDevices.add(device);
                }
            };
            try {
                mHelper = new SqlHelper();
                mHelper.iterate(callback);
                mHelper.close();
            } catch (Exception e) {
                if (mHelper != null)
                    mHelper.close();
            }
            mHelper = null;
            mLoaded = true;
        }
    }

    /**
     * Returns false for an unknown name, or when the helper can't be opened or closed. query
     * decides between updating the rows that carry this name and inserting a new row, so one name
     * never gets a second row from this method.
     */
    public boolean saveStore(String name) {
        EyeDeviceInfo device = getDeviceInfo(name);
        if (device == null)
            return false;
        try {
            if (mHelper == null)
                mHelper = new SqlHelper();
        } catch (Exception e) {
            return false;
        }
        boolean bUpdate = mHelper.query(name);
        if (bUpdate) {
            mHelper.update("recordname=?", new String[] { name }, name, device.getUser(),
                    device.getPassword(), device.getHost(), device.getPort(), 0, device.getChanTotal(),
                    device.getAlarmOpen(), device.getAlarmCount(), device.getDeviceInfo(), device.getVeri(),
                    device.getVersion());
        } else {
            mHelper.insert(name, device.getUser(), device.getPassword(), device.getHost(), device.getPort(),
                    0, device.getChanTotal(), device.getAlarmOpen(), device.getAlarmCount(),
                    device.getDeviceInfo(), device.getVeri(), device.getVersion());
        }
        try {
            if (mHelper != null)
                mHelper.close();
        } catch (Exception e) {
            return false;
        }
        mHelper = null;
        return true;
    }

    /**
     * Appends one entry per record to each of data, cdata, nodedata and channelcountdata, so index
     * i refers to the same device in all four lists. Each group's g_text is name[host]. cdata
     * always gets a list for the device, empty unless isHasChild is set.
     */
    public void genListData(List<Map<String, String>> data, List<List<Map<String, String>>> cdata,
                            List<String> nodedata, List<Integer> channelcountdata, Context context, boolean isHasChild) {
        for (EyeDeviceInfo tmp : mDevices) {
            String name = tmp.getName();
            String host = tmp.getHost();
            int chancount = tmp.getChanTotal();
            nodedata.add(name);
            channelcountdata.add(chancount);
            Map<String, String> curGroupMap = new HashMap<String, String>();
            data.add(curGroupMap);
            curGroupMap.put("g_text", name + "[" + host + "]");
            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            if (isHasChild) {
                // One child per channel, labelled with the string resource and a 1-based number. A
                // total of 3 gives labels ending in 1, 2 and 3, and a total of 0 or below gives
                // none. Without a context the label is just the number.
                for (int j = 0; j < chancount; j++) {
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    children.add(curChildMap);
                    String strChaneel = "";
                    if (context != null)
                        strChaneel = context.getResources().getString(R.string.tongdao);

                    curChildMap.put("c_text1", strChaneel + (j + 1));
                }
            }
            cdata.add(children);
        }
    }

    /**
     * Copies the named record into preferences, including the record name; its device info is not
     * written. commit writes synchronously, and its result is ignored. Returns false only for an
     * unknown name.
     */
    public static boolean setToSettings(SharedPreferences pref, String name) {
        EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(name);
        if (device == null)
            return false;
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(SET_RECORDNAME, name);
        edit.putString(SET_USERNAME, device.getUser());
        edit.putString(SET_PASSWORLD, device.getPassword());
        edit.putString(SET_SERVER, device.getHost());
        edit.putInt(SET_PORT, device.getPort());
        edit.putInt(SET_DEFALTCHANNEL, device.getChanDefault());
        edit.putInt(SET_TOTALCOUNT, device.getChanTotal());
        edit.putInt(ALARM_OPEN, device.getAlarmOpen());
        edit.putInt(ALARM_COUNT, device.getAlarmCount());
        edit.putInt(VERIFICATION, device.getVeri());
        edit.putInt(VERSION, device.getVersion());
        edit.commit();
        return true;
    }

    /**
     * Fills only user, password, host and port, using empty strings and 0 when a key is missing.
     * The other fields of out keep their values.
     */
    public static void getFromSettings(SharedPreferences pref, EyeDeviceInfo out) {
        String user = pref.getString(SET_USERNAME, "");
        String password = pref.getString(SET_PASSWORLD, "");
        String server = pref.getString(SET_SERVER, "");
        int port = pref.getInt(SET_PORT, 0);
        out.setUser(user);
        out.setPassword(password);
        out.setHost(server);
        out.setPort(port);
    }

}
