/*
 * Exercises LogTime on the main thread with two top-level label groups, nested three and two deep,
 * then renders and writes them through getTimeLog. Nothing is recorded unless PERF_REPORT is TRUE.
 * The 50-second sleep keeps the JVM alive so the daemon stats timer, at its default 30000 ms
 * period, writes rows at about 0.1 and 30.1 seconds.
 */
package com.fentania.volante.services.performance.log;

import com.sun.management.OperatingSystemMXBean;

import java.util.UUID;

public class Test {
    public static void main(String[] args){
        System.out.println("asa");

        String a = "_#_" +UUID.randomUUID().toString() ;
        OperatingSystemMXBean osMXBean =
                LogTime.getInstance().osMXBean;




        LogTime.addTimeLog("Start-First");
        LogTime.addTimeLog("Start-Second");
        LogTime.addTimeLog("Start-Third");
        LogTime.addTimeLog("End-Third");
        LogTime.addTimeLog("End-Second");

        LogTime.addTimeLog("End-First");
        LogTime.addTimeLog("Start-First-1");
        LogTime.addTimeLog("Start-Second-2");
        LogTime.addTimeLog("End-Second-2");
        LogTime.addTimeLog("End-First-1");
        LogTime.getTimeLog();

        try {
            Thread.sleep(50000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
