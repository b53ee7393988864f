/*
 * Holds a day's actual values next to their goals for steps, distance, calories and sleep; values
 * are only set here, with no checks or conversions.
 */
package cn.selnorex.pedometer.model;

/**
 * Day totals against their goals, for the summary ring.
 */
public class CircleRing {
    /**
     * Each real field pairs with the target after it; the distance and sleep actuals are doubles,
     * while every goal except distance is an int.
     */
    private int realStep;
    private int targetStep;
    private double realDist;
    private double targetDist;
    private int realCal;
    private int targetCal;
    private double realSleep;
    private int targetSleep;

    public void setRealStep(int realStep) {
        this.realStep = realStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public void setRealDist(double realDist) {
        this.realDist = realDist;
    }

    public void setTargetDist(double targetDist) {
        this.targetDist = targetDist;
    }

    public void setRealCal(int realCal) {
        this.realCal = realCal;
    }

    public void setTargetCal(int targetCal) {
        this.targetCal = targetCal;
    }

    public void setRealSleep(double realSleep) {
        this.realSleep = realSleep;
    }

    public void setTargetSleep(int targetSleep) {
        this.targetSleep = targetSleep;
    }
}
