/* Stand-in for Tencent TRTC's TRTCStatistics (see TRTCCloud). */
package com.tencent.trtc;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
}
