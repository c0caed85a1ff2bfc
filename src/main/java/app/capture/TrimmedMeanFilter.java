/*
 * Smooths a stream of float readings over a ring buffer of 4 to 14 samples. Until the buffer has
 * filled once, it averages the new value with earlier samples that lie close to it. After that, it
 * returns the mean of the whole window with the extremes dropped.
 */
package app.capture;

public class TrimmedMeanFilter {
    private int windowSize;
    private float[] samples;
    private int index;
    private boolean windowFull;

    // Window size is clamped to 4..14 samples
    public TrimmedMeanFilter(int size) {
        samples     = new float[14];
        index       = 0;
        windowFull  = false;

        windowSize  = size;

        // Example: a size of 20 becomes 14, and a size of 2 becomes 4.
        if (size > 14 || size < 4) windowSize = (size > 14) ? 14 : 4;
    }

    public float filter(float newValue) {
        int i;
        float sum;
        float maxFirst;
        float maxSecond;
        float minFirst;
        float minSecond;

        // The index advances before the write, so the first sample lands in slot 1 and slot 0 is
        // filled when the index wraps. At that point every slot holds a real sample.
        ++index;
        if (index >= windowSize) {
            index = 0;
            windowFull = true;
        }

        samples[index] = newValue;

        if (!windowFull) {
            // Window not filled yet: average of the samples close to the new value
            int totalSamples = 1;
            sum = newValue;

            // Slot index holds newValue itself, already counted in sum, so the loop stops before
            // it. Example: slots 1 to 3 hold 10, 10.5 and 20 and the new value is 10; the
            // tolerance is 1, so the result is (10 + 10 + 10.5) / 3.
            for (i = 1; i < index; ++i) {
                // Tolerance: 1 or 5% of the new value, whichever is larger
                if (Math.abs(samples[i] - newValue) < Math.max(1.0, newValue * 0.05)) {
                    sum += samples[i];
                    ++totalSamples;
                }
            }

            return (sum/totalSamples);
        } else {
            // Trimmed Mean
            sum     = 0F;
            // These sentinels assume every sample lies between -1000 and 1000.
            maxFirst  = -1000F;
            maxSecond = -1000F;
            minFirst  = 1000F;
            minSecond = 1000F;

            for (i = 0; i < windowSize; ++i) {
                sum += samples[i];

                if (samples[i] > maxFirst) {
                    maxSecond = maxFirst;
                    maxFirst = samples[i];
                } else {
                    maxSecond = Math.max(maxSecond, samples[i]);
                }

                if (samples[i] < minFirst) {
                    minSecond = minFirst;
                    minFirst = samples[i];
                } else {
                    minSecond = Math.min(minSecond, samples[i]);
                }
            }

            int count = windowSize;
            // A window of 4 returns the plain mean; 5 to 7 drop the single highest and lowest; 8
            // to 14 drop the two highest and two lowest. Example: a window of 5 holding 1, 2, 3, 4
            // and 100 gives (110 - 100 - 1) / 3 = 3.
            if (count > 4) {
                sum = sum - maxFirst - minFirst;
                if (count < 8) {
                    count -= 2;
                } else {
                    sum = sum - maxSecond - minSecond;
                    count -= 4;
                }
            }

            return (sum/count);
        }
    }
}
