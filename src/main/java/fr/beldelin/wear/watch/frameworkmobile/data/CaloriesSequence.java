/*
 * Reads today's total of calories expended from the Google Fit history and sends it, cut to an
 * int, to connected watches on the /phonecalories path under the app's feature path. updateNow
 * builds a throwaway sequence on the application context and runs execute on a new thread. execute
 * starts a GetFitDataTask, whose background step queries Fit; the inherited result handler then
 * sends the value, sends a no-permission marker, or sends nothing.
 */
package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CaloriesSequence extends AbstractDataSequence {

    private static final String TAG = "CaloriesSequence";

    /**
     * Public static way to call this Sequence. This is meant to be called to update quickly one sequence.
     */
    public static void updateNow() {
        // Uses the application context, so the short-lived sequence holds no activity while the
        // task runs.
        final CaloriesSequence tempSection = new CaloriesSequence(AbstractApplication.getInstance().getApplicationContext());
        Thread sectionThread = new UpdateNowThread(tempSection);
        sectionThread.start();
    }

    public CaloriesSequence(Context context) {
        super(context, TAG);
    }

    @Override
    public void execute() {
        Logger.d(TAG, "");

        // Get total of calories expended today
        new GetFitDataTask(this, TAG).execute();
    }

    /**
     * Static, so it keeps no hidden link to an enclosing instance; it reaches the sequence only
     * through the value passed to its constructor.
     */
    private static class GetFitDataTask extends AbstractFitDataTask {

        public GetFitDataTask(AbstractDataSequence sequence, String logTag) {
            super(sequence, logTag, "/phonecalories");
        }

        @Override
        protected int getResult(AbstractDataSequence sequence) {
            FitnessOptions fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                    .build();

            float totalCalories = 0;
            // Combines the signed-in account with read access to calories, which the history
            // client needs for this query.
            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(sequence.mContext, fitnessOptions);
            final Task<DataSet> result = Fitness.getHistoryClient(sequence.mContext, account)
                    .readDailyTotal(DataType.TYPE_CALORIES_EXPENDED);
            try {
                // Blocks the background thread for at most 30 seconds. An ExecutionException, such
                // as missing Fit access, maps to NO_PERM and the watch is told. An interruption or
                // timeout maps to ABORT, so nothing is sent.
                DataSet dataSet = Tasks.await(result, 30, TimeUnit.SECONDS);

                // A null or empty data set leaves the total at 0, and that 0 is still sent.
                // Otherwise the first data point carries the day's total.
                if (dataSet != null && !dataSet.isEmpty())
                    totalCalories = dataSet.getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat();
                else  Logger.w(TAG, "There was a problem getting the calories.");

            } catch (ExecutionException e) {
                Logger.w(TAG, e.getMessage());
                return NO_PERM;
            } catch (InterruptedException e) {
                // On interruption or timeout nothing is known, so nothing is sent.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return ABORT;
            } catch (TimeoutException e) {
                e.printStackTrace();
                return ABORT;
            }

            Logger.d(TAG, "calories = " + totalCalories);
            // The cast drops the fraction: 1834.7 becomes 1834, which is then sent as four
            // big-endian bytes.
            return (int) totalCalories;
        }
    }
}
