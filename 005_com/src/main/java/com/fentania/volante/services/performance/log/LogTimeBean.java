/*
 * Opens each metrics file lazily, in append mode, in the process working directory, and returns
 * the same writer on later calls, or null if opening failed. A header is written every time a file
 * is opened, so each restart appends another header line. The static block runs once when the
 * class loads, which LogTime triggers, and reads PERF_REPORT, PERF_INTERVAL and THREAD_DUMP at
 * that moment. The timer task takes thread and CPU figures from LogTime's MXBeans and in-flight
 * message counts from CamelContextManager.
 */
package com.fentania.volante.services.performance.log;

import com.sun.management.OperatingSystemMXBean;
import com.fentania.volante.services.camel.listerner.CamelContextManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.camel.CamelContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * When PERF_REPORT is enabled, runs a daemon task every PERF_INTERVAL milliseconds that writes system stats.
 * Also holds the writers for the per-thread, system and summary stats files; the stats and summary files
 * get column headers when opened.
 */
public class LogTimeBean {
    static FileWriter FILE_WRITE, STATS_FILE, SUMMARY, CAMELINFLIGHTSUMMARY;

    static {
        String perf_report = System.getenv("PERF_REPORT");
        String perf_interval = System.getenv("PERF_INTERVAL");
        String thread_dump = System.getenv("THREAD_DUMP");
        // The period defaults to 30000 ms, and an unparsable PERF_INTERVAL falls back to that
        // default; a value of "5000" writes a row every 5 seconds. Timer requires the period to be
        // above zero.
        int interval = 30000;
        try {
            if(perf_interval!=null){
                interval = Integer.parseInt(perf_interval);
            }
        } catch (Exception e) {
            interval = 30000;
        }
        if(perf_report!=null && perf_report.equalsIgnoreCase("TRUE")) {
            // The timer runs on a daemon thread, so it does not keep the JVM running.
            TimerFileWriter timerWriteBehindPersistence = new TimerFileWriter(true);
            // The task first runs 100 ms after scheduling, then every interval milliseconds.
            timerWriteBehindPersistence.schedule(new TimerTask() {
                public void run() {
                    FileWriter fileWrite = getFileWrite();
                    FileWriter systemStats = getStatsFileWriter();
                    try {
                        // getTimeLog writes to Thread.csv without flushing, so its rows reach disk
                        // on each tick here.
                        fileWrite.write("\n");
                        fileWrite.flush();
                        StringBuilder s = new StringBuilder();
                        ThreadMXBean threadMXBean = LogTime.getInstance().threadMXBean;
                        OperatingSystemMXBean osMXBean = LogTime.getInstance().osMXBean;
                        // The fields follow the column order of the SystemStats.csv header. When
                        // THREAD_DUMP is set, the name of every live thread follows, each ending
                        // in _#_, beyond the header's columns.
                        s.append(new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()) + ",");
                        s.append(threadMXBean.getThreadCount() + ",");
                        s.append(threadMXBean.getDaemonThreadCount() + ",");
                        s.append(threadMXBean.getPeakThreadCount() + ",");
                        s.append(threadMXBean.getTotalStartedThreadCount() + ",");
                        s.append(Thread.activeCount() + ",");
                        s.append(osMXBean.getProcessCpuLoad() + ",");
                        s.append(osMXBean.getSystemCpuLoad() + ",");
                        s.append(getAllCamelContextInflightSize() + ",");
                        if(thread_dump!=null&&thread_dump.equalsIgnoreCase("TRUE")) {
                            long[] allThreadIds = threadMXBean.getAllThreadIds();
                            ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(allThreadIds);
                            for (ThreadInfo threadInfo : threadInfos) {
                                s.append(threadInfo.getThreadName() + "_#_");
                            }
                        }
                        s.append("\n\n");
                        systemStats.write(s.toString());
                        systemStats.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100, interval);
        }
    }
    public static FileWriter getFileWrite(){
        if(FILE_WRITE==null) {
            File f = new File("Thread.csv");
            try {
                FILE_WRITE = new FileWriter(f, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return FILE_WRITE;
    }
    public static FileWriter getStatsFileWriter(){
        if(STATS_FILE==null) {
            File f = new File("SystemStats.csv");
            try {
                STATS_FILE = new FileWriter(f, true);
                STATS_FILE.write("TimeStamp,ThreadCount,DaemonThreadCount,PeakThreadCount,TotalStartedThreadCount,ActiveThreadCount,ProcessCpuLoad,SystemCpuLoad,Inflight Messages For All Camel Contexts\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return STATS_FILE;
    }

    public static FileWriter getSummaryFileWriter(){
        if(SUMMARY==null) {
            File f = new File("SummaryStats.csv");
            try {
                SUMMARY = new FileWriter(f, true);
                SUMMARY.write("ThreadName, Type, UserTime, CPUTime, ClockTime\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return SUMMARY;
    }

    private static FileWriter getCamelSummaryWriter(){
        if(CAMELINFLIGHTSUMMARY==null) {
            File f = new File("CamelStats.csv");
            try {
                CAMELINFLIGHTSUMMARY = new FileWriter(f, true);
                CAMELINFLIGHTSUMMARY.write("Timestamp, CamelContextName, Inflight Messages\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return CAMELINFLIGHTSUMMARY;
    }

    /**
     * Adds the in-flight count of every bean in the web context that is a CamelContext, then adds
     * the manager's own CamelContext. Returns 0 while no web context is set.
     */
    public static long getAllCamelContextInflightSize(){
        long sum = 0;
        WebApplicationContext webApplicationContext = CamelContextManager.getInstance().getContext();
        if(webApplicationContext !=null) {
            for (String bean : webApplicationContext.getBeanDefinitionNames()) {
                if (webApplicationContext.getBean(bean) instanceof CamelContext) {
                    CamelContext staticCamelContext = (CamelContext) webApplicationContext.getBean(bean);
                    sum += staticCamelContext.getInflightRepository().size();
                }
            }
            sum += CamelContextManager.getInstance().getCamelContext().getInflightRepository().size();
        }
        return sum;
    }
    private static class TimerFileWriter extends Timer {
        private TimerFileWriter(boolean isDaemon) {
            super(isDaemon);
        }
    }

}
