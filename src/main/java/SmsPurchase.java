/*
 * Runs a paid-SMS unlock. handleInput steps through the states once per frame, and paintDialog
 * draws the text for the current state. The states are 0 check storage, 1 offer, 2 sending, 3
 * success and 4 failure. In state 2 a worker thread sends one text message and sets state 3 or 4.
 * All flow data is static, and the worker thread writes state and bought while the caller's thread
 * reads them. The purchase count lives in the first byte of record 1 in the record store buyGame.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPurchase
implements Runnable {
    /**
     * One row holding the destination number and the message body.
     */
    private static final String[][] smsConfig;
    private static final String[][] dialogTexts;
    private static final String[] successTexts;
    private static final String[] sendingTexts;
    private static final String[] failTexts;
    private static final String[] upgradeTexts;
    private static boolean showThanks;
    /**
     * The worker for the current send; cleared on success, failure and reset.
     */
    private static SmsPurchase pending;
    private static boolean bought;
    private static int state;
    private int mode;
    /**
     * In-memory copy of the stored count byte.
     */
    private static byte purchaseCount;

    /**
     * Starts sending at once on its own thread.
     */
    private SmsPurchase(int mode) {
        this.mode = mode;
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        SmsPurchase sms = this;
        try {
            int result = 0;
            // Any other mode leaves result at 0 and ends in state 4.
            if (sms.mode == 0) {
                result = SmsPurchase.sendSms(0);
            }
            if (result == 9999) {
                showThanks = true;
                if (sms.mode == 0) {
                    // Writes one byte of the two allocated; a failed write is ignored, but the
                    // count and bought still change.
                    ++purchaseCount;
                    byte[] data = new byte[2];
                    try {
                        RecordStore store = RecordStore.openRecordStore("buyGame", false);
                        data[0] = purchaseCount;
                        store.setRecord(1, data, 0, 1);
                        store.closeRecordStore();
                    } catch (Exception exception) {
                    }
                    // A first success turns count 0 into 1, which marks bought for this session
                    // only; the else branch runs only after the byte wraps below zero past 127.
                    if (purchaseCount >= 1) {
                        bought = true;
                        state = 3;
                        return;
                    }
                    bought = false;
                    pending = null;
                    state = 1;
                    return;
                }
                state = 3;
                bought = true;
                return;
            }
            state = 4;
            return;
        }
        catch (Exception exs) {
            state = 4;
            return;
        }
    }

    /**
     * Reports bought only for a stored count of 2, e.g. stored 1 gives false.
     */
    protected static boolean loadPurchaseState() {
        byte[] data = new byte[1];
        try {
            RecordStore store = RecordStore.openRecordStore("buyGame", false);
            purchaseCount = (data = store.getRecord(1))[0];
        }
        catch (RecordStoreNotFoundException e) {
            try {
                RecordStore store = RecordStore.openRecordStore("buyGame", true);
                store.addRecord(data, 0, 1);
                store.closeRecordStore();
            }
            catch (Exception exs) {
            }
        }
        catch (Exception ex) {
        }
        if (purchaseCount == 2) {
            bought = true;
        } else {
            bought = false;
        }
        return bought;
    }

    /**
     * Returns 2 when bought or done, 1 when the offer is left, and 0 otherwise.
     */
    protected static int handleInput(int keysNew, int keysDown) {
        switch (state) {
            case 0: {
                // Re-reads storage each time the flow starts, so a stored count of 2 skips the
                // offer.
                SmsPurchase.loadPurchaseState();
                if (bought) {
                    return 2;
                }
                state = 1;
                break;
            }
            case 1: {
                // If bit 64 comes with bit 16 or 32 in the same mask, reset wins and the call
                // returns 1.
                if ((keysNew & 16) != 0 || (keysNew & 32) != 0) {
                    state = 2;
                }
                if ((keysNew & 64) == 0) break;
                SmsPurchase.reset();
                return 1;
            }
            case 2: {
                // Only one worker per send; the state stays 2 until the thread sets 3 or 4.
                if (pending != null) break;
                pending = new SmsPurchase(0);
                break;
            }
            case 3: {
                pending = null;
                if ((keysNew & 16) == 0 && (keysNew & 32) == 0) break;
                SmsPurchase.reset();
                return 2;
            }
            case 4: {
                pending = null;
                // Acknowledging a failure goes back to state 0, so the next call shows the offer
                // again.
                if ((keysNew & 16) == 0 && (keysNew & 32) == 0) break;
                SmsPurchase.reset();
                break;
            }
        }
        return 0;
    }

    private static void reset() {
        pending = null;
        state = 0;
        SmsPurchase.failTexts[3] = "";
        SmsPurchase.failTexts[4] = "";
        SmsPurchase.failTexts[5] = "";
    }

    public static void paintDialog(Graphics g, int cx, int cy, int dialog, int mode) {
        g.setFont(Font.getFont(0, 0, 8));
        switch (state) {
            case 1: {
                g.setColor(0xFFFFFF);
                for (int i = 0; i < dialogTexts[0].length; ++i) {
                    g.drawString(dialogTexts[0][i], cx, cy + (i - 3) * dialog, 33);
                }
                g.drawString("\u786e\u5b9a", 1, (cy << 1) - 1, 36);
                g.drawString("\u8fd4\u56de", (cx << 1) - 1, (cy << 1) - 1, 40);
                break;
            }
            case 2: {
                g.setColor(0xFFFFFF);
                for (int i = 0; i < sendingTexts.length; ++i) {
                    g.drawString(sendingTexts[i], cx, cy + (i - 3) * dialog, 33);
                }
                g.drawString("\u786e\u5b9a", 1, (cy << 1) - 1, 36);
                g.drawString("\u8fd4\u56de", (cx << 1) - 1, (cy << 1) - 1, 40);
                break;
            }
            // In state 3 only the left label is drawn, and success lines appear only when
            // showThanks is set.
            case 3: {
                g.setColor(0xFFFFFF);
                if (showThanks) {
                    for (int i = 0; i < successTexts.length; ++i) {
                        g.drawString(successTexts[i], cx, cy + (i - 3) * dialog, 33);
                    }
                }
                g.drawString("\u786e\u5b9a", 1, (cy << 1) - 1, 36);
                break;
            }
            case 4: {
                g.setColor(0xFFFFFF);
                for (int i = 0; i < failTexts.length; ++i) {
                    g.drawString(failTexts[i], cx, cy + (i - 3) * dialog, 33);
                }
                g.drawString("\u786e\u5b9a", 1, (cy << 1) - 1, 36);
                break;
            }
        }
    }

    // Returns 9999 on success, 4444 on failure, 5555 when closing the connection fails.
    private static int sendSms(int smsType) {
        int ret = 0;
        MessageConnection conn = null;
        TextMessage msg = null;
        try {
            String destination = "sms://" + smsConfig[0][0];
            conn = (MessageConnection)Connector.open(destination);
            msg = (TextMessage)conn.newMessage("text");
            msg.setAddress(destination);
            msg.setPayloadText(smsConfig[0][1]);
            conn.send(msg);
            ret = 9999;
        }
        catch (Throwable t) {
            System.out.println("Send caught: ");
            t.printStackTrace();
            ret = 4444;
        }
        // A failed close replaces even a successful 9999 with 5555, which run treats as failure.
        if (conn != null) {
            try {
                conn.close();
            }
            catch (IOException e) {
                System.out.println("Closing connection caught: ");
                e.printStackTrace();
                ret = 5555;
            }
        }
        return ret;
    }

    static {
        String[] row;
        String[][] config = new String[1][2];
        row = new String[2];
        row[0] = "1065000000";
        row[1] = "APP_ID_PLACEHOLDER";
        config[0] = row;
        smsConfig = config;
        // The offer's nine lines run from three above the centre to five below.
        String[][] dialogs = new String[1][9];
        row = new String[9];
        row[0] = "\u8fd8\u6709\u65e0\u5c3d\u7684\u5dc5\u5cf0\u7b49\u5f85\u7740";
        row[1] = "\u60a8\u7684\u8d85\u8d8a\uff01\u60a8\u60f3\u5c3d\u60c5";
        row[2] = "\u98de\u8dc3\uff0c\u6311\u6218\u90aa\u6076\u7684\u86cb\u5934";
        row[3] = "\u535a\u58eb\u62ef\u6551\u4e16\u754c\u5417\uff1f";
        row[4] = "\u8d2d\u4e70\u97f3\u901f\u5c0f\u5b50\u5927\u8df3\u8dc3";
        row[5] = "\u9700\u652f\u4ed8\u4fe1\u606f\u8d396\u5143";
        row[6] = "\u9700\u53d1\u90011\u6761\u77ed\u4fe1";
        row[7] = "6\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
        row[8] = "\u662f\u5426\u652f\u4ed8\uff1f";
        dialogs[0] = row;
        dialogTexts = dialogs;
        successTexts = new String[]{"\u60a8\u5df2\u8d2d\u4e70\u6210\u529f", "\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002", "", "", "", "\u795d\u60a8\u6e38\u620f\u6109\u5feb\uff01"};
        sendingTexts = new String[]{"", "", "\u6b63\u5728\u53d1\u9001\u6d88\u606f", "\u8bf7\u7a0d\u5019\u2026\u2026", ""};
        failTexts = new String[]{"", "", "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", "", "", ""};
        upgradeTexts = new String[]{"", "\u8d2d\u4e702000\u70b9", "\u8f66\u8f86\u5347\u7ea7\u70b9\u6570\uff0c", "\u9700\u652f\u4ed8\u4fe1\u606f\u8d39", "2\u5143/\u6b21\u3002", ""};
        // Success lines are shown, and bought is false with count 0 until storage is read.
        showThanks = true;
        bought = false;
        purchaseCount = 0;
    }
}
