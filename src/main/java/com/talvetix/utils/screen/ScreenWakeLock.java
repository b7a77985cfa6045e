package com.talvetix.utils.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

/**
 * 스크린을 계속 켜지게 하는 클래스
 */

public class ScreenWakeLock {
    /**
     * A single static lock is shared by every caller of this class.
     */
    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * 계속 스크린 켜짐 유지
     */
    @SuppressLint("InvalidWakeLockTag")
    public static void acquireWakeLock(Context context) {
        if (sCpuWakeLock != null) {         // 아직 유지중이라면 정리하고
            releaseWakeLock();
        }
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // briefly after release. With no timeout, it is held until releaseWakeLock.
        sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TalveTixStory");
        sCpuWakeLock.acquire(); // 다시 잡는다.
    }

    public static void releaseWakeLock() {
        // A second call finds null and does nothing.
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release(); // 우선 해제한다
            sCpuWakeLock = null;    // 초기화 시켜준다.
        }
    }
}
