package com.quaneno.watchapp.BlueTooth;

/**
 * One step record of the watch, as the server reads it: start and end in epoch SECONDS.
 * (StepFacade keeps milliseconds in its table and converts when it builds a Steps.)
 */
public class Steps {

    private long startTime;
    private long endTime;
    private int stepType;
    private int steps;

    public Steps(long startTime, long endTime, int stepType, int steps) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.stepType = stepType;
        this.steps = steps;
    }

    /** Epoch seconds. */
    public long getStartTime() {
        return startTime;
    }

    /** Epoch seconds. */
    public long getEndTime() {
        return endTime;
    }

    public int getStepType() {
        return stepType;
    }

    public int getSteps() {
        return steps;
    }
}
