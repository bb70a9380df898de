package fr.beldelin.wear.watch.frameworkmobile.data;

import android.os.AsyncTask;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.nio.ByteBuffer;

/**
 * Reads a Fit value in the background and forwards it to the watch on the main thread. ABORT and
 * NO_PERM are negative, so they are kept apart from real counts.
 */
abstract class AbstractFitDataTask extends AsyncTask<Void, Void, Integer> {

    // Internal result code to abort if no sequence is found.
    protected static final Integer ABORT = -9999;
    // Internal result code indicating that permissions are missing.
    protected static final Integer NO_PERM = -999;


    private String mLogTag;


    private String mEndPoint;


    /**
     * Held by the task until its result is sent, as a sequence from updateNow has no other holder.
     */
    private AbstractDataSequence mSequenceRef;


    public AbstractFitDataTask(AbstractDataSequence sequence, String logTag, String endPoint) {
        mLogTag = logTag;
        mEndPoint = endPoint;
        mSequenceRef = sequence;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Retrieve the reference of the sequence
        AbstractDataSequence sequence = mSequenceRef;

        // If the sequence is empty then abort, we can't get any callback anymore.
        if (sequence == null) return ABORT;

        return getResult(sequence);
    }

    protected abstract int getResult(AbstractDataSequence sequence);

    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        Logger.d(mLogTag, "onPostExecute: result = " + result);

        AbstractDataSequence sequence = mSequenceRef;
        if (sequence == null) {
            // The parent sequence does not exist anymore.
            return;
        }

        // Compared with equals because the result is a boxed Integer, and == would compare
        // references outside the small-integer cache.
        if (result.equals(AbstractFitDataTask.ABORT)) {
            // Do nothing as we don't know what to display
            Logger.d(mLogTag, "onPostExecute: abort");
        } else if (result.equals(AbstractFitDataTask.NO_PERM)) {

            // Tell the watch that permissions are missing.
            sequence.send(AbstractApplication.getInstance().getFeaturePath() + mEndPoint, "noperm".getBytes());
        } else {
            // The value is sent as 4 big-endian bytes. For example, 1234 becomes 00 00 04 D2.
            sequence.send(AbstractApplication.getInstance().getFeaturePath() +mEndPoint, ByteBuffer.allocate(4).putInt(result).array());
        }
    }

}
