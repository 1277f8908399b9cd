package com.almero.widget.debug;

import android.os.Debug;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class MemInfo
{
    private static final String LOG_TAG = "MemInfo";

    // 전역 변수들
    private static Debug.MemoryInfo smInfo = null;
    private static Timer smTimer = null;

    // 디버깅용 메모리 정보를 출력한다.
    public static final synchronized void printfMemInfo(String sTag)
    {
        // A single MemoryInfo is reused for every print; the timer thread and direct callers take
        // turns filling it.
        if (smInfo == null)
            smInfo = new Debug.MemoryInfo();
        
        if (sTag == null) sTag = LOG_TAG;
        
        Debug.getMemoryInfo(smInfo);
        
        Log.e(sTag, "Pss" + "[dalvik=" + smInfo.dalvikPss + ",native=" + smInfo.nativePss + ",other=" + smInfo.otherPss + ",Total=" + smInfo.getTotalPss() + "]," +
                                  "TotalDirty[Private=" + smInfo.getTotalPrivateDirty() + ",Shared=" + smInfo.getTotalSharedDirty() + "]");
    }

    // 디버깅용 메모리 정보를 출력하기 시작한다.
    public static final boolean startMemInfoTimer(long delay)
    {
        // Only one timer runs at a time. A second start returns false and keeps the old period.
        if (smTimer != null)
            return false;

        // Daemon timer, so it never keeps the process alive by itself.
        smTimer = new Timer("MemInfo Timer", true);
        // The first print runs at once, then every delay ms. A delay of zero or less makes
        // scheduleAtFixedRate throw.
        smTimer.scheduleAtFixedRate(new TimerTask_MemInfo(), 0, delay);
        return true;
    }

    // 디버깅용 메모리 정보를 출력하기를 중단한다.
    public static final boolean stopMemInfoTimer()
    {
        if (smTimer == null)
            return false;

        smTimer.cancel();
        smTimer = null;
        return true;
    }

    // 모든 디버깅 클래스들을 중지한다.
    public static final void clearAll()
    {
        stopMemInfoTimer();
        // The next print allocates a fresh buffer.
        smInfo = null;
    }

    // timer task to show memory info
    private static final class TimerTask_MemInfo extends TimerTask
    {
        @Override
        public void run()
        {
            printfMemInfo(null);
        }
    }

}
