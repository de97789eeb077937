package stubs.carkey;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the car-key Bluetooth LE device, on Robolectric's Bluetooth shadows. It advertises
 * the name prefix + last four characters of the machine id with manufacturer data "0" + machine id,
 * offers service 65404550-66A3-66B3-E0A8-450E59DCEDCB (write, read and notify characteristics),
 * answers the handshake (plain, or encrypted with the secret) and every command by its first byte,
 * from the car state it keeps and what is written to it.
 * Frames are [command, payload length, payload...]; after the encrypted handshake the phone's
 * frames carry a 2-byte sequence number and come AES-encrypted with the session key, and so do the
 * replies, except those starting with 0x01 or 0x03.
 */
public class CarKeyDevice {

    public static final UUID SERVICE = UUID.fromString("65404550-66A3-66B3-E0A8-450E59DCEDCB");
    private static final UUID WRITE = UUID.fromString("65404551-66A3-66B3-E0A8-450E59DCEDCB");
    private static final UUID READ = UUID.fromString("65404552-66A3-66B3-E0A8-450E59DCEDCB");
    private static final UUID NOTIFY = UUID.fromString("65404553-66A3-66B3-E0A8-450E59DCEDCB");
    private static final UUID BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String machineId;
    private final byte[] secret;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final List<String> received = new ArrayList<>();
    private final List<Integer> sequences = new ArrayList<>();
    private final List<BluetoothGatt> gatts = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int connectsToMiss;
    private byte[] challengeKey;
    private byte[] sessionKey;
    private boolean answering = true;

    // the car and the device settings that the replies report
    public boolean doorOpen;
    public boolean hoodOpen;
    public boolean engineRunning;
    public boolean inGear;
    public boolean locked = true;
    public boolean trunkOpen;
    public boolean fullStateFrame;
    public int wgState;
    public int openSignal = 10;
    public int closeSignal = 15;
    public int mileage = 12345;
    public int batteryVoltage = 126;
    public String firmware = "V1.0.5";
    public String boundUserId;
    // false: a device that offers another service in place of the key's
    public boolean offersService = true;

    /**
     * A device for the given prefix and machine id; a null secret makes it answer the handshake in
     * plain mode.
     */
    public CarKeyDevice(String prefix, String machineId, String secretHex) {
        this.machineId = machineId;
        this.secret = secretHex == null ? null : hex(secretHex);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = String.format("C0:4B:%02X:%02X:%02X:%02X", random.nextInt(256), random.nextInt(256), random.nextInt(256), random.nextInt(256));
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(prefix + machineId.substring(machineId.length() - 4));
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setGattConnectionInterceptor(this::onGattConnection);
    }

    /**
     * Puts the advertisement where the phone's next LE scan finds it.
     */
    public void advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] data = hex("0" + machineId);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        record.write(data.length + 3);
        record.write(0xFF);
        record.write(0x4B);
        record.write(0x4B);
        record.write(data, 0, data.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The commands written so far, as hex without sequence number and padding.
     */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /**
     * The sequence numbers of the encrypted commands written so far.
     */
    public List<Integer> sequences() {
        return new ArrayList<>(sequences);
    }

    /**
     * The GATT clients of the phone's connection attempts, in order.
     */
    public List<BluetoothGatt> gatts() {
        return new ArrayList<>(gatts);
    }

    /**
     * The next n connection attempts get no answer.
     */
    public void missConnects(int n) {
        connectsToMiss = n;
    }

    /**
     * Whether commands get a reply.
     */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /**
     * The link drops from the device's side.
     */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public void setRssi(int rssi) {
        shadowOf(gatt).setRssi(rssi);
    }

    /**
     * Reports the phone's signal strength as the device measures it (0x0A 0x01).
     */
    public void reportSignal(int signal) {
        send(new byte[]{0x0A, 0x02, 0x01, (byte) signal});
    }

    private void onGattConnection(BluetoothGatt newGatt) {
        gatts.add(newGatt);
        if (connectsToMiss > 0) {
            connectsToMiss--;
            return;
        }
        gatt = newGatt;
        challengeKey = null;
        sessionKey = null;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(offersService ? SERVICE : BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(hex("0" + machineId));
        service.addCharacteristic(read);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link(app));
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /**
     * Passes the GATT events on to the phone's callback and takes what the phone writes.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue().clone();
            handler.post(() -> onWrite(written));
            phone.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }
    }

    private void onWrite(byte[] written) {
        if (challengeKey != null) {
            // the phone's proof: MD5 of the challenge key followed by 16 zero bytes
            byte[] expected = md5(concat(challengeKey, new byte[16]));
            if (new BigInteger(1, written).equals(new BigInteger(1, expected))) {
                sessionKey = new byte[16];
                random.nextBytes(sessionKey);
                send(concat(new byte[]{0x01, 0x11, 0x02}, aes(Cipher.ENCRYPT_MODE, secret, sessionKey)));
            }
            challengeKey = null;
            return;
        }
        byte[] frame = written;
        if (sessionKey != null && written.length % 16 == 0) {
            frame = aes(Cipher.DECRYPT_MODE, sessionKey, written);
        }
        int length = frame.length < 2 ? 0 : Math.min(frame[1] & 0xFF, frame.length - 2);
        byte[] command = Arrays.copyOf(frame, 2 + length);
        received.add(hexOf(command));
        if (frame != written) {
            sequences.add((frame[2 + length] & 0xFF) << 8 | frame[3 + length] & 0xFF);
        }
        if (answering) {
            answer(command);
        }
    }

    private void answer(byte[] command) {
        int cmd = command[0] & 0xFF;
        int arg = command.length > 2 ? command[2] & 0xFF : 0;
        switch (cmd) {
            case 0x01:
                if (secret == null) {
                    send(new byte[]{0x01, 0x01, 0x01});
                } else {
                    challengeKey = new byte[16];
                    random.nextBytes(challengeKey);
                    send(aes(Cipher.ENCRYPT_MODE, secret, challengeKey));
                }
                break;
            case 0x03:
                send(new byte[]{0x03, 0x01, (byte) (device.getBondState() == BluetoothDevice.BOND_BONDED ? 1 : 0)});
                break;
            case 0x04:
                if (command.length >= 7) {
                    boundUserId = String.valueOf(new BigInteger(1, Arrays.copyOfRange(command, 3, 7)));
                }
                send(new byte[]{0x04, 0x01, 0x01});
                // pairing finishes once the phone has asked for the bond
                handler.postDelayed(() -> send(new byte[]{0x05, 0x01,
                        (byte) (device.getBondState() == BluetoothDevice.BOND_BONDED ? 1 : 0)}), 300);
                break;
            case 0x21: {
                byte[] text = firmware.getBytes(StandardCharsets.US_ASCII);
                send(concat(new byte[]{0x21, (byte) (text.length + 1), 0x01}, text));
                break;
            }
            case 0x41:
                send(carState());
                break;
            case 0x42:
                send(obd(arg));
                break;
            case 0x43:
                send(new byte[]{0x43, 0x09, (byte) wgState, (byte) openSignal, (byte) closeSignal, 1, 1, 1, 1, 0, 0});
                break;
            case 0x44:
                send(new byte[]{0x44, 0x08, (byte) (batteryVoltage >> 8), (byte) batteryVoltage, (byte) (locked ? 1 : 0),
                        (byte) (engineRunning ? 1 : 0), (byte) wgState, (byte) openSignal, (byte) closeSignal, 0});
                break;
            case 0x61:
                if (doorOpen) {
                    send(new byte[]{0x61, 0x01, 0x02});
                } else {
                    locked = arg == 1;
                    send(new byte[]{0x61, 0x01, 0x01});
                }
                break;
            case 0x62:
                wgState = arg;
                send(new byte[]{0x62, 0x01, 0x01});
                break;
            case 0x63:
                closeSignal = arg;
                openSignal = command.length > 3 ? command[3] & 0xFF : openSignal;
                send(new byte[]{0x63, 0x01, 0x01});
                break;
            case 0x64:
                trunkOpen = true;
                send(new byte[]{0x64, 0x01, 0x01});
                break;
            case 0x65:
                engine(command[1] != 0x02);
                break;
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x30:
            case 0x66:
            case 0x67:
            case 0x68:
            case 0x69:
            case 0x6A:
            case 0x6B:
            case 0x6C:
            case 0x6D:
            case 0x6E:
                send(new byte[]{(byte) cmd, 0x01, 0x01});
                break;
            default:
                break;
        }
    }

    /**
     * 0x65 02 (flameout) stops the engine, any other 0x65 starts it; the result follows as report
     * 0x0A 0x31.
     */
    private void engine(boolean start) {
        int result;
        if (start) {
            result = engineRunning ? 0x02 : hoodOpen ? 0x03 : 0x01;
        } else {
            result = inGear ? 0x02 : !engineRunning ? 0x03 : 0x01;
        }
        send(new byte[]{0x65, 0x01, (byte) result});
        if (result == 0x01) {
            engineRunning = start;
            handler.postDelayed(() -> send(new byte[]{0x0A, 0x02, 0x31, 0x01}), 200);
        }
    }

    private byte[] carState() {
        int doors = (doorOpen ? 1 : 0) | (trunkOpen ? 1 << 4 : 0) | (hoodOpen ? 1 << 5 : 0);
        byte[] head = {0x41, 0, (byte) (engineRunning ? 1 : 0), (byte) doors, 0, (byte) (locked ? 1 : 0), 0, 22, 0, 0, 0x21};
        if (!fullStateFrame) {
            head[1] = (byte) (head.length - 2);
            return head;
        }
        byte[] full = concat(head, Arrays.copyOfRange(obd(0), 2, 32), new byte[]{0, 0x12});
        full[1] = (byte) (full.length - 2);
        return full;
    }

    /**
     * Part 0: the whole OBD frame; 1 and 2: its two halves.
     */
    private byte[] obd(int part) {
        // car location (3 bytes), mileage, range, km and days to service, water temperature, fuel
        byte[] first = {0, 0, 1, (byte) (mileage >> 8), (byte) mileage, 0x01, (byte) 0xF4,
                0x13, (byte) 0x88, 0, 30, 0, 90, 0, 40};
        // outside and inside temperature, A/C left and right (x10), gear, consumption, charge, battery
        byte[] second = {0, 25, 0, 22, 0, (byte) 225, 0, (byte) 230, (byte) (inGear ? 13 : 10), 8, 75,
                (byte) (batteryVoltage >> 8), (byte) batteryVoltage};
        byte[] frame;
        if (part == 1) {
            frame = concat(new byte[]{0x42, 0, 0x01}, first);
        } else if (part == 2) {
            frame = concat(new byte[]{0x42, 0, 0x02}, second, new byte[]{0, 5});
        } else {
            frame = concat(new byte[]{0x42, 0}, first, second, new byte[]{0, 5});
        }
        frame[1] = (byte) (frame.length - 2);
        return frame;
    }

    private void send(byte[] frame) {
        byte[] value = frame;
        if (sessionKey != null && frame[0] != 0x01 && frame[0] != 0x03) {
            byte[] padded = Arrays.copyOf(frame, (frame.length + 15) / 16 * 16);
            value = aes(Cipher.ENCRYPT_MODE, sessionKey, padded);
            // the phone leaves frames that start with 0x01 or 0x03 undecrypted, so the filler varies
            while ((value[0] == 0x01 || value[0] == 0x03) && padded.length > frame.length) {
                padded[padded.length - 1]++;
                value = aes(Cipher.ENCRYPT_MODE, sessionKey, padded);
            }
        }
        byte[] out = value;
        handler.post(() -> {
            notify.setValue(out);
            app.onCharacteristicChanged(gatt, notify);
        });
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String hexOf(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
