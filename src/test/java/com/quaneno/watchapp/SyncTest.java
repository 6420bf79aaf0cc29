/*
 * Robolectric tests of syncing a BLE watch through DeviceBluetoothService, and of the local step
 * store StepFacade. The shadow adapter is enabled with one watch named FastFox at ADDR; frame and
 * steps build watch frames, connect starts the service and offers it a GATT service with a write
 * and a notify characteristic, and notify delivers frames as characteristic changes. watchSyncs
 * plays a whole exchange: it checks the time the app writes to the watch and sends two step
 * records starting an hour after midnight. The tests then check what the server holds through
 * held, what stays in StepFacade, the toasts, the chosen watch and reconnections.
 */
package com.quaneno.watchapp;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.quaneno.watchapp.BlueTooth.DeviceBluetoothService;
import com.quaneno.watchapp.BlueTooth.StepFacade;
import com.quaneno.watchapp.BlueTooth.Steps;
import com.quaneno.watchapp.HttpCilent.UrlConfig;
import com.quaneno.watchapp.UtilsManager.SharedPreferenceUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppHarness {

    /**
     * The watch's address, which the service must be started with as macaddr.
     */
    static final String ADDR = "F4:00:00:00:00:01";
    private Context app;
    private BluetoothDevice watch;
    private long day;
    private ServiceController<DeviceBluetoothService> service;
    /**
     * Counts service starts, so each startCommand gets a new start id.
     */
    private int starts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
        shadowOf(watch).setName("FastFox");
        // Milliseconds are not zeroed; dividing by 1000 drops them, so day is the midnight second.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        day = c.getTimeInMillis() / 1000;
        // The store is emptied before each test, so counts below see only that test's records.
        StepFacade.deleteAll(app);
    }

    /**
     * An 8-byte header then the sub bytes; bytes 2 and 3 hold the whole length big-endian, header
     * included. frame(0, 0x08) is 10 bytes, with length bytes 0 and 10; each value keeps only its
     * low 8 bits through the byte cast.
     */
    static byte[] frame(int... sub) {
        byte[] f = new byte[8 + sub.length];
        int[] head = {0xfe, 0x01, f.length >> 8, f.length, 0x27, 0x12, 0, 7};
        for (int i = 0; i < f.length; i++) {
            f[i] = (byte) (i < 8 ? head[i] : sub[i - 8]);
        }
        return f;
    }

    static byte[] steps(int claimed, long begin, long[]... records) {
        int[] sub = new int[8 + 8 * records.length];
        // Sub header: bytes 0 and 0x0d, the claimed record count as 16 bits, then begin as 32
        // bits, all big-endian; frame's byte cast keeps each shifted value's low byte.
        int[] head = {0, 0x0d, claimed >> 8, claimed, (int) (begin >> 24), (int) (begin >> 16), (int) (begin >> 8), (int) begin};
        System.arraycopy(head, 0, sub, 0, 8);
        for (int r = 0; r < records.length; r++) {
            long[] x = records[r];
            // Each record is 8 bytes: end time as 32 bits, step count as 16 and type as 16. With
            // two records sub is 24 bytes and the frame 32.
            int[] rec = {(int) (x[0] >> 24), (int) (x[0] >> 16), (int) (x[0] >> 8), (int) x[0],
                    (int) (x[1] >> 8), (int) x[1], (int) (x[2] >> 8), (int) x[2]};
            System.arraycopy(rec, 0, sub, 8 + 8 * r, 8);
        }
        return frame(sub);
    }

    /** The host's start of the service with the intent an activity gave it. */
    private void start(Intent started) {
        // Built and created on first use only; later starts reuse the running service with the new
        // intent, as the host would.
        service = service == null ? Robolectric.buildService(DeviceBluetoothService.class, started).create() : service.withIntent(started);
        // ++starts gives ids 1, 2, 3 and so on across one test.
        service.startCommand(0, ++starts);
    }

    private BluetoothGattCharacteristic connect(Intent started) {
        start(started);
        // Service fff0, with write characteristic fff1 and notify characteristic fff2 carrying the
        // 2902 descriptor, is what the app's GATT client is offered for discovery.
        BluetoothGattService s = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), 0);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        s.addCharacteristic(write);
        s.addCharacteristic(notify);
        // Needs the service to have already opened a GATT to the watch during this start.
        ShadowBluetoothGatt g = shadowOf(gatt());
        g.addDiscoverableService(s);
        g.notifyConnection(ADDR);
        // Runs the connection and discovery work the app posted, so the notify characteristic is
        // in use before frames arrive.
        shadowOf(Looper.getMainLooper()).idle();
        return notify;
    }

    private BluetoothGatt gatt() {
        ArrayList<BluetoothGatt> all = new ArrayList<>(shadowOf(watch).getBluetoothGatts());
        // The newest GATT opened to the watch; with none the index is -1 and get throws
        // IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    private void notify(BluetoothGattCharacteristic ch, byte[] value) {
        ch.setValue(value);
        // The callback is called directly with the value, as a notification would arrive; idling
        // then runs any work it posted.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), ch, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scanFinds(BluetoothDevice... found) {
        // Only callbacks registered at this moment hear the devices; with no scan running nothing
        // happens. Each device passed is reported to each callback, so a device given twice is
        // heard twice.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            for (BluetoothDevice device : found) {
                cb.onLeScan(device, -60, new byte[0]);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void watchSyncs(Intent started, long b) {
        BluetoothGattCharacteristic ch = connect(started);
        // After the second of these frames the app's last write carries the time it sets on the
        // watch.
        notify(ch, frame(0, 0x01, 0, 3));
        notify(ch, frame(0, 0x08));
        byte[] answer = shadowOf(gatt()).getLatestWrittenBytes();
        // Bytes 10 to 13 of that write, big-endian and unsigned; the first is widened to long so a
        // top byte of 0x80 or more cannot make the value negative.
        long watchTime = ((answer[10] & 0xffL) << 24) | ((answer[11] & 0xff) << 16) | ((answer[12] & 0xff) << 8) | (answer[13] & 0xff);
        assertEquals(System.currentTimeMillis() / 1000, watchTime, 5);
        // Two records claimed and sent: 500 steps from b to b + 1800 of type 1, then 700 steps to
        // b + 3600 of type 2.
        notify(ch, steps(2, b, new long[]{b + 1800, 500, 1}, new long[]{b + 3600, 700, 2}));
        notify(ch, frame(0, 0x02, 80));
    }

    private JSONArray held(String account) throws Exception {
        // The server's records for the account between starttime day and endtime day + 86400,
        // signed with the md5 of the account plus UrlConfig.sign.
        return AppHarness.request(UrlConfig.getSteps + "user_account=" + account + "&starttime=" + day + "&endtime=" + (day + 86400)
                + "&sign=" + UrlConfig.md5(account + UrlConfig.sign), null).getJSONArray("steps");
    }

    /** Signed out the sync slot refuses; signed in, after another screen was opened and closed, the Status tab's text syncs the watch and the server holds its records; a record of yesterday, which is not uploaded, stays on the phone, and the watch's records reach only the app. */
    @Test
    public void syncFromMainScreenUploadsTheWatchRecords() throws Exception {
        // StepFacade takes milliseconds and gives seconds back: this record from 22:00 to 23:00
        // yesterday reads back below with end day - 3600.
        StepFacade.addStep(app, (day - 7200) * 1000, (day - 3600) * 1000, 1, 50);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ((FragmentTabHost) a.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        // Checked before any account is signed in, so the sync slot gives the login toast.
        assertEquals("您还没有登录，请先登录！", ShadowToast.getTextOfLatestToast());

        final String account = AppHarness.signedIn();
        // Opening Personal and bringing Main back through pause, stop, restart and resume makes
        // the sync below run on a screen that has returned from another.
        a.findViewById(R.id.statue_top_bar_left).performClick();
        c.pause().stop();
        Intent personal = shadowOf(a).getNextStartedActivity();
        Robolectric.buildActivity(PersonalActivity.class, personal).setup().pause().stop().destroy();
        c.restart().resume();

        scanFinds(watch);
        a.findViewById(R.id.statue_begin_update_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The service the tap asked for must name the watch; watchSyncs starts it as the host
        // would.
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(ADDR, started.getStringExtra("macaddr"));
        long b = day + 3600;
        watchSyncs(started, b);

        // The upload is asynchronous; the wait ends once both records are on the server.
        AppHarness.until(() -> held(account).length() == 2);
        JSONArray held = held(account);
        // held[0] traces the first record: it starts at b, the frame's begin, and ends at b + 1800
        // with 500 steps.
        assertEquals("" + b, held.getJSONObject(0).getString("starttime"));
        assertEquals("" + (b + 1800), held.getJSONObject(0).getString("endtime"));
        assertEquals("500", held.getJSONObject(0).getString("count"));
        assertEquals("" + (b + 3600), held.getJSONObject(1).getString("endtime"));
        assertEquals("2", held.getJSONObject(1).getString("type"));
        AppHarness.until(() -> "数据同步成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        // Only yesterday's record is left, so the two uploaded records are not kept in the store
        // after the sync.
        ArrayList<Steps> kept = StepFacade.getStepsList(app, 0, Long.MAX_VALUE);
        assertEquals(1, kept.size());
        assertEquals(day - 3600, kept.get(0).getEndTime());
        // Any broadcast whose action starts with com.quaneno.watchman. must be limited to this
        // app's package; the action is the assertion message.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getAction().startsWith("com.quaneno.watchman.")) {
                assertEquals(sent.getAction(), app.getPackageName(), sent.getPackage());
            }
        }
        assertTrue(SharedPreferenceUtil.getLongValue(app, SharedPreferenceUtil.NOWTIME, 0) > 0);
        assertTrue(shadowOf(gatt()).isClosed());
        c.pause().stop().destroy();
    }

    /** The Device tab's wear position; of two watches, each heard twice, the picker lists each once, saves the tapped one and syncs it; a second sync's upload is refused and its records stay on the phone; a switch from a silent watch connects the other. */
    @Test
    public void deviceTabPicksWatchAndReportsUploads() throws Exception {
        final String account = AppHarness.signedIn();
        // Only create runs before this scan report; the remaining lifecycle steps follow by hand,
        // ending with the activity as top resumed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        scanFinds(watch);
        MainActivity a = c.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        FragmentTabHost tabs = (FragmentTabHost) a.findViewById(R.id.tabhost);
        // Tab 3 is the Device tab.
        tabs.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();

        // After the chest row is tapped, each of the three buttons must carry the drawable
        // compared here.
        a.findViewById(R.id.chest_ll).performClick();
        assertEquals(a.getResources().getDrawable(R.drawable.chest_bg).getConstantState(),
                a.findViewById(R.id.chest_btn).getBackground().getConstantState());
        assertEquals(a.getResources().getDrawable(R.drawable.wrist).getConstantState(),
                a.findViewById(R.id.wrist_btn).getBackground().getConstantState());
        assertEquals(a.getResources().getDrawable(R.drawable.other_bg).getConstantState(),
                a.findViewById(R.id.others_btn).getBackground().getConstantState());

        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("F4:00:00:00:00:02");
        shadowOf(other).setName("StepPal");
        scanFinds(watch);
        ShadowToast.reset();
        // The rows are drawn in order and the scan saw the other watch last: tap the first row.
        Dialog picker = pick(a, other, 0);
        assertEquals("FastFox", SharedPreferenceUtil.getStringValue(app, SharedPreferenceUtil.BLENAME, ""));
        assertEquals(ADDR, SharedPreferenceUtil.getStringValue(app, SharedPreferenceUtil.BLEADDR, ""));
        assertTrue(((TextView) picker.findViewById(R.id.device)).getText().toString().contains(ADDR));

        // The first sync of the picked watch uploads its two records.
        syncEnds(a, "数据同步成功！");
        assertEquals(2, held(account).length());
        ShadowToast.reset();
        // Tab 2 runs a second sync of the same records: it ends with 数据同步失败！, the Device tab stays
        // current, the server still holds 2 and both records stay in the store.
        tabs.getTabWidget().getChildAt(2).performClick();
        syncEnds(a, "数据同步失败！");
        assertEquals(3, tabs.getCurrentTab());
        assertEquals(2, held(account).length());
        assertEquals(2, StepFacade.getStepsList(app, 0, Long.MAX_VALUE).size());

        // The other watch never answers; after the sync dialog's 15 s, a tap on the first connects it.
        pick(a, other, 1);
        // The test starts the service itself with the intent MainActivity asked for; the other
        // watch is never sent a frame.
        start(shadowOf(a).getNextStartedService());
        // Moves the main looper's clock 15 s on, past the sync dialog's wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Counted after the silent attempt, so the check below sees exactly the one GATT the
        // switch opens to the watch.
        int made = shadowOf(watch).getBluetoothGatts().size();
        pick(a, other, 0);
        start(shadowOf(a).getNextStartedService());
        assertEquals(made + 1, shadowOf(watch).getBluetoothGatts().size());
    }

    /** Opens the Device tab's picker while the scan hears both watches twice: one row each; taps the row, and its broadcast arrives. */
    private Dialog pick(MainActivity a, BluetoothDevice other, int row) {
        a.findViewById(R.id.tongbu_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        scanFinds(watch, other, watch, other);
        ListView list = (ListView) picker.findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        // Clicks the child view at that row, passing row as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The watch at ADDR is synced by the service MainActivity started; the sync ends with the toast. */
    private void syncEnds(MainActivity a, String toast) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(ADDR, started.getStringExtra("macaddr"));
        // b is day + 3600 here as well, so the records match those held after the first sync.
        watchSyncs(started, day + 3600);
        AppHarness.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** With phone_flag on, an SMS or an incoming call reconnects the watch; with it off a call does not. */
    @Test
    public void callOrSmsReconnectsTheWatch() {
        // bindname is given beside macaddr for this start.
        connect(new Intent(app, DeviceBluetoothService.class).putExtra("macaddr", ADDR).putExtra("bindname", "FastFox"));
        // After the link drops only one GATT exists; the SMS broadcast must open a second.
        shadowOf(gatt()).notifyDisconnection(ADDR);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(watch).getBluetoothGatts().size());

        // The call state is set once, as ringing; each PHONE_STATE broadcast below is read with
        // phone_flag as it then stands.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        SharedPreferenceUtil.setBooleanValue(app, "phone_flag", false);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        // With phone_flag off, the newest GATT, the one the SMS opened, stays unconnected.
        assertFalse(shadowOf(gatt()).isConnected());
        SharedPreferenceUtil.setBooleanValue(app, "phone_flag", true);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(gatt()).isConnected());
    }

    /** Protocol: a step frame split over notifications is joined; frames too short for their records store only what they hold, and the next frame still parses. */
    @Test
    public void watchFramesSplitOrShort() {
        BluetoothGattCharacteristic ch = connect(new Intent(app, DeviceBluetoothService.class).putExtra("macaddr", ADDR));
        long b = day + 7200;
        // f is 32 bytes: an 8-byte header, an 8-byte sub header and two 8-byte records.
        byte[] f = steps(2, b, new long[]{b + 60, 30, 1}, new long[]{b + 120, 40, 3});
        // The cuts at 5 and 20 end inside the header and inside the first record; after two pieces
        // nothing is stored, so records wait for the frame's full length.
        notify(ch, Arrays.copyOfRange(f, 0, 5));
        notify(ch, Arrays.copyOfRange(f, 5, 20));
        assertEquals(0, StepFacade.getStepsList(app, 0, Long.MAX_VALUE).size());
        notify(ch, Arrays.copyOfRange(f, 20, f.length));
        ArrayList<Steps> got = StepFacade.getStepsList(app, 0, Long.MAX_VALUE);
        assertEquals(2, got.size());
        // Starts chain: the first record starts at the frame's begin b, the second at the first's
        // end b + 60.
        assertEquals(b, got.get(0).getStartTime());
        assertEquals(b + 60, got.get(0).getEndTime());
        assertEquals(30, got.get(0).getSteps());
        assertEquals(b + 60, got.get(1).getStartTime());
        assertEquals(3, got.get(1).getStepType());

        StepFacade.deleteAll(app);
        // This frame claims one record but its sub stops after 6 bytes, before begin; with the
        // next, which claims 3 records but carries 1, exactly one record ends up stored.
        notify(ch, frame(0, 0x0d, 0, 1, 0, 0));
        notify(ch, steps(3, b, new long[]{b + 60, 30, 1}));
        assertEquals(1, StepFacade.getStepsList(app, 0, Long.MAX_VALUE).size());
    }

    /** StepFacade: a record is found by its end, both edges of the range included, oldest first, in seconds. */
    @Test
    public void stepRangeIncludesItsEdges() {
        // from is midnight in milliseconds, to one hour later.
        long from = day * 1000, to = from + 3600_000;
        StepFacade.addStep(app, to - 60_000, to, 1, 20);
        StepFacade.addStep(app, from - 60_000, from, 1, 10);
        // Ends one millisecond before from, so it is outside; the next one ends one after to and
        // is outside too.
        StepFacade.addStep(app, from - 60_000, from - 1, 1, 1);
        StepFacade.addStep(app, to, to + 1, 1, 1);
        ArrayList<Steps> got = StepFacade.getStepsList(app, from, to);
        assertEquals(2, got.size());
        // Oldest first: the record ending at from comes first, read back in seconds as start day -
        // 60 with 10 steps.
        assertEquals(day - 60, got.get(0).getStartTime());
        assertEquals(10, got.get(0).getSteps());
        assertEquals(day + 3600, got.get(1).getEndTime());
    }
}
