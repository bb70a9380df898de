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

    // Internal result code to abort when nothing is known, so nothing is sent.
    protected static final Integer ABORT = -9999;
    // Internal result code indicating that permissions are missing.
    protected static final Integer NO_PERM = -999;


    private String mLogTag;


    private String mEndPoint;


    /**
     * Held by the task until its result is sent, as a sequence from updateNow has no other holder.
     */
    private AbstractDataSequence mSequence;


    public AbstractFitDataTask(AbstractDataSequence sequence, String logTag, String endPoint) {
        mLogTag = logTag;
        mEndPoint = endPoint;
        mSequence = sequence;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return getResult(mSequence);
    }

    protected abstract int getResult(AbstractDataSequence sequence);

    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        Logger.d(mLogTag, "onPostExecute: result = " + result);

        // Compared with equals because the result is a boxed Integer, and == would compare
        // references outside the small-integer cache.
        if (result.equals(AbstractFitDataTask.ABORT)) {
            // Do nothing as we don't know what to display
            Logger.d(mLogTag, "onPostExecute: abort");
        } else if (result.equals(AbstractFitDataTask.NO_PERM)) {

            // Tell the watch that permissions are missing.
            mSequence.send(AbstractApplication.getInstance().getFeaturePath() + mEndPoint, "noperm".getBytes());
        } else {
            // The value is sent as 4 big-endian bytes. For example, 1234 becomes 00 00 04 D2.
            mSequence.send(AbstractApplication.getInstance().getFeaturePath() +mEndPoint, ByteBuffer.allocate(4).putInt(result).array());
        }
    }

}
