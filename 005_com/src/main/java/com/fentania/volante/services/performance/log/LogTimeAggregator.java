/*
 * Merges the checkpoint maps that LogTime.getTimeLog passes in into one process-wide set of
 * totals, and renders those totals averaged over the number of merged maps in LogTime's span
 * format.
 */
package com.fentania.volante.services.performance.log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LogTimeAggregator {
    static LogTimeAggregator self;
    static Object lock = new Object();
    /**
     * Counts the maps aggregated so far, which is the divisor in getReport; it is also the monitor
     * that serialises aggregate.
     */
    static AtomicInteger count = new AtomicInteger();
    /**
     * Holds running totals keyed by label with any "_#_" suffix removed, so checkpoints from
     * different threads and calls merge under one name.
     */
    static LinkedHashMap<String, ThreadTime> threadMap = new LinkedHashMap<String, ThreadTime>();

    public static LogTimeAggregator getInstance(){

        if(self == null){
            synchronized (lock){
                if(self == null){
                    self = new LogTimeAggregator();
                }
            }
        }
        return self;
    }

    public HashMap<String, ThreadTime> getPreviousMap(){
        return threadMap;
    }

    public static void aggregate(Map<String, ThreadTime> tm){
        synchronized (count) {
            count.addAndGet(1);
            HashMap<String, ThreadTime> previousMap = getInstance().getPreviousMap();
            for (String s : tm.keySet()) {
                String logBeautified = s.split("_#_")[0];

                // The first time a label appears, its existing total is null, and that null is
                // what sum receives.
                previousMap.put(logBeautified, tm.get(s).sum(previousMap.get(logBeautified)));
            }
        }
    }

    public static String getReport(){
        HashMap<String, ThreadTime> previousMap = getInstance().getPreviousMap();
        LinkedHashMap<String, ThreadTime> averageMap = new LinkedHashMap<String, ThreadTime>();
        for (String s : previousMap.keySet()) {
            // Averages a copy of each total over the number of aggregated maps; the totals stay.
            averageMap.put(s, previousMap.get(s).sum(null));
            averageMap.get(s).div(count.intValue());
        }
        // Labels here already lack the suffix, so Start/End pairing matches on the bare names;
        // "Main" is only the thread name printed in each row.
        return LogTime.getInstance().getThreadTimeString("Main", averageMap);
    }


}
