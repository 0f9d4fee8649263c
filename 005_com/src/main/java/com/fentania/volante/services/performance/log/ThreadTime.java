/*
 * Holds one snapshot, or the difference or total of several, of user time, CPU time and wall-clock
 * time in nanoseconds, printed as three comma-separated values. The no-argument constructor leaves
 * every field null, so the fields must be set before any arithmetic.
 */
package com.fentania.volante.services.performance.log;

public class ThreadTime {
    Long userExecTime;
    Long cpuExecTime;
    Long currentTime;

    public ThreadTime(Long userTime, Long cpuTime, Long currentTime){
        this.userExecTime = userTime;
        this.cpuExecTime = cpuTime;
        this.currentTime = currentTime;
    }

    public ThreadTime() {
    }

    @Override
    public String toString(){
        return userExecTime+","+cpuExecTime+","+currentTime;
    }

    /**
     * Returns t minus this, so it is called on the earlier snapshot with the later one as the
     * argument. A Start user time of 5 and an End user time of 12 give 7.
     */
    public ThreadTime diff(ThreadTime t){
        ThreadTime threadTimeLocal = new ThreadTime();
        threadTimeLocal.currentTime = t.currentTime - this.currentTime;
        threadTimeLocal.cpuExecTime = t.cpuExecTime - this.cpuExecTime;
        threadTimeLocal.userExecTime = t.userExecTime - this.userExecTime;
        return threadTimeLocal;
    }
    /**
     * A null argument yields a copy of this, which lets the first aggregate for a label start its
     * total.
     */
    public ThreadTime sum(ThreadTime t){
        ThreadTime threadTimeLocal = new ThreadTime();
        if(t==null){
            threadTimeLocal.currentTime = this.currentTime;
            threadTimeLocal.cpuExecTime = this.cpuExecTime;
            threadTimeLocal.userExecTime = this.userExecTime;
            return threadTimeLocal;
        }
        threadTimeLocal.currentTime = t.currentTime + this.currentTime;
        threadTimeLocal.cpuExecTime = t.cpuExecTime + this.cpuExecTime;
        threadTimeLocal.userExecTime = t.userExecTime + this.userExecTime;
        return threadTimeLocal;
    }

    /**
     * Uses integer division in place, so each field truncates, for example 7 divided by 2 becomes
     * 3. t must not be zero.
     */
    public void div(int t){
        this.currentTime = this.currentTime/t;
        this.cpuExecTime = this.cpuExecTime/t;
        this.userExecTime = this.userExecTime/t;
    }
}
