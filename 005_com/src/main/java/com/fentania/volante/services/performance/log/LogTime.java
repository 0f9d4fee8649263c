/*
 * Collects per-thread timing checkpoints and renders them as a nested report, but only when the
 * PERF_REPORT environment variable equals TRUE in any case. addTimeLog records the current
 * thread's user time, CPU time and System.nanoTime under a label, and labels that differ only by
 * Start versus End form one timed span. getTimeLog then formats the calling thread's spans, writes
 * them through LogTimeBean, passes the raw map to LogTimeAggregator and empties it.
 */
package com.fentania.volante.services.performance.log;

import com.sun.management.OperatingSystemMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogTime {
    static String perf_report = System.getenv("PERF_REPORT");
    // Loads LogTimeBean so its static block schedules the stats timer
    static LogTimeBean logTimeBean = new LogTimeBean();
    /**
     * Maps a thread name to that thread's checkpoints in insertion order; every method here looks
     * up the inner map by the calling thread's name.
     */
    Map<String,Map<String,ThreadTime>> threadMap;
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    OperatingSystemMXBean osMXBean =
            ManagementFactory.getPlatformMXBean(
                    OperatingSystemMXBean.class);
    static LogTime timeSingleton = new LogTime();

    private LogTime(){
        threadMap = new ConcurrentHashMap<String,Map<String,ThreadTime>>();
    }
    public static LogTime getInstance(){
        return timeSingleton;
    }

    public static void addTimeLog(String t){
        if(perf_report==null || !perf_report.equalsIgnoreCase("TRUE")){
            return;
        }
        LogTime timeObj = LogTime.getInstance();
        String threadName = Thread.currentThread().getName();
        Map<String,Map<String,ThreadTime>> threadMap = timeObj.threadMap;
                        // Reusing a label overwrites its earlier checkpoint but keeps its original
                        // position, because LinkedHashMap keeps insertion order when a key is put
                        // again.
                        if(threadMap.get(threadName)==null) {
                            Map<String, ThreadTime> value = new LinkedHashMap<String, ThreadTime>();
                            ThreadTime timeLog = new ThreadTime(timeObj.threadMXBean.getCurrentThreadUserTime(), timeObj.threadMXBean.getCurrentThreadCpuTime(), System.nanoTime());
                            value.put(t, timeLog);
                            threadMap.put(threadName, value);
                        } else{
                            Map<String, ThreadTime> value = threadMap.get(threadName);
                            ThreadTime timeLog = new ThreadTime(timeObj.threadMXBean.getCurrentThreadUserTime(), timeObj.threadMXBean.getCurrentThreadCpuTime(), System.nanoTime());
                            value.put(t, timeLog);
                        }
    }

    public static String getTimeLog(){
        if(perf_report==null || !perf_report.equalsIgnoreCase("TRUE")){
            return "";
        }
        LogTime instance = LogTime.getInstance();
        String s = instance.toString();
        try {
            // Aggregation must run before clearMap below, which empties this same map object; an
            // IOException from the write skips aggregation, but the map is still cleared.
            LogTimeBean.getFileWrite().write(s);
            LogTimeAggregator.aggregate(instance.threadMap.get(Thread.currentThread().getName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogTime.getInstance().clearMap();
        return s;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("ThreadName, Type, UserTime, CPUTime, ClockTime\n");
        String threadName = Thread.currentThread().getName();
        Map<String, ThreadTime> logMap = threadMap.get(threadName);
        sb.append(getThreadTimeString(threadName, logMap));
        sb.append("\n\n");
        return sb.toString();
    }

    public String getThreadTimeString(String threadName, Map<String, ThreadTime> logMap){
        StringBuilder sb = new StringBuilder();
        String prefix = "";
        // Entries are walked in insertion order, and each open span adds "->" to the prefix so
        // nested spans are indented; for example, aStart, bStart, bEnd, aEnd gives a row for a and
        // then a row for ->b.
        for(String log: logMap.keySet()){
            if(log.contains("Start")) {
                ThreadTime t  = logMap.get(log.replace("Start", "End"));
                // A Start with no matching End drops the rows built so far and returns only that
                // checkpoint.
                if(t==null){
                    System.out.println(log+" "+logMap.get(log));
                    return log+" "+logMap.get(log);
                }
                ThreadTime diff = logMap.get(log).diff(t);
                // Text after "_#_" is dropped from the shown name, so distinct keys can share one
                // displayed label.
                String logBeautified = log.split("_#_")[0];
                sb.append("Thread-"+threadName+","+prefix+" "+ logBeautified +","+diff+"\n");
                prefix = prefix+"->";
            } else if(log.contains("End")){
                try {
                    // An End with no open span leaves the prefix shorter than two characters;
                    // substring then throws, and the prefix and label are printed instead.
                    prefix = prefix.substring(0, prefix.length() - 2);
                } catch(Exception e){
                    System.out.println(prefix);
                    System.out.println(log);
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public void clearMap(){
        LogTime instance = LogTime.getInstance();
        // Empties the inner map but leaves it registered, so this thread's next addTimeLog fills
        // the same map.
        instance.threadMap.get(Thread.currentThread().getName()).clear();
    }

}
